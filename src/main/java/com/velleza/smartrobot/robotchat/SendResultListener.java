/*
 * Send-result callback for text sent by RecognizedTextTask: it clears the status line on success,
 * and on failure logs and shows the failure tip in red.
 */
package com.velleza.smartrobot.robotchat;

import android.util.Log;

import com.velleza.smartrobot.R;

class SendResultListener extends ChatHelper.ChatListener {
    private final RecognizedTextTask task;

    SendResultListener(RecognizedTextTask task) {
        this.task = task;
    }

    @Override
    public void onResult(int code) {
        // Zero is the only success code; every other value takes the failure path.
        if (code == 0) {
            task.listener.activity.messageView.setText("");
        } else {
            Log.w(RobotChatActivity.TAG, "语音文本发送失败!!!");
            task.listener.activity.messageView.setText(R.string.tips_send_failed);
            task.listener.activity.messageView.setTextColor(0xffff0000);
        }
    }
}
