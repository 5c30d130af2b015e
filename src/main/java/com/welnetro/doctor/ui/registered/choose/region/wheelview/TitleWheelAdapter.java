/*
 * Feeds a wheel picker the strings of R.array.title_item and uses each item's position, as text,
 * for its id, so index 2 gives "2".
 */
package com.welnetro.doctor.ui.registered.choose.region.wheelview;

import android.content.Context;

import com.welnetro.doctor.R;

import java.util.Arrays;
import java.util.List;

/**
 * 头衔
 */
public class TitleWheelAdapter implements WheelAdapter {

    private List<String> titles;

    public TitleWheelAdapter(Context ctx){
        titles = Arrays.asList(ctx.getResources().getStringArray(R.array.title_item));
    }

    @Override
    public int getItemsCount() {
        return titles == null ? 0 : titles.size();
    }

    @Override
    public String getItem(int index) {
        // An index past the end gives null rather than throwing, but a negative index still
        // reaches get and throws.
        return index <= titles.size() -1 ? titles.get(index) : null;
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
