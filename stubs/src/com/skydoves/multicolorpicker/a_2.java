/*
 * Stand-in for MultiColorPickerView (com.skydoves.multicolorpicker, not served): only the
 * members this app calls, under the names its callers use.
 */
package com.skydoves.multicolorpicker;

/** ColorEnvelope: a picked colour; a() gives it as ARGB. */
public class a_2 {
    private final int color;

    public a_2(int color) {
        this.color = color;
    }

    public int a() {
        return color;
    }
}
