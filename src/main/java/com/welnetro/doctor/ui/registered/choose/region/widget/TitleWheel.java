/*
 * A LinearLayout that inflates the shared single-wheel selector layout and binds its WheelView to
 * a TitleWheelAdapter, showing five non-cyclic rows with the first row selected. Each constructor
 * saves the context and then runs initView, so every creation path yields a fully wired wheel. Its
 * change listener does nothing, so the selection is read on demand through getArea.
 */
package com.welnetro.doctor.ui.registered.choose.region.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.welnetro.doctor.R;
import com.welnetro.doctor.ui.registered.choose.region.wheelview.OnWheelChangedListener;
import com.welnetro.doctor.ui.registered.choose.region.wheelview.TitleWheelAdapter;
import com.welnetro.doctor.ui.registered.choose.region.wheelview.WheelView;

public class TitleWheel extends LinearLayout {
    private Context context;
    private WheelView wv_title;
    private TitleWheelAdapter titleWheelAdapter;
    private OnWheelChangedListener provinceChangedListener;
    public int screenheight;

    @SuppressLint("NewApi")
    public TitleWheel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public TitleWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public TitleWheel(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        // The layout is attached to this view, so the wheel lookup below is resolved within this
        // view's own children.
        LayoutInflater.from(context).inflate(R.layout.hospital_selector_layout, this, true);

        wv_title = (WheelView) findViewById(R.id.hospital_name);
        titleWheelAdapter = new TitleWheelAdapter(context);
        wv_title.setAdapter(titleWheelAdapter);
        wv_title.setCyclic(false);
        wv_title.setVisibleItems(5);
        wv_title.setCurrentItem(0);
        provinceChangedListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            }
        };
        wv_title.addChangingListener(provinceChangedListener);
    }

    /**
     * Returns the text of the currently selected wheel row, whatever adapter supplied it.
     */
    public String getArea() {
        return wv_title.getCurrentItemValue();
    }
}
