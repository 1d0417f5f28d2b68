package com.velleza.smartrobot.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.velleza.smartrobot.R;

/**
 * A message in a dialog without buttons, shown as a toast: it closes itself after a long toast's
 * time (3.5 s).
 */
public class ToastDialog extends Dialog {
    private static final long TOAST_TIME = 3500;
    private final TextView messageView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismissLater = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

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

    @Override
    public void show() {
        super.show();
        handler.postDelayed(dismissLater, TOAST_TIME);
    }

    /**
     * Closed, or its screen's window gone (the screen destroyed): nothing is left to close later.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(dismissLater);
    }
}
