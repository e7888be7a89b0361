/*
 * Collects an eleven-digit phone number and hands it back to the screen that opened this one. The
 * caller supplies two extras: "req", which is reused as the result code, and "user_mdn", which
 * pre-fills the field. Pressing OK returns the typed number in the "res" extra and closes the
 * screen.
 */
package com.bribetor.hfyc.ui.input;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.ui.BaseActivity;
import com.bribetor.hfyc.utils.Constants;
import com.bribetor.hfyc.utils.StringHelper;

public class InputPhone extends BaseActivity {

	private Button bt_ok;
	private EditText editvalue;
	/**
	 * Parsed from the "req" extra in initView and passed to setResult, so the caller can tell
	 * which request this answer belongs to.
	 */
	private int req = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_phone);
		activity = this;
		initView();
	}

	private void initView() {
		initTopPanel(R.id.topPanel, "订购号码", Constants.RIGHT_TYPE_HIDDEN, Constants.LEFT_TYPE_BACK);

		Intent intent = getIntent();
		Bundle ble = intent.getExtras();
		// Both extras must be present, because getSerializable returns null for a missing key and
		// toString would then throw; "req" must also be numeric for parseInt.
		req = Integer.parseInt(ble.getSerializable("req").toString());
		String user_mdn = ble.getSerializable("user_mdn").toString();

		editvalue = (EditText) findViewById(R.id.user_mdn);
		// 自动填写并将焦点设置到文字末尾
		if (!StringHelper.isBlank(user_mdn)) {
			editvalue.setText(user_mdn);
			editvalue.setSelection(user_mdn.length());
		}

		bt_ok = (Button) findViewById(R.id.bt_ok);
		bt_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// The length test runs first, so phoneCheck only sees 11-character input; any
					// other input shows the toast and leaves the screen open.
					if (editvalue.getText().toString().length() == 11
							&& StringHelper.phoneCheck(editvalue.getText().toString())) {
						StringHelper.lengthFilter(activity, editvalue, 11, "输入内容超长");
						Intent callback = new Intent();
						callback.putExtra("res", editvalue.getText().toString());
						activity.setResult(req, callback);
						activity.finish();
					} else {
						showToast("请输入正确的电信号码！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
