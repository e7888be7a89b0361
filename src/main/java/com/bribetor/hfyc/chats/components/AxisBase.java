package com.bribetor.hfyc.chats.components;

/**
 * 坐标轴的公共部分：网格线、轴线及轴线宽度(dp)。
 */
public abstract class AxisBase extends ComponentBase {

	/**
	 * Grid lines and the axis line are both drawn unless turned off.
	 */
	protected boolean mDrawGridLines = true;

	protected boolean mDrawAxisLine = true;

	/**
	 * In dp; the chart converts it to pixels when drawing.
	 */
	protected float mAxisLineWidth = 1f;

	public void setDrawGridLines(boolean enabled) {
		mDrawGridLines = enabled;
	}

	public boolean isDrawGridLinesEnabled() {
		return mDrawGridLines;
	}

	public void setDrawAxisLine(boolean enabled) {
		mDrawAxisLine = enabled;
	}

	public boolean isDrawAxisLineEnabled() {
		return mDrawAxisLine;
	}

	public void setAxisLineWidth(float width) {
		mAxisLineWidth = width;
	}

	public float getAxisLineWidth() {
		return mAxisLineWidth;
	}
}
