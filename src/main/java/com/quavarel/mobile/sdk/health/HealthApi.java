/*
 * Package-level queries for one user's weight, blood-pressure, blood-sugar and temperature
 * records. Each getter names its endpoint and event id and passes a Parser that maps one record
 * through the matching fromJson. The generic query builds the URL from the signed-in session,
 * sends a GET, logs the exchange and, on success, replaces the reply JSON in result.data with the
 * parsed list.
 */
package com.quavarel.mobile.sdk.health;

import com.quavarel.mobile.sdk.AppEnv;
import com.quavarel.mobile.sdk.log.LogManager;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.net.HttpClient;
import com.quavarel.mobile.sdk.user.UserInfo;
import com.quavarel.mobile.sdk.user.UserSession;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康数据的云端查询。应答中的 records 数组解析为对应记录的列表，放在 data 中。
 */
class HealthApi {

    private static final String TAG = "HealthApi";

    /**
     * Turns one JSON record into a data object; one anonymous instance per record type lets query
     * stay generic.
     */
    private interface Parser<T> {
        T parse(JSONObject json);
    }

    static CommandResult getWeightData(String userId) {
        return query(AppEnv.HEALTH_QUERY_URL, "qry.weight", userId, new Parser<WeightData>() {
            public WeightData parse(JSONObject json) {
                return WeightData.fromJson(json);
            }
        });
    }

    static CommandResult getBpData(String userId) {
        return query(AppEnv.HEALTH_QUERY_URL, "qry.bp", userId, new Parser<BpData>() {
            public BpData parse(JSONObject json) {
                return BpData.fromJson(json);
            }
        });
    }

    static CommandResult getBloodSugarData(String userId) {
        // Blood sugar and temperature use their own base URLs, while weight and blood pressure
        // share HEALTH_QUERY_URL.
        return query(AppEnv.HEALTH_BLOOD_SUGAR_URL, "qry.blood_sugar", userId, new Parser<BloodSugarData>() {
            public BloodSugarData parse(JSONObject json) {
                return BloodSugarData.fromJson(json);
            }
        });
    }

    static CommandResult getTemperatureData(String userId) {
        return query(AppEnv.SVC_TEMPERATURE_URL, "qry.temperature", userId, new Parser<TemperatureData>() {
            public TemperatureData parse(JSONObject json) {
                return TemperatureData.fromJson(json);
            }
        });
    }

    private static <T> CommandResult query(String baseUrl, String eventId, String userId, Parser<T> parser) {
        // UserSession must hold user info, because its mobile number, home id and session id are
        // read here and put into the URL without encoding.
        UserInfo user = UserSession.getUserInfo();
        String url = baseUrl + "?eventID=" + eventId + "&USER_ID=" + userId + "&MOBILE=" + user.getMobile()
                + "&HOME_ID=" + user.getHomeId() + "&SID=" + user.getSessionId();
        CommandResult result = HttpClient.get(url);
        LogManager.logRequest(TAG, eventId, url, null, result);
        if (result.isSuccess()) {
            JSONArray records = ((JSONObject) result.data).optJSONArray("records");
            List<T> list = new ArrayList<>();
            // A missing records array ends the loop at once and yields an empty list rather than
            // null; for example, [ {..}, 5, {..} ] gives two entries, because optJSONObject
            // returns null for the non-object item, which is then skipped.
            for (int i = 0; records != null && i < records.length(); i++) {
                JSONObject record = records.optJSONObject(i);
                if (record != null) {
                    list.add(parser.parse(record));
                }
            }
            // data becomes a List<T> only on success; on failure it keeps whatever HttpClient
            // returned.
            result.data = list;
        }
        return result;
    }
}
