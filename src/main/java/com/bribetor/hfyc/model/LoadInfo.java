package com.bribetor.hfyc.model;

/**
 * 应用下载进度：文件大小、已完成大小
 */
public class LoadInfo {
	private int fileSize;//文件大小
	private int complete;//已完成大小
	private String appId;//应用标识

	/**
	 * Fields are set only here and there are no setters, so each progress update needs a new
	 * LoadInfo.
	 */
	public LoadInfo(int fileSize, int complete, String appId) {
		this.fileSize = fileSize;
		this.complete = complete;
		this.appId = appId;
	}

	public int getFileSize() {
		return fileSize;
	}

	public int getComplete() {
		return complete;
	}
}
