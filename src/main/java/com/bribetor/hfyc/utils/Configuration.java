package com.bribetor.hfyc.utils;

import android.os.Environment;

import java.io.InputStream;
import java.util.Properties;

/**
 * 系统配置，读取随主程序发布的 config.properties
 */
public class Configuration {

	private static Properties props = new Properties();

	static {
		// This loads once, the first time the class is used. A missing or unreadable file is only
		// logged and leaves props empty. String getters then return null, and the int getters
		// throw NumberFormatException.
		try {
			InputStream is = Configuration.class.getResourceAsStream("/config.properties");
			props.load(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 服务端地址，以"/"结尾，调用方直接拼接接口路径
	 */
	public static String getServerUrl() {
		return props.getProperty("server.url");
	}

	/**
	 * 连接超时(毫秒)
	 */
	public static int getTimeout() {
		return Integer.parseInt(props.getProperty("timeout"));
	}

	/**
	 * 读取超时(毫秒)
	 */
	public static int getSockeout() {
		return Integer.parseInt(props.getProperty("socket.timeout"));
	}

	/**
	 * 分页每页条数
	 */
	public static int getPageSize() {
		return Integer.parseInt(props.getProperty("page.size"));
	}

	/**
	 * 本地文件根目录：外部存储根目录 + 应用目录
	 */
	public static String getBaseFilePath() {
		// file.base.path is appended as is, so it must start with "/". For example, "/sdcard" +
		// "/app/" gives "/sdcard/app/".
		return Environment.getExternalStorageDirectory().getPath() + props.getProperty("file.base.path");
	}

	/**
	 * 短信验证码下发号码
	 */
	public static String getSMSNum() {
		return props.getProperty("sms.num");
	}

	/**
	 * 应用logo地址
	 */
	public static String getAppLogoUrl() {
		return props.getProperty("app.logo.url");
	}

	/**
	 * 客户端下载地址
	 */
	public static String getAppDownloadUrl() {
		return props.getProperty("app.download.url");
	}

	/**
	 * 调试日志开关，"1"为开启
	 */
	public static String getDebugLogSign() {
		return props.getProperty("debug.log");
	}
}
