/*
 * ScrollView that claims a touch gesture only when a move is clearly vertical, then scrolls by raw
 * finger deltas in its own onTouchEvent, without ScrollView's default touch scrolling. lastX and
 * lastY are shared by both handlers, so once a gesture is claimed, scrolling continues from the
 * last point seen during interception. canScroll turns off both the claiming and the scrolling.
 */
package com.bribetor.hfyc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.ScrollView;
import android.widget.Scroller;

public class IndexScrollView extends ScrollView {
	/** 滑动类 */
	private Scroller mScoller;
	/** 上次触摸的X坐标 */
	private int lastX = 0;
	/** 上次触摸的Y坐标 */
	private int lastY = 0;
	/** 拖动的速率跟踪 */
	private VelocityTracker mVelocityTracker;

	/** 是否可以拖动 */
	private boolean canScroll = true;

	/**
	 * When false, moves are never intercepted and move events reaching onTouchEvent return false.
	 */
	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	/**
	 * 构造函数
	 */
	public IndexScrollView(Context context) {
		super(context);
		mScoller = new Scroller(getContext());
	}

	public IndexScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScoller = new Scroller(getContext());
	}

	public IndexScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		super.onInterceptTouchEvent(e);
		boolean intercept = false;
		switch (e.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			lastX = (int) e.getX();
			lastY = (int) e.getY();
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			int x = (int) e.getX();
			int y = (int) e.getY();
			int dx = Math.abs(x - lastX);
			int dy = Math.abs(y - lastY);
			lastX = x;
			lastY = y;
			// Intercepts only when the vertical step between two events exceeds the horizontal one
			// and 15 pixels: dx 4, dy 20 intercepts; dx 20, dy 16 does not.
			if ((dy > dx) && canScroll && (dy > 15)) {
				intercept = true;
			}
			break;
		}
		}
		return intercept;
	}

	/**
	 * Super is not called, so there is no fling or edge effect.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			lastX = (int) ev.getX();
			lastY = (int) ev.getY();
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			// Deltas are previous minus current, so a finger moving down 10 pixels gives dy = -10
			// and the content scrolls back up by 10; horizontal movement is applied the same way.
			int dx = -(x - lastX);
			int dy = (lastY - y);
			lastX = x;
			lastY = y;
			if (canScroll) {
				scrollBy(dx, dy);
			} else {
				// Down events still return true; only a move while scrolling is disabled reports
				// the event as unhandled.
				return false;
			}
			break;
		}

		}
		return true;
	}
}
