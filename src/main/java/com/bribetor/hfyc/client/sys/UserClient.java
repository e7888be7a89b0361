/*
 * Wraps a set of user-facing server calls: each public method packs its arguments into a map,
 * serializes it with JSONUtil, posts it to a path under Configuration.getServerUrl(), and parses
 * the reply into a Map with the objectMapper inherited from BaseClient. No state is kept between
 * calls, so the methods can be called in any order. Network and parse failures propagate to the
 * caller as an Exception. Only userTakeLottory goes further, turning the prize-list reply into
 * RoateLottory objects that share one list.
 */
package com.bribetor.hfyc.client.sys;

import com.bribetor.hfyc.client.BaseClient;
import com.bribetor.hfyc.http.HttpClient;
import com.bribetor.hfyc.model.RoateLottory;
import com.bribetor.hfyc.utils.Configuration;
import com.bribetor.hfyc.utils.JSONUtil;
import com.bribetor.hfyc.utils.MD5Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * UserClient
 * 
 * @ClassName: UserClient
 */
public class UserClient extends BaseClient{
	/**
	 * 用户注册
	 * 
	 * @param userNick
	 *            用户昵称
	 * @param userMdn
	 *            用户手机号码
	 * @param userPsw
	 *            用户密码
	 * @return
	 * @throws Exception
	 */
	public Map<String, Object> userRegister(String userNick,String userMdn,String userPsw) throws Exception {
		
		Map<String, String> reqMap = new HashMap<String, String>();
		reqMap.put("userNick", userNick);
		reqMap.put("userMdn", userMdn);
		// The password is passed through MD5Util.toMD5 before it goes into the map, so the request
		// body carries the hashed value under the key userPwd rather than the raw text.
		reqMap.put("userPwd", MD5Util.toMD5(userPsw));
		String result = HttpClient.getResPostJson(Configuration.getServerUrl() + "iflow/userRegistration", JSONUtil.writeMapSJSON(reqMap));
		// The reply is parsed as an untyped Map, so nested values come back as whatever the parser
		// produced. A reply that is not JSON makes readValue throw.
		Map<String, Object> res = (Map<String, Object>)objectMapper.readValue(result, Map.class);	
		return res;
	}
	
	/**
	 * 用户登录
	 * @param userAccount 用户登录账号
	 * @return
	 * @throws Exception
	 */
	public Map<String, Object> userLogin(String userAccount, String type, String osVer, String phoneModel, String clientVer) throws Exception {
		
		// Keys are server field names, not parameter names: userAccount is sent as userMdn, type
		// as clientType, osVer under mobileOs and phoneModel under osVerion.
		Map<String, String> reqMap = new HashMap<String, String>();
		reqMap.put("userMdn", userAccount);
		reqMap.put("clientType", type);
		reqMap.put("clientVersion", clientVer);
		reqMap.put("mobileOs", osVer);
		reqMap.put("osVerion", phoneModel);
		
		String result = HttpClient.getResPostJson(Configuration.getServerUrl() + "iflow/login", JSONUtil.writeMapSJSON(reqMap));
		Map<String, Object> res = (Map<String, Object>)objectMapper.readValue(result, Map.class);	
		return res;
	}
	
	/**
	 * 添加分享记录
	 * @param userId 用户id
	 * @param shareType 分享类型
	 * @param userMdn 用户号码
	 * @param shareContent 分享内容
	 * @return
	 * @throws Exception
	 */
	public Map<String, Object> userShareRecords(String userId, String shareType, String userMdn, String shareContent) throws Exception {
		
		Map<String, String> reqMap = new HashMap<String, String>();
		reqMap.put("userId", userId);
		reqMap.put("shareType", shareType);
		reqMap.put("userMdn", userMdn);
		reqMap.put("shareContent", shareContent);
		
		// The parsed reply is returned as is; no result code is checked here, so callers must
		// inspect it themselves.
		String result = HttpClient.getResPostJson(Configuration.getServerUrl() + "shareRecode/shareRecordAdd", JSONUtil.writeMapSJSON(reqMap));
		Map<String, Object> res = (Map<String, Object>)objectMapper.readValue(result, Map.class);	
		return res;
	}
	
	/**
	 * 增加分享记录点击次数
	 * @param shareId 分享id
	 * @return
	 * @throws Exception
	 */
	public Map<String, Object> userShareClicksAdd(String shareId) throws Exception {
		
		Map<String, String> reqMap = new HashMap<String, String>();
		reqMap.put("shareId", shareId);
		
		// Only the share id is sent; the server side does the count increment, and its reply map
		// is returned unchecked.
		String result = HttpClient.getResPostJson(Configuration.getServerUrl() + "shareRecode/shareInfoUpdata", JSONUtil.writeMapSJSON(reqMap));
		Map<String, Object> res = (Map<String, Object>)objectMapper.readValue(result, Map.class);	
		return res;
	}
	
	/**
	 * 保存用户注册信息
	 * @param userMdn 用户号码
	 * @param userId 用户id
	 * @param userNick 用户昵称
	 * @param userSex 用户性别
	 * @param userLables 用户标签
	 * @param userBrithDay 用户出生日期
	 * @return
	 * @throws Exception
	 */
	public Map<String, Object> userNewInfoSave(String userMdn, String userId, String userNick, String userSex, List<Map<String, Object>> userLables, String userBrithDay) throws Exception {
		// The map is Object-valued because userLabel holds a list of maps, which is why it is
		// serialized with writeMapJSON instead of the String-only writeMapSJSON used above. The
		// parameter userBrithDay is sent under the key userBirthDay.
		Map<String, Object> reqMap = new HashMap<String, Object>();
		reqMap.put("userMdn", userMdn);
		reqMap.put("userId", userId);
		reqMap.put("userNick", userNick);
		reqMap.put("userSex", userSex);
		reqMap.put("userLabel", userLables);
		reqMap.put("userBirthDay", userBrithDay);
		
		String result = HttpClient.getResPostJson(Configuration.getServerUrl() + "users/updateUserInfo", JSONUtil.writeMapJSON(reqMap));
		Map<String, Object> res = (Map<String, Object>)objectMapper.readValue(result, Map.class);	
		return res;
	}
	
	/**
	 * 用户领取奖励动作
	 * @param rewardType 奖励类型
	 * @return
	 * @throws Exception
	 */
	public RoateLottory userTakeLottory(String rewardType) throws Exception {
		// Stays null when the reply map is empty, or when resCode is 0000 but prizeInfolist is
		// empty, so callers must handle a null return.
		RoateLottory roateLottory = null;
		// One list is shared by every RoateLottory built below. Each new object is appended and
		// then pointed at that same list, so the returned (last) object sees every prize. For
		// example, three prizes give three objects, each seeing a list of size 3 once the loop
		// ends.
		List<RoateLottory> listLottory = new ArrayList<RoateLottory>();
		Map<String, String> reqMap = new HashMap<String, String>();
		reqMap.put("rewardType", rewardType);
		String result = HttpClient.getResPostJson(Configuration.getServerUrl() + "rewardService/rewardPrizeInfoList", JSONUtil.writeMapSJSON(reqMap));
		Map<String, Object> res = (Map<String, Object>)objectMapper.readValue(result, Map.class);
		if (!res.isEmpty()) {
			// Only resCode 0000 counts as success; any other or missing code goes to the else
			// branch.
			if(res.get("resCode") != null && res.get("resCode").equals("0000")) {
				List<Map> listPrize = (List<Map>)res.get("prizeInfolist");
				for (int i = 0; i < listPrize.size(); i++) {
					roateLottory = new RoateLottory();
					// rewardRule, needJifen, rewardId and rewardType come from the single
					// rewardInfo object and are copied identically into every prize entry. A
					// missing key throws NullPointerException from toString.
					roateLottory.setRewardRule(((Map)res.get("rewardInfo")).get("rewardRule").toString());
					roateLottory.setNeedJifen(((Map)res.get("rewardInfo")).get("needJifen").toString());
					roateLottory.setRewardId(((Map)res.get("rewardInfo")).get("rewardId").toString());
					roateLottory.setRewardType(((Map)res.get("rewardInfo")).get("rewardType").toString());
					roateLottory.setBizId(listPrize.get(i).get("bizId").toString());
					roateLottory.setBizType(listPrize.get(i).get("bizType").toString());
					roateLottory.setPrizeJifen(listPrize.get(i).get("prizeJifen").toString());
					roateLottory.setPrizeNum(Integer.valueOf(listPrize.get(i).get("prizeNum").toString()));
					// A prize with prizeNum 0 gets probability 0 regardless of the server's value,
					// e.g. prizeNum 0 with prizeProb 30 yields 0. Otherwise prizeProb is parsed as
					// an integer.
					if (Integer.valueOf(listPrize.get(i).get("prizeNum").toString()) == 0) {
						roateLottory.setPrizeProb(0);
					} else {
						roateLottory.setPrizeProb(Integer.valueOf(listPrize.get(i).get("prizeProb").toString()));
					}
					roateLottory.setPrizeName(listPrize.get(i).get("prizeName").toString());
					roateLottory.setPrizeId(listPrize.get(i).get("prizeId").toString());
					listLottory.add(roateLottory);
					roateLottory.setListLottory(listLottory);
				}
			} else {
				// On a non-success code a blank RoateLottory is returned whose list contains only
				// itself, so the caller gets a non-null object with no prize data.
				roateLottory = new RoateLottory();
				listLottory.add(roateLottory);
				roateLottory.setListLottory(listLottory);
			}
		}
		return roateLottory;
	}
	
	/**
	 * 记录用户抽奖奖励
	 * @param rewardId 奖励id
	 * @param prizeId 奖品id
	 * @param userId 用户id
	 * @param userMdn 用户号码
	 * @param state 奖励状态
	 * @param rewardResultDes 描述
	 * @param useJifen 使用积分
	 * @param bizId 业务id
	 * @param bizType 业务类型
	 * @param rewardJifen 奖励积分
	 * @param rewardType 奖励类型
	 * @return
	 * @throws Exception
	 */
	public Map<String, Object> userRewarAdd(String rewardId, String prizeId, String userId, String userMdn, String state, String rewardResultDes, String useJifen, String bizId, String bizType, String rewardJifen, String rewardType) throws Exception {
		// Every value is a String, but the map is typed Object, so it is serialized with
		// writeMapJSON.
		Map<String, Object> reqMap = new HashMap<String, Object>();
		reqMap.put("rewardId", rewardId);
		reqMap.put("prizeId", prizeId);
		reqMap.put("userId", userId);
		reqMap.put("userMdn", userMdn);
		reqMap.put("state", state);
		reqMap.put("rewardResultDes", rewardResultDes);
		reqMap.put("useJifen", useJifen);
		reqMap.put("bizId", bizId);
		reqMap.put("bizType", bizType);
		reqMap.put("rewardJifen", rewardJifen);
		reqMap.put("rewardType", rewardType);
		
		String result = HttpClient.getResPostJson(Configuration.getServerUrl() + "rewardService/rewardAdd", JSONUtil.writeMapJSON(reqMap));
		Map<String, Object> res = objectMapper.readValue(result, Map.class);
		return res;
	}
	
	
	/**
	 * 更新用户推送状态
	 * @param userId 用户id
	 * @param userMdn 用户号码
	 * @param sendType 推送状态类型
	 * @return
	 * @throws Exception
	 */
	public Map<String, Object> userUpdateSetting(String userId, String userMdn, String sendType) throws Exception {
		Map<String, Object> reqMap = new HashMap<String, Object>();
		reqMap.put("userId", userId);
		reqMap.put("userMdn", userMdn);
		reqMap.put("sendType", sendType);
		
		// The parsed reply is returned without checking its result code.
		String result = HttpClient.getResPostJson(Configuration.getServerUrl() + "users/updateUserSendType", JSONUtil.writeMapJSON(reqMap));
		Map<String, Object> res = objectMapper.readValue(result, Map.class);
		return res;
	}
	
}
