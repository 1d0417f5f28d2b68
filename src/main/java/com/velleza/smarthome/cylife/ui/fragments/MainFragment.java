/*
 * Builds the smart-home main screen: a pull-to-refresh device list whose header row holds six
 * shortcut buttons. A pull, the first automatic refresh or a device-list-change event calls
 * refreshData, which asks DeviceMgr to load data, and refreshDeviceList then pushes DeviceMgr's
 * current devices into the adapter on the main thread. The adapter works out each row's status
 * text, colour, icon and battery badge from the device kind, its availability, the login state and
 * the hub state. A second listener gathers newly found device messages into foundDevMsgs and
 * prunes expired ones once a second; the add-device button passes that list on. Both DeviceMgr
 * listeners are added in onCreateView and removed in onDestroyView.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ajguan.library.EasyRefreshLayout;
import com.ajguan.library.LoadModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.dev.Device;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.quavarel.mobile.sdk.dev.DumbDevice;
import com.quavarel.mobile.sdk.dev.InfraredControlledDevice;
import com.quavarel.mobile.sdk.dev.WiseDevice;
import com.quavarel.mobile.sdk.dev.WiseTV;
import com.quavarel.mobile.sdk.msg.DevFoundMsg;
import com.quavarel.mobile.sdk.user.UserSession;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.util.DensityUtil;
import com.velleza.smarthome.cylife.util.DeviceIconUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面Fragment
 */
public class MainFragment extends BaseSmartHomeFragment implements View.OnClickListener {

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The header layout is inflated without a parent, so it stays detached until it is added
        // below as the adapter's header view.
        View viewRoot = inflater.inflate(R.layout.cy_fragment_main, null);
        refreshLayout = new EasyRefreshLayout(activity);
        // The fragment returns the refresh layout that wraps the RecyclerView, not the inflated
        // header layout.
        rootView = refreshLayout;
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refreshLayout.addView(recyclerView);
        msgButton = (Button) viewRoot.findViewById(R.id.btn_msg);//消息
        securityButton = (Button) viewRoot.findViewById(R.id.btn_security);//安防
        sceneButton = (Button) viewRoot.findViewById(R.id.btn_scene);//情景
        healthButton = (Button) viewRoot.findViewById(R.id.btn_health);//健康
        addHostButton = (Button) viewRoot.findViewById(R.id.btn_add_host);//管家
        addDeviceButton = (Button) viewRoot.findViewById(R.id.btn_add_new_device);//添加设备

        // setButtonIcon also registers this fragment as each button's click listener, so onClick
        // dispatches taps by view id.
        setButtonIcon(msgButton, R.drawable.icon_msg);
        setButtonIcon(securityButton, R.drawable.icon_safety);
        setButtonIcon(healthButton, R.drawable.icon_health);
        setButtonIcon(sceneButton, R.drawable.icon_scene);
        setButtonIcon(addHostButton, R.drawable.icon_host);
        setButtonIcon(addDeviceButton, R.drawable.icon_device);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is bound to the RecyclerView before the header is added, so the header
        // appears above the device rows.
        deviceAdapter = createAdapter();
        deviceAdapter.bindToRecyclerView(recyclerView);
        // The header height is two thirds of the screen width in integer math; for example, a
        // width of 1080 px gives h = 720, and the header is 720 plus its bottom padding.
        int w = DensityUtil.getScreenWidth(activity), h = w * 2 / 3;
        viewRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                h + viewRoot.getPaddingBottom()));
        deviceAdapter.addHeaderView(viewRoot);

        //给列表项中设置点击事件监听器
        deviceAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Negative positions are ignored; any other position is cast to a Device and
                // opened.
                if (position < 0) {
                    return;
                }
                Device dev = (Device) deviceAdapter.getItem(position);
                openDeviceControl(dev);
            }
        });

        // Each onCreateView adds these listeners once, and onDestroyView removes the same
        // instances.
        DeviceMgr.addOnDevListDataChangedListener(devListChangedListener);
        DeviceMgr.addOnNewDevFoundListener(newDevFoundListener);

        refreshLayout.setEnablePullToRefresh(true);
        // Load-more is disabled, so onLoadMore stays empty and only refreshing leads to
        // refreshData.
        refreshLayout.setLoadMoreModel(LoadModel.NONE);
        refreshLayout.addEasyEvent(new EasyRefreshLayout.EasyEvent() {
            @Override
            public void onLoadMore() {

            }

            @Override
            public void onRefreshing() {
                refreshData();
            }
        });
        // Starts a refresh after 500 ms without waiting for a user pull, so the list loads on
        // first display.
        refreshLayout.autoRefresh(500L);
        // The progress indicator stays up until refreshDeviceList hides it.
        showProgress((CharSequence) null);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The title and action buttons are reset only when the fragment becomes visible and a host
        // is attached; action 0 then acts as a back button.
        if (!hidden && host != null) {
            host.setTitle(R.string.cy_smarthome);
            host.setActionVisibility(2, View.GONE);
            host.setActionVisibility(0, View.VISIBLE);
            host.setButtonListener(0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        // Pending expiry checks are dropped and the listeners are removed, so neither the pruning
        // loop nor DeviceMgr events reach this fragment once its view is gone.
        expiryHandler.removeCallbacksAndMessages(null);
        DeviceMgr.removeOnDevListDataChangedListener(devListChangedListener);
        DeviceMgr.removeOnNewDevFoundListener(newDevFoundListener);
        super.onDestroyView();
    }

    /**
     * Holds at most one message per device key. It is changed only inside main-thread posts and is
     * handed to the new-device screen in onClick.
     */
    List<DevFoundMsg> foundDevMsgs = new ArrayList<>();//新发现的设备列表
    private void setButtonIcon(Button button, int resId) {
        // If the drawable is null, the button gets no icon, no click listener and no padding.
        Drawable drawable = activity.getResources().getDrawable(resId);
        if (drawable != null) {
            // Bounds must be set before setCompoundDrawables, because that call uses the
            // drawable's existing bounds; the icon is placed above the text.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            button.setCompoundDrawables(null, drawable, null, null);
            button.setOnClickListener(this);
            // 16 dp is converted to pixels for the current density and used as both the top and
            // the bottom padding.
            int verticalMargin = DensityUtil.dp2px(activity, 16.0F);
            button.setPadding(0, verticalMargin, 0, verticalMargin);
        }
    }


    //打开一个设备
    private void openDeviceControl(Device dev) {
        DeviceType devType = dev.getType();
        Class<WiseDevice> wiseDeviceClass = WiseDevice.class;
        boolean isWise = wiseDeviceClass.isInstance(dev);//判断是不是智能设备
        BaseDeviceControlFragment fragment = null;
        // Maps the device type to its control screen, and several types share one screen. Any type
        // not listed leaves fragment null, so tapping that row does nothing.
        switch (devType) {
            case WISE_CURTAIN:
                fragment = new WiseCurtainControlFragment();
                break;
            case SOCKET:
            case SOCKET_PANEL:
                fragment = new SocketControlFragment();
                break;
            case LIGHT:
                fragment = new LightControlFragment();
                break;
            case COLOR_LED:
                fragment = new ColorLEDControlFragment();//彩灯
                break;
            case CEILIING_LED:
            case WHITE_LED:
                fragment = new WhiteLEDControlFragment();//白灯
                break;
            case DIMMING_LED:
                fragment = new DimmingLEDControlFragment();//调灯
                break;
            case TEMPADJUSTING_LED:
                fragment = new TempAdjustingLEDControlFragment();//调温灯
                break;
            case BODY_SENSOR:
                fragment = new HumanBodyInductionFragment();//人体感应
                break;
            case TOUCH_SWITCH:
                fragment = new TouchSwitchControlFragment();
                break;
            case GESTURE_PANEL://手势面板
            case SUPER_KEY_1:
            case SUPER_KEY_2:
            case SUPER_KEY_3:
            case SUPER_KEY_5:
            case SENSOR_SWITCH_POWER:
            case SENSOR_SWITCH_LOWPOWER:
            case WISE_PANEL://触摸面板
            case SCENE_PANEL:
                fragment = new RelateSupportDeviceControlFragment();
                break;
            case GAS_SENSOR:
            case SMOKE_SENSOR:
            case DOOR_SENSOR:// 门磁传感器直接使用详情界面
                fragment = new CommonDeviceControlFragment();
                break;
            case REMOTE_CONTROL:
                fragment = new InfraredDumbDeviceControlFragment(); //红外转发器
                break;

            case SMART_LOCK:
                fragment = new SmartLockControlFragment();//智能门锁
                break;
            case EAR_THERMOMETER:
            case BLOOD_PRESSURE_MONITOR:
            case HEALTH_SCALE:
            case GLUCOSE_METER:
                fragment = new HealthDeviceControlFragment();//健康
                break;

            //以下设备是红外设备
            case INFRARED_CONTROLED_TV:
                fragment = new InfraredControlledTVFragment();
                break;
            case AIR_CONDITIONER:
                fragment = new InfraredControlledAirConditionerFragment();
                break;
            case OTT_BOX:
                fragment = new OttBoxControlFragment();
                break;
            default:

        }
        if (fragment != null) {
            Bundle bundle = new Bundle();
            // The next screen gets both the serialized device and its id.
            bundle.putSerializable("dev", dev);
            bundle.putString("dev_id",dev.getId());
            fragment.setHost(host);
            fragment.setArguments(bundle);
            // Control screens are always pushed with stack code 1.
            host.addFragmentToStack(1, fragment);
        }
    }

    /**
     * Moves listener and SDK callback work onto the UI thread, where the adapter and foundDevMsgs
     * are touched.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private EasyRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * A snapshot taken in refreshDeviceList; bindDevice uses it to look up the device that an
     * infrared-controlled device depends on.
     */
    private List<DumbDevice> dumbDevices;
    //监听设备列表数据发生改变的事件监听器
    private DeviceMgr.OnDevListDataChangedListener devListChangedListener = new DeviceMgr.OnDevListDataChangedListener() {
        @Override
        public void onDevListDataChanged() {
            // The list is first redrawn from the data already held, then a reload starts, and its
            // completion redraws the list again.
            refreshDeviceList();
            refreshData();//刷新完之后，调用刷新数据
        }
    };

    /**
     * 用于检查发现设备列表内的设备是否过期
     */
    private Handler expiryHandler = new Handler(Looper.getMainLooper());
    //监听新设备发现的事件监听器
    private DeviceMgr.OnNewDevFoundListener newDevFoundListener = new DeviceMgr.OnNewDevFoundListener() {
        @Override
        public void onNewDevFound(final DevFoundMsg msg) {
            // The listener's thread is unknown, so the update is posted to the main thread, where
            // the pruning loop also runs.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    int indexOfOldMsg = -1;//这里使用-1是为了下面的判断方便，因为-1是indexOf方法找不到对应值之后默认返回的值
                    // Finds an existing message for the same device key; -1 means none was found.
                    for (DevFoundMsg oldMsg : foundDevMsgs) {
                        if (msg.getDeviceKey().equals(oldMsg.getDeviceKey())) {
                            indexOfOldMsg = foundDevMsgs.indexOf(oldMsg);
                            break;
                        }
                    }
                    // Replacing the entry keeps its position and refreshes its validity, so
                    // repeated sightings of one device never add duplicates.
                    if (indexOfOldMsg != -1) {
                        //如果存在旧数据那么覆盖之。
                        foundDevMsgs.set(indexOfOldMsg, msg);
                    } else {
                        //否则添加
                        foundDevMsgs.add(msg);
                    }

                    // Clearing pending callbacks first ensures only one pruning loop is scheduled
                    // at a time; each new message restarts it at once.
                    expiryHandler.removeCallbacksAndMessages(null);
                    expiryHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            List<DevFoundMsg> toBeRemoved = new ArrayList<>();
                            // Expired entries are collected first and removed afterwards, because
                            // removing from the list while iterating over it would throw
                            // ConcurrentModificationException.
                            for (DevFoundMsg expiredMsg : foundDevMsgs) {
                                if (!expiredMsg.isValid()) {
                                    toBeRemoved.add(expiredMsg);//如果过期了的消息，就把它的数据给添加到移除的列表中
                                }
                            }

                            foundDevMsgs.removeAll(toBeRemoved);

                            // The check reposts itself every 1000 ms until the list is empty. For
                            // example, with two entries where one has expired, one remains and the
                            // check runs again a second later.
                            if (!foundDevMsgs.isEmpty()) {//如果新发现的设备列表里面的数据不为空，那么就继续执行该方法
                                expiryHandler.postDelayed(this, 1000);
                            }
                        }
                    });


                }
            });
        }
    };
    /**
     * Set in onCreateView from createAdapter; the item click listener and refreshDeviceList both
     * use it.
     */
    private BaseQuickAdapter<Device, BaseViewHolder> deviceAdapter = null;


    @Override
    public BaseQuickAdapter createAdapter() {
        // This local variable shadows the field of the same name; onCreateView stores the returned
        // adapter in the field.
        final BaseQuickAdapter deviceAdapter = new BaseQuickAdapter<Device, BaseViewHolder>(R.layout.cy_rv_item_device){
            protected void convert(BaseViewHolder baseViewHolder, Device item) {
                bindDevice(baseViewHolder,item);
            }

            // Smart devices and other devices take separate branches. The second branch writes
            // normalized switch states back into the device objects.
            protected void bindDevice(BaseViewHolder holder, Device device) {
                DeviceType devType = device.getType();
                boolean isWiseDev = WiseDevice.class.isInstance(device);
                holder.setText(R.id.tv_dev_name, device.getName());
                holder.setText(R.id.tv_location, device.getLocation().getLocateValue());
                if (isWiseDev) {
                    WiseDevice wiseDev = (WiseDevice) device;
                    // Smart devices never show the battery badge; the host flag follows isHubDev.
                    holder.setVisible(R.id.tv_host_flag, wiseDev.isHubDev());
                    holder.setGone(R.id.ll_dev_battery, false);

                    // Starts at ON, and each later check can override it, so the last one that
                    // applies wins. For example, a powered-off smart TV becomes OFF, then becomes
                    // UNKNOWN if it is not usable.
                    DumbDevice.SwitchStatus ss = DumbDevice.SwitchStatus.ON;
                    if (devType == DeviceType.WISE_TV) {
                        WiseTV tv = (WiseTV) wiseDev;
                        ss = tv.isPowerOn() ? DumbDevice.SwitchStatus.ON : DumbDevice.SwitchStatus.OFF;
                    }

                    if (!wiseDev.isOnline()) {
                        ss = DumbDevice.SwitchStatus.OFF;
                    }

                    if (!UserSession.isLoggedIn() || !isHubOnline()) {
                        ss = DumbDevice.SwitchStatus.OFF;
                    }

                    if (!wiseDev.isUsability()) {
                        ss = DumbDevice.SwitchStatus.UNKNOWN;
                    }

                    // Green text means online; red text is used for both offline and exception.
                    switch (ss) {
                        case ON:
                            holder.setText(R.id.tv_dev_status, R.string.cy_status_online);
                            holder.setTextColor(R.id.tv_dev_status, 0xff02963d);
                            break;
                        case OFF:
                            holder.setText(R.id.tv_dev_status, R.string.cy_status_offline);
                            holder.setTextColor(R.id.tv_dev_status, 0xffed1c24);
                            break;
                        case UNKNOWN:
                            holder.setText(R.id.tv_dev_status, R.string.cy_status_exception);
                            holder.setTextColor(R.id.tv_dev_status, 0xffed1c24);
                            break;
                    }

                    // Smart devices get their icon with a null control type.
                    int devIconRes = DeviceIconUtils.getDeviceIconRes(devType, null, ss);
                    holder.setImageResource(R.id.iv_dev_type, devIconRes);
                } else {
                    holder.setVisible(R.id.tv_host_flag, false); //隐藏管家标志
                    Class<InfraredControlledDevice> infraredControlledDevClz = InfraredControlledDevice.class;
                    // An infrared-controlled device takes its availability from the device with
                    // the same address in dumbDevices. If no such device is found, it counts as
                    // unavailable, and its switch status is set to ON.
                    if (infraredControlledDevClz.isInstance(device)) {
                        DumbDevice remoteForward = (DumbDevice) device;
                        DumbDevice relateDev = DeviceIconUtils.findDeviceByAddr(dumbDevices, remoteForward.getAddr());//代表该红外设备的设备(这里只需要关系的设备的可用状态)
                        remoteForward.setAvailable(relateDev == null ? false : relateDev.isAvailable());
                        remoteForward.setSwitchStatus(DumbDevice.SwitchStatus.ON);
                    }

                    // Every device that is not a WiseDevice is assumed to be a DumbDevice.
                    DumbDevice dev = (DumbDevice) device;
                    // Normalization for types that report a switch state: unavailable becomes
                    // UNKNOWN; a smart lock left at UNKNOWN becomes OFF; an available device left
                    // at UNKNOWN becomes ON. For example, an unavailable smart lock goes to
                    // UNKNOWN and then to OFF.
                    if (DeviceIconUtils.hasSwitchStatus(devType)) {
                        if (!dev.isAvailable()) {
                            dev.setSwitchStatus(DumbDevice.SwitchStatus.UNKNOWN);
                        }

                        if (devType == DeviceType.SMART_LOCK
                                && dev.getSwitchStatus() == DumbDevice.SwitchStatus.UNKNOWN) {
                            dev.setSwitchStatus(DumbDevice.SwitchStatus.OFF);
                        }

                        if (dev.isAvailable() && dev.getSwitchStatus() == DumbDevice.SwitchStatus.UNKNOWN) {
                            dev.setSwitchStatus(DumbDevice.SwitchStatus.ON);
                        }
                    } else {
                        // Types without a switch state simply show ON when available and UNKNOWN
                        // otherwise.
                        dev.setSwitchStatus(dev.isAvailable() ? DumbDevice.SwitchStatus.ON : DumbDevice.SwitchStatus.UNKNOWN);
                    }

                    DumbDevice.SwitchStatus ss;
                    // The displayed state needs a login and an online hub. A device whose status
                    // does not depend on its switch shows ON if available and OFF otherwise, and
                    // one that depends on its switch shows its stored switch status. Without login
                    // or hub, both the display and the stored status become OFF.
                    if (UserSession.isLoggedIn() && isHubOnline()) {
                        if (!dev.isDeviceStatusDependSwitchStatus() && dev.isAvailable()) {//可用则在线
                            ss = DumbDevice.SwitchStatus.ON;
                        } else if (dev.isDeviceStatusDependSwitchStatus()) {
                            ss = dev.getSwitchStatus();
                        } else {
                            ss = DumbDevice.SwitchStatus.OFF;
                        }
                    } else {
                        ss = DumbDevice.SwitchStatus.OFF;
                        dev.setSwitchStatus(DumbDevice.SwitchStatus.OFF);
                    }
                    //以下设备设备隐藏电池电量图标
                    if (!DeviceIconUtils.isWithoutBattery(devType)) {
                        Integer pect = dev.getBatteryPercentage();
                        if (DeviceIconUtils.isNoBatteryProduct(devType, device.getProductCode())) {
                            holder.setGone(R.id.ll_dev_battery, false);
                        } else if (dev.isLowerPower() && pect != null) {
                            holder.setVisible(R.id.ll_dev_battery, true);
                            // Each icon covers a band of 20 points: above 80 gives icon5 and 1 to
                            // 20 gives icon1, while 0 or below gives icon0. For example, 45 gives
                            // icon3.
                            int battRes = pect > 80 ? R.drawable.new_battery_icon5
                                    : pect > 60 ? R.drawable.new_battery_icon4
                                    : pect > 40 ? R.drawable.new_battery_icon3
                                    : pect > 20 ? R.drawable.new_battery_icon2
                                    : pect > 0 ? R.drawable.new_battery_icon1
                                    : R.drawable.new_battery_icon0;

                            holder.setImageResource(R.id.iv_dev_battery_level, battRes);
                            // Formats the percentage with a literal percent sign, so 45 becomes
                            // "45%".
                            holder.setText(R.id.tv_battery_level, String.format("%1$d%%", pect));
                        } else {
                            holder.setGone(R.id.ll_dev_battery, false);
                        }
                    } else {
                        holder.setGone(R.id.ll_dev_battery, false);
                    }

                    int devIconRes = DeviceIconUtils.getDeviceIconRes(devType, dev.getCtl_type(), ss);
                    holder.setImageResource(R.id.iv_dev_type, devIconRes);
                    // Unlike smart devices, OFF shows empty status text here and leaves the colour
                    // unchanged.
                    switch (ss) {
                        case ON:
                            holder.setText(R.id.tv_dev_status, R.string.cy_status_online);
                            holder.setTextColor(R.id.tv_dev_status, 0xff02963d);
                            break;
                        case OFF:
                            holder.setText(R.id.tv_dev_status, "");
                            break;
                        case UNKNOWN:
                            holder.setText(R.id.tv_dev_status, R.string.cy_status_exception);
                            holder.setTextColor(R.id.tv_dev_status, 0xffed1c24);
                            break;
                    }

                }
            }

        };
        return deviceAdapter;
    }

    /**
     * 重新加载设备数据
     */
    private void refreshData() {
        // Completion and error both end in refreshDeviceList, so the list and the refresh
        // indicator are updated either way.
        DeviceMgr.loadData(new BrandCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {
                refreshDeviceList();//调用该方法继续刷新设备列表
            }

            @Override
            public void onError(final int i, final String s) {
                // Errors are handled on the main thread: the refresh layout's c() is called, the
                // list is redrawn from the data held, and a toast shows the message for the error
                // code and text.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.c();
                        refreshDeviceList();//刷新数据
                        host.showToast(ErrorMessages.getMessage(i, new String[]{s}), new int[0]);
                    }
                });
            }
        });
    }

    /**
     * 刷新设备列表
     */
    private void refreshDeviceList() {
        // Posted to the main thread so that it can be called from SDK callbacks. It first hides
        // the progress indicator and ends the refresh animation.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                hideProgress();//隐藏进度
                refreshLayout.refreshComplete();
                // Without a bound hub, a toast is shown and the adapter keeps its previous data.
                if (DeviceMgr.getHubDevice() != null) {
                    List<Device> devices = DeviceMgr.getDevices();
                    dumbDevices = DeviceMgr.getDumbDevices();
                    // The device list and the dumbDevices snapshot are read together, so
                    // bindDevice looks up infrared devices against matching data.
                    deviceAdapter.setNewData(devices);
                } else {
                    host.showToast(R.string.cy_no_bind_host, new int[0]);
                }
            }
        });
    }

    private Button msgButton, securityButton, healthButton, sceneButton, addHostButton, addDeviceButton;

    @Override
    public void onClick(View v) {
        // Maps the tapped button to a screen and its stack code. Any other id leaves fragment
        // null, and nothing is opened.
        int id = v.getId();
        BaseSmartHomeFragment fragment = null;
        int ctl = 0;
        if (id == R.id.btn_msg) {
            fragment = new MessageListFragment();//消息列表
            ctl = 9;
        } else if (id == R.id.btn_security) {
            fragment = new SecurityListFragment();//安防列表
            ctl = 17;
        } else if (id == R.id.btn_scene) {
            fragment = new SceneListFragment();//情景列表
            ctl = 8;
        } else if (id == R.id.btn_health) {
            fragment = new HealthRecordsFragment();
            ctl = 16;
        } else if (id == R.id.btn_add_host) {
            fragment = new SmartHostListFragment();//管家添加按钮事件(点击跳转到智能管家界面)
            ctl = 3;
        } else if (id == R.id.btn_add_new_device) {
            fragment = new NewDeviceFoundMsgListFragment();//设备添加按钮事件
            Bundle bundle = new Bundle();
            // Passes the messages collected so far under the key "DumbDevFoundMsgList";
            // foundDevMsgs is created as an ArrayList, so the cast holds.
            bundle.putParcelableArrayList("DumbDevFoundMsgList", (ArrayList<? extends Parcelable>) foundDevMsgs);
            fragment.setArguments(bundle);
            ctl = 4;
        }
        if (fragment != null) {
            fragment.setHost(host);
            host.addFragmentToStack(ctl, fragment);
        }
    }

}
