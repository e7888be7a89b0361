/*
 * A pull-to-refresh container built on LinearLayout. It inflates a header (arrow, hint, time) and
 * hides it above the visible area with a negative top margin, and it expects the content view as
 * child 1. It takes over touch moves only when that content is scrolled to its top; dragging then
 * scrolls the whole container by a damped amount and flips the hint and arrow once the pull passes
 * the header height. On release the header either snaps back or stays open while the listener is
 * called. The caller must later call finishRefresh, which shows a result, waits a second, scrolls
 * back and sets status to NORMAL, with a Scroller driving every animation through computeScroll.
 */
package com.bribetor.hfyc.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.bribetor.hfyc.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PullToRefreshView extends LinearLayout {

	private Scroller scroller;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	enum Status {
		NORMAL, DRAGGING, REFRESHING
	}

	private TextView timeTextView;
	private TextView downTextView;
	private ImageView refreshIndicatorView;

	private Status status = Status.NORMAL;
	/**
	 * Shared by onInterceptTouchEvent and onTouchEvent, so a drag taken over mid-gesture keeps
	 * measuring from the last intercepted position.
	 */
	private int lastX;
	private int lastY;
	
	// 顶部的刷新布局高度
	private int refreshTargetTop = -80;

	private final static float MIN_MOVE_DISTANCE = 5;

	private View refreshView;
	private String downCanRefreshText;
	private String releaseCanRefreshText;
	private String refreshTime;
	private long lastTime = 0;

	private static final String REFRESH_DOWN_TEXT = "下拉刷新";
	private static final String REFRESH_RELEASE_TEXT = "松开刷新";

	private PullToRefreshView.OnRefreshListener refreshListener;
	private Context mContext;
	/**
	 * 是否可滚动
	 */
	private boolean canScroll = true;
	/**
	 * Combined with the content-at-top check in onInterceptTouchEvent; when false, pulls are never
	 * intercepted.
	 */
	public void setCanScroll(boolean isCanScroll){
		this.canScroll = isCanScroll;
	}
	private void init() {
		// Converts -80 dip to pixels; at density 2 this gives (int)(-159.5) = -159, which
		// truncates toward zero.
		this.refreshTargetTop = getPixelByDip(mContext,this.refreshTargetTop);
		this.scroller = new Scroller(mContext, new DecelerateInterpolator());
		
		refreshView = LayoutInflater.from(mContext).inflate(R.layout.refresh_top_item, null);
		this.refreshIndicatorView = (ImageView) refreshView.findViewById(R.id.indicator);
		downTextView = (TextView) refreshView.findViewById(R.id.refresh_hint);
		timeTextView = (TextView) refreshView.findViewById(R.id.refresh_time);
		
		// Height is the positive header size and topMargin its negative, so the header sits just
		// above the visible top until the container scrolls.
		LayoutParams topViewLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, -this.refreshTargetTop);
		topViewLayoutParams.topMargin = this.refreshTargetTop;
		topViewLayoutParams.gravity = Gravity.CENTER;

		// Added during construction, so views inflated from XML afterwards follow it and the
		// content ends up at index 1.
		addView(refreshView, topViewLayoutParams);

		downCanRefreshText = REFRESH_DOWN_TEXT;
		releaseCanRefreshText = REFRESH_RELEASE_TEXT;
		refreshTime="未更新";
		if (refreshTime != null) {
			setRefreshTime(refreshTime);
		}
	}

	public PullToRefreshView(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	/**
	 * Field initializers run before the constructor body, so downCanRefreshText is still null here
	 * and middle starts null; the first doMovement therefore always sets the hint.
	 */
	private String middle = downCanRefreshText;

	/**
	 * Calls setText directly rather than posting, so it must run on the UI thread.
	 */
	private void setRefreshText(String time) {
		timeTextView.setText(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		super.onTouchEvent(ev);
		// While refreshing, drags are ignored until finishRefresh resets the status.
		if (status == Status.REFRESHING) {
			return false;
		}
		final int y = (int) ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// lastY is updated after each move, so distance is the per-event delta, not the total
			// since ACTION_DOWN.
			final int distance = y - lastY;
			doMovement(distance);
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
			fling();
			break;
		default:
			break;
		}
		// Returning true keeps the MOVE and UP events coming to this view.
		return true;
	}

	/**
	 * 事件分发函数，在真正的getChildAt(1)滚动事件前处理
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		super.onInterceptTouchEvent(ev);
		final int action = ev.getAction();
		final int y = (int) ev.getRawY();
		final int x = (int) ev.getRawX();
		switch (action) {
		case MotionEvent.ACTION_DOWN://按下时更新坐标
			lastY = y;
			lastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			final int distanceY = y - lastY;
			lastY = y;
			final int distanceX = x - lastX;
			lastX = x;
			//纵向下滑距离大于MIN_MOVE_DISTANCE且可滑动才拦截
			if (Math.abs(distanceX) <= Math.abs(distanceY) && distanceY > MIN_MOVE_DISTANCE && canScroll()&&canScroll) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		return false;
	}

	/**
	 * True only when child 1 is a ListView or ScrollView at its top; any other child type, or no
	 * content child, disables pulling.
	 */
	private boolean canScroll() {
		if(this.getChildCount()>1){
			View childView = this.getChildAt(1);
			if (childView instanceof ListView) {
				View firstChild = ((ListView) childView).getChildAt(0);
				if (firstChild == null) {
					return true;
				}
				int top = firstChild.getTop();
				int pad = ((ListView) childView).getListPaddingTop();
				// A 3 px tolerance around the list padding counts as "at top"; an empty list (no
				// first child) already returned true above.
				if ((Math.abs(top - pad)) < 3 && ((ListView) childView).getFirstVisiblePosition() == 0) {
					return true;
				} else {
					return false;
				}
			} else if (childView instanceof ScrollView) {
				if (((ScrollView) childView).getScrollY() <= 0) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	private void fling() {
		this.middle=this.downCanRefreshText;
		int curTop = getScrollY();
		// Both values are negative; with refreshTargetTop = -159, a pull to scrollY -200 refreshes
		// and -100 snaps back.
		if (curTop < this.refreshTargetTop) {
			this.status = Status.REFRESHING;
			refresh();
		} else {
			this.status = Status.NORMAL;
			returnInitState();
		}
	}
	
	private void returnInitState() {
		int curTop = getScrollY();
		// The scroller works in positive pull distance: from 100 down to 0 for a scrollY of -100.
		scroller.startScroll(0, -curTop, 0, curTop, 300);
		invalidate();
		this.downTextView.post(new Runnable() {
			@Override
			public void run() {
				downTextView.setText(downCanRefreshText);
			}
		});
		this.refreshIndicatorView.post(new Runnable() { //将向上的箭头变成向下的箭头
			@Override
			public void run() {
				refreshIndicatorView.setImageResource(R.drawable.refresh_arrow_down);
			}
		});
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int curY = scroller.getCurrY();
			curY = curY > refreshTargetTop ? curY : refreshTargetTop;
			// Negated back into a scroll offset, so a pull distance of 159 becomes scrollY -159.
			scrollTo(0, -curY);
			postInvalidate();
		}
	}

	private void refresh() {
		int curTop = getScrollY();
		this.refreshIndicatorView.post(new Runnable() {
			@Override
			public void run() {
				refreshIndicatorView.setVisibility(View.GONE);
			}
		});
		this.downTextView.post(new Runnable() {
			@Override
			public void run() {
				downTextView.setText("正在刷新...");
			}
		});
		// Settles at exactly the header height: from 200 by (-200 + 159) = -41 to 159.
		scroller.startScroll(0, -curTop, 0, curTop - refreshTargetTop, 50);
		invalidate();

		// The listener runs synchronously on the touch thread, after status is already REFRESHING.
		if (this.refreshListener != null) {
			this.refreshListener.onRefresh(this);
		}
	}

	private void doMovement(int moveY) {
		this.status = Status.DRAGGING;
		// Damps the finger movement to 40 percent and inverts it; a 10 px downward move scrolls by
		// -4.
		int sY = -(int) (moveY * 0.4f);
		scrollBy(0, sY);// 滚动使用scrollBy

		// 根据下拉距离改变箭头方向
		int curTop = getScrollY();
		this.timeTextView.post(new Runnable() {
			@Override
			public void run() {
				timeTextView.setVisibility(View.VISIBLE);
			}
		});
		this.downTextView.post(new Runnable() {
			@Override
			public void run() {
				downTextView.setVisibility(View.VISIBLE);
			}
		});
		this.refreshIndicatorView.post(new Runnable() {
			@Override
			public void run() {
				refreshIndicatorView.setVisibility(View.VISIBLE);
			}
		});

		if (curTop < this.refreshTargetTop) {// 下拉超过刷新布局高度，松开即可刷新
			// Reference comparison against the two constant strings; middle only tracks which text
			// was last posted, so texts and arrows are posted just when the state flips.
			if (middle != releaseCanRefreshText) {
				this.downTextView.post(new Runnable() {
					@Override
					public void run() {
						downTextView.setText(releaseCanRefreshText);
					}
				});
				this.refreshIndicatorView.post(new Runnable() { // 将向下的箭头变成向上的箭头
					@Override
					public void run() {
						refreshIndicatorView.setImageResource(R.drawable.refresh_arrow_up);
					}
				});
				middle = releaseCanRefreshText;
			}
		} else { // 下拉未超过刷新布局高度，继续下拉才可刷新
			if (middle != downCanRefreshText) {
				this.downTextView.post(new Runnable() {
					@Override
					public void run() {
						downTextView.setText(downCanRefreshText);
					}
				});
				this.refreshIndicatorView.post(new Runnable() { //将向上的箭头变成向下的箭头
					@Override
					public void run() {
						refreshIndicatorView.setImageResource(R.drawable.refresh_arrow_down);
					}
				});
				middle = downCanRefreshText;
			}
		}
	}

	public void setRefreshTime(final String refreshTime) {
		this.timeTextView.post(new Runnable() {
			@Override
			public void run() {
				timeTextView.setText("更新于:"+refreshTime);
			}
		});
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshView view);
	}

	private void refreshTimeBySystem() {
		String dateStr = this.dateFormat.format(new Date());
		this.setRefreshText("更新于:"+dateStr);
	}
	
	/**
	 * Also calls setText directly on downTextView, so it must be called on the UI thread, normally
	 * after onRefresh.
	 */
	public void finishRefresh(){
		this.downTextView.post(new Runnable() {
			@Override
			public void run() {
				downTextView.setVisibility(View.VISIBLE);
			}
		});
		refreshTimeBySystem();
		this.lastTime = System.currentTimeMillis();
		this.timeTextView.post(new Runnable() {
			@Override
			public void run() {
				timeTextView.setVisibility(View.GONE);
			}
		});
		this.refreshIndicatorView.post(new Runnable() {
			@Override
			public void run() {
				refreshIndicatorView.setVisibility(View.GONE);
			}
		});
		downTextView.setText("刷新成功");
		// The success text stays visible for 1000 ms before the header scrolls away and dragging
		// is accepted again.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Scrolls from the full header height back to 0 over 200 ms.
				scroller.startScroll(0, -refreshTargetTop, 0, refreshTargetTop, 200);
				postInvalidate();
				status = Status.NORMAL;
				downTextView.post(new Runnable() {
					@Override
					public void run() {
						downTextView.setText(downCanRefreshText);
					}
				});
				refreshIndicatorView.post(new Runnable() {
					@Override
					public void run() {
						refreshIndicatorView.setImageResource(R.drawable.refresh_arrow_down);
					}
				});
			}
		}, 1000);
	}
	
	/**
	 * Bound to the Looper of the thread that constructs the view; field initializers run before
	 * the constructor body, so it exists before any method uses it.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Adds 0.5 before the int cast to round positive values; 80 dip at density 1.5 gives
	 * (int)120.5 = 120.
	 */
	public static int getPixelByDip(Context context,int pixel){
		float s = context.getResources().getDisplayMetrics().density;
		return (int) (pixel * s + 0.5f);
	}
}
