/*
 * Serves as the base for infrared-remote screens that send key codes to a device through the
 * SHX520 command API. onCreate reads the InfraredDevice from the saved state or the launching
 * intent, and onSaveInstanceState stores it again so it survives recreation. sendCommand wraps the
 * key codes and the power flag in a JSON payload and clears the ClickGuard's busy flag when the
 * request ends.
 */
package com.velleza.smartrobot.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import retrofit2.Call;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.config.ResponseType;
import com.velleza.smartrobot.entity.InfraredDevice;
import com.velleza.smartrobot.utils.BaseRequester;
import com.velleza.smartrobot.utils.ClickGuard;
import com.velleza.smartrobot.utils.JsonUtil;
import com.velleza.smartrobot.utils.RequestParams;
import com.velleza.smartrobot.utils.ToastUtils;

import java.io.UnsupportedEncodingException;

public abstract class BaseInfraredDeviceControlActivity extends BaseActivity {
    protected boolean powerOn;
    protected InfraredDevice device;
    protected String deviceSerial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // These fields are set before super.onCreate, so they are ready for anything the base
        // onCreate runs.
        Intent intent = getIntent();
        device = savedInstanceState == null ? (InfraredDevice) intent.getSerializableExtra("InfraredDevice") : (InfraredDevice) savedInstanceState.getSerializable("InfraredDevice");
        // The configured user id serves as the Serialnumber in every command.
        deviceSerial = VellezaConfig.getUserId();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("InfraredDevice", device);
        super.onSaveInstanceState(outState);
    }

    protected void sendCommand(final int[] cmd, final ClickGuard guard) {
        apiExecutor.executeRequest(Api.SHX520_Send_Device_Command, new BaseRequester(activity) {
            @Override
            public Call createRequest(Api api, @ResponseType Class responseType, RequestParams requestParams) {
                requestParams.setResultType(false, String.class);
                String format = "{'Serialnumber':'" + deviceSerial + "','Command':'636B','Data':%s}";
                // t is 1 when powerOn is set and 0 otherwise, and d carries the key codes, which
                // gives a payload such as {'cmd':1,'data':{'t':1,'d':[...]}}.
                String format2 = String.format("{'cmd':1,'data':{'t':%s,'d':%s}}", powerOn ? 1 : 0,
                        JsonUtil.toJson(JsonUtil.toList(cmd, Integer.class, false)));
                try {
                    // The inner payload is sent as the JSON list of its UTF-8 bytes in the Data
                    // field.
                    format = String.format(format, JsonUtil.toJson(JsonUtil.toList(format2.getBytes("UTF-8"), Byte.class, true)));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return apiClient.request(api.name(), false, format, responseType, requestParams);
            }

            @Override
            public void onResult(Object object, boolean b) {
                // The busy flag is cleared on success, failure and error alike, so the next key
                // press can be sent.
                guard.busy = false;
                ToastUtils.showToastRes(activity, b ? R.string.tips_operate_successed : R.string.tips_operate_failed);
            }

            @Override
            public void onError(Throwable throwable) {
                guard.busy = false;
                ToastUtils.showToastRes(activity, R.string.tips_operate_failed);
            }

            @Override
            public boolean isValid(Object object) {
                // Only an exact match with the fixed reply text counts as success.
                return "命令提交成功".equals(object);
            }
        });
    }

    public void onKeyClick(View v) {

    }
}
