package com.bribetor.hfyc.view.date;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import com.bribetor.hfyc.R;

import java.util.Calendar;

/**
 * 日期选择对话框(布局 date_time_selector_dialog_layout)：年、月、日三个滚轮，
 * 点"确定"把所选日期按 yyyy-MM-dd 交给 OnSaveListener，点"取消"关闭。
 */
public class DateTimeSelectorDialogBuilder {

	/** 可选的最早年份 */
	private static final int MIN_YEAR = 1900;

	public interface OnSaveListener {
		void onSaveSelectedDate(String selectedDate);
	}

	private Dialog dialog;
	private NumberPicker yearPicker;
	private NumberPicker monthPicker;
	private NumberPicker dayPicker;
	private OnSaveListener onSaveListener;

	public static DateTimeSelectorDialogBuilder getInstance(Context context) {
		return new DateTimeSelectorDialogBuilder(context);
	}

	private DateTimeSelectorDialogBuilder(Context context) {
		dialog = new Dialog(context, R.style.CustomDialog);
		dialog.setContentView(R.layout.date_time_selector_dialog_layout);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		yearPicker = (NumberPicker) dialog.findViewById(R.id.wv_date_of_year);
		monthPicker = (NumberPicker) dialog.findViewById(R.id.wv_date_of_month);
		dayPicker = (NumberPicker) dialog.findViewById(R.id.wv_date_of_day);
		Button okBtn = (Button) dialog.findViewById(R.id.button1);
		Button cancelBtn = (Button) dialog.findViewById(R.id.button2);

		// 默认选中今天
		Calendar today = Calendar.getInstance();
		yearPicker.setMinValue(MIN_YEAR);
		yearPicker.setMaxValue(today.get(Calendar.YEAR));
		yearPicker.setValue(today.get(Calendar.YEAR));
		yearPicker.setWrapSelectorWheel(false);
		monthPicker.setMinValue(1);
		monthPicker.setMaxValue(12);
		monthPicker.setValue(today.get(Calendar.MONTH) + 1);
		dayPicker.setMinValue(1);
		updateDayRange();
		dayPicker.setValue(today.get(Calendar.DAY_OF_MONTH));
		yearPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		monthPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		dayPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		// 年、月变了，日的范围随之变(如2月只有28或29天)
		NumberPicker.OnValueChangeListener rangeListener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDayRange();
			}
		};
		yearPicker.setOnValueChangedListener(rangeListener);
		monthPicker.setOnValueChangedListener(rangeListener);

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (onSaveListener != null) {
					onSaveListener.onSaveSelectedDate(String.format("%04d-%02d-%02d",
							yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue()));
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	private void updateDayRange() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
		dayPicker.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	public void setOnSaveListener(OnSaveListener onSaveListener) {
		this.onSaveListener = onSaveListener;
	}

	public void show() {
		dialog.show();
	}
}
