/*
 * Runs a prize wheel: the first task fetches wheel data, the start button spins and then stops the
 * wheel, and a delayed dialog offers the prize, whose button submits it through a second task. A
 * tap while idle asks LottoryHelper.roateRate for the prize and stores it in map, resText and
 * resDes. RewardDialog and userRewardAddInfoAsy read those fields later, so submitting needs a
 * completed spin. Success records the reward time and returns to MyNewInfoActivity, as the back
 * key and back image also do.
 */
package com.bribetor.hfyc.ui.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.client.sys.UserClient;
import com.bribetor.hfyc.model.RoateLottory;
import com.bribetor.hfyc.ui.BaseActivity;
import com.bribetor.hfyc.ui.mine.myinfo.MyNewInfoActivity;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.LottoryHelper;
import com.bribetor.hfyc.utils.TimeHelper;
import com.bribetor.hfyc.view.CustomProgressDialog;
import com.bribetor.hfyc.view.LuckyPanView;

import java.util.HashMap;
import java.util.Map;

public class RoateLottoryActivity extends BaseActivity {
	private LuckyPanView mLuckyPanView;
	private ImageView mStartBtn, backImageView;
	private RoateLottory roateLottory;
	protected Dialog dialog;
	private Activity activity;
	private UserClient userClient;
	/**
	 * Starts empty so onPostExecute can test isEmpty when the request throws before assigning it.
	 */
	private Map<String, Object> resInfo = new HashMap<String, Object>();
	private String resText = "";
	/**
	 * Target handed to luckyStart, overwritten on every spin.
	 */
	private Integer resCode = 1;
	private TextView contentText;
	/**
	 * Prize chosen for the current spin; its rewardId, prizeId and other entries become the
	 * arguments of userRewardAddInfoAsy.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	private String resDes = "";
	/**
	 * Created with the activity on the main thread, so posted runnables run on the UI thread.
	 */
	private Handler handler = new Handler();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_roate_lottory);
		activity = this;
		initView();
		// The task ignores its arguments, so an empty array is passed.
		new userSaveInfoAsy().execute(new String[0]);
	}

	private void initView() {

		backImageView = (ImageView) findViewById(R.id.activity_back_);
		mLuckyPanView = (LuckyPanView) findViewById(R.id.id_luckypan);
        mStartBtn = (ImageView) findViewById(R.id.id_start_btn);
        contentText = (TextView) findViewById(R.id.iv_content);
        backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(activity, MyNewInfoActivity.class);
				activity.startActivity(it);
				finish();
			}
		});
	}
	/**
	 * Starts the info screen before finishing, so the user lands there rather than on whatever
	 * preceded this activity.
	 */
	private void exitActivity() {
		Intent intent = new Intent(activity, MyNewInfoActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Sized to the full display with a half dim and made non-cancelable, so its button is the only
	 * way to close it.
	 */
	public void RewardDialog() {

		WindowManager windowManager = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.lottory_res_dialog_);
		dialog.getWindow().setLayout(windowManager.getDefaultDisplay().getWidth(), windowManager.getDefaultDisplay().getHeight());
		android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.5f;
		dialog.getWindow().setAttributes(lp);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		TextView rewardContent = (TextView) dialog.findViewById(R.id.mine_rward_nub);
		rewardContent.setText(resText);
		Button rewardBtn = (Button) dialog.findViewById(R.id.btn_go_to_reward);
		rewardBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling the click keeps a double tap from starting a second submission before
				// the dialog closes.
				v.setClickable(false);
				dialog.dismiss();
				new userRewardAddInfoAsy().execute(new String[0]);
			}
		});
		dialog.show();
		// Set as soon as the prize is shown, before submission; a successful submission sets it
		// again and persists it.
		Cache.REWARD_TIME = TimeHelper.getCurrentTime();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 关闭窗口
			exitActivity();
			// The back key never reaches super.onKeyDown; exitActivity handles it.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Nulling after dismissal lets the next RewardDialog call build a fresh dialog.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}
	/**
	 * 抽奖信息奖品
	 */
	class userSaveInfoAsy extends AsyncTask<String, Integer, Boolean>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();	
			progressDialog = CustomProgressDialog.show(activity, "",
	                "正在为您准备生日大转盘,请稍候....", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			
			try {
				userClient = new UserClient();
				roateLottory = userClient.userTakeLottory("0");
				// true only means no exception; onPostExecute checks roateLottory for null instead
				// of the flag.
				return true;
			}catch(Exception e){
				e.printStackTrace();
			}
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {

			super.onPostExecute(result);
			try {
				if (roateLottory != null) {
					//设置奖品
					mLuckyPanView.setPrizeCount(roateLottory.getListLottory().size());
					mLuckyPanView.initBitmapName(roateLottory.getListLottory());
					contentText.setText(roateLottory.getRewardRule());
					
					mStartBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!mLuckyPanView.isStart()) {
								mStartBtn.setImageResource(R.drawable.stop_new);
								map = LottoryHelper.roateRate(roateLottory);
								// The value under prizeProb is the target passed to luckyStart;
								// resText keeps the prize name for the dialog.
								resCode = (Integer)map.get("prizeProb");
								resText = (String)map.get("prizeName");
								mLuckyPanView.luckyStart(resCode);
								
							}else{
									// While spinning, a tap stops the wheel only if isShouldEnd is
									// false, so further taps during the stopping phase are
									// ignored.
									if (!mLuckyPanView.isShouldEnd()) {
										mStartBtn.setImageResource(R.drawable.start_new);
										mLuckyPanView.luckyEnd();
										resDes = "恭喜你抽中"+resText;
										// The 3000 ms delay lets the wheel come to rest; the
										// isFinishing check avoids showing a dialog on a closing
										// activity.
										handler.postDelayed(new Runnable() {

											@Override
											public void run() {
												if (!isFinishing()) {
													RewardDialog();
												}
											}
										}, 3000);
									}
								}
						}
					});
					
				} else {
					// A null result means the request threw or returned nothing; the user is sent
					// back to the info screen.
					Toast.makeText(activity, "服务器请求失败,请稍候重试!",Toast.LENGTH_SHORT).show();
					exitActivity();
				}

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(activity, "服务器连接超时,请稍候重试!",Toast.LENGTH_SHORT).show();
				exitActivity();
			} finally {
				// Runs in every path, including the early exits, so the spinner never stays up.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
					}

				}	
			}
		}
	/**
	 * 抽奖兑换接口
	 */
	class userRewardAddInfoAsy extends AsyncTask<String, Integer, Boolean>{

		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(activity, "",
	                "正在兑换奖品,请稍候....", true);
		}
		@Override
		protected Boolean doInBackground(String... params) {

			try {
				userClient = new UserClient();
				// Every listed key must be present in map; a missing one throws, is caught, and
				// leaves resInfo unchanged.
				resInfo = userClient.userRewarAdd(map.get("rewardId").toString(), map.get("prizeId").toString(),
						Cache.USER_ID, Cache.USER_MDN, "1", resDes, map.get("prizeJifen").toString(),
						map.get("bizId").toString(), map.get("bizType").toString(), map.get("needJifen").toString(), map.get("rewardType").toString());
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				if (!resInfo.isEmpty()) {
					if (resInfo.get("resCode") != null&& resInfo.get("resCode").equals("0000")) {
						// Refreshes the reward time and saves it under reward_time through
						// savaInitParams before returning to the info screen.
						Cache.REWARD_TIME = TimeHelper.getCurrentTime();
						Map<String, Object> rewardInfo = new HashMap<String, Object>();
						rewardInfo.put("reward_time", Cache.REWARD_TIME);
						savaInitParams(rewardInfo);
						Intent intent = new Intent(activity, MyNewInfoActivity.class);
						startActivity(intent);
						finish();
					} else {
						// On failure the user stays on this screen; the reward dialog is already
						// dismissed.
						Toast.makeText(activity, "兑换奖品失败,请稍候重试!",Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(activity, "服务器请求失败,请稍候重试!",Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(activity, "服务器连接超时,请稍候重试!",Toast.LENGTH_SHORT).show();
			} finally {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		}
	}
}
