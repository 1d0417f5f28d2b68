package com.velleza.smartrobot.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * A category of the children's audio catalogue.
 */
public class Classification extends JsonParcelable {
    /**
     * Icons of the categories the app shows with its own art, by cat_id.
     */
    public static final Map<Long, Integer> CustomCatIconStore = new HashMap<>();

    public long cat_id;
    public String cat_name;
    public String cat_icon_url;

    public Classification() {
    }

    public Classification(long catId, String name) {
        this.cat_id = catId;
        this.cat_name = name;
    }

    public static final Creator<Classification> CREATOR = creator(Classification.class);
}
