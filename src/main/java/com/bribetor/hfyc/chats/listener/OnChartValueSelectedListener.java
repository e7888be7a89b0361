/*
 * Callbacks for chart selection: a chosen Entry with its data-set index and Highlight, or nothing
 * selected.
 */
package com.bribetor.hfyc.chats.listener;

import com.bribetor.hfyc.chats.data.Entry;
import com.bribetor.hfyc.chats.utils.Highlight;

public interface OnChartValueSelectedListener {

	public void onValueSelected(Entry e, int dataSetIndex, Highlight h);

	public void onNothingSelected();
}
