/*
 * Covers flow package listing, ordering, exchange, explanation and cancellation calls on the
 * server. Every method follows the same steps: collect the arguments in a string map under the
 * request's key names, which often differ from the parameter names, and serialise it with
 * JSONUtil.writeMapSJSON. It then posts that through HttpClient.getResPostJson to
 * Configuration.getServerUrl() plus a fixed path and parses the reply with the inherited
 * objectMapper. The map is returned unchanged. Nothing is cached or shared between calls, and
 * exceptions from the request or the parsing are thrown on to the caller.
 */
package com.bribetor.hfyc.client.sys;

import com.bribetor.hfyc.client.BaseClient;
import com.bribetor.hfyc.http.HttpClient;
import com.bribetor.hfyc.utils.Configuration;
import com.bribetor.hfyc.utils.JSONUtil;

import java.util.HashMap;
import java.util.Map;

public class FlowClient extends BaseClient {

    /**
     * 获取流量包列表
     * */
    public Map<String,Object> getFlowPackageList(String pIndex, String pSize, String packageType,String userMdn,String userAccount) throws Exception {

        Map<String,String> reqMap = new HashMap<String, String>();
        // Paging arrives as strings and is forwarded as given under pageNumber and pageSize, so
        // the caller must do the numeric formatting. userAccount is sent under the key userId.
        reqMap.put("pageNumber",pIndex);
        reqMap.put("pageSize",pSize);
        // The key is spelled flowPageageType and is sent exactly as written, so changing the
        // spelling changes the field name the server receives.
        reqMap.put("flowPageageType",packageType);
        reqMap.put("userMdn",userMdn);
        reqMap.put("userId",userAccount);

        String result = HttpClient.getResPostJson(Configuration.getServerUrl()+"flowPackage/flowPackageList", JSONUtil.writeMapSJSON(reqMap));
        Map<String,Object> res = objectMapper.readValue(result,Map.class);
        return res;
    }


    /**
     * 获取流量包次级列表
     * */
    public Map<String,Object> getFlowPackageSubList(String packageType,String userMdn,String userAccount) throws Exception {
        Map<String,String> reqMap = new HashMap<String, String>();
        reqMap.put("flowPageageType",packageType);
        String result = HttpClient.getResPostJson(Configuration.getServerUrl()+"flowPackage/flowPackageSubList", JSONUtil.writeMapSJSON(reqMap));
        Map<String,Object> res = objectMapper.readValue(result,Map.class);
        return res;
    }


    /**
     * 订购3G流量包
     * */
    public Map<String,Object> orderFlowPackage(String actionType, String userMdn,String userId, String flowPageageId) throws Exception {

        Map<String,String> reqMap = new HashMap<String, String>();
        reqMap.put("actionType",actionType);
        // The phone number goes out as orderMobileMdn in the order requests, unlike the userMdn
        // key used by the list calls.
        reqMap.put("orderMobileMdn",userMdn);
        reqMap.put("userId",userId);
        reqMap.put("flowPageageId",flowPageageId);
        // This 3G order posts to iflowOrder/iflowOrderService. The 4G order below uses a different
        // path and extra fields, so the method chosen decides which order service is hit.
        String result = HttpClient.getResPostJson(Configuration.getServerUrl()+"iflowOrder/iflowOrderService", JSONUtil.writeMapSJSON(reqMap));
        Map<String,Object> res = objectMapper.readValue(result,Map.class);
        return res;
    }


    /**
     * 获取流量包详情
     * */
    public Map<String,Object> getFlowPackageInfo(String flowPageageId) throws Exception {
        Map<String,String> reqMap = new HashMap<String, String>();
        reqMap.put("flowPageageId",flowPageageId);
        String result = HttpClient.getResPostJson(Configuration.getServerUrl()+"flowPackage/flowPackageDetailInfo", JSONUtil.writeMapSJSON(reqMap));
        Map<String,Object> res = objectMapper.readValue(result,Map.class);
        return res;
    }


    /**
     * 订购4G流量包
     * */
    public Map<String,Object> orderFlowPackage4G(String actionType, String userMdn,String userId, String flowPageageId,String extProdOfferId,String flowPageageSubType) throws Exception {

        Map<String,String> reqMap = new HashMap<String, String>();
        reqMap.put("actionType",actionType);
        reqMap.put("orderMobileMdn",userMdn);
        reqMap.put("userId",userId);
        // Beyond the 3G fields, the 4G order adds extProdOfferId and sends the flowPageageSubType
        // argument under the flowPageageType key.
        reqMap.put("extProdOfferId", extProdOfferId);
        reqMap.put("flowPageageId", flowPageageId);
        reqMap.put("flowPageageType", flowPageageSubType);
        String result = HttpClient.getResPostJson(Configuration.getServerUrl()+"orderIflowFour/orderIflowFourService", JSONUtil.writeMapSJSON(reqMap));
        Map<String,Object> res = objectMapper.readValue(result,Map.class);
        return res;
    }

    /**
     * 订购流量兑换
     * */
    public Map<String,Object> orderExchangeInfo(String actionType, String userMdn,String userId, String flowPageageId) throws Exception {
        Map<String,String> reqMap = new HashMap<String, String>();
        reqMap.put("actionType",actionType);
        reqMap.put("orderMobileMdn",userMdn);
        reqMap.put("userId",userId);
        reqMap.put("flowPageageId",flowPageageId);
        // Takes the same four arguments and keys as orderFlowPackage but posts to
        // iflowExchangeService, so only the path tells the two requests apart.
        String result = HttpClient.getResPostJson(Configuration.getServerUrl()+"iflowOrder/iflowExchangeService", JSONUtil.writeMapSJSON(reqMap));
        Map<String,Object> res = objectMapper.readValue(result,Map.class);
        return res;
    }


    /**
     * 获取说明信息
     * */
    public Map<String,Object> orderExplainInfo(String actionType) throws Exception {
        Map<String,String> reqMap = new HashMap<String, String>();
        // The actionType argument is sent under the key type.
        reqMap.put("type",actionType);
        String result = HttpClient.getResPostJson(Configuration.getServerUrl()+"explain/ExplainInfo", JSONUtil.writeMapSJSON(reqMap));
        Map<String,Object> res = objectMapper.readValue(result,Map.class);
        return res;
    }
    
    
    /**
     * Looks up the given number through users/userQueryService; the parsed reply is returned as
     * is.
     */
    public Map<String,Object> unsubscribeInfoList(String userMdn) throws Exception {
        Map<String,String> reqMap = new HashMap<String, String>();
        reqMap.put("userMdn",userMdn);
        String result = HttpClient.getResPostJson(Configuration.getServerUrl()+"users/userQueryService", JSONUtil.writeMapSJSON(reqMap));
        Map<String,Object> res = objectMapper.readValue(result,Map.class);
        return res;
    }
    

    /**
     * Posts the user id, number, provinceCode and blocCode to iflowOrderCancelService, with each
     * key matching its parameter name.
     */
    public Map<String,Object> unorderFlow3G(String userId, String userMdn,String provinceCode,String blocCode) throws Exception {
        Map<String,String> reqMap = new HashMap<String, String>();
        reqMap.put("userId",userId);
        reqMap.put("userMdn",userMdn);
        reqMap.put("provinceCode",provinceCode);
        reqMap.put("blocCode",blocCode);
      
        String result = HttpClient.getResPostJson(Configuration.getServerUrl()+"iflowOrder/iflowOrderCancelService", JSONUtil.writeMapSJSON(reqMap));
        Map<String,Object> res = objectMapper.readValue(result,Map.class);
        return res;
    }
    /**
     * Builds the same request as unorderFlow3G with identical keys, but posts it to
     * orderIflowFour/orderCancelIflowFourService.
     */
    public Map<String,Object> unorderFlow4G(String userId, String userMdn,String provinceCode,String blocCode) throws Exception {
        Map<String,String> reqMap = new HashMap<String, String>();
        reqMap.put("userId",userId);
        reqMap.put("userMdn",userMdn);
        reqMap.put("provinceCode",provinceCode);
        reqMap.put("blocCode",blocCode);
      
        String result = HttpClient.getResPostJson(Configuration.getServerUrl()+"orderIflowFour/orderCancelIflowFourService", JSONUtil.writeMapSJSON(reqMap));
        Map<String,Object> res = objectMapper.readValue(result,Map.class);
        return res;
    }

    
    
}
