/*
 * Sends user-profile updates to the server: nickname, password, address with name, sex, and face
 * image. Each method puts userId and the new value into a map, serializes it with JSONUtil, posts
 * it to a path under Configuration.getServerUrl(), and parses the reply with the shared
 * ObjectMapper. A "0000" resCode yields a string taken from the reply; any other code yields null.
 * Network and parse errors are not caught here but propagate as exceptions to the caller.
 */
package com.bribetor.hfyc.client.mine;

import com.bribetor.hfyc.client.BaseClient;
import com.bribetor.hfyc.http.HttpClient;
import com.bribetor.hfyc.utils.Configuration;
import com.bribetor.hfyc.utils.JSONUtil;

import java.util.HashMap;
import java.util.Map;

public class UpdateUsersClient extends BaseClient {
	
	/**
	 * 更改用户昵称
	 * @param userId
	 * @param userNick
	 * @return
	 * @throws Exception
	 */
	public String updateUsersNick(String userId,String userNick) throws Exception{
		String resultMsg = null;
		Map<String, String> reqMap = new HashMap<String,String>();
		reqMap.put("userId", userId);
		reqMap.put("userNick", userNick);
		String result = HttpClient.getResPostJson(Configuration.getServerUrl() + "users/updateUserNick", JSONUtil.writeMapSJSON(reqMap));
		
		Map<String, Object> map = objectMapper.readValue(result, Map.class);
		if("0000".equals(map.get("resCode"))){
			// On success the server's resMsg becomes the return value. Callers get null for a
			// non-success code, and also when a successful reply carries no resMsg.
			resultMsg = (String) map.get("resMsg");
		}
		return resultMsg;
	}
	
	/**
	 * 更改用户密码
	 * @param userId
	 * @param userPwd
	 * @return
	 * @throws Exception
	 */
	public String updateUsersPwd(String userId,String userPwd) throws Exception{
		String resultMsg = null;
		Map<String, String> reqMap = new HashMap<String,String>();
		reqMap.put("userId", userId);
		reqMap.put("userPwd", userPwd);
		String result = HttpClient.getResPostJson(Configuration.getServerUrl() + "users/updateUserPwd", JSONUtil.writeMapSJSON(reqMap));
		
		Map<String, Object> map = objectMapper.readValue(result, Map.class);
		if("0000".equals(map.get("resCode"))){
			// Same success check as the nickname update: any code other than "0000", or a missing
			// code, returns null.
			resultMsg = (String) map.get("resMsg");
		}
		return resultMsg;
	}
	
	/**
	 * 更改用户所在地
	 * @param userId
	 * @param userAddress
	 * @param name
	 * @return
	 * @throws Exception
	 */
	public String updateUsersAddress(String userId,String userAddress,String name) throws Exception{
		String resultMsg = null;
		Map<String, String> reqMap = new HashMap<String,String>();
		reqMap.put("userId", userId);
		reqMap.put("userAddress", userAddress);
		// The name travels under the userName key, next to the address.
		reqMap.put("userName", name);
		String result = HttpClient.getResPostJson(Configuration.getServerUrl() + "users/updateUserAddress", JSONUtil.writeMapSJSON(reqMap));
		
		Map<String, Object> map = objectMapper.readValue(result, Map.class);
		if("0000".equals(map.get("resCode"))){
			resultMsg = (String) map.get("resMsg");
		}
		return resultMsg;
	}
	
	/**
	 * 上传用户性别
	 * @param userId
	 * @param userSex
	 * @return
	 * @throws Exception
	 */
	public String updateUsersSex(String userId,String userSex) throws Exception{
		String resultMsg = null;
		Map<String, String> reqMap = new HashMap<String,String>();
		reqMap.put("userId", userId);
		reqMap.put("userSex", userSex);
		String result = HttpClient.getResPostJson(Configuration.getServerUrl() + "users/updateUserSex", JSONUtil.writeMapSJSON(reqMap));
		Map<String, Object> map = objectMapper.readValue(result, Map.class);
		if("0000".equals(map.get("resCode"))){
			resultMsg = (String) map.get("resMsg");
		}
		return resultMsg;
	}
	
	
	/**
	 * 上传用户图片
	 * @param userId
	 * @param faceBase64
	 * @return
	 * @throws Exception
	 */
	public String updateUsersFace(String userId,String faceBase64) throws Exception{
		String userFace = null;
		Map<String, String> reqMap = new HashMap<String,String>();
		reqMap.put("userId", userId);
		// The image goes inline in the JSON body as a Base64 string under the userFace key.
		reqMap.put("userFace", faceBase64);
		String result = HttpClient.getResPostJson(Configuration.getServerUrl() + "users/updateUserFace", JSONUtil.writeMapSJSON(reqMap));
		
		Map<String, Object> map = objectMapper.readValue(result, Map.class);
		if("0000".equals(map.get("resCode"))){
			// Unlike the other updates, success returns the reply's userFace value rather than
			// resMsg. The cast expects a string, so a non-string value throws ClassCastException.
			userFace = (String) map.get("userFace");
		}
		return userFace;
	}
}
