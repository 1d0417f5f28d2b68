/*
 * Stand-in for MultiColorPickerView (com.skydoves.multicolorpicker, not served): only the
 * members this app calls, under the names its callers use.
 */
package com.skydoves.multicolorpicker.a;

/** ColorListener: a(envelope) is told each colour a selector picks. */
public interface a_2 {
    void a(com.skydoves.multicolorpicker.a_2 envelope);
}
