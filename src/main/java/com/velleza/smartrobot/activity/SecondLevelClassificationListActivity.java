/*
 * Shows the children of one category as a grid of icon tiles and opens the next level when a tile
 * is tapped. The category comes from the launching intent or from saved state. Its cat_id drives
 * both the paged list request and the choice of the next screen. loadData is the single fetch
 * path: onRefresh reloads from offset 0 and onLoadMoreRequested appends. Its callbacks update the
 * adapter, the loading layout and the refresh spinner. Tile size is derived from the screen width
 * in loadViewAndDataAfterOnCreate and read by every row bind.
 */
package com.velleza.smartrobot.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.View;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.IdaddyService;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.Classification;
import com.velleza.smartrobot.utils.DensityUtils;
import com.velleza.smartrobot.utils.GridSpacingDecoration;
import com.velleza.smartrobot.utils.RequestParams;
import com.velleza.smartrobot.utils.RoundedCornersTransformation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SecondLevelClassificationListActivity extends BaseListActivity {
    /**
     * 特定的分类ID，其子分类仍以二级分类列表打开
     */
    public final static HashSet<Long> specialCatIds = new HashSet<>();
    static {
        // Membership is tested against the current category's cat_id, not the tapped child's. A
        // member sends taps to another instance of this screen instead of the resource list. For
        // every member except 8458, it also replaces remote icons with local drawables.
        specialCatIds.add(8458L);
        specialCatIds.add(17562L);
        specialCatIds.add(17585L);
        specialCatIds.add(17608L);
        specialCatIds.add(17631L);
        specialCatIds.add(17654L);
        specialCatIds.add(17677L);
        specialCatIds.add(17700L);
        specialCatIds.add(17723L);
        specialCatIds.add(17746L);
        specialCatIds.add(17769L);
        specialCatIds.add(17792L);
        specialCatIds.add(17815L);
    }
    /**
     * 每页条目数
     */
    private int pageSize = 50;
    /**
     * Replaced on each loadViewAndDataAfterOnCreate. Every callback reads it through this field,
     * so a request that finishes after a rebuild updates the current adapter.
     */
    private BaseQuickAdapter<Classification, BaseViewHolder> adapter;
    /**
     * 分类Bean
     */
    private Classification category;
    /**
     * 子分类列表
     */
    private List<Classification> subCategories;
    /**
     * 条目宽度
     */
    private int itemWidth;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under the same key that onCreate reads back, so a recreated screen keeps its
        // category without relying on the launching intent.
        outState.putParcelable("Classification_FFAB78365CB03",category);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        toolbarTitle.setText(category.cat_name);
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        super.loadViewAndDataAfterOnCreate(savedInstanceState);
        ////////recyclerView
        final int spanCount=Integer.valueOf(getString(R.string.gridview_item_cat_columns));
        recyclerView.setLayoutManager(new GridLayoutManager(this,spanCount));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        int padding=DensityUtils.dpToPx(activity, 16f);
        recyclerView.setPadding(padding, padding, padding, padding);
        int spaceBetweenItem=getResources().getDimensionPixelOffset(R.dimen.gridview_item_spacing);
        // Screen width minus the gaps between columns and the padding on both sides, split evenly.
        // For example, 1080 px, 3 columns, 24 px spacing and 48 px padding give (1080 - 48 - 96) /
        // 3 = 312 px per tile.
        itemWidth = (VellezaConfig.getObject(VellezaConfig.Config.ScreenWidth, Integer.class)-(spanCount - 1) * spaceBetweenItem - 2 * padding) / spanCount;
        recyclerView.addItemDecoration(new GridSpacingDecoration(spanCount, spaceBetweenItem, false));
        //////////adapter
        boolean isAdapterNewData =adapter==null || adapter.getData() == null || adapter.getData().isEmpty();
        List<Classification> oldData = null;
        if (isAdapterNewData) {//区分新建adapter或只重建adapter
            adapter=createAdapter();
            adapter.bindToRecyclerView(recyclerView);
            onRefresh();
        } else {
            oldData = adapter.getData();
            adapter=createAdapter();
            adapter.bindToRecyclerView(recyclerView);
            adapter.setNewData(oldData);
        }
        adapter.openLoadAnimation(4);
        // Set again on every pass because the adapter object is new each time.
        adapter.setOnLoadMoreListener(this, recyclerView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the category is already set if the base class runs the
        // toolbar or loading steps, both of which read it.
        category =savedInstanceState==null?
                (Classification)getIntent().getParcelableExtra("Classification_FFAB78365CB03"):
                (Classification)savedInstanceState.getParcelable("Classification_FFAB78365CB03");
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds a new adapter on item_edu. The one click listener is shared by all its rows, which it
     * tells apart through the item stored as the icon's view tag.
     */
    private BaseQuickAdapter<Classification, BaseViewHolder> createAdapter() {
        return new BaseQuickAdapter<Classification, BaseViewHolder>(R.layout.item_edu) {
            private View.OnClickListener onItemClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A special parent reopens this screen with the tapped child under the key
                    // this class reads. Any other parent opens the resource list with the child
                    // under a different key.
                    Intent intent = new Intent(activity, specialCatIds.contains(category.cat_id) ? SecondLevelClassificationListActivity.class : EduResourceListActivity.class);
                    Classification cls = (Classification) v.getTag();
                    intent.putExtra(specialCatIds.contains(category.cat_id) ? "Classification_FFAB78365CB03" : "Classification_FFAB78365C58A", cls);
                    startActivityWithAnimation(intent);
                }
            };

            @Override
            protected void convert(BaseViewHolder helper, Classification item) {
                bindItem(helper, item);
            }
            protected void bindItem(BaseViewHolder helper, final Classification item) {
                helper.setText(R.id.tv_name, item.cat_name);
                // The icon is three quarters as tall as the tile is wide, so a 312 px tile gets a
                // 234 px icon.
                helper.getView(R.id.iv_icon).getLayoutParams().height =itemWidth * 3 / 4;
                helper.itemView.setMinimumWidth(itemWidth);
                helper.getView(R.id.iv_icon).setMinimumWidth(itemWidth);
                // A recycled row may still have a Glide request running for a previous item.
                // Clearing it keeps that image from landing on this item.
                Object oldTarget = helper.getView(R.id.iv_icon).getTag(R.id.iv_icon);
                if (oldTarget instanceof com.bumptech.glide.request.target.Target) {
                    Glide.clear((com.bumptech.glide.request.target.Target<?>) oldTarget);
                }
                // Special parents other than 8458 show a local drawable picked by matching the
                // child's name against four fixed names, with edu_default for any other name.
                if (category.cat_id != 8458L && specialCatIds.contains(category.cat_id)) {
                    if ("语文".equals(item.cat_name)) {
                        helper.getView(R.id.iv_icon).setBackgroundResource(R.drawable.yuwen);
                    } else if ("数学".equals(item.cat_name)) {
                        helper.getView(R.id.iv_icon).setBackgroundResource(R.drawable.shuxue);
                    } else if ("其他".equals(item.cat_name)) {
                        helper.getView(R.id.iv_icon).setBackgroundResource(R.drawable.qita);
                    } else if ("英语".equals(item.cat_name)) {
                        helper.getView(R.id.iv_icon).setBackgroundResource(R.drawable.english);
                    } else {
                        helper.getView(R.id.iv_icon).setBackgroundResource(R.drawable.edu_default);
                    }
                } else {
                    // These two URL values mean the child has no icon, so the default drawable is
                    // used without a request.
                    if ("http://img.idaddy.cn/".equals(item.cat_icon_url) || "http://img.idaddy.cn/None".equals(item.cat_icon_url)) {
                        helper.getView(R.id.iv_icon).setBackgroundResource(R.drawable.edu_default);
                    } else {
                        // The image is applied as the view background through a custom target, not
                        // as its image content. The returned target is kept under the R.id.iv_icon
                        // tag key so the next bind can clear it.
                        helper.getView(R.id.iv_icon).setTag(R.id.iv_icon, Glide.with(activity)
                                .load(Uri.parse(item.cat_icon_url))
                                .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new RoundedCornersTransformation(activity, 5)})
                                .placeholder(R.drawable.edu_default)
                                .error(R.drawable.edu_default)
                                .into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                                    @Override
                                    public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                                        helper.getView(R.id.iv_icon).setBackgroundDrawable(resource);
                                    }

                                    @Override
                                    public void onLoadStarted(Drawable placeholder) {
                                        helper.getView(R.id.iv_icon).setBackgroundDrawable(placeholder);
                                    }

                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        helper.getView(R.id.iv_icon).setBackgroundDrawable(errorDrawable);
                                    }
                                }));
                    }
                }
                // setTag(Object) uses a different slot from the keyed tag, so the item and the
                // Glide target are both kept on the view.
                helper.getView(R.id.iv_icon).setTag(item);
                helper.setOnClickListener(R.id.iv_icon, onItemClickListener);
            }
        };
    }

    @Override
    public void onRefresh() {
        logger.info("onRefresh()", "开始刷新");
        // Reloads from the start with the current row count as the limit, so a refresh of 120
        // loaded rows asks for rows 0 to 120 in one request and the list keeps its length. An
        // empty list asks for one page of 50.
        loadData(0, adapter.getData() == null||adapter.getData().isEmpty() ?pageSize:adapter.getData().size());
    }

    @Override
    public void onLoadMoreRequested() {
        // With no rows there is no next offset to request, so the call is ignored and the first
        // page comes from onRefresh.
        if (adapter.getData() == null||adapter.getData().size()<=0) return;
        // Disabled while the next page loads. Both callbacks enable it again.
        recyclerView.setEnabled(false);
        logger.info("onLoadMoreRequested()", "加载更多数据");
        // The next page starts at the current row count, so 50 loaded rows request offset 50,
        // limit 50.
        loadData(adapter.getData().size(), pageSize);
    }

    /**
     * 加载
     * @param offset 起始位置
     * @param limit 条数
     */
    private void loadData(final int offset, int limit) {
        Log.w("load()", "cat_id=" + category.cat_id + ",offset=" + offset + ",limit=" + limit);
        // The body names a single category id with chapter fixed at 1. The offset is captured
        // final because the callbacks use it to tell a first load from a page append.
        apiClient.request("list", false, String.format("{'cat_ids':[%s],'chapter':%s,'offset':%s,'limit':%s}", category.cat_id, 1, offset, limit),IdaddyService.class,new RequestParams<JsonObject>() {
            @Override
            public void onResponse(retrofit2.Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
                // Reset before any parsing, so the spinner and list are restored whatever branch
                // follows.
                recyclerView.setEnabled(true);
                refreshLayout.setRefreshing(false);
                JsonObject jsonObject=response.body();
                logger.info("load()",String.valueOf(jsonObject));
                try{
                    // A null body or a missing field throws here and is handled by the catch
                    // below.
                    int retCode = jsonObject.get("retcode").getAsInt();
                    if (retCode == 0) {//加载成功
                        JsonArray jsonArray=jsonObject.getAsJsonObject("audioinfos").getAsJsonArray("cats");
                        // Kept in a field, but only this callback uses the parsed list.
                        subCategories= new Gson().fromJson(jsonArray,new TypeToken<ArrayList<Classification>>(){}.getType());
                        if (subCategories == null || subCategories.isEmpty()) {
                            // An empty first page shows the no-content state. An empty later page
                            // only ends load-more and keeps the rows already shown.
                            if (offset == 0) {
                                loadingLayout.setStatus(1);//暂无内容
                            }
                            if (subCategories == null || subCategories.isEmpty()) {
                                adapter.loadMoreEnd(false);
                            }
                        } else {
                            // Offset 0 replaces the whole list, which is how a refresh drops stale
                            // rows. Later pages are appended.
                            if (offset == 0) {
                                loadingLayout.setStatus(0);
                                adapter.setNewData(subCategories);
                            } else {
                                adapter.addData(subCategories);
                            }
                            adapter.loadMoreComplete();
                            adapter.disableLoadMoreIfNotFullPage();//当列表为空或不满一页时，通过这个方法来隐藏加载更多
                        }
                    } else {
                        // A non-zero retcode on a later page marks only load-more as failed. On
                        // the first page, the whole layout shows the failure state.
                        if (offset > 0) {
                            adapter.loadMoreFail();
                        } else {
                            loadingLayout.setStatus(2);//加载失败
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    // Parse errors go through the same path as network failures, so the UI is
                    // reset the same way.
                    onFailure(call,e);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
                logger.error("load()",t.toString());
                refreshLayout.setRefreshing(false);
                recyclerView.setEnabled(true);
                // Mirrors the response branch: a failed append leaves the loaded rows in place,
                // and a failed first load switches the layout to the error state.
                if (offset > 0) {
                    adapter.loadMoreFail();
                } else {
                    loadingLayout.setStatus(2);//加载失败
                }
            }
        });
    }
}
