/*
 * A DateWheelDialog whose years run from 1950 to the year current at construction. It keeps the
 * base checkDate, so any date on the wheels is accepted and passed to the OnBirthListener.
 */
package com.welnetro.doctor.ui.dialog.wheelview;

import android.content.Context;

import java.util.Calendar;

/**
 * 选日期的对话框（病历日期等，多为过去的日子）：年份从 1950 年到今年。
 * 用法：new、setDate、show、setDialogTitle、setBirthdayListener。
 */
public class ChangeDataDialog extends DateWheelDialog {

	private OnBirthListener onBirthListener;

	public ChangeDataDialog(Context context) {
		super(context, 1950, Calendar.getInstance().get(Calendar.YEAR));
	}

	public void setBirthdayListener(OnBirthListener onBirthListener) {
		this.onBirthListener = onBirthListener;
	}

	@Override
	protected void onDatePicked(String year, String month, String day) {
		if (onBirthListener != null) {
			onBirthListener.onClick(year, month, day);
		}
	}

	public interface OnBirthListener {
		/** 月、日不补零，例如 "2016"、"5"、"1" */
		void onClick(String year, String month, String day);
	}
}
