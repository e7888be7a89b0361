/*
 * Fetches one page of a user's points list by posting paging, phone number and account as JSON to
 * iflowJifen/iflowJifenList and parsing the reply into a map.
 */
package com.bribetor.hfyc.client.sys;

import com.bribetor.hfyc.client.BaseClient;
import com.bribetor.hfyc.http.HttpClient;
import com.bribetor.hfyc.utils.Configuration;
import com.bribetor.hfyc.utils.JSONUtil;

import java.util.HashMap;
import java.util.Map;

public class IntegralClient extends BaseClient{
    /**
     * 获取积分列表
     * */
    public Map<String,Object> getIntegralList(String pIndex, String pSize,String userMdn,String userAccount) throws Exception {

        Map<String,String> reqMap = new HashMap<String, String>();
        // Page index and size are strings forwarded as given, and userAccount goes out under the
        // key userId.
        reqMap.put("pageNumber",pIndex);
        reqMap.put("pageSize",pSize);
        reqMap.put("userMdn",userMdn);
        reqMap.put("userId",userAccount);
        String result = HttpClient.getResPostJson(Configuration.getServerUrl()+"iflowJifen/iflowJifenList", JSONUtil.writeMapSJSON(reqMap));
        Map<String,Object> res = objectMapper.readValue(result,Map.class);
        return res;
    }
}
