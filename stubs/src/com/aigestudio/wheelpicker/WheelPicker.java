/*
 * Stand-in for WheelPicker (com.aigestudio.wheelpicker, not served): only the members this app
 * calls. A wheel of items drawn as text, the selected one in the middle; dragging turns it and
 * letting go settles on the nearest item, which becomes the current one.
 */
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {
    static final int VISIBLE_ITEMS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Object> data = new ArrayList<>();
    private final int itemHeight;
    private int current;
    private float offset;
    private float lastY;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(18 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        itemHeight = (int) (36 * density);
    }

    /** The items, shown by toString(); the current position is kept within them. */
    public void setData(List data) {
        this.data.clear();
        this.data.addAll(data);
        current = clamp(current);
        offset = 0;
        invalidate();
    }

    public void setSelectedItemPosition(int position) {
        current = clamp(position);
        offset = 0;
        invalidate();
    }

    public int getCurrentItemPosition() {
        return current;
    }

    private int clamp(int position) {
        return Math.max(0, Math.min(data.size() - 1, position));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float textOffset = (paint.descent() + paint.ascent()) / 2;
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int position = current + i;
            if (position < 0 || position >= data.size()) {
                continue;
            }
            float y = centerY + i * itemHeight + offset;
            float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (VISIBLE_ITEMS / 2f)));
            paint.setColor(i == 0 && Math.abs(offset) < itemHeight / 2f ? Color.BLACK : Color.GRAY);
            paint.setAlpha((int) (255 * (1 - 0.7f * distance)));
            canvas.drawText(String.valueOf(data.get(position)), getWidth() / 2f, y - textOffset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // whole items dragged past turn the wheel
                while (offset > itemHeight / 2f && current > 0) {
                    offset -= itemHeight;
                    current--;
                }
                while (offset < -itemHeight / 2f && current < data.size() - 1) {
                    offset += itemHeight;
                    current++;
                }
                invalidate();
                return true;
            // Letting go snaps straight back to the current item, with no fling or settling
            // animation such as the library's scroller gives.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
