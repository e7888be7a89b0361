/*
 * Mutable holder for one banner entry: business id and type, advert id, content text, image, link
 * URL and name, all strings behind plain getters and setters. Unlike AppInfo it does not implement
 * Serializable, so writing it with Java serialization fails with NotSerializableException.
 */
package com.bribetor.hfyc.model;

public class BannerInfo {
	private String bizID;
	private String bizType;
	private String advertId;
	private String bannerContent;
	private String bannerImage;
	private String bannerURL;
	private String bannerName;
	
	/**
	 * The accessors keep the capital D of bizID, so their bean-style names are getBizID and
	 * setBizID.
	 */
	public String getBizID() {
		return bizID;
	}
	public void setBizID(String bizID) {
		this.bizID = bizID;
	}

	public String getBizType() {
		return bizType;
	}

	public void setBizType(String bizType) {
		this.bizType = bizType;
	}

	public String getBannerContent() {
		return bannerContent;
	}
	public void setBannerContent(String bannerContent) {
		this.bannerContent = bannerContent;
	}
	public String getBannerImage() {
		return bannerImage;
	}
	public void setBannerImage(String bannerImage) {
		this.bannerImage = bannerImage;
	}
	public String getBannerURL() {
		return bannerURL;
	}
	public void setBannerURL(String bannerURL) {
		this.bannerURL = bannerURL;
	}
	public String getBannerName() {
		return bannerName;
	}
	public void setBannerName(String bannerName) {
		this.bannerName = bannerName;
	}

	public String getAdvertId() {
		return advertId;
	}

	public void setAdvertId(String advertId) {
		this.advertId = advertId;
	}
}
