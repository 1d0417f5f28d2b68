/*
 * Runnable that shows one recognition result in the chat activity's message view and, if its flag
 * is set, sends the text as a chat message to the current sender. It reaches the activity through
 * the listener it was built from. A SendResultListener holding this task reports the send outcome.
 */
package com.velleza.smartrobot.robotchat;

import android.text.TextUtils;

import com.velleza.smartrobot.R;

class RecognizedTextTask implements Runnable {
    final RobotChatActivity.SpeechRecognizerListener listener;
    final String text;
    final boolean autoSend;

    RecognizedTextTask(RobotChatActivity.SpeechRecognizerListener listener, String s, boolean autoSend) {
        this.listener = listener;
        text = s;
        this.autoSend = autoSend;
    }

    public void run() {
        // TextUtils.isEmpty covers both null and "", so a result with no text shows the no-result
        // tip and is never sent.
        if (TextUtils.isEmpty(text)){
            listener.activity.messageView.setText(R.string.tips_recognizer_no_result);
        }else {
            listener.activity.messageView.setText(text);
            listener.activity.messageView.setTextColor(0xffffffff);
            if (autoSend) {
                // Empties the listener's accumulated text before the send starts.
                listener.resultBuffer = new StringBuffer();
                //发送出去
                ChatMessage message = new ChatMessage();
                message.type = 2;
                message.content = text;
                listener.activity.chatHelper.sendMessage(listener.activity.senderId, message, new SendResultListener(this));
            }
        }
    }
}
