package com.bribetor.hfyc.utils;

import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

import java.text.DecimalFormat;

/**
 * 字符串工具类
 */
public class StringHelper {

	/**
	 * 是否为空：null 或去掉首尾空格后为空串
	 */
	public static boolean isBlank(String str) {
		// trim strips all characters up to and including space, so a string of only whitespace
		// counts as blank.
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * 对象转字符串，null 转为空串
	 */
	public static String convertToString(Object obj) {
		if (obj == null) {
			return "";
		}
		return obj.toString();
	}

	/**
	 * 流量值(单位K)转为带单位的显示值，如 1536 转为 "1.5M"
	 */
	public static String getFlowValue(double flow) {
		// The format keeps at most two decimals and drops trailing zeros. For example, 512 gives
		// "512K", 1500 gives "1.46M" and 2097152 gives "2G".
		DecimalFormat decimal = new DecimalFormat("####.##");
		if (flow / 1024 / 1024 >= 1) {
			return decimal.format(flow / 1024 / 1024) + "G";
		} else if (flow / 1024 >= 1) {
			return decimal.format(flow / 1024) + "M";
		}
		return decimal.format(flow) + "K";
	}

	/**
	 * 输入长度限制，超长时截断到 maxLength 并提示
	 */
	public static void lengthFilter(Context context, EditText editText, int maxLength, String msg) {
		String text = editText.getText().toString();
		if (text.length() > maxLength) {
			editText.setText(text.substring(0, maxLength));
			// The text now has exactly maxLength characters, so this puts the cursor at its end.
			editText.setSelection(maxLength);
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 校验是否为电信手机号码(133/149/153/173/177/180/181/189/191/199号段)
	 */
	public static boolean phoneCheck(String phone) {
		if (phone == null) {
			return false;
		}
		// The whole string must match exactly 11 digits, so spaces or a country prefix fail.
		return phone.matches("^1(33|49|53|7[37]|8[019]|9[19])\\d{8}$");
	}
}
