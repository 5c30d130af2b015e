/*
 * Shows two WheelViews. The period wheel lists R.array.period_ime, and the time wheel lists the
 * half-hour entries for the selected period, taken from PERIOD_HOURS. Turning the period wheel
 * replaces the time list and returns it to its first entry. On confirm, the listener gets the
 * period text and the time text joined with no separator.
 */
package com.welnetro.doctor.ui.dialog.wheelview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.ui.dialog.wheelview.adpater.TextWheelAdapter;
import com.welnetro.doctor.ui.dialog.wheelview.view.OnWheelChangedListener;
import com.welnetro.doctor.ui.dialog.wheelview.view.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选回院时段的对话框（布局 dialog_change_period）：左边滚轮是 R.array.period_ime（上午/下午/晚上），
 * 右边是该时段内每半小时一个时间。选中结果是时段加时间，例如“上午08:30”；
 * 调用方取第 2 到第 6 个字符当时间（"08:30"）。
 */
public class ChangePeriodDialog extends Dialog implements View.OnClickListener {

	/** 上午、下午、晚上各自的起止钟点（含起点，不含终点） */
	private static final int[][] PERIOD_HOURS = { { 8, 12 }, { 12, 18 }, { 18, 22 } };

	private WheelView periodWheel, timeWheel;
	private TextWheelAdapter periodAdapter, timeAdapter;
	private OnPeriodListener onPeriodListener;

	public ChangePeriodDialog(Context context) {
		super(context, R.style.customDialogStyle);
		setContentView(R.layout.dialog_change_period);
		// The window is 85% of the screen width, and its height follows the layout.
		getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(true);

		periodWheel = (WheelView) findViewById(R.id.wv_period);
		timeWheel = (WheelView) findViewById(R.id.wv_period_time);
		periodAdapter = new TextWheelAdapter(context,
				Arrays.asList(context.getResources().getStringArray(R.array.period_ime)));
		periodWheel.setViewAdapter(periodAdapter);
		timeAdapter = new TextWheelAdapter(context, timesOf(0));
		timeWheel.setViewAdapter(timeAdapter);
		periodWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				timeAdapter.setItems(timesOf(newValue));
				// The time list can shrink, from 12 entries for period 1 to 8 for period 2. The
				// wheel first clamps to its new last entry, and this call then moves it to the
				// first one.
				timeWheel.setCurrentItem(0);
			}
		});
		findViewById(R.id.btn_myinfo_sure).setOnClickListener(this);
		findViewById(R.id.btn_myinfo_cancel).setOnClickListener(this);
	}

	/** 第 period 个时段里每半小时的时间，例如 "08:00"、"08:30" */
	private static List<String> timesOf(int period) {
		// An out-of-range period is clamped to the first or last row of PERIOD_HOURS. Period 1
		// covers hours 12 to 17 and gives 12 entries, two per hour.
		int[] hours = PERIOD_HOURS[Math.max(0, Math.min(PERIOD_HOURS.length - 1, period))];
		List<String> times = new ArrayList<String>();
		for (int h = hours[0]; h < hours[1]; h++) {
			times.add(StringUtils.completion(h) + ":00");
			times.add(StringUtils.completion(h) + ":30");
		}
		return times;
	}

	public void setBirthdayListener(OnPeriodListener onPeriodListener) {
		this.onPeriodListener = onPeriodListener;
	}

	@Override
	public void onClick(View v) {
		// Both buttons close the dialog before the listener runs; cancel and outside touches never
		// call the listener.
		dismiss();
		if (v.getId() == R.id.btn_myinfo_sure && onPeriodListener != null) {
			onPeriodListener.onClick(periodAdapter.getItemText(periodWheel.getCurrentItem())
					+ timeAdapter.getItemText(timeWheel.getCurrentItem()));
		}
	}

	public interface OnPeriodListener {
		void onClick(String period);
	}
}
