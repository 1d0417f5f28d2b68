/*
 * Stand-in for the IM and video-call SDK (com.yzx / com.yzxtcp, not served; a calling service):
 * only the members this app calls. It works in-process and records what it was asked.
 */
package com.yzx.im_demo;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.yzx.api.UCSCall;
import com.yzx.im_demo.userdata.UcsClient;
import com.yzx.tools.UIDfineAction;
import com.yzxtcp.UCSManager;
import com.yzxtcp.listener.ILoginListener;
import com.yzxtcp.tools.tcp.ServiceLink;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

/**
 * The SDK's Application: it keeps the calling service's accounts (in the app's preferences, as
 * the service would keep them), logs one in by its token and dials on ACTION_DIAL.
 */
public class MainApplication extends Application {
    private static final String ACCOUNTS = "yzx_accounts";
    private static MainApplication instance;

    private final BroadcastReceiver dialReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UCSCall.dial(context, intent.getIntExtra("type", 3), intent.getStringExtra("call_uid"));
        }
    };

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ServiceLink.init(this);
        // a new process: nobody is logged in and no call is up
        UCSManager.logout();
        UCSCall.hangUp("");
        registerReceiver(dialReceiver, new IntentFilter(UIDfineAction.ACTION_DIAL));
    }

    /** Logs in the account the token belongs to; the listener hears the outcome. */
    public static void connect(String token, ILoginListener listener) {
        UcsClient client = token == null ? null : instance.findClient(null, token);
        UCSManager.login(client == null ? null : client.userId, listener);
    }

    /** The account with this user id, or null. */
    public UcsClient getUcsClientUser(String userId) {
        return userId == null ? null : findClient(userId, null);
    }

    /**
     * Creates an account: {"resp":{"respCode":"000000","client":{...}}}, or another respCode
     * when the user id is empty or taken.
     */
    public synchronized JSONObject createClient(String userId, String friendlyName, String mobile) {
        try {
            JSONObject resp = new JSONObject();
            if (userId == null || userId.isEmpty()) {
                resp.put("respCode", "100001");
            } else if (getUcsClientUser(userId) != null) {
                resp.put("respCode", "100002");
            } else {
                JSONObject client = new JSONObject().put("userId", userId).put("friendlyName", friendlyName)
                        .put("loginToken", UUID.randomUUID().toString().replace("-", "")).put("mobile", mobile);
                accounts().edit().putString(userId, client.toString()).apply();
                resp.put("respCode", "000000").put("client", client);
            }
            return new JSONObject().put("resp", resp);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private SharedPreferences accounts() {
        return getSharedPreferences(ACCOUNTS, Context.MODE_PRIVATE);
    }

    private synchronized UcsClient findClient(String userId, String token) {
        for (Map.Entry<String, ?> entry : accounts().getAll().entrySet()) {
            try {
                JSONObject json = new JSONObject((String) entry.getValue());
                if (entry.getKey().equals(userId) || json.optString("loginToken").equals(token)) {
                    UcsClient client = new UcsClient();
                    client.userId = json.optString("userId");
                    client.friendlyName = json.optString("friendlyName");
                    client.loginToken = json.optString("loginToken");
                    client.mobile = json.optString("mobile");
                    return client;
                }
            } catch (JSONException e) {
                // not an account
            }
        }
        return null;
    }

    /** Told when a call is answered, with the other end's id; the app decides what follows. */
    public void onAnswer(String callId) {
    }
}
