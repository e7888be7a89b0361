package com.bribetor.hfyc.model;

/**
 * 系统消息条目
 */
public class SysNewsItem {
	private String newsId;//消息id
	private String title;//标题
	private String content;//内容
	private String createTime;//创建时间
	/**
	 * The status is a string code, so compare it with "0", "1" or "2" using equals rather than
	 * parsing it as a number.
	 */
	private String status;//状态 0未读 1已读 2删除
	private String type;

	public String getNewsId() {
		return newsId;
	}
	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setType(String type) {
		this.type = type;
	}
}
