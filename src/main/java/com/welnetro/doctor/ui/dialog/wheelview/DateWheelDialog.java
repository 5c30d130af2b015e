/*
 * Base class for the date dialogs: a year wheel from firstYear to lastYear, a cyclic month wheel,
 * and a cyclic day wheel whose list is rebuilt for each month's length. A changing listener on the
 * year and month wheels calls updateDays, so the day count follows every turn, and setDate uses
 * the same path. Subclasses choose the year range, may veto the pick in checkDate, and receive it
 * in onDatePicked after the dialog closes.
 */
package com.welnetro.doctor.ui.dialog.wheelview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.ui.dialog.wheelview.adpater.TextWheelAdapter;
import com.welnetro.doctor.ui.dialog.wheelview.view.OnWheelChangedListener;
import com.welnetro.doctor.ui.dialog.wheelview.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 年、月、日三个滚轮的选日期对话框（布局 dialog_myinfo_changebirth）。
 * 月份从 1 开始；年或月变了，日的滚轮按当月天数重排。点“确定”把选中的年月日交给子类。
 */
abstract class DateWheelDialog extends Dialog implements View.OnClickListener {

	private TextView titleText;
	private WheelView yearWheel, monthWheel, dayWheel;
	private TextWheelAdapter yearAdapter, monthAdapter, dayAdapter;

	private int firstYear;
	private int lastYear;

	DateWheelDialog(Context context, int firstYear, int lastYear) {
		super(context, R.style.customDialogStyle);
		this.firstYear = firstYear;
		this.lastYear = lastYear;
		setContentView(R.layout.dialog_myinfo_changebirth);
		getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(true);

		titleText = (TextView) findViewById(R.id.titleText);
		yearWheel = (WheelView) findViewById(R.id.wv_birth_year);
		monthWheel = (WheelView) findViewById(R.id.wv_birth_month);
		dayWheel = (WheelView) findViewById(R.id.wv_birth_day);
		findViewById(R.id.btn_myinfo_sure).setOnClickListener(this);
		findViewById(R.id.btn_myinfo_cancel).setOnClickListener(this);

		yearAdapter = new TextWheelAdapter(context, yearTexts());
		yearWheel.setViewAdapter(yearAdapter);
		List<String> months = new ArrayList<String>();
		for (int m = 1; m <= 12; m++) {
			months.add(m + "月");
		}
		monthAdapter = new TextWheelAdapter(context, months);
		monthWheel.setViewAdapter(monthAdapter);
		monthWheel.setCyclic(true);
		dayAdapter = new TextWheelAdapter(context, dayTexts(31));
		dayWheel.setViewAdapter(dayAdapter);
		dayWheel.setCyclic(true);

		OnWheelChangedListener daysUpdater = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		// The listeners are added before the first setDate, so the day list already fits today's
		// month when the dialog opens.
		yearWheel.addChangingListener(daysUpdater);
		monthWheel.addChangingListener(daysUpdater);

		Calendar today = Calendar.getInstance();
		setDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
	}

	private List<String> yearTexts() {
		List<String> years = new ArrayList<String>();
		for (int y = firstYear; y <= lastYear; y++) {
			years.add(y + "年");
		}
		return years;
	}

	private static List<String> dayTexts(int days) {
		List<String> list = new ArrayList<String>();
		for (int d = 1; d <= days; d++) {
			list.add(d + "日");
		}
		return list;
	}

	/**
	 * Clearing first means no day or time fields from now remain. getActualMaximum then gives the
	 * month's length, for example 29 for February 2016 and 28 for February 2015.
	 */
	private static int daysOfMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	private void updateDays() {
		int days = daysOfMonth(getYear(), getMonth());
		// The list is rebuilt only when its length changes. setItems makes the day wheel clamp to
		// its new last row, and setCurrentItem then sets the clamped day. Example: 31 March turned
		// to February 2015 gives 28 days and day 28.
		if (dayAdapter.getItemsCount() != days) {
			int day = Math.min(getDay(), days);
			dayAdapter.setItems(dayTexts(days));
			dayWheel.setCurrentItem(day - 1);
		}
	}

	/**
	 * 滚轮停在给定日期（month 从 1 开始）；年份不在范围内时把范围扩到它。
	 */
	public void setDate(int year, int month, int day) {
		// Widening keeps every year already listed. Because the year index counts from firstYear,
		// the wheel is set again right after the list changes.
		if (year < firstYear || year > lastYear) {
			firstYear = Math.min(firstYear, year);
			lastYear = Math.max(lastYear, year);
			yearAdapter.setItems(yearTexts());
		}
		month = Math.max(1, Math.min(12, month));
		yearWheel.setCurrentItem(year - firstYear);
		monthWheel.setCurrentItem(month - 1);
		updateDays();
		// The day is clamped after updateDays, so the limit is the length of the month just
		// chosen; day 31 in month 4 becomes 30.
		day = Math.max(1, Math.min(dayAdapter.getItemsCount(), day));
		dayWheel.setCurrentItem(day - 1);
	}

	public void setDialogTitle(String title) {
		titleText.setText(title);
	}

	protected int getYear() {
		return firstYear + yearWheel.getCurrentItem();
	}

	protected int getMonth() {
		return monthWheel.getCurrentItem() + 1;
	}

	protected int getDay() {
		return dayWheel.getCurrentItem() + 1;
	}

	/**
	 * 点“确定”时检查所选日期；返回 false 时对话框不关闭。
	 */
	protected boolean checkDate(int year, int month, int day) {
		return true;
	}

	/** 选好的年、月、日（不补零） */
	protected abstract void onDatePicked(String year, String month, String day);

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_myinfo_sure) {
			int year = getYear();
			int month = getMonth();
			int day = getDay();
			// A false result returns before dismiss, so the dialog stays open with the wheels
			// unchanged.
			if (!checkDate(year, month, day)) {
				return;
			}
			dismiss();
			onDatePicked(String.valueOf(year), String.valueOf(month), String.valueOf(day));
		} else {
			dismiss();
		}
	}
}
