/*
 * Settings screen whose switches turn push messages, the window and notification services and a
 * system flag on or off, with a peeWeek/perMonth choice shown only while push is on. Each tap
 * redraws its switch, updates Cache.USER_SETTING_SEND_TYPE ("1" off, "2" peeWeek, "3" perMonth),
 * saves mapSetting through savaInitParams and sets isChanged. On leaving with changes,
 * userSaveSettingInfoAsy sends the user id, MDN and send type to the server, and only a "0000"
 * reply closes the screen and stores send_type and IS_SEND. The quit row opens a dialog whose
 * confirm button wipes the stored login data and Cache user fields and returns to the login
 * screen.
 */
package com.bribetor.hfyc.ui.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.client.sys.UserClient;
import com.bribetor.hfyc.service.FloatingWindowService;
import com.bribetor.hfyc.service.NotificationService;
import com.bribetor.hfyc.ui.BaseActivity;
import com.bribetor.hfyc.ui.MainActivity;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.CompleteQuit;
import com.bribetor.hfyc.utils.Constants;
import com.bribetor.hfyc.utils.StringHelper;
import com.bribetor.hfyc.view.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户设置
 */
public class UserSettingActivity extends BaseActivity {

	private ImageView settingBackImg;
	private ImageView sendImg;
	private ImageView activityImg;
	private ImageView sysImg;
	private RelativeLayout mQuitSysRelayout;
	/**
	 * Holds IS_WINDOW and IS_SYSTEM values from taps; saved after every tap, so those two settings
	 * persist at once, unlike the send type.
	 */
	private Map<String, Object> mapSetting = new HashMap<String, Object>();
	/**
	 * Holds defaults written by isIconOpenOrClose for missing keys, and send_type and IS_SEND
	 * after a successful save.
	 */
	private Map<String, Object> mapInitSetting = new HashMap<String, Object>();
	/**
	 * Each of these flags is true when its switch is currently shown off, so the next tap turns it
	 * back on; isIconOpenOrClose sets them from the stored settings it draws.
	 */
	private Boolean isSendChanged = false;
	private Boolean isActivityChanged = false;
	private Boolean isSystemChanged = false;
	private UserClient userClient;
	private ImageView peeWeek;
	private ImageView perMonth;
	private Boolean isWeekChanged = false;
	private Boolean isMonthChanged = false;
	protected Dialog dialog;
	/**
	 * Set by every tap that is acted on and stays true for the life of the screen, so leaving
	 * after any tap triggers a server save.
	 */
	private Boolean isChanged = false;
	/**
	 * Starts as an empty map, so a save whose call throws before assigning it reaches the
	 * request-failed toast.
	 */
	private Map<String, Object> resInfo = new HashMap<String, Object>();
	private LinearLayout userWeekSetting;
	private LinearLayout userMonthSetting;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.user_setting);
		activity = this;
		initView();
		// isIconOpenOrClose runs after initView because it draws into the views found there.
		Constants.indexStr = "3";
		isIconOpenOrClose();
	}

	private void initView() {
		// With no stored type, push counts as on with peeWeek selected.
		if (StringHelper.isBlank(Cache.USER_SETTING_SEND_TYPE)) {
			Cache.USER_SETTING_SEND_TYPE = "2";
		}
		// 初始化标题栏
		initTopPanel(R.id.topPanel, "设置", Constants.RIGHT_TYPE_HIDDEN, Constants.LEFT_TYPE_NOMAL);
		settingBackImg = (ImageView) findViewById(R.id.activity_back_setting);
		sendImg = (ImageView) findViewById(R.id.tui_song_img);
		activityImg = (ImageView) findViewById(R.id.huo_dong_img);
		sysImg = (ImageView) findViewById(R.id.xi_tong_img);
		peeWeek = (ImageView) findViewById(R.id.tui_song_per_week);
		RelativeLayout peeWeekLayout = (RelativeLayout) findViewById(R.id.lay_myinfo_send_week);
		perMonth = (ImageView) findViewById(R.id.tui_song_per_month);
		perMonth.setBackgroundResource(R.drawable.send_uncheck);
		RelativeLayout perMonthLayout = (RelativeLayout) findViewById(R.id.lay_myinfo_send_month);
		mQuitSysRelayout = (RelativeLayout) findViewById(R.id.lay_quit_sys);
		userWeekSetting = (LinearLayout) findViewById(R.id.user_week_setting);
		userMonthSetting = (LinearLayout) findViewById(R.id.user_month_setting);
		settingBackImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Settings are sent to the server only when some switch was tapped since the
				// screen opened; otherwise the screen just closes, as the back key does.
				if (isChanged) {
					new userSaveSettingInfoAsy().execute();
				} else {
					finish();
				}
			}
		});
		sendImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Turning push back on resets the choice to "2" with peeWeek checked, whatever was
				// chosen before it was turned off.
				if (isSendChanged) {
					changeBackgroundResource(true, v);
					if (JPushInterface.isPushStopped(activity)) {
						JPushInterface.resumePush(activity);
					}
					Cache.USER_SETTING_SEND_TYPE = "2";
					userWeekSetting.setVisibility(View.VISIBLE);
					userMonthSetting.setVisibility(View.VISIBLE);
					changeBackgroundResourceSmall(true, peeWeek);
					changeBackgroundResourceSmall(false, perMonth);
					isWeekChanged = false;
					isMonthChanged = true;
					isSendChanged = false;
				} else {
					// Turning push off hides both choice rows and stops JPush at once, before any
					// server save.
					userWeekSetting.setVisibility(View.GONE);
					userMonthSetting.setVisibility(View.GONE);
					changeBackgroundResource(false, sendImg);
					JPushInterface.stopPush(activity);
					Cache.USER_SETTING_SEND_TYPE = "1";
					isSendChanged = true;
				}
				// The send type itself is not in mapSetting; it reaches storage only through a
				// successful server save.
				savaInitParams(mapSetting);
				isChanged = true;
			}
		});

		activityImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// On GINGERBREAD and earlier the tap is ignored entirely, without marking the
				// screen changed.
				if (getSystemVersion() > android.os.Build.VERSION_CODES.GINGERBREAD) {
					if (isActivityChanged) {
						changeBackgroundResource(true, v);
						// Both NotificationService and FloatingWindowService follow this switch,
						// started together when on and stopped together when off.
						mapSetting.put("IS_WINDOW", "IS_WINDOW");
						Intent serviceIntent = new Intent(activity,
								NotificationService.class);
						activity.startService(serviceIntent);
						activity.startService(new Intent(activity, FloatingWindowService.class));
						isActivityChanged = false;
					} else {
						changeBackgroundResource(false, v);
						mapSetting.put("IS_WINDOW", "NO_WINDOW");
						Intent serviceIntent = new Intent(activity,
								NotificationService.class);
						activity.stopService(serviceIntent);
						activity.stopService(new Intent(activity, FloatingWindowService.class));
						isActivityChanged = true;
					}
					savaInitParams(mapSetting);
					isChanged = true;
				}
			}
		});

		sysImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isSystemChanged) {
					changeBackgroundResource(true, v);
					mapSetting.put("IS_SYSTEM", "IS_SYSTEM");
					isSystemChanged = false;
				} else {
					changeBackgroundResource(false, v);
					mapSetting.put("IS_SYSTEM", "NO_SYSTEM");
					isSystemChanged = true;
				}
				savaInitParams(mapSetting);
				isChanged = true;
			}
		});

		peeWeekLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: from type "2", isWeekChanged is false, so a tap unchecks peeWeek,
				// checks perMonth and sets type "3".
				if (isWeekChanged) {
					changeBackgroundResourceSmall(true, peeWeek);
					perMonth.setBackgroundResource(R.drawable.send_uncheck);
					isWeekChanged = false;
					Cache.USER_SETTING_SEND_TYPE = "2";
				} else {
					changeBackgroundResourceSmall(false, peeWeek);
					perMonth.setBackgroundResource(R.drawable.send_checked);
					isWeekChanged = true;
					Cache.USER_SETTING_SEND_TYPE = "3";
				}
				// Keeps the two flags opposite so the perMonth row's next tap reads a state
				// matching what is drawn.
				isMonthChanged = !isWeekChanged;
				savaInitParams(mapSetting);
				isChanged = true;
			}
		});

		perMonthLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirror of the peeWeek row: from type "3", isMonthChanged is false, so a tap
				// checks peeWeek and sets type "2".
				if (isMonthChanged) {
					changeBackgroundResourceSmall(true, perMonth);
					peeWeek.setBackgroundResource(R.drawable.send_uncheck);
					isMonthChanged = false;
					Cache.USER_SETTING_SEND_TYPE = "3";
				} else {
					changeBackgroundResourceSmall(false, perMonth);
					peeWeek.setBackgroundResource(R.drawable.send_checked);
					isMonthChanged = true;
					Cache.USER_SETTING_SEND_TYPE = "2";
				}
				isWeekChanged = !isMonthChanged;
				savaInitParams(mapSetting);
				isChanged = true;
			}
		});

		mQuitSysRelayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				createUpdateDialog();
			}
		});
		// The quit row appears only for a logged-in user.
		if (isLogin()) {
			mQuitSysRelayout.setVisibility(View.VISIBLE);
		} else {
			mQuitSysRelayout.setVisibility(View.GONE);
		}
	}

	// 清除用户登录信息，退出系统
	private void clearAllDatasOfUsers() {
		removeInitParams("user_id");
		removeInitParams("user_address");
		removeInitParams("user_MDN");
		removeInitParams("user_password");
		removeInitParams("user_name");
		removeInitParams("user_face");
		removeInitParams("iflow/login");
		removeInitParams("user_sex");
		removeInitParams("user_bill_info");
		Cache.USER_ADDRESS = "";
		Cache.SIGN_FLAG = "0";
		Cache.USER_NAME = "";
		Cache.USER_PASSWORD = "";
		Cache.USER_SEX = "";
		Cache.USER_NICK = "";
		Cache.USER_FACE = "";
		Cache.USER_ID = "";
		Cache.USER_MDN = "";
		Cache.FLOW_USED = "0";
		Cache.FLOW_RESIDUAL = "0";
		Cache.BILL_RESIDUAL = "0";
		Cache.INTEGRAL = "0";
		// The login screen is started before the dialog is dismissed, FloatingWindowService
		// stopped and CompleteQuit told to exit.
		Intent it = new Intent(activity, UserLoginActivity.class);
		activity.startActivity(it);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		Intent serviceIntent = new Intent(activity, FloatingWindowService.class);
		activity.stopService(serviceIntent);
		CompleteQuit.getInstance().exit();
		activity.finish();
	}

	// 创建退出系统的对话框
	protected void createUpdateDialog() {
		// A new dialog replaces the field on each call; it cannot be closed by touch or back key,
		// only by its two buttons.
		dialog = new Dialog(activity, R.style.dialog);
		dialog.setContentView(R.layout.user_setting_quit);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		Button update = (Button) dialog.findViewById(R.id.btn_ok_quit);
		Button quit = (Button) dialog.findViewById(R.id.btn_cannel_quit);
		update.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clearAllDatasOfUsers();
			}
		});
		quit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	// 判断开关是开还是关
	private void isIconOpenOrClose() {
		// A missing key defaults to on, and the default is queued in mapInitSetting so the save at
		// the end stores it.
		if (null == getInitParams().get("IS_WINDOW")
				|| "" == getInitParams().get("IS_WINDOW")) {
			mapInitSetting.put("IS_WINDOW", "IS_WINDOW");
			changeBackgroundResource(true, activityImg);
		} else {
			// Only the stored value "IS_WINDOW" draws the switch open; other values leave the
			// background as the layout set it.
			if ("IS_WINDOW"
					.equals(getInitParams().get("IS_WINDOW").toString())) {
				changeBackgroundResource(true, activityImg);
			}
		}

		if (null == getInitParams().get("IS_SYSTEM")
				|| "" == getInitParams().get("IS_SYSTEM")) {
			mapInitSetting.put("IS_SYSTEM", "IS_SYSTEM");
			changeBackgroundResource(true, sysImg);
		} else {
			if ("IS_SYSTEM"
					.equals(getInitParams().get("IS_SYSTEM").toString())) {
				changeBackgroundResource(true, sysImg);
			}
		}
		// Type "1" draws push off and hides the choice rows; "2" checks peeWeek, and any other
		// value checks perMonth.
		if (Cache.USER_SETTING_SEND_TYPE.equals("1")) {
			changeBackgroundResource(false, sendImg);
			userWeekSetting.setVisibility(View.GONE);
			userMonthSetting.setVisibility(View.GONE);
		} else {
			changeBackgroundResource(true, sendImg);
			userWeekSetting.setVisibility(View.VISIBLE);
			userMonthSetting.setVisibility(View.VISIBLE);
			if (Cache.USER_SETTING_SEND_TYPE.equals("2")) {
				changeBackgroundResourceSmall(false, perMonth);
				changeBackgroundResourceSmall(true, peeWeek);
			} else {
				changeBackgroundResourceSmall(false, peeWeek);
				changeBackgroundResourceSmall(true, perMonth);
			}
		}
		// Only the exact stored "NO_WINDOW" counts as off, so a default just queued above reads as
		// null and the switch counts as on.
		isActivityChanged = "NO_WINDOW".equals(getInitParams().get("IS_WINDOW"));
		isSystemChanged = "NO_SYSTEM".equals(getInitParams().get("IS_SYSTEM"));
		isSendChanged = Cache.USER_SETTING_SEND_TYPE.equals("1");
		// Example: type "3" gives isWeekChanged true and isMonthChanged false, matching perMonth
		// being checked.
		isWeekChanged = !Cache.USER_SETTING_SEND_TYPE.equals("2");
		isMonthChanged = !isWeekChanged;
		savaInitParams(mapInitSetting);
	}

	// 改变开关的开闭状态
	private void changeBackgroundResource(Boolean b, View v) {
		if (b) {
			v.setBackgroundResource(R.drawable.user_open_img);
		} else {
			v.setBackgroundResource(R.drawable.user_close_img);
		}
	}

	/**
	 * Same as changeBackgroundResource but with the checked and unchecked images used by the
	 * peeWeek and perMonth choices.
	 */
	private void changeBackgroundResourceSmall(Boolean b, View v) {
		if (b) {
			v.setBackgroundResource(R.drawable.send_checked);
		} else {
			v.setBackgroundResource(R.drawable.send_uncheck);
		}
	}

	// 重写回退按钮事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Super is skipped while a save starts, so the default back handling does not close the
		// screen; the task closes it only on success.
		if (keyCode == KeyEvent.KEYCODE_BACK && isChanged) {
			new userSaveSettingInfoAsy().execute();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 用户信息设置异步类
	 */
	class userSaveSettingInfoAsy extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Uses the progressDialog field inherited from BaseActivity; onPostExecute dismisses
			// it on every path.
			progressDialog = CustomProgressDialog.show(activity, "",
					"正在保存数据,请稍候....", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Only the send type is sent; the window and system switches are kept locally.
			Boolean b = false;
			try {
				userClient = new UserClient();
				resInfo = userClient.userUpdateSetting(Cache.USER_ID,
						Cache.USER_MDN, Cache.USER_SETTING_SEND_TYPE);
				b = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// True means only that the call did not throw; onPostExecute decides by resInfo, not
			// by this value.
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				// Any exception here, including one from an unexpected reply, lands in the catch
				// with the timeout toast.
				if (!resInfo.isEmpty()) {
					if (resInfo.get("resCode") != null
							&& resInfo.get("resCode").equals("0000")) {
						Toast.makeText(activity, "流量提醒设置成功!",
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(activity,
								MainActivity.class);
						startActivity(intent);
						finish();
						// send_type and IS_SEND are stored after the screen is told to finish;
						// IS_SEND is blank when push is off ("1") and "IS_SEND" otherwise.
						mapInitSetting.put("send_type",
								Cache.USER_SETTING_SEND_TYPE);
						if (Cache.USER_SETTING_SEND_TYPE.equals("1")) {
							mapInitSetting.put("IS_SEND", "");
						} else {
							mapInitSetting.put("IS_SEND", "IS_SEND");
						}
						savaInitParams(mapInitSetting);
					} else {
						Toast.makeText(activity, "流量提醒设置失败,请稍候重试!",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(activity, "服务器请求失败,请稍候重试!",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(activity, "服务器连接超时,请稍候重试!", Toast.LENGTH_SHORT)
						.show();
			} finally {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		}

	}

}
