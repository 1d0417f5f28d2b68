/*
 * Abstract page for one step of a device-binding guide held in a ViewPager. Subclasses supply the
 * step's image, name and text, and the Next button moves the pager forward one page. On the last
 * page it checks for a registered hub: if one exists, it shows a notice that another host cannot
 * be bound; otherwise it passes the device type from the arguments to onDeviceTypeSelected.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.velleza.smarthome.cylife.R;

public abstract class BindDevGuideUIFragment extends BaseSmartHomeFragment {

    private ViewPager pager;
    private DeviceType deviceType;

    protected int getLayoutId() {
        return R.layout.cy_frag_bind_dev_guide_ui;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The pager is taken as the parent of the root view, which is set only once the page sits
        // in the pager, so it is looked up on the first resume. goToNextStep needs it to be set.
        if (pager == null)
            pager = (ViewPager) rootView.getParent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Expects a serializable DeviceType under "WiseDeviceType". It is passed on unchanged when
        // the guide finishes.
        deviceType = (DeviceType) getArguments().getSerializable("WiseDeviceType");
        View view = inflater.inflate(getLayoutId(), null);
        ImageView ivGuide = (ImageView) view.findViewById(R.id.iv_guide);
        TextView tvGuide = (TextView) view.findViewById(R.id.tv_guide);
        TextView tvStepName = (TextView) view.findViewById(R.id.tv_stepName);
        ivGuide.setImageResource(getGuideImageRes());
        tvGuide.setText(getGuideText());
        // The step-name view is optional in layouts that subclasses supply through getLayoutId,
        // but the image, text and Next button views are required.
        if (tvStepName != null)
            tvStepName.setText(getStepName());
        view.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextStep();
            }
        });
        rootView = view;
        return rootView;
    }

    @DrawableRes
    public abstract int getGuideImageRes();

    public abstract String getStepName();

    public abstract String getGuideText();

    public void goToNextStep() {
        int currentPageIndex = pager.getCurrentItem();
        // Example: with three pages, index 1 moves to page 2, while index 2 is the last page and
        // takes the hub check below.
        if (currentPageIndex < pager.getAdapter().getCount() - 1) {
            pager.setCurrentItem(currentPageIndex + 1, true);
        } else {
            if (DeviceMgr.getHubDevice() != null) {
                // 已经有主机，提示不允许迭代绑定设备
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        host.showDialog(null, activity.getString(R.string.cy_tips),
                                activity.getString(R.string.cy_tips_the_host_has_been_bind),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }, R.string.cy_i_known).show();
                    }
                });
            } else {
                // 没有绑定主机的情况下
                onDeviceTypeSelected(deviceType);
            }
        }
    }

    /**
     * Does nothing by default. Subclasses continue the binding flow for the selected device type
     * here.
     */
    public void onDeviceTypeSelected(DeviceType deviceType) { /* 用于子类实现 */ }
}
