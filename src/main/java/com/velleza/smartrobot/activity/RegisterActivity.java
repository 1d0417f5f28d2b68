/*
 * Registers a new account from a login name, password and e-mail. onButtonClick checks the inputs,
 * builds the request body with each value escaped and sends R_registerUser_V1 through apiExecutor.
 * The reply code picks the message; on success the login name goes back to the caller and the
 * screen finishes. A ClickGuard on the clicked view stops a second request from starting until the
 * first one returns or fails.
 */
package com.velleza.smartrobot.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.ResponseType;
import com.velleza.smartrobot.utils.BaseRequester;
import com.velleza.smartrobot.utils.ClickGuard;
import com.velleza.smartrobot.utils.RequestParams;
import com.velleza.smartrobot.utils.ViewUtils;

import retrofit2.Call;

/**
 * 注册. Creates an account (R_registerUser_V1) and returns its login name to the login screen as
 * result 1002 with the extra "NAME".
 */
public class RegisterActivity extends BaseActivity {
    private EditText loginNameEdit;
    private EditText passwordEdit;
    private EditText emailEdit;

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        toolbarTitle.setText(R.string.lbl_register);
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        // The layout must be set before initToolbar2 and the lookups below, which find views in
        // it.
        setContentView(R.layout.activity_register);
        initToolbar2();
        setToolbarBackground(getResources().getColor(R.color.toolbar_bgcolor));
        loginNameEdit = ViewUtils.findView(this, R.id.et_login_name);
        passwordEdit = ViewUtils.findView(this, R.id.et_password);
        emailEdit = ViewUtils.findView(this, R.id.et_email);
    }

    @Override
    public void onButtonClick(View view) {
        // The login name is trimmed, but the password is taken as typed, spaces included.
        final String loginName = loginNameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(loginName)) {
            showToastDialog(R.string.tips_account_can_not_be_null);
            return;
        }
        // Lengths under 6 are refused, so "abc12" fails and "abc123" passes.
        if (password.length() < 6) {
            showToastDialog(R.string.tips_password_too_short);
            return;
        }
        final ClickGuard guard = ClickGuard.forView(view);
        // A click while the previous request is still pending is ignored.
        if (guard.isBusy()) {
            return;
        }
        guard.busy = true;
        // The body is a single-quoted JSON-like string; escape keeps a quote inside a value, as in
        // O'Neil, from ending its literal early.
        final String params = String.format("{'LoginName':'%s','PassWord':'%s','Email':'%s'}",
                escape(loginName), escape(password), escape(emailEdit.getText().toString().trim()));
        apiExecutor.executeRequest(Api.R_registerUser_V1, new BaseRequester(activity) {
            @Override
            public Call createRequest(Api api, @ResponseType Class service, RequestParams requestParams) {
                // The reply is read as a plain String, and its code is checked in onResult.
                requestParams.setResultType(false, String.class);
                return apiClient.request(api.name(), false, params, service, requestParams);
            }

            @Override
            public void onResult(Object result, boolean valid) {
                // Reset first, so every outcome re-enables the button.
                guard.busy = false;
                // "1" registered, "2" the name is taken, "3" the e-mail is taken, "0" refused.
                String code = valid ? (String) result : "";
                // An invalid reply becomes an empty code and falls through to the generic failure
                // message.
                if ("1".equals(code)) {
                    showToast(R.string.tips_register_successed);
                    // The caller receives result code 1002 with the login name under "NAME".
                    setResult(1002, new Intent().putExtra("NAME", loginName));
                    finish();
                } else if ("2".equals(code)) {
                    showToastDialog(R.string.tips_account_has_existed);
                } else if ("3".equals(code)) {
                    showToastDialog(R.string.tips_email_has_existed);
                } else {
                    showToastDialog(R.string.tips_register_failed);
                }
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);
                // busy is cleared here too; otherwise a failed request would leave the button
                // unresponsive.
                guard.busy = false;
                showToastDialog(R.string.tips_register_failed);
            }
        });
    }

    /**
     * Quotes and backslashes escaped, so each value stays inside its string literal.
     */
    private static String escape(String value) {
        // Backslashes are doubled before quotes are escaped. In the other order, a'b would become
        // a\'b and then a\\'b, where the quote ends the literal again.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }
}
