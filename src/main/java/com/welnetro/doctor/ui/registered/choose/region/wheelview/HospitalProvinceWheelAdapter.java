/*
 * Supplies a wheel picker with the entries of one string-array resource, chosen by a province
 * index and a city index saved in the "HospitalWheel" preferences. Each province has a table of
 * resource ids, one per city. The constructor reads both saved ids, getHospitalNameArry turns them
 * into a resource id through those tables, and the strings of that array become the wheel items.
 * The selection is fixed at construction, so a newly saved province or city shows up only in a new
 * adapter. Items are served by position, with null past the end and an empty id for every index.
 */
package com.welnetro.doctor.ui.registered.choose.region.wheelview;

import android.content.Context;
import android.content.SharedPreferences;

import com.welnetro.doctor.ECApplication;
import com.welnetro.doctor.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 省级 市级
 */
public class HospitalProvinceWheelAdapter implements WheelAdapter {

    private Context context;
    /**
     * 河北
     */
    private int[] countyOfHeBei = {R.array.baodingshi,R.array.handanshi,R.array.cangzhoushi,R.array.xingtaishi,
            R.array.langfangshi,R.array.chengdeshi,R.array.zhangjiakoushi,R.array.shijiazhuangshi,R.array.tangshanshi};
    /**
     * 山西
     */
    private int[] countyOfShanXi1 = {R.array.taiyuanshi,R.array.datongshi,R.array.yangquanshi,R.array.changzhishi,R.array.jinchengshi};
    /**
     * 内蒙古
     */
    private int[] countyOfNeiMengGu = {R.array.baotoushi,R.array.wuhaishi,R.array.chifengshi,R.array.tongliaoshi,R.array.e_erduosishi,R.array.hulunbeiershi,
            R.array.bayannaoershi,R.array.wulanchabushi,R.array.xing_anmeng,R.array.huhehaoteshi};
    private int[] countyOfNeiMengGu1 = {
            R.array.huhehaoteshi,R.array.baotoushi,R.array.wuhaishi,R.array.chifengshi,R.array.tongliaoshi,R.array.e_erduosishi,
            R.array.huhehaoteshi,R.array.bayannaoershi,R.array.wulanchabushi,R.array.xing_anmeng
    };

    /**
     * 辽宁
     */
    private int[] countyOfLiaoNing = {R.array.shenyangshi,R.array.dalianshi,R.array.anshanshi,R.array.fushunshi,R.array.benxishi,R.array.dandongshi,
            R.array.chaoyangshi,R.array.huludaoshi,R.array.jinzhoushi,R.array.yingkoushi,R.array.fuxinshi,R.array.liaoyangshi,
            R.array.panjinshi,R.array.tielingshi};
    /**
     * 吉林
     */
    private int[] countyOfJiLin = {R.array.jilinshi,R.array.sipingshi,R.array.liaoyuanshi,R.array.tonghuashi,R.array.baishanshi,R.array.yanbianshi,
            R.array.changchunshi,R.array.songyuanshi,R.array.baichengshi};
    /**
     * 黑龙江
     */
    private int[] countyOfHeiLongJiang = {R.array.qiqiha_ershi,R.array.mudanjiangshi,R.array.jiamusishi,R.array.daqingshi,R.array.jixishi,R.array.yichunshi,
            R.array.qitaiheshi,R.array.hegangshi,R.array.heiheshi,R.array.suihuashi,R.array.ha_erbinshi};
    /**
     * 上海
     */
    private int[] countyOfShangHai = {R.array.shanghaishi};
    /**
     * 江苏
     */
    private int[] countyOfJiangSu = {R.array.nanjingshi,R.array.suzhoushi,R.array.changzhoushi,R.array.wuxishi,R.array.xuzhoushi,R.array.nantongshi,
            R.array.lianyungangshi,R.array.huai_anshi,R.array.yanchengshi,R.array.yangzhoushi,R.array.zhenjiangshi,R.array.taizhoushi,
            R.array.suqianshi};
    /**
     * 浙江
     */
    private int[] countyOfZheJiang = {R.array.hangzhoushi,R.array.ningboshi,R.array.wenzhoushi,R.array.jiaxingshi,R.array.huzhoushi,R.array.shaoxingshi,
            R.array.jinhuashi,R.array.quzhoushi,R.array.zhousahnshi,R.array.taizhoushi_1,R.array.lishuishi};
    /**
     * 安徽
     */
    private int[] countyOfAnHui = {R.array.hefeishi,R.array.wuhushi,R.array.bengbushi,R.array.huainanshi,R.array.anqingshi,R.array.fuyangshi,
            R.array.lu_anshi,R.array.ma_anshanshi,R.array.chuzhoushi,R.array.huaibeishi,R.array.xuanchengshi};
    /**
     * 福建
     */
    private int[] countyOfFuJian = {R.array.fuzhoushi_1,R.array.longyanshi,R.array.ningdeshi,R.array.xiamenshi,R.array.putianshi,R.array.sanmingshi,
            R.array.quanzhoushi,R.array.zhangzhoushi,R.array.nanpingshi,};
    /**
     * 江西
     */
    private int[] countyOfJiangXi = {R.array.nanchangshi,R.array.shangraoshi,R.array.jiujiangshi,R.array.pingxiangshi,R.array.xinyushi,R.array.yingtanshi,
            R.array.ganzhoushi,R.array.yichunshi_1,R.array.jingdezhenshi,R.array.ji_anshi,R.array.fuzhoushi};
    /**
     * 山东
     */
    private int[] countyOfShanDong = {R.array.ji_nanshi,R.array.qingdaoshi,R.array.yantaishi,R.array.ziboshi,R.array.zaozhuangshi,R.array.binzhoushi,
            R.array.liaochengshi,R.array.linyishi,R.array.hezeshi,R.array.dongyingshi,R.array.weifangshi,R.array.ji_ningshi,
            R.array.tai_anshi,R.array.weihaishi,R.array.rizhaoshi};
    /**
     * 河南
     */
    private int[] countyOfHeNan = {R.array.zhengzhoushi,R.array.pingdingshanshi,R.array.luoyangshi,R.array.shangqiushi,R.array.an_yangshi,R.array.sanmenxiashi,
            R.array.nanyangshi,R.array.xinxiangshi,R.array.jiaozuoshi,R.array.puyangshi,R.array.kaifengshi};
    /**
     * 湖北
     */
    private int[] countyOfHuBei = {R.array.wuhanshi,R.array.shiyanshi,R.array.yichangshi,R.array.xiangyangshi,R.array.xiaoganshi,R.array.suizhoushi,
            R.array.en_shizhou};
    /**
     * 湖南
     */
    private int[] countyOfHuNan = {R.array.changshashi,R.array.zhuzhoushi,R.array.xiangtanshi,R.array.hengyangshi,R.array.shaoyangshi,R.array.huaihuashi,
            R.array.yueyangshi,R.array.changdeshi,R.array.chenzhoushi,R.array.xiangxizhou};
    /**
     * 广东
     */
    private int[] countyOfGuangDong = {R.array.shenzhenshi,R.array.guangzhoushi,R.array.dongguanshi,R.array.zhuhaishi,R.array.shantoushi,R.array.foshanshi,
            R.array.chaozhoushi,R.array.jieyangshi,R.array.yunfushi,R.array.meizhoushi,R.array.shanweishi,R.array.heyuanshi,
            R.array.yangjiangshi,R.array.qingyuanshi,R.array.zhongshanshi,R.array.shaoguanshi,R.array.zhanjiangshi,R.array.zhaoqingshi,
            R.array.jiangmenshi,R.array.maomingshi,R.array.huizhoushi};
    /**
     * 广西
     */
    private int[] countyOfGuangXi = {R.array.liuzhoushi,R.array.guilinshi,R.array.wuzhoushi,R.array.nanningshi,R.array.guigangshi,R.array.yulinshi_1};
    /**
     * 海南
     */
    private int[] countyOfHaiNan = {R.array.haikoushi,R.array.sanyashi};
    /**
     * 重庆
     */
    private int[] countyOfChongQing = {R.array.chongqingshi};
    /**
     * 四川
     */
    private int[] countyOfSiChuan = {R.array.chengdushi,R.array.mianyangshi};
    /**
     * 贵州
     */
    private int[] countyOfGuiZhou = {R.array.guiyangshi};
    /**
     * 云南
     */
    private int[] countyOfYunNan = {R.array.kunmingshi};
    /**
     * 陕西
     */
    private int[] countyOfShanXi2 = {R.array.xi_anshi,R.array.baojishi,R.array.yulinshi,R.array.hanzhongshi};
    /**
     * 甘肃
     */
    private int[] countyOfGanSu = {R.array.lanzhoushi};

    /**
     * 青海
     */
    private int[] countyOfQingHai = {R.array.xi_ningshi};

    /**
     * 宁夏
     */
    private int[] countyOfNingXia = {R.array.yinchuanshi};

    /**
     * 新疆
     */
    private int[] countyOfXinJiang = {R.array.kelamayishi,R.array.wulumuqishi};
    /**
     * 天津
     */
    private int[] countyOfTianJing = {R.array.tianjinshi};

    /**
     * Despite its name, it holds the entries of whichever string array the saved province and city
     * select. The empty list is replaced in the constructor by a fixed-size Arrays.asList view.
     */
    private List<String> provinces = new ArrayList<>();

    /**
     * Province index 0 maps here, so when nothing is saved (both ids default to 0) the wheel shows
     * the entries of R.array.beijingshi.
     */
    private int[] countyOfBeiJing = {R.array.beijingshi};

    /**
     * Preferences come from the application instance, not from ctx. ctx is used to load the chosen
     * array and is then stored.
     */
    public HospitalProvinceWheelAdapter(Context ctx){
        SharedPreferences mySharedPreferences = ECApplication.getInstance().getSharedPreferences("HospitalWheel", Context.MODE_PRIVATE);
        // A missing key reads as 0, which selects province 0 and the first city in its table.
        int provinceIdSP = mySharedPreferences.getInt("provinceIdSP",0);
        int cityIdSP = mySharedPreferences.getInt("cityIdSP",0);
        // The county tables are already filled when this runs, because Java runs every field
        // initializer before the constructor body, including countyOfBeiJing, which is declared
        // after provinces.
        int hospitalId = getHospitalNameArry(provinceIdSP,cityIdSP);
        // getStringArray fails for 0, which is not a resource id, so a saved provinceId with no
        // matching case stops construction here.
        String[] currentArray = ctx.getResources().getStringArray(hospitalId);
        provinces = Arrays.asList(currentArray);
        context = ctx;
    }

    @Override
    public int getItemsCount() {
        // Returns 0 if the list is null; after construction it holds the chosen array's entries.
        return provinces == null ? 0 : provinces.size();
    }

    @Override
    public String getItem(int index) {
        // An index past the end gives null instead of throwing, but a negative index is passed to
        // get and throws.
        return index <= provinces.size() -1 ? provinces.get(index) : null;
    }

    @Override
    public int getMaximumLength() {
        return 7;
    }

    @Override
    public String getCurrentId(int index) {
        // Unlike the department and title adapters, every index yields an empty id, so the
        // position cannot be recovered from it.
        return  "";
    }

    /**
     * Maps a province index (0 to 29, in the order set by the case labels, not the field order)
     * and a city index within that province's table to a string-array resource id. For example,
     * provinceId 2 and cityId 1 select countyOfShanDong[1], which is R.array.qingdaoshi. A cityId
     * outside the table throws ArrayIndexOutOfBoundsException.
     */
    public int getHospitalNameArry(int provinceId, int cityId){
        // Stays 0 when provinceId matches no case, that is, anything outside 0 to 29.
        int citics = 0;
        // Each case ends in break, so exactly one table is read; without it, control would fall
        // through and overwrite citics with a later province's entry.
        switch (provinceId){
            // Single-entry table, so only cityId 0 is valid here; the same holds for Shanghai,
            // Tianjin and Chongqing.
            case 0://北京
                citics = countyOfBeiJing[cityId];
                break;
            case 1://河北
                // Nine entries, so cityId 0 to 8.
                citics = countyOfHeBei[cityId];
                break;
            case 2://山东
                // Fifteen entries, so cityId 0 to 14; 0 gives R.array.ji_nanshi.
                citics = countyOfShanDong[cityId];
                break;
            case 3://上海
                citics = countyOfShangHai[cityId];
                break;
            case 4://广东
                // The largest table, with 21 entries, so cityId 0 to 20.
                citics = countyOfGuangDong[cityId];
                break;
            case 5://安徽
                citics = countyOfAnHui[cityId];
                break;
            case 6://福建
                citics = countyOfFuJian[cityId];
                break;
            case 7://甘肃
                citics = countyOfGanSu[cityId];
                break;
            case 8://广西
                citics = countyOfGuangXi[cityId];
                break;
            case 9://贵州
                citics = countyOfGuiZhou[cityId];
                break;
            case 10://海南
                // Two entries, so cityId 0 or 1; Sichuan and Xinjiang likewise.
                citics = countyOfHaiNan[cityId];
                break;
            case 11://河南
                citics = countyOfHeNan[cityId];
                break;
            case 12://黑龙江
                citics = countyOfHeiLongJiang[cityId];
                break;
            case 13://湖北
                citics = countyOfHuBei[cityId];
                break;
            case 14://湖南
                citics = countyOfHuNan[cityId];
                break;
            case 15://吉林
                citics = countyOfJiLin[cityId];
                break;
            case 16://江苏
                citics = countyOfJiangSu[cityId];
                break;
            case 17://江西
                citics = countyOfJiangXi[cityId];
                break;
            case 18://辽宁
                citics = countyOfLiaoNing[cityId];
                break;
            case 19://内蒙古
                citics = countyOfNeiMengGu[cityId];
                break;
            case 20://宁夏
                citics = countyOfNingXia[cityId];
                break;
            case 21://青海
                citics = countyOfQingHai[cityId];
                break;
            case 22://山西
                // Index 22 reads countyOfShanXi1 (documented as 山西) and index 23 reads
                // countyOfShanXi2 (documented as 陕西), whose two names look alike.
                citics = countyOfShanXi1[cityId];
                break;
            case 23://陕西
                citics = countyOfShanXi2[cityId];
                break;
            case 24://四川
                citics = countyOfSiChuan[cityId];
                break;
            case 25://天津
                citics = countyOfTianJing[cityId];
                break;
            case 26://新疆
                citics = countyOfXinJiang[cityId];
                break;
            case 27://云南
                citics = countyOfYunNan[cityId];
                break;
            case 28://浙江
                citics = countyOfZheJiang[cityId];
                break;
            case 29://重庆
                citics = countyOfChongQing[cityId];
                break;
        }
        // The caller passes this straight to getStringArray, so 0 is never handled here.
        return citics;
    }

}
