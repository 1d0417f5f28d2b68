/*
 * Lists the infrared devices linked to one remote-control device, with a hand-built "add" row at
 * the bottom, and routes taps to pop-up action menus. onCreateView leaves through the back press
 * unless the device is a RemoteControl. Otherwise it fills the parent's contentView, loads the
 * remote's related devices into a BaseQuickAdapter and registers a DeviceMgr listener that reloads
 * them; onDestroyView unregisters that listener. A tap on a device row stores it as selectedDevice
 * and offers edit or delete. A tap on the add row offers a TV or an air conditioner. Both paths
 * hand the device and the remote to AddNewInfraredControlledDeviceFragment in a Bundle.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quavarel.mobile.sdk.dev.AirConditioner;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.quavarel.mobile.sdk.dev.InfraredControlledDevice;
import com.quavarel.mobile.sdk.dev.InfraredControlledTV;
import com.quavarel.mobile.sdk.dev.RemoteControl;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.util.DensityUtil;
import com.velleza.smarthome.cylife.util.DeviceIconUtils;
import com.velleza.smarthome.cylife.widgets.ActionPopupMenu;

import java.util.List;

/**
 * 红外遥控器关联设备列表界面
 */

public class InfraredDumbDeviceControlFragment extends CommonDeviceControlFragment{
    private RemoteControl remoteControl;
    private RecyclerView infraredDeviceList;
    private BaseQuickAdapter<InfraredControlledDevice,BaseViewHolder> deviceAdapter;
    /**
     * Item clicks index into this list by position, so it must stay the same list the adapter
     * holds; the refresh listener keeps that true by reassigning both together.
     */
    private List<InfraredControlledDevice>  relatedDevices;
    /**
     * Set before an action menu acts on it: by a row tap for edit or delete, or replaced with a
     * new TV or air conditioner in the add menu.
     */
    private InfraredControlledDevice selectedDevice;

    /**
     * Registered at the end of onCreateView and removed in onDestroyView. The callback does not
     * touch the adapter itself but posts the reload through handler.
     */
    DeviceMgr.OnDevListDataChangedListener devListListener = new DeviceMgr.OnDevListDataChangedListener() {
        @Override
        public void onDevListDataChanged() {
            // 数据产生了变化
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Reassigning the field as well as the adapter data keeps the positions given
                    // to the item click listener pointing at the rows on screen.
                    relatedDevices = remoteControl.getRelatedIrDevices();
                    deviceAdapter.setNewData(relatedDevices);
                }
            });

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Any other device type returns null here, before super.onCreateView, so none of the
        // fields below are set and devListListener is never registered.
        if (!RemoteControl.class.isInstance(device))  {
            activity.onBackPressed();
            return null;
        }

        // contentView and divider, used below, are read only after this call.
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is true, so the inflated layout is added straight into contentView.
        inflater.inflate(R.layout.cy_function_infrared_dumb_device, contentView, true);
        infraredDeviceList = contentView.findViewById(R.id.lv_infrared_devices);

        // Widens the parent's divider strip to 8 dp for this screen.
        this.divider.getLayoutParams().height = DensityUtil.dp2px(this.activity, 8.0F);
        this.divider.setBackgroundColor(0xfff0f0f0);

        // 设置列表底部的“添加设备”项
        final View plusItem = inflater.inflate(R.layout.cy_rv_item_infrared_device, null);
        ((ImageView)plusItem.findViewById(R.id.iv_dev_type)).setImageResource(R.drawable.icon_round_add);
        ((TextView)plusItem.findViewById(R.id.tv_dev_name)).setText(R.string.cy_add);
        // The footer is built from the same item layout by hand, so it is not a data row, has no
        // entry in relatedDevices and gets its own click handler.
        plusItem.setBackgroundResource(R.drawable.cy_listview_item_selector);
        plusItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showActionMenu(true);
            }
        });

        // The isInstance check at the top guarantees this cast succeeds.
        remoteControl = (RemoteControl)device;
        relatedDevices = remoteControl.getRelatedIrDevices();

        deviceAdapter = createAdapter();
        infraredDeviceList.setLayoutManager(new LinearLayoutManager(activity));
        infraredDeviceList.setItemAnimator(new DefaultItemAnimator());
        // Draws 1 dp lines below every row and above the first, starting a 16 dp inset from the
        // left padding and running to the right padding.
        infraredDeviceList.addItemDecoration(new RecyclerView.ItemDecoration() {

            private int dividerSize = 0;
            private int inset;
            private Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Sizes are worked out on first use, with dividerSize 0 doubling as the
                // not-yet-set flag. Example: if dp2px returns 3 px for 1 dp, inset becomes 48 px.
                if (dividerSize == 0) {
                    dividerSize = DensityUtil.dp2px(activity, 1.0F);
                    inset = 16 * dividerSize;
                    dividerPaint.setColor(0xffcccccc);
                }

                // Only adapter position 0 reserves space above, which is where onDraw paints the
                // extra top line; every row reserves dividerSize below.
                outRect.top = parent.getChildAdapterPosition(view) == 0 ? dividerSize : 0;
                outRect.bottom = dividerSize;
            }

            @Override
            public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
                int left = parent.getPaddingLeft() + inset;
                int right = parent.getWidth() - parent.getPaddingRight();

                int childCount = parent.getChildCount();
                // The loop stops one short, so the last attached child gets no line under it,
                // though its bottom offset is still reserved.
                for (int i = 0; i < childCount - 1; i++) {
                    View child = parent.getChildAt(i);
                    int pos = parent.getChildAdapterPosition(child);

                    float top = child.getBottom();
                    float bottom = child.getBottom() + dividerSize;
                    canvas.drawRect(left, top, right, bottom, dividerPaint);

                    // The first data row also gets a line in the top gap that getItemOffsets
                    // reserved for it.
                    if (pos == 0) {
                        top = child.getTop() - dividerSize;
                        bottom = child.getTop();
                        canvas.drawRect(left, top, right, bottom, dividerPaint);
                    }
                }
            }

        });
        // The adapter is attached to the list before its data and footer are set.
        deviceAdapter.bindToRecyclerView(infraredDeviceList);
        deviceAdapter.setNewData(relatedDevices);
        deviceAdapter.addFooterView(plusItem);
        deviceAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The footer has its own click listener set above, so the positions arriving here
                // are data positions in relatedDevices.
                selectedDevice = relatedDevices.get(position);
                showActionMenu(false);
            }
        });

        DeviceMgr.addOnDevListDataChangedListener(devListListener);

        return rootView;
    }

    @Override
    protected void onContentReady() {
    }

    @Override
    public BaseQuickAdapter createAdapter() {

        return new BaseQuickAdapter<InfraredControlledDevice, BaseViewHolder> (R.layout.cy_rv_item_infrared_device) {

            @Override
            protected void convert(BaseViewHolder helper, InfraredControlledDevice item) {
                bindDeviceView(helper, item);
            }

            protected void bindDeviceView(BaseViewHolder helper, InfraredControlledDevice device) {
                // Each row's icon depends on the remote's switch status as well as on the device's
                // own type and control type.
                int iconRes = DeviceIconUtils.getDeviceIconRes(device.getType(), device.getCtl_type(), remoteControl.getSwitchStatus());
                helper.setImageResource(R.id.iv_dev_type, iconRes);
                helper.setText(R.id.tv_dev_name, device.getName());
                // The selector background is set only once per view, so a recycled row keeps the
                // one it already has.
                if(helper.itemView.getBackground() == null){
                    helper.itemView.setBackgroundResource(R.drawable.cy_listview_item_selector);
                }
            }
        };
    }

    /**
     * Each call builds a new target fragment and a new Bundle, which the menu listeners capture.
     * isAdd picks the TV/air-conditioner menu; otherwise the edit/delete menu acts on
     * selectedDevice.
     */
    private void showActionMenu(boolean isAdd){
        final BaseSmartHomeFragment actionFragment = new AddNewInfraredControlledDeviceFragment();
        final   Bundle fragmentArgs = new Bundle();
        int selectedBg = activity.getResources().getColor(R.color.theme_main_blue);
        if(isAdd){
            int[] textStyle = new int[]{selectedBg, selectedBg,0xFF0000FF};
            new ActionPopupMenu(
                    activity,
                    1,
                    new ActionPopupMenu.OnItemClickListener() {
                        @Override
                        public void onItemClick(PopupWindow menu, int position) {
                            switch (position) {
                                case 0:
                                case 1:
                                    // Positions 0 and 1 follow the order of the label array below.
                                    // The new device takes the remote's address and location, and
                                    // its name defaults to its type name.
                                    selectedDevice = position == 0 ? new InfraredControlledTV() : new AirConditioner();
                                    selectedDevice.setAddr(remoteControl.getAddr());
                                    selectedDevice.setLocation(remoteControl.getLocation());
                                    selectedDevice.setName(selectedDevice.getType().getName());
                                    fragmentArgs.putSerializable("AddInfraredControlledDevice", selectedDevice);
                                    fragmentArgs.putSerializable("InfraredRemoteControl", remoteControl);
                                    // Only the add path sets IsAdd; the edit path leaves it out of
                                    // the Bundle.
                                    fragmentArgs.putBoolean("IsAdd",true);
                                    actionFragment.setArguments(fragmentArgs);
                                    if (host != null) host.addFragmentToStack(5, actionFragment);
                                    menu.dismiss();
                                    break;
                                case 2:
                                    menu.dismiss();
                                    break;
                            }
                        }

                    },
                    textStyle, new String[]{activity.getString(R.string.cy_tv),
                    activity.getString(R.string.cy_air_conditioner), activity.getString(R.string.cy_cancel)}
            ).show(rootView);
        }else{
            // Position 0 edits and passes the existing selectedDevice, 1 opens the delete dialog
            // for it, and 2 only closes the menu.
            int[] textStyle = new int[]{selectedBg, selectedBg, 0xFF0000FF};
            new ActionPopupMenu(
                    activity,
                    2,
                    new ActionPopupMenu.OnItemClickListener() {
                        @Override
                        public void onItemClick(PopupWindow menu, int position) {
                            switch (position) {
                                case 0:
                                    fragmentArgs.putSerializable("AddInfraredControlledDevice", selectedDevice);
                                    fragmentArgs.putSerializable("InfraredRemoteControl", remoteControl);
                                    actionFragment.setArguments(fragmentArgs);
                                    if (host != null) host.addFragmentToStack(5, actionFragment);
                                    menu.dismiss();
                                    break;
                                case 1:
                                    showDeleteDialog(selectedDevice);
                                    menu.dismiss();
                                    break;
                                case 2:
                                    menu.dismiss();
                                    break;
                            }
                        }

                    },
                    textStyle, new String[]{activity.getString(R.string.cy_edit),
                    activity.getString(R.string.cy_delete), activity.getString(R.string.cy_cancel)}
            ).show(rootView);
        }
    }

    @Override
    public void onDestroyView() {
        // The listener is removed before the parent tears the view down, so later device-list
        // changes no longer reach this fragment's adapter.
        DeviceMgr.removeOnDevListDataChangedListener(devListListener);
        super.onDestroyView();
    }

}
