/*
 * Shows one educational resource on a screen and sends play or stop commands for it to the
 * currently controlled device. The resource and its sibling list come from saved state or the
 * launching intent. If the resource has chapters, they are fetched page by page through a query
 * call and listed with load-more. Otherwise the sibling resources are listed, and tapping one
 * makes it the current resource. Both the detail header and the play command read the shared
 * fields eduRes and chapterIndex, so every path that changes them also refreshes the header.
 */
package com.velleza.smartrobot.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.IdaddyService;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.Chapter;
import com.velleza.smartrobot.entity.EduResource;
import com.velleza.smartrobot.iot.Api;
import com.velleza.smartrobot.iot.DataPackage;
import com.velleza.smartrobot.iot.IotConfig;
import com.velleza.smartrobot.iot.IotRequest;
import com.velleza.smartrobot.utils.CircleCropTransformation;
import com.velleza.smartrobot.utils.ClickGuard;
import com.velleza.smartrobot.utils.RequestParams;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.utils.ViewUtils;
import com.timqi.collapsibletextview.CollapsibleTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>描述：教育资源播放界面</p>
 */
public class EduResourcePlayActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Sibling resources shown in the list when the current resource has no chapters; it is saved
     * and restored with the instance state.
     */
    public List<EduResource> eduResList;
    /**
     * Position in eduRes.chapters of the selected chapter. It is read by refreshDetails and
     * onButtonClick, and reset to 0 whenever a different resource is chosen.
     */
    private int chapterIndex;
    /**
     * Current resource. It is replaced when a sibling row is tapped, and again by every successful
     * query response, which parses a fresh object from the server.
     */
    private EduResource eduRes;
    /**
     * List adapter whose row type is fixed when createAdapter runs. It is rebuilt after each query
     * at offset 0, so it matches the resource loaded at that time.
     */
    private BaseQuickAdapter adapter;
    /**
     * Latest query call. It is kept so that a pending load can be cancelled before a new one
     * starts and when the screen is destroyed.
     */
    private retrofit2.Call loadCall;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * Default page size: the limit for load-more pages and for a first refresh with an empty list.
     */
    protected int pageSize = 50;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match those read in loadViewAndDataAfterOnCreate. The list is cast
        // because the Bundle API takes an ArrayList.
        outState.putParcelableArrayList("Key_EduResourceList",(ArrayList)eduResList);
        outState.putParcelable("Key_CurEduResource",eduRes);
        outState.putInt("chapterIndex",chapterIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        // Saved state wins over the intent, so after recreation the selected chapter is kept. A
        // fresh launch always starts at chapter 0.
        if (savedInstanceState!=null){
            eduRes = savedInstanceState.getParcelable("Key_CurEduResource");
            eduResList = savedInstanceState.getParcelableArrayList("Key_EduResourceList");
            chapterIndex = savedInstanceState.getInt("chapterIndex");
        }else{
            Intent intent = getIntent();
            eduRes = intent.getParcelableExtra("Key_CurEduResource");
            eduResList = intent.getParcelableArrayListExtra("Key_EduResourceList");
            chapterIndex = 0;
        }
        // The layout must be set before any findView lookup below, or those lookups have nothing
        // to search.
        setContentView(R.layout.activity_edu_resource_play);
        initToolbar2();
        toolbarTitle.setLines(2);
        setToolbarBackground(getResources().getColor(R.color.toolbar_bgcolor));

        mRefreshLayout = (SwipeRefreshLayout) ViewUtils.findView(this, com.velleza.smartrobot.R.id.mRefreshLayout);
        mRecyclerView = (RecyclerView) ViewUtils.findView(this, R.id.mRecyclerView);
        iconView= (ImageView) ViewUtils.findView(this, R.id.iv_edu_icon);
        priceView=(TextView) ViewUtils.findView(this, R.id.tv_edu_price);
        nameView=(CollapsibleTextView) ViewUtils.findView(this, R.id.tv_edu_name);
        descriptionView=(CollapsibleTextView) ViewUtils.findView(this, R.id.tv_description);
        performerView=(TextView) ViewUtils.findView(this, R.id.tv_edu_performer);
        ageView=(TextView) ViewUtils.findView(this, R.id.tv_edu_age);

        mRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        mRefreshLayout.setOnRefreshListener(this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // There are three start paths. A chapter resource with no chapters yet triggers a query. A
        // chapter resource with chapters already present lists them with load-more. Any other
        // resource lists its siblings without a load-more listener.
        if (eduRes != null&&eduRes.has_chapter==1) {//has_chapter为1表示有章节
            if (eduRes.chapters==null) {
                // The adapter is still null here, so onRefresh asks for pageSize items from offset
                // 0. The adapter and the details are created in the response.
                onRefresh();
            } else {
                refreshDetails();
                adapter = createAdapter();
                adapter.bindToRecyclerView(mRecyclerView);
                // Load-more is registered only for chapter lists, because only chapters are paged
                // from the server.
                adapter.setOnLoadMoreListener(this, mRecyclerView);
                adapter.setNewData(eduRes.chapters);
                adapter.openLoadAnimation(4);//开启初始化动画
            }
        } else {
            refreshDetails();
            adapter = createAdapter();
            adapter.bindToRecyclerView(mRecyclerView);
            // Siblings come complete from the intent or saved state, so no load-more listener is
            // attached.
            adapter.setNewData(eduResList);
            adapter.openLoadAnimation(4);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * When chapters are present, the title uses the chapter at chapterIndex; otherwise it uses the
     * resource name. For example, with three chapters and chapterIndex 2, the third chapter's name
     * is shown. The age range is joined as text, so age_from 3 and age_to 6 become "3-6".
     */
    private void refreshDetails() {
        if (eduRes != null) {
            showDetails(eduRes.has_chapter==1&& eduRes.chapters !=null&& eduRes.chapters.size()>0? eduRes.chapters.get(chapterIndex).name : eduRes.name
                    , eduRes.performer, eduRes.age_from + "-" + eduRes.age_to
                    , eduRes.price, eduRes.description, eduRes.icon);
        }
    }

    /**
     * Header views bound in loadViewAndDataAfterOnCreate and filled only by showDetails.
     */
    private CollapsibleTextView nameView;
    private CollapsibleTextView descriptionView;
    private TextView ageView;
    private TextView priceView;
    private TextView performerView;
    private ImageView iconView;
    private void showDetails(String name, String performer, String age, float price
            , String description, String iconUrl) {
        // The icon is cropped to a circle and applied as the view background through a
        // SimpleTarget. The placeholder and error drawables therefore also land on the background,
        // not as the image source.
        if (!TextUtils.isEmpty(iconUrl)) {
            Glide.with(activity)
                    .load(Uri.parse(iconUrl))
                    .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleCropTransformation(activity)})
                    .error(R.drawable.edu_default)
                    .placeholder(R.drawable.edu_default)
                    .into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                        @Override
                        public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                                com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> transition) {
                            iconView.setBackgroundDrawable(resource);
                        }
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            iconView.setBackgroundDrawable(placeholder);
                        }
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            iconView.setBackgroundDrawable(errorDrawable);
                        }
                    });

        } else {
            iconView.setBackgroundResource(R.drawable.edu_default);
        }
        // The same name goes to both the toolbar and the collapsible name view, so a chapter
        // switch updates both.
        toolbarTitle.setText(name);
        nameView.setFullString(name);
        descriptionView.setFullString(description);
        // replaceAll strips every space from the formatted text, including spaces inside the
        // inserted value.
        ageView.setText(String.format(getString(R.string.format_age)
                , age).replaceAll(" ", ""));
        performerView.setText(String.format(getString(R.string.format_performer)
                , TextUtils.isEmpty(performer) ? "轶名" : performer).replaceAll(" ", ""));
        // Only an exact zero counts as free and is shown in grey. Any other price is shown in blue
        // via String.valueOf, so 9.9f is shown as "9.9".
        if (price == 0f) {
            priceView.setText(R.string.free);
            priceView.setTextColor(0xFFB8B8B8);
        } else {
            priceView.setTextColor(0xFF3B70F6);
            priceView.setText(String.format(getString(R.string.format_price)
                    , String.valueOf(price)).replaceAll(" ", ""));
        }
    }

    @Override
    public void onButtonClick(final View view) {
        // Without a controlled device nothing is built or sent; only a toast is shown.
        if (VellezaConfig.getCurrentDevice() == null) {
            ToastUtils.showToastRes(activity, R.string.tips_no_controled_device);
            return;
        }
        // The guard is tied to the tapped view. While busy is set, further taps on that view are
        // ignored until onResult or the catch block clears it.
        final ClickGuard cg = ClickGuard.forView(view);
        if (cg != null) {
            if (cg.isBusy()) {
                return;
            }
            cg.busy = true;
        }
        // Holds the chapter to play; it stays null for resources without chapters.
        final Chapter cp[] = new Chapter[]{null};
        final IotConfig config = VellezaConfig.getObject(VellezaConfig.Config.CurMainIotConfig, IotConfig.class);
        final DataPackage dp = new DataPackage();
        dp.setApi(Api.PlayEducationResource);
        // The packet goes from the local address to the remote address, both taken from the stored
        // main IoT config.
        dp.setDestAddr(DataPackage.Address.create(config.remoteAddress, false));
        dp.setSrcAddr(DataPackage.Address.create(config.localAddress, false));
        try {
            if (eduRes.has_chapter==1) {
                // Chapters are needed to play a chapter resource. If they are not loaded, any
                // executed call is cancelled, a reload starts, the guard delay is set to 1500
                // instead of 250, and the method returns without sending.
                if (eduRes.chapters==null) {
                    if (loadCall != null && loadCall.isExecuted()) {
                        loadCall.cancel();
                        loadCall = null;
                    }
                    onRefresh();
                    cg.delayMillis = 1500;
                    ToastUtils.showToastRes(activity, R.string.tips_chapters_no_load_wait);
                    return;
                }
                // chapterIndex was set by a chapter row tap or by a restore, and selects which
                // chapter is played.
                cp[0] = eduRes.chapters.get(chapterIndex);
            }else{
                cg.delayMillis =250;
            }
            // The stop button sends providerId -1 only. Any other button sends a play payload. For
            // example, resource id r1 with chapter_id c7 and order_no 3 gives
            // {'providerId':1,'resId':'r1','chapterId':'c7','chapter_no':3}. Without chapters, the
            // chapter id is empty and chapter_no is 0.
            if (view.getId() == R.id.btn_stop) {
                dp.content = "{'providerId':-1}".getBytes("UTF-8");
            } else {
                dp.content = String.format("{'providerId':1,'resId':'%s','chapterId':'%s','chapter_no':%s}"
                        //有章节的情况下传chapter_id ，order_no，没有章节的情况下传空串和0
                        , eduRes.id, eduRes.has_chapter==1 ? cp[0].chapter_id : ""
                        , eduRes.has_chapter==1 ? cp[0].order_no : 0).getBytes("UTF-8");
            }
        } catch (Exception e) {
            // The guard is reset here so the button is not left blocked by a payload error, and
            // nothing is sent.
            e.printStackTrace();
            cg.busy = false;
            cg.delayMillis = 250;
            return;
        }
        // The result callback is the normal place where the guard is released, whether sending
        // succeeded or failed, and it reports the outcome in a toast.
        iotManager.sendRequest(config, dp, new IotRequest() {
            @Override
            public void onResult(boolean succ, DataPackage dp) {
                cg.busy = false;
                cg.delayMillis = 250;
                ToastUtils.showToastRes(activity, succ ? R.string.tips_send_successed : R.string.tips_send_failed);
            }
        });
    }

    /**
     * The row type depends on eduRes.has_chapter at the time of the call: chapter rows or sibling
     * resource rows. The method returns null when there is no current resource.
     */
    private BaseQuickAdapter createAdapter() {
        if (eduRes !=null) {
            if (eduRes.has_chapter==1) {
                return new BaseQuickAdapter(R.layout.list_item_eduresource_small) {
                    @Override
                    protected void convert(BaseViewHolder helper, Object item) {
                        bindChapter(helper, (Chapter) item);
                    }

                    // Every chapter row shows the parent resource's icon and performer; only the
                    // name comes from the chapter itself.
                    protected void bindChapter(final BaseViewHolder holder, final Chapter chapter) {
                        Glide.with(activity)
                                .load(Uri.parse(eduRes.icon))
                                .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleCropTransformation(activity)})
                                .error(R.drawable.edu_default)
                                .placeholder(R.drawable.edu_default)
                                .into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                                    @Override
                                    public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                                            com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> transition) {
                                        holder.<ImageView>getView(R.id.iv_edu_icon).setBackgroundDrawable(resource);
                                    }
                                    @Override
                                    public void onLoadStarted(Drawable placeholder) {
                                        holder.<ImageView>getView(R.id.iv_edu_icon).setBackgroundDrawable(placeholder);
                                    }
                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        holder.<ImageView>getView(R.id.iv_edu_icon).setBackgroundDrawable(errorDrawable);
                                    }
                                });

                        holder.setText(R.id.tv_edu_name, chapter.name);
                        holder.setText(R.id.tv_edu_performer,  eduRes.performer);

                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The adapter data is eduRes.chapters, so the position returned by
                                // indexOf is a valid chapterIndex. It returns the first element
                                // that equals the chapter.
                                chapterIndex = getData().indexOf(chapter);
                                refreshDetails();
                            }
                        });
                    }
                };
            } else {
                return new BaseQuickAdapter(R.layout.list_item_eduresource_small) {
                    @Override
                    protected void convert(BaseViewHolder helper, Object item) {
                        bindResource(helper, (EduResource) item);
                    }

                    // Sibling rows show each resource's own icon, name and performer.
                    protected void bindResource(final BaseViewHolder holder, final EduResource eduResource) {
                        Glide.with(activity)
                                .load(Uri.parse(eduResource.icon))
                                .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleCropTransformation(activity)})
                                .error(R.drawable.edu_default)
                                .placeholder(R.drawable.edu_default)
                                .into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                                    @Override
                                    public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                                            com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> transition) {
                                        holder.<ImageView>getView(R.id.iv_edu_icon).setBackgroundDrawable(resource);
                                    }
                                    @Override
                                    public void onLoadStarted(Drawable placeholder) {
                                        holder.<ImageView>getView(R.id.iv_edu_icon).setBackgroundDrawable(placeholder);
                                    }
                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        holder.<ImageView>getView(R.id.iv_edu_icon).setBackgroundDrawable(errorDrawable);
                                    }
                                });
                        holder.setText(R.id.tv_edu_name, eduResource.name);
                        holder.setText(R.id.tv_edu_performer, eduResource.performer);

                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping the resource that is already current does nothing, which
                                // keeps the selected chapter.
                                if (eduRes.id.equals(eduResource.id)) {//记得用equals判断字符串相同
                                    return;
                                }
                                // A different resource resets the chapter selection, because the
                                // old index belongs to another chapter list.
                                chapterIndex = 0;
                                eduRes = eduResource;

                                // A chapter resource without loaded chapters is fetched: any
                                // pending call is cancelled first, and the details are filled when
                                // the offset-0 response arrives. Any other resource updates the
                                // header at once.
                                if (eduRes.has_chapter == 1 && eduRes.chapters == null) {
                                    if (loadCall != null && loadCall.isExecuted()) {
                                        loadCall.cancel();
                                        loadCall = null;
                                    }
                                    onRefresh();
                                } else {
                                    refreshDetails();
                                }
                            }
                        });
                    }
                };
            }
        }
        return null;
    }

    /**
     * Reloads from offset 0 with a limit equal to the number of items currently shown, so one
     * request covers everything already loaded. For example, 120 loaded chapters give offset 0 and
     * limit 120, and an empty list gives limit 50.
     */
    @Override
    public void onRefresh() {
        if (eduRes != null&&eduRes.has_chapter==1) {
            loadResources(0, (adapter != null && adapter.getData() != null&&!adapter.getData().isEmpty()  ? adapter.getData().size() : pageSize));
        } else{
            // Resources without chapters have nothing to fetch, so the spinner is simply stopped.
            mRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        if (eduRes != null&&eduRes.has_chapter==1) {
            // The list is disabled while a page loads and is enabled again in both response
            // callbacks.
            mRecyclerView.setEnabled(false);
            // The next page starts after the items already shown. For example, 50 shown chapters
            // give offset 50 and limit 50.
            loadResources((adapter != null && adapter.getData() != null && adapter.getData().size()!=0 ? adapter.getData().size() : 0), pageSize);
        } else {
            mRecyclerView.setEnabled(true);
            // For sibling lists the load-more footer is closed at once, and load-more is turned
            // off when the list does not fill a page.
            adapter.loadMoreComplete();
            adapter.disableLoadMoreIfNotFullPage();
        }
    }

    /**
     * Queries the server for the current resource with its chapters, from offset to offset plus
     * limit, in verbose mode. Paging state lives in the adapter's data, not in a separate counter.
     */
    private void loadResources(final int offset, final int limit) {
        String spm = "content_ids";

        // The query body is built from the current eduRes.id, so the call must happen while eduRes
        // points at the resource being loaded.
        loadCall = apiClient.request("query",
                false,
                String.format("{'%s':['%s'],'offset':%s,'limit':%s,'verbose':%s}", spm, eduRes.id, offset, limit, 1),
                IdaddyService.class, new RequestParams<JsonObject>() {
                    @Override
                    public void onResponse(retrofit2.Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
                        // Both the list and the spinner are restored before parsing, so a parse
                        // error cannot leave them stuck.
                        mRecyclerView.setEnabled(true);
                        mRefreshLayout.setRefreshing(false);
                        try {
                            JsonObject jobj = response.body();

                            // Only retcode 0 is treated as success. Any other code marks the
                            // load-more footer as failed.
                            if (jobj.get("retcode").getAsInt() == 0) {
                                JsonObject resultMap = jobj.getAsJsonObject("audioinfos");
                                JsonArray contents = resultMap.getAsJsonArray("contents");

                                if (contents.size() > 0) {
                                    // The first content entry replaces eduRes. Its chapters hold
                                    // only the page just fetched, not the earlier pages.
                                    eduRes = new Gson().fromJson(contents.get(0), EduResource.class);


                                    List eduResList = eduRes.chapters;
                                    List eduResListSource = new ArrayList<>();
                                    // For later pages, the first offset items already shown are
                                    // kept so the new page can be appended. With offset 50, items
                                    // 0 to 49 are kept and the new chapters follow them.
                                    if (offset > 0) {
                                        eduResListSource.addAll(adapter.getData().subList(0, offset));
                                    }
                                    boolean success = contents != null && contents.size() > 0 && eduResList != null && !eduResList.isEmpty();
                                    // A load from offset 0 rebuilds the adapter from the newly
                                    // parsed eduRes, attaches load-more, and refreshes the header.
                                    if (offset==0){
                                        adapter=createAdapter();
                                        adapter.bindToRecyclerView(mRecyclerView);
                                        adapter.setOnLoadMoreListener(EduResourcePlayActivity.this, mRecyclerView);
                                        adapter.openLoadAnimation(4);//开启初始化动画
                                           //初始化详情
                                        refreshDetails();
                                    }
                                    if (success){
                                        if (offset > 0) {
                                            // Joins the kept items with the new page. For example,
                                            // 50 kept items and 30 new ones give 80 items.
                                            eduResListSource.addAll(eduResList);
                                            eduResList=eduResListSource;
                                        }
                                        // Storing the merged list back means chapterIndex, the
                                        // next offset and the adapter all refer to the same list.
                                        eduRes.chapters=eduResList;
                                        adapter.setNewData(eduResList);
                                        adapter.loadMoreComplete();
                                        // A page shorter than the screen turns load-more off, so
                                        // no further request is made for it.
                                        adapter.disableLoadMoreIfNotFullPage();
                                    }else{
                                        if (eduResList==null||eduResList.isEmpty()){//当没有数据的情况下，内部逻辑是增加加载完毕的Item，用户感知到的就是没数据了
                                            // An empty page ends paging with the "no more data"
                                            // footer.
                                            adapter.loadMoreEnd(false);
                                        }
                                        // The chapters already shown stay the resource's chapters
                                        // (the new eduRes holds only the empty page).
                                        if (offset > 0) {
                                            eduRes.chapters = eduResListSource;
                                        }
                                    }
                                }
                            } else {
                                adapter.loadMoreFail();
                                adapter.disableLoadMoreIfNotFullPage();
                            }
                        } catch (Exception e) {
                            // Parse errors, such as a missing field, go through onFailure with a
                            // null call, so the same recovery applies to them.
                            onFailure(null, e);
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<JsonObject> call, Throwable error) {
                        logger.error("load", error.toString());
                        mRecyclerView.setEnabled(true);
                        mRefreshLayout.setRefreshing(false);
                        // Only load-more requests mark the footer as failed. A refresh from offset
                        // 0 just stops the spinner, which was already done above.
                        if (offset > 0) {
                            adapter.loadMoreFail();
                        }
                        if (error != null) {
                            String msg = error.toString();

                            if (msg.startsWith("java.net.")) {
                                //network error
                            }
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // On destroy, a started query is cancelled and the stored reference is dropped.
        if (loadCall != null && loadCall.isExecuted()) {
            loadCall.cancel();
            loadCall = null;
        }
        super.onDestroy();
    }
}
