package com.bribetor.hfyc.view;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.hfyc.R;

/**
 * 加载中对话框：旋转的加载图标加一行提示文字(布局 common_loading_dialog)。
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 显示加载对话框
	 * @param title 标题(对话框无标题栏，不显示)
	 * @param message 提示文字
	 * @param cancelable 是否可按返回键取消
	 */
	public static CustomProgressDialog show(Context context, CharSequence title, CharSequence message, boolean cancelable) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setTitle(title);
		// The layout must be set before findViewById, or the lookup finds no view.
		dialog.setContentView(R.layout.common_loading_dialog);
		TextView tipText = (TextView) dialog.findViewById(R.id.common_loading_dialog_tv);
		tipText.setText(message);
		dialog.setCancelable(cancelable);
		// Touching outside never closes the dialog. Only the back key can, and only when
		// cancelable.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 显示时转动加载图标
		ImageView loadingImg = (ImageView) findViewById(R.id.common_loading_dialog_iv);
		// The animation starts in onStart, so a dialog shown again after being dismissed spins
		// again.
		loadingImg.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.loading));
	}

	@Override
	protected void onStop() {
		ImageView loadingImg = (ImageView) findViewById(R.id.common_loading_dialog_iv);
		// The animation is cleared before super.onStop so the icon stops as the dialog hides.
		loadingImg.clearAnimation();
		super.onStop();
	}
}
