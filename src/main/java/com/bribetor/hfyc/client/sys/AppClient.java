/*
 * Calls the server's app endpoints to get a list, a single app's details, or to record a download.
 * Each method builds a string map, posts it as JSON to the configured server URL plus an app/
 * path, and returns the parsed JSON reply as a map. The methods are independent of one another and
 * keep no state of their own.
 */
package com.bribetor.hfyc.client.sys;

import com.bribetor.hfyc.client.BaseClient;
import com.bribetor.hfyc.http.HttpClient;
import com.bribetor.hfyc.utils.Configuration;
import com.bribetor.hfyc.utils.JSONUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * app应用接口调用
 */
public class AppClient extends BaseClient {
    /**
     * 获取应用列表
     * */
    public Map<String,Object> getAppList(String appTabType,int pageNum, int pageSize) throws Exception{
        Map<String, String> req = new HashMap<String, String>();
        req.put("appTabType",appTabType);
        req.put("pageNum", pageNum + "");
        req.put("pageSize", pageSize + "");
        // platformType is always sent as the fixed string "1", whatever the caller passes, next to
        // the paging values converted from int (page 1 becomes "1").
        req.put("platformType","1");
        String result = HttpClient.getResPostJson(Configuration.getServerUrl() + "app/getAppList",JSONUtil.writeMapSJSON(req));
        Map<String,Object> res = objectMapper.readValue(result,Map.class);
        return res;
    }
    /**
     * 获取应用详情
     * */
    public Map<String,Object> getAppDetail(String appId) throws Exception{
        Map<String,String> req = new HashMap<>();
        req.put("appId",appId);
        String result = HttpClient.getResPostJson(Configuration.getServerUrl() + "app/getAppInfo",JSONUtil.writeMapSJSON(req));
        Map<String, Object> res = objectMapper.readValue(result, Map.class);
        return res;
    }

    /**
     * 应用下载量加1
     * */
    public Map<String,Object> appDownloadLog(String appId,String appName,String userId,String userMdn,String points)throws Exception{
        Map<String,String> req = new HashMap<String,String>();
        req.put("appId",appId);
        req.put("appName",appName);
        req.put("userId",userId);
        req.put("userMdn",userMdn);
        // The points argument goes out under the key jifen rather than points, so the request
        // field name differs from the parameter name.
        req.put("jifen",points);
        String result = HttpClient.getResPostJson(Configuration.getServerUrl() + "app/refreshDownCnt",JSONUtil.writeMapSJSON(req));
        Map<String, Object> res = objectMapper.readValue(result, Map.class);
        return res;
    }
    
}
