/*
 * Extends Button to swap its top compound drawable with the button's state and to size all four
 * compound drawables by a scale factor. Every drawable passed through setCompoundDrawables is
 * given bounds equal to its intrinsic size times drawableScale when scaling is enabled, and the
 * top one is remembered as layerUpDrawable unless it is layerDownDrawable. drawableStateChanged
 * then shows layerDownDrawable while pressed or selected and the remembered drawable otherwise.
 * Static helpers build a pressed/normal selector and a GradientDrawable from a JSON-style
 * description.
 */
package com.velleza.smartrobot.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import com.velleza.smartrobot.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A button whose top drawable changes to layerDownDrawable while it is pressed or selected, and
 * whose compound drawables can be drawn scaled by drawableScale.
 */
public class StatedButton extends Button {
    /**
     * The top drawable shown when the button is neither pressed nor selected.
     */
    private Drawable layerUpDrawable;
    /**
     * Null turns the swap off; from XML only a bitmap drawable is kept, and any other kind is
     * ignored.
     */
    private BitmapDrawable layerDownDrawable;
    private float drawableScale = 1f;
    /**
     * In XML, giving drawableScale at all turns scaling on; otherwise drawables keep their
     * intrinsic size.
     */
    private boolean drawableScaleEnabled;

    public StatedButton(Context context) {
        this(context, null);
    }

    public StatedButton(Context context, AttributeSet attrs) {
        // Uses the platform button style as the default, so the button looks like a plain Button.
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public StatedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StatedButton);
            Drawable down = a.getDrawable(R.styleable.StatedButton_layerDownDrawable);
            if (down instanceof BitmapDrawable) layerDownDrawable = (BitmapDrawable) down;
            drawableScale = a.getFloat(R.styleable.StatedButton_drawableScale, 1f);
            drawableScaleEnabled = a.hasValue(R.styleable.StatedButton_drawableScale);
            a.recycle();
        }
        // Read after the attributes are applied so that applyDrawables can rebound it, and the
        // other three, with the configured scale.
        layerUpDrawable = getCompoundDrawables()[1];
        applyDrawables();
    }

    public BitmapDrawable getLayerDownDrawable() {
        return layerDownDrawable;
    }

    public void setLayerDownDrawable(BitmapDrawable drawable) {
        layerDownDrawable = drawable;
        // refreshDrawableState leads to drawableStateChanged, so a button that is already pressed
        // or selected shows the new drawable at once.
        refreshDrawableState();
    }

    public void setDrawableScale(float scale) {
        drawableScale = scale;
        applyDrawables();
    }

    public void setDrawableScaleEnabled(boolean enabled) {
        drawableScaleEnabled = enabled;
        applyDrawables();
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // A top equal to the down drawable is the state swap, and it must not overwrite the
        // remembered up drawable.
        if (top != layerDownDrawable) layerUpDrawable = top;
        super.setCompoundDrawables(scaled(left), scaled(top), scaled(right), scaled(bottom));
    }

    private Drawable scaled(Drawable d) {
        if (d != null) {
            float s = drawableScaleEnabled ? drawableScale : 1f;
            // Bounds are always worked out from the intrinsic size, so scaling never compounds: a
            // 48 x 48 icon at scale 0.5 gets 24 x 24 however often this runs.
            d.setBounds(0, 0, Math.round(d.getIntrinsicWidth() * s), Math.round(d.getIntrinsicHeight() * s));
        }
        return d;
    }

    private void applyDrawables() {
        Drawable[] ds = getCompoundDrawables();
        // Passing the current drawables back in reruns scaled() on each, which applies a changed
        // scale or a changed enabled flag.
        setCompoundDrawables(ds[0], ds[1], ds[2], ds[3]);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Without a down drawable the top drawable never changes with state.
        if (layerDownDrawable == null) return;
        Drawable[] ds = getCompoundDrawables();
        Drawable top = isPressed() || isSelected() ? layerDownDrawable : layerUpDrawable;
        // Drawables are only reset when the top slot shows the wrong one for the current state.
        if (ds[1] != top) {
            // The remembered up drawable is saved and restored around the call, so the swap itself
            // never changes it.
            Drawable up = layerUpDrawable;
            setCompoundDrawables(ds[0], top, ds[2], ds[3]);
            layerUpDrawable = up;
        }
    }

    /**
     * normal, with pressed shown while pressed.
     */
    public static StateListDrawable newSelector(Drawable normal, Drawable pressed) {
        StateListDrawable selector = new StateListDrawable();
        // A StateListDrawable uses the first entry that matches, so the pressed entry must come
        // before the empty set, which matches every state.
        selector.addState(new int[]{android.R.attr.state_pressed}, pressed);
        selector.addState(new int[]{}, normal);
        return selector;
    }

    /**
     * A shape from its description, e.g.
     * "$shape{'Shape':'rectangle','SolidColor':'#FFFFFF','CornersRadius':['5dp']}" (Shape is
     * rectangle, oval, line or ring; CornersRadius one radius or four, top-left first).
     */
    public static Drawable parseSescribedBackgroundDrawable(Context context, String description) {
        try {
            // Everything before the first brace, such as the $shape prefix, is skipped; the rest
            // is parsed by org.json, which accepts the single quotes shown above, and text with no
            // brace at all makes substring throw.
            JSONObject json = new JSONObject(description.substring(description.indexOf('{')));
            GradientDrawable shape = new GradientDrawable();
            String kind = json.optString("Shape", "rectangle");
            // A missing or unknown Shape value falls back to a rectangle.
            shape.setShape("oval".equals(kind) ? GradientDrawable.OVAL : "line".equals(kind) ? GradientDrawable.LINE
                    : "ring".equals(kind) ? GradientDrawable.RING : GradientDrawable.RECTANGLE);
            if (json.has("SolidColor")) shape.setColor(Color.parseColor(json.getString("SolidColor")));
            JSONArray radii = json.optJSONArray("CornersRadius");
            // Any other number of radii, such as 2 or 3, is ignored and the corners stay square.
            if (radii != null && radii.length() == 1) {
                shape.setCornerRadius(dimension(context, radii.getString(0)));
            } else if (radii != null && radii.length() == 4) {
                float[] r = new float[8];
                // GradientDrawable takes an x,y pair per corner in the order top-left, top-right,
                // bottom-right, bottom-left, so each radius fills both values of its pair:
                // ['4dp','0','0','4dp'] rounds only the left corners.
                for (int i = 0; i < 4; i++) r[2 * i] = r[2 * i + 1] = dimension(context, radii.getString(i));
                shape.setCornerRadii(r);
            }
            return shape;
        } catch (Exception e) {
            // Any parse, colour or number error comes out as one IllegalArgumentException that
            // carries the description text.
            throw new IllegalArgumentException("bad drawable description: " + description, e);
        }
    }

    private static float dimension(Context context, String value) {
        // Units are told apart only by suffix: px and sp are recognised, and anything else,
        // including dp or no suffix, counts as dp; '5dp' at density 2 gives 10 px.
        int unit = value.endsWith("px") ? TypedValue.COMPLEX_UNIT_PX : value.endsWith("sp") ? TypedValue.COMPLEX_UNIT_SP : TypedValue.COMPLEX_UNIT_DIP;
        // All lowercase letters are removed before parsing, so '5dp' becomes '5'.
        return TypedValue.applyDimension(unit, Float.parseFloat(value.replaceAll("[a-z]", "")), context.getResources().getDisplayMetrics());
    }
}
