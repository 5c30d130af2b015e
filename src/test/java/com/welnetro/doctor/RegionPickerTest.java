/*
 * Robolectric tests of DoctorInfoManagerUtil's parsing of the name^id string arrays behind the
 * registration region pickers, first on the real province and Hebei city arrays and then on
 * hand-made edge cases.
 */
package com.welnetro.doctor;

import android.content.res.Resources;

import com.welnetro.doctor.ui.me.bean.DoctorInfoBean;
import com.welnetro.doctor.ui.me.utils.DoctorInfoManagerUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The registration pickers: provinces and their cities come as "name^id" lists from the resources. */
@RunWith(RobolectricTestRunner.class)
public class RegionPickerTest {

    @Test
    public void provincesAndCitiesParseIntoNamesAndIds() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        List<DoctorInfoBean> provinces = DoctorInfoManagerUtil.getInfo(
                Arrays.asList(res.getStringArray(R.array.province_item)));
        assertEquals(30, provinces.size());
        assertEquals("北京市", provinces.get(0).getName());
        assertEquals("110000", provinces.get(0).getId());
        List<DoctorInfoBean> hebei = DoctorInfoManagerUtil.getInfo(
                Arrays.asList(res.getStringArray(R.array.hebei_province_item)));
        assertFalse(hebei.isEmpty());
        // Every Hebei city must have a non-empty id, so each entry of that array parsed with an id
        // part.
        for (DoctorInfoBean city : hebei) {
            assertFalse(city.getId().isEmpty());
        }
    }

    @Test
    public void entriesWithoutAnIdAreSkippedAndNamesSplitOff() {
        // Of the three entries only 上海市^310000 has an id part. The empty string and the name
        // without ^ are dropped, which gives 1.
        assertEquals(1, DoctorInfoManagerUtil.getInfo(Arrays.asList("", "无编号", "上海市^310000")).size());
        // getNameOrId splits on ^: index 0 is the name and index 1 is the id. An index past the
        // parts returns null rather than throwing.
        assertEquals("上海市", DoctorInfoManagerUtil.getNameOrId("上海市^310000", 0));
        assertEquals("310000", DoctorInfoManagerUtil.getNameOrId("上海市^310000", 1));
        assertNull(DoctorInfoManagerUtil.getNameOrId("上海市^310000", 2));
    }
}
