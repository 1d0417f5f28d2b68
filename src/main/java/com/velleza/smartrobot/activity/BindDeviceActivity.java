/*
 * Binds a device to the current user by its 14-digit serial number and shows the server's verdict
 * in a dialog that ends the screen. The toolbar's right button controls a flashlight: a tap, when
 * one is available, starts a camera permission request through BindDevicePermissions, and the
 * result comes back through onRequestPermissionsResult. The flashlight controller is acquired in
 * onResume and released in onPause. The first character of the server reply selects the outcome: 6
 * or 7 means success, and 2 to 5 each have their own message.
 */
package com.velleza.smartrobot.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import retrofit2.Call;
import com.andexert.library.RippleView;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.VellezaApplication;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.config.ResponseType;
import com.velleza.smartrobot.entity.VellezaUser;
import com.velleza.smartrobot.fragment.BaseFragment;
import com.velleza.smartrobot.utils.BaseRequester;
import com.velleza.smartrobot.utils.FlashlightController;
import com.velleza.smartrobot.utils.RequestParams;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.utils.ViewUtils;

public class BindDeviceActivity extends BaseActivity {
    private EditText serialNumberInput;
    private VellezaUser currentUser;
    /**
     * Created in loadViewAndDataAfterOnCreate, before initToolbar2 and before onResume, both of
     * which use it.
     */
    private FlashlightController flashlightController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        flashlightController.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        flashlightController.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        toolbarTitle.setText(R.string.bind_device);
        rightButton.setVisibility(View.VISIBLE);
        // The icon and its size follow the flashlight's current on state.
        rightButton.setBackgroundResource(flashlightController.isOn() ? R.drawable.flashlight_top_click : R.drawable.flashlight_top);
        int[] size = flashlightController.isOn() ? flashlightSizes[1] : flashlightSizes[0];
        rightButton.getLayoutParams().width = size[0];
        rightButton.getLayoutParams().height = size[1];
        rightRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView view) {
                if (flashlightController.isAvailable()) {
                    BindDevicePermissions.requestCamera(BindDeviceActivity.this);
                }
            }
        });
    }

    /**
     * Pixel width and height of the flashlight button: row 0 when the light is off, row 1 when it
     * is on.
     */
    int[][] flashlightSizes = new int[][]{{30, 56}, {32, 72}};

    /**
     * Switches the light first, then sizes and redraws the button from the new state.
     */
    void toggleFlashlight() {
        if (flashlightController.isOn()) {
            flashlightController.turnOff();
        } else {
            flashlightController.turnOn();
        }
        int[] size = flashlightController.isOn() ? flashlightSizes[1] : flashlightSizes[0];
        rightButton.getLayoutParams().width = size[0];
        rightButton.getLayoutParams().height = size[1];
        rightButton.setBackgroundResource(flashlightController.isOn() ? R.drawable.flashlight_top_click : R.drawable.flashlight_top);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BindDevicePermissions.onCameraResult(this, requestCode, grantResults);
    }

    @Override
    public void onButtonClick(View v) {
        if (v.getId() == R.id.btn_bind) {
            final String serial = serialNumberInput.getText().toString().trim();
            // The serial must be 14 digits with a nonzero first digit: 12345678901234 passes,
            // while 01234567890123 and a 13-digit value fail.
            if (!TextUtils.isEmpty(serial) && serial.matches("[1-9][0-9]{13}")) {
                apiExecutor.executeRequest(Api.R_BindDevice_V1, new BaseRequester(activity) {
                    @Override
                    public Call createRequest(Api api, @ResponseType Class responseType, RequestParams requestParams) {
                        requestParams.setResultType(false, String.class);
                        String loginName = currentUser.getLoginName();
                        // The device name is the login name and the serial joined by an
                        // underscore, for example u1_12345678901234.
                        String name = loginName + "_" + serial;
                        return apiClient.request(api.name(), false, String.format("{'LoginName':'%s','Serialnumber':'%s','Name':'%s'}", loginName, serial, name), responseType, requestParams);
                    }

                    @Override
                    public boolean isValid(Object object) {
                        // A reply starting with 6 or 7 counts as a successful bind.
                        return object != null && (object.toString().startsWith("6") || object.toString().startsWith("7"));
                    }

                    @Override
                    public void onResult(Object object, boolean b) {
                        if (b) {
                            showResultDialog(6, BindDeviceActivity.this.getString(R.string.tips_bind_successed));
                            // Tells receivers that devices changed and which serial should be
                            // selected.
                            Intent intent = new Intent(BaseFragment.ACTION_NEED_TO_UPDATE);
                            intent.putExtra("willSelectedDevice", serial);
                            activity.sendBroadcast(intent);
                        } else {
                            String errorReason = object.toString();
                            // The reply's first character picks the message; any leading character
                            // other than 2 to 5 shows no dialog.
                            switch (errorReason.charAt(0)) {
                                case '2':
                                    showResultDialog(2, BindDeviceActivity.this.getString(R.string.tips_user_not_exist));
                                    break;
                                case '3':
                                    showResultDialog(3, BindDeviceActivity.this.getString(R.string.tips_device_not_exist));
                                    break;
                                case '4':
                                    showResultDialog(4, BindDeviceActivity.this.getString(R.string.tips_the_device_has_bound));
                                    break;
                                case '5':
                                    String message = BindDeviceActivity.this.getString(R.string.tips_the_device_has_bound_by_other);
                                    // A name stored for this serial in the application extras
                                    // wins; otherwise the text after the reply's first ':' is
                                    // used, so "5:abc" gives "abc".
                                    String name = VellezaApplication.getInstance().extras.get(serial);
                                    if (TextUtils.isEmpty(name))
                                        try {
                                            name = errorReason.substring(errorReason.indexOf(":") + 1);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    // With no owner name, the [%1$s] placeholder is removed;
                                    // otherwise String.format fills it with the name.
                                    if (TextUtils.isEmpty(name))
                                        message = message.replace("[%1$s]", "");
                                    else
                                        message = String.format(message, name);
                                    showResultDialog(5, message);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Network and request errors show the generic bind-failure text.
                        showResultDialog(6, BindDeviceActivity.this.getString(R.string.tips_bind_fail_with_error));
                    }
                });
            } else
                ToastUtils.showShortToastRes(activity, R.string.hint_intput_correct_serinumber);
        }
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bind_device);
        // Created here because initToolbar2, called next, reads the flashlight state.
        flashlightController = new FlashlightController(getApplication());
        initToolbar2();
        setToolbarBackground(getResources().getColor(R.color.toolbar_bgcolor));
        serialNumberInput = (EditText) ViewUtils.findView(this, R.id.et_serialnumber);
        // The current user, read from stored config, supplies the LoginName for the bind request.
        currentUser = VellezaConfig.getObject(VellezaConfig.Config.CurUser, VellezaUser.class);
    }

    private void showResultDialog(final int which, String message) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.bind_device)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        BindDeviceActivity.this.finish();
                    }
                })
                .setMessage(message)
                .create();
        // The dialog cannot be cancelled, and its only button finishes the activity, so every
        // shown result ends the screen.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // The application instance is notified whenever the dialog is shown.
        dialog.setOnShowListener(VellezaApplication.getInstance());
        dialog.show();
    }
}
