/*
 * A Service subtype whose no-argument constructor sets type "9", while the full constructor passes
 * the given type through unchanged. toJson writes the base fields with scene_type fixed to "9" and
 * template_type 0, turning booleans into 1 or 0, and adds an encrypted script holding reverse 0,
 * action_count 0 and an empty actions array. Any exception is logged and null is returned, so
 * callers must check for null.
 */
package com.quavarel.mobile.sdk.scene;

import com.quavarel.mobile.sdk.util.CryptoUtils;
import com.quavarel.mobile.sdk.log.LogManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class SecurityService extends Service {

    private static final String TAG = "SecurityService";

    private static final long serialVersionUID = 1L;

    public SecurityService() {
        super();
        setType("9");
    }

    public SecurityService(String id, String name, String logo, String type,
                           boolean statusOn, boolean isDefault, String execMode,
                           String notifyUrl) {
        super(id, name, logo, type, statusOn, isDefault, execMode, notifyUrl);
    }

    @Override
    public JSONObject toJson(String mobile) {
        JSONObject jsonRet = new JSONObject();
        try {
            jsonRet.put("mobile", mobile);
            jsonRet.put("scene_id", getId());
            jsonRet.put("scene_name", getName());
            jsonRet.put("scene_type", "9");
            jsonRet.put("scene_logo", getLogo());
            jsonRet.put("template_type", 0);
            jsonRet.put("scene_status", isStatusOn() ? 1 : 0);
            jsonRet.put("is_default", isDefault() ? 1 : 0);
            jsonRet.put("exec_mode", getExecMode());
            jsonRet.put("notify_url", getNotifyUrl());

            JSONObject jsonScene = new JSONObject();
            jsonScene.put("reverse", 0);
            JSONArray jsonActions = new JSONArray();
            jsonScene.put("action_count", 0);
            jsonScene.put("actions", jsonActions);

            // Only the encrypted string of the script is sent, never the plain object.
            jsonRet.put("scene_script", CryptoUtils.encrypt(jsonScene.toString()));

        } catch (Exception e) {
            LogManager.error(TAG, e);
            jsonRet = null;
        }
        return jsonRet;
    }

    @Override
    public JSONObject toSerializableJson() {
        JSONObject jsonObject = super.toSerializableJson();
        return jsonObject;
    }

}
