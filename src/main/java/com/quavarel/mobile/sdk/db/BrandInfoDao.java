/*
 * Keeps brand lists in a local SQLite table, with the two lists told apart by a type value of 1 or
 * 2. Saving flattens each brand into one row per model or remote-control model inside a
 * transaction. Reading groups those rows back into brands and sorts them. The public save and
 * clear calls retry a failed attempt, and every database worker synchronizes on the single shared
 * instance, so these reads and writes run one at a time.
 */
package com.quavarel.mobile.sdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.quavarel.mobile.sdk.SdkManager;
import com.quavarel.mobile.sdk.bean.BrandInfo;
import com.quavarel.mobile.sdk.log.LogManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrandInfoDao {

    /**
     * Volatile so the double-checked null test in getInstance cannot hand another thread a partly
     * built instance.
     */
    private static volatile BrandInfoDao instance;

    private static final String LOG_TAG = "BrandInfoDao";

    public static BrandInfoDao getInstance() {
        if (instance == null) {
            synchronized (BrandInfoDao.class) {
                if (instance == null) {
                    instance = new BrandInfoDao();
                }
            }
        }
        return instance;
    }

    /**
     * Built together with the single instance, so SdkManager.getContext() must already return a
     * context by the first getInstance call; the table is created from BrandInfo's SQL when the
     * file is first opened.
     */
    private SQLiteOpenHelper dbHelper = new SQLiteOpenHelper(SdkManager.getContext(), "cy_brand_info.db", null, 1) {
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(BrandInfo.getCreateTableSQL());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    };

    private BrandInfoDao() {

    }

    private SQLiteDatabase getWritableDb() {
        return dbHelper.getWritableDatabase();
    }

    /**
     * Makes up to four attempts: retryCount is tested before it is raised, so failures at counts
     * 0, 1 and 2 each allow one more try, and the fourth failure stops at count 3 without any
     * report. Existing type 1 rows are kept, so saving the same list twice doubles its rows.
     */
    public void saveBrandsType1(Collection<BrandInfo> collection) {
        int retryCount = 0;
        while (!insertBrands(1, collection) && retryCount++ < 3);
    }

    public void saveBrandsType2(Collection<BrandInfo> collection) {
        int retryCount = 0;
        while (!insertBrands(2, collection) && retryCount++ < 3);
    }

    /**
     * Each model becomes a row with an empty rc_model, and each rc model becomes a row with an
     * empty model. For example, a brand with two models and one rc model gives three rows that
     * share its id, names and sort id. Empty entries are skipped, and a brand with neither list
     * stores nothing. Any exception makes the result false.
     */
    private synchronized boolean insertBrands(int type, Collection<BrandInfo> collection) {
        SQLiteDatabase db = getWritableDb();
        boolean success = true;
        SQLiteStatement st = null;
        try {
            db.beginTransaction();
            st = db.compileStatement("INSERT INTO t_brand_info(type, brand_id, brand_name_en, brand_name_cn, sort_id, model, rc_model) VALUES(?, ?, ?, ?, ?, ?, ?)");
            for (BrandInfo brandInfo: collection) {
                List<String> models = brandInfo.getModels();
                if (models != null && !models.isEmpty()) {
                    for (String model : models) {
                        if (TextUtils.isEmpty(model)) {
                            continue;
                        }
                        st.bindString(1, String.valueOf(type));
                        st.bindString(2, brandInfo.getId());
                        st.bindString(3, brandInfo.getBrandNameEn());
                        st.bindString(4, brandInfo.getBrandNameCn());
                        st.bindString(5, String.valueOf(brandInfo.getSortId()));
                        st.bindString(6, model);
                        st.bindString(7, "");
                        st.execute();
                        // Clears this row's values before the statement is reused for the next
                        // row.
                        st.clearBindings();
                    }
                }

                List<String> rcModels = brandInfo.getRcModels();
                if (rcModels != null && !rcModels.isEmpty()) {
                    for (String rcModel : rcModels) {
                        if (TextUtils.isEmpty(rcModel)) {
                            continue;
                        }
                        st.bindString(1, String.valueOf(type));
                        st.bindString(2, brandInfo.getId());
                        st.bindString(3, brandInfo.getBrandNameEn());
                        st.bindString(4, brandInfo.getBrandNameCn());
                        st.bindString(5, String.valueOf(brandInfo.getSortId()));
                        st.bindString(6, "");
                        st.bindString(7, rcModel);
                        st.execute();
                        st.clearBindings();
                    }
                }
            }
            // Marked successful only after every row is written, so a failed attempt leaves none
            // of its rows behind.
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            LogManager.error(LOG_TAG, e);
            // roll back a transaction left open by the failure
            if (db.inTransaction()) {
                db.endTransaction();
            }
            success = false;
        } finally {
            if (st != null) {
                st.close();
            }
        }
        return success;
    }

    /**
     * Same retry rule as saving: at most four delete attempts.
     */
    public void clearBrandsType1() {
        int retryCount = 0;
        while (!deleteBrands(1) && retryCount++ < 3);
    }

    public void clearBrandsType2() {
        int retryCount = 0;
        while (!deleteBrands(2) && retryCount++ < 3);
    }

    private synchronized boolean deleteBrands(int type) {
        boolean ret = true;
        try {
            String sql = "DELETE FROM t_brand_info WHERE type=" + type;
            SQLiteDatabase db = getWritableDb();
            db.execSQL(sql);
        } catch (Exception e) {
            LogManager.error(LOG_TAG, e);
            ret = false;
        }
        return ret;
    }

    /**
     * Groups rows by English name, not by id, and the first row seen fixes the brand's id, Chinese
     * name and sort id. An exception stops reading, but the brands gathered so far are still
     * returned, down to an empty list if the query fails outright.
     */
    public synchronized List<BrandInfo> queryBrands(int type) {
        Map<String, BrandInfo> map = new HashMap<>();
        try {
            String sql = "SELECT * FROM t_brand_info WHERE type=" + type;
            SQLiteDatabase db = getWritableDb();
            Cursor cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Reads by position, so indexes 2 to 7 must match the table's column order: id,
                // English name, Chinese name, sort id, model, rc model.
                String id = cursor.getString(2);
                String nameEn = cursor.getString(3);
                String nameCn = cursor.getString(4);
                int sortId = cursor.getInt(5);
                String model = cursor.getString(6);
                String rcModel = cursor.getString(7);
                BrandInfo brandInfo = map.get(nameEn);
                if (brandInfo == null) {
                    brandInfo = new BrandInfo();
                    brandInfo.setId(id);
                    brandInfo.setBrandNameEn(nameEn);
                    brandInfo.setBrandNameCn(nameCn);
                    brandInfo.setSortId(sortId);
                    map.put(nameEn, brandInfo);
                }

                // A row carries either a model or an rc model, so a non-empty model wins and the
                // rc model is checked only when it is empty.
                if (!TextUtils.isEmpty(model)) {
                    brandInfo.addModel(model);
                } else if (!TextUtils.isEmpty(rcModel)) {
                    brandInfo.addRcModel(rcModel);
                } else {
                    LogManager.error(LOG_TAG, "EMPTY model=" + model + ", rcModel=" + rcModel);
                }
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            LogManager.error(LOG_TAG, e);
        }

        List<BrandInfo> list = new ArrayList<>(map.values());
        // Orders brands by BrandInfo's own natural ordering, since map iteration order is not
        // fixed.
        Collections.sort(list);

        return list;
    }

    public int countBrandsType1() {
        return countBrands(1);
    }

    public int countBrandsType2() {
        return countBrands(2);
    }

    /**
     * Counts rows, not brands, so the three-row brand above counts 3. Returns 0 when the query
     * fails.
     */
    private synchronized int countBrands(int type) {
        int count = 0;
        try {
            String sql = "SELECT count(*) from t_brand_info WHERE type=" + type;
            SQLiteDatabase db = getWritableDb();
            Cursor cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        } catch (Exception e) {
            LogManager.error(LOG_TAG, e);
        }
        return count;
    }

}
