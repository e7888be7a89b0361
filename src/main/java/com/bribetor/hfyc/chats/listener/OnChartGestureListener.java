/*
 * Callback contract for gesture events on a chart: single taps, double taps, long presses and
 * flings, each given the raw MotionEvent.
 */
package com.bribetor.hfyc.chats.listener;

import android.view.MotionEvent;

public interface OnChartGestureListener {

	public void onChartSingleTapped(MotionEvent me);

	public void onChartDoubleTapped(MotionEvent me);

	public void onChartLongPressed(MotionEvent me);

	public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY);
}
