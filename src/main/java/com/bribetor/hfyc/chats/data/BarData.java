package com.bribetor.hfyc.chats.data;

import java.util.List;

/**
 * 柱状图的数据：每个x标签一组柱子，每个数据集一根。
 */
public class BarData extends ChartData<BarDataSet> {

	/**
	 * Each x label gets one group of bars, with one bar per data set.
	 */
	public BarData(List<String> xVals, List<BarDataSet> dataSets) {
		super(xVals, dataSets);
	}
}
