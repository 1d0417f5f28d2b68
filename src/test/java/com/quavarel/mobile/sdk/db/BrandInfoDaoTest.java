/*
 * Saves brands under two types through BrandInfoDao and reads them back. It checks ordering by
 * sort id, the models and remote models kept with each brand, the type's count, and that clearing
 * one type leaves the other untouched.
 */
package com.quavarel.mobile.sdk.db;

import static org.junit.Assert.assertEquals;

import com.quavarel.mobile.sdk.SdkTestEnv;
import com.quavarel.mobile.sdk.bean.BrandInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrandInfoDaoTest {

    /**
     * Builds a brand whose BrandNameCn is the English name plus "-cn" and whose model and
     * remote-model lists come from the two arrays.
     */
    private static BrandInfo brand(String id, String en, int sort, String[] models, String[] rcModels) {
        BrandInfo b = new BrandInfo();
        b.setId(id);
        b.setBrandNameEn(en);
        b.setBrandNameCn(en + "-cn");
        b.setSortId(sort);
        for (String m : models) {
            b.addModel(m);
        }
        for (String m : rcModels) {
            b.addRcModel(m);
        }
        return b;
    }

    @Test
    public void storesBrandsPerTypeAndReadsThemBackGrouped() {
        SdkTestEnv.initSdk();
        BrandInfoDao dao = BrandInfoDao.getInstance();
        dao.saveBrandsType1(Arrays.asList(
                brand("7", "Zeta", 2, new String[] {"Z1", "Z2"}, new String[] {"RC-Z"}),
                brand("3", "Alpha", 1, new String[] {"A1"}, new String[0])));
        dao.saveBrandsType2(Arrays.asList(brand("9", "Cool", 1, new String[] {"C1"}, new String[0])));

        List<BrandInfo> tvs = dao.queryBrands(1);
        assertEquals(2, tvs.size());
        // Alpha has sort id 1 and Zeta has 2, so Alpha comes first even though it was saved
        // second.
        assertEquals("Alpha", tvs.get(0).getBrandNameEn());
        assertEquals(Arrays.asList("Z1", "Z2"), tvs.get(1).getModels());
        assertEquals(Arrays.asList("RC-Z"), tvs.get(1).getRcModels());
        // The expected 4 matches Zeta's Z1, Z2 and RC-Z plus Alpha's A1.
        assertEquals(4, dao.countBrandsType1());

        dao.clearBrandsType1();
        assertEquals(0, dao.countBrandsType1());
        // Clearing type 1 leaves the single type-2 brand.
        assertEquals(1, dao.queryBrands(2).size());
    }
}
