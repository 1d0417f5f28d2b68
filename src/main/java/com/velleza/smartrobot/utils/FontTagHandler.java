/*
 * Lets Html.fromHtml style text with a custom afont tag. On each opening tag the current end of
 * the output and the size and color attributes are pushed on a stack; on the closing tag the top
 * entry is popped and spans are set over the text written since, so nested tags pair up innermost
 * first. The attributes are read by reflection from the HTML parser's private state.
 */
package com.velleza.smartrobot.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;

import org.xml.sax.XMLReader;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Handles <afont size='16sp' color='#RRGGBB'>…</afont> in Html.fromHtml text.
 */
public class FontTagHandler implements Html.TagHandler {
    private final Context context;
    /**
     * Each entry is {start offset (Integer), size (String or null), color (String or null)}.
     */
    private final Deque<Object[]> open = new ArrayDeque<>();

    public FontTagHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!"afont".equalsIgnoreCase(tag)) return;
        if (opening) {
            open.push(new Object[]{output.length(), attribute(xmlReader, "size"), attribute(xmlReader, "color")});
            return;
        }
        // A closing tag with no matching opening one is ignored.
        if (open.isEmpty()) return;
        Object[] start = open.pop();
        int from = (Integer) start[0], to = output.length();
        String size = (String) start[1], color = (String) start[2];
        if (size != null) {
            // Everything but digits and dots is stripped, so "16sp" gives 16; a size with no
            // digits makes parseFloat throw NumberFormatException.
            float value = Float.parseFloat(size.replaceAll("[^0-9.]", ""));
            // The unit comes from the suffix: dp or dip, px, and anything else counts as sp.
            int unit = size.endsWith("dp") || size.endsWith("dip") ? TypedValue.COMPLEX_UNIT_DIP
                    : size.endsWith("px") ? TypedValue.COMPLEX_UNIT_PX : TypedValue.COMPLEX_UNIT_SP;
            // applyDimension turns the value into pixels for this screen: 16sp at a scaled density
            // of 2 gives 32.
            int px = (int) TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
            output.setSpan(new AbsoluteSizeSpan(px), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (color != null) {
            // parseColor takes forms such as #RRGGBB and #AARRGGBB and throws
            // IllegalArgumentException for others.
            output.setSpan(new ForegroundColorSpan(Color.parseColor(color)), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * The attribute of the tag being read; Html's TagHandler is not given them, so they are read
     * from the SAX parser's current element.
     */
    private static String attribute(XMLReader reader, String name) {
        try {
            // The private field names belong to the parser implementation Html uses; any failure,
            // such as a missing field, yields null so the attribute counts as absent.
            Field elementField = reader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(reader);
            Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            org.xml.sax.Attributes atts = (org.xml.sax.Attributes) attsField.get(element);
            return atts.getValue(name);
        } catch (Exception e) {
            return null;
        }
    }
}
