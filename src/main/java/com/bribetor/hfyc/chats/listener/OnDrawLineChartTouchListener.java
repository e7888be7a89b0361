/*
 * A touch listener that also extends the gesture-detector base class; onTouch returns false, so
 * touch events are never consumed here.
 */
package com.bribetor.hfyc.chats.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnDrawLineChartTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
