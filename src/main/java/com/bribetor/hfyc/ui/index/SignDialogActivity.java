/*
 * Shows a sign-in result dialog whose message and points come from the starting Intent. A tap
 * closes it, first opening the lottery screen if the signDraw extra is exactly "true". Page start
 * and end are reported to the analytics agent under the name "SplashScreen" in onResume and
 * onPause.
 */
package com.bribetor.hfyc.ui.index;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.ui.BaseActivity;
import com.bribetor.hfyc.ui.SignRoateLottoryActivity;
import com.bribetor.hfyc.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

public class SignDialogActivity extends BaseActivity {
	private String msg , jifen;
	private int fromflag ;
	private int req = 0;
	private String signDraw="";
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_dialog);
		// The inherited activity field is set before initView, because the click listener below
		// uses it to start the lottery screen and to finish.
		activity = this;
		initView();
		
	}
	
	private void initView() {
		Intent intent = this.getIntent();
		Bundle ble = intent.getExtras();
		// All four extras must be present, since toString is called on each value, and "req" must
		// be integer text or parseInt throws.
		msg = ble.getSerializable("msg").toString();
		jifen= ble.getSerializable("jifen").toString();
		req = Integer.parseInt(ble.getSerializable("req").toString());
		signDraw = ble.getSerializable("signDraw").toString();
		TextView tvjifen = (TextView) findViewById(R.id.jifen);
		tvjifen.setText(jifen);
		TextView tvsign_msg = (TextView) findViewById(R.id.sign_msg);
		tvsign_msg.setText(msg);
		
		RelativeLayout dialog_button_ok = (RelativeLayout) findViewById(R.id.msglayout);
		
		dialog_button_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//处理转盘签到 
				//有转盘 进入抽奖界面 
				if(StringHelper.isNotBlank(signDraw)){
					if("true".equals(signDraw)){
						Intent intent = new Intent(activity,SignRoateLottoryActivity.class);
						activity.startActivity(intent);
					}
				}
				activity.finish();
			}
		});
	}
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen"); //统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}
}
