package com.bribetor.hfyc.chats.data;

import java.util.List;

import android.graphics.Color;

import com.bribetor.hfyc.chats.components.YAxis.AxisDependency;

/**
 * 一组同名称、同颜色的值。
 */
public abstract class DataSet<T extends Entry> {

	protected List<T> mYVals;

	private String mLabel;

	private int mColor = Color.rgb(140, 234, 255);

	private boolean mDrawValues = true;

	/**
	 * Data sets belong to the left axis unless set otherwise.
	 */
	private AxisDependency mAxisDependency = AxisDependency.LEFT;

	public DataSet(List<T> yVals, String label) {
		// The list is kept by reference, so later changes to it show on the next draw.
		mYVals = yVals;
		mLabel = label;
	}

	public List<T> getYVals() {
		return mYVals;
	}

	public int getEntryCount() {
		return mYVals.size();
	}

	public float getYMin() {
		// An empty list returns Float.MAX_VALUE; ChartData only calls this for sets that have
		// entries.
		float min = Float.MAX_VALUE;
		for (T e : mYVals)
			min = Math.min(min, e.getVal());
		return min;
	}

	public float getYMax() {
		// -Float.MAX_VALUE is used because Float.MIN_VALUE is the smallest positive float, not the
		// most negative.
		float max = -Float.MAX_VALUE;
		for (T e : mYVals)
			max = Math.max(max, e.getVal());
		return max;
	}

	public String getLabel() {
		return mLabel;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public int getColor() {
		return mColor;
	}

	/** 是否在每个值上方画出数值 */
	public void setDrawValues(boolean enabled) {
		mDrawValues = enabled;
	}

	public boolean isDrawValuesEnabled() {
		return mDrawValues;
	}

	public void setAxisDependency(AxisDependency dependency) {
		mAxisDependency = dependency;
	}

	public AxisDependency getAxisDependency() {
		return mAxisDependency;
	}
}
