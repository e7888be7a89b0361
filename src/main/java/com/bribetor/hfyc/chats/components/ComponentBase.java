package com.bribetor.hfyc.chats.components;

import android.graphics.Color;

/**
 * 图表组件(坐标轴、图例)的公共部分：是否绘制、文字大小(dp)和文字颜色。
 */
public abstract class ComponentBase {

	/**
	 * A disabled axis or legend is neither drawn nor given space when the chart works out its
	 * margins.
	 */
	protected boolean mEnabled = true;

	/** 文字大小，单位dp，绘制时换算成像素 */
	protected float mTextSize = 10f;

	/**
	 * Axis and legend text is black unless set.
	 */
	protected int mTextColor = Color.BLACK;

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public void setTextSize(float size) {
		mTextSize = size;
	}

	public float getTextSize() {
		return mTextSize;
	}

	public void setTextColor(int color) {
		mTextColor = color;
	}

	public int getTextColor() {
		return mTextColor;
	}
}
