/*
 * Shows one month as a grid of day cells and marks each day with the number of arrangements the
 * server reports for it. The `month` field holds the shown month, and `counts` is keyed by the
 * same date strings that `dateString` builds. Both the grid adapter and the network callback read
 * and write these two fields. Paging buttons move `month`, clear `counts`, redraw the grid and
 * request the new month. A late reply for a month that is no longer shown is dropped. Tapping a
 * real day opens that day's arrangement list.
 */
package com.welnetro.doctor.ui.toolkit.hospitalarrange;

import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.toolkit.hospitalarrange.activity.BatchDelArrangeActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 回院日历（工具箱格子 3）：按月显示日历，每天标出已安排的患者数
 * （APIService.getRemindsDoctroDataCount，参数 someMonth 为 yyyy-MM）；
 * 点某一天打开 BatchDelArrangeActivity（extra "dataText" 为 yyyy-MM-dd）看当天的安排。
 */
public class HospitalArrangeAndCalendarActivity extends BaseActivity implements View.OnClickListener {

	private TitleViewBlue title;
	private TextView monthText;
	private GridView calendarGrid;
	/**
	 * The inner adapter reads `month` and `counts` directly, so any change to either must be
	 * followed by `notifyDataSetChanged` to reach the screen.
	 */
	private DayAdapter dayAdapter;

	/** 显示的月份，日固定为 1 号 */
	private Calendar month;
	/** yyyy-MM-dd → 当天安排数 */
	private Map<String, Integer> counts = new HashMap<String, Integer>();

	@Override
	protected int getLayoutID() {
		return R.layout.calendar;
	}

	@Override
	protected void initData() {
		month = Calendar.getInstance();
		// With the day pinned to the 1st, DAY_OF_WEEK gives the weekday of the 1st, which the
		// adapter uses to count leading blanks. Adding or subtracting months also never lands on a
		// day the target month lacks.
		month.set(Calendar.DAY_OF_MONTH, 1);
	}

	@Override
	protected void initView() {
		title = (TitleViewBlue) findViewById(R.id.title);
		monthText = (TextView) findViewById(R.id.calendar_month);
		calendarGrid = (GridView) findViewById(R.id.calendar_grid);
		findViewById(R.id.calendar_prev).setOnClickListener(this);
		findViewById(R.id.calendar_next).setOnClickListener(this);

		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
			@Override
			public void OnLeftClick(int viewId) {
				finish();
			}

			@Override
			public void onRightClick(int viewId) {
			}
		});

		dayAdapter = new DayAdapter();
		calendarGrid.setAdapter(dayAdapter);
		calendarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int day = dayAdapter.getDay(position);
				// Blank cells before the 1st map to day 0. `isEnabled` already disables them, and
				// this check also stops such a click from opening a screen for an invalid date.
				if (day <= 0) {
					return;
				}
				Intent intent = new Intent(HospitalArrangeAndCalendarActivity.this, BatchDelArrangeActivity.class);
				// The extra carries the date in the same yyyy-MM-dd form used as the key of
				// `counts`.
				intent.putExtra("dataText", dateString(day));
				startActivity(intent);
			}
		});
		// Draws the grid and month title right away with no counts; the marks appear once
		// `getMonthCount` returns.
		showMonth();
	}

	@Override
	protected void refreshData() {
		getMonthCount();
	}

	/** 从当天的安排页回来时重新取本月统计 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning from the day screen may have changed the month's arrangements, so the counts
		// are fetched again.
		getMonthCount();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.calendar_prev:
			month.add(Calendar.MONTH, -1);
			break;
		case R.id.calendar_next:
			month.add(Calendar.MONTH, 1);
			break;
		default:
			return;
		}
		// The old month's marks are dropped and the grid redrawn at once, before the new request
		// returns, so the new month never shows stale numbers.
		counts.clear();
		showMonth();
		getMonthCount();
	}

	private String monthString() {
		return month.get(Calendar.YEAR) + "-" + StringUtils.completion(month.get(Calendar.MONTH) + 1);
	}

	private String dateString(int day) {
		return monthString() + "-" + StringUtils.completion(day);
	}

	private void showMonth() {
		monthText.setText(getString(R.string.calendar_month_title, month.get(Calendar.YEAR),
				month.get(Calendar.MONTH) + 1));
		dayAdapter.notifyDataSetChanged();
	}

	private void getMonthCount() {
		if (!checkNetWork()) {
			return;
		}
		// The requested month is captured here so the reply can be matched against whatever month
		// is shown when it arrives.
		final String requested = monthString();
		showDialog();
		APIService.getInstance().getRemindsDoctroDataCount(this, requested, new HttpHandler() {
			@Override
			public void onEnd(String code, String message, JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				// The dialog is hidden before the month check, so it also closes when the reply is
				// discarded.
				hideDialog();
				// 已翻到别的月份时丢掉旧的结果
				if (!requested.equals(monthString())) {
					return;
				}
				// The map is cleared even when the code is not "000" or the body is null, so an
				// unexpected reply shows the month with no marks.
				counts.clear();
				if ("000".equals(code) && resultJo != null) {
					JSONArray list = resultJo.optJSONArray("list");
					int len = list == null ? 0 : list.length();
					for (int i = 0; i < len; i++) {
						JSONObject jo = list.optJSONObject(i);
						if (jo == null) {
							continue;
						}
						String date = jo.optString("date");
						// The server may send a longer timestamp. Cutting to 10 characters turns
						// "yyyy-MM-dd HH:mm:ss" into "yyyy-MM-dd", the form `dateString` uses for
						// lookups.
						if (date.length() > 10) {
							date = date.substring(0, 10);
						}
						int count = jo.optInt("count");
						// Days with a missing, empty or zero count are not stored, so those cells
						// show only the day number.
						if (!StringUtils.isEmpty(date) && count > 0) {
							counts.put(date, count);
						}
					}
				}
				dayAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String errorCode, String errorMsg) {
				super.onFailure(errorCode, errorMsg);
				// A failed request leaves `counts` as it was; for a freshly paged month, that map
				// was already cleared.
				hideDialog();
			}
		});
	}

	/**
	 * 月历格子：先按 1 号是星期几空出若干格（周日在第一列），再排 1 号到月底。
	 */
	private class DayAdapter extends BaseAdapter {

		/**
		 * This gives 0 to 6 blank cells with Sunday in the first column. For example, if the 1st
		 * is a Wednesday, DAY_OF_WEEK is 4 and SUNDAY is 1, so there are 3 blanks.
		 */
		private int getLeadingBlanks() {
			return month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		}

		/** 格子对应的日，空格返回 0 */
		int getDay(int position) {
			// With 3 blanks, position 3 gives 3 - 3 + 1 = day 1. Positions 0 to 2 give values
			// below 1 and fall back to 0.
			int day = position - getLeadingBlanks() + 1;
			return day >= 1 && day <= month.getActualMaximum(Calendar.DAY_OF_MONTH) ? day : 0;
		}

		@Override
		public int getCount() {
			// There is no padding after the last day, so the final row may be short. A 31-day
			// month that starts on a Wednesday has 3 + 31 = 34 cells.
			return getLeadingBlanks() + month.getActualMaximum(Calendar.DAY_OF_MONTH);
		}

		@Override
		public Object getItem(int position) {
			return getDay(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			return getDay(position) > 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView cell = (TextView) convertView;
			if (cell == null) {
				cell = new TextView(HospitalArrangeAndCalendarActivity.this);
				cell.setGravity(Gravity.CENTER);
				// The cell height is 52 dp converted to pixels with the screen density.
				int minHeight = (int) (52 * getResources().getDisplayMetrics().density);
				cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, minHeight));
				cell.setTextSize(15);
			}
			int day = getDay(position);
			if (day <= 0) {
				cell.setText("");
				cell.setBackgroundColor(Color.TRANSPARENT);
				return cell;
			}
			// The key is built the same way as the keys stored from the server reply, so a day
			// shows a count only when both strings match exactly.
			Integer count = counts.get(dateString(day));
			if (count != null) {
				cell.setText(day + "\n" + getString(R.string.calendar_day_count, count));
				cell.setTextColor(0xff2f8ae5);
			} else {
				cell.setText(String.valueOf(day));
				cell.setTextColor(0xff333333);
			}
			// "Today" is read on every bind, so the highlight follows the device clock. It applies
			// only when the shown year and month match the current ones.
			Calendar today = Calendar.getInstance();
			boolean isToday = today.get(Calendar.YEAR) == month.get(Calendar.YEAR)
					&& today.get(Calendar.MONTH) == month.get(Calendar.MONTH)
					&& today.get(Calendar.DAY_OF_MONTH) == day;
			cell.setBackgroundColor(isToday ? 0xffe3effb : Color.TRANSPARENT);
			return cell;
		}
	}
}
