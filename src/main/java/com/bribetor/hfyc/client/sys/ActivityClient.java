/*
 * Wraps three activity endpoints on the server. Each method puts its arguments into a string map
 * and serialises it with JSONUtil.writeMapSJSON. It posts the result through
 * HttpClient.getResPostJson to Configuration.getServerUrl() plus a fixed relative path, and parses
 * the reply text into a map with the inherited objectMapper. The path is appended with no
 * separator added, so the configured base URL must supply any trailing slash. Nothing is kept
 * between calls, and any transport or parsing exception passes straight to the caller.
 */
package com.bribetor.hfyc.client.sys;

import com.bribetor.hfyc.client.BaseClient;
import com.bribetor.hfyc.http.HttpClient;
import com.bribetor.hfyc.utils.Configuration;
import com.bribetor.hfyc.utils.JSONUtil;

import java.util.HashMap;
import java.util.Map;

public class ActivityClient  extends BaseClient{

	/**
	 * 获取活动列表
	 */
	public Map<String,Object> getActivityList(int pageNum,int pageSize) throws Exception{
		
		Map<String, String> map = new HashMap<String, String>();
		// The ints become decimal strings by concatenation, so pageNum 2 and pageSize 10 are sent
		// as "2" and "10".
		map.put("pageNum", pageNum + "");
		map.put("pageSize", pageSize + "");
		map.put("clientType","1");
		
		String result = HttpClient.getResPostJson(Configuration.getServerUrl() + "advert/getActivityList",
				JSONUtil.writeMapSJSON(map));
		Map<String, Object> res = objectMapper.readValue(result, Map.class);
		return res;
	}

	/**
	 * 获取活动详情
	 */
	public Map<String,Object> getActivityInfo(String activityId) throws Exception{
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("activityId", activityId);
		String result = HttpClient.getResPostJson(Configuration.getServerUrl() + "advert/getActivityInfo",
				JSONUtil.writeMapSJSON(map));
		Map<String, Object> res = objectMapper.readValue(result, Map.class);
		return res;
	}
	
	/**
	 * 活动点击日志统计
	 * @param UserId
	 * @param activityId
	 */
	public Map<String,Object> setactivityLog(String UserId, String activityId)throws Exception{
		Map<String,String>req=new HashMap<String,String>();
		req.put("userId", UserId);
		req.put("activityId", activityId);
		String result = HttpClient.getResPostJson(Configuration.getServerUrl() + "advert/activityLog",JSONUtil.writeMapSJSON(req));
		Map<String,Object>res=objectMapper.readValue(result,Map.class);
		return res;
	}
}
