/*
 * Background service that, 5 seconds after its first start command and then every half second,
 * checks whether a home-screen app is in front and shows, hides or refreshes the floating window
 * through FloatingWindowManager. The checks run on a Timer thread while window calls are posted to
 * a Handler. On some ticks the same task also resets or reloads the cached traffic figures. The
 * timer lives from the first start command until onDestroy.
 */
package com.bribetor.hfyc.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.bribetor.hfyc.manager.FloatingWindowManager;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.NetworkHelper;
import com.bribetor.hfyc.utils.TimeHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FloatingWindowService extends Service {

	/**
	 * Created along with the service, so it posts to the thread that constructed it, the main
	 * thread where Android builds services; the Timer thread itself never touches windows.
	 */
	private Handler handler = new Handler();
	/**
	 * 定时器，定时进行检测当前应该创建还是移除桌面悬浮窗。
	 */
	private Timer timer;
	private int rereshtimes = 0;//刷新的次数计数

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * The null check keeps repeated start commands from adding timers; at a fixed rate, runs that
	 * fall behind are executed back to back to catch up.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 开启定时器，每隔0.5秒刷新一次
		if (timer == null) {
			timer = new Timer();
			timer.scheduleAtFixedRate(new RefreshTask(), 5000, 500);
		}
		/*
		 * START_STICKY, 如果服务进程被杀死，保留服务的状态为开始状态，但不保留递送的 intent 对象。随后系统会尝试重新创建
		 * service，由于服务状态为开始状态，所以创建服务后一定会调用 onStartCommand(Intent, int, int)
		 * 方法。如果在此过程中没有任何启动命令被传递到 service，那么参数 Intent 将为 null。
		 */
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		timer.cancel();
		timer = null;
	}

	/**
	 * 创建初始化参数。
	 * @return
	 */
	protected Map getInitParams() {
		SharedPreferences settings = getSharedPreferences("tap_setting_info", MODE_PRIVATE);
		Map map = settings.getAll();
		return map;
	}
	
	/**
	 * 判断当前界面是否是桌面
	 */
	private boolean isHome() {
		ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
		// Checks only the top task; getRunningTasks is limited on newer Android versions and may
		// return no task at all, which does not count as the home screen.
		return !rti.isEmpty() && getHomes().contains(rti.get(0).topActivity.getPackageName());
	}

	/**
	 * 获得属于桌面的应用的应用包名称
	 * @return 返回包含所有包名的字符串列表
	 */
	private List<String> getHomes() {				//返回包含所有包名的字符串列表
		// Queried afresh on every call; one tick can call isHome up to three times, so this query
		// can run three times per tick.
		List<String> names = new ArrayList<String>();
		PackageManager packageManager = this.getPackageManager();

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo) {
			names.add(ri.activityInfo.packageName);
		}
		return names;
	}

	
	class RefreshTask extends TimerTask {
		@Override
		public void run() {
			// 当前界面是桌面，且没有悬浮窗显示，则创建悬浮窗。
			if (isHome() && !FloatingWindowManager.isWindowShowing()) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						FloatingWindowManager.createSmallWindow(getApplicationContext());
					}
				});
			}
			// 当前界面不是桌面，且有悬浮窗显示，则移除悬浮窗。
			else if (!isHome() && FloatingWindowManager.isWindowShowing()) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						FloatingWindowManager.removeSmallWindow(getApplicationContext());
						FloatingWindowManager.removeBigWindow(getApplicationContext());
					}
				});
			}
			// 当前界面是桌面，且有悬浮窗显示，则更新内存数据。
			else if (isHome() && FloatingWindowManager.isWindowShowing()) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						FloatingWindowManager.updateUsedPercent(getApplicationContext());
					}
				});
				//每刷新400次后刷新一次信息
				if(rereshtimes>400){
					rereshtimes=0;
					//每月前3天流量置零，不刷新
					Calendar c = Calendar.getInstance();
					int date = c.get(Calendar.DATE);
					// On days 1 to 3 of the month both cached figures are set to "0", and the tick
					// ends before the counter is incremented.
					if(date<4){
						Cache.FLOW_RESIDUAL = "0";
						Cache.FLOW_USED = "0";
						return;
					}
					// Reloading needs a network connection and a non-empty user id.
					if(NetworkHelper.isConnected(getApplicationContext())&&Cache.USER_ID!=null&&!Cache.USER_ID.equals("")){
						try {
							// Refreshes only when there is no earlier update time or it is more
							// than 5 minutes old.
							if(Cache.USER_INFO_UPDATE_TIME==null||TimeHelper.getDateMinune(Cache.USER_INFO_UPDATE_TIME, TimeHelper.getCurrentTime())>5) {
								FloatingWindowManager manager = new FloatingWindowManager();
								manager.RefreshCach(getApplicationContext());
							}
						} catch (Exception e) {
							// Catching here keeps the exception out of the Timer thread, which an
							// uncaught exception would end, stopping all later ticks.
							Log.e("刷新用户流量",String.valueOf(e.getMessage()));
						}
					}
				}
				rereshtimes++;
			}
		}

	}

}
