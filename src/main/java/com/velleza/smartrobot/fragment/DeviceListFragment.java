/*
 * Shows the logged-in user's bound devices in a swipe-to-refresh list. Each row lets the user pick
 * the current device, unbind it, or open the device's bound users. onRefresh fetches the devices
 * by login name and chooses which device becomes current. It saves the list and that choice
 * through VellezaConfig, then loads each device's bound users in the background into
 * bindUsersBySerialnumber before filling the adapter. Row clicks read that map, so they depend on
 * a finished refresh or on their own fetch. After each change to the list, the application's state
 * code is set to the number of rows.
 */
package com.velleza.smartrobot.fragment;

import retrofit2.Call;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.activity.BaseActivity;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.VellezaApplication;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.config.ResponseType;
import com.velleza.smartrobot.entity.Device_Bind;
import com.velleza.smartrobot.entity.VellezaUser;
import com.velleza.smartrobot.utils.BaseRequester;
import com.velleza.smartrobot.utils.FontTagHandler;
import com.velleza.smartrobot.utils.RequestParams;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.utils.ViewUtils;
import com.weavey.loading.lib.LoadingLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: (设备列表展示fragment)
 */
public class DeviceListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoadingLayout.OnReloadListener {
    /**
     * Drawable shown on the select button of the row whose serial number matches the saved current
     * device. It is loaded and passed through the activity's styleFor at the end of onCreateView.
     */
    Drawable checkIcon;
    private SwipeRefreshLayout refreshLayout;
    private LoadingLayout loadingLayout;
    private RecyclerView recyclerView;
    /**
     * Rebuilt on every onCreateView, because it must bind to the newly inflated RecyclerView.
     * Existing rows are carried over into the new adapter.
     */
    private BaseQuickAdapter<Device_Bind, BaseViewHolder> deviceAdapter;

    private VellezaUser currentUser;
    /**
     * Serial number to preselect, taken from onNewIntent. The next onRefresh prefers it over the
     * saved current device and then clears it.
     */
    private String willSelectedSerialnumber;
    /**
     * Cache from serial number to that device's bound users. The background task in onRefresh and
     * the row-click fetch write to it, and row clicks read it, which is why it is a synchronized
     * map.
     */
    private Map<String, List<Device_Bind>> bindUsersBySerialnumber = Collections.synchronizedMap(new HashMap<String, List<Device_Bind>>());

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The current user must be loaded before onRefresh runs, because the device request is
        // built from its login name.
        currentUser = VellezaConfig.getObject(VellezaConfig.Config.CurUser, VellezaUser.class);
        rootView = inflater.inflate(R.layout.fragment_device_list, null);
        // The layout's root view is itself the SwipeRefreshLayout, and this cast relies on that.
        refreshLayout = (SwipeRefreshLayout) rootView;
        loadingLayout = ViewUtils.findChildView(rootView, R.id.mLoadingLayout);
        recyclerView = ViewUtils.findChildView(rootView, R.id.mRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        refreshLayout.setOnRefreshListener(this);
        loadingLayout.setOnReloadListener(this);
        // Status 4 is set only on a fresh creation, not when state is being restored.
        if (savedInstanceState == null) {
            loadingLayout.setStatus(4);
        }
        loadingLayout.setEmptyImage(R.drawable.contact_placehold);
        loadingLayout.setErrorImage(R.drawable.contact_placehold);
        // With no adapter or no rows, a new adapter is bound and a network refresh starts.
        // Otherwise the previous rows are moved into a fresh adapter without any request. For
        // example, a view rebuilt while 3 rows are held shows them at once and sets the state code
        // to 3.
        if (deviceAdapter == null || deviceAdapter.getData() == null || deviceAdapter.getData().isEmpty()) {
            deviceAdapter = createAdapter();
            deviceAdapter.bindToRecyclerView(recyclerView);
            onRefresh();
        } else {
            List<Device_Bind> data = deviceAdapter.getData();
            deviceAdapter = createAdapter();
            deviceAdapter.bindToRecyclerView(recyclerView);
            deviceAdapter.setNewData(data);
            ((VellezaApplication) getActivity().getApplication()).setStateCode(data.size());
        }
        deviceAdapter.openLoadAnimation(4);
        // Row binding reads checkIcon to mark the selected device, so it is styled here once per
        // view creation.
        checkIcon = activity.getResources().getDrawable(R.drawable.gou_click);
        checkIcon = ((BaseActivity) activity).lifecycle.styleFor(R.drawable.gou_click, checkIcon);
        return rootView;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The intent only supplies the serial number to select. A refresh runs even when the
        // intent is null, and the device is chosen inside onRefresh.
        if (intent != null) {
            willSelectedSerialnumber = intent.getStringExtra("willSelectedDevice");
        }
        onRefresh();
    }

    /**
     * Builds the list adapter. convert delegates to bindItem, which fills each row's texts and
     * wires the unbind, select and row-click handlers.
     */
    private BaseQuickAdapter<Device_Bind, BaseViewHolder> createAdapter() {
        return new BaseQuickAdapter<Device_Bind, BaseViewHolder>(R.layout.rv_item_bind_device) {
            @Override
            protected void convert(BaseViewHolder helper, Device_Bind item) {
                bindItem(helper, item);
            }

            protected void bindItem(final BaseViewHolder holder, final Device_Bind device) {
                // The device line shows the serial number plus an online or offline label,
                // coloured by the last known location's online flag.
                holder.setText(R.id.tv_bind_device, Html.fromHtml(String.format(activity.getString(R.string.html_bind_device), 20, device.Serialnumber,
                        device.Dev.LastLocation.IsOnline ? "#16DE79" : "#BFC4D6", activity.getString(device.Dev.LastLocation.IsOnline ? R.string.online : R.string.offline)),
                        null, new FontTagHandler(activity)));
                holder.setText(R.id.tv_bind_user, Html.fromHtml(String.format(activity.getString(R.string.html_bind_user), "#BFC4D6", 16, device.LoginName), null,
                        new FontTagHandler(activity)));
                // The authorization label appears only for non-main users. It is wrapped in an
                // afont tag for FontTagHandler to render. A main guardian gets an empty string, so
                // nothing follows the role text.
                String right = activity.getString(device.IsEnable ? R.string.authorized : R.string.unauthorized);
                if (!device.IsMain) {
                    right = "<afont size='16sp' color='#4185EB'>(" + right + ")</afont>";
                } else {
                    right = "";
                }
                String leftColor = "#00A8FF";
                // The role colour passes through styleFor before formatting, so the activity's
                // style can replace the default blue.
                holder.setText(R.id.tv_bind_relationship, Html.fromHtml(String.format(activity.getString(R.string.html_bind_relationship),
                        "#BFC4D6", 16, ((BaseActivity) activity).lifecycle.styleFor(R.id.tv_bind_relationship, leftColor), 16,
                        activity.getString(device.IsMain ? R.string.main_guardian : R.string.normal_user), right), null, new FontTagHandler(activity)));
                holder.setOnClickListener(R.id.btn_unbind, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passing R_UnBindDevice_V1 gives the dialog a Cancel button. unbindDevice
                        // runs only after OK.
                        showConfirmDialog(Api.R_UnBindDevice_V1, activity.getString(R.string.tips_can_not_control_the_device_after_unbind), new Runnable() {
                            @Override
                            public void run() {
                                unbindDevice(device);
                            }
                        });
                    }
                });
                ((BaseActivity) activity).lifecycle.styleFor(R.id.btn_unbind, holder.getView(R.id.btn_unbind));
                final Button selectedButton = holder.getView(R.id.btn_selected);
                // The first time the button holds a StateListDrawable, that drawable is stashed in
                // the tag. This is needed because the background is later replaced by checkIcon.
                // For example, after switching from row A to row B, A's rebind restores the
                // stashed drawable from the tag. When no current device is saved, the background
                // is left untouched.
                final Runnable refreshSelected = new Runnable() {
                    @Override
                    public void run() {
                        if (StateListDrawable.class.isInstance(selectedButton.getBackground())) {
                            selectedButton.setTag(selectedButton.getBackground());
                        }
                        StateListDrawable unSelectedIcon = (StateListDrawable) selectedButton.getTag();
                        Device_Bind curDeviceBind = VellezaConfig.getObject(VellezaConfig.Config.CurDeviceBind, Device_Bind.class);
                        if (curDeviceBind != null) {
                            selectedButton.setBackgroundDrawable(curDeviceBind.Serialnumber.equals(device.Serialnumber) ? checkIcon : unSelectedIcon);
                        }
                    }
                };
                // If the background is not yet set at bind time, the check waits for a pre-draw
                // pass where it is present, then removes the listener. Returning true never blocks
                // drawing.
                if (selectedButton.getBackground() == null)
                    selectedButton.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            if (selectedButton.getBackground() != null) {
                                refreshSelected.run();
                                if (selectedButton.getViewTreeObserver().isAlive()) {
                                    selectedButton.getViewTreeObserver().removeOnPreDrawListener(this);
                                }
                            }
                            return true;
                        }
                    });
                else
                    refreshSelected.run();
                selectedButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a main guardian or an enabled binding can become current.
                        // notifyDataSetChanged rebinds every row, so only the new device shows
                        // checkIcon. Otherwise the app's robot actions and device type are
                        // cleared, and the row click runs instead to explain who controls the
                        // device.
                        if (device.IsMain || device.IsEnable) {
                            VellezaConfig.switchCurrentDevice(device);
                            notifyDataSetChanged();
                            ToastUtils.showToast(activity, activity.getString(R.string.tips_has_switch_current_device));
                        } else {
                            ((VellezaApplication) getActivity().getApplication()).setRobotActions(null);
                            ((VellezaApplication) getActivity().getApplication()).setDeviceTypeId(null);
                            holder.itemView.performClick();
                        }
                    }
                });
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Splits the cached users into the main guardian and everyone else. The
                        // main guardian's login name is recorded in the application's extras under
                        // the serial number.
                        Device_Bind mainGuardian = null;
                        List<Device_Bind> list = bindUsersBySerialnumber.get(device.Serialnumber);
                        ArrayList<Device_Bind> bindUsers = new ArrayList<>();
                        if (list != null) {
                            for (Device_Bind bindUser : list) {
                                if (bindUser.IsMain) {
                                    mainGuardian = bindUser;
                                    VellezaApplication.getInstance().extras.put(bindUser.Serialnumber, bindUser.LoginName);
                                } else {
                                    bindUsers.add(bindUser);
                                }
                            }
                        }
                        // A main guardian opens the bound-user list of the non-main users. Hiding
                        // this fragment and adding the transaction to the back stack returns here
                        // on back, where onHiddenChanged restores the right ripple.
                        if (device.IsMain) {
                            BindUserListFragment bindUserListFragment = new BindUserListFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("Serialnumber", device.Serialnumber);
                            bundle.putParcelableArrayList("BindUsers", bindUsers);
                            bindUserListFragment.setArguments(bundle);
                            ((BaseActivity) activity).getSupportFragmentManager().beginTransaction()
                                    .add(R.id.container, bindUserListFragment).hide(DeviceListFragment.this)
                                    .addToBackStack(null).commit();
                        } else {
                            // With no main guardian cached, the bound users are fetched. The
                            // result is cached and the row is clicked again, so the second pass
                            // reads the map. For example, a fetched list whose main guardian has
                            // login "x" ends in a dialog naming x.
                            if (mainGuardian == null) {
                                helper.executeInBackground(Api.R_GetBindUsersBySerialnumber_V1,
                                        new BaseRequester(activity) {
                                            @Override
                                            public void execute(Api api, Handler handler) {
                                                // The query result is handed to onResult as the obj
                                                // of handler message 0.
                                                List<Device_Bind> result = (List<Device_Bind>) settings
                                                        .queryList(Api.R_GetBindUsersBySerialnumber_V1.name(), String.format(
                                                                "{'Serialnumber':'%s'}", device.Serialnumber),
                                                                Device_Bind.class);
                                                Message.obtain(handler, 0, result)
                                                        .sendToTarget();
                                            }

                                            @Override
                                            public void onError(Throwable ex) {
                                                showConfirmDialog(Api.R_GetBindUsersBySerialnumber_V1,
                                                        activity.getString(R.string.tips_error_when_current_device_get_bound_user), null);
                                            }

                                            @Override
                                            public void onResult(Object result, boolean isSpecialResult) {
                                                List<Device_Bind> devices = (List<Device_Bind>) result;
                                                if (devices != null) {
                                                    bindUsersBySerialnumber.put(device.Serialnumber, devices);
                                                    if (devices.isEmpty())
                                                        showConfirmDialog(Api.R_GetBindUsersBySerialnumber_V1, activity.getString(R.string.tips_current_device_no_bind_any_user), new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Removes the row locally only. No request is sent,
                                                                // and the saved device list is not changed here.
                                                                deviceAdapter.getData().remove(device);
                                                                deviceAdapter.notifyDataSetChanged();
                                                                ((VellezaApplication) getActivity().getApplication()).setStateCode(deviceAdapter.getData().size());
                                                            }
                                                        });
                                                    else
                                                        holder.itemView.performClick();
                                                }
                                            }
                                        }
                                        );
                            } else {
                                // Informational only: the dialog names the main guardian and the
                                // OK button does nothing more.
                                showConfirmDialog(Api.R_GetBindUsersBySerialnumber_V1,
                                        String.format(activity.getString(R.string.tips_current_device_main_guardian_is), mainGuardian.LoginName),
                                        null);
                            }
                        }
                    }
                });
            }
        };
    }

    /**
     * Builds a modal dialog titled bind_device. OK dismisses it and then runs the optional
     * runnable. Only R_UnBindDevice_V1 adds a Cancel button; every other api gets OK alone.
     */
    private void showConfirmDialog(Api api, String message, final Runnable runnableOfOnclickDialog) {
        AlertDialog.Builder confirm = new AlertDialog.Builder(activity).setTitle(R.string.bind_device)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (runnableOfOnclickDialog != null) runnableOfOnclickDialog.run();
                    }
                });
        switch (api) {
            case R_UnBindDevice_V1:
                confirm.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                break;
            default:
                break;
        }
        confirm.setMessage(message);
        AlertDialog dialog = confirm.create();
        // Back and outside touches cannot dismiss the dialog, so the user must press a button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnShowListener(VellezaApplication.getInstance());
        dialog.show();
    }

    /**
     * Sends the unbind request for this binding's login name and serial number. The response is
     * treated as a plain string rather than a list.
     */
    private void unbindDevice(final Device_Bind device) {
        helper.executeRequest(Api.R_UnBindDevice_V1,
                new BaseRequester(activity) {
                    @Override
                    public Call createRequest(Api method, @ResponseType Class resultClass, RequestParams rp) {
                        rp.setResultType(false, String.class);
                        return settings.request(
                                method.name(),
                                false,
                                String.format("{'LoginName':'%s','Serialnumber':'%s'}",
                                        device.LoginName, device.Serialnumber), resultClass, rp
                        );
                    }

                    @Override
                    public void onError(Throwable ex) {
                        ToastUtils.showShortToastRes(activity, R.string.tips_operate_failed);
                    }

                    @Override
                    public void onResult(Object result, boolean isSpecialResult) {
                        // A special result carries a status string. If its first character is '0'
                        // or '4', the list is left unchanged with no message. Any other first
                        // character counts as success.
                        if (isSpecialResult) {
                            String op = result.toString().trim();
                            char errorCode = op.charAt(0);
                            switch (errorCode) {
                                case '0':
                                case '4':
                                    break;
                                default:
                                    // The row is removed, the state code updated, and the shorter
                                    // list saved as the device bindings.
                                    deviceAdapter.getData().remove(device);
                                    ((VellezaApplication) getActivity().getApplication()).setStateCode(deviceAdapter.getData().size());
                                    List<Device_Bind> allDevices = deviceAdapter.getData();
                                    VellezaConfig.putObject(VellezaConfig.Config.DeviceBinds, allDevices);
                                    // If the unbound device was current, the first remaining
                                    // main-or-enabled device becomes current, or none if no such
                                    // device remains. For example, remaining [B disabled, C
                                    // enabled] selects C.
                                    Device_Bind willSelectedDevice = VellezaConfig.getObject(VellezaConfig.Config.CurDeviceBind, Device_Bind.class);
                                    if (willSelectedDevice != null && willSelectedDevice.Serialnumber.equals(device.Serialnumber)) {
                                        willSelectedDevice = null;
                                        for (Device_Bind bind : allDevices) {
                                            if (bind.IsMain || bind.IsEnable) {
                                                willSelectedDevice = bind;
                                                break;
                                            }
                                        }
                                        VellezaConfig.switchCurrentDevice(willSelectedDevice);
                                    }
                                    deviceAdapter.notifyDataSetChanged();
                                    break;
                            }
                        } else {
                            // A non-special result is reported with the same failure toast as a
                            // request error.
                            ToastUtils.showShortToastRes(activity, R.string.tips_operate_failed);
                        }
                    }

                }
        );
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        // Becoming visible again, for example after returning from the bound-user list, shows the
        // activity's right ripple view.
        if (!isHidden) {
            ((BaseActivity) activity).getRightRipple().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        // Requests the user's bound devices, limited to the supported device type ids, with the
        // result parsed as a list of Device_Bind.
        helper.executeRequest(Api.R_GetBindDevicesByLoginName_V3, new BaseRequester(activity) {
            @Override
            public Call createRequest(Api method, @ResponseType Class resultClass, RequestParams rp) {
                rp.setResultType(true, Device_Bind.class);
                return settings.request(
                        method.name(),
                        false,
                        String.format("{'LoginName':'%s','deviceTypeids':[%s]}", currentUser.getLoginName(), VellezaConfig.SupportDeivceType.getAllSupportDeviceTypeStr()), resultClass, rp
                );
            }

            @Override
            public void onError(Throwable ex) {
                // A failure stops the spinner and sets the loading layout's status 2.
                refreshLayout.setRefreshing(false);
                loadingLayout.setStatus(2);
            }

            @Override
            public void onResult(final Object result, boolean isSpecialResult) {
                final List<Device_Bind> devices = (List<Device_Bind>) result;
                if (devices != null) {
                    // Only main or enabled devices are considered. The first of them is the
                    // fallback. Without a pending serial number the loop stops at that first one.
                    // So a stored current device is kept as the saved object unless it is that
                    // first device, in which case the fresh entry replaces it. For example, [A
                    // disabled, B main, C enabled] with pending "C" and current C selects C. With
                    // no pending serial number and current C, the loop breaks at B and the stored
                    // C object is kept.
                    if (devices.size() > 0) {
                        Device_Bind curDeviceBind = VellezaConfig.getObject(VellezaConfig.Config.CurDeviceBind, Device_Bind.class);
                        Device_Bind willSelectedDevice = curDeviceBind;
                        Device_Bind shouyinDevice = null;//第一个有权限的设备
                        for (Device_Bind device : devices) {
                            if (device.IsMain || device.IsEnable) {
                                if ( shouyinDevice==null) {
                                    shouyinDevice = device;
                                }
                                if (curDeviceBind != null && curDeviceBind.Serialnumber.equals(device.Serialnumber)) {
                                    willSelectedDevice = device;
                                }
                                if (!TextUtils.isEmpty(willSelectedSerialnumber)) {
                                    if (willSelectedSerialnumber.equals(device.Serialnumber)) {
                                        willSelectedDevice = device;
                                        break;
                                    }
                                } else
                                    break;
                            }
                        }
                        // Cleared whether or not it matched, so a pending selection affects only
                        // one refresh.
                        willSelectedSerialnumber = null;
                        if (willSelectedDevice != null)
                            shouyinDevice = willSelectedDevice;
                        // The chosen device and the full list are saved before the rows are shown,
                        // so row binding can compare against CurDeviceBind.
                        VellezaConfig.putObject(VellezaConfig.Config.CurDeviceBind, shouyinDevice);
                        VellezaConfig.putObject(VellezaConfig.Config.DeviceBinds, devices);
                        VellezaConfig.switchCurrentDevice(shouyinDevice);
                        // For each device, the background task queries its bound users, records
                        // the main guardian's login name in extras, and caches the list. Rows are
                        // shown only after all these queries finish.
                        helper.executeInBackground(Api.R_GetBindUsersBySerialnumber_V1, new BaseRequester(activity) {
                                    @Override
                                    public void execute(Api api, Handler handler) {
                                        for (Device_Bind device : devices) {
                                            if (device.IsMain)
                                                VellezaApplication.getInstance().extras.put(device.Serialnumber, device.LoginName);
                                            List<Device_Bind> users = (List<Device_Bind>) settings
                                                    .queryList(Api.R_GetBindUsersBySerialnumber_V1.name(), String.format(
                                                            "{'Serialnumber':'%s'}", device.Serialnumber),
                                                            Device_Bind.class);
                                            for (Device_Bind user : users) {
                                                if (user.IsMain) {
                                                    VellezaApplication.getInstance().extras.put(user.Serialnumber, user.LoginName);
                                                    break;
                                                }
                                            }
                                            bindUsersBySerialnumber.put(device.Serialnumber, users);
                                        }
                                        handler.sendEmptyMessage(0);
                                    }

                                    @Override
                                    public void onError(Throwable ex) {
                                        // If loading bound users fails, the devices are still
                                        // shown with status 0, even though the user cache may be
                                        // incomplete.
                                        logger.error("onRefresh()", "加载设备的绑定用户失败");
                                        refreshLayout.setRefreshing(false);
                                        loadingLayout.setStatus(0);
                                        deviceAdapter.setNewData(devices);
                                        ((VellezaApplication) getActivity().getApplication()).setStateCode(devices.size());
                                    }

                                    @Override
                                    public void onResult(Object result, boolean isSpecialResult) {
                                        refreshLayout.setRefreshing(false);
                                        loadingLayout.setStatus(0);
                                        deviceAdapter.setNewData(devices);
                                        ((VellezaApplication) getActivity().getApplication()).setStateCode(devices.size());
                                    }
                                }
                        );
                    } else {
                        // An empty list sets status 1, clears the current device, and sets the
                        // state code to 0.
                        refreshLayout.setRefreshing(false);
                        loadingLayout.setStatus(1);
                        VellezaConfig.switchCurrentDevice((Device_Bind) null);
                        ((VellezaApplication) getActivity().getApplication()).setStateCode(0);
                    }
                } else {
                    refreshLayout.setRefreshing(false);
                    // A null result is handled the same as an empty list.
                    loadingLayout.setStatus(1);
                    VellezaConfig.switchCurrentDevice((Device_Bind) null);
                    ((VellezaApplication) getActivity().getApplication()).setStateCode(0);
                }
            }
        });
    }

    @Override
    public void onReload(View v) {
        onRefresh();
    }
}
