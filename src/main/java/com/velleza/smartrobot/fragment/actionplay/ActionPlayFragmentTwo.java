/*
 * Shows the paged comment list for one action and posts new comments to it. onViewCreated reads
 * the action id and account from the arguments, then setupAdapter binds a BaseQuickAdapter to the
 * list and fetches page 1 through loadComments. Each page response updates the shared comments
 * list, totalCount and pageIndex. The load-more listener and the post handler read that state to
 * choose the next page. setActionId switches to another action by resetting that state and
 * reloading page 1, and onPageMessage sends the message text as a new comment, then reloads the
 * page that should now hold it.
 */
package com.velleza.smartrobot.fragment.actionplay;

import retrofit2.Call;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.config.ResponseType;
import com.velleza.smartrobot.entity.ActionComment;
import com.velleza.smartrobot.entity.ActionPlayMessage;
import com.velleza.smartrobot.entity.EasyUIDataGrid;
import com.velleza.smartrobot.entity.PageMessage;
import com.velleza.smartrobot.fragment.BasePageFragmnet;
import com.velleza.smartrobot.utils.ApiClient;
import com.velleza.smartrobot.utils.ApiExecutor;
import com.velleza.smartrobot.utils.BaseRequester;
import com.velleza.smartrobot.utils.DateUtil;
import com.velleza.smartrobot.utils.RequestParams;
import com.velleza.smartrobot.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 作用:相关评论
 */

public class ActionPlayFragmentTwo extends BasePageFragmnet {


    /**
     * Rows loaded so far, in page order. The same list is passed to the adapter on each setNewData
     * call and is cleared or trimmed in place when pages are replaced.
     */
    private List<ActionComment> comments = new ArrayList<>();


    /**
     * Total comment count reported by the last applied page response; 0 before any page arrives or
     * after a reset.
     */
    private int totalCount;
    /**
     * Sent as PageCount and used to work out which page holds a given row.
     */
    private int pageSize = 30;
    /**
     * Number of the last page applied to the list; 0 means nothing is loaded yet, and load more
     * asks for pageIndex + 1.
     */
    private int pageIndex;

    BaseQuickAdapter<ActionComment, BaseViewHolder> adapter;

    private ApiClient robotService;


    private ApiExecutor requestManager;

    /**
     * Sent as Robot_DZ_Id on every load and post; set from the ID argument in onViewCreated and
     * replaced by setActionId.
     */
    private String robotId = "";
    /**
     * Sent as CreateUser when posting; read from the Account argument.
     */
    private String account = "";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_page, null, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e(tag,"onHiddenChanged "+hidden);
    }

    /**
     * Expects arguments holding ID and Account. The executor and client are set before
     * setupAdapter because setupAdapter may call loadComments straight away.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        robotId = getArguments().getString("ID");
        account = getArguments().getString("Account");

        requestManager = ApiExecutor.create2(getActivity());
        robotService = ApiClient.getInstance();
        setupAdapter();
    }

    /**
     * The first block runs only when this fragment has no adapter yet. The second runs when the
     * recycler view still has no adapter, such as a newly created view while the fragment keeps
     * its old adapter, and binds a fresh adapter to the rows already held.
     */
    private void setupAdapter() {
        if (adapter == null) {
            if (recyclerView != null) {
                adapter = new BaseQuickAdapter<ActionComment, BaseViewHolder>(R.layout.rv_item_comment) {
                    @Override
                    protected void convert(BaseViewHolder helper, ActionComment item) {
                        bindComment(helper, item);
                    }

                    protected void bindComment(BaseViewHolder helper, ActionComment item) {
                        helper.setText(R.id.tv_user, item.CreateUser);
                        helper.setText(R.id.tv_comment_date, DateUtil.formatTime(item.CreateTIme));
                        helper.setText(R.id.tv_comment_content, item.Context);
                    }
                };
                adapter.bindToRecyclerView(recyclerView);
                adapter.setAutoLoadMoreSize(1);
                adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // Asks for the next page only while the loaded pages fall short of the
                        // total: with pageIndex 2 and totalCount 75, 60 < 75 loads page 3; with
                        // totalCount 60 nothing is requested.
                        if (comments.size() > 0 && totalCount > 0) {
                            if (pageIndex * pageSize < totalCount) {
                                loadComments(robotId, pageIndex + 1, null);
                            }
                        } else {
                            // With nothing loaded there is no next page to fetch.
                            adapter.disableLoadMoreIfNotFullPage();
                        }
                    }
                }, recyclerView);
                // Rows already held are shown as they are; otherwise paging is reset and page 1 is
                // fetched.
                if (comments != null && comments.size() > 0) {
                    adapter.setNewData(comments);
                } else {
                    comments.clear();
                    totalCount = 0;
                    pageIndex = 0;
                    loadComments(robotId, 1, null);
                }
            }
        }

        if (recyclerView != null && recyclerView.getAdapter() == null) {
            adapter = new BaseQuickAdapter<ActionComment, BaseViewHolder>(R.layout.rv_item_comment) {
                @Override
                protected void convert(BaseViewHolder helper, ActionComment item) {
                    bindComment(helper, item);
                }

                protected void bindComment(BaseViewHolder helper, ActionComment item) {
                    helper.setText(R.id.tv_user, item.CreateUser);
                    helper.setText(R.id.tv_comment_date, DateUtil.formatTime(item.CreateTIme));
                    helper.setText(R.id.tv_comment_content, item.Context);
                }
            };
            adapter.bindToRecyclerView(recyclerView);
            adapter.setAutoLoadMoreSize(1);
            adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    // Same rule as the first listener: the next page is fetched only while
                    // pageIndex * pageSize < totalCount.
                    if (comments.size() > 0 && totalCount > 0) {
                        if (pageIndex * pageSize < totalCount) {
                            loadComments(robotId, pageIndex + 1, null);
                        }
                    } else {
                        adapter.disableLoadMoreIfNotFullPage();
                    }
                }
            }, recyclerView);
            // Reuses the rows in memory; no request is made here.
            adapter.setNewData(comments);
        }
    }


    /**
     * Fetches one page in the background and applies it in onResult. The Runnable, if given, runs
     * only after the page has been applied; posting uses it to scroll to the end.
     */
    private void loadComments(final String id, final int page, final Runnable handler) {
        requestManager.executeInBackground(Api.R_Get_Robot_DZ_Comment_V1, new BaseRequester(getActivity()) {
            // Inside this method handler is the Handler argument, which hides the Runnable
            // parameter of loadComments; the Runnable is used only in onResult.
            @Override
            public void execute(Api api, Handler handler) {
                // JSONObject.quote wraps and escapes the id as a JSON string, while page and
                // pageSize go in as bare numbers.
                JSONObject result = robotService.invokeSync(api.name(), String.format("{'Robot_DZ_Id':%s,'PageIndex':%s,'PageCount':%s}",
                        JSONObject.quote(id), page, pageSize), JSONObject.class);
                EasyUIDataGrid<ActionComment> commentGrid = null;
                if (result != null) {
                    commentGrid = new EasyUIDataGrid<ActionComment>();
                    commentGrid.setValue(result, ActionComment.class);
                }
                // The grid, or null when the call returned nothing, is sent as message what 0 to
                // the requester's handler.
                Message.obtain(handler, 0, commentGrid).sendToTarget();
            }

            @Override
            public void onError(Throwable t) {
                // Marks the load-more as failed; the list and paging state stay as they were.
                adapter.loadMoreFail();
            }

            @Override
            public void onResult(Object r, boolean cacheData) {
                // Only a result flagged cacheData is applied; any other is treated as a failed
                // load.
                if (cacheData) {
                    EasyUIDataGrid<ActionComment> commentGrid = (EasyUIDataGrid<ActionComment>) r;
                    totalCount = commentGrid.total;
                    // Page 1 replaces the list so a reload does not duplicate rows, and a reload
                    // of the last page loaded (after a post) replaces that page's rows. Later
                    // pages are appended.
                    if (page == 1) comments.clear();
                    else if (page == pageIndex) comments.subList((page - 1) * pageSize, comments.size()).clear();
                    comments.addAll(commentGrid.rows);
                    adapter.setNewData(comments);
                    // Set after the rows are in place, so the next load-more and the post handler
                    // treat this page as the last one loaded.
                    pageIndex = page;
                    adapter.loadMoreComplete();
                    // Runs only after a successful apply, so a failed reload does not scroll.
                    if (handler != null) {
                        handler.run();
                    }
                } else {
                    adapter.loadMoreFail();
                }
                // Runs after success and failure alike.
                adapter.disableLoadMoreIfNotFullPage();
            }
        });
    }

    /**
     * Shows the comments of the action the player turned to (previous/next).
     */
    public void setActionId(String id) {
        // Stored in the arguments even when nothing reloads, so a view created later reads the new
        // id in onViewCreated.
        getArguments().putString("ID", id);
        // Before the adapter exists, or when the id is unchanged, nothing reloads; otherwise rows
        // and paging are reset and the empty list is shown before page 1 is fetched.
        if (adapter != null && !id.equals(robotId)) {
            robotId = id;
            comments.clear();
            totalCount = 0;
            pageIndex = 0;
            adapter.setNewData(comments);
            loadComments(robotId, 1, null);
        }
    }

    @Override
    public void onPageMessage(PageMessage message) {
        super.onPageMessage(message);
        // The page message carries the comment text as its data.
        final String content = (String) message.data;
        // Without a current device the comment is not sent and only a toast is shown.
        if (VellezaConfig.getCurrentDevice() == null) {
            ToastUtils.showToastRes(getActivity(), R.string.tips_no_controled_device);
        } else {
            requestManager.executeRequest(Api.R_Add_Robot_DZ_Comment_V1, new BaseRequester(getActivity()) {
                @Override
                public Call createRequest(Api api, @ResponseType Class responseType, RequestParams requestParams) {
                    requestParams.setResultType(false, String.class);
                    // Each string field goes through JSONObject.quote, so quotes or backslashes in
                    // the comment text still form valid JSON.
                    return robotService.request(api.name(), false, String.format("{'Robot_DZ_Id':%s,'CreateUser':%s,'Context':%s}",
                            JSONObject.quote(robotId), JSONObject.quote(account), JSONObject.quote(content)), responseType, requestParams);
                }

                @Override
                public void onError(Throwable t) {
                    ActionPlayMessage msg = new ActionPlayMessage();
                    // An ActionPlayMessage of type 30 is posted on the event bus whether the send
                    // fails or succeeds.
                    msg.type = 30;
                    EventBus.getDefault().post(msg);
                    ToastUtils.showToastRes(getActivity(), R.string.tips_send_failed);
                }

                @Override
                public void onResult(Object message, boolean cacheData) {
                    ActionPlayMessage msg = new ActionPlayMessage();
                    msg.type = 30;
                    EventBus.getDefault().post(msg);
                    // A send counts as successful only when the result is flagged cacheData and
                    // its text is non-empty.
                    if (cacheData && !TextUtils.isEmpty(message.toString())) {
                        ToastUtils.showToastRes(getActivity(), R.string.tips_send_successed);
                        // 选择要重新加载的页：数据不足一页时从第一页加载，否则尝试下一页
                        int temp = pageIndex;
                        // Picks the page to reload after posting. With fewer than 30 rows (or
                        // nothing loaded), page 1 is fetched and replaces the list. Otherwise, say
                        // pageIndex 2 and totalCount 75: 30 * 2 = 60 < 75, so page 3 is requested.
                        // totalCount is from before the post: with 60 the new comment is the 61st,
                        // so page 3 too; with 45 page 2 is reloaded and replaces its rows.
                        if (totalCount == 0 || comments == null || comments.size() < pageSize) {
                            temp = 1;
                        } else {
                            if (pageSize * temp <= totalCount) {
                                temp++;
                            }
                        }
                        loadComments(robotId, temp, new Runnable() {
                            @Override
                            public void run() {
                                // Moves to the last row so the new comment is in view.
                                recyclerView.getLayoutManager().scrollToPosition(comments.size() - 1);
                            }
                        });
                    } else {
                        ToastUtils.showToastRes(getActivity(), R.string.tips_send_failed);
                    }
                }
            });
        }
    }


}
