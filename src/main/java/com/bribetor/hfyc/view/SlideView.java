package com.bribetor.hfyc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.bribetor.hfyc.R;

/**
 * 可左滑显示删除按钮的列表行(布局 sys_delete_news)：左边是 setContentView 放入的行内容，
 * 右边是隐藏在屏幕外的删除区 holder。触摸事件由 ListViewCompat 通过 onRequireTouchEvent 转交。
 */
public class SlideView extends LinearLayout {

	/** 滑动状态：已收起 */
	private static final int SLIDE_STATUS_OFF = 0;
	/** 滑动状态：开始滑动 */
	private static final int SLIDE_STATUS_START_SCROLL = 1;
	/** 滑动状态：已展开 */
	private static final int SLIDE_STATUS_ON = 2;

	/** 删除区宽度(dp) */
	private static final int HOLDER_WIDTH_DIP = 100;
	/** 横向移动距离须大于纵向的倍数才算左右滑动 */
	private static final int TAN = 2;

	public interface OnSlideListener {
		/**
		 * @param status 0 已收起，1 开始滑动，2 已展开
		 */
		void onSlide(View view, int status);
	}

	private LinearLayout mViewContent;
	private Scroller mScroller;
	private OnSlideListener mOnSlideListener;
	private int mHolderWidth;
	private int mTouchSlop;
	private int mDownX;
	private int mLastX;
	private int mLastY;
	/** 本次触摸是否发生了左右滑动，滑动后列表的点击事件应被忽略 */
	private boolean mIsMoveClick = false;

	public SlideView(Context context) {
		super(context);
		init(context);
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.HORIZONTAL);
		mScroller = new Scroller(context);
		mHolderWidth = Math.round(HOLDER_WIDTH_DIP * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater.from(context).inflate(R.layout.sys_delete_news, this, true);
		mViewContent = (LinearLayout) findViewById(R.id.view_content);
	}

	/**
	 * 放入行内容
	 */
	public void setContentView(View view) {
		mViewContent.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	/**
	 * 本次触摸是否为左右滑动(而非点击)
	 */
	public boolean ismIsMoveClick() {
		return mIsMoveClick;
	}

	/**
	 * 平滑收起删除区
	 */
	public void shrink() {
		if (getScrollX() != 0) {
			smoothScrollTo(0);
		}
	}

	/**
	 * 收起删除区。已收起时返回true；展开(或正在滑动)时开始收起并返回false。
	 */
	public boolean close() {
		if (getScrollX() != 0) {
			shrink();
			return false;
		}
		return true;
	}

	/**
	 * 立即回到收起状态(复用的行重新绑定数据时调用)
	 */
	public void reset() {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		scrollTo(0, 0);
		mIsMoveClick = false;
	}

	/**
	 * 处理列表转交的触摸事件
	 */
	public void onRequireTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int scrollX = getScrollX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mIsMoveClick = false;
			mDownX = x;
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			if (mOnSlideListener != null) {
				mOnSlideListener.onSlide(this, SLIDE_STATUS_START_SCROLL);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = x - mLastX;
			int deltaY = y - mLastY;
			if (Math.abs(deltaX) < Math.abs(deltaY) * TAN) {
				break;
			}
			if (Math.abs(x - mDownX) > mTouchSlop) {
				mIsMoveClick = true;
			}
			int newScrollX = scrollX - deltaX;
			if (newScrollX < 0) {
				newScrollX = 0;
			} else if (newScrollX > mHolderWidth) {
				newScrollX = mHolderWidth;
			}
			scrollTo(newScrollX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 拉出超过一半则展开，否则收起
			int targetX = scrollX > mHolderWidth / 2 ? mHolderWidth : 0;
			smoothScrollTo(targetX);
			if (mOnSlideListener != null) {
				mOnSlideListener.onSlide(this, targetX == 0 ? SLIDE_STATUS_OFF : SLIDE_STATUS_ON);
			}
			break;
		default:
			break;
		}
		mLastX = x;
		mLastY = y;
	}

	private void smoothScrollTo(int destX) {
		int scrollX = getScrollX();
		int delta = destX - scrollX;
		mScroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 3);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
