/*
 * Drives a phone-number login screen in which the device itself generates a six-digit code, asks
 * the server through SysClient to text it, stores it in the init params and removes it after five
 * minutes. A high-priority SMS receiver, registered just before each request, fills the code field
 * when a message from the configured sender arrives, and is unregistered by the receiver itself,
 * by a two-minute timeout, by exitActivity or by onDestroy, with isregiset guarding each attempt.
 * On login the typed code is compared with the stored one, and only then does a background task
 * call UserClient.userLogin, copy the response into Cache statics and saved params, and restart
 * MainActivity. The click handlers and both AsyncTasks share the name, verCode and resInfo fields.
 */
package com.bribetor.hfyc.ui.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.gsm.SmsMessage;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.client.sys.SysClient;
import com.bribetor.hfyc.client.sys.UserClient;
import com.bribetor.hfyc.service.NotificationService;
import com.bribetor.hfyc.ui.BaseActivity;
import com.bribetor.hfyc.ui.MainActivity;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.Configuration;
import com.bribetor.hfyc.utils.Constants;
import com.bribetor.hfyc.utils.JSONUtil;
import com.bribetor.hfyc.utils.NetworkHelper;
import com.bribetor.hfyc.utils.StringHelper;
import com.bribetor.hfyc.view.CustomProgressDialog;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/** 
 * 用户登录
 */
public class UserLoginActivity extends BaseActivity {
	private EditText register_name, register_ycode;
	private Button btgetsms, bt_regist;
	private Timer timer;
	/**
	 * Countdown shown on the send button; decremented once per second on the UI thread and reset
	 * to Constants.TOTAL_SEC once it reaches -1.
	 */
	private int T_Sec = Constants.TOTAL_SEC;
	private UserClient userClient;
	private SysClient sysClient;
	/**
	 * Overwritten by whichever task ran last; if the client call throws, the previous map is left
	 * in place and onPostExecute reads it regardless of the Boolean result.
	 */
	private Map<String,Object> resInfo = new HashMap<String,Object>();
	/**
	 * verCode is the code generated by the last GetSmsPwd run; its length decides how many
	 * characters the receiver copies out of an incoming message.
	 */
	private String name,code,verCode,sendVerUserMdn;
	private String temp_state = "";
	private Map<String,Object> resInfoSysState = new HashMap<String,Object>();
	/**
	 * Set true by the receiver once a message from the configured sender arrives, read by
	 * MyTimerTask, and reset to false only in GetSmsPwd's catch block.
	 */
	public boolean isSend = false;// 是否发送短信 
	@SuppressWarnings("static-access")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {// 处理收到的消息
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				unregisetBroadcast(context);
				break;
			default:
				break;
			}
		}
	};
	private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
	private boolean isregiset=false;
	/**
	 * One receiver instance is reused for every registration, so unregisterReceiver always gets
	 * the same object that was registered.
	 */
	private SmsRecevier recevier = new SmsRecevier();
	/**
	 * Runs on the main thread for SMS_RECEIVED broadcasts while registered by regisetBroadcast.
	 */
	private class SmsRecevier extends BroadcastReceiver {
		// 构造函数
		public SmsRecevier(){
			printLog("SmsRecevier create");
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			printLog("SmsRecevier onReceive");
			// The "pdus" extra holds one raw byte array per message part; each is parsed on its
			// own below.
			Object[] pdus = (Object[]) intent.getExtras().get("pdus");
			if (pdus != null && pdus.length > 0) {
				printLog("length=" + pdus.length);
				SmsMessage[] messages = new SmsMessage[pdus.length];
				try {
					for (int i = 0; i < pdus.length; i++) {
						byte[] pdu = (byte[]) pdus[i];
						messages[i] = SmsMessage.createFromPdu(pdu);
						String sender = messages[i].getOriginatingAddress();
						// Messages from other senders are skipped and the loop moves on; any
						// exception here, such as a null sender, is caught below and the field is
						// left unchanged.
						if (sender.equals(Configuration.getSMSNum())) {
							if (messages[i].getMessageBody().contains("验证码：")) {
								// The marker is four characters, so for a body "...验证码：123456..."
								// with the marker at index i this copies from i+4 to
								// i+4+verCode.length(), giving "123456" for a six-digit code; a
								// short body throws and is caught below.
								String smsVarCode = messages[i].getMessageBody().substring(messages[i].getMessageBody().indexOf("验证码：") + 4, 
										messages[i].getMessageBody().indexOf("验证码：")+ 4 + verCode.length());
								showToast("获取验证码成功！");
								register_ycode.setText(smsVarCode);
							}else{
								// A message from the right sender without the marker still ends
								// the wait, but leaves the code field empty.
								register_ycode.setText("");
							}
							// 已收到验证短信，拦截后解除注册
							isSend = true;
							printLog("拦截注册短信code=" + "******");
							// Only has an effect on ordered broadcasts; the priority of 1000 set
							// in regisetBroadcast places this receiver early in that order.
							abortBroadcast();
							unregisetBroadcast(context);
							// Stops after the first matching part, so later parts of the same
							// broadcast are not examined.
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register);
		activity = this;

		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (timer != null) {
			timer.cancel();
		}

		// Does nothing beyond logging when the receiver is not registered, so it is fine to reach
		// here after the receiver or the timeout already unregistered it.
		unregisetBroadcast(context);
	}

	// 计时器任务
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			if (!isSend) {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
			// Cancelling inside the first run means the period passed to schedule never yields a
			// second run.
			timer.cancel();
		}
	}

	private void initView() {
		
		// 初始化头部菜单
		this.initTopPanel(R.id.topPanel, "登录", Constants.RIGHT_TYPE_HIDDEN, Constants.LEFT_TYPE_NOMAL);
		register_name = (EditText) findViewById(R.id.register_name);
		register_ycode = (EditText) findViewById(R.id.register_ycode);
		// 设置验证码输入框为数字 
		register_ycode.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		btgetsms = (Button) findViewById(R.id.btgetsms);
		bt_regist = (Button) findViewById(R.id.bt_regist);
		// 短信获取监听
		btgetsms.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				name = StringHelper.convertToString(register_name.getText());
				// sendVerUserMdn records the number the code was requested for, so login can
				// refuse a number edited afterwards.
				if(StringHelper.phoneCheck(name)){
					if(NetworkHelper.isConnected(activity)){
						sendVerUserMdn = name;
						new GetSmsPwd().execute("");
					}else{
						Toast.makeText(activity, "网络连接错误,请检查您的网络是否连接！", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(activity, "请输入正确的电信号码！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// 登录按钮监听
		bt_regist.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				name = StringHelper.convertToString(register_name.getText());
				code = StringHelper.convertToString(register_ycode.getText());
				// Checks run in order: empty number, empty code, length of 11, number unchanged
				// since the request, then code match.
				if(name==null || "".equals(name)){
					Toast.makeText(activity, "手机号不能为空!", Toast.LENGTH_SHORT).show();
				}else if(code==null || "".equals(code)){
					Toast.makeText(activity, "验证码不能为空！", Toast.LENGTH_SHORT).show();
				}else if(name != null && name.length() == 11){
					// When no code was ever requested in this activity, sendVerUserMdn is null and
					// the check falls through to the code comparison.
					if (sendVerUserMdn != null && !sendVerUserMdn.equals(name)) {
						showToast("您修改了手机号码，需要重新下发短信哦~~");
					}else if(getInitParams() == null || !(StringHelper.convertToString(getInitParams().get("user_msg_code"))).equals(register_ycode.getText().toString())){
						btgetsms.setEnabled(true);
						Toast.makeText(activity, "您输入的验证码错误或已过期！", Toast.LENGTH_SHORT).show();
					}else{
				        new userIsLoginAsy().execute("");
					}
				}else{
					showToast("您输入的手机号码不正确！");
				}
			}
		});

		
		
	}

	/*** 获取当前手机系统版本号 
	 * @return  系统版本号*/
	public static int getSystemVersion() {
		int version = android.os.Build.VERSION.SDK_INT;
		return version;
	}


	// 关闭进度框并退出
	private void exitActivity() {
		// Dismisses and clears the shared progress dialog only while it is showing.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
		unregisetBroadcast(context);
		finish();
	}
	
	/**
	 * Called from GetSmsPwd.onPreExecute on each code request; sets isregiset so the later
	 * unregister calls know there is something to remove.
	 */
	private void regisetBroadcast(Context context){
		IntentFilter filter = new IntentFilter(ACTION);
		filter.setPriority(1000);
        context.registerReceiver(recevier, filter);
        isregiset=true;     
        printLog("=========注册拦截器成功");
	}
	/**
	 * Exceptions from unregisterReceiver are only printed; isregiset stays true if it throws.
	 */
	private void unregisetBroadcast(Context context){
		try {
			if(recevier!=null && isregiset){
				context.unregisterReceiver(recevier);
				isregiset=false;
				printLog("解注册拦截器成功");
			}else{
				printLog("尚未注册拦截器");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 

	}
	
	/**
	 * 用户登录
	 * 
	 */
	class userIsLoginAsy extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Shows a blocking progress dialog that exitActivity dismisses on success; on the failure
		 * paths below it stays open.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(activity, "", "正在登录,请稍候....", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean success = false;
			try {
				userClient = new UserClient();
				resInfo = userClient.userLogin(name,"1",getOSVer(),getPhoneModel(),getClientVersion());
				// True whenever the call returned without throwing, whatever the server answered;
				// onPostExecute ignores this value and inspects resInfo.
				success = true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				// A null resInfo throws here and ends in the timeout toast below.
				Log.d("用户登录==RESPONSE", resInfo.toString());
				if (!resInfo.isEmpty()) {
					// Only "0000" counts as success; any other code or an empty map shows the
					// generic failure toast.
					if ((resInfo.get("resCode") != null) && (resInfo.get("resCode").equals("0000"))) { // 0000为成功
						// 设置推送别名
						JPushInterface.setAlias(getApplicationContext(), resInfo.get("userMdn").toString(), null);
						// userBasicInfo is the copy persisted through savaInitParams, while the
						// Cache fields hold the in-memory copy used by the rest of the app.
						Map<String, Object> userBasicInfo = new HashMap<String, Object>();
						userBasicInfo.put("user_MDN", resInfo.get("userMdn"));
						userBasicInfo.put("user_id", resInfo.get("userId"));
						userBasicInfo.put("user_sex", resInfo.get("userSex"));
						userBasicInfo.put("user_birth_day", resInfo.get("userBirthDay"));
						userBasicInfo.put("birth_day_edit_num", resInfo.get("birthDayEditNum"));
						userBasicInfo.put("reward_time", resInfo.get("rewardTime"));
						userBasicInfo.put("register_ranking", resInfo.get("registerRanking"));
						userBasicInfo.put("register_time", resInfo.get("createTime"));
						userBasicInfo.put("user_label", resInfo.get("userLabel"));
						userBasicInfo.put("send_type", resInfo.get("sendType"));
						userBasicInfo.put("user_level", resInfo.get("userLevel"));
						userBasicInfo.put("user_level_name", resInfo.get("userLevelName"));
						
						// Concatenating with "" turns a missing key into the text "null", so an
						// absent userId leaves Cache.USER_ID equal to "null".
						Cache.USER_MDN = resInfo.get("userMdn")+""; // 用户手机号
						Cache.USER_ID = resInfo.get("userId")+""; // 用户ID
						Cache.BIETH_DAY_EDIT_NUM = resInfo.get("birthDayEditNum")+""; //修改生日次数
						Cache.REWARD_TIME = resInfo.get("rewardTime")+"";
						Cache.REGISTER_RANKING = resInfo.get("registerRanking")+""; //注册排名
						Cache.REGISTER_TIME = resInfo.get("createTime")+""; //注册时间
						Cache.SEND_TYPE = resInfo.get("sendType")+""; //类型
						Cache.USER_LEVEL = resInfo.get("userLevel")+""; //客户等级
						Cache.USER_LEVEL_NAME = resInfo.get("userLevelName")+""; //客户等级名称
						
						// Unlike the fields above, a null or blank value here is stored as an
						// empty string.
						if(resInfo.get("userBirthDay")!=null && StringHelper.isNotBlank(resInfo.get("userBirthDay") + "")){
							Cache.USER_BIETH_DAY = resInfo.get("userBirthDay")+""; // 用户生日
						}else{
							Cache.USER_BIETH_DAY = "";
						}
						
						if(resInfo.get("sendType")!=null && StringHelper.isNotBlank(resInfo.get("sendType") + "")){
							Cache.USER_SETTING_SEND_TYPE = resInfo.get("sendType")+""; // 通知方式
						}else{
							// A missing or blank sendType defaults to "2" here, while
							// Cache.SEND_TYPE above holds "null" in that case.
							Cache.USER_SETTING_SEND_TYPE = "2"; // 通知方式
						}
						
						if(resInfo.get("userLabel")!=null && StringHelper.isNotBlank(resInfo.get("userLabel") + "")){
							// The value is cast to String; a non-string value throws, is caught
							// below, and leaves the Cache fields already set in place.
							Cache.UserRemarksList = JSONUtil.readJsonListMapObject((String)resInfo.get("userLabel"));
						}
						
						String sign_ = resInfo.get("isNotSign") + "";
						if(StringHelper.isNotBlank(sign_)){
							// "true" maps to "1" and any other non-blank text to "0".
							if("true".equals(sign_)){
								Cache.SIGN_FLAG = "1";
							}else{
								Cache.SIGN_FLAG = "0";
							}
						}
						
						String haveNews = resInfo.get("haveNews") + "";
						if(StringHelper.isNotBlank(haveNews)){
							if("true".equals(haveNews)){
								Cache.HAS_NEWS = true;
							}else{
								Cache.HAS_NEWS = false;
							}
						}
						
						if(resInfo.get("userNick")!=null && StringHelper.isNotBlank(resInfo.get("userNick") + "")){
							Cache.USER_NICK = resInfo.get("userNick")+""; // 用户昵称
							userBasicInfo.put("user_nick", resInfo.get("userNick"));
						}else{
							Cache.USER_NICK = "";
							userBasicInfo.put("user_nick", "");
						}
						// userFace is only null-checked, so a blank value is stored as is.
						if(resInfo.get("userFace")!=null){
							Cache.USER_FACE = resInfo.get("userFace")+""; // 用户头像
							userBasicInfo.put("user_face", resInfo.get("userFace"));
						}else{
							Cache.USER_FACE = "";
							userBasicInfo.put("user_face", "");
						}
						if(resInfo.get("userSex")!=null){
							Cache.USER_SEX = resInfo.get("userSex")+""; // 性别
						}else{
							Cache.USER_SEX = "";
						}
						if(resInfo.get("userName")!=null && StringHelper.isNotBlank(resInfo.get("userName") + "")){
							Cache.USER_NAME = resInfo.get("userName")+""; // 用户姓名
							userBasicInfo.put("user_name", resInfo.get("userName"));
						}else{
							Cache.USER_NAME = "";
							userBasicInfo.put("user_name", "");
						}
						if(resInfo.get("userAddress")!=null && StringHelper.isNotBlank(resInfo.get("userAddress") + "")){
							Cache.USER_ADDRESS = resInfo.get("userAddress")+""; // 用户地址
							userBasicInfo.put("user_address", resInfo.get("userAddress"));
						}else{
							Cache.USER_ADDRESS = "";
							userBasicInfo.put("user_address", "");
						}
						savaInitParams(userBasicInfo);//保存账户基本信息
						
						// 清空用户相关信息缓存
						Cache.FLOW_USED = "0";
						Cache.FLOW_RESIDUAL = "0";
						Cache.BILL_RESIDUAL = "0";
						Cache.INTEGRAL = "0";
						
						// Finishes the running main screen through its static reference before
						// starting a fresh one with the new user's data.
						MainActivity.mactivity.finish() ; 
						Intent intent = new Intent(UserLoginActivity.this, MainActivity.class);
						// 系统版本高于 API 9 时，按设置开启或关闭通知服务
						if (getSystemVersion() > android.os.Build.VERSION_CODES.GINGERBREAD) {
							// IS_WINDOW has three states: unset, which is saved as "IS_WINDOW" and
							// starts the service; "IS_WINDOW", which starts it; anything else,
							// which stops it.
							if(StringHelper.convertToString(getInitParams().get("IS_WINDOW"))==null || "".equals(StringHelper.convertToString(getInitParams().get("IS_WINDOW"))) ){
								// 未设置时默认开启通知栏服务 
								Map<String,Object> mapInitSetting = new HashMap<String,Object>();
								mapInitSetting.put("IS_WINDOW", "IS_WINDOW");
								savaInitParams(mapInitSetting);
								Intent serviceIntent = new Intent(activity, NotificationService.class);
								activity.startService(serviceIntent);
							}else if("IS_WINDOW".equals(StringHelper.convertToString(getInitParams().get("IS_WINDOW")))){
								Intent serviceIntent = new Intent(activity, NotificationService.class);
								activity.startService(serviceIntent);
							}else{
								Intent serviceIntent = new Intent(activity, NotificationService.class);
								activity.stopService(serviceIntent);
							}
						}
						Cache.USER_INFO_UPDATE_TIME = null; // 更新用户信息时间缓存
						startActivity(intent);
						// Called after startActivity so the dialog is dismissed and the receiver
						// removed before this screen finishes.
						exitActivity();
					} else {
						Toast.makeText(activity, "服务器请求失败,请稍候重试!", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(activity, "服务器请求失败,请稍候重试!", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(activity, "服务器连接超时,请稍候重试!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	
	/***
	 * 获取验证码
	 * 
	 */
	class GetSmsPwd extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Registered before the network call so a message arriving while the request is still
			// pending is not missed.
			regisetBroadcast(context); // 注册拦截器
			progressDialog = CustomProgressDialog.show(activity, "", "正在下发验证码,请稍候.....", true);
			
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean success = false;
			try {
				sysClient = new SysClient();
				// 六位验证码，100000-999999
				int codeNum = 100000 + new SecureRandom().nextInt(900000);
				verCode = codeNum+"";
				// Cache.SMSText is a format template whose placeholder receives the code.
				String codeMsg = String.format(Cache.SMSText, verCode+"");
				resInfo = sysClient.getSMS(name,codeMsg);
				success = true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				// "0000" saves the code and starts both timers, "0003" shows the server's resMsg,
				// and anything else shows a generic failure.
				if (resInfo.get("resCode")!=null && (resInfo.get("resCode").equals("0000"))) { // 0000为成功
					Map<String,Object> mapsmscode = new HashMap<String,Object>();
					Log.e("验证短信", "验证码已下发");
					mapsmscode.put("user_msg_code", verCode);
					savaInitParams(mapsmscode);
				    Toast.makeText(activity, "短信获取成功!", Toast.LENGTH_SHORT).show();
				    // 5分钟后删除验证码，使其过期
				    Timer t = new Timer();
				    t.schedule(new TimerTask() {
						@Override
						public void run() {
							removeInitParams("user_msg_code");
						}
					}, 300000);
					btgetsms.setEnabled(false);
					final Timer Dtimer = new Timer();
					Dtimer.schedule(new TimerTask() {
						@Override
						public void run() {
							// Timer callbacks run off the main thread, so each tick is posted to
							// the button to update the view.
							btgetsms.post(new Runnable() {
								@Override
								public void run() {
									T_Sec--;
									// The first tick fires at once, so with TOTAL_SEC of N the
									// label shows N-1 down to 0 and the button re-enables on the
									// tick N seconds after success.
									if (T_Sec == -1) {
										btgetsms.setText("获取验证码");
										T_Sec = Constants.TOTAL_SEC;
										btgetsms.setEnabled(true);
										btgetsms.setTextColor(getResources().getColor(R.color.white));
										Dtimer.cancel();
									} else {
										btgetsms.setTextColor(getResources().getColor(R.color.hint_color));
										btgetsms.setText("倒计时(" + T_Sec + ")秒");
									}
								}
							});

						}
					}, 0, 1000);
				} else if ((resInfo.get("resCode")!=null) && (resInfo.get("resCode").equals("0003"))) {
					// A missing resMsg throws here, which leads to the catch block's generic toast
					// and unregister.
					Toast.makeText(activity, resInfo.get("resMsg").toString(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, "获取验证码失败!", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(activity, "获取验证码失败!", Toast.LENGTH_SHORT).show();
				// Only this exception path unregisters immediately and resets isSend; the
				// server-failure branches above leave the receiver registered until the timeout.
				unregisetBroadcast(context);
				isSend = false;
			} finally {
				// Runs after every outcome, so the two-minute timeout is scheduled even when the
				// request failed.
				progressDialog.dismiss();
				timer = new Timer();
				// The first run comes after 120000 ms and cancels the timer, so the 10000 ms
				// period never repeats; if no message arrived by then, message 1 unregisters the
				// receiver.
				timer.schedule(new MyTimerTask(), 120000, 10000); // 两分钟，超过未收到短信,取消拦截器
			}
		}
	}
	
	
	
	
}
