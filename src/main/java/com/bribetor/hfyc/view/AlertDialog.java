package com.bribetor.hfyc.view;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bribetor.hfyc.R;

/**
 * 自定义提示框(布局 alert_dialog_new)：标题、内容和左右两个按钮。
 * 创建即显示，按钮的文字和点击事件用链式的 set 方法设置；按钮的点击事件自行调用 dismiss()。
 */
public class AlertDialog {

	private android.app.AlertDialog dialog;
	private TextView titleView;
	private TextView msgView;
	private Button leftBtn;
	private Button rightBtn;

	public AlertDialog(Context context) {
		dialog = new android.app.AlertDialog.Builder(context).create();
		// show() must come before window.setContentView. The dialog installs its own content when
		// first shown and would replace the custom layout.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.alert_dialog_new);
		titleView = (TextView) window.findViewById(R.id.alert_dialog_title_tv);
		msgView = (TextView) window.findViewById(R.id.alert_dialog_content_tv);
		leftBtn = (Button) window.findViewById(R.id.alert_dialog_left_btn);
		rightBtn = (Button) window.findViewById(R.id.alert_dialog_right_btn);
	}

	public AlertDialog setTitle(String title) {
		titleView.setText(title);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		msgView.setText(msg);
		return this;
	}

	public AlertDialog setLeftBtnText(String text) {
		leftBtn.setText(text);
		return this;
	}

	public AlertDialog setRightBtnText(String text) {
		rightBtn.setText(text);
		return this;
	}

	/**
	 * Clicking a button does not dismiss the dialog. The listener has to call dismiss() itself.
	 */
	public AlertDialog setLeftBtnListener(View.OnClickListener listener) {
		leftBtn.setOnClickListener(listener);
		return this;
	}

	public AlertDialog setRightBtnListener(View.OnClickListener listener) {
		rightBtn.setOnClickListener(listener);
		return this;
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
