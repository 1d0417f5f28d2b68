/*
 * Wraps the dialog_loading layout, which has an icon and a line of text, and spins the icon while
 * the dialog is shown. The rotation starts in show() and is cleared in dismiss(), and touching
 * outside does not close the dialog.
 */
package com.velleza.smartrobot.view;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleza.smartrobot.R;

/**
 * A spinning indicator with a line of text.
 */
public class LoadingDialog extends Dialog {
    private final ImageView iconView;
    private final TextView infoView;
    private final RotateAnimation animation;

    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialog);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
        iconView = (ImageView) findViewById(R.id.iv_loading);
        infoView = (TextView) findViewById(R.id.tv_loading_info);
        // One full turn per second about the icon's own centre (half its width and height),
        // repeating until cleared.
        animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
    }

    public void setInfo(int resId) {
        infoView.setText(resId);
    }

    @Override
    public void show() {
        super.show();
        iconView.startAnimation(animation);
    }

    /**
     * Stops the spin without closing the dialog; dismiss() also calls it.
     */
    public void cancelAnim() {
        iconView.clearAnimation();
    }

    @Override
    public void dismiss() {
        cancelAnim();
        super.dismiss();
    }
}
