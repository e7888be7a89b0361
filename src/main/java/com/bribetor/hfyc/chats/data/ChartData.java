package com.bribetor.hfyc.chats.data;

import java.util.List;

import android.graphics.Color;

import com.bribetor.hfyc.chats.components.YAxis.AxisDependency;

/**
 * 图表数据：x轴标签、数据集，以及数值标签的颜色和大小(dp)。
 */
public abstract class ChartData<T extends DataSet<? extends Entry>> {

	private List<String> mXVals;

	private List<T> mDataSets;

	private int mValueTextColor = Color.BLACK;

	/**
	 * In dp, like the other text sizes.
	 */
	private float mValueTextSize = 10f;

	/**
	 * Both lists are kept by reference and must not be null, since the counts call size() on them.
	 */
	public ChartData(List<String> xVals, List<T> dataSets) {
		mXVals = xVals;
		mDataSets = dataSets;
	}

	public List<String> getXVals() {
		return mXVals;
	}

	/**
	 * Zero makes the chart draw only its no-data text.
	 */
	public int getXValCount() {
		return mXVals.size();
	}

	public List<T> getDataSets() {
		return mDataSets;
	}

	public int getDataSetCount() {
		return mDataSets.size();
	}

	/** 依附于该坐标轴的数据集中的最小值，没有值时为NaN */
	public float getYMin(AxisDependency axis) {
		// Empty sets are skipped so their Float.MAX_VALUE result never leaks in; left sets [3, 7]
		// and [-2] give -2.
		float min = Float.NaN;
		for (T set : mDataSets)
			if (set.getAxisDependency() == axis && set.getEntryCount() > 0)
				min = Float.isNaN(min) ? set.getYMin() : Math.min(min, set.getYMin());
		return min;
	}

	/** 依附于该坐标轴的数据集中的最大值，没有值时为NaN */
	public float getYMax(AxisDependency axis) {
		float max = Float.NaN;
		for (T set : mDataSets)
			if (set.getAxisDependency() == axis && set.getEntryCount() > 0)
				max = Float.isNaN(max) ? set.getYMax() : Math.max(max, set.getYMax());
		return max;
	}

	public void setValueTextColor(int color) {
		mValueTextColor = color;
	}

	public int getValueTextColor() {
		return mValueTextColor;
	}

	public void setValueTextSize(float size) {
		mValueTextSize = size;
	}

	public float getValueTextSize() {
		return mValueTextSize;
	}
}
