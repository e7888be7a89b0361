package com.bribetor.hfyc.chats.data;

/**
 * 图表中的一个值及其在x轴上的位置。
 */
public class Entry {

	private float mVal = 0f;

	private int mXIndex = 0;

	public Entry(float val, int xIndex) {
		mVal = val;
		// xIndex is the position in the chart's x labels, and the value is drawn in that slot.
		mXIndex = xIndex;
	}

	public float getVal() {
		return mVal;
	}

	public int getXIndex() {
		return mXIndex;
	}

	@Override
	public String toString() {
		return "Entry, xIndex: " + mXIndex + " val: " + mVal;
	}
}
