/*
 * Feeds a wheel picker the strings of R.array.dept_item and uses each item's position, as text,
 * for its id, so index 3 gives "3".
 */
package com.welnetro.doctor.ui.registered.choose.region.wheelview;

import android.content.Context;

import com.welnetro.doctor.R;

import java.util.Arrays;
import java.util.List;

/**
 * 科室
 */
public class DepartmentWheelAdapter implements WheelAdapter {

    private List<String> depts;

    public DepartmentWheelAdapter(Context ctx){
        depts = Arrays.asList(ctx.getResources().getStringArray(R.array.dept_item));
    }

    @Override
    public int getItemsCount() {
        return depts == null ? 0 : depts.size();
    }

    @Override
    public String getItem(int index) {
        // An index past the end gives null rather than throwing, but a negative index still
        // reaches get and throws.
        return index <= depts.size() -1 ? depts.get(index) : null;
    }

    @Override
    public int getMaximumLength() {
        return 7;
    }

    @Override
    public String getCurrentId(int index) {
        return index + "";
    }
}
