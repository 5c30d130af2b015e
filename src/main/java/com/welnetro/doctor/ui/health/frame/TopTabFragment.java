/*
 * Builds a horizontal strip of equal-width tabs from the TabEntity array given to the constructor.
 * Each tab shows its name, plus a red-point badge when RedPointManage says so. A click goes to
 * onClick, which reads the tab index stored as the view tag, redraws the highlight through
 * selectTab, then passes the index and entity to the optional OnTabSelectListener. The inflated
 * view is built once and reused on later onCreateView calls, so tab views and their tags last as
 * long as the fragment.
 */
package com.welnetro.doctor.ui.health.frame;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetro.doctor.R;

public class TopTabFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private LinearLayout lyTabContainer;
    private OnTabSelectListener listener;
    private int currentIndex = -1;
    private TabEntity[] mTabs;


    public TopTabFragment() {

    }

    /**
     * The array is kept only in a field, not in an arguments bundle, so a fragment created through
     * the no-argument constructor has a null mTabs and addTabs leaves the strip empty.
     */
    public TopTabFragment(TabEntity[] tbs) {
        mTabs = tbs;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation happens once; every later call returns this same cached view.
        if (rootView == null) {
            rootView = createView(inflater, container, savedInstanceState);
        }
        // The cached view may still be attached to the container from an earlier onCreateView. A
        // view can have only one parent, so it is detached here before the framework adds it
        // again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_top_tab, container, false);
        lyTabContainer = (LinearLayout) view.findViewById(R.id.lyTabContainer);
        addTabs();
        // The first tab is highlighted at creation. This must come after addTabs because selectTab
        // finds tab views by their position in lyTabContainer.
        selectTab(0);
        return view;
    }

    private void addTabs() {
        if (mTabs == null || mTabs.length == 0) {

            return;
        }
        LayoutInflater li = LayoutInflater.from(getActivity());
        // The weight sum equals the tab count and each tab gets weight 1, so with 4 tabs each one
        // takes a quarter of the width.
        lyTabContainer.setWeightSum(mTabs.length);
        for (int i = 0, len = mTabs.length; i < len; i++) {
            TabEntity tab = mTabs[i];
            View tabView = li.inflate(R.layout.li_top_tab_item, lyTabContainer, false);
            TextView tvName = (TextView) tabView.findViewById(R.id.tvName);
            TextView tvRedPoint = (TextView) tabView.findViewById(R.id.tvRedPoint);
            tvName.setText(tab.getName());
            if (RedPointManage.getInstance().isShow(tab.getRedPoint())) {
                tvRedPoint.setVisibility(View.VISIBLE);
            } else {
                tvRedPoint.setVisibility(View.GONE);
            }
            // The position is stored as a boxed Integer. onClick unboxes it to find both the tab
            // to highlight and the entity to report.
            tabView.setTag(i);

            tabView.setOnClickListener(this);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            lyTabContainer.addView(tabView, lp);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public OnTabSelectListener getListener() {
        return listener;
    }

    public void setListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public void selectTab(int index) {

        if (index == currentIndex || mTabs == null) {
            return;
        }
        // Child views are matched to entities by position, so the container must hold exactly the
        // views addTabs added, in the same order. Only the child at index is selected and shows
        // its indicator; for example, index 5 with 3 tabs clears all of them.
        for (int i = 0, len = mTabs.length; i < len; i++) {
            TabEntity entity = mTabs[i];
            View tabView = lyTabContainer.getChildAt(i);
            TextView tvIndicator = (TextView) tabView.findViewById(R.id.tvIndicator);
            if (i == index) {
                tabView.setSelected(true);
                tvIndicator.setVisibility(View.VISIBLE);

            } else {
                tabView.setSelected(false);
                tvIndicator.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // selectTab runs before the listener, so the strip already shows the new tab when onSelect
        // is called.
        Integer i = (Integer) v.getTag();
        selectTab(i);
        if (listener != null) {
            TabEntity tab = mTabs[i];
            listener.onSelect(i, tab);
        }
    }

    public interface OnTabSelectListener {
        void onSelect(int index, TabEntity tab);
    }

}
