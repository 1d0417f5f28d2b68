/*
 * Stand-in for the iFlytek MSC speech SDK (not served; a speech engine): only the members this
 * app calls. Typed text stands in for speech: the dialog shows a text field and a button, and the
 * text given there, or through the static feed(String), is delivered as the recognised result in
 * the SDK's JSON form; no text gives SpeechError.NO_SPEECH. Either way the dialog then closes.
 */
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import java.util.HashMap;
import java.util.Map;

public class RecognizerDialog extends Dialog {
    private static RecognizerDialog listening;

    private final Map<String, String> parameters = new HashMap<>();
    private RecognizerDialogListener listener;
    private EditText input;

    public RecognizerDialog(Context context, InitListener initListener) {
        super(context);
        if (initListener != null) {
            initListener.onInit(0);
        }
    }

    /**
     * Gives text to the dialog that is listening, as if it had been spoken; false when none is.
     * Call it on the main thread.
     */
    public static boolean feed(String text) {
        RecognizerDialog dialog = listening;
        if (dialog == null || !dialog.isShowing()) {
            return false;
        }
        dialog.deliver(text);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        input = new EditText(getContext());
        input.setSingleLine(false);
        content.addView(input);
        Button done = new Button(getContext());
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliver(input.getText().toString());
            }
        });
        content.addView(done);
        setContentView(content);
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        listening = this;
        super.show();
    }

    @Override
    public void dismiss() {
        if (listening == this) {
            listening = null;
        }
        super.dismiss();
    }

    private void deliver(String text) {
        RecognizerDialogListener target = listener;
        if (target != null) {
            if (text == null || text.trim().isEmpty()) {
                target.onError(new SpeechError(SpeechError.NO_SPEECH, "no speech"));
            } else {
                target.onResult(RecognizerResult.ofText(text.trim()), true);
            }
        }
        dismiss();
    }
}
