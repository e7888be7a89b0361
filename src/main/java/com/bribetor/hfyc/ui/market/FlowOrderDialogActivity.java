/*
 * Shows the result of a data-package order as a one-button dialog. It reads the extras fromflag,
 * msg and req, chooses a success or an error layout, and fills its text. Tapping msglayout returns
 * req as the result code and closes the screen.
 */
package com.bribetor.hfyc.ui.market;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class FlowOrderDialogActivity extends BaseActivity {

	private int fromflag;

	private String msg;
	/**
	 * Result code handed back to the caller when the dialog is dismissed. It stays 0 until
	 * initView reads the req extra.
	 */
	private int req = 0; // 返回结果码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flow_order_dialog);
		activity = this;
		initView();
	}

	/**
	 * 初始化组件数据
	 */
	private void initView() {
		Intent intent = getIntent();
		Bundle ble = intent.getExtras();
		// Each extra goes through getSerializable and toString, so an Integer 1 and a String "1"
		// both parse. A missing key throws NullPointerException, and a non-numeric value throws
		// NumberFormatException.
		fromflag = Integer.parseInt(ble.getSerializable("fromflag")
				.toString());
		msg = ble.getSerializable("msg").toString();
		req = Integer.parseInt(ble.getSerializable("req").toString());

		// Only fromflag 1 wraps msg in the acceptance sentence. Any other value shows msg verbatim
		// on the error layout.
		if (fromflag == 1) { // 正确返回结果
			setContentView(R.layout.flow_order_dialog);
			TextView tvmsg = (TextView) findViewById(R.id.msg);
			tvmsg.setText("您所定制的［" + msg + "］流量包业务请求已经受理，具体结果请以10001短信通知为准！");
		} else { // 异常结果
			setContentView(R.layout.flow_order_dialog_err);
			TextView tvmsg = (TextView) findViewById(R.id.msg);
			tvmsg.setText(msg);
		}

		// Both layouts need the msg and msglayout ids, since the lookups run after the layout is
		// chosen.
		RelativeLayout dialog_button_ok = (RelativeLayout) findViewById(R.id.msglayout);
		dialog_button_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				// The empty Intent means the caller's onActivityResult receives req with no
				// extras.
				FlowOrderDialogActivity.this.activity.setResult(req,
						mIntent);
				FlowOrderDialogActivity.this.activity.finish();
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}
}
