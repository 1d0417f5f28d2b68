/*
 * Base for the app's fragments: it keeps the activity it is attached to, gets a FragmentHost from
 * that activity unless one was set earlier, and routes progress, toasts, dialogs and page
 * navigation through that host. Each instance creates a Handler on the main looper. SDK callbacks
 * post their UI work to it, and onDestroyView drops every post still pending. Lifecycle methods
 * log under the runtime class's simple name, and onResume replays onHiddenChanged(false), so
 * resuming and being shown take the same path. Shared dialogs rename, relocate or delete a device;
 * rename and relocate change it locally only after the SDK reports success, unless told to skip
 * the request.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.dev.Device;
import com.quavarel.mobile.sdk.dev.DeviceDataCenter;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.quavarel.mobile.sdk.dev.WiseDevice;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.util.DensityUtil;
import com.velleza.smarthome.cylife.FragmentHost;

/**
 * Assumes the attaching context is an AppCompatActivity. Unless setHost is called before onCreate,
 * that activity must also implement FragmentHost.HostProvider.
 */
public class BaseSmartHomeFragment extends Fragment {
    protected AppCompatActivity activity;
    protected View rootView;
    protected Handler handler;
    protected FragmentHost host;
    protected String tag;

    {
        // Instance initializers run before any constructor body, so handler and tag exist before
        // the first lifecycle call. tag takes the subclass's name, not this class's name.
        handler = new Handler(Looper.getMainLooper());
        tag = this.getClass().getSimpleName();
    }

    @Override
    public void onAttach(Context context) {
        Log.d(tag, tag + "---->onAttach()");
        super.onAttach(context);

        activity = (AppCompatActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(tag, tag + "---->onCreate()");
        super.onCreate(savedInstanceState);

        // A host given through setHost before onCreate is kept. Otherwise the activity is cast to
        // HostProvider to obtain one.
        if (host == null)
            host = ((FragmentHost.HostProvider) activity).getUiCallbacks();
    }

    protected View inflateView(LayoutInflater inflater, @LayoutRes int layoutId) {
        // A non-zero layout override from the host replaces the requested layout. Without a host,
        // the requested layout is used. Either layout is inflated without a parent view.
        return host != null ? inflater.inflate(host.getLayoutOverride() == 0 ? layoutId : host.getLayoutOverride(), null) : inflater.inflate(layoutId, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.d(tag, tag + "---->onViewCreated()");
        super.onViewCreated(view, savedInstanceState);
        // A clickable root consumes taps on its empty areas, so they do not reach views behind
        // this page.
        if (view != null)
            view.setClickable(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.w(tag, tag + "---->onSaveInstanceState()");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // The host is notified on every visibility change, whether the page is being hidden or
        // shown.
        if (host != null)
            host.onFragmentChanged(this);

        Log.w(tag, tag + "---->" + "onHiddenChanged()  hidden:" + hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Treats resuming as becoming visible, so subclass onHiddenChanged setup also runs when
        // the page resumes.
        onHiddenChanged(false);
        Log.w(tag, tag + "---->onResume()");
    }

    @Override
    public void onStart() {
        Log.d(tag, tag + "---->onStart()");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.d(tag, tag + "---->onStop()");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.d(tag, tag + "---->onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Log.d(tag, tag + "---->onDestroyView()");
        // Removes every pending runnable, including the delayed failure toasts, so earlier posts
        // cannot touch the destroyed view. Runnables posted after this point still run.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        Log.d(tag, tag + "---->onPause()");
        super.onPause();
    }

    @SuppressWarnings("unchecked")
    protected BaseQuickAdapter createAdapter() {
        // Returns null by default. Fragments that show a list override this method.
        return null;
    }

    /**
     * Calling this before onCreate skips the activity lookup. openDeviceDetail uses it to give the
     * new page this page's host.
     */
    public void setHost(FragmentHost host) {
        this.host = host;
    }

    public void showProgress(CharSequence message) {
        // Does nothing when no host is set. hideProgress follows the same rule.
        if (host != null)
            host.showProgress(message);
    }

    public void hideProgress() {
        if (host != null) host.hideProgress();
    }

    protected boolean isHubOnline() {
        WiseDevice hostDev = DeviceMgr.getHubDevice();
        // Returns false both when no hub is registered and when the hub is offline.
        return hostDev != null && hostDev.isOnline();
    }

    /**
     * 打开设备详情页面
     */
    protected void openDeviceDetail(Device device) {
        BaseSmartHomeFragment frag = new DeviceDetailFragment();
        frag.setHost(host);
        Bundle bundle = new Bundle();
        // The device travels as a serializable "dev" argument, the same key
        // BaseDeviceControlFragment falls back to.
        bundle.putSerializable("dev", device);
        frag.setArguments(bundle);
        // 2: device detail page
        host.addFragmentToStack(2, frag);
    }

    /**
     * 设备重命名弹出框
     */
    protected void showRenameDialog(final Device device, final boolean noRequest, final Runnable runAfterUpdateUI) {
        // With noRequest true, only the local name changes. Otherwise the local name is set only
        // after the SDK call completes. An empty or whitespace-only name is rejected and closes
        // the dialog.
        AppCompatEditText deviceNickView = new AppCompatEditText(activity);
        // The field starts with the current name, so confirming without edits resends that same
        // name.
        deviceNickView.setText(device.getName());
        // Side margin of 24dp, converted to pixels for the current screen density.
        final int sideMargin = DensityUtil.dp2px(activity, 24);

        final AppCompatEditText nameInput = deviceNickView;

        host.showDialog(deviceNickView, getString(R.string.cy_modify_name), null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Surrounding spaces are trimmed: "  Lamp " becomes "Lamp", while "   "
                    // becomes empty and is rejected below.
                    final String name = nameInput.getEditableText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        host.showToast(R.string.cy_tips_input_not_null);
                        dialog.dismiss();
                        return;
                    }

                    if (noRequest) {
                        device.setName(name);
                        if (runAfterUpdateUI != null)
                            runAfterUpdateUI.run();
                        dialog.dismiss();
                        return;
                    }

                    // The SDK request carries the new name. The local setName without a callback
                    // applies the same name on the UI thread only after success, so a failure
                    // leaves the local name unchanged.
                    device.setName(name, new BrandCallback() {
                        @Override
                        public void onStart() {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showProgress(getString(R.string.cy_submitting));
                                }
                            });
                        }

                        @Override
                        public void onError(final int code, final String text) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The SDK's message is shown first, then a generic failure
                                    // toast 200 ms later.
                                    host.hideProgress();
                                    host.showToast(ErrorMessages.format(code, text));
                                    dialog.dismiss();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            host.showToast(R.string.cy_tips_operate_failed);
                                        }
                                    }, 200);
                                }
                            });
                        }

                        @Override
                        public void onComplete() {
                            // The data center is updated on the callback's own thread, before the
                            // UI post runs.
                            DeviceDataCenter.updateDevice(device);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgress();
                                    dialog.dismiss();
                                    device.setName(name);
                                    if (runAfterUpdateUI != null)
                                        runAfterUpdateUI.run();
                                }
                            });
                        }
                    });
                } else
                    dialog.dismiss();
            }
        }, R.string.cy_cancel, R.string.cy_confirm).show();

        // Runs after show(), once the edit text has layout params from the dialog's container. The
        // cast requires those params to be MarginLayoutParams.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) deviceNickView.getLayoutParams();
        lp.leftMargin = lp.rightMargin = sideMargin;
    }

    protected void showLocationDialog(Device device, final boolean noRequest, final Runnable runAfterUpdateUI) {
        String[] items = activity.getResources().getStringArray(R.array.cy_locations);
        // The preselected row is the ordinal of the current location, so the cy_locations array
        // must list its labels in the same order as Device.Location.
        final int locate = device.getLocation().ordinal();

        host.showListDialog(activity.getString(R.string.cy_modify_location), null, items, locate, new DialogInterface.OnClickListener() {
            // Holds the position of the last list tap, or -1 until the user taps a row.
            int newLocate = -1;//location == newLocation 时 直接dismiss

            @Override
            public void onClick(final DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // nothing picked counts as unchanged
                        if (newLocate == locate || newLocate == -1) {
                            dialog.dismiss();
                            break;
                        }

                        final Device.Location l = Device.Location.values()[newLocate];
                        if (noRequest) {
                            device.setLocation(l);
                            if (runAfterUpdateUI != null)
                                runAfterUpdateUI.run();
                            dialog.dismiss();
                            return;
                        }

                        // As with rename, the location changes locally only after the SDK reports
                        // success. A failure keeps the old location.
                        device.setLocation(l, new BrandCallback() {
                            @Override
                            public void onStart() {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showProgress(getString(R.string.cy_submitting));
                                    }
                                });
                            }

                            @Override
                            public void onError(final int code, final String text) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        host.hideProgress();
                                        host.showToast(ErrorMessages.format(code, text));
                                        dialog.dismiss();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                host.showToast(R.string.cy_tips_operate_failed);
                                            }
                                        }, 200);
                                    }
                                });
                            }

                            @Override
                            public void onComplete() {
                                // The data center is updated on the callback's own thread, before
                                // the UI post runs.
                                DeviceDataCenter.updateDevice(device);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgress();
                                        dialog.dismiss();
                                        device.setLocation(l);
                                        if (runAfterUpdateUI != null)
                                            runAfterUpdateUI.run();
                                    }
                                });
                            }
                        });
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                    default:
                        // List taps arrive as row positions, which are zero or greater and so
                        // never equal the negative button constants. A tap only records the choice
                        // and does not close the dialog.
                        newLocate = which;
                }
            }
        }, new CharSequence[]{
                activity.getString(R.string.cy_cancel),
                activity.getString(R.string.cy_confirm),
        }).show();
    }

    protected void showDeleteDialog(final Device device) {
        host.showDialog(null, null, activity.getString(R.string.cy_tips_sure_to_delete_the_device),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Only the positive button starts the deletion. On success the page is
                            // left through onBackPressed, and on failure it stays open.
                            DeviceMgr.deleteDevice(device, new BrandCallback() {
                                @Override
                                public void onStart() {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showProgress("");
                                        }
                                    });
                                }

                                @Override
                                public void onError(final int code, final String text) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            host.hideProgress();
                                            host.showToast(ErrorMessages.format(code, text));
                                            dialog.dismiss();
                                            // The delete-specific failure toast follows the SDK's
                                            // message after 200 ms, and it is dropped if the view
                                            // is destroyed first.
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    host.showToast(R.string.cy_del_dev_failed);
                                                }
                                            }, 200);
                                        }
                                    });
                                }

                                @Override
                                public void onComplete() {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideProgress();
                                            host.showToast(R.string.cy_tips_device_has_been_deleted);
                                            dialog.dismiss();
                                            activity.onBackPressed();
                                        }
                                    });
                                }
                            });
                        } else
                            dialog.dismiss();
                    }
                }, new CharSequence[]{
                        activity.getString(R.string.cy_cancel),
                        activity.getString(R.string.cy_confirm)
                }).show();
    }
}
