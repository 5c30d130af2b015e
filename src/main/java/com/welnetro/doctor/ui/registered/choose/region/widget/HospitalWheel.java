/*
 * A LinearLayout that inflates the shared single-wheel selector layout and binds its WheelView to
 * a HospitalProvinceWheelAdapter, showing five non-cyclic rows with the first row selected. Every
 * constructor stores the context before calling initView, because initView needs it for inflating
 * and for building the adapter. The change listener registered on the wheel has an empty body, so
 * selection changes are only seen by calling getArea.
 */
package com.welnetro.doctor.ui.registered.choose.region.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.welnetro.doctor.R;
import com.welnetro.doctor.ui.registered.choose.region.wheelview.HospitalProvinceWheelAdapter;
import com.welnetro.doctor.ui.registered.choose.region.wheelview.OnWheelChangedListener;
import com.welnetro.doctor.ui.registered.choose.region.wheelview.WheelView;

public class HospitalWheel extends LinearLayout {
    private Context context;
    private WheelView hospitalWheel;
    private HospitalProvinceWheelAdapter hospitalProvinceWheelAdapter;
    private OnWheelChangedListener provinceChangedListener;
    public int screenheight;

    @SuppressLint("NewApi")
    public HospitalWheel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public HospitalWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public HospitalWheel(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflating with attachToRoot true makes this view the parent of the layout's contents, so
        // the lookup below searches this view's own children.
        LayoutInflater.from(context).inflate(R.layout.hospital_selector_layout, this, true);

        hospitalWheel = (WheelView) findViewById(R.id.hospital_name);
        hospitalProvinceWheelAdapter = new HospitalProvinceWheelAdapter(context);
        hospitalWheel.setAdapter(hospitalProvinceWheelAdapter);
        hospitalWheel.setCyclic(false);
        hospitalWheel.setVisibleItems(5);
        hospitalWheel.setCurrentItem(0);
        provinceChangedListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            }
        };
        hospitalWheel.addChangingListener(provinceChangedListener);
    }

    /**
     * Returns the current row's text as the WheelView reports it, after any scrolling the user has
     * done.
     */
    public String getArea() {
        return hospitalWheel.getCurrentItemValue();
    }
}
