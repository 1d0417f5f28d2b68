/*
 * Stand-in for BGAQRCode-Android (cn.bingoogolapple.qrcode, not served): only the members this
 * app calls.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** The scan box drawn over the camera picture: a frame of the given size, centred across. */
public class ScanBoxView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int rectWidth;
    private int rectHeight;
    private int topOffset;

    public ScanBoxView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        rectWidth = rectHeight = (int) (200 * density);
        topOffset = (int) (90 * density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.WHITE);
    }

    public void setBarcodeRectHeight(int height) {
        rectHeight = height;
        invalidate();
    }

    public void setRectWidth(int width) {
        rectWidth = width;
        invalidate();
    }

    public void setTopOffset(int offset) {
        topOffset = offset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = (getWidth() - rectWidth) / 2f;
        canvas.drawRect(left, topOffset, left + rectWidth, topOffset + rectHeight, paint);
    }
}
