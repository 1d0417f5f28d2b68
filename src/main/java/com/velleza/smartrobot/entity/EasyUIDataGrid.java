/*
 * Parses one page of a paged reply. setValue reads total, then turns each element of rows into
 * clz, using a Gson that turns the backend's date text into Date.
 */
package com.velleza.smartrobot.entity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.velleza.smartrobot.utils.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One page of a paged list: {"total": n, "rows": [...]}.
 */
public class EasyUIDataGrid<T> {
    public int total;
    public List<T> rows = new ArrayList<>();

    public void setValue(JSONObject json, Class<T> clz) {
        total = json.optInt("total");
        // rows is replaced, not appended to, so a second setValue keeps only its own page. A
        // missing rows array leaves the list empty, while total is still set.
        rows = new ArrayList<>();
        JSONArray array = json.optJSONArray("rows");
        if (array == null) return;
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(JsonElement element, Type type, JsonDeserializationContext ctx) {
                // The text is passed through ApiClient.cleanJsonDate and the result is read as
                // epoch milliseconds; a result that is not a number throws NumberFormatException.
                return new Date(Long.parseLong(ApiClient.cleanJsonDate(element.getAsString())));
            }
        }).create();
        for (int i = 0; i < array.length(); i++) {
            // Each element is turned back into JSON text and parsed on its own by the date-aware
            // Gson.
            rows.add(gson.fromJson(array.optString(i), clz));
        }
    }
}
