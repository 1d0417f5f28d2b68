/*
 * Runs the robot app's home screen. It shows a banner, a battery indicator, a grid of function
 * shortcuts and a two-column list of recommended actions. When a device is selected,
 * onDeviceSelected rebuilds the shared static functionList from the device type. It then refreshes
 * the banner and grid and loads the recommended actions in the background. A
 * HomeFragmentController is attached in the constructor; its enabled flag gates the recommendation
 * features, and it also receives tab changes and device binds. Two broadcast receivers are
 * registered in onViewCreated and unregistered in onDestroy: one opens a downloaded APK for
 * installation, the other launches a fixed package once it is installed.
 */
package com.velleza.smartrobot.fragment;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gc.flashview.FlashView;
import com.velleza.smarthome.cylife.ui.fragments.MainFragment;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.activity.ActionControlActivity;
import com.velleza.smartrobot.activity.ActionListActivity;
import com.velleza.smartrobot.activity.ActionPlayActivity1;
import com.velleza.smartrobot.activity.BaseActivity;
import com.velleza.smartrobot.activity.CheckSelfActivity;
import com.velleza.smartrobot.activity.ContactsActivity;
import com.velleza.smartrobot.activity.CySmartHomeActivity;
import com.velleza.smartrobot.activity.DailyRemindersActivity;
import com.velleza.smartrobot.activity.InfraredDeviceListActivity;
import com.velleza.smartrobot.activity.LunchModeStartActivityForResultCompatibleActivity;
import com.velleza.smartrobot.activity.MainActivity;
import com.velleza.smartrobot.activity.OneKeyRechargeActivity;
import com.velleza.smartrobot.activity.WifiQrActivity;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.VellezaApplication;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.config.VellezaConfig.SupportDeivceType;
import com.velleza.smartrobot.entity.ActionClassification;
import com.velleza.smartrobot.entity.Device;
import com.velleza.smartrobot.entity.Device_Bind;
import com.velleza.smartrobot.entity.RobotActionInfo;
import com.velleza.smartrobot.utils.BaseRequester;
import com.velleza.smartrobot.utils.DensityUtils;
import com.velleza.smartrobot.utils.RoundedCornersTransformation;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.view.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeFragment extends BaseFragment {
    private TextView recommendTitle;
    private RecyclerView functionRecycler;
    private RecyclerView recommendRecycler;
    private Button moreActionsButton;
    private int gridItemWidth;
    private ActionClassification recommendClassification;
    /**
     * Static battery images indexed by level band, from lowest (index 0) to full (index 5);
     * setBatteryState picks one when the robot is not charging.
     */
    private int[] chargeDrawables = new int[]{R.drawable.charge0,R.drawable.charge1,R.drawable.charge2,R.drawable.charge3
            ,R.drawable.charge4,R.drawable.charge5};
    /**
     * Reacts to any package install, but only when the data string names one fixed package; it
     * then starts that package's launch intent. Any failure, such as a missing launch intent, is
     * printed and swallowed.
     */
    private BroadcastReceiver packageAddedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("package:com.cy_life.mobile".equals(intent.getDataString())) {
                try {
                    PackageManager packageManager = context.getPackageManager();
                    Intent executor = packageManager.getLaunchIntentForPackage("com.cy_life.mobile");
                    startActivity(executor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Handles finished downloads only when downloadId is non-zero and equals the finished
     * download's id. It then looks up the local file URI and opens it with the package installer.
     */
    private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long receiverDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId != 0 && downloadId == receiverDownloadId) {
                loadingDialog.dismiss();
                Cursor cursor = null;
                DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
                try {
                    cursor = downloadManager.query(query);
                    // An empty cursor means the download record is gone; the dialog is already
                    // dismissed and nothing is installed.
                    if (cursor != null && cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                        String uri = cursor.getString(columnIndex);
                        logger.debug("turnToOrInstallSmarthome()","安装智能家居app:"+uri);
                        Intent install = new Intent(Intent.ACTION_VIEW);
                        if (Build.VERSION.SDK_INT >= 24) {
                            File file = new File(uri.substring(uri.indexOf(':') + 1));
                            Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            install.setDataAndType(contentUri, "application/vnd.android.package-archive");
                            startActivity(install);
                        } else {
                            install.setDataAndType(Uri.parse(uri), "application/vnd.android.package-archive");
                            startActivity(install);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The cursor is closed in every case, including when the query or install
                    // launch throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    };
    /**
     * Id of the download whose completion should trigger installation; zero means none is tracked.
     */
    private long downloadId;
    /**
     * Looping six-frame charging animation, built in onViewCreated and reused by every
     * setBatteryState call.
     */
    private AnimationDrawable chargingAnimation;
    ImageView batteryImage;
    private TextView batteryPercent;
    private LoadingDialog loadingDialog;
    DownloadManager downloadManager;
    FlashView flashView;

    /**
     * The controller is attached at construction so that it is present before any view callbacks
     * reach the fragment.
     */
    public HomeFragment() {
        setLifecycleListener(new HomeFragmentController(this));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_home1, null, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the toolbar title straight away, before any views are looked up.
        onShown();
        flashView = view.findViewById(com.velleza.smartrobot.R.id.mFlashView);
        batteryImage = view.findViewById(com.velleza.smartrobot.R.id.mRobotBattery);
        batteryPercent = view.findViewById(com.velleza.smartrobot.R.id.mRobotBatteryPercent);
        functionRecycler = view.findViewById(com.velleza.smartrobot.R.id.rv_main_functions);
        moreActionsButton = view.findViewById(R.id.btn_more_actions);
        recommendRecycler = view.findViewById(R.id.rv_newest_recommended_actions);
        recommendTitle = view.findViewById(R.id.tv_lastest_recommendation);
        // Starts with device type 0 so that a banner exists before any device is selected;
        // onDeviceSelected redraws it for the real type.
        setupBanner(0);
        // Width of one of three grid columns after subtracting six 8dp gaps. For example, a 1080px
        // screen at density 3 gives (1080 - 6*24) / 3 = 312px.
        gridItemWidth = (VellezaConfig.getObject(VellezaConfig.Config.ScreenWidth, Integer.class) - DensityUtils.dpToPx(activity, 8F) * 6) / 3;
        setupFunctionGrid();
        // Placeholder classification with the fixed recommendation name. Its Data stays null until
        // loadRecommendedActions finds a match, so clicks show a toast until then.
        recommendClassification = new ActionClassification();
        recommendClassification.IsTypeName = false;
        recommendClassification.Name = "最新推荐";
        View.OnClickListener onRecommendTitleClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks do nothing while the controller is disabled. This listener is shared by
                // the title's parent row and the more-actions button.
                if (((HomeFragmentController) lifecycleListener).getEnabled()) {
                    if (recommendClassification.Data != null) {
                        Intent intent = new Intent(activity, ActionListActivity.class);
                        intent.putExtra("mActionClassification", (Parcelable) recommendClassification);
                        launchActivity(intent);
                    } else {
                        ToastUtils.showToastRes(activity, R.string.tips_no_controled_device);
                    }
                }
            }
        };
        ((View) recommendTitle.getParent()).setOnClickListener(onRecommendTitleClick);
        moreActionsButton.setOnClickListener(onRecommendTitleClick);
        // Frames are added one by one at 300ms each, giving a 1.8s cycle that repeats because
        // one-shot is off.
        chargingAnimation = new AnimationDrawable();
        chargingAnimation.setOneShot(false);
        Resources resources = getResources();
        Drawable drawable = resources.getDrawable(R.drawable.charge_0);
        chargingAnimation.addFrame(drawable, 300);
        drawable = resources.getDrawable(R.drawable.charge_1);
        chargingAnimation.addFrame(drawable, 300);
        drawable = resources.getDrawable(R.drawable.charge_2);
        chargingAnimation.addFrame(drawable, 300);
        drawable = resources.getDrawable(R.drawable.charge_3);
        chargingAnimation.addFrame(drawable, 300);
        drawable = resources.getDrawable(R.drawable.charge_4);
        chargingAnimation.addFrame(drawable, 300);
        drawable = resources.getDrawable(R.drawable.charge_5);
        chargingAnimation.addFrame(drawable, 300);
        // Both receivers are registered on the activity and paired with unregisterReceiver in
        // onDestroy.
        activity.registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        activity.registerReceiver(packageAddedReceiver, filter);
        recommendRecycler.setVisibility(View.VISIBLE);
        recommendRecycler.setHasFixedSize(true);
        recommendRecycler.setLayoutManager(new GridLayoutManager(activity, 2));
        recommendRecycler.setItemAnimator(new DefaultItemAnimator());
        // The recommendations adapter is attached before the controller is told that views exist.
        actionAdapter.bindToRecyclerView(recommendRecycler);
        lifecycleListener.onViewCreated();
    }

    /**
     * Chooses the banner images by device type: the JiaYuan type gets two images, any other type
     * gets three. Clicking any page asks the host, which must be a MainActivity, to refresh its
     * steering engine data.
     */
    private void setupBanner(int devicetype) {
        String[] bannerUris = {"drawable://2131230826", "drawable://2131230829", "drawable://2131230832"};
        if (devicetype ==  SupportDeivceType.SmartRobot_JiaYuan.getType()) {
            bannerUris = new String[]{"drawable://2131230827", "drawable://2131230830"};
        }
        flashView.setImageUris(Arrays.asList(bannerUris));
        flashView.setOnPageClickListener(new com.gc.flashview.listener.FlashViewListener() {
            @Override
            public void onClick(int position) {
                ((MainActivity) activity).refreshSteeringEngineData(null);
            }
        });
        Resources resources = getResources();
        int banner_ad1_resid = R.drawable.ad1;
        if (devicetype ==  SupportDeivceType.SmartRobot_JiaYuan.getType()) {
            banner_ad1_resid = R.drawable.ad1_jiayuan;
        }
        Drawable banner_ad1_drawable = resources.getDrawable(banner_ad1_resid);
        // Scales the banner height so the ad image keeps its aspect ratio across the full screen
        // width. For example, a 1000x400 image on a 1080px screen gives 400*1080/1000 = 432px.
        flashView.getLayoutParams().height = banner_ad1_drawable.getIntrinsicHeight() * VellezaConfig.getObject(VellezaConfig.Config.ScreenWidth, Integer.class) / banner_ad1_drawable.getIntrinsicWidth();
    }

    /**
     * Builds a fresh non-scrolling three-column adapter over functionList each time it is called.
     * The cached item width and scale therefore reset whenever a device is selected.
     */
    private void setupFunctionGrid() {
        functionRecycler.setLayoutManager(new GridLayoutManager(activity, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        functionRecycler.setItemAnimator(new DefaultItemAnimator());
        functionRecycler.setAdapter(new RecyclerView.Adapter<FunctionViewHolder>() {

            // Each grid cell's view id is the string resource id of its function, so the switch
            // dispatches on that id. With no bound device (bindState <= 0), every case ends in the
            // same toast, and any intent created is dropped.
            RippleView.OnRippleCompleteListener rippleListener = new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    int bindState = ((VellezaApplication) getActivity().getApplication()).getStateCode();
                    int viewId = rippleView.getId();
                    Intent intent = null;
                    Device device = VellezaConfig.getCurrentDevice();
                    switch (viewId) {
                        case R.string.smarthome:
                            if (bindState > 0) {
                                // This branch and the relaunch branches leave intent null. When
                                // bound, the controller's onTabChanged therefore also receives the
                                // cell id after they run.
                                CySmartHomeActivity.launchWithFragment((BaseActivity) activity, new MainFragment());
                            }
                            break;
                        case R.string.video_monitor:
                            if (device != null) {
                                if (device.getDeviceTypeID() == SupportDeivceType.SmartRobot_JiaYuan.getType()) {
                                    intent = new Intent(activity, ActionControlActivity.class);
                                } else {
                                    if (bindState > 0) {
                                        LunchModeStartActivityForResultCompatibleActivity.relaunch(activity, 113);
                                    }
                                }
                            }
                            break;
                        case R.string.video_call:
                            if (bindState > 0) {
                                LunchModeStartActivityForResultCompatibleActivity.relaunch(activity, 112);
                            }
                            break;
                        case R.string.daily_reminders:
                            intent = new Intent(activity, DailyRemindersActivity.class);
                            break;
                        case R.string.wifi_qr:
                        // Both Wi-Fi labels open the QR screen. Connect way 2 is passed only for
                        // the Wi-Fi connection label on desktop robot types; otherwise it is 0.
                        case R.string.wifi_connection: {
                            int wifi_connect_way = 0;
                            if (viewId == R.string.wifi_connection && device != null) {
                                int deviceType = device.getDeviceTypeID();
                                if (deviceType == SupportDeivceType.DesktopRobot.getType() || deviceType == SupportDeivceType.HongKaiDesktopRobot.getType()) {
                                    wifi_connect_way = 2;
                                }
                            }
                            intent = new Intent(activity, WifiQrActivity.class);
                            intent.putExtra("DeviceWifiConnectWay", wifi_connect_way);
                        }
                        break;
                        case R.string.address_book:
                            intent = new Intent(activity, ContactsActivity.class);
                            break;
                        case R.string.remote_control:
                            intent = new Intent(activity, InfraredDeviceListActivity.class);
                            break;
                        case R.string.intercom_speaking:
                            if (bindState > 0) {
                                LunchModeStartActivityForResultCompatibleActivity.relaunch(activity, 115);
                            }
                            break;
                        case R.string.one_key_recharge:
                            intent = new Intent(activity, OneKeyRechargeActivity.class);
                            break;
                        case R.string.self_check:
                            intent = new Intent(activity, CheckSelfActivity.class);
                            break;
                    }
                    if (bindState <= 0) {
                        showToast(R.string.tips_no_controled_device);
                    } else {
                        if (intent != null) {
                            launchActivity(intent);
                        } else {
                            ((HomeFragmentController) lifecycleListener).onTabChanged(rippleView.getId());
                        }
                    }
                }
            };
            // Cached on first bind: item width is 85% of the column width. The drawable scale
            // makes the icon 52% of the column width when there are more than six functions, and
            // 75% otherwise.
            private int itemWidth;
            private float drawableScale;

            @Override
            public void onBindViewHolder(FunctionViewHolder holder, int position) {
                bindFunctionViewHolder(holder, position);
            }

            @Override
            public FunctionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createFunctionViewHolder(parent, viewType);
            }

            public FunctionViewHolder createFunctionViewHolder(ViewGroup parent, int viewType) {
                return new FunctionViewHolder(HomeFragment.this, View.inflate(activity, R.layout.rv_item_function, null));
            }

            public void bindFunctionViewHolder(FunctionViewHolder holder, int position) {
                int[] functionItem = functionList.get(position);
                // The id doubles as the dispatch key that rippleListener switches on.
                holder.rippleView.setId(functionItem[0]);
                holder.rippleView.setOnRippleCompleteListener(rippleListener);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.titleView.getLayoutParams();
                holder.titleView.setText(functionItem[0]);
                Drawable drawable = activity.getResources().getDrawable(functionItem[1]);
                if (itemWidth == 0 || drawableScale == 0) {
                    itemWidth = (int) (gridItemWidth * 0.85);
                    // The scale comes from the first bound item's icon width and is then reused
                    // for all cells. For example, with a column width of 312, seven items and a
                    // 120px icon, it is 312*0.52/120 = 1.352.
                    drawableScale = gridItemWidth * (functionList.size() > 6 ? 0.52f : 0.75f) / drawable.getIntrinsicWidth();
                }
                params.width = itemWidth;
                params.topMargin = 0;
                holder.titleView.setDrawableScale(drawableScale);
                holder.titleView.setBackgroundDrawable(null);
                holder.titleView.setDrawableScaleEnabled(true);
                holder.titleView.setCompoundDrawables(null, drawable, null, null);
            }

            @Override
            public int getItemCount() {
                return functionList.size();
            }
        });
    }

    /**
     * Clears recommendations and returns early when there is no device or the app reports no
     * binding. Otherwise it rebuilds the function list for the device type and refreshes banner,
     * grid and recommendations.
     */
    @Override
    public void onDeviceSelected(Device_Bind deviceBind) {
        Log.e(tag, "onDeviceSelectChanaged" + deviceBind);
        int bindState = VellezaApplication.getInstance().getStateCode();
        if (deviceBind == null || deviceBind.Dev == null || bindState <= 0) {
            actionAdapter.setNewData(null);
            if (recommendClassification != null) recommendClassification.Data = null;
            return;
        }
        // Copies of the static pairs are added because the Wi-Fi relabel below edits entries in
        // place. The list starts out holding functionItems' own arrays, so editing those would
        // change the defaults for later devices.
        functionList.clear();
        for (int[] item : functionItems) {
            functionList.add(item.clone());
        }
        int deviceType = deviceBind.Dev.DeviceTypeID;
        // XiaoE and MiKa get remote control as the first cell, making seven items. JiaYuan appends
        // two cells, making eight; both counts switch the grid to the smaller icon scale.
        if (VellezaConfig.SupportDeivceType.SmartRobot_XiaoE.getType() == deviceType || VellezaConfig.SupportDeivceType.SmartRobot_MiKa.getType() == deviceType) {
            //遥控
            functionList.add(0, new int[]{R.string.remote_control, R.drawable.fun_remote_controller});
        }
        if (deviceType == VellezaConfig.SupportDeivceType.SmartRobot_JiaYuan.getType()) {
            //一键充电和自我测试
            functionList.add(new int[]{R.string.one_key_recharge, R.drawable.fun_one_key_recharge});
            functionList.add(new int[]{R.string.self_check, R.drawable.fun_checkself});
        }
        // Only the first wifi_qr entry is renamed.
        if (deviceType == VellezaConfig.SupportDeivceType.DesktopRobot.getType() || deviceType == SupportDeivceType.HongKaiDesktopRobot.getType()) {
            //Wi-Fi扫码替换成“WiFi连接”
            for (int[] info : functionList) {
                if (info[0] == R.string.wifi_qr) {
                    info[0] = R.string.wifi_connection;
                    break;
                }
            }
        }
        if (lifecycleListener != null) {
            lifecycleListener.onDeviceBound(deviceBind);
        }
        setupBanner(deviceType);
        setupFunctionGrid();
        loadRecommendedActions(deviceBind);
    }

    @Override
    public void onDestroy() {
        // Matches the registrations made in onViewCreated.
        activity.unregisterReceiver(downloadCompleteReceiver);
        activity.unregisterReceiver(packageAddedReceiver);
        super.onDestroy();
    }

    @Override
    protected void onShown() {
        ((BaseActivity) activity).getToolbarTitle().setText(R.string.home);
    }

    /**
     * When enabled, queries action libraries for the device type in the background; a type id of 5
     * gives the filter "{'DeviceTypeId':5}". The first classification that is not a type name and
     * carries the fixed recommendation name is sent to the main thread. When disabled, the list is
     * cleared.
     */
    private void loadRecommendedActions(final Device_Bind deviceBind) {
        if (((HomeFragmentController) lifecycleListener).getEnabled()) {
            helper.executeInBackground(Api.R_SearchActionLibs_V3, new BaseRequester(activity) {
                @Override
                public void execute(Api action, Handler handler) {
                    ActionClassification recommendedClassification = null;
                    List<ActionClassification> list = (List<ActionClassification>) settings.queryList(action.name(), String.format("{'DeviceTypeId':%s}", deviceBind.Dev.DeviceTypeID), ActionClassification.class);
                    if (list != null) {
                        for (ActionClassification classification : list) {
                            if (!classification.IsTypeName && "最新推荐".equals(classification.Name)) {
                                recommendedClassification = classification;
                                break;
                            }
                        }
                    }
                    // The result may be null when no classification matches; message code 0
                    // carries it to onResult.
                    Message.obtain(handler, 0, recommendedClassification).sendToTarget();
                }

                @Override
                public void onResult(Object result, boolean fromCache) {
                    ActionClassification classification = (ActionClassification) result;
                    // A null result leaves the previously shown list and classification unchanged.
                    if (classification != null) {
                        actionAdapter.setNewData(classification.Data);
                        recommendClassification = classification;
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }
            });
        } else {
            actionAdapter.setNewData(null);
        }
    }

    /**
     * @param isCharging 是否处于充电状态
     * @param batteryLevel 电池电量（0-100）
     */
    public void setBatteryState(int isCharging, int batteryLevel) {
        // Does nothing before onViewCreated has bound the views. While charging, the animation is
        // started only if it is not already running, so repeated updates do not restart it.
        if(batteryImage!=null) {
            if (isCharging == 1) {
                batteryPercent.setText(batteryLevel + "%");
                batteryImage.setBackgroundDrawable(chargingAnimation);
                if(chargingAnimation.isRunning()==false){
                    chargingAnimation.start();
                }
            } else {
                // Maps the level to a static image. For example, 45 gives index 2, 70 gives index
                // 3, 100 gives index 5, and any level at or below 20, including negatives, gives
                // index 0.
                chargingAnimation.stop();
                int res = chargeDrawables[0];
                if ((batteryLevel <= 20)) {
                    res = chargeDrawables[0];
                } else if (batteryLevel > 20 && batteryLevel <= 40) {
                    res = chargeDrawables[1];
                } else if (batteryLevel > 40 && batteryLevel <= 50) {
                    res = chargeDrawables[2];
                } else if (batteryLevel > 50 && batteryLevel <= 60) {
                    res = chargeDrawables[3];
                } else if (batteryLevel > 60 && batteryLevel <= 80) {
                    res = chargeDrawables[3];
                } else if (batteryLevel > 80 && batteryLevel <= 99) {
                    res = chargeDrawables[4];
                } else if (batteryLevel >= 100) {
                    res = chargeDrawables[5];
                }
                batteryImage.setBackgroundResource(res);
                batteryPercent.setText(batteryLevel + "%");
            }
        }
    }

    /**
     * Default function cells as pairs of string resource id (label and dispatch id) and drawable
     * resource id.
     */
    static final int[][] functionItems = {{R.string.video_monitor, R.drawable.fun_video_monitor}, {R.string.address_book, R.drawable.fun_contacts}, {R.string.video_call, R.drawable.fun_video_chat}, {R.string.daily_reminders, R.drawable.fun_remindsy},
            {R.string.wifi_qr, R.drawable.fun_wifi_qr}, {R.string.smarthome, R.drawable.fun_home_control}};
    /**
     * Static and mutable, so it is shared by every instance; onDeviceSelected replaces its
     * contents.
     */
    public static final List<int[]> functionList = new ArrayList<>(Arrays.asList(functionItems));

    /**
     * Adapter for the recommended actions grid; the data comes from loadRecommendedActions or is
     * cleared to null.
     */
    BaseQuickAdapter<RobotActionInfo, BaseViewHolder> actionAdapter = new BaseQuickAdapter<RobotActionInfo, BaseViewHolder>(R.layout.rv_item_action) {

        @Override
        protected void convert(BaseViewHolder helper, RobotActionInfo item) {
            convertItem(helper, item);
        }

        @Override
        public int getItemCount() {
            return super.getItemCount();
        }

        protected void convertItem(BaseViewHolder helper, final RobotActionInfo info) {
            if (info == null) return;
            final Button iconView = (Button) helper.getView(R.id.iv_action_icon);
            // The icon view is a Button, so a custom target sets the loaded image, or the error
            // image on failure, as its background.
            Glide.with(activity)
                    .load(Uri.parse(info.Img_url))
                    .transform(new RoundedCornersTransformation(activity))
                    .error(R.drawable.jiazaitu)
                    .into(new com.bumptech.glide.request.target.ViewTarget<Button, com.bumptech.glide.load.resource.drawable.GlideDrawable>(iconView) {
                        @Override
                        public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                            iconView.setBackgroundDrawable(resource);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            iconView.setBackgroundDrawable(errorDrawable);
                        }
                    });
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the player with the adapter's whole current list and this item's
                    // position in it, so playback can move between the recommended actions.
                    Intent intent = new Intent(activity, ActionPlayActivity1.class);
                    ArrayList<RobotActionInfo> actionInfoList = (ArrayList<RobotActionInfo>) getData();
                    intent.putParcelableArrayListExtra("mRobotActionInfoList", actionInfoList);
                    intent.putExtra("mCurRobotActionInfoIndex", actionInfoList.indexOf(info));
                    launchActivity(intent);
                }
            });
            helper.setText(R.id.tv_action_name, info.Name);
            // The empty-string concatenation turns the count into text before it is displayed.
            helper.setText(R.id.tv_action_download_count, info.DownCount + "");
        }
    };
}
