/*
 * Shows the lock's current temporary password together with its remaining uses and expiry time,
 * and lets the user cancel it or open a screen that sets a new one. The lock arrives in the
 * fragment arguments under the key "Lock". Querying and cancelling each run a blocking SecurityBiz
 * call on AsyncExecutor and turn the CommandResult into callback calls. Those callbacks post to
 * the handler to update the views. A successful cancel triggers a new query, so the screen shows
 * the result of the cancel.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.ResourceUtil;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.callback.DataCallback;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.dev.DumbDevice;
import com.quavarel.mobile.sdk.dev.SmartLock;
import com.quavarel.mobile.sdk.util.AsyncExecutor;
import com.quavarel.mobile.sdk.security.LockTempPwd;
import com.quavarel.mobile.sdk.security.SecurityBiz;
import com.velleza.smarthome.cylife.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SmartLockTemporaryPasswordFragment extends BaseSmartHomeFragment implements View.OnClickListener {
    private SmartLock smartLock;
    private TextView passwordView, tipsView;
    private SimpleDateFormat fm;
    /**
     * Holds the password from the latest successful query, and is reset to null when the query
     * returns no password.
     */
    private String currentPassword;//当前所设置的临时密码
    private Button setButton, sendButton, cancelButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cy_fragment_smartlock_temporary_password, null);
        passwordView = (TextView) rootView.findViewById(R.id.tv_temp_password);
        tipsView = (TextView) rootView.findViewById(R.id.tv_tips_temp_password);
        setButton = (Button) rootView.findViewById(R.id.btn_set_temp_password);
        sendButton = (Button) rootView.findViewById(R.id.btn_send_temp_password);
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel_temp_password);
        setButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        smartLock = (SmartLock) getArguments().getSerializable("Lock");
        // The expiry date pattern comes from a string resource, so the displayed date format
        // depends on the app's locale resources.
        fm = new SimpleDateFormat(activity.getString(R.string.cy_format_left_date));
        // The password is queried as soon as the view is built; the screen starts out with no data
        // until that query answers.
        queryTempPassword(smartLock);
        return rootView;
    }

    private void queryTempPassword(final DumbDevice lock) {
        final DataCallback<LockTempPwd> callback = new DataCallback<LockTempPwd>() {
            @Override
            public void onStart() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(activity.getString(R.string.cy_loading));
                    }
                });
            }

            @Override
            public void onError(final int code, final String message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        host.showToast(ErrorMessages.format(code, message), new int[0]);
                    }
                });
            }

            @Override
            public void onSuccess(final LockTempPwd pwd) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        if (pwd != null) {
                            currentPassword = pwd.getPassword();
                            cancelButton.setVisibility(View.VISIBLE);
                            passwordView.setText(pwd.getPassword());
                            Calendar c = Calendar.getInstance();
                            // The expiry is computed as now plus the remaining minutes. For
                            // example, 30 minutes left puts the expiry 1,800,000 ms after the
                            // current time, and that time is then formatted with fm.
                            c.setTimeInMillis(System.currentTimeMillis() + pwd.getLeftMinutes() * 60 * 1000);
                            // The tip string is filled with the remaining use count followed by
                            // the formatted expiry time.
                            tipsView.setText(String.format(activity.getString(R.string.cy_tips_use_temporary_password),
                                    pwd.getLeftCount(), fm.format(c.getTime())));
                        } else {
                            // When no password is returned, the cached value is cleared and both
                            // the send and cancel buttons are hidden.
                            currentPassword = null;
                            tipsView.setText(R.string.cy_tips_no_available_temporary_password);
                            sendButton.setVisibility(View.GONE);
                            cancelButton.setVisibility(View.GONE);
                        }
                    }
                });
            }
        };

        // The query blocks, so it runs on the executor's thread. onStart is called from that same
        // thread, which is why every callback posts to the handler.
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onStart();
                CommandResult r = SecurityBiz.queryLockTempPassword(lock);
                // A network error is reported with the SDK's generic network message, and any
                // other failure with the server's message. On success, data is cast to
                // LockTempPwd; a null value leads to the no-password branch.
                if (r.isNetworkError()) {
                    if (callback != null) callback.onError(r.code, ResourceUtil.getString(com.quavarel.mobile.sdk.R.string.cy_network_error));
                } else if (!r.isSuccess()) {
                    if (callback != null) callback.onError(r.code, r.message);
                } else if (callback != null) callback.onSuccess((LockTempPwd) r.data);
            }
        });
    }

    private void cancelTempPassword(final DumbDevice lock, final BrandCallback callback) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onStart();
                // Uses the same result mapping as the query, except that a success reports
                // onComplete and carries no data.
                CommandResult r = SecurityBiz.cancelLockTempPassword(lock);
                if (r.isNetworkError()) {
                    if (callback != null) callback.onError(r.code, ResourceUtil.getString(com.quavarel.mobile.sdk.R.string.cy_network_error));
                } else if (!r.isSuccess()) {
                    if (callback != null) callback.onError(r.code, r.message);
                } else if (callback != null) callback.onComplete();
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The title and action state are restored only when the fragment becomes visible and a
        // host is attached.
        if (!hidden && host != null) {
            host.setTitle(R.string.cy_temporary_password);
            host.setActionVisibility(2, 8);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_set_temp_password: {//设置临时密码
                // The setting screen receives the same lock under the key "Lock" and replaces this
                // fragment through the same host.
                BaseSmartHomeFragment f = new SetSmartLockTemporaryPasswordFragment();
                Bundle b = new Bundle();
                b.putSerializable("Lock", smartLock);
                f.setArguments(b);
                f.setHost(host);
                host.replaceFragment(0, f);
            }
            break;
            case R.id.btn_send_temp_password:
                break;
            case R.id.btn_cancel_temp_password: {//取消
                cancelTempPassword(smartLock, new BrandCallback() {
                    @Override
                    public void onStart() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showProgress(activity.getString(R.string.cy_loading));
                            }
                        });
                    }

                    @Override
                    public void onError(final int code, final String message) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                // On failure two toasts are shown in turn: a generic failure
                                // notice, then the formatted error message.
                                host.showToast(R.string.cy_tips_operate_failed, new int[0]);
                                host.showToast(ErrorMessages.format(code, message), new int[0]);
                            }
                        });
                    }

                    @Override
                    public void onComplete() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                host.showToast(R.string.cy_tips_operate_successed, new int[0]);
                                // After a successful cancel the password is queried again, so the
                                // view switches to the no-password state if the server has none.
                                queryTempPassword(smartLock);//刷新
                            }
                        });
                    }
                });
            }
            break;
        }
    }
}
