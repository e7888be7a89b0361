/*
 * Base for the server clients, holding one static Jackson ObjectMapper that subclasses share to
 * parse JSON replies, plus result-code, message and POST-parameter fields. getResult parses a
 * reply, stores resCode and resMsg, and throws unless the code is "0000".
 */
package com.bribetor.hfyc.client;

import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.map.ObjectMapper;

public class BaseClient {

	//json转换器
	public static ObjectMapper objectMapper = new ObjectMapper();
	
	//返回结果码
	protected String resCode;
	
	//返回结果描述
	protected String resMsg;
	
	//POST请求参数
	protected List<BasicNameValuePair> params;
	
	
	/**
	 * 解析返回数据
	 * @param result
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private boolean getResult(String result) throws Exception {
		try {
			Map<String, Object> map = objectMapper.readValue(result, Map.class);
			// String.valueOf turns a missing key into the text "null", so a reply without resCode
			// fails the "0000" check.
			resCode = String.valueOf(map.get("resCode"));
			resMsg = String.valueOf(map.get("resMsg"));

			if (!resCode.equals("0000")) {
				throw new Exception(resMsg);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// The non-success exception thrown above is also caught here and wrapped, so it
			// surfaces with the parse-error message and the server's resMsg as its cause.
			throw new Exception("解析服务端响应数据出错!", e);
		}
	}
}
