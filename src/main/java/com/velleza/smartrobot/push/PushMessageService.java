package com.velleza.smartrobot.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.velleza.smartrobot.R;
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
 * "com.velleza.smartrobot.Action.MessageUpated" (extra Receiver). A timer alarm starts the
 * service again every few minutes, so a dropped connection is opened again.
 */
public class PushMessageService extends Service implements PopSocket.MessageListener {
    private static final String ACTION_TIMER = "com.velleza.smartrobot.push.ACTION.Timer";
    private static final long TIMER_INTERVAL = 5 * 60 * 1000L;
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
    }

    @Override
    public void onDestroy() {
        for (PopSocket socket : sockets) socket.close();
        PopSocket.UsrMap.clear();
        super.onDestroy();
    }
}
