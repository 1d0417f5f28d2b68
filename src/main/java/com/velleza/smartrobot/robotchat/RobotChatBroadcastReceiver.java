/*
 * Receives voice chat mode broadcasts and acts only on those whose AppId extra equals this app's
 * package name. The enable action starts ChatHelper and opens RobotChatActivity with no sender or
 * message; the disable action stops ChatHelper and closes the activity. The key event action is
 * accepted but does nothing.
 */
package com.velleza.smartrobot.robotchat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RobotChatBroadcastReceiver extends BroadcastReceiver {
    public RobotChatBroadcastReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!context.getPackageName().equals(intent.getStringExtra("AppId"))) return;

        // Called for its side effect: the ChatHelper instance exists before either branch runs.
        ChatHelper.getInstance(context);
        String action = intent.getAction();
        switch (action){
            case "com.velleza.robotchat.Action_EnableVoiceChatMode":
            case "com.velleza.robotchat.Action_DisableVoiceChatMode":{
                // Both actions share one branch; the flag is true only for the enable action.
                boolean enable = "com.velleza.robotchat.Action_EnableVoiceChatMode".equals(action);
                setVoiceChatMode(enable, context);
            }
            break;

            case "com.velleza.robotchat.Action_VoiceChatMode_KeyEvent":
            break;
        }
    }

    private void setVoiceChatMode(boolean enable, Context context){
        // 不关联任何设备, 语音交互显示在全屏上
        if (enable){
            // 开始智能语音交互
            ChatHelper.getInstance(context).onStart();
            // Null sender and message, so refreshFromIntent speaks nothing and only the state
            // switch in onCreate runs.
            RobotChatActivity.start(context, null, null);
        }else{
            ChatHelper.getInstance(context).onStop();
            // Passes true to closeActivity, while the activity's own onDestroy passes false.
            ChatHelper.getInstance(context).closeActivity(true);
        }
    }
}
