/*
 * Shows a lamp as stacked layers. The view's own background is an oval BrightnessDrawable whose
 * alpha follows the brightness, a full-size glowView carries an oval colour fill, and statusIcon
 * shows the on or off image inset by a margin. setLightStatus switches icon, glow colour and
 * background together and notifies a listener, and setLightColor and setLightBrightness then
 * adjust the glow and the overlay. Every constructor runs initViews, which builds the layers and
 * starts in the off state.
 */
package com.velleza.smarthome.cylife.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.util.DensityUtil;

public class LightView extends FrameLayout {

    private ImageView statusIcon;
    private int margin;
    /**
     * True while on; written only by setLightStatus.
     */
    private boolean status;
    /**
     * Index 0 is the off image, 1 the on image.
     */
    private int[] iconIds = new int[]{
            R.drawable.cy_light_off,
            R.drawable.cy_light_on
    };
    /**
     * Shared with statusIcon; setLightMargin edits this same object.
     */
    private FrameLayout.LayoutParams layoutParams;
    private GradientDrawable colorDrawable;
    private BrightnessDrawable brightnessDrawable;
    private int lightColor;
    private OnLightStatusChangedListener statusListener;
    private View glowView;
    private int brightness = 255;

    public LightView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public LightView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LightView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LightView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Replaces the glow fill, but setLightStatus overwrites it with white on switch-on and
     * transparent on switch-off, so a colour set before switching on is lost.
     */
    public void setLightColor(int color) {
        lightColor = color;
        colorDrawable.setColor(lightColor);
    }

    public void setLightBrightness(int brightness) {
        this.brightness = brightness;
        // The alpha byte becomes 255 − brightness and the RGB bits are kept: brightness 200 on the
        // initial colour 0 gives 0x37000000. Keeping brightness within 0–255 keeps the value
        // inside the alpha byte.
        brightnessDrawable.setColor(((255 -brightness) <<24 | (brightnessDrawable.getArgb() & 0x00FFFFFF)));
        // Only while on does a brightness below 20 swap in the off image. While off the icon is
        // left alone and the overlay is not attached, and switching on always shows the on image.
        if(status) {
            if(brightness < 20) {
                statusIcon.setImageResource(iconIds[0]);
            }else {
                statusIcon.setImageResource(iconIds[1]);
            }
        }
    }

    public boolean getLightStatus() {
        return status;
    }

    public void setOnLightStatusChanagedListener(OnLightStatusChangedListener l) {
        statusListener = l;
    }

    /**
     * Returns the live drawables, so callers can restyle them directly.
     */
    public GradientDrawable getLightBrightnessControlDrawable() {
        return brightnessDrawable;
    }

    public GradientDrawable getLightColorContrilDrawable() {
        return colorDrawable;
    }

    public void setLightStatus(boolean open) {
        status = open;
        if(status) {
            statusIcon.setImageResource(iconIds[1]);
            colorDrawable.setColor(0xffffffff);
            setLightBrightnessDrawable(brightnessDrawable);
        }else {
            statusIcon.setImageResource(iconIds[0]);
            colorDrawable.setColor(0);
            setLightBrightnessDrawable(null);
        }

        // Fires on every call, including the initial switch-off in initViews, when no listener is
        // set yet.
        if(statusListener != null) {
            statusListener.onStatusChanged(status);
        }
    }

    private void initViews() {
        statusIcon = new ImageView(getContext());
        // Created before setLightMargin, which writes its margins into these params.
        layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
                );
        setLightMargin(DensityUtil.dp2px(getContext(), 16f));
        layoutParams.gravity = Gravity.CENTER;
        statusIcon.setLayoutParams(layoutParams);
        brightnessDrawable = new BrightnessDrawable();
        brightnessDrawable.setShape(GradientDrawable.OVAL);
        brightnessDrawable.setStroke(1, 0xff999999);
        brightnessDrawable.setColor(0);

        glowView = new View(getContext());
        glowView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        colorDrawable = new GradientDrawable();
        colorDrawable.setShape(GradientDrawable.OVAL);

        // setBackground needs API 16; older releases use setBackgroundDrawable.
        if(Build.VERSION.SDK_INT >= 16) {
            glowView.setBackground(colorDrawable);
        }else {
            glowView.setBackgroundDrawable(colorDrawable);
        }

        // Attached here and removed again by the switch-off on the next line; switching on
        // reattaches it.
        setLightBrightnessDrawable(brightnessDrawable);
        setLightStatus(false);

        // glowView is added first so the icon is painted above the glow.
        addView(glowView);
        addView(statusIcon);
        // Layout preview shows the on state with a blue glow.
        if (isInEditMode()) {
            setLightStatus(true);
            colorDrawable.setColor(0xff0000ff);
        }
    }

    private void setLightBrightnessDrawable(Drawable drawable) {
        if(Build.VERSION.SDK_INT >= 16) {
            setBackground(drawable);
        }else {
            setBackgroundDrawable(drawable);
        }
    }

    public void setLightMargin(int margin) {
        this.margin = margin;
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        // Start and end margins exist from API 17; left and right cover older releases.
        if(Build.VERSION.SDK_INT >= 17) {
            layoutParams.setMarginStart(margin);
            layoutParams.setMarginEnd(margin);
        }
        layoutParams.topMargin = margin;
        layoutParams.bottomMargin = margin;
    }
    public interface  OnLightStatusChangedListener{
        void onStatusChanged(boolean status);
    }
    /**
     * Remembers the last ARGB passed to setColor so setLightBrightness can read back the RGB bits.
     */
    public static class BrightnessDrawable extends GradientDrawable{
        int argb;

        @Override
        public void setColor(int argb) {
            this.argb = argb;
            super.setColor(argb);
        }
        public int getArgb() {
            return argb;
        }
    }
}
