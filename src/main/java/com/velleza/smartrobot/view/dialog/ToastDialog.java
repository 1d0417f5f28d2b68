package com.velleza.smartrobot.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.velleza.smartrobot.R;

/**
 * A message in a dialog without buttons.
 */
public class ToastDialog extends Dialog {
    private final TextView messageView;

    public ToastDialog(Context context, String message) {
        super(context);
        setContentView(R.layout.dialog_toast);
        messageView = (TextView) findViewById(R.id.tv_dialog_message);
        messageView.setText(message);
    }

    /**
     * Whether a touch outside or back closes it.
     */
    public ToastDialog setTouch(boolean touch) {
        setCancelable(touch);
        setCanceledOnTouchOutside(touch);
        return this;
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
