package com.bribetor.hfyc.chats.renderer;

import android.graphics.RectF;

/**
 * 图表的尺寸和绘制内容的区域(去掉坐标轴标签、图例等留白之后)。
 */
public class ViewPortHandler {

	/**
	 * The same RectF is returned every time and reset on each restrainViewPort call.
	 */
	protected RectF mContentRect = new RectF();

	protected float mChartWidth = 0f;
	protected float mChartHeight = 0f;

	public void setChartDimens(float width, float height) {
		mChartWidth = width;
		mChartHeight = height;
	}

	/** 按四边留白设置内容区域 */
	public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
		// A 400x300 chart with offsets 40, 10, 10, 30 gives the rect (40, 10, 390, 270).
		mContentRect.set(offsetLeft, offsetTop, mChartWidth - offsetRight, mChartHeight - offsetBottom);
	}

	public RectF getContentRect() {
		return mContentRect;
	}
}
