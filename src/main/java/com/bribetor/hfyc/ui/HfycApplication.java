package com.bribetor.hfyc.ui;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：初始化图片加载器（各界面及通知、悬浮窗打开的界面都要用到）
 */
public class HfycApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// This runs once per process before any activity starts, so every screen can use the
		// shared ImageLoader without initialising it.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
