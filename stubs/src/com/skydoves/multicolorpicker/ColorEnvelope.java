/*
 * Stand-in for MultiColorPickerView (com.skydoves.multicolorpicker, not served): only the
 * members this app calls.
 */
package com.skydoves.multicolorpicker;

/** A picked colour; getColor() gives it as ARGB. */
public class ColorEnvelope {
    private final int color;

    public ColorEnvelope(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
