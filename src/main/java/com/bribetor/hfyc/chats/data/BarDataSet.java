package com.bribetor.hfyc.chats.data;

import java.util.List;

import android.graphics.Color;

/**
 * 柱状图的数据集：柱子背后的阴影颜色和选中时的高亮颜色。
 */
public class BarDataSet extends DataSet<BarEntry> {

	private int mBarShadowColor = Color.TRANSPARENT;

	private int mHighLightColor = Color.BLACK;

	public BarDataSet(List<BarEntry> yVals, String label) {
		super(yVals, label);
	}

	public void setBarShadowColor(int color) {
		mBarShadowColor = color;
	}

	public int getBarShadowColor() {
		return mBarShadowColor;
	}

	public void setHighLightColor(int color) {
		mHighLightColor = color;
	}

	public int getHighLightColor() {
		return mHighLightColor;
	}
}
