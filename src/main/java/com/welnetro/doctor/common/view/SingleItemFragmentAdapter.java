/*
 * Gives a list exactly one row, whose view is an inflated container layout, and places a given
 * fragment in the container with id addID. Construction fixes either a host activity or a parent
 * fragment. getView inflates the container once and registers a global-layout listener, which adds
 * the fragment through the activity's support manager or the parent's child manager. The
 * fragmentAdded flag limits that add to once per adapter, even though the listener stays
 * registered and runs on every layout pass.
 */
package com.welnetro.doctor.common.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;

import com.welnetro.doctor.R;

public class SingleItemFragmentAdapter extends BaseAdapter {
    private Fragment parentFrg;

    private boolean fragmentAdded = false;

    private int layout;
    private int addID;
    private Fragment fragment;

    private FragmentActivity fa;


    public SingleItemFragmentAdapter(Fragment frg, int layout, int addID, Fragment fragment) {
        this.parentFrg = frg;
        this.layout = layout;
        this.addID = addID;
        this.fragment = fragment;
    }

    public SingleItemFragmentAdapter(FragmentActivity fa, int layout, int addID
            , Fragment fragment) {
        this.fa = fa;
        this.layout = layout;
        this.addID = addID;
        this.fragment = fragment;
    }

    /**
     * These two constructors use the shared single-item container layout and its container id.
     */
    public SingleItemFragmentAdapter(FragmentActivity fa, Fragment fragment) {
        this(fa, R.layout.li_single_item_container, R.id.container, fragment);
    }


    public SingleItemFragmentAdapter(Fragment frg, Fragment fragment) {
        this(frg, R.layout.li_single_item_container, R.id.container, fragment);

    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // The single row carries no data, so a fresh placeholder object is returned.
        return new Object();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The activity is used when it is set. A parent fragment is used only while it is
            // added, and otherwise context stays null.
            Context context = null;
            if (fa != null) {
                context = fa;
            } else if (parentFrg != null && parentFrg.isAdded()) {
                context = parentFrg.getActivity();
            }
            convertView = View.inflate(context,
                    layout, null);

            ViewTreeObserver vto = convertView.getViewTreeObserver();
            // The add waits for a layout pass so that the inflated container is already in the
            // hierarchy when the transaction looks up addID.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    FragmentManager fm = null;
                    if (fa != null) {
                        fm = fa.getSupportFragmentManager();
                    } else if (parentFrg != null && parentFrg.isAdded()) {
                        fm = parentFrg.getChildFragmentManager();
                    }

                    if (fm != null) {
                        FragmentTransaction ft = fm.beginTransaction();
                        // 只在容器中还没有该fragment时添加一次
                        if (fm.findFragmentById(addID)!=fragment&&!fragmentAdded) {
                            ft.add(addID, fragment);
                            ft.commit();
                            fragmentAdded=true;
                        }
                    }
                }

            });
        }

        return convertView;
    }
}
