/*
 * Lists the infrared remotes stored in the cloud for the current user and opens the control screen
 * that matches each one's type. onRefresh asks the API for one cloud data key, picks the record
 * matching the serial and key, parses its Conntext JSON into InfraredDevice objects, and puts them
 * into the adapter and the VellezaConfig cache. A swipe delete removes the row first, uploads the
 * remaining list, and restores the row if the upload fails. The add button opens
 * RemoteControlActivity with request code 10, and onActivityResult reloads the list only when the
 * application-wide flag was set meanwhile.
 */
package com.velleza.smartrobot.activity;

import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.andexert.library.RippleView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.ExpandProtocol_582;
import com.velleza.smartrobot.config.VellezaApplication;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.config.ResponseType;
import com.velleza.smartrobot.entity.Device_extend;
import com.velleza.smartrobot.entity.DeviceSerializer;
import com.velleza.smartrobot.entity.InfraredDevice;
import com.velleza.smartrobot.utils.BaseRequester;
import com.velleza.smartrobot.utils.DensityUtils;
import com.velleza.smartrobot.utils.JsonUtil;
import com.velleza.smartrobot.utils.RequestParams;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.view.StatedButton;
import com.velleza.smartrobot.view.SwipeMenuBuilder;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;
import retrofit2.Call;

import java.util.ArrayList;
import java.util.List;

public class InfraredDeviceListActivity extends BaseListActivity {

    /**
     * The user id from VellezaConfig, sent as the Serialnumber in both fetch and delete requests.
     */
    private String serialNumber;

    /**
     * Recreated on every loadViewAndDataAfterOnCreate call; any data it already holds is carried
     * over into the new instance.
     */
    private BaseQuickAdapter<InfraredDevice,BaseViewHolder>deviceAdapter=null;

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        toolbarTitle.setText(R.string.home_control);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setBackgroundResource(R.drawable.icon_add);
        rightButton.getLayoutParams().width=DensityUtils.dpToPx(activity,24);
        rightButton.getLayoutParams().height=rightButton.getLayoutParams().width;
        rightRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Intent intent = new Intent(activity, RemoteControlActivity.class);
                startActivityForResult(intent, 10);
                overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_close_exit);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        super.loadViewAndDataAfterOnCreate(savedInstanceState);
        // The application flag is cleared here, so only a change made after this screen loads
        // triggers the reload in onActivityResult.
        getContentView().setBackgroundColor(0xffe6e8e8);
        ((VellezaApplication) getApplication()).setFlagA(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        OverScrollDecoratorHelper.setUpOverScroll(this.recyclerView,0);
        serialNumber=VellezaConfig.getUserId();
        // A missing or empty adapter means nothing is loaded yet, so a fresh fetch runs; otherwise
        // the rows already fetched are moved to the new adapter without a network call.
        boolean bindData = deviceAdapter == null || deviceAdapter.getData()==null || deviceAdapter.getData().isEmpty();
        if (bindData) {
            deviceAdapter=createAdapter();
            deviceAdapter.bindToRecyclerView(recyclerView);
            onRefresh();
        } else {
            List<InfraredDevice> data = deviceAdapter.getData();
            deviceAdapter=createAdapter();
            deviceAdapter.bindToRecyclerView(recyclerView);
            deviceAdapter.setNewData(data);
        }
        deviceAdapter.openLoadAnimation(4);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the reference to any fetch still in progress.
        pendingRequest=null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 matches the add button's startActivityForResult; the flag is cleared
        // before refreshing, so later returns refresh only if it is set again.
        if (requestCode == 10 && ((VellezaApplication) getApplication()).isFlagA()) {
            ((VellezaApplication) getApplication()).setFlagA(false);
            onRefresh();
        }
    }

    /**
     * Holds the current fetch and is set back to null on error, on result or on pause.
     */
    Call pendingRequest;
    @Override
    public void onRefresh() {
        // Without a current device no request is made and the list stays as it is.
        if(VellezaConfig.getCurrentDevice()==null)return;
        pendingRequest=apiExecutor.executeRequest(Api.SHX_Get_Device_CommandData, new BaseRequester(activity) {
            @Override
            public Call createRequest(Api apiModule, @ResponseType Class responseClazz ,RequestParams params) {
                params.setResultType(true, Device_extend.class);
                // The keylist has a single entry, the cloud data key under which the remote list
                // is stored.
                String postData = String.format("{'Serialnumber':'%s','keylist':['%s']}", serialNumber, ExpandProtocol_582.SavaRemoteControlData.getCloudDataKey());
                return apiClient.request(apiModule.name(), false, postData, responseClazz, params);
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                loadingLayout.setStatus(2);
                refreshLayout.setRefreshing(false);
                pendingRequest=null;

            }

            @Override
            public void onResult(Object response, boolean success) {
                refreshLayout.setRefreshing(false);
                pendingRequest=null;
                if(success){
                    List<Device_extend> devices = (List<Device_extend>) response;
                    // When no record matches this serial and key, neither the adapter, the cache
                    // nor the loading status changes.
                    Device_extend device=Device_extend.findDevice_extend(devices.toArray(new Device_extend[0]),serialNumber,
                            ExpandProtocol_582.SavaRemoteControlData.getCloudDataKey());
                    if(device!=null) {
                        // Conntext holds the saved remotes as a JSON array; the parsed list
                        // replaces both the adapter data and the cached InfraredDeviceList.
                        List<InfraredDevice> models = (List<InfraredDevice>) JsonUtil.fromJson(device.Conntext, ArrayList.class, InfraredDevice.class);
                        deviceAdapter.setNewData(models);
                        VellezaConfig.putObject(VellezaConfig.Config.InfraredDeviceList,models);
                        // Status 1 is used both for an empty saved list and for a failed request.
                        if (models == null || models.isEmpty()) {
                            loadingLayout.setStatus(1);
                        } else {
                            loadingLayout.setStatus(0);
                        }
                    }
                }else{
                    loadingLayout.setStatus(1);
                }
            }
        });
    }

    private BaseQuickAdapter<InfraredDevice,BaseViewHolder> createAdapter(){
        return new BaseQuickAdapter<InfraredDevice,BaseViewHolder>(R.layout.rv_item_infrared_device) {
            // Set only in the inflating overload of createBaseViewHolder and cleared by the View
            // overload, so the swipe wrapper is applied to a view just once.
            private boolean needsSetup;

            @Override
            protected void convert(BaseViewHolder helper, final InfraredDevice item) {
                bindDevice(helper,item);
            }

            protected void bindDevice(BaseViewHolder helper, final InfraredDevice device){
                BaseViewHolder holder=helper;
                final InfraredDevice finalItem=device;
                // The position is captured at bind time for the divider.
                final int position=getData().indexOf(device);
                SwipeMenuBuilder.getSwipeMenuBuilder(holder.itemView).setOnClickListener(R.id.right_menu_1, new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The index is taken at the tap, so an earlier delete still waiting for
                        // its answer does not shift it. Deleting and restoring a row both use it.
                        final int index=getData().indexOf(finalItem);
                        // The item is removed from the data before the request. The remaining list
                        // is sent, and on error or an invalid response the item is reinserted at
                        // the same index.
                        remove(index);
                        apiExecutor.executeRequest(Api.SHX520_Send_Device_Command_V2, new BaseRequester(activity) {
                            @Override
                            public Call createRequest(Api apiModule, @ResponseType Class responseClazz , RequestParams params) {
                                params.setResultType(false, String.class);
                                // The item is already gone from getData, so Cache_DataSre carries
                                // the remaining list; with three remotes and the middle one
                                // deleted, two are sent.
                                String postData = String.format("{'Serialnumber':'%s','Command':'636B','Data':[],'Cache_Desc':'%s','Cache_DataSre':'%s'}",
                                        serialNumber, ExpandProtocol_582.SavaRemoteControlData.getCloudDataKey(), DeviceSerializer.serializeCollect(getData()).toString());
                                return apiClient.request(apiModule.name(), false, postData, responseClazz, params);
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                super.onError(throwable);
                                ToastUtils.showToastRes(activity,R.string.tips_delete_failed);
                                // The restored row goes back at the index taken at the tap, the
                                // same one remove used.
                                addData(index,finalItem);
                            }

                            @Override
                            public boolean isValid(Object response) {
                                // Only a response equal to this exact text counts as valid.
                                return "命令提交成功".equals(response);
                            }

                            @Override
                            public void onResult(Object response, boolean success) {
                                if(success){
                                    ToastUtils.showToastRes(activity,R.string.tips_delete_successed);
                                    // A full rebind refreshes each row's captured position, so the
                                    // new last row gets the last-row divider margin.
                                    deviceAdapter.notifyDataSetChanged();
                                    // The cache is updated only after the server accepts the
                                    // shortened list.
                                    VellezaConfig.putObject(VellezaConfig.Config.InfraredDeviceList, getData());
                                }else{
                                    ToastUtils.showToastRes(activity,R.string.tips_delete_failed);
                                    addData(index,finalItem);
                                }
                            }
                        });
                    }
                });
                holder.setText(R.id.tv_name,finalItem.getName());
                @StringRes int type=0;
                // Any type not listed leaves type at 0.
                switch (finalItem.getInfraredType()) {
                    case Arc:
                        type=R.string.air_condition;
                        break;
                    case TV:
                        type=R.string.tv;
                        break;
                    case DVD:
                        type=R.string.dvd;
                        break;
                    case STB:
                        type=R.string.settopbox;
                        break;
                    case Fan:
                        type=R.string.fan;
                        break;
                    case Projector:
                        type=R.string.projector;
                        break;
                }
                holder.setText(R.id.tv_type,type);
                ViewGroup.MarginLayoutParams params= (ViewGroup.MarginLayoutParams) holder.getView(R.id.id_line).getLayoutParams();
                // The last row's divider gets a left margin of -1; every other row is inset by
                // 16dp.
                params.leftMargin=position==getData().size()-1?-1: DensityUtils.dpToPx(activity,16);

                holder.getView(R.id.content).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Types with no matching control activity leave clazz null, so tapping
                        // those rows does nothing.
                        Class<? extends BaseInfraredDeviceControlActivity>clazz=null;
                        switch (finalItem.getInfraredType()) {
                            case Arc:
                                clazz=AirControlActivity.class;
                                break;
                            case TV:
                                clazz=TvControlActivity.class;
                                break;
                            case DVD:
                                clazz=DvdControlActivity.class;
                                break;
                            case STB:
                                clazz=SettopboxControlActivity.class;
                                break;
                            case Fan:
                                clazz= FanControlActivity.class;
                                break;
                            case Projector:
                                clazz=ProjectorControlActivity.class;
                                break;
                        }
                        if(clazz!=null) {
                            Intent intent = new Intent(activity, clazz);
                            intent.putExtra("InfraredDevice", finalItem);
                            startActivityWithAnimation(intent);
                        }
                    }
                });

            }

            @Override
            protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int layoutResId) {
                needsSetup=true;
                return super.createBaseViewHolder(parent, layoutResId);
            }

            @Override
            protected BaseViewHolder createBaseViewHolder(View view) {
                if (needsSetup) {
                    // Wrap the freshly inflated item in a swipe menu with only the delete action
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    needsSetup = false;
                    // The row background is a state selector built from a white rectangle and the
                    // listview_item_on drawable.
                    StateListDrawable stateListDrawable = StatedButton.newSelector(
                            StatedButton.parseSescribedBackgroundDrawable(activity, "$shape{'Shape':'rectangle','SolidColor':'#FFFFFF'}")
                            , activity.getResources().getDrawable(R.drawable.listview_item_on));
                    view.setBackgroundDrawable(stateListDrawable);
                    // Only right_menu_1 is left visible, the delete action that bindDevice wires
                    // up.
                    SwipeMenuBuilder swipeMenuBuilder=new SwipeMenuBuilder().setContentView(view).build();
                    swipeMenuBuilder.setVisibility(R.id.left_menu, false);
                    swipeMenuBuilder.setVisibility(R.id.right_menu_2, false);
                    view = swipeMenuBuilder.getSwipeMenuLayout();
                    // The swipe layout takes the inflated view's layout params, so it fills the
                    // same slot in the list.
                    view.setLayoutParams(params);
                }
                return super.createBaseViewHolder(view);
            }
        };
    }

}
