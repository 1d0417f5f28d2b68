/*
 * Runnable that blanks the chat activity's message view, reaching the activity through the
 * recognizer listener it holds; the recognizer error callback posts it to the UI thread.
 */
package com.velleza.smartrobot.robotchat;

class ClearMessageTask implements Runnable{
    private final RobotChatActivity.SpeechRecognizerListener listener;

    ClearMessageTask(RobotChatActivity.SpeechRecognizerListener listener) {
        this.listener = listener;
    }

    public void run() {
        listener.activity.messageView.setText("");
    }
}
