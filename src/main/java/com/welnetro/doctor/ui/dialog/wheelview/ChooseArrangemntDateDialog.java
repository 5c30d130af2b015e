/*
 * A DateWheelDialog over the current year and the two after it. Its checkDate override can refuse
 * past dates, and confirmed dates go to the OnBirthListener.
 */
package com.welnetro.doctor.ui.dialog.wheelview;

import android.content.Context;

import com.welnetro.doctor.common.utils.ToastUtil;

import java.util.Calendar;

/**
 * 选回院（安排）日期的对话框：年份从今年起三年。
 * setDate 的第四个参数 canChoosePast 为 false 时，点“确定”选了今天以前的日子会提示并留在对话框里。
 */
public class ChooseArrangemntDateDialog extends DateWheelDialog {

	private OnBirthListener onBirthListener;
	private boolean canChoosePast = true;

	public ChooseArrangemntDateDialog(Context context) {
		super(context, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.YEAR) + 2);
	}

	public void setDate(int year, int month, int day, boolean canChoosePast) {
		// The flag stays in force for all later confirms until the four-argument setDate is called
		// again.
		this.canChoosePast = canChoosePast;
		setDate(year, month, day);
	}

	public void setBirthdayListener(OnBirthListener onBirthListener) {
		this.onBirthListener = onBirthListener;
	}

	@Override
	protected boolean checkDate(int year, int month, int day) {
		if (canChoosePast) {
			return true;
		}
		Calendar today = Calendar.getInstance();
		Calendar picked = Calendar.getInstance();
		// Both calendars are cleared so that only year, month and day are set, which gives
		// midnight. A pick of today is therefore not before start and passes, while yesterday
		// fails.
		picked.clear();
		picked.set(year, month - 1, day);
		Calendar start = Calendar.getInstance();
		start.clear();
		start.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		if (picked.before(start)) {
			ToastUtil.showMessage("不能选择今天以前的日期");
			return false;
		}
		return true;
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
