/*
 * Runs as the process-wide Android Application object. On creation it sets up a notification
 * channel, localized resources, activity tracking and, in the main process, upgrade checks, crash
 * reporting, speech, IoT, chat, an image loader, a silent-install binding, a download receiver and
 * network callbacks; other processes stop after the CyLife SDK and user setup. Shared state such
 * as the last resumed activity, the created-activity list and the static setting fields is reached
 * through the singleton returned by getInstance. APK updates flow from installApp, which enqueues
 * DownloadManager requests and records their ids, to downloadReceiver, which installs the finished
 * file through the silent-install service or the system installer.
 */
package com.velleza.smartrobot.config;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Keep;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;

import com.quavarel.mobile.sdk.NotificationDispatcher;
import com.quavarel.mobile.sdk.SdkManager;
import com.github.moduth.blockcanary.BlockCanary;
import com.github.moduth.blockcanary.BlockCanaryContext;
import com.iflytek.cloud.SpeechUtility;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.kukool.appstore.aidl.ISilentInstall;
import com.velleza.smarthome.cylife.config.CyLifeManager;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.SmartRobotInitializer;
import com.velleza.smartrobot.activity.VideoMonitorActivity;
import com.velleza.smartrobot.entity.Device;
import com.velleza.smartrobot.entity.Device_Bind;
import com.velleza.smartrobot.entity.RobotActionInfo;
import com.velleza.smartrobot.iot.IotManager;
import com.velleza.smartrobot.iot.PacketCipher;
import com.velleza.smartrobot.iot.PacketCodec;
import com.velleza.smartrobot.robotchat.ChatHelper;
import com.velleza.smartrobot.robotchat.ChatMessage;
import com.velleza.smartrobot.robotchat.RobotChatActivity;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.weavey.loading.lib.LoadingLayout;
import com.yzx.api.UCSCall;
import com.yzx.im_demo.AudioConverseActivity;
import com.yzx.im_demo.MainApplication;
import com.yzx.im_demo.VideoConverseActivity;
import com.yzx.tools.UIDfineAction;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.collections.ArraysKt;

public class VellezaApplication extends MainApplication implements DialogInterface.OnShowListener {
    /**
     * Assigned as the first step of onCreate; until then getInstance returns null, and
     * sendCyNotification dereferences it, so both need onCreate to have started.
     */
    private static VellezaApplication instance = null;
    public static final EnumMap<VellezaConfig.Config, Object> configValues = new EnumMap<>(VellezaConfig.Config.class);
    /**
     * Filled by onActivityCreated and addActivity and pruned by onActivityDestroyed;
     * finishAllActivities finishes every entry and then empties it. Lifecycle callbacks arrive on
     * the main thread.
     */
    public static final List<Activity> activityStack = new ArrayList<>();
    public PackageInfo packageInfo;
    public String pendingTag;
    /**
     * Replaced on each onActivityResumed; being weak, the activity can still be garbage-collected,
     * after which getCurrentActivity returns null.
     */
    public WeakReference<Activity> currentActivity;
    public byte[] buffer = new byte[51];
    /**
     * Collections.synchronizedMap serializes single get and put calls across threads, but
     * iterating over it still needs a lock on the map itself.
     */
    public Map<String, String> extras = Collections.synchronizedMap(new HashMap<String, String>());
    private ConnectivityManager connectivityManager;
    private NotificationManager notificationManager;
    /**
     * Stays null unless onCreate runs on API 26 or later with targetSdkVersion 26 or later; then
     * it holds the id of the channel created there, which sendCyNotification hands to every
     * builder.
     */
    public String notificationChannelId = null;
    /**
     * Ids enqueued by installApp. installApp queries them to find an earlier download of the same
     * URL, the receiver drops an id after a successful silent install, and onTerminate removes all
     * that remain.
     */
    public List<Long> pendingDownloadIds = new ArrayList<>();
    /**
     * Null until the bind made in onCreate connects and again after a disconnect; the receiver
     * checks it to choose silent install over the system installer.
     */
    public ISilentInstall silentInstaller;
    /**
     * Keeps silentInstaller in step with the remote service's connection state.
     */
    ServiceConnection silentInstallConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            silentInstaller = ISilentInstall.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            silentInstaller = null;
        }
    };

    /**
     * Static, so the instance setters below write a value shared by the whole class rather than
     * per object.
     */
    private static boolean flagA;
    private static boolean flagB;

    @Override
    protected void attachBaseContext(Context base) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Resources res = base.getResources();
            Configuration config = res.getConfiguration();
            Locale locale = config.getLocales().get(0);
            super.attachBaseContext(base.createConfigurationContext(VellezaConfig.getLocaleConfiguration(locale, base)));
        } else {
            super.attachBaseContext(base);
        }
    }

    /**
     * Reports whether the system downloads provider is enabled. The default and enabled states
     * give true, every disabled state gives false, and a failed lookup, such as the exception
     * thrown for a package that is not installed, also gives false; unlisted state values fall
     * through to true.
     */
    private static boolean canUseDownloadManager(Context context) {
        PackageManager pm = context.getPackageManager();
        int state = 0;
        try {
            state = pm.getApplicationEnabledSetting("com.android.providers.downloads");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        switch (state) {
            case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
            case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
                return true;
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER:
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED:
                return false;
        }
        return true;
    }

    /**
     * Returns a DownloadManager id or -1. With the downloads provider disabled it opens the URL in
     * a browser and returns -1. Otherwise it looks through earlier enqueued ids for one with the
     * same source URI: a match that succeeded and whose file still exists is handed straight to
     * the installer, a match in any other state leads to -1 so the earlier download continues, and
     * no match enqueues a new request.
     */
    @Keep
    public long installApp(String downloadUrl, String fileName, String appName) {
        IotManager.log.info("installApp", "开始下载安装apk:" + downloadUrl);

        if (!canUseDownloadManager(VellezaApplication.this)) {
            //安装应用
            IotManager.log.warn("installApp", "DownloadManager不可用,通过浏览器下载安装apk");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(downloadUrl);
            intent.setData(content_url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            return -1;
        } else {
            boolean detectDownload = true;
            String localFileUri = null;
            long totalSize = 0;
            long lastDownloadId = 0;

            //读取当前下载的dwonloadId对应的下载状态
            int status = DownloadManager.STATUS_PENDING;

            if (!pendingDownloadIds.isEmpty()) {
                // DownloadManager.Query.setFilterById takes primitive longs, so the boxed list
                // goes through Kotlin's ArraysKt.toLongArray first.
                long[] pendingIds = ArraysKt.toLongArray(pendingDownloadIds.toArray(new Long[0]));
                DownloadManager.Query query =
                        new DownloadManager.Query().setFilterById(pendingIds);
                Cursor cursor = null;
                try {
                    cursor = downloadManager.query(query);
                    // Walks rows until one has the same source URI; the loop variables then hold
                    // that row, or the last row when none matched, but only the matched case reads
                    // them afterwards.
                    if (cursor != null && cursor.moveToFirst()) {
                        while (true) {
                            lastDownloadId = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
                            long currentSize = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            totalSize = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            String fileUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            String oldDownloadUrl = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
                            localFileUri = fileUri.substring(fileUri.indexOf(':') + 1);
                            IotManager.log.info("Beta", "上一次下载任务:totalSize:" + totalSize + ",currentSize=" + currentSize + ",downloadUrl" + null + ",fileUri=" + fileUri);

                            // A match means this URL was already enqueued, so no new request is
                            // made and the row's status decides between installing now and
                            // waiting.
                            if (downloadUrl.equals(oldDownloadUrl)) {
                                //说明当前要下载的apk即是上一次没有完成的apk;
                                detectDownload = false;
                                break;
                            } else {
                                if (!cursor.moveToNext()) {
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure while reading rows, such as a missing column, is only logged and
                    // leaves detectDownload true, so a fresh download is enqueued.
                    IotManager.log.warn("Beta", e.toString());
                } finally {
                    // The cursor is closed on every path, including after the break and after an
                    // exception.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            // localFileUri is non-null here because detectDownload turns false only after a row
            // has been read and its path extracted.
            if (!detectDownload && status == DownloadManager.STATUS_SUCCESSFUL && new File(localFileUri).exists()) {
                //之前就已经下载完成了,现在直接安装...
                IotManager.log.info("Beta", "apk之前就已经下载完成了,现在直接安装...");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // From Android N a file URI handed to another app raises FileUriExposedException,
                // so the APK is shared through this package's FileProvider with a read grant;
                // older versions pass the file URI directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri contentUri = FileProvider.getUriForFile(VellezaApplication.this, getPackageName() + ".fileprovider", new File(localFileUri));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.fromFile(new File(localFileUri)), "application/vnd.android.package-archive");
                }
                startActivity(intent);
                return lastDownloadId;
            } else {
                //开始下载
                if (detectDownload) {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
                    request.allowScanningByMediaScanner();
                    request.setMimeType("application/vnd.Android.package-archive");
                    request.setVisibleInDownloadsUi(true);
                    // Roaming downloads are disallowed only on API 26 and later; earlier versions
                    // keep the request's default.
                    if (Build.VERSION.SDK_INT >= 26) {
                        request.setAllowedOverRoaming(false);
                    }
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                    request.setTitle(getString(R.string.app_name));
                    // cy_downloading_app is a format pattern whose placeholder receives appName,
                    // and the result becomes the notification description.
                    String notificationSummary = String.format(getString(R.string.cy_downloading_app), appName);
                    request.setDescription(notificationSummary);

                    // With external storage mounted the file lands in the app's external Downloads
                    // directory, otherwise in a down folder beside the app's internal files;
                    // fileName is the final name either way.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        request.setDestinationInExternalFilesDir(VellezaApplication.this, Environment.DIRECTORY_DOWNLOADS, fileName);
                    } else {
                        request.setDestinationUri(Uri.fromFile(new File(getFileStreamPath("down").getAbsolutePath() + "/" + fileName)));
                    }

                    //获取唯一下载id
                    downloadId = downloadManager.enqueue(request);
                    // The new id is kept both in the downloadId field, which the receiver matches,
                    // and in the pending list used for later lookups and cleanup.
                    pendingDownloadIds.add(downloadId);
                    return downloadId;
                }
            }
        }

        // Reached when an earlier download of the same URL matched but had not succeeded or its
        // file was gone.
        return -1L;
    }

    /**
     * Posts a notification whose id comes from NotificationDispatcher.computeNotificationId; an id
     * of -1 drops it. Tapping it starts the activity handling action in this package with the
     * given extras plus Cy_IsFromNotification set to true, a null bundle being replaced by a new
     * one. It reads the channel id from the singleton, so onCreate must have run. Security and SOS
     * messages get red lights and their own sounds, common and new-device messages green lights,
     * other actions the builder defaults.
     */
    @Keep
    public static void sendCyNotification(Context context, String action, String title, String content, Bundle extras) {
        NotificationManager mNm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int id = NotificationDispatcher.computeNotificationId(context, action);

        if (id == -1) {
            return;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, instance.notificationChannelId);

        Intent intent = new Intent(action);
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putBoolean("Cy_IsFromNotification", true);
        intent.putExtras(extras);
        intent.setPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The vibration array alternates off and on times in milliseconds: wait 0, vibrate 500,
        // pause 1000, vibrate 1500. Every PendingIntent uses request code 0 with
        // FLAG_UPDATE_CURRENT, so a later intent with the same action updates the extras of the
        // earlier one instead of adding a new PendingIntent.
        builder.setAutoCancel(true)//自己维护通知的消失
                .setContentTitle(title)//设置通知栏标题
                .setContentText(content) //设置通知栏显示内容
                .setVibrate(new long[]{0, 500, 1000, 1500})
                .setWhen(System.currentTimeMillis())
                .setTicker(context.getString(R.string.tips_notification_ticker))
                .setSmallIcon(R.mipmap.ic_launcher) //设置通知小ICON
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        switch (action) {
            // setLights takes a colour, an on time and an off time, here 800 ms lit and 600 ms
            // dark.
            case "com.quavarel.mobile.Action_Security_Message":
                builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.alert));
                builder.setLights(Color.RED, 800, 600);
                break;
            case "com.quavarel.mobile.Action_Common_Message":
            case "com.quavarel.mobile.Action_NewDevice_Message":
                builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.common_notification));
                builder.setLights(Color.GREEN, 800, 1500);
                break;
            case "com.quavarel.mobile.Action_SOS_Message":
                builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.sos));
                builder.setLights(Color.RED, 800, 600);
                break;
        }

        // Posting with an id already shown replaces that notification, so each id computed for an
        // action keeps one entry.
        mNm.notify(id, builder.build());
    }

    /**
     * onCreate uses this to gate the network callback, which needs API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Called when a call is answered; callId is compared with robot serial numbers. The call goes
     * on when it matches the current device, or else a bound device marked main or enabled, the
     * last such match in the list winning; a MiKa robot then gets its local video rotated by 90
     * degrees, other types by 0. Without a match, without a current device or with an empty
     * callId, ringing stops, the call is hung up and a broadcast stops the recall timer.
     */
    @Override
    public void onAnswer(String callId) {
        IotManager.log.info("YzxLog", "onAnswer():callId=" + callId);

        Device device = VellezaConfig.getCurrentDevice();
        if (device != null && !TextUtils.isEmpty(callId)) {
            if (!device.SerialNumber.equals(callId)) {
                device = null;
                List<Device_Bind> deviceBindList = VellezaConfig.getList(VellezaConfig.Config.DeviceBinds, Device_Bind.class);
                for (Device_Bind dvBd : deviceBindList) {
                    if (dvBd.IsMain || dvBd.IsEnable) {
                        if (dvBd.Dev != null && dvBd.Dev.SerialNumber.equals(callId)) {
                            device = dvBd.Dev;
                        }
                    }
                }
            }

            if (device != null) {
                VellezaConfig.SupportDeivceType deviceType = VellezaConfig.SupportDeivceType.getSmartRobot(device.DeviceTypeID);
                int angle = 0;
                if (deviceType == VellezaConfig.SupportDeivceType.SmartRobot_MiKa) {
                    angle = 90;
                }
                IotManager.log.info("YzxLog", "onAnswer():" + (deviceType == null ? "未知设备" : deviceType.name) + "(" + callId + ")  视频角度旋转:" + angle);
                UCSCall.videoUpdateLocalRotation(0, angle);
            } else {
                IotManager.log.info("YzxLog", "onAnswer():当前用户下不存在机器人设备(" + callId + ")或者该设备没有被授权激活,挂断!!!");
                UCSCall.stopRinging(this);
                UCSCall.hangUp("");
                sendBroadcast(new Intent(UIDfineAction.ACTION_CALL_STOP_RECALL_TIMER).putExtra("isStopRecall", true));
                // Only a video monitor, video call or audio call screen in front is closed; any
                // other activity stays open.
                Activity curAct = getCurrentActivity();
                if (curAct != null) {
                    IotManager.log.info("YzxLog", "当前界面activity:" + curAct.getClass().getName());
                    if (curAct instanceof VideoMonitorActivity || curAct instanceof VideoConverseActivity || curAct instanceof AudioConverseActivity) {
                        curAct.finish();
                    }
                }
            }
        } else {
            // device is also non-null here when just callId was empty, in which case the call is
            // hung up without this log line.
            if (device == null) {
                IotManager.log.info("YzxLog", "onAnswer():当前设备不存在,挂断!!!");
            }
            UCSCall.stopRinging(this);
            UCSCall.hangUp("");
            sendBroadcast(new Intent(UIDfineAction.ACTION_CALL_STOP_RECALL_TIMER).putExtra("isStopRecall", true));
        }
    }

    /**
     * FLAG_DEBUGGABLE reflects the debuggable setting of the installed package; any exception
     * gives false. The result decides Bugly's debug mode and whether BlockCanary is installed.
     */
    public boolean isDebuggable() {
        try {
            return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Removes every download still listed, which also deletes its file, then unregisters the
     * receiver; a process that returned early from onCreate never registered it, so that failure
     * is caught. Android calls onTerminate only in emulated environments.
     */
    @Override
    public void onTerminate() {
        if (downloadManager != null && pendingDownloadIds.size() > 0) {
            downloadManager.remove(ArraysKt.toLongArray(pendingDownloadIds.toArray(new Long[0])));
        }
        try {
            unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onTerminate();
    }

    /**
     * Sets instance first, then reads package info and, on API 26 or later with targetSdkVersion
     * 26 or later, creates a default-importance channel before super.onCreate. After that it
     * records the system locale, runs SmartRobotInitializer, registers activity tracking and gets
     * the notification manager; processes other than the main one then set up only the CyLife SDK
     * and user and return.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        instance = this;
        try {
            // A lookup failure is only printed and leaves packageInfo null.
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int targetSdkVersion = getApplicationInfo().targetSdkVersion;
        if (Build.VERSION.SDK_INT >= 26 && targetSdkVersion >= 26) {
            // Derived from the package name's hashCode, giving one id per package, e.g.
            // VellezaRobot_ followed by a decimal number that may be negative.
            notificationChannelId = "VellezaRobot_" + getPackageName().hashCode();
            NotificationChannel notificationChannel = new NotificationChannel(
                    notificationChannelId, getString(R.string.notification),
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
        }
        super.onCreate();

        Locale locale;
        // Configuration.getLocales exists from API 24; earlier versions read the single deprecated
        // locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = getResources().getConfiguration()
                    .getLocales().get(0);
        } else {
            locale = getResources().getConfiguration().locale;
        }
        VellezaConfig.setSystemLocale(locale);
        SmartRobotInitializer.Companion.init(this);

        //带有生命周期回调的api获取Activity
        if (Build.VERSION.SDK_INT >= 14) {
            // Keeps currentActivity on the last resumed activity and activityStack in step with
            // creation and destruction; the remaining events are ignored.
            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    currentActivity = new WeakReference<Activity>(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    activityStack.remove(activity);
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    activityStack.add(activity);
                }
            });
        }

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        AndroidProcesses.setLoggingEnabled(true);
        // The main process is the one named after the package; any other process skips everything
        // below, including the receiver, the service binding and downloadManager.
        if (!isMainProcess()) {
            //CyLife SDK初始化
            SdkManager.init(this, 132);
            CyLifeManager.initUser();//重新初始化cyLifeManager中的user

            return;
        }

        Beta.autoInit = false;//是否自动初始化
        Beta.autoCheckUpgrade = true;//是否自动检查升级
        // 100 * 1000 milliseconds puts 100 seconds between upgrade checks.
        Beta.upgradeCheckPeriod = 100 * 1000;//升级检查周期
        Beta.largeIconId = R.mipmap.ic_launcher;
        Beta.smallIconId = R.mipmap.ic_launcher;
        Beta.showInterruptedStrategy = true;//是否显示下载策略
        Beta.enableNotification = true;//设置是否显示通知
        Beta.autoDownloadOnWifi = true;//是否在WiFi下自动下载
        Beta.canShowApkInfo = true;//显示更新UI是否显示版本信息
        Beta.enableHotfix = false;
        // Upgrade packages fetched by Beta go to the shared public Downloads directory rather than
        // app-private storage.
        Beta.storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        //Bugly初始化
        Bugly.init(this, "YOUR_BUGLY_APP_ID", isDebuggable());

        // Main-thread block detection runs only in debuggable builds.
        if (isDebuggable()) {
            BlockCanary.install(this, new BlockCanaryContext() {
            }).start();
        }

        SpeechUtility.createUtility(this, "appid=YOUR_IFLYTEK_APP_ID");

        //CyLife SDK初始化
        SdkManager.init(this, 132);

        //重新初始化cyLifeManager中的user
        CyLifeManager.initUser();

        // The return value is discarded; the call ensures the IotManager singleton exists before
        // later use.
        IotManager.getInstance();

        // An incoming robot message opens RobotChatActivity again only while a chat screen is in
        // front and the sender matches the current bound device marked main; otherwise nothing
        // happens here.
        ChatHelper.getInstance(this).setMessageListener(new ChatHelper.ChatListener() {
            @Override
            public void onMessage(String robotId, ChatMessage message) {
                if (getCurrentActivity() instanceof RobotChatActivity) {
                    Device_Bind deviceBind = VellezaConfig.getObject(VellezaConfig.Config.CurDeviceBind, Device_Bind.class);
                    if (deviceBind != null && deviceBind.getIsMain() && deviceBind.Dev.SerialNumber.equals(robotId)) {
                        RobotChatActivity.start(VellezaApplication.getInstance(), robotId, message);
                    }
                }
            }
        });

        // Binds with BIND_AUTO_CREATE to the silent-install service of another package; a false
        // bindResult means no connection, so silentInstaller stays null and finished downloads go
        // to the system installer.
        Intent silentInstallIntent = new Intent("com.kukool.install.SilentInstall");
        silentInstallIntent.setPackage("com.kukool.appstore.install");
        boolean bindResult = bindService(silentInstallIntent, silentInstallConnection, Context.BIND_AUTO_CREATE);
        IotManager.log.info("InstallationService", "InstallationService Bind:" + bindResult);

        IntentFilter downloadCompleteIntentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Completion broadcasts for every DownloadManager download reach downloadReceiver, which
        // keeps only the id stored in downloadId.
        registerReceiver(downloadReceiver, downloadCompleteIntentFilter);
        // installApp, onTerminate and the receiver all use this manager, which is assigned only in
        // the main process.
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        // Sets the shared texts, images, colours and sizes that LoadingLayout uses for error,
        // empty and no-network views.
        LoadingLayout.getConfig()
                .setErrorText("出错啦~请稍后重试！")
                .setEmptyText("空空如也 什么都没有呢")
                .setNoNetworkText("无网络连接，请检查您的网络···").setErrorImage(R.mipmap.error).setEmptyImage(R.mipmap.empty).setNoNetworkImage(R.mipmap.no_network).setAllTipTextColor(R.color.empty_view_bg_color).setAllTipTextSize(14)
                .setReloadButtonText("点我重试哦").setReloadButtonTextSize(14).setReloadButtonTextColor(R.color.empty_view_bg_color)
                .setReloadButtonWidthAndHeight(150, 40);

        initImageLoader();

        if (isLollipopOrLater()) {
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            //network status
            NetworkRequest request = new NetworkRequest.Builder().addCapability(
                    NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED
            ).build();
            // Each network with NET_CAPABILITY_NOT_RESTRICTED that becomes available or is lost
            // sends a CONNECTIVITY_CHANGE broadcast limited to this package.
            connectivityManager.registerNetworkCallback(request, new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    sendBroadcast(buildConnectivityIntent(true));
                }

                @Override
                public void onLost(Network network) {
                    sendBroadcast(buildConnectivityIntent(false));
                }

                // noConnectivity is the inverse of availability, e.g. onLost sends
                // noConnectivity=true; setPackage keeps the broadcast inside this app.
                private Intent buildConnectivityIntent(boolean hasConnectivity) {
                    Intent intent = new Intent();
                    intent.setAction("com.velleza.smartrobot.CONNECTIVITY_CHANGE");
                    intent.putExtra("noConnectivity", !hasConnectivity);
                    intent.putExtra("AppId", getPackageName());
                    intent.setPackage(getPackageName());
                    return intent;
                }
            });
        }
    }

    /**
     * getProcessName returns an empty string when no running entry matches, which makes this
     * false.
     */
    public boolean isMainProcess() {
        return getPackageName().equals(getProcessName(this));
    }

    /**
     * Finds this process by matching its pid against the running application processes and returns
     * that entry's name.
     */
    private static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == android.os.Process.myPid()) {
                return process.processName;
            }
        }
        return "";
    }

    @SuppressWarnings("deprecation")
    private void initImageLoader() {
        File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "SmartRobot_XiaoE/image");
        FileNameGenerator keyGenerator = new FileNameGenerator() {
            @Override
            public String generate(String imageUri) {
                byte[] md5 = PacketCipher.digest(imageUri.getBytes());
                return PacketCodec.toHexString(md5);
            }
        };
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(1)
                .threadPriority(3)
                .memoryCache(new WeakMemoryCache())
                .diskCacheFileNameGenerator(keyGenerator)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCache(new UnlimitedDiskCache(cacheDir, null, keyGenerator))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple()).build();
        ImageLoader.getInstance().init(config);
    }

    public static VellezaApplication getInstance() {
        return instance;
    }

    /**
     * Null when no activity has resumed yet or the last one resumed has been collected.
     */
    public Activity getCurrentActivity() {
        return currentActivity != null ? currentActivity.get() : null;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * finish only schedules destruction, so onActivityDestroyed runs after this loop and its
     * remove finds nothing once the list has been cleared.
     */
    public static void finishAllActivities() {
        for (Activity activity : activityStack) {
            if (activity != null) {
                activity.finish();
            }
        }
        activityStack.clear();
    }

    /**
     * Takes effect only for dialogs that register the application as their OnShowListener; it
     * recolours the positive and negative buttons and skips any button the dialog does not have.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        if (dialog instanceof AlertDialog) {
            AlertDialog alertDialog = (AlertDialog) dialog;
            Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button button_nega = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (button != null) {
                button.setTextColor(0xFF00B62B);
            }
            if (button_nega != null) {
                button_nega.setTextColor(0xFFFFFFCC);
            }
        }
    }

    /**
     * Static like the other setting fields here, so the instance setter writes one value shared by
     * the class.
     */
    private static String deviceTypeId; // 机型id

    public void setDeviceTypeId(String deviceTypeId) {
        Log.e("App", "saveDeviceTypeID id=" + deviceTypeId);
        this.deviceTypeId = deviceTypeId;
    }

    public String getDeviceTypeId() {
        return deviceTypeId;
    }

    /**
     * Static and holding the list passed in as given, so changes the caller makes to that list
     * show through the getter.
     */
    private static List<RobotActionInfo> robotActions;

    public void setRobotActions(List<RobotActionInfo> robotActions) {
        this.robotActions = robotActions;
    }

    public List<RobotActionInfo> getRobotActions() {
        return robotActions;
    }

    /**
     * Static, so each set replaces the single class-wide value.
     */
    private static int stateCode; // 状态码

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setFlagA(boolean flagA) {
        this.flagA = flagA;
    }

    public boolean isFlagA() {
        return flagA;
    }

    public void setFlagB(boolean flagB) {
        this.flagB = flagB;
    }

    public boolean isFlagB() {
        return flagB;
    }


    /**
     * Null until onCreate reaches the main-process setup.
     */
    private DownloadManager downloadManager;

    /**
     * Id of the download most recently enqueued by installApp; 0 means none, and the receiver
     * ignores every completion while it is 0. It is reset to 0 after a successful silent install
     * or when handing off to the system installer.
     */
    private long downloadId;

    /**
     * Reacts to completion of the download held in downloadId. It reads the finished row, strips
     * the scheme from its local URI to get a path, then installs through the silent-install
     * service on a new thread when that service is bound, or through the system package installer
     * otherwise.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            IotManager.log.info("VellezaApplication", "onReceive:" + intent.getAction());
            // A broadcast without the id extra yields -1, which never matches an id returned by
            // enqueue.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (VellezaApplication.this.downloadId != 0 && VellezaApplication.this.downloadId == downloadId) {
                DownloadManager.Query query = new DownloadManager.Query().setFilterById(VellezaApplication.this.downloadId);
                Cursor cursor = null;
                try {
                    cursor = downloadManager.query(query);
                    if (cursor != null && cursor.moveToFirst()) {
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        String fileUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        long totalSize = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        final String fileName = fileUri.substring(fileUri.indexOf(':') + 1);
                        IotManager.log.info("Beta", "totalSize:" + totalSize + ",fileUri=" + fileUri);
                        IotManager.log.info("Beta", "apk已经下载完成了,现在开始安装...");

                        if (silentInstaller != null) {
                            //进行静默安装
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        IotManager.log.warn("Beta", "开始静默安装...");
                                        if (silentInstaller.install(fileName)) {
                                            // Only a true result from install drops the id from
                                            // the pending list and removes the download and its
                                            // file; false or a RemoteException leaves both, so a
                                            // later installApp call for the same URL finds it
                                            // again.
                                            pendingDownloadIds.remove(Long.valueOf(VellezaApplication.this.downloadId));
                                            //安装成功之后删除apk
                                            downloadManager.remove(VellezaApplication.this.downloadId);
                                            VellezaApplication.this.downloadId = 0;
                                            IotManager.log.info("Beta", "安装成功");
                                        } else {
                                            IotManager.log.info("Beta", "安装失败");
                                        }
                                    } catch (RemoteException e) {
                                        IotManager.log.warn("Beta", "安装失败");
                                        e.printStackTrace();
                                    }
                                }
                            }.start();
                        } else {
                            IotManager.log.warn("Beta", "使用AutoInstaller安装...");
                            pendingDownloadIds.remove(downloadId);
                            VellezaApplication.this.downloadId = 0;
                            Intent installIntent = new Intent(Intent.ACTION_VIEW);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // Same FileProvider hand-off as in installApp for Android N and
                                // later; older versions pass the original file URI string
                                // unchanged.
                                Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(fileUri.substring(fileUri.indexOf(':') + 1)));
                                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                            } else {
                                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                installIntent.setDataAndType(Uri.parse(fileUri), "application/vnd.android.package-archive");
                            }
                            startActivity(installIntent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    };
}
