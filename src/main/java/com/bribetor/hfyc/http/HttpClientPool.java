package com.bribetor.hfyc.http;

/**
 * HTTPClient池接口
 */
public interface HttpClientPool
{
	/**
	 * 获取HTTPClient实例
	 */
	org.apache.http.client.HttpClient getHttpClient();
}
