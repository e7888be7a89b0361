package com.bribetor.hfyc.chats.listener;

import com.bribetor.hfyc.chats.data.DataSet;
import com.bribetor.hfyc.chats.data.Entry;

/** interface for listening to changes of the user-drawn data-set */
public interface OnDrawListener {

	/**
	 * Is called when the user has drawn (added) a new entry into a data-set.
	 */
	public void onEntryAdded(Entry entry);

	/**
	 * Is called when an entry, that has been drawn, has been updated by touch
	 * movement.
	 */
	public void onEntryMoved(Entry entry);

	/**
	 * Is called when the user has finished drawing the chart, and hence
	 * provides the resulting DataSet.
	 */
	public void onDrawFinished(DataSet<?> dataSet);
}
