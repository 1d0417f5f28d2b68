/*
 * Stand-in for MultiColorPickerView (com.skydoves.multicolorpicker, not served): only the
 * members this app calls.
 * The view draws an HSV colour wheel (hue by angle, saturation by distance from the centre, full
 * value); each selector is a drawable on it, and dragging one tells its listener the colour under
 * it. No XML attributes.
 */
package com.skydoves.multicolorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.skydoves.multicolorpicker.listeners.ColorListener;

import java.util.ArrayList;
import java.util.List;

public class MultiColorPickerView extends FrameLayout {
    private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Selector> selectors = new ArrayList<>();
    private Selector selected;
    private float selectedAlpha = 1f;

    public MultiColorPickerView(Context context) {
        this(context, null);
    }

    public MultiColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /** How opaque the selector being moved is drawn (the others at half that). */
    public void setSelectedAlpha(float alpha) {
        selectedAlpha = alpha;
        invalidate();
    }

    /** Puts a selector at the wheel's centre (white) and selects it. */
    public void addSelector(Drawable drawable, ColorListener listener) {
        Selector selector = new Selector(drawable, listener);
        selectors.add(selector);
        selected = selector;
        invalidate();
    }

    private float centerX() {
        return getWidth() / 2f;
    }

    private float centerY() {
        return getHeight() / 2f;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    /** The wheel's colour at a point, the point first pulled onto the wheel. */
    int colorAt(float x, float y) {
        // This stub works the colour out with HSV arithmetic on the point's angle and distance
        // from the centre, unlike the library, which reads the pixel of its palette image under
        // the selector.
        float dx = x - centerX();
        float dy = y - centerY();
        float r = radius();
        float distance = (float) Math.hypot(dx, dy);
        float hue = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
        float saturation = r <= 0 ? 0 : Math.min(1f, distance / r);
        return Color.HSVToColor(new float[]{hue, saturation, 1f});
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int[] hues = new int[13];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{(i * 30) % 360, 1f, 1f});
        }
        float r = Math.max(1f, radius());
        Shader sweep = new SweepGradient(centerX(), centerY(), hues, null);
        Shader white = new RadialGradient(centerX(), centerY(), r, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
        wheelPaint.setShader(new ComposeShader(sweep, white, PorterDuff.Mode.SRC_OVER));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX(), centerY(), radius(), wheelPaint);
        for (Selector selector : selectors) {
            float x = selector.x < 0 ? centerX() : selector.x;
            float y = selector.y < 0 ? centerY() : selector.y;
            Drawable d = selector.drawable;
            int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 24;
            int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 24;
            d.setBounds((int) (x - w / 2f), (int) (y - h / 2f), (int) (x + w / 2f), (int) (y + h / 2f));
            d.setAlpha((int) (255 * (selector == selected ? selectedAlpha : selectedAlpha / 2)));
            d.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (selectors.isEmpty() || !isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            selected = nearest(x, y);
        }
        float dx = x - centerX();
        float dy = y - centerY();
        float distance = (float) Math.hypot(dx, dy);
        float r = radius();
        if (distance > r && distance > 0) {
            x = centerX() + dx * r / distance;
            y = centerY() + dy * r / distance;
        }
        selected.x = x;
        selected.y = y;
        invalidate();
        if (selected.listener != null) {
            selected.listener.onColorSelected(new ColorEnvelope(colorAt(x, y)));
        }
        return true;
    }

    private Selector nearest(float x, float y) {
        Selector best = selected;
        float bestDistance = Float.MAX_VALUE;
        for (Selector selector : selectors) {
            float sx = selector.x < 0 ? centerX() : selector.x;
            float sy = selector.y < 0 ? centerY() : selector.y;
            float d = (float) Math.hypot(x - sx, y - sy);
            if (d < bestDistance) {
                bestDistance = d;
                best = selector;
            }
        }
        return best;
    }

    private static class Selector {
        final Drawable drawable;
        final ColorListener listener;
        float x = -1;
        float y = -1;

        Selector(Drawable drawable, ColorListener listener) {
            this.drawable = drawable.mutate();
            this.listener = listener;
        }
    }
}
