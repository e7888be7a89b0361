package com.bribetor.hfyc.model;

/**
 * 应用下载信息，每个下载线程一条(表 app_download_info)
 */
public class DownloadInfo {
	/**
	 * Plain holder with no checks; the setters accept any value.
	 */
	private int threadId;//线程id
	/**
	 * startPos and endPos bound this thread's part of the file.
	 */
	private int startPos;//开始位置
	private int endPos;//结束位置
	/**
	 * compeleteSize is spelled as it is used throughout the code.
	 */
	private int compeleteSize;//已完成大小
	private String url;//下载地址
	private String userId;//用户id
	private String appId;//应用id
	private String appName;//应用名称
	private String appType;//应用类型
	private String appDownloadTime;//下载时间
	private String appFilePath;//本地文件路径
	/**
	 * The state codes are not defined in this class.
	 */
	private int state;//下载状态
	/**
	 * Being an int, the size is capped at 2147483647.
	 */
	private int fileSize;//文件大小

	public int getThreadId() {
		return threadId;
	}
	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}
	public int getStartPos() {
		return startPos;
	}
	public void setStartPos(int startPos) {
		this.startPos = startPos;
	}
	public int getEndPos() {
		return endPos;
	}
	public void setEndPos(int endPos) {
		this.endPos = endPos;
	}
	public int getCompeleteSize() {
		return compeleteSize;
	}
	public void setCompeleteSize(int compeleteSize) {
		this.compeleteSize = compeleteSize;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getAppType() {
		return appType;
	}
	public void setAppType(String appType) {
		this.appType = appType;
	}
	public String getAppDownloadTime() {
		return appDownloadTime;
	}
	public void setAppDownloadTime(String appDownloadTime) {
		this.appDownloadTime = appDownloadTime;
	}
	public String getAppFilePath() {
		return appFilePath;
	}
	public void setAppFilePath(String appFilePath) {
		this.appFilePath = appFilePath;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getFileSize() {
		return fileSize;
	}
	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}
}
