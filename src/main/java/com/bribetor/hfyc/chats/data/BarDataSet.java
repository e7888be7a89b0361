package com.bribetor.hfyc.chats.data;

import java.util.List;

import android.graphics.Color;

/**
 * 柱状图的数据集：柱子背后的阴影颜色。
 */
public class BarDataSet extends DataSet<BarEntry> {

	/**
	 * Transparent by default, so no shadow shows unless a color is set.
	 */
	private int mBarShadowColor = Color.TRANSPARENT;

	public BarDataSet(List<BarEntry> yVals, String label) {
		super(yVals, label);
	}

	public void setBarShadowColor(int color) {
		mBarShadowColor = color;
	}

	public int getBarShadowColor() {
		return mBarShadowColor;
	}

	/** 图表不处理选中，高亮颜色不用 */
	public void setHighLightColor(int color) {
	}
}
