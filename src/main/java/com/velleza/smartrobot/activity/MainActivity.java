/*
 * Hosts the main tab screen. It keeps four fragments in one container and switches between them by
 * show and hide, while it follows the current robot binding and polls that robot's battery.
 * Without saved state, or when the saved state lacks a finished load, it fetches the user's bound
 * devices in the background, picks the current one, stores it in VellezaConfig and broadcasts a
 * selection change. Its own receiver answers that broadcast by calling onDeviceBind, which resets
 * the battery displays, informs each fragment and asks for a battery reading. Readings are
 * steering-engine packets sent over the IoT manager, retried at most twice in a row. A
 * single-thread timer repeats the reading every 25 s between onResume and onStop.
 */
package com.velleza.smartrobot.activity;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.quavarel.mobile.sdk.util.NetUtils;
import com.velleza.smartrobot.AppAnalytics;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.VellezaApplication;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.Device;
import com.velleza.smartrobot.entity.Device_Bind;
import com.velleza.smartrobot.entity.VellezaUser;
import com.velleza.smartrobot.fragment.ActionsFragment;
import com.velleza.smartrobot.fragment.BaseFragment;
import com.velleza.smartrobot.fragment.EarlyEducationWithMoreFunctionsFragment;
import com.velleza.smartrobot.fragment.HomeFragment;
import com.velleza.smartrobot.fragment.MeFragment;
import com.velleza.smartrobot.iot.DataPackage;
import com.velleza.smartrobot.iot.IotConfig;
import com.velleza.smartrobot.iot.IotRequest;
import com.velleza.smartrobot.iot.PacketCodec;
import com.velleza.smartrobot.iot.SteeringEngineProtocol;
import com.velleza.smartrobot.push.PushMessageService;
import com.velleza.smartrobot.robotchat.ChatHelper;
import com.velleza.smartrobot.robotchat.RobotChatActivity;
import com.velleza.smartrobot.utils.BaseRequester;
import com.velleza.smartrobot.utils.ViewUtils;
import com.velleza.smartrobot.view.LoadingDialog;
import com.yzx.tools.UIDfineAction;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MainActivity extends BaseActivity {
    private FragmentManager fragmentManager;
    /**
     * Array index is the tab index: selectedTab, the tabButtons slot and the fragment tag "tab" +
     * i all share it. The order must therefore match the four buttons filled in
     * loadViewAndDataAfterOnCreate.
     */
    public BaseFragment[] fragments = {
            new HomeFragment(),
            new ActionsFragment(),
            new EarlyEducationWithMoreFunctionsFragment(),
            new MeFragment()
    };
    /**
     * Sized from fragments and filled in loadViewAndDataAfterOnCreate; onResume,
     * onWindowFocusChanged and recordState index it by tab.
     */
    Button[] tabButtons = new Button[fragments.length];
    /**
     * Written to the saved state as "defaultIndex" and read back on re-creation, so the same tab
     * is shown again.
     */
    public int selectedTab = 0;

    // Used by MainActivity$6
    static void access$3200(MainActivity activity, SteeringEngineProtocol.Api api, byte[] data) {
        activity.onSteeringEngineStatusChanged(api, data);
    }

    public MainActivity() {
        // The controller is started at the end of loadViewAndDataAfterOnCreate and is told about
        // every device change in onDeviceBind.
        lifecycle = new MainTabController(this);
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        tabClickable = true;

        tabButtons[0] = (Button) ViewUtils.findView(this, R.id.btn_home_page);
        tabButtons[1] = (Button) ViewUtils.findView(this, R.id.btn_action);
        tabButtons[2] = (Button) ViewUtils.findView(this, R.id.btn_early_edu);
        tabButtons[3] = (Button) ViewUtils.findView(this, R.id.btn_my);

        // One receiver handles device-selection changes, call answers and connectivity changes;
        // onDestroy unregisters it.
        IntentFilter filter = new IntentFilter(BaseFragment.ACTION_DEVICE_SELECTED_CHANGED);
        filter.addAction(UIDfineAction.ACTION_ANSWER);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);

        // Stays true unless restored state shows a finished load and both the bind list and the
        // current bind are still stored. In that case the stored bind is switched to again and no
        // request goes out.
        boolean isLoadDeviceBinds = true;
        Device_Bind db;
        if (savedInstanceState != null) {
            user = (VellezaUser) savedInstanceState.getSerializable(VellezaConfig.Config.CurUser.name());
            selectedTab = savedInstanceState.getInt("defaultIndex");
            loaded = savedInstanceState.getBoolean("isLoaded");
            // Puts the restored user back into the application config, so code that reads CurUser
            // from there sees it after re-creation.
            VellezaApplication.configValues.put(VellezaConfig.Config.CurUser, user);

            List<Device_Bind> dbs = VellezaConfig.getList(VellezaConfig.Config.DeviceBinds, Device_Bind.class);
            db = VellezaConfig.getObject(VellezaConfig.Config.CurDeviceBind, Device_Bind.class);
            if (loaded && dbs != null && dbs.size() > 0 && db != null) {
                isLoadDeviceBinds = false;
                VellezaConfig.switchCurrentDevice(db);
            }
        } else {
            user = (VellezaUser) VellezaApplication.configValues.get(VellezaConfig.Config.CurUser);
        }

        // Without a user nothing below can run, because the device query needs the login name, so
        // the login screen replaces this one.
        if (user == null) {
            startActivityWithAnimation(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        // All four fragments are added at once, or taken back from the restored state, and only
        // shown or hidden afterwards, so each keeps its state across tab switches.
        for (int i = 0; i < fragments.length; i++) {
            // A re-created activity gets its fragments back from the FragmentManager under these
            // tags; putting them into the array keeps fresh instances from being added on top of
            // them.
            BaseFragment restored = (BaseFragment) fragmentManager.findFragmentByTag("tab" + i);
            if (restored != null) {
                fragments[i] = restored;
            } else {
                ft.add(R.id.container, fragments[i], "tab" + i);
            }
        }
        ft.addToBackStack(null);
        ft.commit();

        initToolbar2();
        setToolbarBackground(getResources().getColor(R.color.toolbar_bgcolor));// 设置toolbar的背景色
        if (isLoadDeviceBinds) {
            loadDeviceBinds2();
        }
        // Shows the restored tab, or tab 0 on a fresh start, before any device data arrives.
        recordState(selectedTab);
        lifecycle.start();
        // Posted 100 ms later with whatever bind is stored, possibly null. When a reload runs, its
        // broadcast calls onDeviceBind again once the list arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onDeviceBind(VellezaConfig.getObject(VellezaConfig.Config.CurDeviceBind, Device_Bind.class));
            }
        }, 100);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only value 1 of this extra acts; a missing extra reads as 0 and is ignored like any
        // other value.
        int homeActionType = intent.getIntExtra("key_home_action", 0);
        if (homeActionType == 1) {
            startMainActivity();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These three keys must match the ones read in loadViewAndDataAfterOnCreate, or a
        // re-created screen loses its user, tab or loaded flag.
        if (outState != null) {
            outState.putSerializable(VellezaConfig.Config.CurUser.name(), user);
            outState.putInt("defaultIndex", selectedTab);
            outState.putBoolean("isLoaded", loaded);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the user to the home screen instead of closing this activity, so it stays
        // alive underneath; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            final String action = intent.getAction();
            // The new selection is read back from VellezaConfig rather than from the intent, so
            // the broadcast carries no data.
            if (BaseFragment.ACTION_DEVICE_SELECTED_CHANGED.equals(action)) {
                Device_Bind deviceBind = VellezaConfig.getObject(VellezaConfig.Config.CurDeviceBind, Device_Bind.class);
                onDeviceBind(deviceBind);
                // the selected robot's messages are pushed to it
                startService(new Intent(context, PushMessageService.class));
            } else if (UIDfineAction.ACTION_ANSWER.equals(action)) {
                String rtcId = intent.getStringExtra("callId");
                VellezaApplication.getInstance().onAnswer(rtcId);
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if (NetUtils.isNetworkAvailable(context)) {
                    getContentView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Device_Bind db = VellezaConfig.getObject(VellezaConfig.Config.CurDeviceBind, Device_Bind.class);
                            if (db != null && db.getIsMain()) {
                                // The reference itself or its target can be null, and both are
                                // checked before the instance test.
                                WeakReference<Activity> currentActivity = VellezaApplication.getInstance().currentActivity;
                                if (currentActivity != null && currentActivity.get() != null) {
                                    if (RobotChatActivity.class.isInstance(currentActivity.get())) {
                                        ChatHelper.getInstance(context).switchRobotChatState(true, db.Dev.SerialNumber, 3);
                                    }
                                }
                            }
                        }
                    }, 1000);
                }
            }
        }
    };

    @Override
    public void onDeviceBind(Device_Bind deviceBind) {
        Log.e(tag, "onDeviceSelectChanaged" + deviceBind);
        // A bind without a device, like a null bind, clears the device type id held by the
        // application.
        if (deviceBind != null && deviceBind.Dev != null) {
            Log.e(tag, "onDeviceSelectChanaged" + deviceBind.toString());
            String typeId = "" + deviceBind.getDev().getDeviceTypeID();
            ((VellezaApplication) getApplication()).setDeviceTypeId(typeId);// 设备改变刷新DeviceTypeId
        } else {
            ((VellezaApplication) getApplication()).setDeviceTypeId(null);// 设备改变刷新DeviceTypeId
        }

        // Starting from 0 lets the reading below retry up to twice. A count left at -1 by an
        // earlier reading would allow no retry.
        refreshRetryCount = 0;

        lifecycle.updateForDevice(deviceBind);

        // Without a bind the polling timer stops. With one, a reading is sent at once; passing
        // null skips the 2 s click throttle.
        if (deviceBind == null) {
            stopTimer2();
        } else {
            refreshSteeringEngineData(null);
            if (deviceBind.Dev != null) {
                int deviceTypeID = deviceBind.Dev.getDeviceTypeID();

                if (deviceTypeID == VellezaConfig.SupportDeivceType.HongKaiDesktopRobot.getType()) {
                }
            }
        }

        // Batteries are zeroed before each fragment hears of the new bind, so the old robot's
        // level is not shown until a reading arrives.
        for (BaseFragment f : fragments) {
            if (f instanceof HomeFragment) {
                ((HomeFragment) f).setBatteryState(0, 0);
            } else if (f instanceof EarlyEducationWithMoreFunctionsFragment) {
                ((EarlyEducationWithMoreFunctionsFragment) f).updateBattery(0, 0);
            }
            f.onDeviceSelected(deviceBind);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppAnalytics.getInstance().setCurrentPage(2);
        // The page id is set before super.onCreate, so it is already in place for anything the
        // base onCreate triggers.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Re-applies the pressed look 100 ms after focus returns, on the button recordState
            // pressed: the selected tab's own, whichever fragment it shows.
            postDelayed3(new Runnable() {
                @Override
                public void run() {
                    tabButtons[selectedTab].setPressed(true);
                }
            }, 100);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishing here, instead of the default handling, keeps the back-stack entry added at
        // start-up from being popped as a separate step.
        finish();
    }

    /**
     * 底部Bar
     */
    public void onBottomTabClick(View v) {
        // Blocks a second tab click until recordState has run; each early return below resets the
        // flag itself.
        if (!tabClickable) {
            return;
        }
        tabClickable = false;
        switch (v.getId()) {
            case R.id.btn_home_page:
                selectedTab = 0;
                break;
            case R.id.btn_action:
                // The state code is the bind count from the last successful load and 0 after a
                // failed one, so the action tab opens only once at least one bind has loaded.
                if (((VellezaApplication) getApplication()).getStateCode() <= 0) {
                    showToastDialog(getResources().getString(R.string.tips_no_controled_device));
                    tabClickable = true;
                    return;
                } else {
                    selectedTab = 1;
                }
                break;
            case R.id.btn_early_edu:
                selectedTab = 2;
                break;
            case R.id.btn_my:
                selectedTab = 3;
                break;
        }
        recordState(selectedTab);
    }

    /**
     * Shows the fragment at tabIndex, hides all the others and presses button index 100 ms later
     * while releasing the rest. For index 2 that means fragments[2] shown, fragments 0, 1 and 3
     * hidden, button 2 pressed and buttons 0, 1 and 3 released. Because commit only schedules the
     * transaction, the fragment switch happens after this method returns.
     */
    private void recordState(final int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        int tabIndex = index;

        //获取当前选中设备
        Device currentDevice = VellezaConfig.getCurrentDevice();
        if (currentDevice != null &&
                currentDevice.DeviceTypeID == VellezaConfig.SupportDeivceType.HongKaiDesktopRobot.getType()) {
            if (fragments.length == 2 && index == 3) { // 我的页面，改为选中索引为1的Tab
                tabIndex = 1;
            }
        }
        for (int i = 0; i < fragments.length; i++) {
            if (tabIndex == i) {
                transaction.show(fragments[i]);
                tabButtons[index].postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tabButtons[index].setPressed(true);
                    }
                }, 100);
            } else {
                transaction.hide(fragments[i]);
            }
        }
        for (int i = 0; i < tabButtons.length; i++) {
            if (i != index) {
                tabButtons[i].setPressed(false);
            }
        }
        transaction.commit();
        // Clicks are allowed again as soon as the transaction is scheduled, not when it has run.
        tabClickable = true;
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Cleared by onBottomTabClick and set again in recordState or on the refused action-tab click.
     */
    private boolean tabClickable = true;
    private VellezaUser user;
    /**
     * Set true only after a successful bind load. It is saved across re-creation and, together
     * with a stored IoT config, decides whether the battery timer starts.
     */
    private boolean loaded;
    private LoadingDialog loadingDialog;

    /**
     * 加载已绑定的设备
     */
    public void loadDeviceBinds2() {
        logger.error(tag, "loadDeviceBinds()");
        // The loading dialog is created and shown only when none exists yet; it is also added to
        // the activity's dialogs list.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.setInfo(R.string.on_loading);

            dialogs.add(loadingDialog);
            try {
                // A failure to show the dialog is only printed, so the request below still goes
                // out.
                loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // execute queries the bound devices for the user's login name and supported type ids and
        // posts the list as the obj of message 0 on the handler. If the login is amy and the type
        // string is 1,2, the argument is {'LoginName':'amy','deviceTypeids':[1,2]}.
        apiExecutor.executeInBackground(Api.R_GetBindDevicesByLoginName_V3, new BaseRequester(activity) {
            @Override
            public void execute(Api api, Handler handler) {
                List<Device_Bind> dbs = apiClient.queryList(api.name(),
                        String.format("{'LoginName':'%s','deviceTypeids':[%s]}", user.getLoginName(), VellezaConfig.SupportDeivceType.getAllSupportDeviceTypeStr()),
                        Device_Bind.class);

                Message.obtain(handler, 0, dbs).sendToTarget();
            }

            @Override
            public void onError(Throwable tr) {
                if (tr != null) {
                    logger.error("loadDeviceBinds", tr.toString());
                }
                // The dialog shown at start is dismissed. The dialog below cannot be cancelled, so
                // the user must either clear the current bind with Cancel or retry the whole load
                // with OK.
                loadingDialog.dismiss();

                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle(R.string.tips_load_devices_failed)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                VellezaConfig.putObject(VellezaConfig.Config.CurDeviceBind, (Object) null);
                                dialog.dismiss();
                            }
                        });
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        loadDeviceBinds2();
                    }
                }).setMessage(R.string.tips_you_not_bind_devcie_or_binded_devcie_not_activate);

                ((VellezaApplication) getApplication()).setStateCode(0);
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);

                dialog.setOnShowListener(VellezaApplication.getInstance());
                dialog.show();
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onResult(Object data, boolean isCache) {
                loadingDialog.dismiss();
                List<Device_Bind> dbs = (List<Device_Bind>) data;
                // Nothing is stored, no state code is set and no broadcast is sent unless this
                // check accepts the list.
                if (VellezaConfig.checkDeviceBinds(activity, dbs)) {
                    Device_Bind db = VellezaConfig.getObject(VellezaConfig.Config.CurDeviceBind, Device_Bind.class);
                    // A stored bind from a different login name is dropped before matching.
                    if (db != null && !db.LoginName.equals(user.getLoginName())) {// 兼容退出登录，不是同一个LoginName
                        VellezaConfig.putObject(VellezaConfig.Config.CurDeviceBind, (Object) null);
                        db = null;
                    }

                    // Only binds that are enabled or main are considered, and selectDevice keeps
                    // the first of them. With stored serial B and considered binds A, B, C, the
                    // loop stops at B with counts 2 and 1, so the fresh B object is used. With
                    // stored serial Z, every considered bind differs, the two counts are equal,
                    // and db falls back to A. With no stored bind, the first considered bind is
                    // taken at once. With none considered, both counts are 0 and the result is
                    // null.
                    Device_Bind selectDevice = null;
                    int enabledCount = 0;
                    int enableErrorCount = 0;
                    for (Device_Bind device : dbs) {
                        if (device.IsEnable || device.IsMain) {
                            enabledCount++;
                            if (db != null && !db.Serialnumber.equals(device.Serialnumber)) {
                                enableErrorCount++;
                            }
                            if (selectDevice == null) {
                                selectDevice = device;
                            }
                            if (db == null || db.Serialnumber.equals(device.Serialnumber)) {
                                db = device;
                                break;
                            }
                        }
                    }
                    if (enabledCount == enableErrorCount) {
                        db = null;
                    }
                    if (db == null) {
                        db = selectDevice;// 可能以未激活的设备为当前设备
                    }
                    // The bind is stored and switched to before the state code and the broadcast,
                    // so receivers that read CurDeviceBind get the new value.
                    VellezaConfig.putObject(VellezaConfig.Config.CurDeviceBind, db);
                    VellezaConfig.putObject(VellezaConfig.Config.DeviceBinds, dbs);
                    VellezaConfig.switchCurrentDevice(db);
                    ((VellezaApplication) getApplication()).setStateCode(dbs.size());

                    // loaded gates the battery timer and the reload skip when state is restored;
                    // a screen already resumed starts the timer here, others in onResume.
                    loaded = true;
                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED) && VellezaConfig.getObject(VellezaConfig.Config.CurMainIotConfig, IotConfig.class) != null) {
                        startTimer2();
                    }

                    // The receiver above turns this into onDeviceBind and a push-service start.
                    Intent intent = new Intent(BaseFragment.ACTION_DEVICE_SELECTED_CHANGED);
                    sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * 舵机协议的响应
     */
    private void onSteeringEngineStatusChanged(SteeringEngineProtocol.Api api, byte[] data) {

        logger.debug("onSteeringEngineStatusChanaged()", "读取到舵机协议数据[" + api.name() + "]" + ":" + PacketCodec.toHexString(data));
        // Raw data of 7 bytes or fewer is dropped before decoding.
        if (data == null || data.length <= 7) {
            return;
        }

        byte[] decode = SteeringEngineProtocol.decode(data);
        // Lengths 4 and 5 pass this check, but the loop below then runs zero times.
        if (decode == null || decode.length < 4) {
            return;
        }
        // The decoded bytes are read as 5-byte records from index 1: id, act, then three bytes.
        // For a length of 11, records start at 1 and 6, and at 11 the loop stops because 11 > 6.
        int i = 1;
        while (i <= decode.length - 5) {
            int act = decode[i + 1];
            if (act == 14) { // 舵机未获取到响应，不做处理
                logger.error("onSteeringEngineStatusChanaged()",
                        "舵机[" + decode[i] + "]调用接口[" + api.name() + "]没有得到需要的数据:"
                                + decode[i + 2]);

            } else if (act == 13) { // 得到数据
                // For act 13, bytes 3 and 4 of the record become the value, which is only logged.
                byte[] data1 = new byte[2];
                data1[0] = decode[i + 3];
                data1[1] = decode[i + 4];
                int result = PacketCodec.toInteger(data1);
                logger.debug("onSteeringEngineStatusChanaged()",
                        "舵机[" + decode[i] + "]调用接口[" + api.name() + "]得到数据:"
                                + PacketCodec.toHexString(data1));
            } else {
                logger.error("onSteeringEngineStatusChanaged()", "[" + api.name() + "]:舵机协议解析出错了!!!");
            }
            i = i + 5;
        }

    }

    /**
     * 发送舵机指令
     */
    private void sendSteeringEngineRequest(SteeringEngineProtocol.Api api, byte[] data,
                                           IotRequest request) {
        // Needs a stored CurMainIotConfig; without one nothing is sent.
        DataPackage pkg = new DataPackage();
        IotConfig iotConfig = VellezaConfig.getObject(VellezaConfig.Config.CurMainIotConfig, IotConfig.class);
        if (iotConfig == null) {
            return;
        }

        pkg.setApi(com.velleza.smartrobot.iot.Api.UnvarnishedTransmissionData);
        pkg.setDestAddr(DataPackage.Address.create(iotConfig.remoteAddress, false));
        pkg.setSrcAddr(DataPackage.Address.create(iotConfig.localAddress, false));
        pkg.content = SteeringEngineProtocol.create(api, data).encode();

        logger.debug("startTimer()", "发送舵机协议数据[" + api.name() + "]:" + PacketCodec.toHexString(pkg.content));

        iotManager.sendRequest(iotConfig, pkg, request);
    }

    private int refreshRetryCount;

    /**
     * When v is null, a reading is sent at once. When v is given, its tag holds the
     * elapsedRealtime of the last send, and clicks less than 2000 ms apart are dropped. A tap at
     * 10 000 ms sends, a tap at 11 500 ms (1500 ms later) is ignored, and a tap at 12 100 ms (2100
     * ms later) sends and updates the tag.
     */
    public void refreshSteeringEngineData(View v) {
        Runnable action = new Runnable() {
            @Override
            public void run() {
                byte[] data = new byte[]{0, 0};

                sendSteeringEngineRequest(SteeringEngineProtocol.Api.ReadBatteryCapacity, data,
                        new IotRequest() {
                            @Override
                            public void onResult(boolean success, DataPackage pkg) {
                                // 如果界面已经被关闭，则不处理后续操作了
                                if (isFinishing()) {
                                    return;
                                }
                                if (success) {
                                    byte[] protocol = SteeringEngineProtocol.decode(pkg.content);
                                    // A valid reply decodes to exactly 3 bytes: byte 1 is logged
                                    // as the charging state and byte 2 as the battery level, and
                                    // byte 0 is not used.
                                    if (protocol == null || protocol.length != 3) {
                                        refreshRetryCount++;
                                        logger.debug("startTimer()", "协议数据解析失败");
                                    } else {
                                        // Success sets -1, so the check below neither retries nor
                                        // counts up again.
                                        refreshRetryCount = -1;

                                        byte battery = protocol[2];

                                        logger.debug("startTimer()", "电量:" + battery);
                                        logger.debug("startTimer()", "充电状态:" + protocol[1]);
                                        for (BaseFragment f : fragments) {
                                            if (f instanceof HomeFragment) {
                                                ((HomeFragment) f).setBatteryState(protocol[1], battery);
                                            } else if (f instanceof EarlyEducationWithMoreFunctionsFragment) {
                                                ((EarlyEducationWithMoreFunctionsFragment) f).updateBattery(protocol[1], battery);
                                            }
                                        }
                                    }
                                } else {
                                    refreshRetryCount++;
                                    logger.debug("startTimer()", "当前设备可能不在线!!!");
                                }
                                // Starting from 0, the failures count 1 and 2, each triggering a
                                // retry, and the third failure (count 3) gives up and sets -1.
                                // Starting from -1, as with timer runs, a failure only reaches 0,
                                // so there is no retry.
                                if (refreshRetryCount > 0 && refreshRetryCount < 3) {
                                    logger.debug("startTimer()", "第" + refreshRetryCount + "次获取电量失败，再获取一次...");
                                    refreshSteeringEngineData(null);
                                } else {
                                    refreshRetryCount = -1;
                                }
                            }
                        });
            }
        };
        if (v == null) {
            action.run();
        } else {
            Long lastTryTime = (Long) v.getTag();
            if (lastTryTime == null) {
                v.setTag(SystemClock.elapsedRealtime());
                action.run();
            } else {
                long timing = SystemClock.elapsedRealtime();
                if (timing - lastTryTime >= 2000) {
                    v.setTag(timing);
                    action.run();
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Non-null only while polling; a shut-down executor cannot be reused, so stopTimer2 nulls it
     * and the next start builds a new one.
     */
    private ScheduledThreadPoolExecutor timerExecutor = null;

    /**
     * 启动定时发送指令
     */
    private void startTimer2() {
        logger.debug("startTimer()", "启动定时器");
        // Starting again while the timer is running does nothing, so onResume and a finished load
        // cannot schedule two pollers.
        if (timerExecutor == null) {
            timerExecutor = new ScheduledThreadPoolExecutor(1);
            // The first read comes after 500 ms, then each next one 25 000 ms after the previous
            // run ends. The reads run on the executor's thread, not the main thread.
            timerExecutor.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    refreshSteeringEngineData(null);
                }
            }, 500, 25000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * 取消定时发送指令
     */
    private void stopTimer2() {
        logger.debug("stopTimer()", "取消定时器");
        if (timerExecutor != null && !timerExecutor.isShutdown()) {
            timerExecutor.shutdownNow();
            timerExecutor = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        // Re-applies the pressed look at once. The timer starts only when an IoT config is stored
        // and a bind load has finished; otherwise the load itself starts it if the screen is
        // resumed by then.
        tabButtons[selectedTab].setPressed(true);
        if (VellezaConfig.getObject(VellezaConfig.Config.CurMainIotConfig, IotConfig.class) != null && loaded) {
            startTimer2();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Stopping here limits polling to the time between onResume and onStop.
        stopTimer2();
        super.onStop();
    }

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        // The main screen has nothing to go back to, so the left toolbar button is hidden.
        leftButton.setVisibility(View.GONE);
        toolbarTitle.setText(R.string.home);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
