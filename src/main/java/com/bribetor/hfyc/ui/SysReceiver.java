/*
 * Receives JPush broadcasts and logs every extra. For a notification-opened action it parses the
 * JSON custom extra into a map and, based on its TYPE, starts an activity that carries OPENKEY as
 * a url, as content or as an open key. Registration, custom-message and notification-received
 * actions are only logged.
 */
package com.bribetor.hfyc.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.bribetor.hfyc.ui.user.RecommendFlowActivity;
import com.bribetor.hfyc.utils.JSONUtil;
import com.bribetor.hfyc.utils.StringHelper;
import com.bribetor.hfyc.utils.TimeHelper;

import java.util.Map;

/**
 * 自定义接收器
 */
public class SysReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	public SysReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
		String jsonExtra = "";
		// Of the three keys checked, only the value under "cn.jpush.android.EXTRA" is kept; the
		// alert and title values are read and discarded.
		for (String key : bundle.keySet()) {
			if (key.equals("cn.jpush.android.EXTRA")) {
				jsonExtra = bundle.getString(key);
			}
			if (key.equals("cn.jpush.android.ALERT")) {
				bundle.getString(key);
			}
			if (key.equals("cn.jpush.android.NOTIFICATION_CONTENT_TITLE")) {
				bundle.getString(key);
			}
		}
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

		}  else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
			//启动web页面 或者是 解析json数据
			//必须不为空
			if(StringHelper.isNotBlank(jsonExtra)){
				Log.d(TAG, "用户点击打开了通知"+jsonExtra);
				//解析json数据
				Map<String, String> map = JSONUtil.readJsonMap(jsonExtra);
				if(!map.isEmpty()){
					//根据TYPE启动对应的页面
					Intent openIntent = new Intent();
					// A missing or non-numeric TYPE opens nothing, as an unknown type does.
					int type = 0;
					try {
						type = Integer.parseInt(map.get("TYPE"));
					} catch (NumberFormatException e) {
						// type stays 0
					}
					// 1 opens RecommendFlowActivity with OPENKEY, 2 opens WebAppActivity with it
					// as url, 3 opens WebAppActivity with it as content, 4 opens SplashActivity,
					// and 5 opens SysNewsDetailActivity. For example, {"TYPE":"2","OPENKEY":"x"}
					// starts WebAppActivity with url "x".
					switch (type) {
					case 1:
						// String.valueOf turns a missing OPENKEY into the text "null".
						openIntent.putExtra("OPENKEY", String.valueOf(map.get("OPENKEY")));
						openIntent.setClass(context, RecommendFlowActivity.class);
						// NEW_TASK is needed because a receiver's context is not an activity.
						openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK );
						context.startActivity(openIntent);
						break;
					case 2:
						openIntent.putExtra("url", String.valueOf(map.get("OPENKEY")));
						openIntent.setClass(context, WebAppActivity.class);
						openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK );
						context.startActivity(openIntent);
						break;
					case 3:
						openIntent.putExtra("content", String.valueOf(map.get("OPENKEY")));
						openIntent.setClass(context, WebAppActivity.class);
						openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK );
						context.startActivity(openIntent);
						break;
					case 4:
						openIntent.setClass(context, SplashActivity.class);
						openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK );
						context.startActivity(openIntent);
						break;
					case 5:
						// These extra names match the keys that SysNewsDetailActivity reads; the
						// time shown is when the notification was opened.
						openIntent.putExtra("newsTitel", "流量话费消息推送");
						openIntent.putExtra("newsContent", String.valueOf(map.get("OPENKEY")));
						String createTime = TimeHelper.getCurrentTime();
						openIntent.putExtra("createTime", createTime);
						openIntent.setClass(context, SysNewsDetailActivity.class);
						openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK );
						context.startActivity(openIntent);
						break;
					default:
						break;
					}
				}
			}	
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
}
