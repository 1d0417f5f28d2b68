/*
 * Shows share messages in a list with the newest at the top. When the view is created, a
 * background task reads the stored messages for the logged-in mobile number, reverses them and
 * hands them to the main thread, where they replace the adapter's data. Only then is the listener
 * registered and the data center woken, so live messages land above the stored ones. The listener
 * is removed when the view is destroyed, and every adapter change is posted through handler.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quavarel.mobile.sdk.db.ShareMsgDao;
import com.quavarel.mobile.sdk.msg.ShareMsgDataCenter;
import com.quavarel.mobile.sdk.user.UserSession;
import com.quavarel.mobile.sdk.util.AsyncExecutor;
import com.quavarel.mobile.sdk.video.ShareMsg;
import com.velleza.smarthome.cylife.R;

import java.util.Collections;
import java.util.List;

/**
 * 消息列表: the messages shared with this home, newest first: those the SDK has stored, then those
 * it receives while the page is open (it asks for the missed ones on opening).
 */
public class MessageListFragment extends BaseSmartHomeFragment {
    /**
     * Recreated with each view, so the loading task can compare against it to tell whether its
     * view is still the current one.
     */
    private BaseQuickAdapter<ShareMsg, BaseViewHolder> msgAdapter;

    private final ShareMsgDataCenter.ShareMsgListener msgListener = new ShareMsgDataCenter.ShareMsgListener() {
        @Override
        public void onMessage(final ShareMsg shareMsg) {
            // Listener calls are moved to the main thread, and each message is inserted at
            // position 0, so the latest arrival goes on top.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    msgAdapter.addData(0, shareMsg);
                }
            });
        }

        @Override
        public void onMessages(List<ShareMsg> shareMsgs) {
            // A batch is delivered one message at a time through onMessage, so for a batch [a, b]
            // the message b ends up above a.
            for (ShareMsg m : shareMsgs)
                onMessage(m);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cy_fragment_list, container, false);
        RecyclerView list = (RecyclerView) rootView.findViewById(R.id.lv_data);
        list.setLayoutManager(new LinearLayoutManager(activity));
        msgAdapter = new BaseQuickAdapter<ShareMsg, BaseViewHolder>(R.layout.cy_rv_item_text2) {
            @Override
            protected void convert(BaseViewHolder helper, ShareMsg item) {
                helper.setText(R.id.tv_title, item.title);
                helper.setText(R.id.tv_desc, item.desc + "  " + item.send_time);
            }
        };
        msgAdapter.bindToRecyclerView(list);
        // Captured so the posted result can tell whether onCreateView has since built a new
        // adapter.
        final BaseQuickAdapter<ShareMsg, BaseViewHolder> adapter = msgAdapter;
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // oldest first from the store
                final List<ShareMsg> stored = ShareMsgDao.getInstance().queryMsgsByCurrentMsg(UserSession.getUserInfo().getMobile(), null, false, -1);
                Collections.reverse(stored);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The result is dropped when the view is gone or has been rebuilt, and
                        // registration is skipped too, so the listener is added only while this
                        // view is alive.
                        if (getView() == null || adapter != msgAdapter)
                            return;
                        msgAdapter.setNewData(stored);
                        // Paired with removeListener in onDestroyView.
                        ShareMsgDataCenter.addListener(msgListener);
                        ShareMsgDataCenter.wakeWorker();
                    }
                });
            }
        });
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The title is set each time the page becomes visible, and only once a host is attached.
        if (!hidden && host != null)
            host.setTitle(R.string.lbl_cy_msg);
    }

    @Override
    public void onDestroyView() {
        // Stops new messages from being posted to this view's adapter.
        ShareMsgDataCenter.removeListener(msgListener);
        super.onDestroyView();
    }
}
