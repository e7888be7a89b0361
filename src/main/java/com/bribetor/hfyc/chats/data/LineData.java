package com.bribetor.hfyc.chats.data;

import java.util.List;

/**
 * 折线图的数据。
 */
public class LineData extends ChartData<LineDataSet> {

	/**
	 * Holds x labels and line data sets, both kept by reference.
	 */
	public LineData(List<String> xVals, List<LineDataSet> dataSets) {
		super(xVals, dataSets);
	}
}
