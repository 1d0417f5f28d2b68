/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served): only the members this app calls.
 */
package com.chad.library.adapter.base;

import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A RecyclerView adapter over a list of T, each row inflated from one layout and filled by
 * convert. Rows run: a header holding the header views, the data, a footer holding the footer
 * views, and the load-more row while load-more is on (it asks the listener for the next page when
 * it comes near, and shows loading, failed-tap-to-retry or no-more).
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    public static final int ALPHAIN = 1;
    public static final int SCALEIN = 2;
    public static final int SLIDEIN_BOTTOM = 3;
    public static final int SLIDEIN_LEFT = 4;
    public static final int SLIDEIN_RIGHT = 5;

    /**
     * The library also has an empty-view row type, set through setEmptyView. This stub has none,
     * so an empty list shows only the header and footer rows. Load-more stays hidden because
     * loadMoreCount gives 0 on empty data.
     */
    static final int HEADER_VIEW = 0x111;
    static final int LOADING_VIEW = 0x222;
    static final int FOOTER_VIEW = 0x333;
    private static final int DATA_VIEW = 0;

    private static final int LOAD_IDLE = 0;
    private static final int LOAD_LOADING = 1;
    private static final int LOAD_FAILED = 2;
    private static final int LOAD_END = 3;

    private final int layoutResId;
    private List<T> data = new ArrayList<>();
    private RecyclerView recyclerView;
    private LinearLayout headerLayout;
    private LinearLayout footerLayout;
    private OnItemClickListener itemClickListener;
    private OnItemChildClickListener itemChildClickListener;

    private RequestLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled;
    private boolean nextLoadEnabled;
    private boolean endGone;
    private int loadStatus = LOAD_IDLE;
    private int autoLoadMoreSize = 1;

    private int animationType;
    private int lastAnimatedPosition = -1;

    public BaseQuickAdapter(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    /** Fills one row from its item. */
    protected abstract void convert(K helper, T item);

    public void bindToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setAdapter(this);
    }

    public void setNewData(@Nullable List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        if (loadMoreListener != null) {
            loadMoreEnabled = true;
            nextLoadEnabled = true;
            loadStatus = LOAD_IDLE;
        }
        lastAnimatedPosition = -1;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return data;
    }

    @Nullable
    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public void addData(T item) {
        data.add(item);
        notifyItemInserted(data.size() - 1 + headerCount());
    }

    public void addData(int position, T item) {
        data.add(position, item);
        notifyItemInserted(position + headerCount());
    }

    public void remove(int position) {
        data.remove(position);
        notifyItemRemoved(position + headerCount());
    }

    public void addData(Collection<? extends T> items) {
        int start = data.size();
        data.addAll(items);
        notifyItemRangeInserted(start + headerCount(), items.size());
    }

    public void addHeaderView(View view) {
        if (headerLayout == null) {
            headerLayout = newHolderLayout(view);
            headerLayout.addView(view);
            notifyItemInserted(0);
        } else {
            headerLayout.addView(view);
        }
    }

    public void addFooterView(View view) {
        if (footerLayout == null) {
            footerLayout = newHolderLayout(view);
            footerLayout.addView(view);
            notifyItemInserted(headerCount() + data.size());
        } else {
            footerLayout.addView(view);
        }
    }

    private LinearLayout newHolderLayout(View view) {
        LinearLayout layout = new LinearLayout(view.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        itemChildClickListener = listener;
    }

    /** Animates each row the first time it appears: ALPHAIN .. SLIDEIN_RIGHT. */
    public void openLoadAnimation(int animationType) {
        this.animationType = animationType;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        loadMoreListener = listener;
        loadMoreEnabled = true;
        nextLoadEnabled = true;
        loadStatus = LOAD_IDLE;
        if (this.recyclerView == null) {
            this.recyclerView = recyclerView;
        }
        notifyDataSetChanged();
    }

    /** How near the end (in rows) the load-more request goes out. */
    public void setAutoLoadMoreSize(int size) {
        autoLoadMoreSize = Math.max(1, size);
    }

    public void setEnableLoadMore(boolean enable) {
        boolean had = loadMoreCount() == 1;
        loadMoreEnabled = enable;
        boolean has = loadMoreCount() == 1;
        if (had && !has) {
            notifyItemRemoved(loadMorePosition());
        } else if (!had && has) {
            loadStatus = LOAD_IDLE;
            notifyItemInserted(loadMorePosition());
        }
    }

    /** Once laid out, turns load-more off when all rows fit on screen. */
    public void disableLoadMoreIfNotFullPage() {
        if (recyclerView == null) {
            return;
        }
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                // The library also measures a StaggeredGridLayoutManager here. In this stub, any
                // manager that is not a LinearLayoutManager leaves load-more on; GridLayoutManager
                // still counts, as a subclass of LinearLayoutManager.
                if (manager instanceof LinearLayoutManager) {
                    LinearLayoutManager linear = (LinearLayoutManager) manager;
                    if (linear.findFirstCompletelyVisibleItemPosition() <= 0
                            && linear.findLastCompletelyVisibleItemPosition() + 1 >= getItemCount()) {
                        setEnableLoadMore(false);
                    }
                }
            }
        });
    }

    /** The page came in; more may follow. */
    public void loadMoreComplete() {
        setLoadStatus(LOAD_IDLE);
    }

    /** The page failed; tapping the load-more row asks again. */
    public void loadMoreFail() {
        setLoadStatus(LOAD_FAILED);
    }

    /** There are no more pages; the row says so. */
    public void loadMoreEnd() {
        loadMoreEnd(false);
    }

    /** There are no more pages; gone removes the row instead of saying so. */
    public void loadMoreEnd(boolean gone) {
        boolean shown = loadMoreCount() == 1;
        nextLoadEnabled = false;
        endGone = gone;
        loadStatus = LOAD_END;
        if (shown && gone) {
            notifyItemRemoved(loadMorePosition());
        } else if (shown) {
            notifyItemChanged(loadMorePosition());
        }
    }

    private void setLoadStatus(int status) {
        loadStatus = status;
        if (loadMoreCount() == 1) {
            notifyItemChanged(loadMorePosition());
        }
    }

    private int headerCount() {
        return headerLayout == null ? 0 : 1;
    }

    private int footerCount() {
        return footerLayout == null ? 0 : 1;
    }

    private int loadMoreCount() {
        if (loadMoreListener == null || !loadMoreEnabled || data.isEmpty()) {
            return 0;
        }
        return !nextLoadEnabled && endGone ? 0 : 1;
    }

    private int loadMorePosition() {
        return headerCount() + data.size() + footerCount();
    }

    @Override
    public int getItemCount() {
        return headerCount() + data.size() + footerCount() + loadMoreCount();
    }

    @Override
    public int getItemViewType(int position) {
        int header = headerCount();
        if (position < header) {
            return HEADER_VIEW;
        }
        int index = position - header;
        if (index < data.size()) {
            return DATA_VIEW;
        }
        return index - data.size() < footerCount() ? FOOTER_VIEW : LOADING_VIEW;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        K holder;
        switch (viewType) {
            case HEADER_VIEW:
                holder = createBaseViewHolder(detach(headerLayout));
                break;
            case FOOTER_VIEW:
                holder = createBaseViewHolder(detach(footerLayout));
                break;
            case LOADING_VIEW:
                holder = createBaseViewHolder(newLoadMoreView(parent));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (loadStatus == LOAD_FAILED) {
                            setLoadStatus(LOAD_IDLE);
                        }
                    }
                });
                break;
            default:
                holder = createBaseViewHolder(parent, layoutResId);
                break;
        }
        holder.adapter = this;
        return holder;
    }

    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    protected K createBaseViewHolder(ViewGroup parent, int layoutResId) {
        return createBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
    }

    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        // The library builds the adapter's own K subclass by reflection when it can. This stub
        // always builds a plain BaseViewHolder, so it fits only adapters whose K is BaseViewHolder
        // itself.
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        switch (holder.getItemViewType()) {
            case DATA_VIEW:
                if (itemClickListener != null) {
                    final K row = holder;
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            itemClickListener.onItemClick(BaseQuickAdapter.this, v, row.getLayoutPosition() - headerCount());
                        }
                    });
                }
                convert(holder, data.get(position - headerCount()));
                break;
            case LOADING_VIEW:
                showLoadStatus(holder.itemView);
                break;
            default:
                break;
        }
        if (loadStatus == LOAD_IDLE && nextLoadEnabled && loadMoreCount() == 1
                && position >= getItemCount() - autoLoadMoreSize) {
            loadStatus = LOAD_LOADING;
            final RequestLoadMoreListener listener = loadMoreListener;
            View host = recyclerView != null ? recyclerView : holder.itemView;
            host.post(new Runnable() {
                @Override
                public void run() {
                    if (loadStatus == LOAD_LOADING && loadMoreCount() == 1) {
                        listener.onLoadMoreRequested();
                    }
                }
            });
            if (holder.getItemViewType() == LOADING_VIEW) {
                showLoadStatus(holder.itemView);
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(K holder) {
        super.onViewAttachedToWindow(holder);
        if (holder.getItemViewType() != DATA_VIEW || animationType == 0) {
            return;
        }
        int position = holder.getLayoutPosition();
        if (position > lastAnimatedPosition) {
            lastAnimatedPosition = position;
            animate(holder.itemView);
        }
    }

    private void animate(View view) {
        view.setAlpha(1f);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
        ViewPropertyAnimator animator = view.animate().setDuration(300);
        switch (animationType) {
            case ALPHAIN:
                view.setAlpha(0f);
                animator.alpha(1f);
                break;
            case SCALEIN:
                view.setScaleX(0.5f);
                view.setScaleY(0.5f);
                animator.scaleX(1f).scaleY(1f);
                break;
            case SLIDEIN_BOTTOM:
                view.setTranslationY(view.getMeasuredHeight());
                animator.translationY(0f);
                break;
            case SLIDEIN_LEFT:
                view.setTranslationX(-view.getRootView().getWidth());
                animator.translationX(0f);
                break;
            case SLIDEIN_RIGHT:
                view.setTranslationX(view.getRootView().getWidth());
                animator.translationX(0f);
                break;
            default:
                return;
        }
        animator.start();
    }

    private View newLoadMoreView(ViewGroup parent) {
        // The library inflates its load-more layout, which setLoadMoreView can replace. This stub
        // always builds a fixed 40dp row of a small ProgressBar and a TextView, with texts set in
        // showLoadStatus.
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setGravity(Gravity.CENTER);
        int height = (int) (40 * parent.getResources().getDisplayMetrics().density);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        ProgressBar progress = new ProgressBar(parent.getContext(), null, android.R.attr.progressBarStyleSmall);
        row.addView(progress);
        TextView text = new TextView(parent.getContext());
        row.addView(text);
        return row;
    }

    private void showLoadStatus(View row) {
        ViewGroup group = (ViewGroup) row;
        View progress = group.getChildAt(0);
        TextView text = (TextView) group.getChildAt(1);
        progress.setVisibility(loadStatus == LOAD_LOADING ? View.VISIBLE : View.GONE);
        text.setText(loadStatus == LOAD_FAILED ? "加载失败，点击重试" : loadStatus == LOAD_END ? "没有更多了" : "");
    }

    void childClicked(View view, BaseViewHolder holder) {
        if (itemChildClickListener != null) {
            itemChildClickListener.onItemChildClick(this, view, holder.getLayoutPosition() - headerCount());
        }
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }
}
