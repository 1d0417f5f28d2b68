package com.velleza.smartrobot.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Formats typed digits after a mask such as "### #### ####": each '#' takes a digit, any other
 * character is a separator put in by the watcher.
 */
public class MaskedTextWatcher implements TextWatcher {
    private final EditText editText;
    private final String mask;
    private boolean formatting;

    public MaskedTextWatcher(EditText editText, String mask) {
        this.editText = editText;
        this.mask = mask;
    }

    /**
     * The text without separators (anything but digits and '+').
     */
    public static String stripSeparators(String text) {
        return text == null ? null : text.replaceAll("[^0-9+]", "");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) return;
        String digits = typedDigits(s.toString());
        StringBuilder out = new StringBuilder();
        int d = 0;
        for (int i = 0; i < mask.length() && d < digits.length(); i++) {
            char m = mask.charAt(i);
            out.append(m == '#' ? digits.charAt(d++) : m);
        }
        if (d < digits.length()) out.append(digits.substring(d));
        if (!out.toString().equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), out);
            formatting = false;
            editText.setSelection(s.length());
        }
    }

    /**
     * The typed digits and '+', leaving out the mask's own characters where they sit in the text.
     */
    private String typedDigits(String text) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            boolean literal = i < mask.length() && mask.charAt(i) != '#' && c == mask.charAt(i)
                    && i < text.length() - 1;
            if (!literal && ((c >= '0' && c <= '9') || c == '+')) b.append(c);
        }
        return b.toString();
    }
}
