/*
 * Queries flow usage from the server. Each method builds a small request map, serializes it with
 * JSONUtil, posts it to a path under Configuration.getServerUrl() through
 * HttpClient.getResPostJson, and parses the reply with the shared ObjectMapper. The two list
 * queries return the list only when resCode is "0000"; on any other code, or on any exception,
 * they return null. The package query returns the whole parsed map without checking resCode, and
 * lets exceptions propagate to the caller.
 */
package com.bribetor.hfyc.client.mine;

import com.bribetor.hfyc.client.BaseClient;
import com.bribetor.hfyc.http.HttpClient;
import com.bribetor.hfyc.utils.Configuration;
import com.bribetor.hfyc.utils.JSONUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckFlowClient extends BaseClient {
	/**
	 * 查询月流量
	 * @param userId
	 * @return
	 */
	public List<Map<String, Object>> getMonthFlowList(String userId) {
		Map<String, String> reqMap = new HashMap<String,String>();
		reqMap.put("userId", userId);
		List<Map<String, Object>> flowList = null;
		try {
			String result = HttpClient.getResPostJson(Configuration.getServerUrl() + "flowUsedInfo/flowUsedInfoService", JSONUtil.writeMapSJSON(reqMap));
			@SuppressWarnings("unchecked")
			Map<String, Object> map = objectMapper.readValue(result, Map.class);
			// Calling equals on the "0000" literal avoids a NullPointerException when the reply
			// has no resCode; any other code leaves flowList null.
			if("0000".equals(map.get("resCode"))){
				flowList = (List<Map<String, Object>>) map.get("trafficList");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flowList;
	}
	/*
	 * 查询月流量明细
	 */
	public List<Map<String, Object>> getOrderFlowList(String userMdn) {
		List<Map<String, Object>> flowList = null;
		Map<String, String> reqMap = new HashMap<String, String>();
		reqMap.put("userMdn", userMdn);
		
		try {
			String result = HttpClient.getResPostJson(Configuration.getServerUrl() + "flowUsedDetail/flowUsedDetailService", JSONUtil.writeMapSJSON(reqMap));
			
			Map<String, Object> map = objectMapper.readValue(result, Map.class);
			if("0000".equals(map.get("resCode"))){
				// This reply carries its list under "flowList", while the monthly query reads
				// "trafficList".
				flowList = (List<Map<String, Object>>) map.get("flowList");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flowList;
		
	}
	/**
	 * 查询套餐流量
	 * @param userId
	 * @param userMdn
	 * @return
	 */
	public Map<String, Object> getTaoCanList(String userId,String userMdn) throws Exception{
		Map<String, String> reqMap = new HashMap<String,String>();
		reqMap.put("userMdn", userMdn);
		
		String result = HttpClient.getResPostJson(Configuration.getServerUrl() + "flowUsedDetail/packageUsedDetailList", JSONUtil.writeMapSJSON(reqMap));
		
		Map<String, Object> map = objectMapper.readValue(result, Map.class);
		return map;
	}
	
}
