/*
 * Shared base for device control pages: it resolves the device to control from the fragment
 * arguments, sets up the host's title bar each time the page is shown, and opens a popup menu to
 * view details, rename, change location, and delete the device or unbind the hub. SDK callbacks
 * post their UI work through the inherited handler on the main looper, so progress, toasts and
 * views are touched on the UI thread whatever thread the SDK calls back on. After a status query
 * or a command, subclasses learn the outcome through the empty hooks onDeviceChanged and
 * onRequestFinished, which they override to redraw. Subclasses may override buildMenuItems to
 * change the menu, and showMenu maps the tapped index back to the array it built.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.RetCodeUtil;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.dev.Device;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.quavarel.mobile.sdk.dev.DumbDevice;
import com.quavarel.mobile.sdk.user.UserSession;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.widgets.ActionPopupMenu;

/**
 * Expects fragment arguments that hold either a "dev_id" string known to DeviceMgr or a
 * serializable device under "dev".
 */
public class BaseDeviceControlFragment extends BaseSmartHomeFragment {
    /**
     * Set in onCreate and may stay null when neither argument resolves. refreshInfo, showMenu and
     * onHiddenChanged check for null, while buildMenuItems needs a non-null value.
     */
    protected Device device;
    /**
     * Optional view. refreshInfo writes the device's location into it only after a subclass has
     * assigned it.
     */
    protected TextView locationText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // The registry's instance for the id comes first. The serialized copy under "dev" is used
        // when the id is absent or DeviceMgr has no device for it.
        device = DeviceMgr.getDeviceById(bundle.getString("dev_id"));
        if (device == null)
            device = (Device) bundle.getSerializable("dev");
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // The base call has already notified the host. The base onResume also calls
        // onHiddenChanged(false), so this block runs both on resume and whenever the page is shown
        // again.
        if (!hidden && host != null) {
            if (device != null)
                host.setTitleText(device.getName());

            // 2: right button, 0: left button
            host.setButtonIcon(2, 0);
            host.setButtonIcon(0, 0);

            // The listeners are installed again each time the page is shown, so the shared
            // title-bar buttons act on this fragment rather than on the page that was shown before
            // it.
            host.setButtonListener(2, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenu(v);
                }
            });
            host.setButtonListener(0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        }
    }

    /**
     * 获取设备状态(仅限非智能设备)
     */
    protected void loadDeviceStatus() {
        // isInstance returns false for null, so when no device was resolved, or the device is not
        // a DumbDevice, nothing happens: no progress, toast or hook runs.
        if (DumbDevice.class.isInstance(device)) {
            ((DumbDevice) device).queryStatus(new BrandCallback() {

                public void onStart() {
                    handler.post(new Runnable() {
                        public void run() {
                            showProgress(activity.getString(R.string.cy_loading));
                        }
                    });
                }

                public void onError(final int code, final String text) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            // Code 58 still hides progress and runs the hooks like any other
                            // error, but it shows no toast.
                            if (code != 58)
                                host.showToast(ErrorMessages.format(code, text));
                            // An offline code changes the device's availability, so subclasses are
                            // notified as after a successful query.
                            if (RetCodeUtil.isOfflineCode(code))
                                onDeviceChanged();
                            // onRequestFinished runs once for every outcome of the query, after
                            // onDeviceChanged whenever that is called.
                            onRequestFinished();
                        }
                    });
                }

                public void onComplete() {
                    handler.post(new Runnable() {
                        public void run() {
                            hideProgress();
                            // A successful query always redraws first and then ends the request,
                            // in that order.
                            onDeviceChanged();
                            onRequestFinished();
                        }
                    });
                }
            });
        }
    }

    /**
     * Progress while a command runs; afterwards the page shows the light's state again (the old
     * one when the command failed).
     */
    protected BrandCallback commandCallback() {
        // Each call returns a fresh callback. Unlike loadDeviceStatus, this callback runs
        // onDeviceChanged after both errors and successes and never calls onRequestFinished.
        return new BrandCallback() {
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
            public void onError(final int code, final String message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        // Every command error produces a toast here, including codes that
                        // loadDeviceStatus keeps silent.
                        host.showToast(ErrorMessages.format(code, message));
                        onDeviceChanged();
                    }
                });
            }

            @Override
            public void onComplete() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        onDeviceChanged();
                    }
                });
            }
        };
    }

    /**
     * 更新设备名称及位置显示
     */
    @SuppressWarnings("ConstantConditions")
    public void refreshInfo() {
        // Returns without doing anything before a host is set or when no device was resolved. The
        // rename and location actions in showMenu call this after a successful change.
        if (device == null || host == null)
            return;

        host.setTitleText(device.getName());

        if (locationText != null)
            locationText.setText(device.getLocation().getLocateValue());
    }

    /**
     * Builds five entries in a fixed order: detail, rename, location, delete or unbind, and
     * cancel. The length of the colors array sets the item count. Needs a non-null device and a
     * registered hub device, because it compares their addresses.
     */
    protected MenuItem[] buildMenuItems() {
        final int
                color_base = activity.getResources().getColor(R.color.theme_main_blue),
                color_dangerous = 0x88ff0000,
                color_cancel = 0xff0000ff;
        final boolean is_main_dev = device.getAddr().equals(DeviceMgr.getHubDevice().getAddr());

        // Index i here is also the switch case below, so a new entry needs both a color and a
        // case. An index with no case keeps textRes 0 and action -1.
        final int[] colors = new int[]{
                color_base, color_base,
                color_base,
                color_dangerous, color_cancel
        };
        final MenuItem[] items = new MenuItem[colors.length];
        for (int i = 0; i < items.length; ++i) {
            items[i] = new MenuItem();
            items[i].color = colors[i];
            switch (i) {
                case 0:
                    items[i].textRes = R.string.cy_detail_info;
                    items[i].action = MenuItem.TYPE_GOTO_DETAIL_INFO;
                    break;
                case 1:
                    items[i].textRes = R.string.cy_modify_name;
                    items[i].action = MenuItem.TYPE_RENAME;
                    break;
                case 2:
                    items[i].textRes = R.string.cy_modify_location;
                    items[i].action = MenuItem.TYPE_MODIFY_LOCATION;
                    break;
                case 3:
                    // When the device's address equals the hub's address, the same delete action
                    // is labelled as unbinding. Any other device gets the delete-device label.
                    items[i].textRes = is_main_dev ? R.string.cy_unbound : R.string.cy_delete_device;
                    items[i].action = MenuItem.TYPE_DELETE_DEVICE;
                    break;
                case 4:
                    items[i].textRes = R.string.cy_cancel;
                    items[i].action = MenuItem.TYPE_CANCEL;
                    break;
            }
        }

        return items;
    }

    protected void showMenu(final View v) {
        if (device == null)
            return;

        // Computed again here because the click handler must choose between unbinding the hub and
        // plain deletion.
        final boolean is_main_dev = device.getAddr().equals(DeviceMgr.getHubDevice().getAddr());
        final MenuItem[] items = buildMenuItems();
        String[] menuOptions = new String[items.length];
        int[] colors = new int[items.length];
        // Labels and colors are copied in item order, so the index the popup reports points
        // straight back into items.
        for (int i = 0; i < items.length; ++i) {
            menuOptions[i] = activity.getString(items[i].textRes);
            colors[i] = items[i].color;
        }

        ActionPopupMenu popupMenu = new ActionPopupMenu(activity,
                0,
                new ActionPopupMenu.OnItemClickListener() {
                    @Override
                    public void onItemClick(PopupWindow window, int index) {
                        Log.w(tag, "onItemClick:" + index);
                        MenuItem i = items[index];
                        if (i == null)
                            return;

                        // An entry with its own handler replaces the built-in switch entirely. The
                        // handler receives the open window and decides itself whether to dismiss
                        // it.
                        if (i.handler != null) {
                            i.handler.perform(window, device);
                            return;
                        }

                        // Action -1 or any unknown value matches no case, so the popup stays open.
                        switch (i.action) {
                            case MenuItem.TYPE_RENAME:
                                // noRequest is false, so the new name goes through the SDK, and
                                // the title refreshes only after the SDK reports success.
                                showRenameDialog(device, false, new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshInfo();
                                    }
                                });
                                window.dismiss();
                                break;
                            case MenuItem.TYPE_DELETE_DEVICE:
                                // The popup closes before either confirmation dialog appears.
                                window.dismiss();
                                if (is_main_dev) {
                                    // The buttons are cancel and OK. Only the positive button
                                    // starts the unbind, and any other button just closes the
                                    // dialog.
                                    host.showDialog(null, null, activity.getString(R.string.cy_tips_sure_to_unbind_the_host),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(final DialogInterface dialog, int which) {
                                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                                        // The product code is passed as its decimal string.
                                                        UserSession.unbindHost(device.getChipId(),
                                                                String.valueOf(device.getProductCode()),
                                                                new BrandCallback() {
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
                                                                    public void onError(final int code, String text) {
                                                                        handler.post(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                hideProgress();
                                                                                // On failure a generic message appears and the page
                                                                                // stays open. On success the page is left through
                                                                                // onBackPressed.
                                                                                host.showToast(R.string.cy_tips_operate_failed);
                                                                                dialog.dismiss();
                                                                            }
                                                                        });
                                                                    }

                                                                    @Override
                                                                    public void onComplete() {
                                                                        handler.post(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                hideProgress();
                                                                                dialog.dismiss();
                                                                                host.showToast(R.string.cy_tips_operate_successed);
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
                                                    activity.getString(R.string.cy_ok)
                                            }).show();

                                    // Returning here skips the ordinary delete dialog below, which
                                    // is used only for devices that are not the hub.
                                    return;
                                }

                                showDeleteDialog(device);
                                break;
                            case MenuItem.TYPE_GOTO_DETAIL_INFO:
                                // The detail page is pushed before the popup is dismissed.
                                openDeviceDetail(device);
                                window.dismiss();
                                break;
                            case MenuItem.TYPE_MODIFY_LOCATION:
                                window.dismiss();
                                // As with rename, the change goes through the SDK, and location
                                // text refreshes only after success.
                                showLocationDialog(device, false, new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshInfo();
                                    }
                                });
                                break;
                            case MenuItem.TYPE_CANCEL:
                                window.dismiss();
                                break;
                        }
                    }
                }, colors, menuOptions);

        popupMenu.show(v);
    }

    /**
     * Empty hook, run on the UI thread after a status query completes, after a query that fails
     * with an offline code, and after every result of a commandCallback command. Subclasses redraw
     * the device state here.
     */
    protected void onDeviceChanged() {

    }

    /**
     * Empty hook, run on the UI thread once each loadDeviceStatus request ends, whether it failed
     * or completed.
     */
    protected void onRequestFinished() {

    }

    /**
     * One popup entry: a label resource, a text color, an action code read by showMenu's switch,
     * and an optional handler that takes the switch's place.
     */
    protected static class MenuItem {
        public static final int
                TYPE_CANCEL = 0,
                TYPE_GOTO_DETAIL_INFO = 1,
                TYPE_RENAME = 2,
                TYPE_MODIFY_LOCATION = 3,
                TYPE_DELETE_DEVICE = 4;

        public int textRes;
        /**
         * -1 means no built-in action, so showMenu ignores a tap on the entry unless handler is
         * set.
         */
        public int action = -1;
        public int color;
        /**
         * Shares its name with the fragment's Handler. Inside showMenu's listener, i.handler
         * refers to this field.
         */
        public MenuItemAction handler;

        public interface MenuItemAction {
            void perform(PopupWindow window, Device device);
        }
    }
}
