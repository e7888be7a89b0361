package com.bribetor.hfyc.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具类
 */
public class NetworkHelper {

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no default network, getActiveNetworkInfo returns null and this returns false. The
		// call needs the ACCESS_NETWORK_STATE permission.
		return info != null && info.isConnected();
	}
}
