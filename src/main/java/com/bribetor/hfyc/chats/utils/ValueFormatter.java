package com.bribetor.hfyc.chats.utils;

/**
 * Interface for formatting values before they are drawn onto their entries. You
 * can create your own formatter by implementing this interface and set it for a
 * DataSet.
 * 
 */
public interface ValueFormatter {

	/**
	 * Called when a value (from labels inside the chart) is formatted before
	 * being drawn.
	 * 
	 * @param value
	 *            the value to be formatted
	 * @return the formatted label ready for being drawn.
	 */
	public String getFormattedValue(float value);
}
