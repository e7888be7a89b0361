package com.bribetor.hfyc.chats.utils;

import com.bribetor.hfyc.chats.data.LineData;
import com.bribetor.hfyc.chats.data.LineDataSet;

/** Class that determines the line-fill-y-axis-position for LineDataSet. */
public interface FillFormatter {

	/**
	 * Returns the position of the fill-line, in the specific DataSet.
	 */
	public float getFillLinePosition(LineDataSet dataSet, LineData data, float chartMaxY, float chartMinY);
}
