/*
 * Adds clear-button behaviour to an existing EditText through three listeners that share one icon
 * and one update routine. Text and focus changes both rerun the routine, which puts the icon in
 * the right-hand compound slot only while the field is focused and not empty. Lifting a finger
 * over that icon empties the field, which in turn hides the icon again.
 */
package com.velleza.smartrobot.view;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Gives an EditText a clear button at its end, shown while it holds text.
 */
public class EditTextClearable {

    public static void addClearable(final EditText editText) {
        final Drawable clear = editText.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // The icon is a square 1.2 times the text size; for example, 20 px text gives a 24 px
        // icon.
        int size = (int) (editText.getTextSize() * 1.2f);
        clear.setBounds(0, 0, size, size);
        final Runnable update = new Runnable() {
            @Override
            public void run() {
                // Keeps the other three compound drawables as they are and swaps only the
                // right-hand slot.
                Drawable[] ds = editText.getCompoundDrawables();
                editText.setCompoundDrawables(ds[0], ds[1], editText.length() > 0 && editText.isFocused() ? clear : null, ds[3]);
            }
        };
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                update.run();
            }
        });
        // Any focus listener already set is captured and still called after the update, so it is
        // not lost.
        final View.OnFocusChangeListener focus = editText.getOnFocusChangeListener();
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                update.run();
                if (focus != null) focus.onFocusChange(v, hasFocus);
            }
        });
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only when a finger lifts, only while our icon is showing (compared by
                // identity), and only in a strip at the right edge as wide as the icon plus the
                // right padding; with a width of 300, padding 10 and a 24 px icon, that means x of
                // 266 or more.
                if (event.getAction() == MotionEvent.ACTION_UP && editText.getCompoundDrawables()[2] == clear
                        && event.getX() >= editText.getWidth() - editText.getPaddingRight() - clear.getBounds().width()) {
                    // Setting empty text fires afterTextChanged, which removes the icon.
                    editText.setText("");
                    return true;
                }
                // Every other touch falls through to the EditText's normal handling.
                return false;
            }
        });
    }
}
