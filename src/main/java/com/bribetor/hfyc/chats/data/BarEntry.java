package com.bribetor.hfyc.chats.data;

/**
 * 柱状图中的一根柱子。
 */
public class BarEntry extends Entry {

	/**
	 * val may be negative, in which case the bar is drawn downward from zero.
	 */
	public BarEntry(float val, int xIndex) {
		super(val, xIndex);
	}
}
