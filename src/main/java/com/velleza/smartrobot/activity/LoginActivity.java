/*
 * Shows the sign-in screen, restores the last saved account and password, and on submit runs a
 * two-stage login. A background request posts the credentials to the login API and attaches a
 * cloud messaging client to the returned user. That client is the saved one, one found by lookup,
 * or a newly registered one. On the result path a successful user is persisted and the messaging
 * service is connected with the client's token. Only after that service reports success does the
 * screen open MainActivity, store the IoT configuration and finish. A ClickGuard busy flag blocks
 * overlapping attempts and is cleared on failed validation, on request error or result, and when
 * the loading dialog is dismissed.
 */
package com.velleza.smartrobot.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.velleza.smarthome.cylife.ui.TestActivity;
import com.velleza.smartrobot.AppAnalytics;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.VellezaApplication;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.VellezaUser;
import com.velleza.smartrobot.iot.IotConfig;
import com.velleza.smartrobot.iot.engine.BaseIotServiceEngine;
import com.velleza.smartrobot.utils.BaseRequester;
import com.velleza.smartrobot.utils.ClickGuard;
import com.velleza.smartrobot.utils.JsonUtil;
import com.velleza.smartrobot.utils.ViewUtils;
import com.velleza.smartrobot.view.EditTextClearable;
import com.velleza.smartrobot.view.LoadingDialog;
import com.security.crypto.PasswordCipher;
import com.tencent.bugly.beta.Beta;
import com.yzx.db.UserInfoDBManager;
import com.yzx.db.domain.UserInfo;
import com.yzx.im_demo.MainApplication;
import com.yzx.im_demo.userdata.UcsClient;
import com.yzx.service.ConnectionService;
import com.yzxtcp.UCSManager;
import com.yzxtcp.data.UcsReason;
import com.yzxtcp.listener.ILoginListener;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    /**
     * The styler is created in the constructor so it already exists when
     * loadViewAndDataAfterOnCreate styles the login button and the forgot-password link.
     */
    public LoginActivity() {
        lifecycle = new LoginStyler(this);
    }

    private EditText accountEditText;
    private TextInputLayout passwordInputLayout;
    private TextInputLayout userInputLayout;
    private LoadingDialog loadingDialog;
    /**
     * Last signed-in user read from VellezaConfig; null when none was saved.
     */
    private VellezaUser currentUser;

    private TextView forgetPasswordView;

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        ((VellezaApplication) getApplication()).setStateCode(0);
        ((VellezaApplication) getApplication()).setRobotActions(null);
        ((VellezaApplication) getApplication()).setDeviceTypeId(null);

        Beta.init(VellezaApplication.getInstance(), VellezaApplication.getInstance().isDebuggable());

        immersionBar.transparentBar().navigationBarAlpha(0.075F).fullScreen(true).init();
        setContentView(R.layout.activity_login);

        forgetPasswordView = (TextView) ViewUtils.findView(this, R.id.tv_forget_password);
        // The label from the layout is shown with a question mark appended, e.g. "Forgot password"
        // becomes "Forgot password?".
        forgetPasswordView.setText(forgetPasswordView.getText() + "?");
        userInputLayout = (TextInputLayout) ViewUtils.findView(this, R.id.input_user);
        accountEditText = userInputLayout.getEditText();

        passwordInputLayout = (TextInputLayout) ViewUtils.findView(this, R.id.input_password);
        EditTextClearable.addClearable(accountEditText);
        EditTextClearable.addClearable(passwordInputLayout.getEditText());
        // Any edit to the account clears the password field, so a password restored for one
        // account is never submitted with another.
        accountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(passwordInputLayout.getEditText().getText().toString())) {
                    passwordInputLayout.getEditText().setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        accountEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Either the custom login action id or the keyboard's Next key moves focus to the
                // password field; returning true consumes the event so the keyboard does nothing
                // further.
                if (id == R.id.login || id == EditorInfo.IME_ACTION_NEXT) {
                    passwordInputLayout.getEditText().requestFocus();
                    return true;
                }
                return false;
            }
        });
        passwordInputLayout.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Send on the password keyboard starts the same permission-checked login as the
                // button, but passes a null view instead of the button.
                if (id == R.id.login || id == EditorInfo.IME_ACTION_SEND) {
                    LoginPermissions.requestLoginClick(LoginActivity.this, null);
                    return true;
                }
                return false;
            }
        });
        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityWithAnimation(new Intent(activity, ForgetPasswordActivity.class));
            }
        });

        currentUser = VellezaConfig.getObject(VellezaConfig.Config.CurUser, VellezaUser.class);
        // The account is set before the password on purpose: setting the account fires the watcher
        // above, which would wipe a password restored first. The stored password is kept encrypted
        // together with the account name and is decrypted here.
        if (currentUser != null) {
            accountEditText.setText(currentUser.getAccount());
            passwordInputLayout.getEditText().setText(PasswordCipher.decrypt(currentUser.getAccount(), currentUser.getPwd()));
        }

        lifecycle.styleFor(R.id.btn_login, findViewById(R.id.btn_login));
        lifecycle.styleFor(R.id.tv_forget_password, forgetPasswordView);

        // The upgrade check runs 100 ms later instead of inline, after Beta.init above has run.
        postDelayed3(new Runnable() {
            @Override
            public void run() {
                Beta.checkUpgrade(true, false);
            }
        }, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.debug(tag, "onCreate():" + this.toString());

        // The analytics page is set before super.onCreate runs.
        AppAnalytics.getInstance().setCurrentPage(2);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Screen size is saved again each time the window gains focus; for example, a 1080 by 1920
        // display stores ScreenWidth 1080 and ScreenHeight 1920.
        if (hasFocus) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            VellezaConfig.putObject(VellezaConfig.Config.ScreenWidth, dm.widthPixels);
            VellezaConfig.putObject(VellezaConfig.Config.ScreenHeight, dm.heightPixels);
        }
    }

    @Override
    protected void onResume() {
        logger.debug(tag, "onResume():" + this.toString());

        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        logger.debug(tag, "onSaveInstanceState():" + this.toString());

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        logger.debug(tag, "onPause():" + this.toString());

        super.onPause();
    }

    @Override
    protected void onStart() {
        logger.debug(tag, "onStart():" + this.toString());

        super.onStart();
    }

    @Override
    protected void onDestroy() {
        logger.debug(tag, "onDestroy():" + this.toString());

        // The loading dialog is dismissed here so its window is not left attached after the
        // activity goes away.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Login button handler: it defers to LoginPermissions, whose permission result comes back
     * later through onRequestPermissionsResult.
     */
    public void login(View v) {
        LoginPermissions.requestLoginClick(this, v);
    }

    public void doTest(View v) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] strings, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, strings, grantResults);
        // Each permission answer is handed to LoginPermissions after the base class has seen it.
        LoginPermissions.onLoginPermissionResult(this, requestCode, grantResults);
    }

    /**
     * Validates the fields, then runs the login request; everything after the network call happens
     * in the BaseRequester callbacks below. ConnectionService is started before any validation, so
     * it runs whether or not this attempt goes ahead.
     */
    void attemptLogin2(final View v) {
        startService(new Intent(LoginActivity.this, ConnectionService.class));

        // Store values at the time of the login attempt.
        final String username = accountEditText.getText().toString().trim();
        final String password = passwordInputLayout.getEditText().getText().toString().trim();

        final ClickGuard guard = ClickGuard.forView(v);
        // When the view has a guard, a second tap while an attempt is in flight returns at once;
        // otherwise the flag is set and has to be cleared on each path that ends the attempt.
        if (guard != null) {
            if (guard.isBusy()) {
                return;
            } else {
                guard.busy = true;
            }
        }

        // The dialog is built once and reused by later attempts; dismissing it stops its animation
        // and clears the guard captured when it was built.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.setInfo(R.string.on_login);
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    loadingDialog.cancelAnim();
                    if (guard != null) {
                        guard.busy = false;
                    }
                }
            });
            dialogs.add(loadingDialog);
        }

        logger.debug(tag, "-------------------login----------------------------");
        // 设备号
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(
                Context.TELEPHONY_SERVICE);
        // The device id is used in three places: the pending tag, the Str value sent to the login
        // API, and the IoT local address and DeviceIEMI stored after success.
        final String deviceId = telephonyManager.getDeviceId();
        VellezaApplication.getInstance().pendingTag = deviceId;
        if (TextUtils.isEmpty(username)) {
            if (guard != null) {
                guard.busy = false;
            }
            showToastDialog(R.string.tips_account_can_not_be_null);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            if (guard != null) {
                guard.busy = false;
            }
            showToastDialog(R.string.tips_password_can_not_be_null);
            return;
        }

        // A password of fewer than six characters, e.g. "abc12", ends the attempt with no message;
        // only the guard is cleared.
        if (password.length() < 6) {
            if (guard != null) {
                guard.busy = false;
            }
            return;
        }

        // The keyboard is hidden before the loading dialog appears.
        hideInputMethod(v);

        loadingDialog.show();
        apiExecutor.executeInBackground(Api.R_loginUser_V2, new BaseRequester(this.activity) {
            @Override
            public boolean isValid(Object result) {
                return super.isValid(result);
            }

            @Override
            public void onError(Throwable e) {
                if (guard != null) {
                    guard.busy = false;
                }
                loadingDialog.dismiss();
                showToastDialog(R.string.tips_login_fail);
            }

            @Override
            public void onResult(Object result, boolean success) {
                // A result arriving after the activity has started finishing is ignored, so no
                // dialog or activity is touched on a closing screen.
                if (contextRef.get() != null && ((Activity) contextRef.get()).isFinishing()) {
                    return;
                }
                if (guard != null) {
                    guard.busy = false;
                }
                final VellezaUser user = (VellezaUser) result;
                // Success needs both a true flag and an attached messaging client; a user whose
                // client could not be found or created falls through to the failure toast below.
                if (success && user.mUcsClient != null) {
                    user.setAccount(username);
                    // The password is saved encrypted with the username, the form that
                    // loadViewAndDataAfterOnCreate decrypts on the next launch.
                    user.setPwd(PasswordCipher.encrypt(username, password));
                    user.setLogined(true);
                    user.setLastLoginedTime(System.currentTimeMillis());
                    // The user and its client are persisted before the messaging login, so they
                    // stay saved even if that second login fails.
                    VellezaConfig.putObject(VellezaConfig.Config.CurUser, user);
                    VellezaConfig.putObject(VellezaConfig.Config.CurUcsClientUser, user.mUcsClient);
                    // Deferred until the messaging login succeeds; it hands over to MainActivity
                    // and then finishes this activity, so Back does not return to the login
                    // screen.
                    final Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            startActivityWithAnimation(new Intent(activity, MainActivity.class));

                            IotConfig iotInfo = new IotConfig();
                            iotInfo.account = username;
                            iotInfo.serviceType = BaseIotServiceEngine.ServiceType.Cloud;
                            // For example, account "u1", package "com.velleza.smartrobot" and device
                            // id "99" give "u1_com.velleza.smartrobot_99".
                            iotInfo.localAddress = username + "_" + getPackageName() + "_" + deviceId;
                            iotInfo.password = "123";
                            VellezaConfig.putObject(VellezaConfig.Config.CurMainIotConfig, iotInfo);
                            VellezaConfig.putObject(VellezaConfig.Config.DeviceIEMI, deviceId);
                            logger.debug("attemptLogin()", "登录成功！！！！！！");
                            finish();
                        }
                    };
                    // the login token itself is kept out of the log
                    logger.debug("attemptLogin()", "云之讯登录token:***");

                    // Second-stage login with the token obtained in execute; the outcome arrives
                    // only through this listener.
                    MainApplication.connect(user.mUcsClient.loginToken, new ILoginListener() {
                        @Override
                        public void onLogin(UcsReason ucsReason) {
                            // Only reason 300107 counts as success. The listener removes itself
                            // on any reported reason, so each attempt's listener runs once.
                            if (300107 == ucsReason.getReason()) {
                                UCSManager.removeLoginListener(this);

                                // On success the messaging user is recorded in the local database
                                // with its token before the UI moves on.
                                UserInfo userInfo = new UserInfo(user.mUcsClient.userId,
                                        user.mUcsClient.friendlyName, 1, 1);
                                UserInfoDBManager.getInstance().insert(userInfo, user.mUcsClient.loginToken);
                                runOnUiThread(runnable);
                            } else {
                                UCSManager.removeLoginListener(this);
                                logger.debug(tag, "yunzhixun login failed:reason:" + ucsReason.getReason()
                                        + ",msg:" + ucsReason.getMsg());
                                // The failure is posted to the UI thread before it touches the
                                // dialog.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                        showToastDialog(R.string.tips_login_fail);
                                    }
                                });
                            }
                        }
                    });
                } else {
                    loadingDialog.dismiss();
                    showToastDialog(R.string.tips_login_fail);
                }
            }

            @Override
            public void execute(Api api, Handler handler) {

                // For example, device id "99" and versionCode 42 give
                // "A_99_smartrobot_cityeasy_42_pro". This value is also saved as VellezaToken after
                // a successful post.
                String Str = "A_" + deviceId + "_smartrobot_cityeasy_" + VellezaApplication
                        .getInstance().packageInfo
                        .versionCode + "_pro";

                // The time offset is the raw zone offset in minutes and ignores daylight saving:
                // UTC+8 gives 28800000 / 60000 = 480, and UTC-5 gives -300. The language tag joins
                // language and country, e.g. "en-US"; a locale with no country gives "en-".
                Locale locale = VellezaApplication.getInstance().getResources().getConfiguration().locale;
                // quotes and backslashes are escaped so the values stay inside their string literals
                String params = String.format("{'LoginName':'%s','PassWord':'%s','Key':'%s','Str':'%s'," +
                                "'TimeOffsetMin':%s,'lan':'%s'}",
                        username.replace("\\", "\\\\").replace("'", "\\'"),
                        password.replace("\\", "\\\\").replace("'", "\\'"),
                        "<LOGIN_API_KEY>", Str,
                        TimeZone.getDefault().getRawOffset() / 60000,
                        locale.getLanguage() + "-" + locale.getCountry());

                VellezaUser user = apiClient.invokeSync(api.name(), params, VellezaUser.class);
                if (user != null) {
                    VellezaConfig.putObject(VellezaConfig.Config.VellezaToken, Str);

                    // The saved messaging client is reused when it maps to this login name.
                    // Otherwise an id is derived from the login name and looked up in
                    // MainApplication; if that fails, a new client is registered with
                    // createClient.
                    UcsClient ucsClient = VellezaConfig.getObject(VellezaConfig.Config.CurUcsClientUser, UcsClient.class);
                    String userId = null;
                    if (ucsClient != null) {
                        if (ucsClient.isMappedRobotAccount(user.getLoginName())) {
                            userId = ucsClient.userId;
                        }
                    }
                    if (userId == null) {
                        userId = UcsClient.convertRobotAccountToUserId(user.getLoginName());
                        ucsClient = MainApplication.getInstance().getUcsClientUser(userId);

                        if (ucsClient == null) {
                            JSONObject ucsAccount = MainApplication.getInstance().createClient(userId, user
                                    .getNickName(), "");
                            ucsAccount = ucsAccount.optJSONObject("resp");

                            // Only a respCode of "000000" yields a parsed client; any other code
                            // is logged and leaves the client unset.
                            if ("000000".equals(ucsAccount.optString("respCode"))) {
                                ucsClient = JsonUtil.fromJson(ucsAccount.optJSONObject("client"), UcsClient.class);
                            } else {
                                logger.debug("attemptLogin()", "注册云之讯子账号失败,userId=" + userId + ",");
                            }
                        }
                    }

                    logger.debug("attemptLogin()", "CurrentUcsUser:" + userId);

                    // If no client was found, user.mUcsClient keeps whatever the API response set,
                    // and onResult treats a null client as a failed login.
                    if (ucsClient != null) {
                        user.mUcsClient = ucsClient;
                    }
                }

                LoginActivity.this.apiExecutor.postResult(user);
            }
        });

    }

    public void test(View v) {
        Intent intent = new Intent(this, TestActivity.class);
        startActivity(intent);
    }

    public void register(View v) {
        // Opens registration with request code 1002.
        startActivityForResult(new Intent(this, RegisterActivity.class), 1002);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The check is on the result code: registration has to finish with result code 1002 and a
        // "NAME" extra, which fills the account field and empties the password.
        if (1002 == resultCode && data != null) {
            String userData = data.getStringExtra("NAME");
            userInputLayout.getEditText().setText(userData);
            passwordInputLayout.getEditText().setText("");
        }
    }

}
