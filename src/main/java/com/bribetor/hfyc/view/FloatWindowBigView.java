/*
 * Expanded floating window that shows the user's data usage as a coloured progress ring with used
 * and total amounts. The constructor starts a background bill fetch when online with a user id,
 * inflates the layout and publishes its declared size in static fields. It also wires taps that
 * either collapse back to the small window or close it and open an app screen through
 * FloatingWindowManager. initvievvalue fills the ring and labels from cached values, once at
 * construction and again after the fetch, which first saves the bill JSON to SharedPreferences and
 * updates the Cache fields.
 */
package com.bribetor.hfyc.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.client.sys.SysClient;
import com.bribetor.hfyc.manager.FloatingWindowManager;
import com.bribetor.hfyc.ui.MainActivity;
import com.bribetor.hfyc.ui.SplashActivity;
import com.bribetor.hfyc.ui.index.AppListActivity;
import com.bribetor.hfyc.ui.market.ExchangeFlowActivity;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.Constants;
import com.bribetor.hfyc.utils.JSONUtil;
import com.bribetor.hfyc.utils.NetworkHelper;
import com.bribetor.hfyc.utils.StringHelper;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 浮动大窗口
 * 
 */
public class FloatWindowBigView extends LinearLayout {
	/**
	 * 记录大悬浮窗的宽度
	 */
	public static int viewWidth;

	/**
	 * 记录大悬浮窗的高度
	 */
	public static int viewHeight;

	private String Sflowvalues = "0%"; // 流量使用百分比
	/**
	 * Written by doInBackground on a worker thread and read by onPostExecute on the main thread;
	 * AsyncTask runs the second only after the first has returned.
	 */
	private Map<String, Object> userBillMap = new HashMap<String, Object>(); // 用户账单
	private CircleProgress circleProgress;
	private TextView text_used_value;
	private TextView text_used_unit;
	private TextView text_all_value;
	private TextView text_all_unit;
	private RelativeLayout home;

	public FloatWindowBigView(final Context context) {
		super(context);
		// 刷新全局变量
		if (NetworkHelper.isConnected(context) && (Cache.USER_ID != null && !Cache.USER_ID.equals(""))) {
			// The fetch is skipped when offline or with no user id, and the view then shows only
			// previously cached figures; the result is delivered later through onPostExecute on
			// the main thread.
			try {
				new AsyGetUserFlowInfo().execute("");
			} catch (Exception e1) {
				Log.e("刷新用户流量", e1.getMessage());
			}
		}
		LayoutInflater.from(context).inflate(R.layout.floating_window_big, this);
		View view1 = findViewById(R.id.big_window_layout);
		// Sizes come from the layout params declared in XML, not from a measure pass, and go into
		// static fields so code without a reference to this instance can read them.
		viewWidth = view1.getLayoutParams().width;
		viewHeight = view1.getLayoutParams().height;
		ImageView flow_mll = (ImageView) findViewById(R.id.flow_mll);
		ImageView flow_qll = (ImageView) findViewById(R.id.flow_qll);
		ImageView flow_dll =  (ImageView) findViewById(R.id.flow_dll);
		LinearLayout big_window_layout = (LinearLayout) findViewById(R.id.big_window_layout);
		circleProgress = (CircleProgress) findViewById(R.id.circle_progress);
		text_used_value = (TextView) findViewById(R.id.text_used_value);
		text_used_unit = (TextView) findViewById(R.id.text_used_unit);
		text_all_value = (TextView) findViewById(R.id.text_all_value);
		text_all_unit = (TextView) findViewById(R.id.text_all_unit);

		// The colour set here is the same green used by the under-80 branch of initvievvalue,
		// which replaces it at the end of this constructor.
		circleProgress.setTextSize(32);
		circleProgress.setFinishedColor(0xFF4ED132);

		home = (RelativeLayout) findViewById(R.id.home);
		// Only when connected are both floating windows removed before the splash screen starts;
		// FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity. Offline,
		// the windows stay and a toast is shown.
		home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (NetworkHelper.isConnected(context)) {
					FloatingWindowManager.removeBigWindow(context);
					FloatingWindowManager.removeSmallWindow(context);
					Intent activityIntent = new Intent(context, SplashActivity.class);
					activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(activityIntent);
				} else {
					Toast.makeText(context, "亲,请先连接网络哦！", Toast.LENGTH_SHORT).show();
				}

			}
		});

		// Collapses to the small window and opens the main screen, setting Constants.indexStr to
		// "1" before the start call so the new screen can read it.
		flow_mll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (NetworkHelper.isConnected(context)) {
					FloatingWindowManager.removeBigWindow(context);
					FloatingWindowManager.createSmallWindow(context);
					Intent activityIntent = new Intent(context, MainActivity.class);
					activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Constants.indexStr = "1";
					context.startActivity(activityIntent);
				} else {
					Toast.makeText(context, "亲,请先连接网络哦！", Toast.LENGTH_SHORT).show();
				}

			}
		});
		// Same collapse-and-open pattern, here leading to the app list screen.
		flow_qll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetworkHelper.isConnected(context)) {
					FloatingWindowManager.removeBigWindow(context);
					FloatingWindowManager.createSmallWindow(context);
					Intent activityIntent = new Intent(context, AppListActivity.class);
					activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(activityIntent);
				} else {
					Toast.makeText(context, "亲,请先连接网络哦！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Same collapse-and-open pattern, here leading to the exchange flow screen.
		flow_dll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (NetworkHelper.isConnected(context)) {
					FloatingWindowManager.removeBigWindow(context);
					FloatingWindowManager.createSmallWindow(context);
					Intent activityIntent = new Intent(context, ExchangeFlowActivity.class);
					activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(activityIntent);
				} else {
					Toast.makeText(context, "亲,请先连接网络哦！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// A tap anywhere else on the window collapses it without checking the network.
		big_window_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FloatingWindowManager.removeBigWindow(context);
				FloatingWindowManager.createSmallWindow(context);
			}
		});
		// First fill uses the cache as it stands; the refresh started above repaints once it
		// finishes.
		initvievvalue(context);
	}

	/**
	 * 返回键监听
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of Back is consumed to collapse the window; the key-up and every other
		// key go to the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			FloatingWindowManager.removeBigWindow(getContext());
			FloatingWindowManager.createSmallWindow(getContext());
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * Colour thresholds follow the ring percentage: 100 or more is red, 80 to 99 orange, below 80
	 * green; for example 85 picks the orange background and colour.
	 */
	private void initvievvalue(Context context) {

		// 设置中间的进度条
		circleProgress.setProgress(FloatingWindowManager.getUserFlowPercentageByCache(context));
		// 按进度改变颜色
		if (circleProgress.getProgress() >= 100) {
			home.setBackgroundResource(R.drawable.circle_progress_bg_red);
			circleProgress.setFinishedColor(0xFFFE4536);
		} else if (circleProgress.getProgress() >= 80) {
			home.setBackgroundResource(R.drawable.circle_progress_bg_orange);
			circleProgress.setFinishedColor(0xFFFD9E34);
		} else {
			home.setBackgroundResource(R.drawable.circle_progress_bg_green);
			circleProgress.setFinishedColor(0xFF4ED132);
		}
		// At most two decimals and no trailing zeros, so 1.50 prints as "1.5" and 3.00 as "3".
		String parten = "####.##";
		DecimalFormat decimal = new DecimalFormat(parten);

		// Cached amounts are treated as kilobytes and scaled by 1024 per step: 1536 becomes "1.5"
		// M, and 3145728, which is not below 1048576, becomes "3" G.
		Float flowusedvalue = FloatingWindowManager.getUserFlowUsedValueByCache(context);
		Float flowallvalue = FloatingWindowManager.getUserFlowAllValueByCache(context);

		if (flowallvalue < 1024) {
			text_all_value.setText("" + decimal.format(flowallvalue));
			text_all_unit.setText("K");
		} else if (flowallvalue < 1024 * 1024) {
			text_all_value.setText("" + decimal.format(flowallvalue / 1024));
			text_all_unit.setText("M");
		} else {
			text_all_value.setText("" + decimal.format(flowallvalue / 1024 / 1024));
			text_all_unit.setText("G");
		}

		if (flowusedvalue < 1024) {
			text_used_value.setText("" + decimal.format(flowusedvalue));
			text_used_unit.setText("K");
		} else if (flowusedvalue < 1024 * 1024) {
			text_used_value.setText("" + decimal.format(flowusedvalue / 1024));
			text_used_unit.setText("M");
		} else {
			text_used_value.setText("" + decimal.format(flowusedvalue / 1024 / 1024));
			text_used_unit.setText("G");
		}

	}

	/**
	 * 存储用户流量信息
	 * 
	 * @param map
	 */
	protected void savaInitParams(Map map) {
		// A null or empty map writes nothing. Keys are stored by toString, null values as an empty
		// string, and commit writes synchronously.
		if (map != null && !map.isEmpty()) {
			// 获取SharedPreferences对象
			Context ctx = getContext();

			SharedPreferences settings = ctx.getSharedPreferences("tap_setting_info", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = settings.edit();
			if (edit != null) {
				for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
					Map.Entry e = (Map.Entry) it.next();
					if (null != e.getValue()) {
						edit.putString(e.getKey().toString(), e.getValue().toString());
					} else {
						edit.putString(e.getKey().toString(), "");
					}
				}
				edit.commit();
			}
		}
	}

	/**
	 * 获取已用流量的异步请求
	 * 
	 * 
	 */
	protected class AsyGetUserFlowInfo extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// "0000" means the call returned and "0001" that it threw; if it threw, userBillMap
			// keeps whatever it held before.
			String code = "0000";
			try {
				SysClient sysClient = new SysClient();
				userBillMap = sysClient.getUserBillInfo(Cache.USER_ID, Cache.USER_MDN);
			} catch (Exception e) {
				e.printStackTrace();
				code = "0001";
			}
			return code;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Whatever happens in this block, the method ends by redrawing from cache, so a failed
			// fetch still leaves the earlier figures on screen.
			try {
				// The map is trusted only when the task succeeded and the server's own resCode is
				// also "0000".
				if (result.equals("0000") && null != userBillMap.get("resCode") && userBillMap.get("resCode").equals("0000")) {
					Map m = new HashMap();
					// The whole response is saved as one JSON string under "user_bill_info".
					m.put("user_bill_info", JSONUtil.writeMapJSON(userBillMap));
					savaInitParams(m);
					// 刷新内存中用户流量数据
					if (StringHelper.isNotBlank((String) userBillMap.get("totalFlow"))) {
						Cache.FLOW_RESIDUAL = (String) userBillMap.get("totalFlow");
					} else {
						Cache.FLOW_RESIDUAL = "0";
					}
					if (StringHelper.isNotBlank((String) userBillMap.get("remainingFlow"))) {
						Cache.FLOW_USED = (String) userBillMap.get("remainingFlow");
					} else {
						Cache.FLOW_USED = "0";
					}
					if (StringHelper.isNotBlank((String) userBillMap.get("remainingFare"))) {
						Cache.BILL_CURRENT = (String) userBillMap.get("remainingFare");
					} else {
						Cache.BILL_CURRENT = "0";
					}
					if (StringHelper.isNotBlank((String) userBillMap.get("totalFare"))) {
						Cache.BILL_RESIDUAL = (String) userBillMap.get("totalFare");
					} else {
						Cache.BILL_RESIDUAL = "0";
					}
					if (StringHelper.isNotBlank((String) userBillMap.get("userJifenAmount"))) {
						Cache.INTEGRAL = (String) userBillMap.get("userJifenAmount");
					} else {
						Cache.INTEGRAL = "0";
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 初始化数据
			initvievvalue(getContext());
		}
	}
}
