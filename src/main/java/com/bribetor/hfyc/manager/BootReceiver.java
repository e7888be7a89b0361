/*
 * Starts FloatingWindowService for any broadcast it receives, but only when the stored preference
 * IS_WINDOW holds exactly the text IS_WINDOW.
 */
package com.bribetor.hfyc.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.bribetor.hfyc.service.FloatingWindowService;
import com.bribetor.hfyc.utils.StringHelper;

import java.util.Map;

public class BootReceiver extends BroadcastReceiver {
	private boolean isServiceRunning = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The last test alone decides the outcome, because the null and empty checks only catch
		// values it already rejects. A missing, empty or different value makes the receiver do
		// nothing.
		if (StringHelper.convertToString(getInitParams(context).get("IS_WINDOW")) == null
				|| "".equals(StringHelper.convertToString(getInitParams(context).get("IS_WINDOW")))
				|| !"IS_WINDOW".equals(StringHelper.convertToString(getInitParams(context).get("IS_WINDOW")))) {

		} else {
			// Both branches start the same service; the action changes only how the intent is
			// built.
			if (intent.getAction().equals("arui.alarm.action")) {
				Intent serviceIntent = new Intent();
				serviceIntent.setClass(context, FloatingWindowService.class);
				context.startService(serviceIntent);
			} else {
				Intent service = new Intent(context, FloatingWindowService.class);
				context.startService(service);
			}
		}
	}

	/**
	 * 获取初始化参数
	 * 
	 * @param context:上下文
	 */
	protected Map getInitParams(Context context) {
		// All stored entries are returned, so each lookup above reads the preferences again.
		SharedPreferences settings = context.getSharedPreferences("tap_setting_info", Context.MODE_PRIVATE);
		return settings.getAll();
	}
}
