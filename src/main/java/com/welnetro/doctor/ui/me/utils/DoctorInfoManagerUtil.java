package com.welnetro.doctor.ui.me.utils;

import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.ui.me.bean.DoctorInfoBean;

import java.util.ArrayList;
import java.util.List;

public class DoctorInfoManagerUtil {

    /**
     * Turns "name^id" strings into beans. Empty entries and entries without '^' are skipped, and a
     * null list gives an empty list. "a^b" gives name "a" and id "b". An entry such as "a^" gives
     * name "a" and an empty id.
     */
    public static ArrayList<DoctorInfoBean> getInfo(List<String> data) {
        ArrayList<DoctorInfoBean> doctorInfoBeans = new ArrayList<DoctorInfoBean>();
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                String dataString = data.get(i);
                if (!StringUtils.isEmpty(dataString) && dataString.contains("^")) {
                    String[] nameAndId = dataString.split("\\^", -1);
                    if (nameAndId != null) {
                        DoctorInfoBean doctorInfoBean = new DoctorInfoBean();
                        doctorInfoBean.setId(nameAndId[1]);
                        doctorInfoBean.setName(nameAndId[0]);
                        doctorInfoBeans.add(doctorInfoBean);
                    }
                }
            }
            return doctorInfoBeans;
        } else {
            return doctorInfoBeans;
        }
    }

    /**
     * 从"名称^id"格式的字符串里获取名字或id
     *
     * @param flag      0:获取名字  1：获取shortcode
     * @return 名字
     */
    public static String getNameOrId(String nameAndId, int flag) {
        String name = null;
        // Input without '^' is returned as it is, whatever the flag. A flag other than 0 or 1
        // returns null.
        if (!StringUtils.isEmpty(nameAndId) && nameAndId.contains("^")) {
            String[] nameAndIdArry = nameAndId.split("\\^", -1);
            if (flag == 0) {
                name = nameAndIdArry[0];
            } else if (flag == 1) {
                name = nameAndIdArry[1];
            }
        } else {
            name = nameAndId;
        }
        return name;
    }
}
