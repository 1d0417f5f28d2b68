/*
 * Shows the robot action screen: a fixed three-image banner, five category buttons that open
 * ActionListActivity, and a three-tab pager whose pages receive their data through onPageMessage.
 * A refresh can come from a swipe, from the first time the fragment is unhidden, or from a device
 * selection. It needs a device type id and a positive state code from the application, and without
 * them every page is cleared. With them it asks the robot over IoT for its action group names,
 * which go to the last page. It also queries the server for classifications whose latest-upload
 * and latest-recommendation entries fill the first two pages. An ActionsFragmentController
 * receives the lifecycle events and gates both the button clicks and the server query.
 */
package com.velleza.smartrobot.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.gc.flashview.FlashView;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.activity.ActionListActivity;
import com.velleza.smartrobot.activity.BaseActivity;
import com.velleza.smartrobot.config.VellezaApplication;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.ActionClassification;
import com.velleza.smartrobot.entity.Device_Bind;
import com.velleza.smartrobot.entity.PageMessage;
import com.velleza.smartrobot.fragment.action.PageFragmentOne;
import com.velleza.smartrobot.fragment.action.PageFragmentThree;
import com.velleza.smartrobot.fragment.action.PageFragmentTwo;
import com.velleza.smartrobot.iot.Api;
import com.velleza.smartrobot.iot.DataPackage;
import com.velleza.smartrobot.iot.IotConfig;
import com.velleza.smartrobot.iot.IotRequest;
import com.velleza.smartrobot.utils.BaseRequester;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.noties.scrollable.CanScrollVerticallyDelegate;
import ru.noties.scrollable.OnFlingOverListener;
import ru.noties.scrollable.ScrollableLayout;

/**
 * Actions页面
 */
public class ActionsFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    FlashView bannerView;
    TabLayout tabLayout;
    private Button btnBasicAction;
    private Button btnDance;
    private Button btnSong;
    private Button btnPoem;
    private Button btnStory;
    private ScrollableLayout scrollableLayout;
    private SwipeRefreshLayout refreshLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    /**
     * Page fragments in tab order: latest upload, latest recommendation, local actions. The list
     * is filled only when empty, so the same instances and their arguments survive a recreated
     * view.
     */
    private List<Fragment> pageFragments = new ArrayList<>();

    /**
     * Device type id from the application. A null value makes onRefresh clear the pages instead of
     * sending requests; otherwise it is inserted into the server query filter.
     */
    private String deviceId;
    /**
     * Trimmed group names parsed from the robot's last bracketed IoT reply; reset to null when a
     * refresh finds no usable device.
     */
    private ArrayList<String> actionGroupNames = null;
    /**
     * Server classifications reduced to at most two entries: index 0 is latest upload and index 1
     * is latest recommendation, matching pager positions 0 and 1. Null until a valid reply
     * arrives, and again after a refresh without a device.
     */
    private List<ActionClassification> classifications = null;

    /**
     * The controller is set in the constructor so BaseFragment can pass it the context in onAttach
     * and forward every later lifecycle call; onClick and onRefresh cast it back to
     * ActionsFragmentController.
     */
    public ActionsFragment() {
        setLifecycleListener(new ActionsFragmentController(this));
    }

    /**
     * Called by BaseFragment each time the fragment becomes unhidden; the cast requires the host
     * to be a BaseActivity.
     */
    @Override
    protected void onShown() {
        ((BaseActivity) activity).getToolbarTitle().setText(R.string.actions);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent and attachToRoot false, so the unattached root is returned for
        // the fragment manager to add.
        return inflater.inflate(R.layout.fragment_actions2, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bannerView = view.findViewById(com.velleza.smartrobot.R.id.mFlashView);
        btnBasicAction = view.findViewById(R.id.btn_basic_action);
        btnDance = view.findViewById(R.id.btn_dance);
        btnSong = view.findViewById(R.id.btn_song);
        btnPoem = view.findViewById(R.id.btn_poem);
        btnStory = view.findViewById(R.id.btn_story);

        tabLayout = view.findViewById(com.velleza.smartrobot.R.id.tabs);
        scrollableLayout = view.findViewById(R.id.scrollable_layout);
        viewPager = view.findViewById(R.id.viewpager);
        refreshLayout = view.findViewById(R.id.refresh);
        scrollableLayout.setDraggableView(tabLayout);

        //AD
        bannerView.setImageUris(Arrays.asList(new String[]{"drawable://2131230825", "drawable://2131230829",
                "drawable://2131230832"}));
        refreshLayout.setOnRefreshListener(this);

        // Scales the banner height to the screen width while keeping ad1's aspect ratio.
        // Multiplying before dividing keeps integer precision: width 1080 with a 750x300 drawable
        // gives 1080*300/750 = 432 px. ScreenWidth must already be stored in VellezaConfig.
        int screenWidth = VellezaConfig.getObject(VellezaConfig.Config.ScreenWidth, Integer.class);
        Drawable ad = activity.getResources().getDrawable(R.drawable.ad1);
        bannerView.getLayoutParams().height = screenWidth * ad.getIntrinsicHeight() / ad.getIntrinsicWidth();

        btnBasicAction.setOnClickListener(this);
        btnDance.setOnClickListener(this);
        btnSong.setOnClickListener(this);
        btnPoem.setOnClickListener(this);
        btnStory.setOnClickListener(this);

        // Runs after every view lookup and click listener is in place, but before the pager
        // adapter exists.
        lifecycleListener.onViewCreated();

        // A new adapter is built for each view creation, backed by the child fragment manager so
        // the pages belong to this fragment.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());

        if (pageFragments.size() <= 0) {
            pageFragments.add(new PageFragmentOne());
            pageFragments.add(new PageFragmentTwo());
            pageFragments.add(new PageFragmentThree());
        }
        // Every page gets argument TYPE 1 except the last, which gets 0; for the three pages that
        // is One=1, Two=1, Three=0. An existing bundle is updated in place rather than replaced,
        // because Fragment.setArguments can throw once a fragment is active in a manager.
        for (int index = 0; index < pageFragments.size(); index++) {
            if (pageFragments.get(index).getArguments() == null) {
                Bundle args = new Bundle();
                args.putInt("TYPE", 1);
                if (index == pageFragments.size() - 1) {
                    args.putInt("TYPE", 0);
                }
                pageFragments.get(index).setArguments(args);
            } else {
                pageFragments.get(index).getArguments().putInt("TYPE", 1);
                if (index == pageFragments.size() - 1) {
                    pageFragments.get(index).getArguments().putInt("TYPE", 0);
                }
            }
        }
        // Titles and fragments are added in pairs, so position 0 is latest upload, 1 latest
        // recommendation and 2 local actions. refreshPage, onDeviceSelected and onRefresh rely on
        // these positions and their casts.
        pagerAdapter.addPage(getResources().getString(R.string.lastest_upload), pageFragments.get(0));
        pagerAdapter.addPage(getResources().getString(R.string.latest_recommendation), pageFragments.get(1));
        pagerAdapter.addPage(getResources().getString(R.string.local_action), pageFragments.get(2));

        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Selecting a tab re-sends that position's cached classification data. Position 2 has
            // no classification entry, so the local page gets nothing here.
            @Override
            public void onPageSelected(int position) {
                Log.e(tag, "onPageSelected pos=" + position);
                refreshPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The tabs take their titles from getPageTitle; fixed mode with fill gravity spreads the
        // three tabs across the width.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // Built after setAdapter because the provider reads the adapter from the pager in its
        // constructor.
        CurrentPageProvider pageProvider = new ViewPagerPageProvider(viewPager, getChildFragmentManager());

        // The header layout asks the visible page whether it can scroll; before any page is
        // instantiated the answer is false.
        scrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
            @Override
            public boolean canScrollVertically(int i) {
                BasePageFragmnet page = pageProvider.getCurrentPage();
                return page != null && page.canScrollVertically(i);
            }
        });

        // Fling velocity left over after the header stops is handed to the visible page so it
        // keeps scrolling.
        scrollableLayout.setOnFlingOverListener(new OnFlingOverListener() {
            @Override
            public void onFlingOver(int velocityY, long duration) {
                BasePageFragmnet page = pageProvider.getCurrentPage();
                if (page != null) {
                    page.scrollBy(velocityY, duration);
                }
            }
        });
    }

    /**
     * Clears all three pages first, so lists from the previous robot are not shown. Only with a
     * device id and a positive state code is the controller told about the robot and onRefresh
     * run.
     */
    @Override
    public void onDeviceSelected(Device_Bind robot) {
        Log.e(tag, "onDeviceSelectChanaged");
        int stateCode = VellezaApplication.getInstance().getStateCode();
        // deviceId is read from the application on every selection, so it follows the selected
        // robot.
        deviceId = VellezaApplication.getInstance().getDeviceTypeId();

        if (deviceId != null && stateCode > 0) {
            if (pagerAdapter != null && pagerAdapter.getCount() >= 3) {
                // 清空各页面列表
                PageFragmentThree fragment1 =
                        (PageFragmentThree) pagerAdapter.getItem(pagerAdapter.getCount() - 1);
                PageFragmentOne fragment2 = (PageFragmentOne) pagerAdapter.getItem(0);
                PageFragmentTwo fragment3 = (PageFragmentTwo) pagerAdapter.getItem(1);
                // A message with null data and the default type is the clear signal each page
                // receives.
                PageMessage message = new PageMessage();
                message.data = null;
                fragment1.onPageMessage(message);
                fragment2.onPageMessage(message);
                fragment3.onPageMessage(message);
            }

            if (lifecycleListener != null) {
                lifecycleListener.onDeviceBound(robot);
            }

            onRefresh();
        } else {
            // Without a usable device the pages are only cleared. This path uses pagerAdapter
            // directly, so onViewCreated must have run first.
            PageFragmentThree fragment1 =
                    (PageFragmentThree) pagerAdapter.getItem(pagerAdapter.getCount() - 1);
            PageFragmentOne fragment2 = (PageFragmentOne) pagerAdapter.getItem(0);
            PageFragmentTwo fragment3 = (PageFragmentTwo) pagerAdapter.getItem(1);
            PageMessage message = new PageMessage();
            message.data = null;
            fragment1.onPageMessage(message);
            fragment2.onPageMessage(message);
            fragment3.onPageMessage(message);

        }
    }

    /**
     * Set on the first unhide so later unhides do not refresh automatically; cleared again in
     * onDestroy.
     */
    private boolean refreshed = false;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e(tag, "onHiddenChanged " + hidden);
        // The spinner is started here because onRefresh only ever stops it.
        if (!hidden && refreshLayout != null && !refreshed) {
            refreshed = true;
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    @Override
    public void onClick(View view) {
        // 跳转到ActionListActivity，显示对应分类的动作
        if (!((ActionsFragmentController) lifecycleListener).getEnabled()) {
            return;
        }
        // IsTypeName is set to true, the same flag onRefresh uses to skip server entries while
        // searching for the two named lists.
        ActionClassification classification = new ActionClassification();
        classification.IsTypeName = true;
        // An unmatched id leaves Name unset; only the five buttons register this listener.
        switch (view.getId()) {
            case R.id.btn_basic_action:
                classification.Name = "基础动作";
                break;
            case R.id.btn_dance:
                classification.Name = "舞蹈";
                break;
            case R.id.btn_song:
                classification.Name = "儿歌";
                break;
            case R.id.btn_poem:
                classification.Name = "古诗";
                break;
            case R.id.btn_story:
                classification.Name = "故事";
                break;
        }

        Intent intent = new Intent(activity, ActionListActivity.class);
        // Passed as a Parcelable extra, with the extras class loader set to ActionClassification's
        // loader so the bundle can rebuild the object.
        intent.putExtra("mActionClassification", (Parcelable) classification);
        intent.setExtrasClassLoader(ActionClassification.class.getClassLoader());
        launchActivity(intent);
    }

    /**
     * deviceId is filled here only while it is still null; onDeviceSelected overwrites it on every
     * selection.
     */
    @Override
    public void onRefresh() {
        if (deviceId == null) {
            deviceId = VellezaApplication.getInstance().getDeviceTypeId();
        }

        int stateCode = VellezaApplication.getInstance().getStateCode();
        Log.e(tag, "onRefresh() id=" + deviceId + ";" + stateCode);
        // No device or a non-positive state code: stop the spinner, drop both caches and clear
        // every page, so no stale list stays visible.
        if (deviceId == null || stateCode <= 0) {
            refreshLayout.setRefreshing(false);

            actionGroupNames = null;
            classifications = null;

            if (pagerAdapter != null && pagerAdapter.getCount() >= 3) {
                // 清空各页面列表
                PageFragmentThree fragment1 =
                        (PageFragmentThree) pagerAdapter.getItem(pagerAdapter.getCount() - 1);
                PageFragmentOne fragment2 = (PageFragmentOne) pagerAdapter.getItem(0);
                PageFragmentTwo fragment3 = (PageFragmentTwo) pagerAdapter.getItem(1);

                PageMessage message = new PageMessage();
                message.data = null;
                fragment1.onPageMessage(message);
                fragment2.onPageMessage(message);
                fragment3.onPageMessage(message);
            }

            return;
        }

        // Requires a current main IoT config in VellezaConfig. Its remote address becomes the
        // destination and its local address the source of the GetActionGroupList request.
        IotConfig curMainIotConfig = VellezaConfig.getObject(VellezaConfig.Config.CurMainIotConfig, IotConfig.class);
        DataPackage request = new DataPackage();
        request.setApi(Api.GetActionGroupList);
        request.setDestAddr(DataPackage.Address.create(curMainIotConfig.remoteAddress, false));
        request.setSrcAddr(DataPackage.Address.create(curMainIotConfig.localAddress, false));

        iotClient.sendRequest(curMainIotConfig, request, new IotRequest() {
            @Override
            public void onResult(boolean success, DataPackage response) {
                // When the controller is disabled the server query below is skipped, so this reply
                // is the only place that stops the spinner. When it is enabled, the server
                // callbacks stop it instead.
                if (!((ActionsFragmentController) lifecycleListener).getEnabled()) {
                    refreshLayout.setRefreshing(false);
                }
                String actionGroupNameList = response == null ? null : response.getOut();
                logger.error(tag, "请求动作库" + actionGroupNameList);
                // Expects a bracketed, comma-separated list. For example " [Walk, Wave] " trims to
                // "[Walk, Wave]", loses its brackets and splits into "Walk" and " Wave", each then
                // trimmed. A reply without both brackets changes nothing.
                if (!TextUtils.isEmpty(actionGroupNameList)) {
                    String trim = actionGroupNameList.trim();
                    ArrayList<String> actionGroupNames = new ArrayList<>();
                    logger.error(tag, "请求动作库1" + trim);
                    if (trim.startsWith("[") && trim.endsWith("]")) {
                        String[] groupNames = trim.substring(1, trim.length() - 1).split(",");
                        logger.error(tag, "请求动作库2" + groupNames);
                        if (groupNames != null) {
                            for (String name : groupNames) {
                                actionGroupNames.add(name.trim());
                            }
                            // The cache is replaced only after a bracketed reply, so an empty or
                            // unbracketed reply keeps the previous names.
                            ActionsFragment.this.actionGroupNames =
                                    actionGroupNames;
                            if (pagerAdapter != null && pagerAdapter.getCount() >= 3) {
                                // 刷新动作库列表
                                PageFragmentThree fragment =
                                        (PageFragmentThree) pagerAdapter.getItem(pagerAdapter.getCount() - 1);
                                if (fragment != null) {
                                    PageMessage message = new PageMessage();
                                    // 动作组名称列表
                                    message.type = 10;
                                    message.data = ActionsFragment.this.actionGroupNames;
                                    logger.error(tag, "请求动作库3" + message.data);
                                    fragment.onPageMessage(message);
                                }
                            }

                        }
                    }
                }
            }
        });

        // The server query runs only while the controller is enabled; the IoT request above has
        // already been sent in either case.
        if (!((ActionsFragmentController) lifecycleListener).getEnabled())  {
                return;
        }
        helper.executeInBackground(com.velleza.smartrobot.config.Api.R_SearchActionLibs_V3, new BaseRequester(activity) {

            @Override
            public void onError(Throwable error) {
                // A failed query stops the spinner and keeps the cached classifications.
                super.onError(error);
                refreshLayout.setRefreshing(false);
            }

            // Hands its result to the given handler as message what 0 instead of returning it;
            // isValid and onResult receive it from there.
            @Override
            public void execute(com.velleza.smartrobot.config.Api token, Handler handler) {
                // The device id goes into the filter unquoted, so id 5 gives {'DeviceTypeId':5}.
                final List<ActionClassification> classifications =
                        (List<ActionClassification>) settings.queryList(token.name(),
                                String.format("{'DeviceTypeId':%s}", deviceId),
                                ActionClassification.class);
                if (null != classifications) {
                    ActionClassification online = null;
                    ActionClassification recently = null;
                    // Type-name entries are skipped. The first entries named 最新推荐 (latest
                    // recommendation) and 最新上传 (latest upload) are kept, and the loop stops once
                    // both are found.
                    for (ActionClassification classification : classifications) {
                        if (classification.IsTypeName) {
                            continue;
                        }
                        if ("最新推荐".equals(classification.Name)) {
                            online = classification;
                        } else if ("最新上传".equals(classification.Name)) {
                            recently = classification;
                        }

                        if (null != online && null != recently) {
                            break;
                        }

                    }
                    // The reply list is reused, holding upload first and recommendation second to
                    // match pager positions 0 and 1. If only one is found the list has one entry,
                    // which refreshPage(-1) ignores because it needs two.
                    classifications.clear();
                    if (null != recently) {
                        classifications.add(recently);
                    }
                    if (null != online) {
                        classifications.add(online);
                    }
                }
                android.os.Message.obtain(handler, 0, classifications)
                .sendToTarget();
            }

            // Null or empty lists are reported as invalid, including a reply in which neither
            // named entry was found.
            @Override
            public boolean isValid(Object o) {
                List data = (List) o;
                return null != data && data.size() > 0;
            }

            @Override
            public void onResult(Object o, boolean success) {
                // The spinner stops whatever the outcome. On success the list replaces the cache
                // and the first two pages are refreshed.
                refreshLayout.setRefreshing(false);
                Log.e(tag, "response " + success);
                Log.e(tag, "response1 " + o);
                if (success) {

                    List<ActionClassification> classifications =
                            (List<ActionClassification>) o;
                    Log.e(tag, "response2 " + classifications.size());
                    ActionsFragment.this.classifications = classifications;
                    Log.e(tag, "response1 " + classifications.toString());
                    refreshPage(-1);
                }
            }
        });
    }

    /**
     * A pos of -1 sends entries 0 and 1 to the first two pages and needs at least two cached
     * entries. A pos of 0 or more sends only that entry to that page; for example, selecting tab 1
     * sends classifications.get(1).Data to PageFragmentTwo. A negative pos with fewer than two
     * entries falls to the else branch, where the pos >= 0 check skips it.
     */
    private void refreshPage(int pos) {
        if (pos < 0 && classifications != null && classifications.size() >= 2) {
            // 刷新最新上传与最新推荐列表
            if(pagerAdapter != null && pagerAdapter.getCount() >= 3) {
                PageFragmentOne fragment1 = (PageFragmentOne) pagerAdapter.getItem(0);
                PageFragmentTwo fragment2 = (PageFragmentTwo) pagerAdapter.getItem(1);
                if (fragment1 != null) {
                    PageMessage message = new PageMessage();
                    // 动作列表
                    message.type = 20;
                    message.data = classifications.get(0).Data;
                    fragment1.onPageMessage(message);
                }
                if (fragment2 != null) {
                    PageMessage message = new PageMessage();
                    message.type = 20;
                    message.data = classifications.get(1).Data;
                    fragment2.onPageMessage(message);
                }
            }
        } else {
            if (classifications != null && pos >= 0 && pos < classifications.size()) {
                // 刷新选中页面的列表
                if (pagerAdapter != null && pagerAdapter.getCount() >= 3) {
                    BasePageFragmnet fragment =
                            (BasePageFragmnet) pagerAdapter.getItem(pos);
                    if (fragment != null) {
                        PageMessage message = new PageMessage();
                        message.type = 20;
                        message.data = classifications.get(pos).Data;
                        fragment.onPageMessage(message);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy, which also forwards onDestroy to the controller.
        refreshed = false;
        super.onDestroy();
    }

    /**
     * Adapter over an explicit list. getItem returns the stored instance rather than creating one,
     * and FragmentPagerAdapter calls it only when no fragment with that position's tag is already
     * in the manager.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        private FragmentManager fragmentManager = null;

        private final List<Fragment> fragments = new ArrayList<>();
        private final Map<Integer, String> itemTags = new HashMap<>();
        private final List<CharSequence> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Titles and fragments are appended together so their indexes stay paired;
         * notifyDataSetChanged updates the pager's count.
         */
        public void addPage(CharSequence title, Fragment fragment) {
            titles.add(title);
            fragments.add(fragment);
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            Log.e(tag, "getItem=" +
                    fragments.get(position));
            return fragments.get(position);
        }

        //这里返回实际的Fragment的数量.
        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

    }


    /**
     * Supplies the page currently shown, or null when none is available.
     */
    private interface CurrentPageProvider {
        @Nullable
        BasePageFragmnet getCurrentPage();
    }

    /**
     * Finds the shown page by the tag FragmentPagerAdapter gives each fragment it adds:
     * "android:switcher:" + pager id + ":" + item id. getItemId defaults to the position, so tab 1
     * in a pager with id 42 gives android:switcher:42:1.
     */
    private static class ViewPagerPageProvider implements CurrentPageProvider {

        private final ViewPager viewPager;
        private final FragmentManager fragmentManager;
        private final TabPagerAdapter adapter;

        ViewPagerPageProvider(ViewPager viewPager, FragmentManager fragmentManager) {
            this.viewPager = viewPager;
            this.fragmentManager = fragmentManager;
            // The adapter is captured once, so the pager's adapter must be set before this
            // provider is built and must not be replaced afterwards.
            this.adapter = (TabPagerAdapter) viewPager.getAdapter();
        }

        /**
         * Returns null for an out-of-range position or for a page the manager has not added; the
         * cast assumes every page extends BasePageFragmnet.
         */
        @Nullable
        @Override
        public BasePageFragmnet getCurrentPage() {
            final int i = viewPager.getCurrentItem();
            if (i < 0 || i >= adapter.getCount()) {
                return null;
            }
            final String tag = buildFragmentTag(viewPager.getId(), adapter.getItemId(i));
            final Fragment fragment = fragmentManager.findFragmentByTag(tag);
            return fragment == null ? null : (BasePageFragmnet) fragment;
        }

        private static String buildFragmentTag(int viewId, long id) {
            return "android:switcher:" + viewId + ":" + id;
        }
    }


}
