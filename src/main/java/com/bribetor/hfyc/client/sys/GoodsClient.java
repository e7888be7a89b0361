/*
 * Wraps goods requests. One method reads the sub-list for a goods type from goodsService, and two
 * exchange a goods item for the user, differing only in the flowExchangeService path they post to.
 * Each method builds a string map, posts it as JSON to the configured server URL and returns the
 * parsed reply map. Any request or parsing failure is thrown to the caller.
 */
package com.bribetor.hfyc.client.sys;

import com.bribetor.hfyc.client.BaseClient;
import com.bribetor.hfyc.http.HttpClient;
import com.bribetor.hfyc.utils.Configuration;
import com.bribetor.hfyc.utils.JSONUtil;

import java.util.HashMap;
import java.util.Map;

public class GoodsClient extends BaseClient {

    /**
     * 查询流量兑换次级列表
     * */
    public Map<String,Object> getGoodsSubList(String goodsType) throws Exception{
        Map<String,String> reqMap = new HashMap<String, String>();
        // goodsType is passed through untouched as the only field.
        reqMap.put("goodsType",goodsType);
        String result = HttpClient.getResPostJson(Configuration.getServerUrl()+"goodsService/goodsSubList", JSONUtil.writeMapSJSON(reqMap));
        Map<String,Object> res = objectMapper.readValue(result,Map.class);
        return res;
    }
    /**
     * 流量兑换
     * */
    public Map<String,Object> flowExchange(String userId, String userMdn, String goodsId) throws Exception{
        Map<String,String> reqMap = new HashMap<String, String>();
        reqMap.put("userId",userId);
        reqMap.put("userMdn",userMdn);
        reqMap.put("goodsId",goodsId);
        // flowExchange and telephoneFeeExchange send identical userId, userMdn and goodsId keys,
        // so which exchange happens depends only on which method is called.
        String result = HttpClient.getResPostJson(Configuration.getServerUrl()+"flowExchangeService/flowExchange", JSONUtil.writeMapSJSON(reqMap));
        Map<String,Object> res = objectMapper.readValue(result,Map.class);
        return res;
    }

    /**
     * 话费兑换
     * */
    public Map<String,Object> telephoneFeeExchange(String userId, String userMdn, String goodsId) throws Exception{
        Map<String,String> reqMap = new HashMap<String, String>();
        reqMap.put("userId",userId);
        reqMap.put("userMdn",userMdn);
        reqMap.put("goodsId",goodsId);
        String result = HttpClient.getResPostJson(Configuration.getServerUrl()+"flowExchangeService/telephoneFeeExchange", JSONUtil.writeMapSJSON(reqMap));
        Map<String,Object> res = objectMapper.readValue(result,Map.class);
        return res;
    }
}
