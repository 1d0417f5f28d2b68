/*
 * A pop-up menu of text rows, each in its own colour, that reports the tapped row's index to a
 * listener. The constructor builds the rows into a vertical LinearLayout that serves as the
 * content view. show places the window by style: style 0 drops below the anchor at content width,
 * and any other style spans the full width at the bottom of the anchor's window.
 */
package com.velleza.smarthome.cylife.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velleza.smarthome.cylife.util.DensityUtil;

/**
 * A list of actions, one text row each in its own colour. Style 0 drops down from the anchor (the
 * title bar's menu button); other styles rise from the bottom of the anchor's window.
 */
public class ActionPopupMenu extends PopupWindow {

    public interface OnItemClickListener {
        /**
         * The window is passed along so the listener can dismiss it; a tap on its own does not
         * close the menu.
         */
        void onItemClick(PopupWindow window, int index);
    }

    private final int style;

    public ActionPopupMenu(Context context, int style, final OnItemClickListener listener, int[] textColors, String[] items) {
        // The last argument makes the window focusable so it takes touches and the back key; the
        // width wraps the rows for style 0 and fills the parent otherwise.
        super(new LinearLayout(context), style == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.style = style;
        LinearLayout list = (LinearLayout) getContentView();
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(0xffffffff);
        int padding = DensityUtil.dp2px(context, 14);
        // textColors is read at the same index as items, so it needs at least as many entries as
        // there are items.
        for (int i = 0; i < items.length; i++) {
            TextView row = new TextView(context);
            row.setText(items[i]);
            row.setTextSize(16);
            row.setTextColor(textColors[i]);
            row.setGravity(Gravity.CENTER);
            row.setPadding(padding * 2, padding, padding * 2, padding);
            // Copied to a final local so each row's listener keeps its own index.
            final int index = i;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener leaves the rows without any action.
                    if (listener != null)
                        listener.onItemClick(ActionPopupMenu.this, index);
                }
            });
            list.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A background lets a touch outside close the menu.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    public void show(View anchor) {
        if (style == 0)
            showAsDropDown(anchor);
        else
            showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}
