/*
 * Entry screen for the smart-home feature. Every fragment it is asked to add first triggers a
 * login of the stored app user to the smart-home service, and reaches the base addFragment only on
 * success. An unregistered account or a password that needs resetting shows a blocking dialog
 * offering registration or reset. Other errors show a toast and close the screen. On RESULT_OK for
 * request 18038782 or 18038783, the fragment named in the launching intent is rebuilt.
 * launchWithFragment opens this screen for a given fragment.
 */
package com.velleza.smartrobot.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.crypto.util.Cipher;
import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.velleza.smarthome.cylife.FragmentHost;
import com.velleza.smarthome.cylife.ui.fragments.BaseSmartHomeFragment;
import com.velleza.smarthome.cylife.ui.fragments.MainFragment;
import com.velleza.smarthome.cylife.ui.fragments.RegisterCySmartHomeDialogFragment;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.VellezaUser;

/**
 * 智能家居的入口Actvity
 */
public class CySmartHomeActivity extends BaseCySmartHomeActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        super.loadViewAndDataAfterOnCreate(savedInstanceState);

        uiCallbacks.setTitle(R.string.smarthome);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The extra defaults to 0 when absent. Only the value 1 redirects to the main screen;
        // other values leave this instance as it is.
        int intentAction = intent.getIntExtra("key_home_action", 0);
        if (intentAction == 1) {
            // 跳转到主页面
            startMainActivity();
        }
    }

    /**
     * 以MainFragment打开主页面，并结束当前界面
     */
    @Override
    protected void startMainActivity() {
        // A fresh instance of this activity is started carrying MainFragment. This one finishes so
        // it does not remain beneath the new one.
        launchWithFragment(this, new MainFragment());
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes are handled the same way. A result other than RESULT_OK adds nothing.
        if (requestCode == 18038782 || requestCode == 18038783) {
            if (resultCode == RESULT_OK) {
                Intent intent = getIntent();
                // Fragment class and argument bundle are read back from the launching intent under
                // CyFragmentTarget and CyFragmentData. A missing target skips the rebuild.
                Class<? extends BaseSmartHomeFragment> target = (Class<? extends BaseSmartHomeFragment>) intent.getSerializableExtra("CyFragmentTarget");
                Bundle data2 = intent.getBundleExtra("CyFragmentData");
                if (target != null) {
                    try {
                        // newInstance needs an accessible no-argument constructor. Failures are
                        // only printed and no fragment is added. addFragment here is this class's
                        // override, so the login runs again first.
                        BaseSmartHomeFragment fragment = target.newInstance();
                        fragment.setHost(uiCallbacks);
                        fragment.setArguments(data2);
                        addFragment(fragment);
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void addFragment(final BaseSmartHomeFragment fragment) {  // 先登录智能家居账号，再添加Fragment
        // 检查用户是否已经登录
        final VellezaUser user = VellezaConfig.getObject(VellezaConfig.Config.CurUser, VellezaUser.class);
        if (user == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityWithAnimation(intent);
            finish();
            return;
        }
        // All UI work in these callbacks is posted with runOnUiThread, so the callbacks may arrive
        // on any thread.
        loginUser(user, new BrandCallback() {
            @Override
            public void onStart() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uiCallbacks.showProgress(activity.getString(R.string.cy_loading), true, false);
                    }
                });
            }

            @Override
            public void onError(final int errorCode, final String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uiCallbacks.hideProgress();
                        // check error code
                        if (errorCode == 5101 || errorCode == 5) {
                            // smart home 账号不存在 需要注册
                            String textTips = activity.getString(R.string.cy_tips_smarthome_account_no_exit);
                            // The index of '@' is taken before replacement because the phone
                            // number is inserted there. The red span then covers exactly the phone
                            // digits: '@' at index 10 with an 11-digit phone colours indices 10 to
                            // 20, since the end 21 is exclusive.
                            int position = textTips.indexOf('@');
                            String phone = user.getPhone();
                            textTips = textTips.replace("@", phone);
                            SpannableString spannableString = new SpannableString(textTips);
                            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
                            spannableString.setSpan(foregroundColorSpan, position, position + phone.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            AlertDialog alertDialog = uiCallbacks.showDialog(null,
                                    activity.getString(R.string.cy_tips),
                                    spannableString,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                // 注册 smart home 账号
                                                String password = Cipher.encrypt(user.getAccount(),user.getPwd());
                                                RegisterCySmartHomeDialogFragment.register(activity,phone,password);
                                                dialog.dismiss();
                                            } else {
                                                dialog.dismiss();
                                                finish();
                                            }
                                        }
                                    },
                                    new int[]{R.string.cy_cancel, R.string.to_setting}
                            );
                            // The dialog can only be closed with its buttons, so the user must
                            // choose. Any choice other than the positive button also finishes the
                            // activity.
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.setCancelable(false);
                            alertDialog.show();
                        } else if (errorCode == 4) {
                            // 需要重置密码
                            final AlertDialog alertDialog = uiCallbacks.showDialog(
                                    null,
                                    activity.getString(R.string.cy_tips),
                                    activity.getString(R.string.cy_tips_need_reset_password),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                // 重置密码，手机号作为账号
                                                String account = user.getPhone();
                                                String psd = Cipher.encrypt(user.getAccount(),user.getPwd());
                                                RegisterCySmartHomeDialogFragment.resetPassword(activity, account, psd);
                                                dialog.dismiss();
                                            } else {
                                                dialog.dismiss();
                                                finish();
                                            }
                                        }
                                    },
                                    new int[]{R.string.cy_cancel, R.string.to_setting}
                            );
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.setCancelable(false);
                            alertDialog.show();
                        }
                        else {
                            // ErrorMessages builds the text from the error code with errorMsg as
                            // its argument. The screen then closes without adding the fragment.
                            uiCallbacks.showToast(ErrorMessages.getMessage(errorCode, new String[]{errorMsg}), new int[0]);
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onComplete() {
                // 登录成功 才能使用智能家居功能
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uiCallbacks.hideProgress();
                        // Calls the base addFragment directly, because calling this class's
                        // addFragment would start another login.
                        CySmartHomeActivity.super.addFragment(fragment);
                    }
                });
            }
        });


    }

    /**
     * Builds an intent for this activity and lets putFragmentExtras describe the fragment in it.
     * The caller then starts it with its transition animation.
     */
    public static void launchWithFragment(BaseActivity from, BaseSmartHomeFragment fragment) {
        Intent intent = new Intent(from, CySmartHomeActivity.class);
        putFragmentExtras(intent, fragment);
        from.startActivityWithAnimation(intent);
    }

    //
    // UI Host
    //

    @Override
    public FragmentHost getUiCallbacks() {
        // Created lazily once. The anonymous UiController overrides nothing, so the host keeps its
        // default behaviour.
        if (uiCallbacks == null) {
            uiCallbacks = new UiController() {
            };
        }
        return uiCallbacks;
    }

}
