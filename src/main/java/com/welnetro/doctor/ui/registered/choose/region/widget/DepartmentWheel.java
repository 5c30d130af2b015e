/*
 * A LinearLayout that inflates the shared single-wheel selector layout and binds its WheelView to
 * a DepartmentWheelAdapter, showing five non-cyclic rows with the first row selected. Every
 * constructor stores the context and then calls initView, so the wheel is ready whether the view
 * comes from XML or from code. The registered change listener has an empty body, so a scroll
 * triggers nothing here and callers read the choice through getArea.
 */
package com.welnetro.doctor.ui.registered.choose.region.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.welnetro.doctor.R;
import com.welnetro.doctor.ui.registered.choose.region.wheelview.DepartmentWheelAdapter;
import com.welnetro.doctor.ui.registered.choose.region.wheelview.OnWheelChangedListener;
import com.welnetro.doctor.ui.registered.choose.region.wheelview.WheelView;

public class DepartmentWheel extends LinearLayout {
    private Context context;
    private WheelView wv_province;
    private DepartmentWheelAdapter departmentWheelAdapter;
    private OnWheelChangedListener provinceChangedListener;
    public int screenheight;

    @SuppressLint("NewApi")
    public DepartmentWheel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public DepartmentWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public DepartmentWheel(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        // attachToRoot is true, so the layout's children become children of this LinearLayout;
        // that is why findViewById on this view finds the wheel.
        LayoutInflater.from(context).inflate(R.layout.hospital_selector_layout, this, true);

        wv_province = (WheelView) findViewById(R.id.hospital_name);
        departmentWheelAdapter = new DepartmentWheelAdapter(context);
        wv_province.setAdapter(departmentWheelAdapter);
        wv_province.setCyclic(false);
        wv_province.setVisibleItems(5);
        wv_province.setCurrentItem(0);
        provinceChangedListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            }
        };
        wv_province.addChangingListener(provinceChangedListener);
    }

    /**
     * Returns the text of the row currently selected on the wheel, as reported by the WheelView,
     * not an index.
     */
    public String getArea() {
        return wv_province.getCurrentItemValue();
    }
}
