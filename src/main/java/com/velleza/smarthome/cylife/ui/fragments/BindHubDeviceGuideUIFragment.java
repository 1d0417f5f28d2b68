/*
 * Guides hub binding through a ViewPager with one GuidePage per entry of cy_bind_hub_guide_steps.
 * Each page receives the HUB_ROUTER type and its position as arguments, and uses that position to
 * read its step name and text from two parallel arrays. When a page reports a selected device
 * type, it calls back into this parent, and startScanning pushes a
 * BindHostByScanningQrCodeFragment onto the host's stack. Back moves through earlier pages before
 * the screen itself is left.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavarel.mobile.sdk.bean.DeviceType;
import com.velleza.smarthome.cylife.R;

/**
 * 绑定家庭主机向导: the steps of cy_bind_hub_guide_steps, one page each; "next" on the last one
 * opens the QR code scanner (which 6: the host asks for the camera first).
 */
public class BindHubDeviceGuideUIFragment extends BaseSmartHomeFragment {
    private ViewPager pager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        pager = new ViewPager(activity);
        // FragmentPagerAdapter adds its page fragments to the container by this view id, so the
        // pager needs a unique one.
        pager.setId(View.generateViewId());
        pager.setBackgroundColor(0xffffffff);
        // The count is read once from the steps array. GuidePage also indexes
        // cy_bind_hub_guide_texts by the same position, so that array needs at least this many
        // entries.
        final int count = activity.getResources().getStringArray(R.array.cy_bind_hub_guide_steps).length;
        // The pages are children of this fragment, so getParentFragment in GuidePage returns it,
        // which is what the cast in onDeviceTypeSelected relies on.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle args = new Bundle();
                args.putSerializable("WiseDeviceType", DeviceType.HUB_ROUTER);
                args.putInt("GuideIndex", position);
                GuidePage page = new GuidePage();
                page.setArguments(args);
                return page;
            }

            @Override
            public int getCount() {
                return count;
            }
        });
        rootView = pager;
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && host != null)
            host.setTitle(R.string.lbl_cy_add_host);
    }

    /**
     * Back goes to the previous step; true when it did.
     */
    public boolean onBackPressed() {
        // When there is no view yet, or the first step is showing, this returns false and the
        // caller handles back itself.
        if (pager == null || pager.getCurrentItem() == 0)
            return false;
        // For example, at step 2 this scrolls smoothly to step 1.
        pager.setCurrentItem(pager.getCurrentItem() - 1, true);
        return true;
    }

    void startScanning() {
        BaseSmartHomeFragment scanning = new BindHostByScanningQrCodeFragment();
        // The host is handed over before the fragment is pushed, because the scanning fragment's
        // callbacks use host for toasts.
        scanning.setHost(host);
        host.addFragmentToStack(6, scanning);
    }

    /**
     * Step "GuideIndex" of the guide.
     */
    public static class GuidePage extends BindDevGuideUIFragment {

        private int index() {
            // This is the position that getItem stored, so it matches the pager page.
            return getArguments().getInt("GuideIndex");
        }

        @Override
        public int getGuideImageRes() {
            return R.drawable.cy_bind_hub_guide;
        }

        @Override
        public String getStepName() {
            return getResources().getStringArray(R.array.cy_bind_hub_guide_steps)[index()];
        }

        @Override
        public String getGuideText() {
            return getResources().getStringArray(R.array.cy_bind_hub_guide_texts)[index()];
        }

        @Override
        public void onDeviceTypeSelected(DeviceType deviceType) {
            ((BindHubDeviceGuideUIFragment) getParentFragment()).startScanning();
        }
    }
}
