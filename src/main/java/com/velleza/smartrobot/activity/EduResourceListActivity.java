/*
 * Shows a paged list of children's audio resources for one category and opens the tapped one in
 * the player. The category arrives in the intent, survives re-creation through the saved state and
 * titles the toolbar. loadData asks the "list" endpoint of IdaddyService for 50 items from a given
 * offset. onRefresh starts at offset 0 and replaces the list, while onLoadMoreRequested continues
 * from the current item count and appends. Both the response path and the failure path stop the
 * refresh spinner and set the adapter's load-more state; for the first page they also set the
 * loading layout's status.
 */
package com.velleza.smartrobot.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.IdaddyService;
import com.velleza.smartrobot.entity.Classification;
import com.velleza.smartrobot.entity.EduResource;
import com.velleza.smartrobot.utils.CircleCropTransformation;
import com.velleza.smartrobot.utils.RequestParams;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The audio resources of one sub-category (extra "Classification_FFAB78365C58A"), 50 per page
 * from the children's audio service; a tap opens the resource in EduResourcePlayActivity.
 */
public class EduResourceListActivity extends BaseListActivity {
    /**
     * Also serves as the end-of-data test: a page shorter than this stops further loading.
     */
    private static final int pageSize = 50;
    private Classification category;
    private BaseQuickAdapter<EduResource, BaseViewHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved bundle wins over the intent on re-creation. It is read before super.onCreate
        // so category is already set for anything the base class runs during onCreate.
        category = savedInstanceState == null ?
                (Classification) getIntent().getParcelableExtra("Classification_FFAB78365C58A") :
                (Classification) savedInstanceState.getParcelable("Classification_FFAB78365C58A");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("Classification_FFAB78365C58A", category);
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
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseQuickAdapter<EduResource, BaseViewHolder>(R.layout.list_item_eduresource) {
            @Override
            protected void convert(BaseViewHolder helper, final EduResource item) {
                // The icon URL is loaded cropped to a circle, with edu_default shown while it
                // loads and if loading fails.
                Glide.with(activity).load(Uri.parse(item.icon))
                        .transform(new CircleCropTransformation(activity))
                        .placeholder(R.drawable.edu_default)
                        .error(R.drawable.edu_default)
                        .into((ImageView) helper.getView(R.id.iv_edu_icon));
                helper.setText(R.id.tv_edu_name, item.name);
                helper.setText(R.id.tv_edu_performer, String.format(getString(R.string.format_performer), item.performer));
                // Ages are joined as "from-to", so age_from 3 and age_to 6 fill the format with
                // "3-6".
                helper.setText(R.id.tv_edu_age, String.format(getString(R.string.format_age), item.age_from + "-" + item.age_to));
                helper.setText(R.id.tv_edu_chapters, String.format(getString(R.string.format_chapters), item.chapter_count));
                // Only a price of exactly 0 shows the free label; any other price is formatted
                // with String.valueOf, so 9.9 gives "9.9".
                helper.setText(R.id.tv_edu_price, 0f == item.price ? getString(R.string.free)
                        : String.format(getString(R.string.format_price), String.valueOf(item.price)));
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, EduResourcePlayActivity.class);
                        intent.putExtra("Key_CurEduResource", item);
                        // The player gets the tapped item plus a copy of every item loaded so far,
                        // as an ArrayList the intent can carry.
                        intent.putParcelableArrayListExtra("Key_EduResourceList", new ArrayList<>(getData()));
                        startActivityWithAnimation(intent);
                    }
                });
            }
        };
        adapter.bindToRecyclerView(recyclerView);
        // The adapter calls onLoadMoreRequested when the list is scrolled to its end.
        adapter.setOnLoadMoreListener(this, recyclerView);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        loadData(0);
    }

    @Override
    public void onLoadMoreRequested() {
        // With nothing loaded yet, the first page has not arrived, so no next page is requested.
        if (adapter.getData().isEmpty()) return;
        // The offset is the number of items already shown: 50 after one full page, 100 after two.
        loadData(adapter.getData().size());
    }

    /**
     * Offset 0 replaces the list and drives loadingLayout; a larger offset appends a page.
     */
    private void loadData(final int offset) {
        // cat_ids holds the single category id, and chapter and verbose are sent as 1 on every
        // request.
        apiClient.request("list", false, String.format("{'cat_ids':[%s],'chapter':1,'offset':%s,'limit':%s,'verbose':1}",
                category.cat_id, offset, pageSize), IdaddyService.class, new RequestParams<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                refreshLayout.setRefreshing(false);
                try {
                    JsonObject body = response.body();
                    // A non-zero retcode, like any exception below (no body, or no audioinfos or
                    // contents), goes through onFailure so both paths end the same way.
                    if (body.get("retcode").getAsInt() != 0) {
                        onFailure(call, new IllegalStateException(body.toString()));
                        return;
                    }
                    JsonArray contents = body.getAsJsonObject("audioinfos").getAsJsonArray("contents");
                    List<EduResource> resources = new Gson().fromJson(contents, new TypeToken<ArrayList<EduResource>>() {
                    }.getType());
                    if (offset == 0) {
                        // Only the first page sets the loading layout: status 1 when it came back
                        // empty, 0 when it has items.
                        loadingLayout.setStatus(resources.isEmpty() ? 1 : 0);
                        adapter.setNewData(resources);
                    } else {
                        adapter.addData(resources);
                    }
                    // A page of 50 items may mean more exist, so loading more stays open; a page
                    // of 37 items ends it. A final full page leads to one more request that
                    // returns 0 items and then ends it.
                    if (resources.size() < pageSize) {
                        adapter.loadMoreEnd(false);
                    } else {
                        adapter.loadMoreComplete();
                    }
                } catch (Exception e) {
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                refreshLayout.setRefreshing(false);
                // A failed later page marks load-more as failed in the adapter and leaves the
                // loaded items in place, while a failed first page sets the loading layout to
                // status 2.
                if (offset > 0) {
                    adapter.loadMoreFail();
                } else {
                    loadingLayout.setStatus(2);
                }
            }
        });
    }
}
