/*
 * Collects the records of one indicator and turns them into chart points, axis labels and two
 * viewports. The maximum viewport frames every point, and the current viewport shows the newest
 * few. `parseData` must run after the last `add` and before the getters are used, because the
 * lists are only filled there.
 */
package com.welnetro.doctor.ui.toolkit.illnessrecords.bean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;

/**
 * All recorded values of one indicator (flag), ready for one row chart of FlagChartAdapter.
 * Points are added with add() and laid out by parseData(): sorted by date, one x step per record
 * (x = index), labelled with the date on the x axis. The chart keeps the row's viewport and
 * highlighted point here, so they survive row recycling.
 */
public class CaseFlagDataSet {

	/** Number of records the chart shows at once; older ones are reached by scrolling left. */
	private static final int VISIBLE_COUNT = 5;

	/**
	 * Labels show only month and day, so records from different years can carry the same label.
	 */
	private static final SimpleDateFormat LABEL_FORMAT = new SimpleDateFormat("MM-dd", Locale.CHINA);

	private CaseFlag flag;
	private ArrayList<CaseFlagData> dataList = new ArrayList<CaseFlagData>();
	private ArrayList<PointValue> chartList = new ArrayList<PointValue>();
	private ArrayList<AxisValue> axisValues = new ArrayList<AxisValue>();
	private Viewport maxViewport = new Viewport();
	private Viewport currentViewPort = new Viewport();
	private PointValue highLightValue;

	public CaseFlag getFlag() {
		return flag;
	}

	public void setFlag(CaseFlag flag) {
		this.flag = flag;
	}

	public void add(CaseFlagData data) {
		dataList.add(data);
	}

	/**
	 * Rebuilds the points, axis labels and viewports from all data added so far. The current
	 * viewport goes back to the latest records and the highlight is cleared.
	 */
	public void parseData() {
		// The records are sorted in place by their own natural order before their x positions are
		// assigned.
		Collections.sort(dataList);
		chartList.clear();
		axisValues.clear();
		highLightValue = null;
		int size = dataList.size();
		if (size == 0) {
			// With no records, a fixed 0 to 1 box keeps the chart from receiving an empty range.
			maxViewport.set(0, 1, 1, 0);
			currentViewPort.set(maxViewport);
			return;
		}
		float min = Float.MAX_VALUE;
		float max = -Float.MAX_VALUE;
		for (int i = 0; i < size; i++) {
			CaseFlagData data = dataList.get(i);
			float value = (float) data.getValue();
			// The record itself is the chart point: its x becomes its index after sorting, and its
			// y is its value.
			data.set(i, value);
			chartList.add(data);
			axisValues.add(new AxisValue(i).setLabel(LABEL_FORMAT.format(data.getDate())));
			min = Math.min(min, value);
			max = Math.max(max, value);
		}
		// Room above and below the values for the value labels; a flat series gets a band around it.
		float margin = (max - min) * 0.2f;
		// With values 10, 20 and 15, the margin is 2 and the maximum viewport is left -0.5, top
		// 22, right 2.5, bottom 8. When all values are 50, the margin is 10; when all are 0, it is
		// 1.
		if (margin == 0) {
			margin = Math.max(Math.abs(max) * 0.2f, 1f);
		}
		// Half a step on each side keeps the first and last points off the chart edges.
		maxViewport.set(-0.5f, max + margin, size - 0.5f, min - margin);
		// With 3 records, the width is 3 and the whole series is visible. With 12 records, the
		// width is 5, covering x 6.5 to 11.5.
		float width = Math.min(size, VISIBLE_COUNT);
		currentViewPort.set(maxViewport.right - width, maxViewport.top, maxViewport.right, maxViewport.bottom);
	}

	public List<PointValue> getChartList() {
		return chartList;
	}

	public List<AxisValue> getAxisValues() {
		return axisValues;
	}

	/**
	 * The viewport the chart shows; the adapter writes the user's scrolling back into this object.
	 */
	public Viewport getCurrentViewPort() {
		return currentViewPort;
	}

	public Viewport getMaxViewport() {
		return maxViewport;
	}

	/**
	 * A viewport as wide as the current one with the given point in its middle, kept inside the
	 * maximum viewport.
	 */
	public Viewport getViewPortOfIndexCenter(int index, PointValue value) {
		// Example: width 5, with a maximum viewport from -0.5 to 9.5, centring x 8 gives left 5.5.
		// That would end at 10.5, so left is pulled back to 4.5.
		float width = currentViewPort.width();
		float left = value.getX() - width / 2;
		if (left + width > maxViewport.right) {
			left = maxViewport.right - width;
		}
		if (left < maxViewport.left) {
			left = maxViewport.left;
		}
		return new Viewport(left, currentViewPort.top, left + width, currentViewPort.bottom);
	}

	public PointValue getHighLightValue() {
		return highLightValue;
	}

	public void setHighLightValue(PointValue highLightValue) {
		this.highLightValue = highLightValue;
	}

}
