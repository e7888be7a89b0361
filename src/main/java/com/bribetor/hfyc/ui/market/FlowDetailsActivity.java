/*
 * Runs a data-package purchase page. Package details come either from a serialized map in the
 * launching intent or, given an ID, from a background fetch, and initflowinfo draws them. Asking
 * for a code generates a random six-digit number on the device and sends it by SMS to the entered
 * number through SysClient. It also starts a 60-second resend countdown and registers a receiver
 * that fills the code field from the reply. Submitting compares the typed text with that number
 * and, if equal, orders through FlowClient. FlowOrderDialogActivity then reports 91 (success, page
 * closes) or 92 (failure). verification_code is shared by the UI thread, the tasks and the timers,
 * and 9999 means no usable code.
 */
package com.bribetor.hfyc.ui.market;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.gsm.SmsMessage;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.client.sys.FlowClient;
import com.bribetor.hfyc.client.sys.SysClient;
import com.bribetor.hfyc.ui.BaseActivity;
import com.bribetor.hfyc.ui.input.InputPhone;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.Configuration;
import com.bribetor.hfyc.utils.Constants;
import com.bribetor.hfyc.utils.NetworkHelper;
import com.bribetor.hfyc.utils.StringHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * @describe: 流量包购买页
 */
public class FlowDetailsActivity extends BaseActivity{
	/**绑定用户手机号**/
	private TextView user_mdn;
	/**输入手机号**/
	private RelativeLayout intput_user_mdn;
	/**获取验证码**/
	private Button smspassword;
	/**确定**/
	private Button bt_ok;
	/**短信验证码**/
	private EditText message_confirm_code;
	
	/**
	 * Text sent to the user, built by GetSMSPasswordAsy from Cache.SMSText and the current code.
	 */
	private String smscontent;
	
	/**
	 * Both result maps start empty, so if the client call throws before assigning, onPostExecute
	 * sees an empty map and takes its failure branch.
	 */
	private  Map<String, Object> smsresInfo=new HashMap<String, Object>();
	private  Map<String, Object> orderInfo=new HashMap<String, Object>();
	/**详情信息**/
	private  Map<String, Object> flowpackageinfo;
	/**流量包ID**/
	private String flowpackage_ID;
	/**流量包类型**/
	private String bigtype = "1";
	private TimeCount time;
	/**
	 * Generated codes lie in 100000..999999, so 9999 never equals a real code. It is restored
	 * after five minutes and whenever a new phone number is chosen, which blocks submission with a
	 * stale code.
	 */
	private int verification_code = 9999;
	/**
	 * Set true only by SmsRecevier once a message from the configured sender arrives; MyTimerTask
	 * reads it to decide whether to unregister the receiver itself.
	 */
	public boolean isSend = false;
	private static final String ACTION="android.provider.Telephony.SMS_RECEIVED";
	private Map<String, Object> flowinfo;
	
	/**
	 * Created after each code request; MyTimerTask cancels it on its first run.
	 */
	private Timer timermsms;
	private ImageView flowpackage_imge;
	
	DisplayImageOptions optionsDefault = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.flowpackage)
		.showImageForEmptyUri(R.drawable.flowpackage)
		.showImageOnFail(R.drawable.flowpackage).cacheInMemory(true)
		.cacheOnDisc(true).build();
	
	/**
	 * Created with the activity on the main thread, so MyTimerTask, which runs on a Timer thread,
	 * posts what=1 here to unregister the receiver on the UI thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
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
	/**
	 * Tracks registration so unregisetBroadcast can be called repeatedly (timeout, dialog result,
	 * destroy) without unregistering a receiver that is not registered.
	 */
	private boolean isregiset = false;
	private SmsRecevier recevier = new SmsRecevier();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flow_details);
		activity = this;
		// 60 s countdown ticking every second, driving the resend button label.
		time = new TimeCount(60000, 1000);
		smscontent = "";
		Constants.indexStr="1";
		initView();
	}
	@Override 
	protected void onDestroy() {
		super.onDestroy();
		if (time != null) {
			time.cancel();
		}
		// Drops the SMS receiver if it is still registered so it does not outlive the activity.
		unregisetBroadcast(context);
	}
	
	private void initView() {
		initTopPanel(R.id.topPanel, "订购", Constants.RIGHT_TYPE_HIDDEN, Constants.LEFT_TYPE_BACK);
		Intent intent = getIntent();
		Bundle ble = intent.getExtras();			
		// The intent map is drawn immediately. It is also the only source the state check below
		// can see, because a fetch by ID finishes later.
		if (ble != null && ble.getSerializable("flowpackageinfo") != null) {
			Serializable flowinfoSerializable = intent.getSerializableExtra("flowpackageinfo");
			if (flowinfoSerializable != null) {
			  flowinfo = (Map<String, Object>) flowinfoSerializable;
			  initflowinfo();
			}
		}
		// With an ID the details are fetched in the background, and when that succeeds they
		// replace any intent-supplied flowinfo.
		if (ble != null && ble.getSerializable("OPENKEY") != null) {
			flowpackage_ID = ble.getSerializable("OPENKEY").toString();
			new GetFlowPackageInfoAsy().execute("");
		}
		user_mdn = (TextView) findViewById(R.id.user_mdn);
		user_mdn.setText(Cache.USER_MDN);
		intput_user_mdn = (RelativeLayout) findViewById(R.id.intput_user_mdn);
		intput_user_mdn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(activity,InputPhone.class);
					// The chosen number comes back through onActivityResult with result code 1
					// under the "res" extra.
					intent.putExtra("req",1);
					intent.putExtra("user_mdn", user_mdn.getText().toString());
					activity.startActivityForResult(intent, 4);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		smspassword = (Button)this.findViewById(R.id.smsbutton);
		bt_ok = (Button)this.findViewById(R.id.bt_ok);
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both the network check and checkloading must pass before submitting; otherwise
				// the network-error toast is shown.
				if(NetworkHelper.isConnected(activity) && checkloading()) {	
					buttonsumbmit();
				}else{
					showToast("网络连接错误,请检查您的网络是否连接！");
				}
			}
		});
		message_confirm_code = (EditText)this.findViewById(R.id.message_confirm_code);
		// State "0" leaves the button dimmed, and tapping it only shows the "sale has not started"
		// toast. Any other or missing state wires the real code request.
		if (flowinfo != null && flowinfo.get("state") != null
				&& flowinfo.get("state").toString().equals("0")) {
			smspassword.setClickable(true);
			smspassword.setTextColor(0xFFF2F2F2);
			smspassword.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showToast("亲！别着急，抢购还没有开始哦！");
				}
			});
		}else{
			smspassword.setTextColor(0xFFFFFFFF);
			smspassword.setClickable(true);
			smspassword.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(NetworkHelper.isConnected(activity) && checkloading()) {	
						Getsmspassword();
					}else{
						showToast("网络连接错误,请检查您的网络是否连接！");
					}
				}
			});
		}
	}
	private void initflowinfo() {
		// Expects flowType, flowPageageName, flowPageagePrice, thumb and tips to be present,
		// because calling toString on a missing one throws; only flowPageageDes is optional.
		bigtype = flowinfo.get("flowType").toString();
		TextView flowpackage_name = (TextView)this.findViewById(R.id.flowpackage_name);
		flowpackage_name.setText(flowinfo.get("flowPageageName").toString());
		TextView flowpackage_price = (TextView)this.findViewById(R.id.flowpackage_price);
		flowpackage_price.setText("￥"+flowinfo.get("flowPageagePrice").toString()+"元");
		flowpackage_imge = (ImageView)this.findViewById(R.id.flowpackage_imge);
		// The thumbnail URL is stored as the view tag before loadImage is called with the view.
		flowpackage_imge.setTag(flowinfo.get("thumb").toString());
		loadImage(flowpackage_imge);
		TextView flowpackage_tips = (TextView)this.findViewById(R.id.flowpackage_tips);
		flowpackage_tips.setText(flowinfo.get("tips").toString());
		TextView flow_note = (TextView)this.findViewById(R.id.flow_note);
		if (flowinfo.get("flowPageageDes") != null) {
			flow_note.setText(flowinfo.get("flowPageageDes").toString());
		}
	}
		/**
		 * Needs a valid number. OK stays disabled until the request task finishes, and the
		 * countdown starts even when the network check fails.
		 */
		private void Getsmspassword() {
		    if(checkloading()){
		    	if (user_mdn.getText() != null && StringHelper.phoneCheck(user_mdn.getText().toString())) {
	    			if (NetworkHelper.isConnected(activity)) {
	    				bt_ok.setEnabled(false);
	    				new GetSMSPasswordAsy().execute("");
	    			}else{
	    				showToast("网络连接错误,请检查您的网络是否连接！");
	    			}
	    		time.start();		
		       }else{
		    	   Toast.makeText(activity, "请输入正确的电信号码", Toast.LENGTH_SHORT).show();
		       }
		   }	
	    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String resvalue = "";
		if(data!=null){
		  Bundle bundle=data.getExtras();
		  if(bundle!=null){
			resvalue = bundle.getString("res");
		  }
		}
		switch (resultCode) {
		case 1:
			user_mdn.setText(resvalue);
			verification_code = 9999;
			break;
		case 91:
			unregisetBroadcast(context);
			finish();
			break;
		case 92:
			unregisetBroadcast(context);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
    
	/**
	 * Orders only when a code has been issued and the typed text equals it; e.g. code 482913 needs
	 * the input "482913". With the sentinel 9999 every input is rejected.
	 */
	private void buttonsumbmit() {
		if (user_mdn.getText() != null
				&& StringHelper.phoneCheck(user_mdn.getText().toString())) {
			if (NetworkHelper.isConnected(activity)) {
				if (verification_code != 9999
						&& message_confirm_code.getText().toString().equals(verification_code+"")
						&& !message_confirm_code.getText().toString().equals("")) {
					new FlowPackageOrder().execute("");
				}else{
					showToast("输入的验证码不正确,请重新输入！");
				}
			}else{
				showToast("网络连接错误,请检查您的网络是否连接！");
			}
		}else{
		   Toast.makeText(activity, "请输入正确的电信号码", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Priority 1000 puts this receiver ahead of lower-priority ones in the ordered SMS broadcast,
	 * which lets onReceive abort it.
	 */
	private void regisetBroadcast(Context context) {
		IntentFilter filter = new IntentFilter(ACTION);
		filter.setPriority(1000);
		context.registerReceiver(recevier, filter);
		isregiset = true;
		printLog("=========注册拦截器成功");
	}
	
	private void unregisetBroadcast(Context context) {
		try {
			if (recevier != null) {
				if (isregiset) {
					context.unregisterReceiver(recevier);
					isregiset = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads incoming SMS PDUs and fills the code field from the first message whose sender equals
	 * Configuration.getSMSNum().
	 */
	private class SmsRecevier extends BroadcastReceiver {

		public SmsRecevier(){
			printLog("SmsRecevier create");
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			printLog("SmsRecevier onReceive");
			Bundle bundle = intent.getExtras();
			Object[] pdus = (Object[]) bundle.get("pdus");
			if(pdus!= null && pdus.length>0){
				printLog("length="+pdus.length);
				SmsMessage[] msgs = new SmsMessage[pdus.length];
				try{
				      for (int i = 0; i < pdus.length; i++) {
				    	  byte[] pdu = (byte[]) pdus[i];
				    	  msgs[i] = SmsMessage.createFromPdu(pdu);
				    	  String sender = msgs[i].getOriginatingAddress();
				    	  
				    	  // A null sender or a malformed PDU throws, and the catch below swallows
				    	  // it, ending the loop.
				    	  if(sender.equals(Configuration.getSMSNum())){
				    		  if(msgs[i].getMessageBody().contains("验证码：")){
									// Takes as many characters after the four-character marker as
									// the current code has digits. For code 482913 with the marker
									// at index i, that is substring(i+4, i+10); with the sentinel
									// 9999 only four characters are taken.
									String smsVarCode = msgs[i].getMessageBody()
											.substring(
													msgs[i].getMessageBody().indexOf("验证码：")+4,
													msgs[i].getMessageBody()
													.indexOf("验证码：")+4+(verification_code+"").length());
									
				    			      showToast("获取验证码成功！");
									  message_confirm_code.setText(smsVarCode);
								}else{	
									message_confirm_code.setText("");
								}
								// Handles only the first matching message: marks it received,
								// stops delivery to lower-priority receivers and unregisters.
								isSend = true;
								printLog("拦截注册短信code=" + msgs[i].getMessageBody());
								abortBroadcast();
								unregisetBroadcast(context);
								break;
				    	  }
				      }
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Scheduled 40 s after a code request; if no matching SMS has arrived it asks the handler to
	 * unregister. It cancels its own timer, so the 1 s period never repeats.
	 */
	class MyTimerTask extends TimerTask {  
		  @Override  
		  public void run() {  
			  if(!isSend){
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
			  }
			  timermsms.cancel();
		  }     
	}        
	/**
	 * 
	 * @describe: 获取流量包详情
	 */
	class GetFlowPackageInfoAsy extends  AsyncTask<String, Integer, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			// "0000" means the fetch returned without throwing and "0001" that it threw;
			// onPostExecute finishes the page on "0001".
			String result = "0000"; 
			try {
				FlowClient flowClient = new FlowClient();
				flowpackageinfo = flowClient.getFlowPackageInfo(flowpackage_ID);								
			} catch (Exception e) {
				e.printStackTrace();
				result = "0001"; 
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		try {	
			if(result.equals("0000")){
				// Details are drawn only when the response's resCode is "0000", taking the nested
				// flowPackageDetailInfo map; other codes leave the page as it was.
				if (flowpackageinfo!= null && "0000".equals(flowpackageinfo.get("resCode"))) {
					flowinfo = (Map<String, Object>) flowpackageinfo.get("flowPackageDetailInfo");
					initflowinfo();
				}
			}else{
				finish();
			}				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * 
	 * @describe:流量包信息订购
	 */
	class FlowPackageOrder extends  AsyncTask<String, Integer, Boolean>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			FlowDetailsActivity.this.progressDialog = ProgressDialog.show(
					FlowDetailsActivity.this.activity, "", "流量包订购中,请稍候.....");
		}
		@Override
		protected Boolean doInBackground(String... params) {
			boolean issuc = true;
			try {
				FlowClient flowClient = new FlowClient();
				// flowType "1" uses the plain order call; any other type uses the 4G call, which
				// also needs itFlowPackageId and flowPageageSubType.
				if (flowinfo.get("flowType").toString().equals("1")) {
					orderInfo = flowClient.orderFlowPackage("A", user_mdn.getText().toString(), Cache.USER_ID, flowinfo.get("flowPageageId").toString());	
				}else{
				    //4G订购
					orderInfo = flowClient.orderFlowPackage4G("A",user_mdn.getText().toString(), Cache.USER_ID, flowinfo.get("flowPageageId").toString(),flowinfo.get("itFlowPackageId").toString(),flowinfo.get("flowPageageSubType").toString());	
				}
			} catch (Exception e) {
				e.printStackTrace();
				issuc = false;
			}
			return issuc;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		try {
			   // A "0000" resCode opens the result dialog for success (91) with the package name.
			   // Anything else opens it for failure (92) with the server message, or an empty one
			   // when the map is empty.
			   if (!orderInfo.isEmpty()) {
				  if (orderInfo.get("resCode")!=null && orderInfo.get("resCode").equals("0000")) {
					Intent intent = new Intent(activity,FlowOrderDialogActivity.class);
					intent.putExtra("req", 91);
					intent.putExtra("fromflag", "1");
					intent.putExtra("msg", flowinfo.get("flowPageageName").toString());
					startActivityForResult(intent, 91);
				 } else {
					 Intent intent = new Intent(activity,FlowOrderDialogActivity.class);
					 intent.putExtra("req", 92);
					 intent.putExtra("fromflag", "2");
					 intent.putExtra("msg", orderInfo.get("resMsg").toString());
					 startActivityForResult(intent, 92);
				 } 
			  }else{
				 Intent intent = new Intent(activity,FlowOrderDialogActivity.class);
				 intent.putExtra("req", 92);
				 intent.putExtra("fromflag", "2");
				 intent.putExtra("msg", "");
				 startActivityForResult(intent, 92);   
			 }	
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// Dismissed in finally so the progress dialog closes even if building the result
				// intent throws.
				FlowDetailsActivity.this.progressDialog.dismiss();
			} 
		}

	}
	
	/**
	 * 
	 * @describe: 获取验证码
	 */
	class GetSMSPasswordAsy extends  AsyncTask<String, Integer, Boolean>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The receiver is registered before the request is sent, so a quick reply is not
			// missed.
			regisetBroadcast(context);
			FlowDetailsActivity.this.progressDialog = ProgressDialog.show(
					FlowDetailsActivity.this.activity, "", "正在获取验证码,请稍候.....");
		}
		@Override
		protected Boolean doInBackground(String... params) {
			boolean issuc = true;
			try {
				SysClient sysClient = new SysClient();
				SecureRandom random = new SecureRandom();
				// nextDouble is in [0,1), so the value is in [100000, 1000000), e.g. 0.5 gives
				// (4.5+1)*100000 = 550000.
				verification_code = (int)((random.nextDouble()*9+1)*100000);
				smscontent = String.format(Cache.SMSText,verification_code+"");	
				smsresInfo = sysClient.getSMS(user_mdn.getText().toString(), smscontent);							
			} catch (Exception e) {
				e.printStackTrace();
				issuc = false;
			}
			return issuc;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		try {
			if(!smsresInfo.isEmpty()){
		       if (smsresInfo.get("resCode")!=null && smsresInfo.get("resCode").equals("0000")) {
				  bt_ok.setEnabled(true);
				  Map<String,Object> mapsmscode = new HashMap<String,Object>();
				  // The code is also stored under "user_msg_code"; after 300000 ms (five minutes)
				  // a Timer thread removes it and restores the sentinel, which makes the code
				  // unusable.
				  mapsmscode.put("user_msg_code", verification_code);
				  savaInitParams(mapsmscode);
				  Timer t = new Timer();
				  t.schedule(new TimerTask() {  
                        @Override  
					public void run() {
  						removeInitParams("user_msg_code");
  						verification_code = 9999;
					}  
					}, 300000);  	  
				
			      } else if (smsresInfo.get("resCode")!=null && smsresInfo.get("resCode").equals("0003")) {
				    Toast.makeText(activity, smsresInfo.get("resMsg").toString(),
						Toast.LENGTH_SHORT).show();
			     }else {
				    Toast.makeText(activity, "获取验证码失败!",
						Toast.LENGTH_SHORT).show();
			  }
			}else{
			   showToast("获取短信失败,请稍候重试!");
		    }			
		  } catch (Exception e) {
			e.printStackTrace();
			unregisetBroadcast(context);
			isSend = false;
		  }finally{
			// Runs on every outcome: OK is re-enabled, the progress dialog is closed and the 40 s
			// timeout is armed.
			bt_ok.setEnabled(true);
			progressDialog.dismiss();
			timermsms= new Timer();
			timermsms.schedule(new MyTimerTask(), 40000, 1000); 
		}
			
		}

	}
	
/* 定义一个倒计时的内部类 */
class TimeCount extends CountDownTimer {
	/**
	 * Used once with 60000 ms and 1000 ms, so a fresh request waits one minute before resending.
	 */
	public TimeCount(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
	}

	@Override
	public void onFinish() {// 计时完毕时触发
		smspassword.setText("获取验证码");
		smspassword.setTextColor(0xFFFFFFFF);
		smspassword.setEnabled(true);
		smspassword.setClickable(true);
	}

	@Override
	public void onTick(long millisUntilFinished) {// 计时过程显示
		smspassword.setClickable(false);
		smspassword.setTextColor(0xFFF2F2F2);
		// Integer division shows whole seconds left, e.g. 59400 ms shows 59.
		smspassword.setText("重发密码" + millisUntilFinished / 1000 + "秒");
	}
}
}
