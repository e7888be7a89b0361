package com.bribetor.hfyc.chats.components;

/**
 * Y轴(左或右)。最大/最小值未设置时由图表按数据算出。
 */
public class YAxis extends AxisBase {

	/** 数据集依附的坐标轴 */
	public enum AxisDependency {
		LEFT, RIGHT
	}

	private AxisDependency mAxisDependency;

	private boolean mInverted = false;

	/** 自定义的最大/最小值，NaN表示按数据计算 */
	private float mCustomAxisMax = Float.NaN;
	private float mCustomAxisMin = Float.NaN;

	/** 图表绘制时实际使用的范围 */
	public float mAxisMaximum = 0f;
	public float mAxisMinimum = 0f;

	public YAxis(AxisDependency axis) {
		mAxisDependency = axis;
	}

	public AxisDependency getAxisDependency() {
		return mAxisDependency;
	}

	/** 反转后最大值在下，最小值在上 */
	public void setInverted(boolean enabled) {
		mInverted = enabled;
	}

	public boolean isInverted() {
		return mInverted;
	}

	/**
	 * Float.NaN returns to the computed maximum; a maximum not above the minimum becomes minimum +
	 * 1.
	 */
	public void setAxisMaxValue(float max) {
		mCustomAxisMax = max;
	}

	public float getAxisMaxValue() {
		return mCustomAxisMax;
	}

	public void setAxisMinValue(float min) {
		mCustomAxisMin = min;
	}

	public float getAxisMinValue() {
		return mCustomAxisMin;
	}
}
