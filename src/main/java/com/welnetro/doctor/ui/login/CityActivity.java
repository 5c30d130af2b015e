/*
 * Shows the cities of a province picked on an earlier screen and hands the picked city on to
 * HospitalActivity. The province arrives as a serializable DoctorInfoBean under the "province"
 * extra, and its array id does two jobs: it names the string-array resource whose entries become
 * the rows, and a switch uses it to choose one of the per-province int arrays below. A row tap
 * looks up the same position in that int array, stores the resource id found there on the row's
 * bean, and starts HospitalActivity with the province bean, the city bean and the
 * formSelectHospital flag. The list rows and the int array are matched only by position, so their
 * orders must agree.
 */
package com.welnetro.doctor.ui.login;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.common.SelectSomethingAdapter;
import com.welnetro.doctor.ui.me.bean.DoctorInfoBean;
import com.welnetro.doctor.ui.me.utils.DoctorInfoManagerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @Title: CityActivity.java
 * @Package com.welnetro.doctor.ui.login
 */
public class CityActivity extends BaseActivity {
    /**
     * Extra key under which the tapped city's DoctorInfoBean is sent to HospitalActivity.
     */
    public static final String CITY = "com.welnetro.doctor.ui.login.CityActivity.city";

    public static final String CITY_ID = "com.welnetro.doctor.ui.login.CityActivity.city_id";

    /**
     * Each per-province array holds one resource id per city, in the same order as the city names
     * in that province's string array, because a tap on row i reads element i; one-element arrays
     * such as this one cover only row 0.
     */
    private final int[] beiJing = {R.array.beijingshi};

    private final int[] tianJing = {R.array.tianjinshi};

    /**
     * With this array chosen, row 0 maps to R.array.shijiazhuangshi and row 2 to
     * R.array.baodingshi; its 11 ids must line up with 11 names in the Hebei string array.
     */
    private final int[] heBei = {R.array.shijiazhuangshi, R.array.handanshi, R.array.baodingshi, R.array.qinhuangdaoshi,
            R.array.zhangjiakoushi, R.array.tangshanshi, R.array.cangzhoushi, R.array.xingtaishi, R.array.langfangshi,
            R.array.hengshuishi, R.array.chengdeshi};

    private final int[] shanXi1 = {R.array.taiyuanshi, R.array.datongshi, R.array.changzhishi, R.array.yunchengshi,
            R.array.jinchengshi, R.array.yangquanshi, R.array.jinzhongshi, R.array.linfenshi, R.array.lvliangshi,
            R.array.sxsuzhoushi, R.array.sxqizhoushi};

    private final int[] neiMengGu = {R.array.huhehaoteshi, R.array.baotoushi, R.array.chifengshi,
            R.array.hulunbeiershi, R.array.e_erduosishi, R.array.tongliaoshi, R.array.xing_anmeng, R.array.wuhaishi,
            R.array.wulanchabushi, R.array.bayannaoershi};

    private final int[] liaoNing = {R.array.shenyangshi, R.array.dalianshi, R.array.anshanshi, R.array.jinzhoushi,
            R.array.liaoyangshi, R.array.fushunshi, R.array.fuxinshi, R.array.benxishi, R.array.yingkoushi,
            R.array.chaoyangshi, R.array.dandongshi, R.array.tielingshi, R.array.panjinshi, R.array.huludaoshi};

    private final int[] jiLin = {R.array.changchunshi, R.array.jilinshi, R.array.yanbianshi, R.array.tonghuashi,
            R.array.baichengshi, R.array.songyuanshi, R.array.sipingshi, R.array.liaoyuanshi, R.array.baishanshi};

    private final int[] heiLongJiang = {R.array.ha_erbinshi, R.array.daqingshi, R.array.qiqiha_ershi,
            R.array.jiamusishi, R.array.mudanjiangshi, R.array.heiheshi, R.array.hegangshi, R.array.jixishi,
            R.array.dxalshi, R.array.sysshi, R.array.yichunshi, R.array.suihuashi, R.array.qitaiheshi};

    private final int[] shangHai = {R.array.shanghaishi};

    private final int[] jiangSu = {R.array.nanjingshi, R.array.suzhoushi, R.array.xuzhoushi, R.array.wuxishi,
            R.array.yanchengshi, R.array.yangzhoushi, R.array.nantongshi, R.array.changzhoushi, R.array.huai_anshi,
            R.array.taizhoushi, R.array.zhenjiangshi, R.array.suqianshi, R.array.lianyungangshi,};

    private final int[] zheJiang = {R.array.hangzhoushi, R.array.ningboshi, R.array.wenzhoushi, R.array.jinhuashi,
            R.array.shaoxingshi, R.array.jiaxingshi, R.array.taizhoushi_1, R.array.huzhoushi, R.array.lishuishi,
            R.array.zhousahnshi, R.array.quzhoushi};

    private final int[] anHui = {R.array.hefeishi, R.array.anqingshi, R.array.bengbushi, R.array.wuhushi,
            R.array.huainanshi, R.array.chaohushi, R.array.fuyangshi, R.array.lu_anshi, R.array.xuanchengshi,
            R.array.tonglingshi, R.array.chuzhoushi, R.array.chizhoushi, R.array.huangshanshi, R.array.bozhoushi,
            R.array.ma_anshanshi, R.array.huaibeishi, R.array.ahsuzhoushi};

    private final int[] fuJian = {R.array.fuzhoushi_1, R.array.quanzhoushi, R.array.xiamenshi, R.array.sanmingshi,
            R.array.nanpingshi, R.array.longyanshi, R.array.ningdeshi, R.array.putianshi, R.array.zhangzhoushi,};

    private final int[] jiangXi = {R.array.nanchangshi, R.array.ganzhoushi, R.array.jiujiangshi, R.array.shangraoshi,
            R.array.jingdezhenshi, R.array.yichunshi_1, R.array.pingxiangshi, R.array.ji_anshi, R.array.xinyushi,
            R.array.fuzhoushi, R.array.yingtanshi};

    private final int[] shanDong = {R.array.ji_nanshi, R.array.qingdaoshi, R.array.weifangshi, R.array.ji_ningshi,
            R.array.yantaishi, R.array.linyishi, R.array.ziboshi, R.array.hezeshi, R.array.liaochengshi,
            R.array.tai_anshi, R.array.binzhoushi, R.array.zaozhuangshi, R.array.weihaishi, R.array.sddezhoushi,
            R.array.sdlaiwushi, R.array.dongyingshi, R.array.rizhaoshi, R.array.sdqufushi};

    private final int[] heNan = {R.array.zhengzhoushi, R.array.luoyangshi, R.array.an_yangshi, R.array.nanyangshi,
            R.array.shangqiushi, R.array.xinxiangshi, R.array.pingdingshanshi, R.array.jiaozuoshi,
            R.array.zhumadianshi, R.array.kaifengshi, R.array.puyangshi, R.array.sanmenxiashi, R.array.hnzhoukoushi,
            R.array.hnxinyangshi, R.array.hnluoheshi, R.array.hnjiyuanshi, R.array.hnxuchangshi, R.array.hnhebishi};

    private final int[] huBei = {R.array.wuhanshi, R.array.hbjingzhoushi, R.array.yichangshi, R.array.xiangyangshi,
            R.array.shiyanshi, R.array.xiaoganshi, R.array.hbjingmenshi, R.array.hbhuanggangshi,
            R.array.hbxianningshi, R.array.en_shizhou, R.array.suizhoushi, R.array.hbhuangshishi, R.array.hbezhoushi,
            R.array.hbqianjiangshi};

    public final int[] huNan = {R.array.changshashi, R.array.chenzhoushi, R.array.hengyangshi, R.array.zhuzhoushi,
            R.array.changdeshi, R.array.xiangtanshi, R.array.shaoyangshi, R.array.hnyongzhoushi, R.array.hnloudishi,
            R.array.yueyangshi, R.array.hnyiyangshi, R.array.huaihuashi, R.array.hnzhjjshi, R.array.xiangxizhou};

    private final int[] guangDong = {R.array.guangzhoushi, R.array.foshanshi, R.array.dongguanshi, R.array.shenzhenshi,
            R.array.jiangmenshi, R.array.shantoushi, R.array.huizhoushi, R.array.zhongshanshi, R.array.zhanjiangshi,
            R.array.yangjiangshi, R.array.maomingshi, R.array.zhaoqingshi, R.array.shaoguanshi, R.array.meizhoushi,
            R.array.zhuhaishi, R.array.jieyangshi, R.array.shanweishi, R.array.heyuanshi, R.array.qingyuanshi,
            R.array.yunfushi, R.array.chaozhoushi};

    private final int[] haiNan = {R.array.haikoushi, R.array.sanyashi, R.array.qionghaishi};

    private final int[] guangXi = {R.array.nanningshi, R.array.liuzhoushi, R.array.guilinshi, R.array.wuzhoushi,
            R.array.yulinshi_1, R.array.gxhechishi, R.array.gxqingzhoushi, R.array.gxhezhoushi, R.array.gxbaiseshi,
            R.array.gxbeihaishi, R.array.gxlaibingshi, R.array.guigangshi};

    private final int[] ganSu = {R.array.lanzhoushi, R.array.gsjiuquanshi, R.array.gswuweishi, R.array.jiayuguanshi,
            R.array.gsqingyangshi, R.array.gspingliangshi, R.array.gslongnanshi, R.array.gszhangyeshi,
            R.array.gsbaiyinshi, R.array.gslinxiashi, R.array.gsdunhuangshi, R.array.gstianshuishi};

    private final int[] shanXi2 = {R.array.xi_anshi, R.array.baojishi, R.array.sxxianyangshi, R.array.hanzhongshi,
            R.array.sxweinanshi, R.array.sxankangshi, R.array.yulinshi, R.array.sxtongchuanshi, R.array.sxyananshi,
            R.array.sxshangluoshi};

    private final int[] xinJiang = {R.array.wulumuqishi, R.array.kelamayishi, R.array.akesushi, R.array.xjhetianshi,
            R.array.xjkashishi, R.array.shihezishi, R.array.tulufanshi, R.array.xjyilishi};

    private final int[] qingHai = {R.array.xi_ningshi, R.array.qhhaixishi};

    private final int[] ningXia = {R.array.yinchuanshi, R.array.shizuishanshi};

    private final int[] chongQing = {R.array.chongqingshi};

    private final int[] siChuan = {R.array.chengdushi, R.array.mianyangshi, R.array.sczigongshi, R.array.scguangyuanshi,
            R.array.scpzhshi, R.array.scdeyangshi, R.array.scyibinshi, R.array.scnanchongshi, R.array.scneijiangshi,
            R.array.sclujiangshi, R.array.scleshanshi, R.array.scdazhoushi, R.array.scliangshanshi,
            R.array.scbazhongshi, R.array.scyaanshi, R.array.scmeishanshi, R.array.scziyangshi, R.array.scsuiningshi,
            R.array.scguanganshi};

    private final int[] guiZhou = {R.array.guiyangshi, R.array.gzqnzshi, R.array.gzzunyishi, R.array.gzlpsshi,
            R.array.gzqxnzshi};

    public final int[] yunNan = {R.array.kunmingshi, R.array.ynhongheshi, R.array.ynbaoshanshi, R.array.ynshaotongshi,
            R.array.ynchuxiongshi, R.array.yndalishi, R.array.ynlijiangshi, R.array.ynwenshanshi, R.array.ynlincangshi,
            R.array.ynyuxishi, R.array.ynnujiangshi, R.array.ynqujingshi};

    /**
     * Title bar whose left button closes the screen.
     */
    private TitleViewBlue title;

    private ListView citysListView;

    private SelectSomethingAdapter citysAdapter;

    /**
     * City names shown as rows; it is filled in initData and stays empty when no province extra
     * was passed.
     */
    private List<String> citys = new ArrayList<String>();

    /**
     * String-array resource id from the province bean; it is 0 when the extra is missing, and then
     * nothing is loaded.
     */
    private int provinceId;

    /**
     * Per-province id array picked by the switch in initData; it stays null when no province was
     * passed or no case matches.
     */
    private int[] citysId;

    /**
     * Province bean from the caller, forwarded unchanged to HospitalActivity under the same
     * "province" key.
     */
    private DoctorInfoBean mDoctorInfoBean;

    private String province;

    /**
     * Flag read from the caller and only passed on to HospitalActivity.
     */
    private boolean formSelectHospital;

    /**
     * DepartmentActivity and GradeActivity use this same list layout, with the R.id.title and
     * R.id.select_list views.
     */
    @Override
    protected int getLayoutID() {
        return R.layout.activity_select_something;
    }

    @Override
    protected void initData() {
        // Without this extra, provinceId and province keep their defaults of 0 and null, and the
        // guard below skips loading.
        if (getIntent().hasExtra("province")) {
            mDoctorInfoBean = (DoctorInfoBean) getIntent().getSerializableExtra("province");
            // This id is both the resource read for the city names and the key the switch matches
            // to find the per-city id array.
            provinceId = mDoctorInfoBean.getArryID();
            province = mDoctorInfoBean.getName();
        }
        formSelectHospital = getIntent().getBooleanExtra("formSelectHospital", false);
        // Both parts must be set: getStringArray cannot be called with 0, and a bean with no name
        // is treated as no province.
        if (provinceId != 0 && province != null) {
            // Arrays.asList wraps the resource array and addAll copies it into the mutable citys
            // list that the adapter is built from.
            citys.addAll(Arrays.asList(getResources().getStringArray(provinceId)));
            // The case labels are the province string-array ids, so a bean whose array id is
            // R.array.hebei_province_item selects heBei here.
            switch (provinceId) {
                case R.array.beijin_province_item:
                    citysId = beiJing;
                    break;
                case R.array.tianjin_province_item:
                    citysId = tianJing;
                    break;
                case R.array.hebei_province_item:
                    citysId = heBei;
                    break;
                case R.array.shanxi1_province_item:
                    citysId = shanXi1;
                    break;
                case R.array.neimenggu_province_item:
                    citysId = neiMengGu;
                    break;
                case R.array.liaoning_province_item:
                    citysId = liaoNing;
                    break;
                case R.array.jilin_province_item:
                    citysId = jiLin;
                    break;
                case R.array.heilongjiang_province_item:
                    citysId = heiLongJiang;
                    break;
                case R.array.shanghai_province_item:
                    citysId = shangHai;
                    break;
                case R.array.jiangsu_province_item:
                    citysId = jiangSu;
                    break;
                case R.array.zhejiang_province_item:
                    citysId = zheJiang;
                    break;
                case R.array.anhui_province_item:
                    citysId = anHui;
                    break;
                case R.array.fujian_province_item:
                    citysId = fuJian;
                    break;
                case R.array.jiangxi_province_item:
                    citysId = jiangXi;
                    break;
                case R.array.shandong_province_item:
                    citysId = shanDong;
                    break;
                case R.array.henan_province_item:
                    citysId = heNan;
                    break;
                case R.array.hubei_province_item:
                    citysId = huBei;
                    break;
                case R.array.hunan_province_item:
                    citysId = huNan;
                    break;
                case R.array.guangdong_province_item:
                    citysId = guangDong;
                    break;
                case R.array.hainan_province_item:
                    citysId = haiNan;
                    break;
                case R.array.guangxi_province_item:
                    citysId = guangXi;
                    break;
                case R.array.gansu_province_item:
                    citysId = ganSu;
                    break;
                case R.array.shanxi2_province_item:
                    citysId = shanXi2;
                    break;
                case R.array.xinjiang_province_item:
                    citysId = xinJiang;
                    break;
                case R.array.qinghai_province_item:
                    citysId = qingHai;
                    break;
                case R.array.ningxia_province_item:
                    citysId = ningXia;
                    break;
                case R.array.chongqing_province_item:
                    citysId = chongQing;
                    break;
                case R.array.sichuan_province_item:
                    citysId = siChuan;
                    break;
                case R.array.guizhou_province_item:
                    citysId = guiZhou;
                    break;
                case R.array.yunnan_province_item:
                    citysId = yunNan;
                    break;
                // An unknown province id leaves citysId null while citys still holds that
                // province's names.
                default:
                    break;
            }
        }
    }

    @Override
    protected void initView() {
        title = (TitleViewBlue) findViewById(R.id.title);
        citysListView = (ListView) findViewById(R.id.select_list);
        // Turns off the over-scroll glow at the list ends.
        citysListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        title.setTitleString("选择医院所在市");
        // Only the left button acts, closing this screen; the right-button callback is left empty.
        title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {

            @Override
            public void onRightClick(int index) {

            }

            @Override
            public void OnLeftClick(int index) {
                CityActivity.this.finish();
            }
        });
        // The adapter is built from citys as it stands, so initData must already have filled it
        // before this view setup runs.
        citysAdapter = new SelectSomethingAdapter(CityActivity.this,
                DoctorInfoManagerUtil.getInfo(citys), 2);
        citysListView.setAdapter(citysAdapter);
        citysListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The adapter returns DoctorInfoBean items, one per city name, in row order.
                DoctorInfoBean doctorInfoBean = (DoctorInfoBean) citysAdapter.getItem(arg2);
                // Worked case: with citysId = heBei, tapping the third row (position 2) stores
                // R.array.baodingshi as this bean's array id, which HospitalActivity then
                // receives.
                doctorInfoBean.setArryID(citysId[arg2]);
                Intent intent = new Intent(CityActivity.this, HospitalActivity.class);
                // The province bean is sent again so the next screen has both the province and the
                // city.
                intent.putExtra("province", mDoctorInfoBean);
                intent.putExtra(CITY, doctorInfoBean);
                intent.putExtra("formSelectHospital", formSelectHospital);
                startActivity(intent);
                // This screen is finished once HospitalActivity is started, so it does not stay on
                // the back stack.
                CityActivity.this.finish();
            }
        });
    }

    /**
     * Nothing is reloaded here; the list is fixed after initData.
     */
    @Override
    protected void refreshData() {
    }

}
