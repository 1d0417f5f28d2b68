/*
 * Stand-in for LoadingLayout (com.weavey.loading.lib, not served): only the members this app
 * calls.
 * The layout wraps its content and switches between it and the state views: empty, error,
 * no network (each an image, a tip and, for the two failures, a reload button) and loading.
 */
package com.weavey.loading.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingLayout extends FrameLayout {
    public static final int SUCCESS = 0;
    public static final int EMPTY = 1;
    public static final int ERROR = 2;
    public static final int NO_NETWORK = 3;
    public static final int LOADING = 4;

    private static final Config config = new Config();

    private int status = SUCCESS;
    private int emptyImage;
    private int errorImage;
    private OnReloadListener reloadListener;
    private View[] stateViews;

    public LoadingLayout(Context context) {
        super(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The defaults every LoadingLayout takes its texts, images and button from. */
    public static Config getConfig() {
        return config;
    }

    /** Shows the content (0), or the empty (1), error (2), no-network (3) or loading (4) view. */
    public void setStatus(int status) {
        if (status < SUCCESS || status > LOADING) {
            return;
        }
        this.status = status;
        if (stateViews == null) {
            stateViews = new View[]{null, buildStateView(EMPTY), buildStateView(ERROR),
                    buildStateView(NO_NETWORK), buildLoadingView()};
            for (int i = 1; i < stateViews.length; i++) {
                addView(stateViews[i], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int state = stateOf(child);
            child.setVisibility(state == status ? View.VISIBLE : View.GONE);
        }
    }

    public int getStatus() {
        return status;
    }

    public void setOnReloadListener(OnReloadListener listener) {
        this.reloadListener = listener;
    }

    /** Sets this layout's empty-view image. */
    public void setEmptyImage(int drawableRes) {
        emptyImage = drawableRes;
        setImage(EMPTY, drawableRes);
    }

    /** Sets this layout's error-view image. */
    public void setErrorImage(int drawableRes) {
        errorImage = drawableRes;
        setImage(ERROR, drawableRes);
    }

    private int stateOf(View child) {
        for (int i = 1; stateViews != null && i < stateViews.length; i++) {
            if (stateViews[i] == child) {
                return i;
            }
        }
        return SUCCESS;
    }

    private void setImage(int state, int drawableRes) {
        if (stateViews != null && drawableRes != 0) {
            ((ImageView) stateViews[state].findViewWithTag("image")).setImageResource(drawableRes);
        }
    }

    private View buildLoadingView() {
        FrameLayout frame = new FrameLayout(getContext());
        frame.addView(new ProgressBar(getContext()), new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return frame;
    }

    private View buildStateView(int state) {
        Context context = getContext();
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);

        ImageView image = new ImageView(context);
        image.setTag("image");
        int imageRes = state == EMPTY ? (emptyImage != 0 ? emptyImage : config.emptyImage)
                : state == ERROR ? (errorImage != 0 ? errorImage : config.errorImage) : config.noNetworkImage;
        if (imageRes != 0) {
            image.setImageResource(imageRes);
        }
        box.addView(image);

        TextView tip = new TextView(context);
        tip.setGravity(Gravity.CENTER);
        tip.setText(state == EMPTY ? config.emptyText : state == ERROR ? config.errorText : config.noNetworkText);
        tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.tipTextSize);
        if (config.tipTextColor != 0) {
            tip.setTextColor(getResources().getColor(config.tipTextColor));
        }
        box.addView(tip);

        if (state != EMPTY) {
            Button reload = new Button(context);
            reload.setText(config.reloadText);
            reload.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.reloadTextSize);
            if (config.reloadTextColor != 0) {
                reload.setTextColor(getResources().getColor(config.reloadTextColor));
            }
            box.addView(reload, new LinearLayout.LayoutParams(px(config.reloadWidth), px(config.reloadHeight)));
            reload.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (reloadListener != null) {
                        reloadListener.onReload(v);
                    }
                }
            });
        }
        return box;
    }

    private int px(int dp) {
        return dp > 0 ? (int) (dp * getResources().getDisplayMetrics().density) : dp;
    }

    public interface OnReloadListener {
        void onReload(View v);
    }

    /** The shared defaults; each setter returns the config, so calls chain. */
    public static class Config {
        String errorText = "";
        String emptyText = "";
        String noNetworkText = "";
        String reloadText = "";
        int errorImage;
        int emptyImage;
        int noNetworkImage;
        int tipTextColor;
        int tipTextSize = 14;
        int reloadTextSize = 14;
        int reloadTextColor;
        int reloadWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
        int reloadHeight = LinearLayout.LayoutParams.WRAP_CONTENT;

        /** Error tip. */
        public Config setErrorText(String text) {
            errorText = text;
            return this;
        }

        /** Empty tip. */
        public Config setEmptyText(String text) {
            emptyText = text;
            return this;
        }

        /** No-network tip. */
        public Config setNoNetworkText(String text) {
            noNetworkText = text;
            return this;
        }

        /** Reload button text. */
        public Config setReloadButtonText(String text) {
            reloadText = text;
            return this;
        }

        /** Tip text size, sp. */
        public Config setAllTipTextSize(int sp) {
            tipTextSize = sp;
            return this;
        }

        /** Tip text colour, a colour resource. */
        public Config setAllTipTextColor(int colorRes) {
            tipTextColor = colorRes;
            return this;
        }

        /** Reload button text size, sp. */
        public Config setReloadButtonTextSize(int sp) {
            reloadTextSize = sp;
            return this;
        }

        /** Reload button text colour, a colour resource. */
        public Config setReloadButtonTextColor(int colorRes) {
            reloadTextColor = colorRes;
            return this;
        }

        /** Error image. */
        public Config setErrorImage(int drawableRes) {
            errorImage = drawableRes;
            return this;
        }

        /** Empty image. */
        public Config setEmptyImage(int drawableRes) {
            emptyImage = drawableRes;
            return this;
        }

        /** No-network image. */
        public Config setNoNetworkImage(int drawableRes) {
            noNetworkImage = drawableRes;
            return this;
        }

        /** Reload button width and height, dp. */
        public Config setReloadButtonWidthAndHeight(int widthDp, int heightDp) {
            reloadWidth = widthDp;
            reloadHeight = heightDp;
            return this;
        }
    }
}
