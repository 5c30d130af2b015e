/*
 * Shows a list of provinces for choosing where a hospital is located, and passes the chosen
 * province on to CityActivity. initView loads the province names from resources and wraps them
 * through DoctorInfoManagerUtil into adapter items. On a tap, it tags the tapped item with the
 * city string-array ID from PROVINCES at the same position, then starts CityActivity and closes
 * this screen. The hospital-selection flag read in initData is forwarded unchanged.
 */
package com.welnetro.doctor.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.common.SelectSomethingAdapter;
import com.welnetro.doctor.ui.me.bean.DoctorInfoBean;
import com.welnetro.doctor.ui.me.utils.DoctorInfoManagerUtil;

import java.util.Arrays;
import java.util.List;

/**
 * @Description: 省份选择页面
 */
public class ProvinceActivity extends BaseActivity {

    /**
     * Intent extra key under which the tapped DoctorInfoBean is handed to CityActivity.
     */
    public static final String PROVINCE = "province";
    private List<String> provinces;
    /**
     * Read from the "selectHospital" extra (default false) and forwarded to CityActivity under the
     * key "formSelectHospital".
     */
    private boolean formSelectHospital;

    /**
     * Resource IDs of per-province city arrays, indexed by list position: the row at position i is
     * given PROVINCES[i], so this order must match the order of R.array.province_item. It holds 30
     * entries.
     */
    private final int[] PROVINCES = {R.array.beijin_province_item, R.array.tianjin_province_item,
            R.array.hebei_province_item, R.array.shanxi1_province_item, R.array.neimenggu_province_item
            , R.array.liaoning_province_item, R.array.jilin_province_item, R.array.heilongjiang_province_item,
            R.array.shanghai_province_item, R.array.jiangsu_province_item, R.array.zhejiang_province_item,
            R.array.anhui_province_item, R.array.fujian_province_item, R.array.jiangxi_province_item,
            R.array.shandong_province_item, R.array.henan_province_item, R.array.hubei_province_item,
            R.array.hunan_province_item, R.array.guangdong_province_item, R.array.hainan_province_item,
            R.array.guangxi_province_item, R.array.gansu_province_item, R.array.shanxi2_province_item,
            R.array.xinjiang_province_item, R.array.qinghai_province_item, R.array.ningxia_province_item,
            R.array.chongqing_province_item, R.array.sichuan_province_item, R.array.guizhou_province_item,
            R.array.yunnan_province_item};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        formSelectHospital = getIntent().getBooleanExtra("selectHospital", false);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_select_something;
    }

    @Override
    protected void initView() {
        TitleViewBlue title = findViewById(R.id.title);
        ListView provincesListView = findViewById(R.id.select_list);
        provincesListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        provinces = Arrays.asList(getResources().getStringArray(R.array.province_item));
        // The adapter items come from DoctorInfoManagerUtil.getInfo, and the click handler below
        // casts each one back to DoctorInfoBean.
        final SelectSomethingAdapter provincesAdapter = new SelectSomethingAdapter(ProvinceActivity.this, DoctorInfoManagerUtil.getInfo(provinces), 1);
        provincesListView.setAdapter(provincesAdapter);
        provincesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Bounds guard: with 30 IDs, positions 0 to 29 go on and any later row is ignored,
                // so PROVINCES[position] cannot go out of range.
                if (position <= PROVINCES.length - 1) {
                    DoctorInfoBean doctorInfoBean = (DoctorInfoBean) provincesAdapter.getItem(position);
                    Intent intent = new Intent(ProvinceActivity.this, CityActivity.class);
                    doctorInfoBean.setArryID(PROVINCES[position]);
                    intent.putExtra(PROVINCE, doctorInfoBean);
                    intent.putExtra("formSelectHospital", formSelectHospital);
                    startActivity(intent);
                    // Finishing here takes the province list off the back stack, so going back
                    // from CityActivity skips this screen.
                    finish();
                }
            }
        });

        title.setTitleString("选择医院所在省");
        title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
            @Override
            public void onRightClick(int id) {
            }

            @Override
            public void OnLeftClick(int id) {
                ProvinceActivity.this.finish();
            }
        });
    }

    /**
     * Nothing to reload; the list is built once from resources in initView.
     */
    @Override
    protected void refreshData() {

    }

}
