/*
 * Draws a round control pad split into four 90° wedges around a centre circle, and turns touches
 * into region codes for a listener. onDraw paints the disk, then the pressed wedge, then the
 * outline with two diagonals, then four chevron ticks, then the centre circle; colours come from a
 * DiskConfig, falling back to a built-in default. onTouchEvent stores the touched region in
 * selectedSector, reports it and requests a redraw. radius and innerRadius are written by onDraw
 * and read by onTouchEvent, so before the first draw both are 0 and every touch takes the outside
 * branch.
 */
package com.velleza.smarthome.cylife.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class DiskView extends View {

    /**
     * Stays null until setDiskConfig is called; onDraw then substitutes defaultConfig.
     */
    private DiskConfig diskConfig;
    /**
     * Outer and centre radii from the last onDraw, used by onTouchEvent for hit-testing.
     */
    private float radius;
    private float innerRadius;
    DiskClickListener clickListener;

    public interface DiskClickListener{
        void onSectorClick(int index);
    }

    public interface DiskConfig{
        int getDiskColor(int index);
        int getOutlineColor();
        int getSectorColor(int index);
        int getTickColor();
        /**
         * Called on every draw with the outer radius; the default returns a third of it.
         */
        float computeInnerRadius(float outterRadius);
    }

    private final DiskConfig defaultConfig = new DiskConfig() {
        public int getDiskColor(int index) {
            return 0xff25B3F1;
        }

        public int getOutlineColor() {
            return 0xffA1E2FF;
        }

        public int getSectorColor(int index) {
            return 0xff088FCB;
        }

        public int getTickColor() {
            return 0xFFF0F0F0;
        }

        public float computeInnerRadius(float outterRadius) {
            return (  outterRadius / 3);
        }
    };

    public DiskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDiskConfig(DiskConfig config){
        diskConfig = config;
    }

    public void setDiskClickListener(DiskClickListener listener){
        clickListener = listener;
    }

    /**
     * Region code shared by touch handling and drawing: -1 means none, 0–3 a pressed wedge (right,
     * bottom, left, top), 4 the pressed centre, and 5–9 the same regions released. onDraw
     * highlights only 0–4.
     */
    int selectedSector = -1;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (diskConfig == null) {
            diskConfig = defaultConfig;
        }
        final DiskConfig config = diskConfig;
        final int w = canvas.getWidth();
        final int w2 = w/2;
        // The disk is centred at (w2, w2) and sized from the canvas width only; r stays 2 px
        // inside half the width, e.g. w = 200 gives r = 98.
        float r = w2 - 2;
        radius = r;
        innerRadius = config.computeInnerRadius(radius);

        float density = getResources().getDisplayMetrics().density;

        Paint p = new Paint();
        p.setColor(config.getDiskColor(5));
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.FILL);
        canvas.drawCircle(w2, w2, r, p);

        // Wedge k sweeps clockwise from k·90 − 45°, measured from 3 o'clock, which matches the
        // touch mapping: sector 1 covers 45°–135°, the lower wedge. Its oval spans the full width,
        // a little beyond r, and the outline drawn next sits over that edge.
        if(selectedSector >= 0 && selectedSector <= 3){
            p.setColor(config.getSectorColor(selectedSector));
            canvas.drawArc(new RectF(0, 0, w, w), selectedSector * 90 - 45, 90, true, p);
        }

        int olc = config.getOutlineColor();
        if (olc != 0) {
            p.setColor(olc);
            p.setStyle(Paint.Style.STROKE);
            // This stroke width carries over to the tick lines and the inner outline drawn later.
            p.setStrokeWidth(2 * density);
            canvas.drawCircle(w2, w2, r, p);

            // r/√2 is the x and y offset of the 45° point on the circle. With r = 98 the first
            // diagonal runs from (30.7, 30.7) to (169.3, 169.3).
            float outlineLength = (float) Math.sqrt(2);
            p.setColor(diskConfig.getOutlineColor());
            canvas.drawLine(w2 - r / outlineLength, w2 - r / outlineLength
                    , w2 + r/outlineLength, w2 + r/outlineLength, p);
            canvas.drawLine(w2 - r / outlineLength, w2 + r/outlineLength, w2 + r/outlineLength, w2-r/outlineLength, p);
        }

        int tc = config.getTickColor();
        if (tc != 0) {
            p.setColor(tc);
            p.setStrokeJoin(Paint.Join.MITER);
            // Integer division: with w = 200 the left and top chevron tips sit at 25 and the right
            // and bottom tips at 175, each arm 12 dp long, so all four chevrons point outward.
            float z = w / 8;
            float tickRadius = density * 12;
            canvas.drawLine(z + tickRadius, w2 - tickRadius , z, w2, p);
            canvas.drawLine(z, w2, z + tickRadius, w2+tickRadius, p);
            z = w * 7 / 8;
            canvas.drawLine(z - tickRadius, w2 - tickRadius , z, w2, p);
            canvas.drawLine(z - tickRadius, w2 + tickRadius, z, w2, p);

            canvas.drawLine(w2 - tickRadius, w / 8 + tickRadius, w2, w / 8, p);
            canvas.drawLine(w2 + tickRadius, w / 8 + tickRadius, w2, w / 8, p);
            canvas.drawLine(w2 - tickRadius, z - tickRadius, w2, z, p);
            canvas.drawLine(w2 + tickRadius, z - tickRadius, w2, z, p);
        }

        // Painted after the wedge so the wedge shows only as a ring segment; the centre takes the
        // sector colour only while its code is 4.
        p.setColor(selectedSector == 4 ? config.getSectorColor(4) : config.getDiskColor(9));
        p.setStyle(Paint.Style.FILL);
        canvas.drawCircle(w2, w2, innerRadius, p);
        if (olc != 0) {
            p.setColor(diskConfig.getOutlineColor());
            p.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(w2, w2, innerRadius, p);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Distance is measured from (radius, radius), which is 2 px short of the drawn centre (w2,
        // w2).
        double dis = Math.hypot(radius - x,radius -y);
        if(radius > dis){
            switch (event.getActionMasked()){
                case MotionEvent.ACTION_DOWN:
                    selectedSector = -1;
                    if(innerRadius < dis){
                        x -= radius;
                        y -= radius;
                        // Rotating the offset by 45° turns the diagonal wedge borders into axes,
                        // so the signs of x1 and y1 pick the wedge. With y pointing down, x1 > 0
                        // and y1 > 0 means x > |y| (right, 0), and x1 < 0 with y1 > 0 means y >
                        // |x| (bottom, 1). Example: offset (40, 10) gives x1 ≈ 21 and y1 ≈ 35, so
                        // sector 0.
                        float x1 = (float) (x* Math.cos(Math.PI / 4) -y*Math.sin(Math.PI /4));
                        float y1 = (float) (x*Math.sin(Math.PI/4) + y *Math.cos(Math.PI/4));
                        if(x1 >0 && y1 > 0){
                            selectedSector = 0;
                        }else if(x1 < 0 && y1 > 0){
                            selectedSector = 1;
                        }else if(x1 < 0 && y1 < 0){
                            selectedSector = 2;
                        }else{
                            selectedSector = 3;
                        }
                    }else if(dis < innerRadius){
                        selectedSector = 4;
                    }
                    Log.e("click",""+selectedSector);
                    if(clickListener != null)clickListener.onSectorClick(selectedSector);
                    break;
                // On release the region under the finger is reported as 5–9; because onDraw
                // highlights only 0–4, the redraw clears the highlight.
                case MotionEvent.ACTION_UP:
                    selectedSector = -1;
                    if(innerRadius < dis){
                        x -=radius;
                        y -= radius;
                        float x1 = (float) (x* Math.cos(Math.PI / 4) -y*Math.sin(Math.PI /4));
                        float y1 = (float) (x*Math.sin(Math.PI/4) + y *Math.cos(Math.PI/4));
                        if(x1 >0 && y1 > 0){
                            selectedSector = 5;
                        }else if(x1 < 0 && y1 > 0){
                            selectedSector = 6;
                        }else if(x1 < 0 && y1 < 0){
                            selectedSector = 7;
                        }else{
                            selectedSector = 8;
                        }
                    }else if(dis < innerRadius){
                        selectedSector = 9;
                    }
                    Log.e("click",""+selectedSector);
                    if(clickListener != null)clickListener.onSectorClick(selectedSector);
                    break;
            }
            // Other actions inside the disk, such as moves, change nothing but still trigger a
            // redraw.
            invalidate();// 触发重绘
        }else{
            // Any event outside the disk turns a pending press code 0–4 into its release code,
            // notifies the listener and resets to -1, so later outside events report -1.
            if(selectedSector == 1){
                selectedSector = 6;
            }else if(selectedSector == 2){
                selectedSector = 7;
            }else if(selectedSector == 3){
                selectedSector = 8;
            }else if(selectedSector == 0){
                selectedSector = 5;
            }else if(selectedSector == 4){
                selectedSector = 9;
            }
            if(clickListener != null)clickListener.onSectorClick(selectedSector);
            invalidate();// 触发重绘
            selectedSector = -1;
        }
        // Consuming every event keeps the moves and the release of the gesture coming to this
        // view.
        return true;
    }
}
