/*
 * Shows up to three channels of a touch switch, with editable channel names and open-all and
 * close-all buttons. onCreateView binds the views, hides every row and queries the switch's key
 * infos. When that query completes it shows one row per reported key, labels each one and loads
 * the device status. onDeviceChanged copies the three switch statuses onto the toggles without
 * sending commands. Toggle changes, the two all-buttons and name edits each send a command whose
 * BrandCallback posts UI updates through handler. When device is null no listeners are bound and
 * the view is made invisible.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.callback.BrandCallback;
import com.quavarel.mobile.sdk.dev.DumbDevice;
import com.quavarel.mobile.sdk.dev.SwitchKey;
import com.quavarel.mobile.sdk.dev.TouchSwitch;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.util.DensityUtil;

/**
 * Touch Switch Control Fragment.
 * 触摸开关
 */
public class TouchSwitchControlFragment extends BaseDeviceControlFragment implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TouchSwitch touchSwitch;            // TouchSwitch instance
    private Button openAllButton;               // 通通打开 button
    private Button closeAllButton;              // 通通关闭 button
    /**
     * Both arrays are indexed by channel minus one and hold at most three keys.
     */
    private TextView[] keyNameViews = new TextView[3]; // 三个按键
    private SwitchCompat[] keySwitches = new SwitchCompat[3]; // 三个按键
    /**
     * Filled with the 1-based channel number, giving the default label of each row.
     */
    private String channelFormat;               // 通道名称格式串

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflateView(inflater, R.layout.cy_fragment_controller_touch_switch);

        // Initialize view components
        keyNameViews[0] = (TextView) rootView.findViewById(R.id.tv_key_name1);
        keyNameViews[1] = (TextView) rootView.findViewById(R.id.tv_key_name2);
        keyNameViews[2] = (TextView) rootView.findViewById(R.id.tv_key_name3);
        keySwitches[0] = (SwitchCompat) rootView.findViewById(R.id.switch_key1);
        keySwitches[1] = (SwitchCompat) rootView.findViewById(R.id.switch_key2);
        keySwitches[2] = (SwitchCompat) rootView.findViewById(R.id.switch_key3);
        openAllButton = (Button) rootView.findViewById(R.id.btn_open_all);
        closeAllButton = (Button) rootView.findViewById(R.id.btn_close_all);

        // A null device passes this cast and takes the invisible-view branch below.
        touchSwitch = (TouchSwitch) device;
        channelFormat = activity.getString(R.string.cy_format_switch_channel);

        if (touchSwitch != null) {
            // Bind listeners
            openAllButton.setOnClickListener(this);
            closeAllButton.setOnClickListener(this);
            for (int i = 0; i < keySwitches.length; i++) {
                keyNameViews[i].setOnClickListener(this);
                keySwitches[i].setOnCheckedChangeListener(this);
                // A null name makes each row show only its channel label until real names arrive.
                setKeyName(i, null); // Initialize key name
            }
            // All rows stay hidden until the query reports how many keys the switch has.
            setKeyCount(0); // Initialize count

            // 查询开关
            SwitchKey.querySwitchKeyInfos(touchSwitch, new BrandCallback() {
                @Override
                public void onStart() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            host.showProgress(activity.getString(R.string.cy_loading));
                        }
                    });
                }

                @Override
                public void onError(final int code, final String msg) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            host.hideProgress();
                            host.showToast(ErrorMessages.format(code, msg));
                        }
                    });
                }

                @Override
                public void onComplete() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            host.hideProgress();
                            // The number of visible rows equals the number of keys reported; for
                            // example, two keys show rows 1 and 2 and keep row 3 gone.
                            setKeyCount(touchSwitch.switchKeys.length);
                            for (SwitchKey key : touchSwitch.switchKeys) {
                                // Channels are 1-based, so channel 1 labels index 0.
                                setKeyName(key.channel - 1, key.name);
                            }
                            // Status is loaded only after the key infos arrive, so the toggles are
                            // set on rows that are already visible and named.
                            loadDeviceStatus();
                        }
                    });
                }
            });
        } else {
            rootView.setVisibility(View.INVISIBLE); // Hide view
        }
        return rootView;
    }

    @Override
    protected void onDeviceChanged() {
        // Only shows the reported status; setKeyChecked keeps it from sending commands.
        setKeyChecked(0, touchSwitch.getSwitchStatus1() == DumbDevice.SwitchStatus.ON);
        setKeyChecked(1, touchSwitch.getSwitchStatus2() == DumbDevice.SwitchStatus.ON);
        setKeyChecked(2, touchSwitch.getSwitchStatus3() == DumbDevice.SwitchStatus.ON);
    }

    /**
     * For example, name "Lamp" at index 0 gives "Lamp(" plus channel 1's label plus ")", while a
     * null or empty name gives the channel label alone.
     */
    private void setKeyName(int index, String name) {
        String channel = String.format(channelFormat, index + 1);
        keyNameViews[index].setText(TextUtils.isEmpty(name) ? channel : name + "(" + channel + ")");
    }

    private void setKeyChecked(int index, boolean enabled) {
        // The listener is detached while setChecked runs; otherwise the programmatic change would
        // reach onCheckedChanged and send an open or close command.
        keySwitches[index].setOnCheckedChangeListener(null);
        keySwitches[index].setChecked(enabled);
        keySwitches[index].setOnCheckedChangeListener(this);
    }

    /**
     * 显示开关数量, 其他的隐藏。
     *
     * @param i 显示的开关数量
     */
    private void setKeyCount(int i) {
        for (int j = 0; j < keySwitches.length; j++) {
            // Rows below the count are shown and the rest become GONE, freeing their layout space;
            // for example, a count of 0 hides all three rows.
            keyNameViews[j].setVisibility(j < i ? View.VISIBLE : View.GONE);
            keySwitches[j].setVisibility(j < i ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 编辑开关名称
     *
     * @param key {@link SwitchKey}
     */
    private void editKeyName(final SwitchKey key) {
        // A null key entry opens no dialog.
        if (key == null) return;
        final AppCompatEditText input = new AppCompatEditText(activity);
        input.setText(key.name);
        // 24 dp, applied later as the input's left and right margins.
        int padding = DensityUtil.dp2px(activity, 24);
        host.showDialog(
                input,
                getString(R.string.cy_modify_touch_key_name), null, // Titles
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Confirm button clicked
                            String name = input.getEditableText().toString().trim();
                            // The name is trimmed first, so input made only of spaces is rejected
                            // and the dialog closes without sending anything.
                            if (TextUtils.isEmpty(name)) { // check for null
                                host.showToast(R.string.cy_tips_input_not_null);
                                dialog.dismiss();
                            } else {
                                // submit new key name
                                key.modifyName(touchSwitch, name, new BrandCallback() {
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
                                    public void onError(final int code, final String msg) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                host.hideProgress();
                                                host.showToast(ErrorMessages.format(code, msg));
                                                dialog.dismiss();
                                                // A second, generic failure toast follows the
                                                // formatted error toast after 200 ms.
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
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                hideProgress();
                                                dialog.dismiss();
                                                host.showToast(R.string.cy_tips_operate_successed);
                                                // After success the row label is rebuilt from
                                                // key.name and the key's 1-based channel.
                                                setKeyName(key.channel - 1, key.name);
                                            }
                                        });
                                    }
                                });
                            }
                        } else {
                            dialog.dismiss();
                        }
                    }
                }, // Callbacks
                new int[]{R.string.cy_cancel, R.string.cy_ok}).show();
        // Done and show dialog

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) input.getLayoutParams();
        params.leftMargin = padding;
        params.rightMargin = padding;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_key_name1) {
            // switchKeys is indexed directly; the name rows become visible only for keys the query
            // reported.
            editKeyName(touchSwitch.switchKeys[0]);
        } else if (id == R.id.tv_key_name2) {
            editKeyName(touchSwitch.switchKeys[1]);
        } else if (id == R.id.tv_key_name3) {
            editKeyName(touchSwitch.switchKeys[2]);
        } else if (id == R.id.btn_open_all) {
            // On success the toggles are redrawn from the device's status; on error only a toast
            // appears and the toggles stay as they are.
            touchSwitch.openAll(new BrandCallback() {
                @Override
                public void onStart() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            host.showProgress("");
                        }
                    });
                }

                @Override
                public void onError(final int code, final String msg) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            host.hideProgress();
                            host.showToast(ErrorMessages.format(code, msg));
                        }
                    });
                }

                @Override
                public void onComplete() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            host.hideProgress();
                            onDeviceChanged();
                        }
                    });
                }
            });
        } else if (id == R.id.btn_close_all) {
            // Mirrors open-all: toggles are redrawn only after a successful close-all.
            touchSwitch.closeAll(new BrandCallback() {
                @Override
                public void onStart() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            host.showProgress("");
                        }
                    });
                }

                @Override
                public void onError(final int code, final String msg) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            host.hideProgress();
                            host.showToast(ErrorMessages.format(code, msg));
                        }
                    });
                }

                @Override
                public void onComplete() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            host.hideProgress();
                            onDeviceChanged();
                        }
                    });
                }
            });
        }
    }

    /**
     * Fires only for user changes, because setKeyChecked detaches this listener during
     * programmatic updates.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        BrandCallback callback = new BrandCallback() {
            @Override
            public void onStart() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        host.showProgress("");
                    }
                });
            }

            @Override
            public void onError(final int code, final String msg) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        host.hideProgress();
                        host.showToast(ErrorMessages.format(code, msg));
                        // On failure the toggles are reset from the device's status, which undoes
                        // the user's flip if the device did not change.
                        onDeviceChanged();
                    }
                });
            }

            @Override
            public void onComplete() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        host.hideProgress();
                        onDeviceChanged();
                    }
                });
            }
        };
        // The view id decides which of the three channels gets the command; isChecked decides open
        // or close.
        int id = buttonView.getId();
        if (id == R.id.switch_key1) {
            if (isChecked) {
                touchSwitch.openSwitch1(callback);
            } else {
                touchSwitch.closeSwitch1(callback);
            }
        } else if (id == R.id.switch_key2) {
            if (isChecked) {
                touchSwitch.openSwitch2(callback);
            } else {
                touchSwitch.closeSwitch2(callback);
            }
        } else if (id == R.id.switch_key3) {
            if (isChecked) {
                touchSwitch.openSwitch3(callback);
            } else {
                touchSwitch.closeSwitch3(callback);
            }
        }
    }
}
