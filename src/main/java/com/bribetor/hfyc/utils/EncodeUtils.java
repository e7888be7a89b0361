package com.bribetor.hfyc.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 编码工具类
 */
public class EncodeUtils {

	/**
	 * URL 解码
	 */
	public static String urlDecode(String input, String encoding) throws UnsupportedEncodingException {
		// "+" decodes to a space, and a malformed "%" sequence throws IllegalArgumentException.
		return URLDecoder.decode(input, encoding);
	}
}
