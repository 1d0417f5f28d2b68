/*
 * Base fragment that, on attach, keeps the host activity and fetches the API executor, API client
 * and IoT manager for its subclasses. It forwards each lifecycle callback to an optional
 * FragmentCallbacks listener after the framework's own handling, logging each step. Subclasses set
 * the listener in their constructor, as ActionsFragment does, so it is in place before onAttach
 * calls attachContext. Unhiding runs the onShown hook before the listener sees the visibility
 * change, and empty hooks for device selection and new intents are left for subclasses.
 */
package com.velleza.smartrobot.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.velleza.smartrobot.activity.BaseActivity;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.Device_Bind;
import com.velleza.smartrobot.iot.IotManager;
import com.velleza.smartrobot.utils.ApiClient;
import com.velleza.smartrobot.utils.ApiExecutor;
import com.velleza.smartrobot.utils.ToastUtils;

public class BaseFragment extends Fragment {
    /**
     * Action strings are formed from the configured prefix, a dot and a fixed suffix.
     */
    public static final String ACTION_DEVICE_SELECTED_CHANGED =
            VellezaConfig.getActionPrefix() + "." + "Action_DeviceSelectedChangaged";

    /**
     * The runtime subclass name, such as ActionsFragment, used as the log tag.
     */
    protected String tag = getClass().getSimpleName();

    public static final String ACTION_NEED_TO_UPDATE = VellezaConfig.getActionPrefix() + "." + "Action_NeedToUpdate";
    /**
     * Static, so every fragment shares IotManager's logger.
     */
    protected static IotManager.IotLogger logger = IotManager.log;

    protected Activity activity;
    protected ApiExecutor helper;
    protected ApiClient settings;
    protected IotManager iotClient;
    protected View rootView;
    protected FragmentCallbacks lifecycleListener;
    /**
     * Must be called before onAttach for attachContext to reach the listener. Every callback
     * checks for null, so having no listener is allowed.
     */
    public final void setLifecycleListener(FragmentCallbacks listener) {
        lifecycleListener = listener;
    }

    @Override
    public void onAttach(Context context) {
        logger.debug(tag, tag + "---->onAttach()");
        super.onAttach(context);

        // The context must be an Activity, and launchActivity further needs it to be a
        // BaseActivity.
        activity = (Activity) context;
        helper = ApiExecutor.create2(context);
        settings = ApiClient.getInstance();
        iotClient = IotManager.getInstance();
        if (lifecycleListener != null) {
            lifecycleListener.attachContext(context);
        }

    }

    /**
     * 页面显示时刷新
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onShown runs only when the fragment becomes visible, while the listener is told about
        // both directions through the hidden flag.
        if (!hidden) {
            onShown();
        }

        if (lifecycleListener != null) {
            lifecycleListener.onVisibilityChanged(hidden);
        }
    }

    protected void onShown() {
    }


    public void onDeviceSelected(Device_Bind robot) {
    }

    /**
     * Requires the host to be a BaseActivity, which starts the intent with its animation.
     */
    public void launchActivity(Intent launchActivity) {
        ((BaseActivity) activity).startActivityWithAnimation(launchActivity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        logger.debug(tag, tag + "---->onActivityCreated()");
        super.onActivityCreated(savedInstanceState);

        if (lifecycleListener != null) {
            lifecycleListener.onActivityCreated(savedInstanceState);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug(tag, tag + "---->onCreate()");
        super.onCreate(savedInstanceState);

        if (lifecycleListener != null) {
            lifecycleListener.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The framework's state is saved before the listener adds its own to the same bundle.
        super.onSaveInstanceState(outState);
        logger.warn(tag, tag + "---->onSaveInstanceState()");
        if (lifecycleListener != null) {
            lifecycleListener.onSaveState(outState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        logger.warn(tag, tag + "---->onResume()");
        if (lifecycleListener != null) {
            lifecycleListener.onResume();
        }
    }

    @Override
    public void onStart() {
        logger.debug(tag, tag + "---->onStart()");
        super.onStart();
        if (lifecycleListener != null) {
            lifecycleListener.onStart();
        }
    }

    @Override
    public void onStop() {
        logger.debug(tag, tag + "---->onStop()");
        super.onStop();
        if (lifecycleListener != null) {
            lifecycleListener.onStop();
        }
    }

    @Override
    public void onDestroy() {
        logger.debug(tag, tag + "---->onDestroy()");
        super.onDestroy();
        if (lifecycleListener != null) {
            lifecycleListener.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        logger.debug(tag, tag + "---->onDestroyView()");
        super.onDestroyView();
        if (lifecycleListener != null) {
            lifecycleListener.onDestroyView();
        }
    }

    @Override
    public void onPause() {
        logger.debug(tag, tag + "---->onPause()");
        super.onPause();

        if (lifecycleListener != null) {
            lifecycleListener.onPause();
        }
    }

    public void showToast(String toast) {
        ToastUtils.showToast(activity, toast);
    }

    /**
     * Resolves the resource string first, which needs the fragment to be attached.
     */
    public void showToast(int toast) {
        showToast(getResources().getString(toast));
    }

    public void onNewIntent(Intent intent) {
    }

}
