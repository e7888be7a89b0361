package com.bribetor.hfyc.utils;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * json 转换工具(Jackson)。转换出错时打印异常：写出返回null，读取返回空的Map/List
 */
public class JSONUtil {

	/**
	 * A single shared mapper is used. Jackson's ObjectMapper can be shared across threads once
	 * configured.
	 */
	private static ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * Map<String,String> 转 json 串
	 */
	public static String writeMapSJSON(Map<String, String> map) {
		return write(map);
	}

	/**
	 * Map<String,Object> 转 json 串
	 */
	public static String writeMapJSON(Map<String, Object> map) {
		return write(map);
	}

	/**
	 * List<Map<String,Object>> 转 json 串
	 */
	public static String writeListMapJSONObject(List<Map<String, Object>> list) {
		return write(list);
	}

	/**
	 * json 串转 Map<String,String>
	 */
	public static Map<String, String> readJsonMap(String json) {
		// The empty map is returned only when readValue throws. A literal JSON null still comes
		// back as null.
		Map<String, String> map = new HashMap<String, String>();
		try {
			// Scalar values are read as strings. A nested object or array as a value fails the
			// whole read.
			map = objectMapper.readValue(json, new TypeReference<Map<String, String>>() {});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * json 串转 Map<String,Object>
	 */
	public static Map<String, Object> readJsonMapObject(String json) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			map = objectMapper.readValue(json, new TypeReference<Map<String, Object>>() {});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * json 串转 List<Map<String,Object>>
	 */
	public static List<Map<String, Object>> readJsonListMapObject(String json) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			list = objectMapper.readValue(json, new TypeReference<List<Map<String, Object>>>() {});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Failures return null instead of throwing, so callers must check for null.
	 */
	private static String write(Object value) {
		try {
			return objectMapper.writeValueAsString(value);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
