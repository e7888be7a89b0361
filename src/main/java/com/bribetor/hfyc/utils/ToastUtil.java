package com.bribetor.hfyc.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 可指定显示时长(毫秒)的提示
 */
public class ToastUtil {

	private Toast toast;
	private Handler handler = new Handler(Looper.getMainLooper());

	public ToastUtil(Context context) {
		// LENGTH_LONG caps the display time. showToast can only shorten it by cancelling early.
		toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
	}

	public void setText(String text) {
		toast.setText(text);
	}

	/**
	 * 显示提示，duration 毫秒后关闭
	 */
	public void showToast(int duration) {
		toast.show();
		// The cancel is posted to the main looper, so it runs on the UI thread.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				toast.cancel();
			}
		}, duration);
	}
}
