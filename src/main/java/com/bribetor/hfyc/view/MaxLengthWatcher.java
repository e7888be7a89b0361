package com.bribetor.hfyc.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 输入框字数限制：超过 maxLen 的输入被截掉，并在 countView 中显示 "已输入字数/maxLen"。
 */
public class MaxLengthWatcher implements TextWatcher {

	private int maxLen;
	private EditText editText;
	private TextView countView;

	public MaxLengthWatcher(int maxLen, EditText editText, TextView countView) {
		this.maxLen = maxLen;
		this.editText = editText;
		this.countView = countView;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > maxLen) {
			// 删除超出的部分，会再次回调本方法
			int selEnd = editText.getSelectionEnd();
			s.delete(maxLen, s.length());
			editText.setSelection(Math.min(selEnd, s.length()));
			return;
		}
		countView.setText(s.length() + "/" + maxLen);
	}
}
