/*
 * Groups the server's general calls: advert list, sign-in, client info, SMS sending, feedback,
 * user extended info, system news and the share list. Every method except getAdavert posts a JSON
 * body built from a string map to Configuration.getServerUrl() plus a fixed path. Each returns the
 * reply parsed into a map by the inherited objectMapper. Only setSignLog takes user data from
 * shared state, reading the number and user id from the static Cache fields at call time, so those
 * fields must be filled before it is called.
 */
package com.bribetor.hfyc.client.sys;

import com.bribetor.hfyc.client.BaseClient;
import com.bribetor.hfyc.http.HttpClient;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.Configuration;
import com.bribetor.hfyc.utils.JSONUtil;

import java.util.HashMap;
import java.util.Map;

public class SysClient extends BaseClient {

	/**
	 * 广告接口
	 */
	public Map<String, Object> getAdavert() throws Exception {

		// Unlike the other calls, no map is serialised here, so the request carries no parameters.
		String result = HttpClient.getResPostJson(Configuration.getServerUrl() + "advert/advertList",
				"");
		Map<String, Object> res = objectMapper.readValue(result, Map.class);
		return res;
	}
	
	
	
	
    
    /**
     * 签到，使用缓存中的手机号码和用户账号
     * @throws Exception
     */
    public Map<String,Object> setSignLog() throws Exception{
        Map<String,String>req = new HashMap<String,String>();
        // The Cache values are read when this method runs, so a sign-in made before the cache
        // holds the logged-in user sends whatever those fields contain at that moment.
        req.put("userMdn", Cache.USER_MDN);
        req.put("userId", Cache.USER_ID);
        // clientType is the fixed string "1", the same value that getClientInfo sends.
        req.put("clientType", "1");
        String result= HttpClient.getResPostJson(Configuration.getServerUrl() + "iflowSign/signLog", JSONUtil.writeMapSJSON(req));
        Map<String,Object> res = objectMapper.readValue(result, Map.class);
        return res;
    }
    
    
    
    /**
     * 客户端信息接口
     */
    public Map<String,Object> getClientInfo() throws Exception {
    	Map<String,String>req = new HashMap<String,String>();
    	req.put("clientType", "1");
    	String result = HttpClient.getResPostJson(Configuration.getServerUrl() + "clientservice/clientInfo",
    			JSONUtil.writeMapSJSON(req));
    	Map<String, Object> res = objectMapper.readValue(result, Map.class);
    	return res;
    }


    /**
     * 发送短信
     * */
    public Map<String,Object> getSMS(String userMdn, String smscontent) throws Exception{
        Map<String,String> reqMap = new HashMap<String, String>();
        // The number is sent as receiveMobile and the text as smsContent. The content is passed
        // through with no length or encoding handling here.
        reqMap.put("receiveMobile", userMdn);
        reqMap.put("smsContent",smscontent);
        String result= HttpClient.getResPostJson(Configuration.getServerUrl() + "messageSend/messageService", JSONUtil.writeMapSJSON(reqMap));
        Map<String,Object> res = objectMapper.readValue(result, Map.class);
        return res;
    }

    /**
     * 意见反馈接口
     * */
    public Map<String,Object> OpinionFeedback(String userId, String userMdn,String content) throws Exception{
        Map<String,String> reqMap = new HashMap<String, String>();
        // The feedback text is sent under feedBackContent together with userId.
        reqMap.put("userId",userId);
        reqMap.put("feedBackContent",content);
        String result = HttpClient.getResPostJson(Configuration.getServerUrl()+"feedback/feedBackService",JSONUtil.writeMapSJSON(reqMap));
        Map<String,Object> res = objectMapper.readValue(result,Map.class);
        return res;
    }


    /**
     * 获取用户扩展信息
     * */
    public Map<String,Object> getUserBillInfo(String userId, String userMdn) throws Exception {
        Map<String,String> reqMap = new HashMap<String, String>();
        reqMap.put("userId",userId);
        reqMap.put("userMdn",userMdn);
        // Posts both the account and the number to user/userExtendInfoList.
        String result = HttpClient.getResPostJson(Configuration.getServerUrl()+"user/userExtendInfoList",JSONUtil.writeMapSJSON(reqMap));
        Map<String,Object> res = objectMapper.readValue(result,Map.class);
        return res;
    }

    /**
     * 获取系统消息列表
     * */
    public Map<String, Object> getSysNewsInfo(String userId) throws Exception {
        Map<String,String> reqMap = new HashMap<String, String>();
        reqMap.put("userId", userId);
        String result = HttpClient.getResPostJson(Configuration.getServerUrl()+"news/newsListService", JSONUtil.writeMapSJSON(reqMap));
        Map<String,Object> res = objectMapper.readValue(result,Map.class);
        return res;
    }

    /**
     * 获取是否有系统消息
     */
    public Map<String, Object> getIsSysHasNews(String userId) throws Exception {
        Map<String,String> reqMap = new HashMap<String, String>();
        reqMap.put("userId",userId);
        // Sends the same userId-only request as getSysNewsInfo, but posts it to news/newsService
        // rather than news/newsListService.
        String result = HttpClient.getResPostJson(Configuration.getServerUrl()+"news/newsService", JSONUtil.writeMapSJSON(reqMap));
        Map<String,Object> res = objectMapper.readValue(result,Map.class);
        return res;
    }

    /**
     * 修改系统消息
     * */
    public Map<String, Object> getUpdateSysNews(String newId, String stateNews) throws Exception {
        Map<String,String> reqMap = new HashMap<String, String>();
        // newId is sent under newsId and stateNews under newsState, with the state value passed
        // through untouched.
        reqMap.put("newsId",newId);
        reqMap.put("newsState",stateNews);
        String result= HttpClient.getResPostJson(Configuration.getServerUrl()+"news/updateNews", JSONUtil.writeMapSJSON(reqMap));
        Map<String,Object> res = objectMapper.readValue(result,Map.class);
        return res;
    }

    /**
     * 流量分享列表接口
     * */
    public Map<String, Object> getShareList() throws Exception {
        Map<String,String> reqMap = new HashMap<String, String>();
        // state is always the fixed string "1", and the method takes no arguments, so every call
        // sends the same request.
        reqMap.put("state","1");
        String result= HttpClient.getResPostJson(Configuration.getServerUrl()+"shareRecode/shareInfoList", JSONUtil.writeMapSJSON(reqMap));
        Map<String,Object> res = objectMapper.readValue(result,Map.class);
        return res;
    }

}
