/*
 * Shows the signed-in user's profile for editing and sends the changes to the server. Loading
 * reads the current user from VellezaConfig into the views and into userInfoValues. The sex and
 * birthday ripples open pickers that write back into userInfoValues and their labels. Saving
 * validates the phone and sends nickname, phone, sex and birthday in one UpdateUserInfo request;
 * on success it updates the user object and stores it again under CurUser. The user and
 * userInfoValues fields must therefore be loaded before any ripple or save click is handled.
 */
package com.velleza.smartrobot.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.quavarel.mobile.sdk.SdkManager;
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
import com.velleza.smartrobot.view.DataPickerDialog;
import com.velleza.smartrobot.view.DateTimePickerDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;

public class UpdateUserInfoActivity extends BaseActivity implements RippleView.OnRippleCompleteListener {

    /**
     * Usable height: the stored screen height minus the system status bar height, computed during
     * loading.
     */
    private int screenHeight;
    private VellezaUser user;
    private TextView accountView, sexView, birthdayView;
    private EditText nicknameEdit, phoneEdit;
    private RippleView nicknameRipple, sexRipple, birthdayRipple, phoneRipple;
    /**
     * Display labels from R.array.sex. Index 0 pairs with the stored value "male" and index 1 with
     * "female".
     */
    String[] sexItems = null;
    // [0] birthday, [1] sex
    private String[] userInfoValues = {"", ""};
    /**
     * Both picker branches reset this to null before opening their dialog.
     */
    TextView pickerTarget = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        toolbarTitle.setText(R.string.personal_info);
    }

    /**
     * Only the save button is handled. Input is checked first, then the click guard, then the
     * request is sent.
     */
    @Override
    public void onButtonClick(View targetView) {

        switch (targetView.getId()) {
            case R.id.btn_save: {
                final String nickname = nicknameEdit.getText().toString().trim();
                final String phone = phoneEdit.getText().toString().trim();

                // An empty trimmed phone is rejected with the formatted "must not be empty" tip
                // naming the phone field.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast(activity, String.format(getString(R.string.tips_not_be_null), getString(R.string.phone_number)));
                    return;
                }
                // The phone must consist only of nine or more digits. For example, "123456789"
                // passes, while "12345678" and "+123456789" fail.
                if (!TextUtils.isEmpty(phone) && !phone.matches("[0-9]{9,}")) {
                    ToastUtils.showToastRes(activity, R.string.tips_invalid_phone_format);
                    return;
                }

                // The guard belongs to the clicked view and may be null. While its busy flag is
                // set, repeated taps return early.
                final ClickGuard clickGuard = ClickGuard.forView(targetView);
                if (null != clickGuard) {
                    if (clickGuard.isBusy()) {
                        return;
                    } else {
                        // Set here and cleared by onError or onResult, so only one save request is
                        // in flight at a time.
                        clickGuard.busy = true;
                    }
                }

                apiExecutor.executeRequest(Api.UpdateUserInfo, new BaseRequester(activity) {
                    @Override
                    public Call createRequest(Api api, @ResponseType Class type, RequestParams baseParams) {
                        // The result is expected as a plain String rather than a parsed list.
                        baseParams.setResultType(false, String.class);

                        // Builds a single-quoted JSON-like body. Address and ContactPerson are
                        // sent empty. Sex and Birthday come from userInfoValues, and every
                        // user-supplied value is passed through escapeJson first.
                        return UpdateUserInfoActivity.this.apiClient.request(api.name(), false, String.format("{'LoginName':'%s','Username':'%s','Address':'%s','Phone':'%s','ContactPerson':'%s','Sex':'%s','Birthday':'%s'}",
                                escapeJson(user.getAccount()), escapeJson(nickname), "",
                                escapeJson(phone), "", escapeJson(userInfoValues[1]), escapeJson(userInfoValues[0])), type, baseParams);
                    }

                    @Override
                    public boolean isValid(Object resultData) {
                        // An empty response body counts as invalid even if the base check accepts
                        // it.
                        return super.isValid(resultData) && !TextUtils.isEmpty(resultData.toString());
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // Releasing the guard lets the user retry after a failure.
                        clickGuard.busy = false;
                        ToastUtils.showToastRes(UpdateUserInfoActivity.this.activity, R.string.tips_operate_failed);
                    }

                    @Override
                    public void onResult(Object resultData, boolean success) {
                        clickGuard.busy = false;
                        if (success) {
                            user.setNickName(nickname);
                            // Compares the stored phone with the new one before setPhone
                            // overwrites it, so the SDK reconnects only when the number actually
                            // changed.
                            if (!user.getPhone().equals(phone)) {
                                SdkManager.reconnect();
                            }
                            user.setPhone(phone);
                            user.setSex(userInfoValues[1]);
                            user.setBirthday(userInfoValues[0]);

                            // Persisting here means the next VellezaConfig.get of CurUser returns
                            // the edited values.
                            VellezaConfig.putObject(VellezaConfig.Config.CurUser, user);
                            ToastUtils.showToastRes(UpdateUserInfoActivity.this.activity, R.string.tips_operate_successed);
                        } else {
                            ToastUtils.showToastRes(UpdateUserInfoActivity.this.activity, R.string.tips_operate_failed);
                        }
                    }
                });
            }
            break;
        }
    }

    private static String escapeJson(String value) {
        if (null == value) return null;
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (c == '\\' || c == '\'' || c == '"' || c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_update_user_info);

        initToolbar2();
        setToolbarBackground(getResources().getColor(R.color.toolbar_bgcolor));

        // Assumes the content view's second child is a ScrollView; otherwise the cast fails.
        ScrollView scrollView = (ScrollView)((ViewGroup)getContentView()).getChildAt(1);
        accountView = (TextView) ViewUtils.findView(this, R.id.tv_user_name);
        nicknameEdit = (EditText) ViewUtils.findView(this, R.id.tv_nickname);
        sexView = (TextView) ViewUtils.findView(this, R.id.tv_sex);
        birthdayView = (TextView) ViewUtils.findView(this, R.id.tv_brithday);
        phoneEdit = (EditText) ViewUtils.findView(this, R.id.tv_phone);
        nicknameRipple = (RippleView) ViewUtils.findView(this, R.id.rv_nickname);
        sexRipple = (RippleView) ViewUtils.findView(this, R.id.rv_sex);
        birthdayRipple = (RippleView) ViewUtils.findView(this, R.id.rv_brithday);
        phoneRipple = (RippleView) ViewUtils.findView(this, R.id.rv_phone);

        // For example, a stored height of 1920 with a 72 px status bar gives 1848.
        screenHeight = VellezaConfig.getObject(VellezaConfig.Config.ScreenHeight, Integer.class) - getResources().getDimensionPixelSize(getResources().getIdentifier("status_bar_height", "dimen", "android"));

        nicknameRipple.setOnRippleCompleteListener(this);
        sexRipple.setOnRippleCompleteListener(this);
        birthdayRipple.setOnRippleCompleteListener(this);
        phoneRipple.setOnRippleCompleteListener(this);

        // The fields below dereference user directly, so a CurUser entry must already be stored.
        user = VellezaConfig.getObject(VellezaConfig.Config.CurUser, VellezaUser.class);
        accountView.setText(user.getAccount());
        nicknameEdit.setText(user.getNickName());
        nicknameEdit.setTag(getString(R.string.nickname));

        birthdayView.setText(user.getBirthday());
        phoneEdit.setText(user.getPhone());
        phoneEdit.setTag(getString(R.string.phone_number));

        sexItems = getResources().getStringArray(R.array.sex);
        if (!TextUtils.isEmpty(user.getSex())) {
            // Any case of "female" shows sexItems[1] and any other non-empty value shows
            // sexItems[0]. An empty value leaves the label as laid out.
            sexView.setText("female".equalsIgnoreCase(user.getSex()) ? sexItems[1] : sexItems[0]);
        }
        // Seeding from the stored user means a save without using the pickers resends the current
        // sex and birthday.
        userInfoValues[0] = user.getBirthday();
        userInfoValues[1] = user.getSex();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onComplete(RippleView rippleView) {

        Dialog x = null;
        int id = rippleView.getId();
        switch (id) {
            case R.id.rv_sex: {
                pickerTarget = null;
                // The preselection matches "female" in any case; every other value starts on
                // index 0.
                x = new DataPickerDialog.Builder(activity)
                        .setData(Arrays.asList(sexItems))
                        .setSelection("female".equalsIgnoreCase(user.getSex()) ? 1 : 0)
                        .setOnDataSelectedListener(new DataPickerDialog.OnDataSelectedListener() {
                            @Override
                            public void onDataSelected(int selectedIndex) {
                                // Index 0 stores "male" and any other index stores "female",
                                // matching the order of sexItems.
                                userInfoValues[1] = selectedIndex == 0 ? "male" : "female";
                                sexView.setText(sexItems[selectedIndex]);
                            }
                        })
                        .create();
            }
            break;
            case R.id.rv_brithday:{
                pickerTarget = null;
                Calendar calendar = Calendar.getInstance();
                int curYear = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, so March reads as 2 and becomes 3 here.
                int curMonth = calendar.get(Calendar.MONTH) + 1;
                int curDay = calendar.get(Calendar.DAY_OF_MONTH);

                final DateTimePickerDialog dateTimePicker = new DateTimePickerDialog(activity, R.style.Theme_Light_NoTitle_Dialog);
                dateTimePicker.mDateTimePicker.setShowTime(false).setShowDate(true);
                dateTimePicker.mDateTimePicker.date.setYearEnd(curYear);
                // a birthday cannot lie in the future
                dateTimePicker.mDateTimePicker.setMaxDay(curDay).setMaxMonth(curMonth).setMaxYear(curYear);

                // The picker is preset from the label only when the text parses as yyyy-MM-dd;
                // otherwise it keeps its own starting date.
                Date date = DateUtil.parse("yyyy-MM-dd", birthdayView.getText().toString());
                if (null != date) {
                    dateTimePicker.mDateTimePicker.setDate(date);
                }

                dateTimePicker.setTitle(R.string.setting_birthday);
                dateTimePicker.setCancelable(true);
                dateTimePicker.setCanceledOnTouchOutside(true);
                dateTimePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The value is taken only when the picker was confirmed. Cancelling or
                        // touching outside dismisses it without changing the birthday.
                        if (dateTimePicker.isClickFinished) {
                            userInfoValues[0] = DateUtil.format("yyyy-MM-dd", dateTimePicker.mDateTimePicker.getCurDate());
                            birthdayView.setText(userInfoValues[0]);
                        }
                    }
                });
                x = dateTimePicker;
            }
            break;
        }
        // Shows whichever dialog the matching branch built.
        if (null != x) x.show();
    }
}
