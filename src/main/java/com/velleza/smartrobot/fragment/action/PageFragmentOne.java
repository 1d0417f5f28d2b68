/*
 * Shows a three-column grid of robot actions, each with its image, name and download count.
 * ActionsFragment feeds it through onPageMessage, which may come before or after the view exists:
 * the list is kept in actions either way and handed to the adapter once both are there. A tap
 * passes a copy of the whole list and the tapped index to ActionPlayActivity1, so the player can
 * step on from that action.
 */
package com.velleza.smartrobot.fragment.action;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.activity.ActionPlayActivity1;
import com.velleza.smartrobot.activity.BaseActivity;
import com.velleza.smartrobot.entity.PageMessage;
import com.velleza.smartrobot.entity.RobotActionInfo;
import com.velleza.smartrobot.fragment.BasePageFragmnet;
import com.velleza.smartrobot.utils.RoundedCornersTransformation;

import java.util.ArrayList;
import java.util.List;

/**
 * 作用:最新上传. A grid of the actions that ActionsFragment sends (PageMessage type 20; null data
 * clears it); a tap opens the action in ActionPlayActivity1.
 */
public class PageFragmentOne extends BasePageFragmnet {
    /**
     * Kept here too, because the list may arrive before the view exists.
     */
    private List<RobotActionInfo> actions = new ArrayList<>();
    private BaseQuickAdapter<RobotActionInfo, BaseViewHolder> adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_page, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adapter = new BaseQuickAdapter<RobotActionInfo, BaseViewHolder>(R.layout.rv_item_action) {
            @Override
            protected void convert(BaseViewHolder helper, final RobotActionInfo info) {
                final Button iconView = helper.getView(R.id.iv_action_icon);
                // Cells are recycled, so this icon may still be waiting for the image of the
                // action it showed before; clearing that load keeps a late image from landing on
                // this cell.
                Object pending = iconView.getTag(R.id.iv_action_icon);
                if (pending instanceof SimpleTarget) {
                    Glide.clear((SimpleTarget<?>) pending);
                }
                SimpleTarget<GlideDrawable> target = new SimpleTarget<GlideDrawable>() {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                iconView.setBackgroundDrawable(resource);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                iconView.setBackgroundDrawable(errorDrawable);
                            }
                        };
                // The target is kept on the view under this key so that the next bind of the same
                // view can find and clear it.
                iconView.setTag(R.id.iv_action_icon, target);
                // Corners are rounded by RoundedCornersTransformation; a failed load reaches
                // onLoadFailed with the error drawable set here.
                Glide.with(getActivity()).load(Uri.parse(info.Img_url))
                        .transform(new RoundedCornersTransformation(getActivity()))
                        .error(R.drawable.jiazaitu)
                        .into(target);
                iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ActionPlayActivity1.class);
                        // A copy, because the extra needs an ArrayList while the field is typed as
                        // List; indexOf gives the first element equal to info, an index into that
                        // same order.
                        intent.putParcelableArrayListExtra("mRobotActionInfoList", new ArrayList<>(actions));
                        intent.putExtra("mCurRobotActionInfoIndex", actions.indexOf(info));
                        ((BaseActivity) getActivity()).startActivityWithAnimation(intent);
                    }
                });
                helper.setText(R.id.tv_action_name, info.Name);
                helper.setText(R.id.tv_action_download_count, info.DownCount + "");
            }
        };
        adapter.bindToRecyclerView(recyclerView);
        // Shows whatever onPageMessage stored before the view was made, possibly nothing.
        adapter.setNewData(actions);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onPageMessage(PageMessage message) {
        super.onPageMessage(message);
        // A list of another type is ignored, but null data clears the grid whatever the type: type
        // 20 with a list replaces it, type 10 with a list leaves it, any type with null empties
        // it.
        if (message.data != null && message.type != 20) {
            return;
        }
        // Copied so that later changes to the sender's list do not reach the grid unseen.
        actions = message.data == null ? new ArrayList<RobotActionInfo>() : new ArrayList<>((List<RobotActionInfo>) message.data);
        // Before onViewCreated there is no adapter; the list waits in actions until then.
        if (adapter != null) {
            adapter.setNewData(actions);
        }
    }
}
