/*
 * Serializable holder for one app's catalogue and download data: identity and display fields,
 * download URL and local file path, a state string and a completed byte count. Every member is a
 * plain getter and setter pair with no checks, so callers alone keep the fields consistent. The
 * five string constants are the state codes this class declares for use with appState. No
 * serialVersionUID is declared, so the JVM derives one from the class shape, and changing fields
 * can stop older serialized copies from being read.
 */
package com.bribetor.hfyc.model;

import java.io.Serializable;

/**
 *应用
 */
public class AppInfo implements Serializable {
	/**
	 * The codes are strings, so compare them with equals; == matches only when both sides are
	 * these same constant references.
	 */
	public final static String APP_NODOWNLOAD="0";
	public final static String APP_DOWNLOADING="1";
	public final static String APP_PAUSE="2";
	public final static String APP_DOWNLOADED="3";
	public final static String APP_INSTALL="4";

	private String appId;//编号
	private String appName;//名称
	private String appType;//app类型
	private String appDownloadNum;//下载量
	private String appPageage;//包
	private String appMainMethod;//入口方法
	private String appIcon;//icon
	private String appPoints;//评分
	private String appSize;//大小
	/**
	 * setAppState accepts any string, including null or a value outside the five codes above.
	 */
	private String appState;//状态
	private String appDownloadUrl;//下载地址
	private String appFilePath;//文件路径
	private String appTabType ;//应用标签
	private String appPresentUrl;//应用介绍图
	/**
	 * Only the completed byte count is numeric; size, points and download count are kept as
	 * strings, so any arithmetic on them needs parsing first.
	 */
	private int compeleteSize;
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
	public String getAppDownloadNum() {
		return appDownloadNum;
	}
	public void setAppDownloadNum(String appDownloadNum) {
		this.appDownloadNum = appDownloadNum;
	}
	public String getAppPageage() {
		return appPageage;
	}
	public void setAppPageage(String appPageage) {
		this.appPageage = appPageage;
	}
	public String getAppMainMethod() {
		return appMainMethod;
	}
	public void setAppMainMethod(String appMainMethod) {
		this.appMainMethod = appMainMethod;
	}
	public String getAppIcon() {
		return appIcon;
	}
	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}
	public String getAppPoints() {
		return appPoints;
	}
	public void setAppPoints(String appPoints) {
		this.appPoints = appPoints;
	}
	public String getAppSize() {
		return appSize;
	}
	public void setAppSize(String appSize) {
		this.appSize = appSize;
	}
	public String getAppState() {
		return appState;
	}
	public void setAppState(String appState) {
		this.appState = appState;
	}
	public String getAppDownloadUrl() {
		return appDownloadUrl;
	}
	public void setAppDownloadUrl(String appDownloadUrl) {
		this.appDownloadUrl = appDownloadUrl;
	}
	public int getCompeleteSize() {
		return compeleteSize;
	}
	public void setCompeleteSize(int compeleteSize) {
		this.compeleteSize = compeleteSize;
	}
	public String getAppFilePath() {
		return appFilePath;
	}
	public void setAppFilePath(String appFilePath) {
		this.appFilePath = appFilePath;
	}
	public String getAppTabType() {
		return appTabType;
	}
	public void setAppTabType(String appTabType) {
		this.appTabType = appTabType;
	}
	public String getAppPresentUrl() {
		return appPresentUrl;
	}
	public void setAppPresentUrl(String appPresentUrl) {
		this.appPresentUrl = appPresentUrl;
	}
}
