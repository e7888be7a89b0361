/*
 * Lets the user type feedback of up to 200 characters and send it in the background. A
 * MaxLengthWatcher with a 200 limit is attached to the field. The OK button disables itself and
 * starts AsyOpinionFeedback, which calls SysClient.OpinionFeedback with the cached user id and
 * number and stores the reply in resInfo. onPostExecute then closes the screen on success or
 * re-enables the button on failure.
 */
package com.bribetor.hfyc.ui.input;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.client.sys.SysClient;
import com.bribetor.hfyc.ui.BaseActivity;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.Constants;
import com.bribetor.hfyc.utils.StringHelper;
import com.bribetor.hfyc.view.MaxLengthWatcher;

import java.util.Map;

public class OpinionFeedbackActivity extends BaseActivity {
	private EditText editvalue;
	private TextView inputmsg;
	private Button bt_ok;
	/**
	 * Written by doInBackground and read in onPostExecute; a "resCode" of "0000" is the only
	 * outcome treated as a successful submission.
	 */
	private Map<String, Object> resInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opinionfeedback);
		activity = this;
		Constants.indexStr = "3";
		initView();
	}

	private void initView() {
		initTopPanel(R.id.topPanel, "意见反馈", Constants.RIGHT_TYPE_HIDDEN, Constants.LEFT_TYPE_BACK);

		editvalue = (EditText) findViewById(R.id.inputview);
		inputmsg = (TextView) findViewById(R.id.inputmsg);
		editvalue.addTextChangedListener(new MaxLengthWatcher(200, editvalue, inputmsg));

		bt_ok = (Button) findViewById(R.id.bt_ok);
		bt_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					StringHelper.lengthFilter(activity, editvalue, 200, "输入内容超长");
					// Empty text only shows a toast and keeps the button enabled; text made of
					// spaces is not treated as empty here.
					if (!editvalue.getText().toString().equals("")) {
						// Disabling the button before starting the task stops a second submission
						// while one is running; every failure branch in onPostExecute enables it
						// again.
						bt_ok.setEnabled(false);
						new AsyOpinionFeedback().execute("");
					} else {
						showToast("意见内容不能为空,请输入您的意见！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 意见反馈提交
	private class AsyOpinionFeedback extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				SysClient sysClient = new SysClient();
				resInfo = sysClient.OpinionFeedback(Cache.USER_ID, Cache.USER_MDN, editvalue.getText().toString());
			} catch (Exception e) {
				e.printStackTrace();
				// "0001" means the call threw, while "0000" only means it returned; the server's
				// own verdict is checked afterwards from resInfo.
				return "0001";
			}
			return "0000";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Two separate failures lead to the same toast: the task itself failed, or the
				// server replied without a "0000" resCode.
				if (result.equals("0000")) {
					if (resInfo != null && "0000".equals(resInfo.get("resCode"))) {
						showToast("您的意见已提交!");
						activity.finish();
					} else {
						showToast("您的意见提交失败,请稍后重试!");
						bt_ok.setEnabled(true);
					}
				} else {
					showToast("您的意见提交失败,请稍后重试!");
					bt_ok.setEnabled(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
