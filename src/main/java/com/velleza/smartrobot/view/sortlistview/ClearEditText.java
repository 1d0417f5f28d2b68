/*
 * An EditText built from layout attributes that registers itself with
 * EditTextClearable.addClearable right after the superclass constructor has set it up.
 */
package com.velleza.smartrobot.view.sortlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.velleza.smartrobot.view.EditTextClearable;

/**
 * An EditText with a clear button.
 */
public class ClearEditText extends EditText {
    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        EditTextClearable.addClearable(this);
    }
}
