/*
 * Sends the user's typed feedback to the SaveFeedBack_V2 API with app and OS details prepended.
 * loadViewAndDataAfterOnCreate must run first, because it sets both the input field and the
 * current user that onButtonClick reads. The request body is a single-quoted JSON-like string
 * whose content part is a CDATA block with package name, version code, version name and SDK level,
 * followed by the escaped text. A ClickGuard blocks repeated taps while the request is in
 * progress, and both outcomes release it.
 */
package com.velleza.smartrobot.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.config.ResponseType;
import com.velleza.smartrobot.entity.VellezaUser;
import com.velleza.smartrobot.utils.BaseRequester;
import com.velleza.smartrobot.utils.ClickGuard;
import com.velleza.smartrobot.utils.DateUtil;
import com.velleza.smartrobot.utils.RequestParams;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.utils.ViewUtils;

import retrofit2.Call;

import java.util.Date;
import java.util.UUID;

public class FeedbackActivity extends BaseActivity {
    private EditText feedbackInput;
    private VellezaUser currentUser;

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        toolbarTitle.setText(R.string.feedback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onButtonClick(final View v) {
        String content = feedbackInput.getText().toString().trim();
        // Whitespace-only input counts as empty because it was trimmed first.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToastRes(activity, R.string.hint_feedback);
            return;
        }
        final ClickGuard s = ClickGuard.forView(v);
        // When forView gives no guard, the busy check is skipped.
        if (s != null) {
            if (s.isBusy()) return;
            s.busy = true;
        }
        apiExecutor.executeRequest(Api.SaveFeedBack_V2, new BaseRequester(activity) {
            @Override
            public Call createRequest(Api apiModule, @ResponseType Class responseClazz, RequestParams params) {
                params.setResultType(false, String.class);
                PackageManager packageManager = activity.getPackageManager();
                PackageInfo packInfo = null;
                try {
                    packInfo = packageManager.getPackageInfo(activity.getPackageName(), 1);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // The text goes into a single-quoted string of the request body
                String context = String.format("<![CDATA[\n[OS:Android;packageName:%s;versionCode:%s;versionName:%s;androidSdk:%s]\n]]>",
                        getPackageName(), packInfo.versionCode, packInfo.versionName, Build.VERSION.SDK_INT)
                        + content.replace("\\", "\\\\").replace("'", "\\'");
                // Contact is sent empty, and Id is a fresh random UUID for each submission.
                String postData = String.format("{'AppName':'%s','FeedBack':{'Contact':'%s','Content':'%s','Id':'%s','LoginName':'%s','FeedBackDate':'%s'}}",
                        "EnBe", "", context, UUID.randomUUID().toString(), currentUser.getLoginName(), DateUtil.format("yyyy-MM-dd HH:mm:ss", new Date(System.currentTimeMillis())));

                return apiClient.request(apiModule.name(), false, postData, responseClazz, params);
            }

            @Override
            public void onError(Throwable throwable) {
                s.busy = false;
                ToastUtils.showToastRes(activity, R.string.tips_operate_failed);
            }

            @Override
            public void onResult(Object response, boolean success) {
                s.busy = false;
                // Success needs both the success flag and a non-empty response; otherwise the
                // failure toast shows.
                if (success && !TextUtils.isEmpty(response.toString())) {
                    // The input is cleared only on success, so the text is kept for another try
                    // after a failure.
                    feedbackInput.setText("");
                    ToastUtils.showToastRes(activity, R.string.tips_feedback_submited);
                } else {
                    ToastUtils.showToastRes(activity, R.string.tips_operate_failed);
                }
            }
        });
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feedback);
        initToolbar2();
        setToolbarBackground(getResources().getColor(R.color.toolbar_bgcolor));
        feedbackInput = ViewUtils.findView(this, R.id.et_feedback);
        currentUser = VellezaConfig.getObject(VellezaConfig.Config.CurUser, VellezaUser.class);
    }


}
