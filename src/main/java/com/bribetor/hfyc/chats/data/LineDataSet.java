package com.bribetor.hfyc.chats.data;

import java.util.List;

/**
 * 折线图的数据集。
 */
public class LineDataSet extends DataSet<Entry> {

	/**
	 * Left axis and the default color unless set otherwise.
	 */
	public LineDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}
}
