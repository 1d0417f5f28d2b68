/*
 * Sends debug and crash text as JSON POSTs to AppEnv.LOG_URL. The URL carries an event ID and the
 * current user's mobile number and home ID, and the log text is passed through CryptoUtils.encode.
 */
package com.quavarel.mobile.sdk.log;

import com.quavarel.mobile.sdk.AppEnv;
import com.quavarel.mobile.sdk.net.HttpClient;
import com.quavarel.mobile.sdk.util.CryptoUtils;
import com.quavarel.mobile.sdk.util.UserAgentUtil;
import com.quavarel.mobile.sdk.user.UserSession;

import org.json.JSONObject;

/**
 * 将日志上传到服务端。
 * <p>上传后不读取响应内容。</p>
 */
public class RemoteLogUploader {
    public static void uploadDebug(String logInfo) {
        // The URL is built outside the try, so an exception from UserSession reaches the caller.
        // Failures while building or posting the body are only printed.
        String url = AppEnv.LOG_URL + "?eventID=app.debug" + "&MOBILE=" + UserSession.getUserInfo().getMobile() + "&HOME_ID=" + UserSession.getUserInfo().getHomeId();
        try {
            JSONObject reqParam = new JSONObject();

            reqParam.put("channel_id", AppEnv.CHANNEL_ID);
            reqParam.put("log_info", CryptoUtils.encode(logInfo));

            HttpClient.post(url, reqParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void uploadCrash(String crashInfo) {
        String url = AppEnv.LOG_URL + "?eventID=app.crash" + "&MOBILE=" + UserSession.getUserInfo().getMobile() + "&HOME_ID=" + UserSession.getUserInfo().getHomeId();
        try {
            JSONObject reqParam = new JSONObject();

            // Crash uploads also carry the user agent and the app version name, which debug
            // uploads leave out.
            reqParam.put("ua", UserAgentUtil.getUserAgent());
            reqParam.put("ver", AppEnv.VERSION_NAME);
            reqParam.put("channel_id", AppEnv.CHANNEL_ID);
            reqParam.put("crash_info", CryptoUtils.encode(crashInfo));

            HttpClient.post(url, reqParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
