package com.bribetor.hfyc.chats.utils;

import com.bribetor.hfyc.chats.data.Entry;

/**
 * Class that can be used to provide custom coloring for individual entries per
 * DataSet.
 */
public interface ColorFormatter {

	/**
	 * Returns the color the drawn entry should have.
	 */
	public int getColor(Entry e, int dataSetIndex);
}
