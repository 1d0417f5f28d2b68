/*
 * Describes one brand of infrared-controlled appliance: its id, English and Chinese names, a sort
 * position, and the appliance and remote-control models added one at a time. Brands sort by sort
 * id, then by English name. The class also supplies the SQL for the table that holds these fields.
 */
package com.quavarel.mobile.sdk.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 红外遥控的家电品牌，带该品牌的家电型号与遥控器型号。
 */
public class BrandInfo implements Comparable<BrandInfo>, Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String brandNameEn;
    private String brandNameCn;
    private int sortId;
    /**
     * Both lists start empty, and the getters return the live lists, so a caller's changes to them
     * show in this object.
     */
    private List<String> models = new ArrayList<>();
    private List<String> rcModels = new ArrayList<>();

    public BrandInfo() {
    }

    /**
     * Column order: _id, type, brand_id, brand_name_en, brand_name_cn, sort_id, model, rc_model.
     */
    public static String getCreateTableSQL() {
        // IF NOT EXISTS lets this statement run on every open without failing once the table
        // exists.
        return "CREATE TABLE IF NOT EXISTS t_brand_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER,"
                + " brand_id TEXT, brand_name_en TEXT, brand_name_cn TEXT, sort_id INTEGER, model TEXT, rc_model TEXT)";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBrandNameEn() {
        return brandNameEn;
    }

    public void setBrandNameEn(String brandNameEn) {
        this.brandNameEn = brandNameEn;
    }

    public String getBrandNameCn() {
        return brandNameCn;
    }

    public void setBrandNameCn(String brandNameCn) {
        this.brandNameCn = brandNameCn;
    }

    public int getSortId() {
        return sortId;
    }

    public void setSortId(int sortId) {
        this.sortId = sortId;
    }

    public List<String> getModels() {
        return models;
    }

    public List<String> getRcModels() {
        return rcModels;
    }

    public void addModel(String model) {
        models.add(model);
    }

    public void addRcModel(String rcModel) {
        rcModels.add(rcModel);
    }

    /**
     * By sort id, then by English name.
     */
    @Override
    public int compareTo(BrandInfo other) {
        if (sortId != other.sortId) {
            // Compares rather than subtracts, so sort ids far apart cannot overflow. For example,
            // sortId 2 against 5 gives -1.
            return sortId < other.sortId ? -1 : 1;
        }
        // String.valueOf turns a null name into "null", so brands without a name still compare.
        // With equal sort ids, "Haier" sorts before "Sony".
        return String.valueOf(brandNameEn).compareTo(String.valueOf(other.brandNameEn));
    }
}
