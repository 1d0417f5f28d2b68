package com.velleza.smartrobot.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.andexert.library.RippleView;
import com.velleza.smartrobot.view.StatedButton;

/**
 * One cell of the home tab's function grid (rv_item_function): the RippleView that takes the
 * click and the StatedButton inside it that shows the title and icon.
 */
public class FunctionViewHolder extends RecyclerView.ViewHolder {
    public RippleView rippleView;
    public StatedButton titleView;

    public FunctionViewHolder(HomeFragment fragment, View itemView) {
        super(itemView);
        rippleView = (RippleView) ((ViewGroup) itemView).getChildAt(0);
        titleView = (StatedButton) rippleView.getChildAt(0);
    }
}
