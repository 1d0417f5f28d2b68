/*
 * Draws a two-state switch entirely in onDraw: a pill-shaped track, blue when on and grey when
 * off, with a white knob at the matching end. The view is its own click listener, so each click
 * flips the state, requests a redraw and then reports the new value. setStateWithoutNoListener
 * changes the state and redraws without reporting.
 */
package com.velleza.smartrobot.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a track with a round knob. A click toggles it and tells the listener.
 */
public class SlideSwitch extends View implements View.OnClickListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts false, meaning off.
     */
    private boolean state;
    private SlideListener listener;

    public interface SlideListener {
        void toggled(View view, boolean on);
    }

    public SlideSwitch(Context context) {
        this(context, null);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Because the view registers itself here, a later setOnClickListener call on it replaces
        // the toggling.
        setOnClickListener(this);
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the state without telling the listener.
     */
    public void setStateWithoutNoListener(boolean on) {
        state = on;
        invalidate();
    }

    public boolean getState() {
        return state;
    }

    @Override
    public void onClick(View v) {
        state = !state;
        invalidate();
        // The listener receives the state after the flip.
        if (listener != null) listener.toggled(this, state);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // Asks for 52 x 28 dp, which is 104 x 56 px at density 2; resolveSize lets an exact or
        // smaller size from the parent win.
        setMeasuredDimension(resolveSize((int) (52 * d), widthMeasureSpec), resolveSize((int) (28 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // r is half the height, so the track's ends are semicircles and the knob's centre sits at
        // x = r when off or w - r when on.
        float w = getWidth(), h = getHeight(), r = h / 2f;
        paint.setColor(state ? Color.parseColor("#2A9BFF") : Color.parseColor("#B8B8B8"));
        canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
        paint.setColor(Color.WHITE);
        // The knob's radius is 3 px less than the track's, leaving a coloured rim around it.
        canvas.drawCircle(state ? w - r : r, r, r - 3, paint);
    }
}
