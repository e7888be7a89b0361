package com.bribetor.hfyc.chats.utils;

/**
 * 被选中(高亮)的值：所在的x位置和数据集序号。
 */
public class Highlight {

	private int mXIndex;

	private int mDataSetIndex;

	/**
	 * xIndex indexes the x labels and dataSetIndex indexes getDataSets().
	 */
	public Highlight(int xIndex, int dataSetIndex) {
		mXIndex = xIndex;
		mDataSetIndex = dataSetIndex;
	}

	public int getXIndex() {
		return mXIndex;
	}

	public int getDataSetIndex() {
		return mDataSetIndex;
	}
}
