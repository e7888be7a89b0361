/*
 * Shows the result of a cancel request as a dialog-styled screen. The "fromflag" extra picks the
 * success or the error layout. A tap on the message area returns the "req" extra as the result
 * code and closes the screen.
 */
package com.bribetor.hfyc.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class UnsubscribeDialogActivity extends BaseActivity{
	private int fromflag;
	private String msg;
	private int req = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unsubscribe_dialog);
		activity = this;
		initView();
	}

	private void initView() {
		Intent intent = getIntent();
		Bundle ble = intent.getExtras();
		// All three extras must be present. Because each goes through toString() and parseInt, a
		// String or an Integer both work: "1" gives 1 and 91 gives 91.
		fromflag = Integer.parseInt(ble.getSerializable("fromflag").toString());
		msg = ble.getSerializable("msg").toString();
		req = Integer.parseInt( ble.getSerializable("req").toString());

		if (fromflag == 1) {// 退订成功
			// Setting the layout again in both branches lets the error branch swap in its own
			// layout. Both layouts need an R.id.msglayout view for the lookup below.
			setContentView(R.layout.unsubscribe_dialog);
			TextView tvmsg = (TextView) findViewById(R.id.msg);
			tvmsg.setText("您所退订的［" + msg + "］流量包自退订之日起次月生效，具体退订结果请以10001短信通知为准！");
	    } else {// 退订失败
			setContentView(R.layout.unsubscribe_dialog_err);

		}


		/***
		 * 点击消息区域时返回结果并关闭页面
		 */
		final RelativeLayout msglayout = (RelativeLayout)findViewById(R.id.msglayout);
		msglayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				activity.setResult(req,intent);
				activity.finish();
			}
		});
		
		
	}
	
	/**
	 * 功能：友盟统计
	 */
	@Override
	public void onResume() {
		super.onResume();
	    // The page name "SplashScreen" is reported here and in onPause; onPageStart and onPageEnd
	    // must use the same name to pair up.
	    MobclickAgent.onPageStart("SplashScreen"); // 统计页面
	    MobclickAgent.onResume(this);          // 统计时长
	}
	
	@Override
	public void onPause() {
		super.onPause();
	    MobclickAgent.onPageEnd("SplashScreen"); // 在 onPause 之前结束页面统计
	    MobclickAgent.onPause(this);
	}
}
