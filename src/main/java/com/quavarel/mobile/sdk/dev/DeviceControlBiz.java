/*
 * Sends one device command to the mobile command endpoint and returns the server's reply as a
 * CommandResult. The command fields go into a JSON object, which is encrypted with CryptoUtils and
 * posted wrapped as json_data; user and app identifiers travel in the query string. A successful
 * reply is unwrapped, decrypted and parsed back into result.data. The second commit overload
 * differs only in sending ckey and not updating device availability on failure.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.AppEnv;
import com.quavarel.mobile.sdk.log.LogManager;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.net.HttpClient;
import com.quavarel.mobile.sdk.user.UserInfo;
import com.quavarel.mobile.sdk.user.UserSession;
import com.quavarel.mobile.sdk.util.CryptoUtils;

import org.json.JSONObject;

public class DeviceControlBiz {
    private static final String TAG = "DeviceControlBiz";

    /**
     * 30 * 60 * 1000 = 1,800,000, which is thirty minutes when read as milliseconds.
     */
    private static final int SOCKET_TIMEOUT = 30 * 60 * 1000;

    /**
     * eventId goes into the URL as DEVICE_ID, while devId goes into the payload as dev_id. The
     * session is read before the try, so a null user info throws out of commit instead of
     * returning 601.
     */
    public static CommandResult commit(String eventId, String cmdType, String cmd, String cmdContent, String addr, String devId, int productCode) {
        UserInfo userInfo = UserSession.getUserInfo();
        String cmdUrl = AppEnv.MOBILE_CMD_URL + "?eventID=ctl.cmd&MOBILE=" + userInfo.getMobile() + "&DEVICE_ID=" + eventId + "&HOME_ID=" + userInfo.getHomeId() + "&APP_ID=" + AppEnv.APP_ID + "&SID=" + userInfo.getSessionId() + "&CID=" + AppEnv.CHANNEL_ID;

        // the session id is masked so it never reaches the log
        LogManager.debug(TAG, "commit() url=" + cmdUrl.replace("&SID=" + userInfo.getSessionId(), "&SID=***"));

        CommandResult result = new CommandResult();

        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("cmd_type", cmdType);
            jsonObj.put("cmd", cmd);
            jsonObj.put("cmd_content", cmdContent);
            jsonObj.put("addr", addr);
            jsonObj.put("dev_id", devId);
            jsonObj.put("product_code", productCode);
            jsonObj.put("mobile", userInfo.getMobile());
            jsonObj.put("cid", AppEnv.CHANNEL_ID);

            LogManager.debug(TAG, "commit() postJson：" + jsonObj);

            // The server receives the command fields only as this encrypted string under
            // json_data.
            String jsonData = CryptoUtils.encrypt(jsonObj.toString());

            JSONObject postJsonObj = new JSONObject();
            postJsonObj.put("json_data", jsonData);

            result = HttpClient.post(cmdUrl, postJsonObj, SOCKET_TIMEOUT);
            if (result.isSuccess()) {
                // A successful reply must carry an encrypted json_data string. After this block,
                // result.data is the decrypted JSONObject in place of the raw response.
                jsonData = ((JSONObject) result.data).getString("json_data");
                jsonData = CryptoUtils.decrypt(jsonData);
                JSONObject retJsonObj = new JSONObject(jsonData);
                result.data = retJsonObj;
            } else {
                //标志设备是否为连接成功
                Device device = DeviceDataCenter.getDeviceById(devId);
                // Only DumbDevice instances get their availability updated here. An unknown devId
                // gives null, which fails instanceof and is skipped.
                if (device instanceof DumbDevice) {
                    ((DumbDevice) device).setAvailableByRetCode(result.code);
                }
            }
        } catch (Exception e) {
            LogManager.error(TAG, e);
            // Any exception, including a failed decrypt or parse of the reply, turns into code
            // 601.
            result.code = 601;
        }

        LogManager.debug(TAG, "commit() 返回结果：" + result.data);

        return result;
    }


    /**
     * Same request as the other commit, plus ckey in the payload. A failed reply leaves device
     * availability untouched.
     */
    public static CommandResult commit(String eventId, String cmdType, String cmd, String cmdContent, int ckey, String addr, String devId, int productCode) {
        UserInfo userInfo = UserSession.getUserInfo();
        String cmdUrl = AppEnv.MOBILE_CMD_URL + "?eventID=ctl.cmd&MOBILE=" + userInfo.getMobile() + "&DEVICE_ID=" + eventId + "&HOME_ID=" + userInfo.getHomeId() + "&APP_ID=" + AppEnv.APP_ID + "&SID=" + userInfo.getSessionId() + "&CID=" + AppEnv.CHANNEL_ID;

        // the session id is masked so it never reaches the log
        LogManager.debug(TAG, "commit() url=" + cmdUrl.replace("&SID=" + userInfo.getSessionId(), "&SID=***"));

        CommandResult result = new CommandResult();

        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("cmd_type", cmdType);
            jsonObj.put("cmd", cmd);
            jsonObj.put("cmd_content", cmdContent);
            jsonObj.put("ckey", ckey);
            jsonObj.put("addr", addr);
            jsonObj.put("dev_id", devId);
            jsonObj.put("product_code", productCode);
            jsonObj.put("mobile", userInfo.getMobile());
            jsonObj.put("cid", AppEnv.CHANNEL_ID);

            LogManager.debug(TAG, "commit() postJson：" + jsonObj);

            String jsonData = CryptoUtils.encrypt(jsonObj.toString());

            JSONObject postJsonObj = new JSONObject();
            postJsonObj.put("json_data", jsonData);

            result = HttpClient.post(cmdUrl, postJsonObj, SOCKET_TIMEOUT);
            if (result.isSuccess()) {
                jsonData = ((JSONObject) result.data).getString("json_data");
                jsonData = CryptoUtils.decrypt(jsonData);
                JSONObject retJsonObj = new JSONObject(jsonData);
                result.data = retJsonObj;
            }
        } catch (Exception e) {
            LogManager.error(TAG, e);
            // Any exception sets code 601, while result.data keeps whatever the post stored, such
            // as the reply still in its encrypted form.
            result.code = 601;
        }

        LogManager.debug(TAG, "commit() 返回结果：" + result.data);

        return result;
    }
}
