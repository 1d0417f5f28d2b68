/*
 * Runs the settings screen. It has a confirmed logout that tears down local session state, a
 * push-message switch, an infrared sensing switch applied on the current device through a server
 * request, and tappable rows for cache clearing, feedback and about. Both switches start from
 * values stored in VellezaConfig, and the stored values are written only when a change takes
 * effect. Ripple rows report to onComplete, which dispatches on the view id. The logout dialog
 * comes from onButtonClick.
 */
package com.velleza.smartrobot.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.andexert.library.RippleView;
import com.bumptech.glide.Glide;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.VellezaApplication;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.config.ResponseType;
import com.velleza.smartrobot.entity.Device;
import com.velleza.smartrobot.entity.VellezaUser;
import com.velleza.smartrobot.push.PopSocket;
import com.velleza.smartrobot.push.PushMessageService;
import com.velleza.smartrobot.utils.BaseRequester;
import com.velleza.smartrobot.utils.EntityDao;
import com.velleza.smartrobot.utils.RequestParams;
import com.velleza.smartrobot.utils.SmartRobotDbHelper;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.utils.ViewUtils;
import com.velleza.smartrobot.view.LoadingDialog;
import com.velleza.smartrobot.view.SlideSwitch;

public class SettingActivity extends BaseActivity implements RippleView.OnRippleCompleteListener {
    private SlideSwitch pushSwitch;
    private SlideSwitch humanSensorSwitch;
    private RippleView clearCacheRipple;
    private RippleView feedbackRipple;
    private RippleView aboutRipple;
    /**
     * Read once when the view is built. The sensor callbacks change this same object and store it
     * again after a successful request.
     */
    private Device device;

    @Override
    public void onButtonClick(View view) {
        // Logout only proceeds from the positive button. The negative button just dismisses the
        // dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(activity).setMessage(R.string.logout)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //关闭数据库及清除持久化数据
                new EntityDao(activity,SmartRobotDbHelper.databaseName,null,SmartRobotDbHelper.databaseVersion,0).close();
                stopService(new Intent(activity, PushMessageService.class));
                PushMessageService.cancelTimerAlarmTask();
                VellezaConfig.putObject(VellezaConfig.Config.CurClientUser, (Object) null);
                // The stored user is kept but marked as logged out, and auto login is turned off
                // so the next start stops at the login screen.
                VellezaUser user = VellezaConfig.getObject(VellezaConfig.Config.CurUser, VellezaUser.class);
                if (user != null) {
                    user.setLogined(false);
                    VellezaConfig.putObject(VellezaConfig.Config.CurUser, user);
                }
                VellezaConfig.putObject(VellezaConfig.Config.AutoLogin, false);
                VellezaApplication.configValues.clear();
                VellezaConfig.lastActiveTime = 0L;
                iotManager.unbind();
                //跳转
                Intent intent=new Intent(activity, LoginActivity.class);
                // Clearing the task removes settings and every screen below it, so Back from the
                // login screen does not return into the old session.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivityWithAnimation(intent);
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        // Neither an outside touch nor Back closes the dialog, so one of its two buttons must be
        // chosen.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The dialog is added to the activity's dialogs list when shown and removed here
                // on dismiss, whichever button closed it.
                dialogs.remove(dialog);
            }
        });
        alertDialog.setOnShowListener(VellezaApplication.getInstance());
        alertDialog.show();
        dialogs.add(alertDialog);
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting);
        initToolbar2();
        setToolbarBackground(
                getResources().getColor(R.color.toolbar_bgcolor));

        pushSwitch=ViewUtils.findView(this, R.id.switch_push);
        humanSensorSwitch=ViewUtils.findView(this, R.id.switch_human_induction);
        clearCacheRipple=ViewUtils.findView(this, R.id.rv_clear_cache);
        feedbackRipple=ViewUtils.findView(this, R.id.rv_feedback);
        aboutRipple=ViewUtils.findView(this, R.id.rv_about);
        clearCacheRipple.setOnRippleCompleteListener(this);
        feedbackRipple.setOnRippleCompleteListener(this);
        aboutRipple.setOnRippleCompleteListener(this);

        //消息推送开关
        Boolean pushEnable = VellezaConfig.getObject(VellezaConfig.Config.PushEnable, boolean.class);
        // A push setting that was never stored counts as enabled.
        boolean pushState = pushEnable == null || pushEnable.booleanValue();
        pushSwitch.setStateWithoutNoListener(pushState);
        pushSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void toggled(View isToggleOn, boolean enabled) {
                Boolean currentPushEnable = VellezaConfig.getObject(VellezaConfig.Config.PushEnable, boolean.class);
                // Ignores a callback that reports the value already stored, so the service is not
                // started or stopped twice.
                if (enabled==(currentPushEnable == null || currentPushEnable.booleanValue())){
                    return;
                }
                VellezaConfig.putObject(VellezaConfig.Config.PushEnable, enabled);
                if (enabled) {
                    startService(new Intent(activity, PushMessageService.class));
                } else {
                    stopService(new Intent(activity, PushMessageService.class));
                    // Turning push off also cancels the timer alarm and empties PopSocket.UsrMap,
                    // as logout does for the first two.
                    PushMessageService.cancelTimerAlarmTask();
                    PopSocket.UsrMap.clear();
                }
            }
        });

        //人体感应
        device = VellezaConfig.getCurrentDevice();
        // Without a device or its config, the switch keeps its layout default.
        if (device!=null&&device.SHX520Device_Config!=null){
            humanSensorSwitch.setStateWithoutNoListener(device.SHX520Device_Config.getInfrared_State());
        }
        humanSensorSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void toggled(View isToggleOn, final boolean enabled) {
                // A missing config is created empty so the state comparison below can run. A null
                // device skips this and reaches the toast branch.
                if (device != null && device.SHX520Device_Config == null) {
                    device.SHX520Device_Config = new Device.DeviceConfig();
                }
                // A request is sent only when the switch differs from the device's recorded state.
                // A matching state with a device present does nothing.
                if (device!=null&&enabled!=device.SHX520Device_Config.getInfrared_State()){
                    apiExecutor.executeRequest(Api.SHX520_007E, new BaseRequester(activity) {
                        @Override
                        public retrofit2.Call createRequest(Api api, @ResponseType Class responseClass, RequestParams requestParams) {
                            requestParams.setResultType(false, String.class);
                            // The device is identified by its serial number, and the new state is
                            // sent as a bare true or false.
                            String sercmdjson = String.format("{'Serialnumber':'%s','State':%s}", device.SerialNumber, enabled);
                            return apiClient.request(api.name(), false, sercmdjson, responseClass, requestParams);
                        }
                        @Override
                        public void onError(Throwable t) {
                            ToastUtils.showToastRes(activity,R.string.tips_operate_failed);
                            // On a network error, both the switch and the in-memory config return
                            // to the state before the toggle, so they agree again.
                            humanSensorSwitch.setStateWithoutNoListener(!enabled);
                            device.SHX520Device_Config.setInfrared_State(!enabled);
                        }
                        @Override
                        public void onResult(Object result, boolean isSuccess) {
                            if (!isSuccess){
                                ToastUtils.showToastRes(activity,R.string.tips_operate_failed);
                                humanSensorSwitch.setStateWithoutNoListener(!enabled);
                                device.SHX520Device_Config.setInfrared_State(!enabled);
                            }else {
                                ToastUtils.showToastRes(activity,R.string.tips_operate_successed);
                                device.SHX520Device_Config.setInfrared_State(enabled);
                                // Only success stores the changed device under CurDevice. The
                                // failure paths change just the in-memory copy.
                                VellezaConfig.putObject(VellezaConfig.Config.CurDevice, device);
                            }
                        }
                    });
                }else if (device==null){
                    ToastUtils.showToastRes(activity,R.string.tips_no_controled_device);
                }
            }
        });
    }

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        toolbarTitle.setText(R.string.setting);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()){
            case R.id.rv_clear_cache://清除缓存
                // The loading dialog stays up until the UI-thread task below runs.
                final LoadingDialog loadingDialog = new LoadingDialog(activity);
                loadingDialog.show();
                // The disk cache is cleared on a worker thread while the loading dialog is shown.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Glide.get(activity).clearDiskCache();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Placed in finally, so the dialog is dismissed and the toast shown
                            // even when clearing the disk cache throws.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Glide clears its memory cache on the main thread only.
                                    Glide.get(activity).clearMemory();
                                    loadingDialog.dismiss();
                                    ToastUtils.showToast(activity, "缓存清除完成");
                                }
                            });
                        }
                    }
                }.start();
                break;
            case R.id.rv_feedback://反馈
                startActivityWithAnimation(new Intent(activity, FeedbackActivity.class));
                break;
            case R.id.rv_about://关于
                startActivityWithAnimation(new Intent(activity, AboutActivity.class));
                break;
        }

    }
}
