/*
 * Runs a daily sign-in prize wheel. A background task first loads the wheel configuration from the
 * server, fills the LuckyPanView and the rule text, and only then wires up the start button. A tap
 * draws the prize locally into the shared map and spins the wheel. It also schedules a timer whose
 * first tick, routed through the handler onto the main thread, stops the wheel and opens the
 * result dialog 3000 ms later. A winning draw is then claimed by a second background task that
 * reads the same map and resDes, while a losing draw and both back actions return to MainActivity.
 */
package com.bribetor.hfyc.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.client.sys.UserClient;
import com.bribetor.hfyc.model.RoateLottory;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.Constants;
import com.bribetor.hfyc.utils.LottoryHelper;
import com.bribetor.hfyc.utils.StringHelper;
import com.bribetor.hfyc.utils.TimeHelper;
import com.bribetor.hfyc.view.CustomProgressDialog;
import com.bribetor.hfyc.view.LuckyPanView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SignRoateLottoryActivity extends BaseActivity {
	private Activity activity;
	private ImageView backImageView;
	private LuckyPanView mLuckyPanView;
	private ImageView mStartBtn;
	private TextView contentText;//签到注意事项
	/**
	 * Starts empty, so if the claim request throws before assigning it, onPostExecute sees
	 * isEmpty() and reports a failed request.
	 */
	private Map<String, Object> resInfo = new HashMap<String, Object>();
	protected Dialog dialog; 
	private UserClient userClient;	
	private String resText = "";//获得的奖品信息
	private Integer resCode = 1;//获得的奖品类型
	/**
	 * Result of LottoryHelper.roateRate for the latest spin; the claim task reads its prize fields
	 * as they stand when it runs.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	private String resDes = "";//获得的奖品描述
	/**
	 * Set in RewardDialog and read by both dialog click handlers to choose between claiming and
	 * leaving.
	 */
	private boolean isSuccess = false;//标识是否获得奖品
	//配置数据
	private RoateLottory roateLottory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_roate_lottory);
		activity = this;
		initView();
		//线程异步加载抽奖所有信息
		new userSaveInfoAsy().execute();
	}

	private void initView() {
		backImageView = (ImageView) findViewById(R.id.activity_back_);
		mLuckyPanView = (LuckyPanView) findViewById(R.id.id_luckypan);
		mStartBtn = (ImageView) findViewById(R.id.id_start_btn);
		contentText = (TextView) findViewById(R.id.iv_content);
		
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitActivity();
			}
		});
	}
	
	//退出到第一个tab页面
	private void exitActivity(){
		// The static Constants.indexStr is written before MainActivity starts, and finish() drops
		// this screen so it is not returned to.
		Constants.indexStr = "0";
		Intent intent = new Intent(activity, MainActivity.class);
		startActivity(intent);
		finish();		
	}

	/**
	 * 显示领取奖品结果
	 */
	public void RewardDialog(){
		
		// Builds a dialog sized to the full display, dimmed to half, that outside touches and back
		// cannot cancel, so its two click targets are the only ways out.
		WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.sign_lottory_res_dialog_);
		dialog.getWindow().setLayout(windowManager.getDefaultDisplay().getWidth(),windowManager.getDefaultDisplay().getHeight()); //设置窗口大小
		
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount=0.5f;
		dialog.getWindow().setAttributes(lp);
		dialog.setCanceledOnTouchOutside(false);  
		dialog.setCancelable(false);
		LinearLayout bgLayouyt=(LinearLayout) dialog.findViewById(R.id.nain_lottory_bg);
		TextView rewardContent=(TextView) dialog.findViewById(R.id.mine_rward_nub);
		Button rewardBtn=(Button) dialog.findViewById(R.id.btn_go_to_reward);
		
		// resText is "恭喜您获得" plus the prize name, so a drawn prize named "明天再来" yields exactly
		// this string and is treated as no prize, with its text replaced and isSuccess false.
		if(StringHelper.isNotBlank(resText)&&"恭喜您获得明天再来".equals(resText)){
			isSuccess=false;
			this.resText="别灰心明天再来抽奖！";
			this.resDes="别灰心明天再来抽奖！";
			rewardBtn.setText("明天再来");			
			bgLayouyt.setBackgroundResource(R.drawable.sign_lottory_failed);
		}else{
			isSuccess=true;
			rewardBtn.setText("领取奖品");			
			bgLayouyt.setBackgroundResource(R.drawable.sign_lottory_success);
		}				
		rewardContent.setText(resText);
		// Background and button share one action; each disables its own view before dismissing, so
		// a repeat tap on it cannot start a second claim.
		bgLayouyt.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				v.setClickable(false);
				dialog.dismiss();
				if(isSuccess){
					new userRewardAddInfoAsy().execute();
				}else{
					exitActivity();
				}
			}
		});
		rewardBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setClickable(false);
				dialog.dismiss();
				if(isSuccess){
					new userRewardAddInfoAsy().execute();
				}else{
					exitActivity();
				}
			}
		});
		
		// The reward time is cached every time the dialog is shown, including the no-prize case,
		// and again after a successful claim.
		dialog.show();
		//写入奖品领取时间到缓存
		Cache.REWARD_TIME=TimeHelper.getCurrentTime();
	}
	
	/**
	 * Daemon timer used for one check per spin; the handler cancels and nulls it, so the start tap
	 * must build a new Timer and TimerTask, because a cancelled Timer cannot schedule again.
	 */
	private Timer timer = new Timer(true);

	// 定时检查转盘，停止后弹出结果
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// If isShouldEnd() is false, the wheel is stopped, the button icon reverts, resDes
			// becomes "恭喜你抽中" + resText, and the dialog opens 3000 ms later unless the activity is
			// finishing. In either case the timer is cancelled after this first tick.
			if (msg.what == 1) {

				if (!mLuckyPanView.isShouldEnd()) {
					mStartBtn.setImageResource(R.drawable.start_new1);
					mLuckyPanView.luckyEnd();
					resDes="恭喜你抽中"+resText;
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!isFinishing()) {
								RewardDialog();
							}
						}
					}, 3000);			 
				}
	
				timer.cancel();
				timer = null;
			}

		}
	};

	/**
	 * Only posts a message, because TimerTask runs on the timer thread and the views must be
	 * changed on the main thread.
	 */
	private TimerTask task = new TimerTask() {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	};

	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent keyEvent) {
		// Back goes through exitActivity so MainActivity is started rather than this screen only
		// finishing; returning false keeps super.onKeyDown from handling it.
		if (keyCoder == keyEvent.KEYCODE_BACK) {
			exitActivity();
			return false;// 重点，点击back键时，就把消息拦截在此，不再传
		}
		return super.onKeyDown(keyCoder, keyEvent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes a result dialog still open when the screen stops; nulling it lets a later onStop
		// skip this.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	//获取抽奖配置信息
	class userSaveInfoAsy extends AsyncTask<String, Integer, Boolean> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stays up until the finally block of onPostExecute dismisses it, whatever the
			// outcome.
			progressDialog = CustomProgressDialog.show(activity, "", "正在为您准备幸运大转盘,请稍候....", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = true;
			try {
				// Any exception leaves roateLottory null and result false.
				userClient = new UserClient();
				//获取抽奖配置信息
				roateLottory =userClient.userTakeLottory("1");			
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {				
				// Success is judged by roateLottory, not by result; a null config, or an exception
				// while applying it, shows a toast and leaves the screen.
				if (roateLottory!=null) {					
					// The count and the bitmap names come from the same list so the wheel segments
					// match the prizes.
					mLuckyPanView.setPrizeCount(roateLottory.getListLottory().size());
					mLuckyPanView.initBitmapName(roateLottory.getListLottory());
					contentText.setText(roateLottory.getRewardRule());					
					mStartBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Taps are ignored while the wheel turns, so one spin makes at most
							// one draw.
							if (!mLuckyPanView.isStart()) {
								mStartBtn.setImageResource(R.drawable.stop_new);
								// The prize is chosen here, before the wheel moves; its
								// "prizeProb" becomes resCode for luckyStart.
								map = LottoryHelper.roateRate(roateLottory);
								resCode = (Integer) map.get("prizeProb");
								resText ="恭喜您获得"+(String) map.get("prizeName");
								mLuckyPanView.luckyStart(resCode);
								if (timer == null) {
									timer = new Timer(true);
									task = new TimerTask() {
										@Override
										public void run() {
											Message msg = new Message();
											msg.what = 1;
											handler.sendMessage(msg);
										}
									};
								}
								// Delay 0 makes the first tick run at once; the 5000 ms period is
								// cut short by the handler's cancel.
								timer.schedule(task, 0, 5000);
							}
						}
					});					
				} else {
					Toast.makeText(activity, "服务器请求失败,请稍候重试!", Toast.LENGTH_SHORT).show();
					exitActivity();
				}

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(activity, "服务器连接超时,请稍候重试!", Toast.LENGTH_SHORT).show();
				exitActivity();
			} finally {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		}
	}
	
	// 领取奖品
	class userRewardAddInfoAsy extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
					
			progressDialog = CustomProgressDialog.show(activity, "", "正在兑换奖品,请稍候....", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = true;
			try {
				userClient = new UserClient();
				// Each map value is read with toString(), so a draw missing any key throws and
				// leaves resInfo unchanged. resDes arrives as, for example, "恭喜你抽中恭喜您获得" + prize
				// name.
				resInfo = userClient.userRewarAdd(
						map.get("rewardId").toString(),
						map.get("prizeId").toString(),
				        Cache.USER_ID, 
				        Cache.USER_MDN, 
				        "1", 
				        resDes,
				        map.get("prizeJifen").toString(),
				        map.get("bizId").toString(),
				        map.get("bizType").toString(),	
				        map.get("needJifen").toString(),	
				        map.get("rewardType").toString()
					    );
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				// The outcome is decided from resInfo alone; the result flag from doInBackground
				// is not read.
				if (!resInfo.isEmpty()) {
					// Only "0000" counts as success: the reward time is cached again and the
					// screen is left. Any other code keeps the user here with a toast, and the
					// dialog is already gone.
					if (resInfo.get("resCode") != null&& resInfo.get("resCode").equals("0000")) {
						// 写入奖品领取时间到缓存
						Cache.REWARD_TIME=TimeHelper.getCurrentTime();
						exitActivity();
					} else {
						Toast.makeText(activity, "兑换奖品失败,请稍候重试!",Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(activity, "服务器请求失败,请稍候重试!",Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(activity, "服务器连接超时,请稍候重试!", Toast.LENGTH_SHORT).show();
				return;
			} finally {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		}
	}
	
}
