/*
 * Pull-to-refresh list whose inner list is a ChartListView rather than a plain ListView.
 * PatientConditionFragment depends on this when it casts getRefreshableView() to ChartListView.
 * The constructors only pass their arguments to the parent.
 */
package com.welnetro.doctor.ui.health;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welnetro.doctor.ui.toolkit.illnessrecords.view.ChartListView;

public class PullToRefreshChartListView extends PullToRefreshListView {

    public PullToRefreshChartListView(Context context) {
        super(context);
    }

    public PullToRefreshChartListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshChartListView(Context context, PullToRefreshBase.Mode mode) {
        super(context, mode);
    }

    public PullToRefreshChartListView(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.AnimationStyle style) {
        super(context, mode, style);
    }


    /**
     * The library calls this factory to build the wrapped list, and the layout's attributes go to
     * the ChartListView.
     */
    @Override
    protected ListView createListView(Context context,
                                      AttributeSet attrs) {
        ListView lv;
        lv = new ChartListView(context, attrs);
        return lv;
    }
}
