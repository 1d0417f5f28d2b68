/*
 * Stand-in for MultiColorPickerView (com.skydoves.multicolorpicker, not served): only the
 * members this app calls.
 */
package com.skydoves.multicolorpicker.listeners;

import com.skydoves.multicolorpicker.ColorEnvelope;

/** onColorSelected(envelope) is told each colour a selector picks. */
public interface ColorListener {
    void onColorSelected(ColorEnvelope envelope);
}
