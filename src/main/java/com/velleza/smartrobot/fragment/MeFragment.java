/*
 * Shows the current user's login name and nickname, read from VellezaConfig's CurUser entry, and
 * sends each of four buttons to its own screen. The labels are refilled in onViewCreated, onShown
 * and onResume, so a change made in the user-info screen appears when the tab or the activity
 * comes back.
 */
package com.velleza.smartrobot.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velleza.smartrobot.R;
import com.velleza.smartrobot.activity.BaseActivity;
import com.velleza.smartrobot.activity.LunchModeStartActivityForResultCompatibleActivity;
import com.velleza.smartrobot.activity.MessageActivity;
import com.velleza.smartrobot.activity.SettingActivity;
import com.velleza.smartrobot.activity.UpdateUserInfoActivity;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.VellezaUser;

/**
 * 作用:我的. The fourth tab: the logged-in user, and the way to the user's info, the user's
 * robots (device management, request 114 of the permission screen), the robot's messages and
 * the settings.
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {
    private TextView userNameView;
    private TextView nicknameView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in rootView as well as returned; the container only supplies layout parameters,
        // since attachToRoot is false.
        rootView = inflater.inflate(R.layout.fragment_me, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userNameView = (TextView) view.findViewById(R.id.tv_user_name);
        nicknameView = (TextView) view.findViewById(R.id.tv_nickname);
        view.findViewById(R.id.btn_personal_info).setOnClickListener(this);
        view.findViewById(R.id.btn_my_devices).setOnClickListener(this);
        view.findViewById(R.id.btn_messages).setOnClickListener(this);
        view.findViewById(R.id.btn_setting).setOnClickListener(this);
        // First fill; onShown may have run before the views existed and found nothing to set.
        showUser();
    }

    @Override
    protected void onShown() {
        ((BaseActivity) activity).getToolbarTitle().setText(R.string.my);
        showUser();
    }

    @Override
    public void onResume() {
        super.onResume();
        showUser();
    }

    private void showUser() {
        VellezaUser user = VellezaConfig.getObject(VellezaConfig.Config.CurUser, VellezaUser.class);
        // userNameView is null until onViewCreated has run, and no user is stored before login; in
        // either case the labels are left as they are.
        if (userNameView == null || user == null) {
            return;
        }
        userNameView.setText(user.getLoginName());
        nicknameView.setText(user.getNickName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_personal_info:
                launchActivity(new Intent(activity, UpdateUserInfoActivity.class));
                break;
            case R.id.btn_my_devices:
                // Device management goes through the permission screen's relaunch with request
                // 114, not through launchActivity.
                LunchModeStartActivityForResultCompatibleActivity.relaunch(activity, 114);
                break;
            case R.id.btn_messages:
                launchActivity(new Intent(activity, MessageActivity.class));
                break;
            case R.id.btn_setting:
                launchActivity(new Intent(activity, SettingActivity.class));
                break;
        }
    }
}
