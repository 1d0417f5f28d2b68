package com.velleza.smartrobot.push;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.velleza.smartrobot.R;
import com.velleza.smartrobot.activity.MessageActivity;
import com.velleza.smartrobot.config.VellezaApplication;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.utils.EntityDao;
import com.velleza.smartrobot.utils.SmartRobotDbHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Receives the current robot's pushed messages while the user is signed in and push is on:
 * each is stored (unread) and announced with the broadcast
 * "com.velleza.smartrobot.Action.MessageUpated" (extra Receiver) and by a notification that opens
 * the messages screen with the same extra. A timer alarm starts the service again every few
 * minutes, so a dropped connection is opened again.
 */
public class PushMessageService extends Service implements PopSocket.MessageListener {
    private static final String ACTION_TIMER = "com.velleza.smartrobot.push.ACTION.Timer";
    private static final long TIMER_INTERVAL = 5 * 60 * 1000L;
    private static final int NOTIFICATION_ID = 1;
    /**
     * The connections this service opened; they close when it stops, also when the settings have
     * already cleared PopSocket.UsrMap.
     */
    private final List<PopSocket> sockets = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Boolean pushEnable = VellezaConfig.getObject(VellezaConfig.Config.PushEnable, Boolean.class);
        String userId = VellezaConfig.getUserId();
        // An unset push setting counts as on.
        if (!VellezaConfig.isLoggedIn() || Boolean.FALSE.equals(pushEnable) || userId == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        if (!PopSocket.UsrMap.containsKey(userId)) {
            PopSocket socket = new PopSocket(getString(R.string.setting_push_server), userId, this);
            PopSocket.UsrMap.put(userId, socket);
            sockets.add(socket);
            socket.start();
        }
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + TIMER_INTERVAL,
                TIMER_INTERVAL, timerIntent(this));
        return START_STICKY;
    }

    private static PendingIntent timerIntent(Context context) {
        Intent intent = new Intent(context, PushMessageService.class).setAction(ACTION_TIMER);
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Stops the timer that starts the service again.
     */
    public static void cancelTimerAlarmTask() {
        Context context = VellezaApplication.getInstance();
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(timerIntent(context));
    }

    @Override
    public void onMessage(MG_UserMsgM message) {
        message.IsRead = 0;
        if (message.getCreateTime() == null) message.setCreateTime(new Date());
        new EntityDao(this, SmartRobotDbHelper.databaseName, null, SmartRobotDbHelper.databaseVersion, 0)
                .insertAll(Collections.singletonList(message));
        Intent intent = new Intent("com.velleza.smartrobot.Action.MessageUpated");
        intent.setPackage(getPackageName());
        intent.putExtra("Receiver", message.To);
        sendBroadcast(intent);

        Intent open = new Intent(this, MessageActivity.class).putExtra("Receiver", message.To);
        // An open messages screen is brought on top and reloads in its onNewIntent.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, VellezaApplication.getInstance().notificationChannelId)
                .setAutoCancel(true)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message.Context)
                .setTicker(getString(R.string.tips_notification_ticker))
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT));
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
    }

    @Override
    public void onDestroy() {
        for (PopSocket socket : sockets) socket.close();
        PopSocket.UsrMap.clear();
        super.onDestroy();
    }
}
