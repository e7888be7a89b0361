/*
 * Runs the app's start screen. It restores saved settings, shows a cached welcome image if one is
 * stored, and sets up JPush, Umeng and a broadcast receiver. With a network connection it applies
 * the push and floating-window preferences and starts SysVersionCheckAys. That task saves the
 * server's client info through savaInitParams, and isUpdate compares it with the installed
 * version. The result is a forced or optional update dialog, or a direct move to
 * checkedUserSigned. An accepted update downloads on a worker thread, reports progress to
 * updateHandler through the shared fields fileSize, downloadSize and per, then opens the
 * installer. Every other path ends in turnToMainFragment, which opens the lead-in or main screen.
 */
package com.bribetor.hfyc.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.client.sys.SysClient;
import com.bribetor.hfyc.client.sys.UserClient;
import com.bribetor.hfyc.service.FloatingWindowService;
import com.bribetor.hfyc.service.NotificationService;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.Configuration;
import com.bribetor.hfyc.utils.Constants;
import com.bribetor.hfyc.utils.JSONUtil;
import com.bribetor.hfyc.utils.NetworkHelper;
import com.bribetor.hfyc.utils.StringHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 闪屏页面
 */
public class SplashActivity extends BaseActivity {
	/**
	 * Action that the SysReceiver registered in onCreate listens for; the same receiver is
	 * unregistered in onDestroy.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.bribetor.hfyc.MESSAGE_RECEIVED_ACTION";
	/**
	 * Server reply from SysClient.getClientInfo. It is written on the AsyncTask worker thread and
	 * read back in onPostExecute and saveClientInfo.
	 */
	private Map<String, Object> resInfo = new HashMap<String, Object>();
	/**
	 * Holds the value last read by getClientNewVer; getClientVerSize and getClientVerDesc
	 * overwrite the two fields below the same way.
	 */
	private String clientNewVer = "";
	private String clientSize = "";
	private String clientVerDesc = "";
	protected Handler handler = new Handler();
	private SysReceiver mMessageReceiver;
	/**
	 * Parts of the downloaded file name, set in doUpgrade and download; for "app-1.3.apk" fileNa
	 * is "app-1.3" and fileEx is "apk".
	 */
	private String fileEx = "", fileNa = "", fileName = "";
	private String download_url;
	private String fileDir;
	/**
	 * Content length reported by the connection. The download thread writes it and updateHandler
	 * uses it as the progress bar maximum on the UI thread.
	 */
	private int fileSize;
	/**
	 * Bytes written so far, updated on each read by the download thread and read by the
	 * LOAD_PROGRESS case.
	 */
	private int downloadSize;
	private ImageView welcomeImage;
	protected View viewLine;
	protected Button cancle;
	/**
	 * Percentage text shown next to the progress bar, computed in download.
	 */
	private String per;
	protected ProgressBar progressUpdate;
	protected TextView progress_bar_text;
	/**
	 * The update dialog. Several paths dismiss it and set it to null, so each use first checks for
	 * null and isShowing.
	 */
	protected Dialog dialog;
	private SysClient sysClient;
	private UserClient userClient;
	/**
	 * Starts as an empty map, so a failed login request leaves it empty and userIsLoginAsy takes
	 * its "request failed" branch.
	 */
	private Map<String, Object> resInfoLogin = new HashMap<String, Object>();
	DisplayImageOptions options_;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		activity = this;
		
		// A notification can open this screen with a tab index; a non-blank value is kept in
		// Constants.indexStr, and turnToMainFragment defaults it to "0" otherwise.
		String indexStr = getIntent().getStringExtra("NOTIFICATION_MAIN");
		
		if (StringHelper.isNotBlank(indexStr)){
			Constants.indexStr = indexStr;
		}
		
		options_ = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.welc_backg)          //设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.welc_backg) //设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.welc_backg)       //设置图片加载或解码过程中发生错误显示的图片	
		.cacheInMemory(true)                        //设置下载的图片是否缓存在内存中
		.cacheOnDisc(true)                          //设置下载的图片是否缓存在SD卡中
		.build();
		
		welcomeImage = (ImageView) findViewById(R.id.welcomeImage);
		
		// Uses the user id and welcome image URL saved on an earlier run, so a stored image can
		// show before any network call returns.
		if(getInitParams() != null && !getInitParams().equals("")) {
			Cache.USER_ID = (String) getInitParams().get("user_id");
			Cache.WelcomeImageUrl = (String) getInitParams().get("welcomeImageUrl");
			if (StringHelper.isNotBlank(Cache.WelcomeImageUrl)) {
				Log.e("欢迎图片地址", Cache.WelcomeImageUrl);
				addWelcomeImage(Cache.WelcomeImageUrl);
			}
		}
		
		JPushInterface.setDebugMode(true); // 设置开启日志,发布时请关闭日志
		JPushInterface.init(this); // 初始化 JPush
		// The custom notification layout is registered under builder id 2 below.
		CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(context, R.layout.customer_notitfication_layout,
				R.id.icon, R.id.title, R.id.text);
		// 指定定制的 Notification Layout
		builder.statusBarDrawable = R.drawable.ic_launcher;
		// 指定最顶层状态栏小图标
		builder.layoutIconDrawable = R.drawable.ic_launcher;
		// 指定下拉状态栏时显示的通知图标
		JPushInterface.setPushNotificationBuilder(2, builder);
		
		/********************* 友盟 **********************/
		MobclickAgent.openActivityDurationTrack(false);
		// Umeng activity-duration tracking is turned off just before this, and online config is
		// refreshed at each start.
		MobclickAgent.updateOnlineConfig(this);
		/************************************************/
		
		//注册监听 广播
		mMessageReceiver = new SysReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority 1000 puts this receiver early among receivers for the same ordered broadcast.
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);	

		// 判断是否有网络
		if (NetworkHelper.isConnected(activity)) {
			registerMessageReceiver();
			registerWindowReciever();
			// 启动版本检查任务
			new SysVersionCheckAys().execute("");
		} else {
			Toast.makeText(activity, "亲,您的网络未连接,请先连接网络！", Toast.LENGTH_SHORT)
					.show();
			Timer t = new Timer();
			// The Timer fires on its own background thread and calls finish from there after 2000
			// ms.
			t.schedule(new TimerTask() {
				public void run() {
					activity.finish();
				}
			}, 2000);

		}

	}
	
	/**
	 * Stretches the image view to the full display height in pixels before loading. On a
	 * 1920-pixel-tall display, params.height becomes 1920. While loading, or if the URL fails,
	 * options_ shows the welc_backg drawable.
	 */
	public void addWelcomeImage(String imgUrl) {
		if (imgUrl != null) {
			welcomeImage.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams params = welcomeImage.getLayoutParams();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int height = dm.heightPixels;
			params.height = height;
			welcomeImage.setLayoutParams(params);
			imageLoader.displayImage(imgUrl, welcomeImage,
					options_, null);
		}
	}
	
	@Override
	protected void onResume() {
		// JPush is told about resume and pause so it can track the activity's lifecycle.
		JPushInterface.onResume(this);
		super.onResume();
	}
	
	
	/**
	 * Applies the saved push preference in three states. A missing or blank "IS_SEND" counts as a
	 * first run: it stores "IS_SEND" (enabled) and leaves push as it is. A value of "IS_SEND"
	 * resumes push if it was stopped. Any other value stops push if it is running.
	 */
	public void registerMessageReceiver() {
		if ("".equals(StringHelper.convertToString(getInitParams().get("IS_SEND"))) || StringHelper.convertToString(getInitParams().get("IS_SEND")) == null) {
			Map<String, Object> mapInitSetting = new HashMap<String, Object>();
			mapInitSetting.put("IS_SEND", "IS_SEND");
			savaInitParams(mapInitSetting);
		} else {
			if ("IS_SEND".equals(StringHelper.convertToString(getInitParams().get("IS_SEND")))) {
				if (JPushInterface.isPushStopped(this)) {
					JPushInterface.resumePush(this);
				}
			} else {
				if (!JPushInterface.isPushStopped(this)) {
					JPushInterface.stopPush(this);
				}
			}
		}
	}
	
	/**
	 * Uses the same three-state pattern for "IS_WINDOW" and FloatingWindowService. A missing value
	 * is stored as enabled and also starts the service. "IS_WINDOW" starts it, and any other value
	 * stops it. Exceptions are printed and ignored so startup goes on.
	 */
	private void registerWindowReciever() {
		try {
			if (StringHelper.convertToString(getInitParams().get("IS_WINDOW")) == null || "".equals(StringHelper.convertToString(getInitParams().get("IS_WINDOW")))) {
				Map<String, Object> mapInitSetting = new HashMap<String, Object>();
				mapInitSetting.put("IS_WINDOW", "IS_WINDOW");
				savaInitParams(mapInitSetting);

				Intent serviceIntent = new Intent(activity, FloatingWindowService.class);
				activity.startService(serviceIntent);
			} else {
				if ("IS_WINDOW".equals(StringHelper.convertToString(getInitParams().get("IS_WINDOW")))) {
					Intent serviceIntent = new Intent(activity, FloatingWindowService.class);
					activity.startService(serviceIntent);
				} else {
					Intent serviceIntent = new Intent(activity, FloatingWindowService.class);
					activity.stopService(serviceIntent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets Cache.HAS_NEWS from the login reply. With no saved "IS_SYSTEM" it stores the setting
	 * and clears the flag. With the setting on and haveNews non-blank, the flag is true only for
	 * the exact text "true", so "null" or "false" give false. A saved setting with any other value
	 * leaves HAS_NEWS unchanged.
	 */
	private void registerSysNews(String haveNews) {
		if ("".equals(StringHelper.convertToString(getInitParams().get("IS_SYSTEM"))) || StringHelper.convertToString(getInitParams().get("IS_SYSTEM")) == null) {
			Cache.HAS_NEWS = false;
			Map<String, Object> mapInitSetting = new HashMap<String, Object>();
			mapInitSetting.put("IS_SYSTEM", "IS_SYSTEM");
			savaInitParams(mapInitSetting);
		} else {
			if ("IS_SYSTEM".equals(StringHelper.convertToString(getInitParams().get("IS_SYSTEM"))) && StringHelper.isNotBlank(haveNews)) {
				if ("true".equals(haveNews)) {
					Cache.HAS_NEWS = true;
				} else {
					Cache.HAS_NEWS = false;
				}
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(activity);
	}

	/**
	 * 页面跳转
	 * 
	 */
	private void turnToMainFragment() {
		// On first run the lead-in screen opens at once, with no delay and no service handling.
		if (isFirstRun()) {
			startActivity(new Intent(this, LeadingPageActivity.class));
			this.finish();
		} else {
			// handler was created on the UI thread, so this runs there after 2000 ms and gives the
			// splash a minimum display time.
			handler.postDelayed(new Runnable() {
				public void run() {
					
					// NotificationService is handled only for a logged-in user on API levels above
					// GINGERBREAD (9). It reads the same "IS_WINDOW" setting as
					// FloatingWindowService and stores it as enabled when missing.
					if (StringHelper.isNotBlank(Cache.USER_ID) && SplashActivity.getSystemVersion() > Build.VERSION_CODES.GINGERBREAD) {
						
						if (StringHelper.convertToString(getInitParams().get("IS_WINDOW")) == null || "".equals(StringHelper.convertToString(getInitParams().get("IS_WINDOW")))) {
							Map<String, Object> mapInitSetting = new HashMap<String, Object>();
							mapInitSetting.put("IS_WINDOW", "IS_WINDOW");
							savaInitParams(mapInitSetting);
		
							Intent serviceIntent = new Intent(activity, NotificationService.class);
							activity.startService(serviceIntent);
						} else {
							if ("IS_WINDOW".equals(StringHelper.convertToString(getInitParams().get("IS_WINDOW")))) {
								Intent serviceIntent = new Intent(activity, NotificationService.class);
								activity.startService(serviceIntent);
							} else {
								Intent serviceIntent = new Intent(activity, NotificationService.class);
								activity.stopService(serviceIntent);
							}
						}
					}

					Intent intent = new Intent(SplashActivity.this, MainActivity.class);
					
					// Gives MainActivity a tab index of "0" when no notification supplied one.
					if (Constants.indexStr == null) {
						Constants.indexStr = "0";
					}
					
					startActivity(intent);
					
					// Dismisses any update dialog before finishing, so the window does not outlive
					// the activity.
					exitActivty();
				}

			}, 2000);
		}
	}

	/**
	 * 保存客户端信息
	 * 
	 */
	private void saveClientInfo() {
		// Saves the "clientInfoDes" entry of the last version reply; install calls this before
		// launching the installer.
		Map<String, Object> clientInfoMap = new HashMap<String, Object>();
		clientInfoMap.put("clientInfoDes", resInfo.get("clientInfoDes"));
		savaInitParams(clientInfoMap);
	}
	
	
	/**
	 * 获取操作系统API版本号
	 * 
	 * @return int
	 */
	public static int getSystemVersion() {
		int version = Build.VERSION.SDK_INT;
		return version;
	}

	/**
	 * 客户端版本检查更新判断
	 * 
	 */
	protected String isUpdate() {

		// Returns "1" only when the server version is higher at the first differing dot-separated
		// part, compared as integers. Current "1.2.3" against new "1.3.0": the majors match, minor
		// 3 > 2, so "1". "2.0.0" against "1.9.9" gives "0". Fewer than three parts, or text that
		// is not a number, throws and is caught, leaving "0". For example, an empty new version
		// fails at parseInt("").
		String upd = "0";
		String cVerStr = getClientVersion();// 客户端当前版本
		String nVerStr = getClientNewVer(); // 从服务器获取的新版本
		Log.d("+++++verStr+++++++++", cVerStr + "==================" + nVerStr);
		try {
			// The dot is escaped because String.split takes a regular expression.
			String[] cVer = cVerStr.split("\\.");
			String[] nVer = nVerStr.split("\\.");
			if (cVer[0].equals(nVer[0])) {
				if (cVer[1].equals(nVer[1])) {
					if (!cVer[2].equals(nVer[2])) {
						if (Integer.parseInt(nVer[2]) > Integer
								.parseInt(cVer[2])) {
							upd = "1";
						}
					}
				} else if (Integer.parseInt(nVer[1]) > Integer
						.parseInt(cVer[1])) {
					upd = "1";
				}
			} else if (Integer.parseInt(nVer[0]) > Integer
					.parseInt(cVer[0])) {
				upd = "1";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return upd;
	}

	public String getClientNewVer() {
		// Reads from the saved params rather than resInfo, so it only sees a version after
		// onPostExecute has saved clientInfoMap. A blank value becomes "".
		clientNewVer = StringHelper.convertToString(getInitParams().get(
				"clientVersion"));
		if (clientNewVer != null && StringHelper.isNotBlank(clientNewVer)) {
			return clientNewVer;
		} else {
			return "";
		}

	}

	/**
	 * 版本提示更新
	 * 
	 */
	protected void createUpdateDialog() {
		// The dialog cannot be cancelled by back or an outside touch, so the user must choose a
		// button. For a forced update the cancel button is also hidden by CANCLE_BTN.
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.sys_version_update);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		progressUpdate = (ProgressBar) dialog.findViewById(R.id.pb_download);
		progress_bar_text = (TextView) dialog.findViewById(R.id.progress_bar_text);
		viewLine = dialog.findViewById(R.id.line_horiz);
		TextView verCode = (TextView) dialog.findViewById(R.id.iv_title);
		TextView verDesc = (TextView) dialog.findViewById(R.id.iv_content);
		TextView iv_size = (TextView) dialog.findViewById(R.id.iv_size);
		verCode.setText("话费易查");
		// With version "1.3.0" and size "5.2" this shows "[V1.3.0]新版本大小为5.2M".
		iv_size.setText("[V" + getClientNewVer() + "]" + "新版本大小为"
				+ getClientVerSize() + "M");
		verDesc.setText(getClientVerDesc());
		Button update = (Button) dialog.findViewById(R.id.btn_ok);
		cancle = (Button) dialog.findViewById(R.id.btn_cannel);
		update.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				doUpgrade();
				// Both buttons are disabled after the first tap, so the download cannot be started
				// twice or cancelled midway.
				v.setClickable(false);
				cancle.setClickable(false);
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				// Declining the update goes on to the auto-login check.
				checkedUserSigned();
			}
		});
		dialog.show();
	}

	public String getClientVerDesc() {
		// Reads the text saved under "clientUpdateDesc", which onPostExecute fills from the
		// reply's "clientUpdateDes" entry.
		clientVerDesc = StringHelper.convertToString(getInitParams().get(
				"clientUpdateDesc"));
		if (clientVerDesc != null && StringHelper.isNotBlank(clientVerDesc)) {
			return clientVerDesc;
		} else {
			return "";
		}
	}

	public String getClientVerSize() {
		clientSize = StringHelper.convertToString(getInitParams().get(
				"clientSize"));
		if (clientSize != null && StringHelper.isNotBlank(clientSize)) {
			return clientSize;
		} else {
			return "";
		}
	}

	/**
	 * Takes everything after the last '/' of the saved download URL as the file name; for
	 * ".../files/app-1.3.apk" that is "app-1.3.apk". The download goes under "iflow" on external
	 * storage, which must be mounted. Without storage, a forced update closes the screen. An
	 * optional one dismisses a showing dialog and goes on to the login check.
	 */
	protected void doUpgrade() {
		String stateSdcard = Environment.getExternalStorageState();
		System.out.println("==================" + stateSdcard);
		download_url = StringHelper.convertToString(getInitParams().get(
				"clientDownloadUrl"));
		fileName = download_url.substring(
				download_url.lastIndexOf("/") + 1, download_url.length());
		boolean sdIsCardExist = stateSdcard
				.equals(android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdIsCardExist) {
			String sdcardDirectory = Environment.getExternalStorageDirectory()
					.getPath().toString();
			fileDir = sdcardDirectory + "/iflow";
			System.out.println(fileDir + "==========================");
			startLoadClient();// 加载
		} else {
			Toast.makeText(this, "未测到SD卡,无法下载升级文件!", Toast.LENGTH_SHORT).show();
			if ("1".equals(isForceUpdate)) {
				// "强制更新"
				exitActivty();
			} else {
				// The login check runs only if the dialog was still showing.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
					checkedUserSigned();
				}
			}
		}
	}

	/**
	 * download blocks on the network, so it runs on a plain thread. Any exception it throws
	 * becomes a LOAD_FAIL message handled on the UI thread.
	 */
	private void startLoadClient() {
		new Thread() {
			public void run() {
				try {
					download();
				} catch (Exception e) {
					updateHandler.sendEmptyMessage(LOAD_FAIL);
				}
			}
		}.start();
	}

	// 强制更新、提示更新
	private String isForceUpdate;

	// 升级下载的消息类型
	private static final int LOAD_INFO = 0;
	/**
	 * Message codes for updateHandler: LOAD_INFO sets up the bar, LOAD_PROGRESS updates it,
	 * CANCLE_BTN hides the cancel button, LOAD_FAIL handles a failed download.
	 */
	private static final int LOAD_PROGRESS = 1;
	private static final int CANCLE_BTN = 2;
	private static final int LOAD_FAIL = 100;

	@SuppressLint("HandlerLeak")
	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_INFO:
				progressUpdate.setMax(fileSize);
				progressUpdate.setVisibility(View.VISIBLE);
				break;
			case CANCLE_BTN:
				// For a forced update this message is queued while createUpdateDialog runs in the
				// same runnable, so cancle and viewLine are already set when it is handled.
				cancle.setVisibility(View.GONE);
				viewLine.setVisibility(View.GONE);
				break;
			case LOAD_PROGRESS:
				// Shows the values at the moment the message is handled, which may already be past
				// the moment it was sent.
				progressUpdate.setProgress(downloadSize);
				progress_bar_text.setText(per + "%");
				break;
			case LOAD_FAIL:
				Toast.makeText(activity, "客户端更新失败，升级地址不可访问！",
						Toast.LENGTH_SHORT).show();
				// For an optional update the dialog is closed and the flow goes straight to
				// turnToMainFragment. If the dialog is no longer showing, nothing more happens
				// here.
				if ("1".equals(isForceUpdate)) {
					// "强制更新"
					exitActivty();
				} else {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						dialog = null;
						turnToMainFragment();
					}
				}
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Streams the APK into a new temp file in fileDir, 128 bytes at a time, and sends a progress
	 * message after every chunk. At end of stream it closes both streams, opens the installer and
	 * finishes this activity. With a non-network URL it dismisses the dialog, starts the login
	 * check and throws. The LOAD_FAIL that follows then finds no showing dialog, unless the update
	 * is forced, in which case it finishes the activity.
	 */
	private void download() throws Exception {
		if (URLUtil.isNetworkUrl(download_url)) {
			// 创建URL对象
			URL url = new URL(download_url);
			URLConnection connection = url.openConnection();
			connection.setConnectTimeout(Configuration.getTimeout());
			connection.setReadTimeout(Configuration.getTimeout());
			InputStream is = connection.getInputStream();
			if (is != null) {
				// Splits at the last '.'. File.createTempFile adds generated characters between
				// prefix and suffix and rejects prefixes under three characters; that exception
				// ends up as LOAD_FAIL.
				fileNa = fileName.substring(0, fileName.lastIndexOf("."));
				fileEx = fileName.substring(fileName.lastIndexOf(".") + 1,
						fileName.length());
				File filesDir = new File(fileDir);
				filesDir.mkdirs();
				// 创建临时文件
				File myTempFile = File
						.createTempFile(fileNa, "." + fileEx, filesDir);
				fileSize = connection.getContentLength();
				downloadSize = 0;
				updateHandler.sendEmptyMessage(LOAD_INFO);
				FileOutputStream fos = new FileOutputStream(myTempFile);
				byte[] buf = new byte[128];
				do {
					int numread = is.read(buf);
					if (numread == -1) {
						break;
					}
					fos.write(buf, 0, numread);
					downloadSize = downloadSize + numread;
					// With 512 of 2048 bytes read, ratio is 25.0 and per becomes "25".
					double ratio = (double) downloadSize / fileSize * 100;
					per = String.valueOf((int) ratio);
					// Within two bytes of the reported length the text is forced to "100"; with
					// fileSize 1000, 998 bytes already show 100%.
					if (downloadSize >= fileSize - 2) {
						per = "100";
					}
					updateHandler.sendEmptyMessage(LOAD_PROGRESS);
					fos.flush();

				} while (true);
				fos.close();
				is.close();
				Log.d("=======up=======", downloadSize + String.valueOf(fileSize));
				install(myTempFile);
				exitActivty();
			} else {
				throw new RuntimeException("文件流为空!");
			}
		} else {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			checkedUserSigned();
			throw new Exception("客户端升级包地址错误!");
		}
	}

	/**
	 * 安装应用
	 * 
	 */
	private void install(File f) {
		saveClientInfo();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		Intent intent = new Intent();
		// ACTION_VIEW with the APK MIME type and a file URI hands the downloaded file to the
		// system installer. The new-task flag is set on this intent.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		intent.setDataAndType(Uri.fromFile(f), type);
		startActivity(intent);
	}

	/**
	 * 退出应用
	 * 
	 */
	private void exitActivty() {
		// The dialog is cleared before finish so later null checks see it as gone.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		finish();
	}

	/**
	 * 版本更新检查
	 * 
	 */
	class SysVersionCheckAys extends AsyncTask<String, Integer, Boolean> {
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * 此处执行后台任务
		 * 
		 */
		protected Boolean doInBackground(String... params) {
			try {
				// 获取客户端版本信息
				sysClient = new SysClient();
				// Fills the shared resInfo field; the task returns false only if the request
				// throws.
				resInfo = sysClient.getClientInfo();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		// onPostExecute(Result result)在doInBackground(Params...
		// params)执行完后，系统调用onPostExecute，并将doInBackground返回的值传给onPostExecute。
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				if (result) {
					Log.d("版本更新==RESPONSE", resInfo.toString());
					if (!resInfo.isEmpty()) {
						// Only reply code "0000" is used. Any other code shows a toast and moves
						// to the login check.
						if (resInfo.get("resCode") != null && resInfo.get("resCode").equals("0000")) {

							Map<String, Object> clientInfoMap = new HashMap<String, Object>();
							clientInfoMap.put("clientVersion",resInfo.get("clientVersion"));
							clientInfoMap.put("clientDownloadUrl",resInfo.get("clientDownloadUrl"));
							clientInfoMap.put("clientUpdateDesc",resInfo.get("clientUpdateDes"));
							clientInfoMap.put("clientSize", resInfo.get("clientSize"));
							clientInfoMap.put("mustUpdate", resInfo.get("mustUpdate"));
							if (resInfo.get("shareText") != null && StringHelper.isNotBlank(resInfo.get("shareText").toString())) {
								Cache.ShareAppText = resInfo.get("shareText").toString();
								clientInfoMap.put("shareText",resInfo.get("shareText"));
							}
							if (resInfo.get("smsText") != null && StringHelper.isNotBlank(resInfo.get("smsText").toString())) {
								Cache.SMSText = resInfo.get("smsText").toString();
								clientInfoMap.put("smsText",resInfo.get("smsText"));
							}
							if (resInfo.get("welcomeImageUrl") != null && StringHelper.isNotBlank(resInfo.get("welcomeImageUrl").toString())) {
								Cache.WelcomeImageUrl = resInfo.get("welcomeImageUrl").toString();
								clientInfoMap.put("welcomeImageUrl", Cache.WelcomeImageUrl);
							} else {
								clientInfoMap.put("welcomeImageUrl", "");
							}
							
							// A non-empty flowInfo map is cached. The map then gets a
							// "hot_flow_info" entry with the cached value as JSON, and all its
							// entries are saved. Without flowInfo, the cache and the saved entry
							// are both cleared.
							if (resInfo.get("flowInfo") != null) {
								@SuppressWarnings("unchecked")
								Map<String, Object> flowInfo = (Map<String, Object>) resInfo.get("flowInfo");
								if (flowInfo != null && flowInfo.size() > 0) {
									Cache.HotFlowInfo = flowInfo;
								} else {
									Cache.HotFlowInfo = null;
								}
								flowInfo.put("hot_flow_info", JSONUtil.writeMapJSON(Cache.HotFlowInfo));
								savaInitParams(flowInfo);
							} else {
								Cache.HotFlowInfo = null;
								Map<String, Object> userBasicInfo = new HashMap<String, Object>();
								userBasicInfo.put("hot_flow_info", null);
								savaInitParams(userBasicInfo);
							}
							
							savaInitParams(clientInfoMap);
							// Read back from the saved params right after saving, so it reflects
							// this reply's "mustUpdate".
							isForceUpdate = "" + getInitParams().get("mustUpdate");
							// A zero delay still posts the runnable to the queue, so the
							// flow-class caching below finishes before any dialog or login starts.
							handler.postDelayed(new Runnable() {
								public void run() {
									if ("1".equals(isForceUpdate)
											&& "1".equals(isUpdate())) {
										// "强制更新"
										updateHandler.sendEmptyMessage(CANCLE_BTN);
										createUpdateDialog();

									} else if ("1".equals(isUpdate())) {
										// "提示更新"
										createUpdateDialog();
									} else {
										// "无须更新"
										checkedUserSigned();
									}
								}
							}, 0);
							// Caches the class list from the reply and saves it as JSON; if the
							// reply has none, loadCache supplies the locally saved data.
							if (resInfo.get("flowClassListNew") != null) {
								Cache.flowClassList = (List) resInfo.get("flowClassListNew");
								
								Map<String, Object> userBasicInfo = new HashMap<String, Object>();
								userBasicInfo.put("flow_class_list", JSONUtil.writeListMapJSONObject(Cache.flowClassList));
								savaInitParams(userBasicInfo);
								
							} else {
								// 读取本地缓存
								loadCache();
							}
						} else {
							showToast("检查版本失败!");
							checkedUserSigned();
						}
					} else {
						checkedUserSigned();
					}
				} else {
					checkedUserSigned();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A failure while handling the reply still goes on to the login check, so startup
				// does not stall.
				checkedUserSigned();
			}
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mMessageReceiver);
	}
	
	
	private void checkedUserSigned() {
		// With no saved user id there is nothing to log in with, so navigation starts directly.
		if("".equals(StringHelper.convertToString(getInitParams().get("user_id"))) || StringHelper.convertToString(getInitParams().get("user_id")) == null) {
			turnToMainFragment();
		} else {
			new userIsLoginAsy().execute("");
		}
	}
	
	/**
	 * 用户自动登录
	 * 
	 */
	class userIsLoginAsy extends AsyncTask<String, Integer, Boolean> {
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * 此处执行后台任务
		 * 
		 */
		protected Boolean doInBackground(String... params) {
			try {
				// 调用登录接口
				String userMdn = StringHelper.convertToString(getInitParams().get("user_MDN"));
				userClient = new UserClient();
				resInfoLogin = userClient.userLogin(userMdn, "1", getOSVer(), getPhoneModel(), getClientVersion());
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		// onPostExecute(Result result)在doInBackground(Params...
		// params)执行完后，系统调用onPostExecute，并将doInBackground返回的值传给onPostExecute。
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				// If doInBackground failed, resInfoLogin is still the empty map from construction,
				// so the toast branch runs.
				Log.d("用户登录==RESPONSE", String.valueOf(resInfoLogin.get("resCode")));//返回结果码
				if (!resInfoLogin.isEmpty()) {
					
					if (resInfoLogin.get("resCode") != null && resInfoLogin.get("resCode").equals("0000")) {
						
						// The push alias is the phone number from the reply; if it is missing,
						// toString throws and the catch below skips the remaining updates.
						JPushInterface.setAlias(getApplicationContext(), resInfoLogin.get("userMdn").toString(), null);
						
						//更新个人所需要的信息
						Map<String, Object> userBasicInfo = new HashMap<String, Object>();
						userBasicInfo.put("user_MDN", resInfoLogin.get("userMdn"));
						userBasicInfo.put("user_id", resInfoLogin.get("userId"));
						userBasicInfo.put("user_face", resInfoLogin.get("userFace"));
						userBasicInfo.put("user_sex", resInfoLogin.get("userSex"));
						userBasicInfo.put("user_birth_day", resInfoLogin.get("userBirthDay"));
						//修改生日的次数
						userBasicInfo.put("birth_day_edit_num", resInfoLogin.get("birthDayEditNum"));
						//标记领取奖励状态
						userBasicInfo.put("reward_time", resInfoLogin.get("rewardTime"));
						//注册排名
						userBasicInfo.put("register_ranking", resInfoLogin.get("registerRanking"));
						userBasicInfo.put("register_time", resInfoLogin.get("createTime"));
						userBasicInfo.put("user_label", resInfoLogin.get("userLabel"));
						
						userBasicInfo.put("send_type", resInfoLogin.get("sendType"));
						
						userBasicInfo.put("user_level", resInfoLogin.get("userLevel"));
						
						userBasicInfo.put("user_level_name", resInfoLogin.get("userLevelName"));
						
						//保存登录信息
						Cache.USER_MDN = resInfoLogin.get("userMdn") + "";
						Cache.USER_PASSWORD = resInfoLogin.get("userPwd") + "";
						Cache.USER_ID = resInfoLogin.get("userId") + "";
						Cache.BIETH_DAY_EDIT_NUM = resInfoLogin.get("birthDayEditNum") + "";
						Cache.REWARD_TIME = resInfoLogin.get("rewardTime") + "";
						Cache.REGISTER_RANKING = resInfoLogin.get("registerRanking") + "";
						Cache.REGISTER_TIME = resInfoLogin.get("createTime") + "";
						Cache.SEND_TYPE = resInfoLogin.get("sendType") + "";
						Cache.USER_LEVEL = resInfoLogin.get("userLevel") + "";
						Cache.USER_LEVEL_NAME = resInfoLogin.get("userLevelName") + "";
						if (resInfoLogin.get("userBirthDay") != null && StringHelper.isNotBlank(resInfoLogin.get("userBirthDay") + "")) {
							Cache.USER_BIETH_DAY = resInfoLogin.get("userBirthDay") + "";
						} else {
							Cache.USER_BIETH_DAY = "";
						}
						
						if (resInfoLogin.get("sendType") != null && StringHelper.isNotBlank(resInfoLogin.get("sendType") + "")) {
							Cache.USER_SETTING_SEND_TYPE = resInfoLogin.get("sendType") + "";
						} else {
							// Falls back to send type "2" when the reply has none.
							Cache.USER_SETTING_SEND_TYPE = "2";
						}
						
						if (resInfoLogin.get("userLabel") != null && StringHelper.isNotBlank(resInfoLogin.get("userLabel") + "")) {
							Cache.UserRemarksList = JSONUtil.readJsonListMapObject((String) resInfoLogin.get("userLabel"));
						}
						
						// The value is never blank after concatenation. "true" sets flag "1", and
						// anything else, "null" included, sets "0".
						String sign_ = resInfoLogin.get("isNotSign") + "";
						if (StringHelper.isNotBlank(sign_)) {
							if ("true".equals(sign_)) {
								Cache.SIGN_FLAG = "1";
								userBasicInfo.put("user_sign", "1");
							} else {
								Cache.SIGN_FLAG = "0";
								userBasicInfo.put("user_sign", "0");
							}
						}
						
						String haveNews = resInfoLogin.get("haveNews") + "";
						registerSysNews(haveNews);
						
						if (resInfoLogin.get("userNick") != null && StringHelper.isNotBlank(resInfoLogin.get("userNick") + "")) {
							Cache.USER_NICK = resInfoLogin.get("userNick") + "";
							userBasicInfo.put("user_nick", resInfoLogin.get("userNick"));
						} else {
							Cache.USER_NICK = "";
							userBasicInfo.put("user_nick", "");
						}
						
						if (resInfoLogin.get("userFace") != null) {
							Cache.USER_FACE = resInfoLogin.get("userFace") + "";
						} else {
							Cache.USER_FACE = "";
						}
						
						if (resInfoLogin.get("userSex") != null) {
							Cache.USER_SEX = resInfoLogin.get("userSex") + "";
						} else {
							Cache.USER_SEX = "";
						}
								
						if (resInfoLogin.get("userName") != null && StringHelper.isNotBlank(resInfoLogin.get("userName") + "")) {
							Cache.USER_NAME = resInfoLogin.get("userName") + "";
							userBasicInfo.put("user_name", resInfoLogin.get("userName"));
						} else {
							Cache.USER_NAME = "";
							userBasicInfo.put("user_name", "");
						}
								
						if (resInfoLogin.get("userAddress") != null && StringHelper.isNotBlank(resInfoLogin.get("userAddress") + "")) {
							Cache.USER_ADDRESS = resInfoLogin.get("userAddress") + "";
							userBasicInfo.put("user_address", resInfoLogin.get("userAddress"));
						} else {
							Cache.USER_ADDRESS = "";
							userBasicInfo.put("user_address", "");
						}
								
						// Everything collected above is saved in a single call.
						savaInitParams(userBasicInfo);
						
						//读取本地保存的话费流量信息
						Map<String, Object> getInfoMap = getInitParams();
						if(getInfoMap != null) {
							if(getInfoMap.get("user_bill_info") != null) {
								Map<String, Object> user_bill_info = JSONUtil.readJsonMapObject(getInfoMap.get("user_bill_info").toString());
								
								if (StringHelper.isNotBlank((String)user_bill_info.get("remainingFlow"))) {
									Cache.FLOW_USED = (String)user_bill_info.get("remainingFlow");
								} else {
									Cache.FLOW_USED = "0";
								}
								if (StringHelper.isNotBlank((String)user_bill_info.get("totalFlow"))) {
									Cache.FLOW_RESIDUAL = (String)user_bill_info.get("totalFlow");
								} else {
									Cache.FLOW_RESIDUAL = "0";
								}
								
								if (StringHelper.isNotBlank((String)user_bill_info.get("remainingFare"))) {
									Cache.BILL_CURRENT = (String)user_bill_info.get("remainingFare");
								} else {
									Cache.BILL_CURRENT = "0";
								}
								if (StringHelper.isNotBlank((String)user_bill_info.get("totalFare"))) {
									Cache.BILL_RESIDUAL = (String)user_bill_info.get("totalFare");
								} else {
									Cache.BILL_RESIDUAL = "0";
								}
								
								if (StringHelper.isNotBlank((String)user_bill_info.get("userJifenAmount"))) {
									Cache.INTEGRAL = (String)user_bill_info.get("userJifenAmount");
								} else {
									Cache.INTEGRAL = "0";
								}
							} else {
								Cache.FLOW_USED = "0";
								Cache.FLOW_RESIDUAL = "0";
								Cache.BILL_CURRENT = "0";
								Cache.BILL_RESIDUAL = "0";
								Cache.INTEGRAL = "0";
							}
						}
						
					}
				} else {
					Toast.makeText(activity, "服务器请求失败,请稍候重试!", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Navigation happens whether login succeeded, failed or threw, so the splash
				// always moves on.
				turnToMainFragment();
			}
		}
	}
}
