/*
 * Collects a temporary lock password, how many minutes it stays valid and how many uses it allows,
 * then sends them to the lock given in the arguments. onCreateView builds the three numeric inputs
 * and the button in code. onClick checks and parses the inputs, runs
 * SecurityBiz.setLockTempPassword on AsyncExecutor and posts the result back through handler.
 * There the progress is hidden, and the screen either closes on success or shows the error.
 * onHiddenChanged restores the title whenever the fragment is shown again.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.dev.SmartLock;
import com.quavarel.mobile.sdk.net.CommandResult;
import com.quavarel.mobile.sdk.security.SecurityBiz;
import com.quavarel.mobile.sdk.util.AsyncExecutor;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.util.DensityUtil;

/**
 * 设置临时密码: a password for the lock (argument "Lock") that opens it a number of times within
 * a number of minutes.
 */
public class SetSmartLockTemporaryPasswordFragment extends BaseSmartHomeFragment implements View.OnClickListener {
    private SmartLock smartLock;
    private EditText passwordInput, minutesInput, countInput;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The arguments must carry a SmartLock under "Lock"; it is read once here, before any
        // click can use it.
        smartLock = (SmartLock) getArguments().getSerializable("Lock");
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xffffffff);
        int padding = DensityUtil.dp2px(activity, 16);
        root.setPadding(padding, padding, padding, padding);
        passwordInput = addInput(root, R.string.cy_hint_temp_password);
        minutesInput = addInput(root, R.string.cy_hint_valid_minutes);
        countInput = addInput(root, R.string.cy_hint_use_count);
        Button setButton = new Button(activity);
        setButton.setText(R.string.lbl_cy_set_temp_password);
        setButton.setOnClickListener(this);
        root.addView(setButton);
        rootView = root;
        return rootView;
    }

    /**
     * Each input is numeric and appended in call order, so the fields appear as password, then
     * minutes, then count.
     */
    private EditText addInput(LinearLayout root, int hintRes) {
        EditText input = new EditText(activity);
        input.setHint(hintRes);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        root.addView(input);
        return input;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // host may not be attached yet when this runs, so the title is set only once it is.
        if (!hidden && host != null)
            host.setTitle(R.string.lbl_cy_set_temp_password);
    }

    @Override
    public void onClick(View v) {
        final String password = passwordInput.getText().toString().trim();
        String minutes = minutesInput.getText().toString().trim(), count = countInput.getText().toString().trim();
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(minutes) || TextUtils.isEmpty(count)) {
            host.showToast(R.string.cy_tips_input_not_null);
            return;
        }
        // These and password are final so the background Runnable below can capture them.
        final int validMinutes, useCount;
        try {
            validMinutes = Integer.parseInt(minutes);
            useCount = Integer.parseInt(count);
        } catch (NumberFormatException e) {
            host.showToast(R.string.cy_tips_input_not_null);
            return;
        }
        showProgress(activity.getString(R.string.cy_submitting));
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final CommandResult r = SecurityBiz.setLockTempPassword(smartLock, password, validMinutes, useCount);
                // The SDK call blocks on the executor thread; its outcome is handed to handler so
                // the progress dialog, toasts and navigation run there instead.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        if (r.isSuccess()) {
                            host.showToast(R.string.cy_tips_operate_successed);
                            // Success leaves the screen as if back were pressed; failure keeps the
                            // inputs for another try and shows the code and message as formatted
                            // by ErrorMessages.
                            activity.onBackPressed();
                        } else {
                            host.showToast(ErrorMessages.format(r.code, r.message));
                        }
                    }
                });
            }
        });
    }
}
