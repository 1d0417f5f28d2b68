/*
 * Collects a Wi-Fi name and password and, depending on the connect way passed in the intent,
 * either hands them to a QR code screen or starts configuring a device's Wi-Fi through its
 * hotspot. Two text watchers keep the action button enabled only while both trimmed fields are
 * non-empty. showWifiList asks WifiQrPermissions for access; startWifiScan lazily creates a list
 * dialog and calls onRefresh to switch Wi-Fi on and scan. A connectivity receiver, registered on
 * load and removed on destroy, keeps the dialog's current connection marked. In modes 1 and 2,
 * generating requests location permission through WifiQrPermissions instead of starting an
 * activity.
 */
package com.velleza.smartrobot.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.velleza.smartrobot.R;
import com.velleza.smartrobot.fragment.DeviceWifiConfigByHotspotDialogFragment;
import com.velleza.smartrobot.utils.ClickGuard;
import com.velleza.smartrobot.utils.DensityUtils;
import com.velleza.smartrobot.utils.InputLayoutHelper;
import com.velleza.smartrobot.utils.ViewUtils;
import com.velleza.smartrobot.utils.WifiAdmin;
import com.velleza.smartrobot.view.StatedButton;
import com.velleza.smartrobot.view.dialog.ListDialog;
import com.velleza.smarthome.cylife.FragmentHost;

import java.util.ArrayList;
import java.util.List;

public class WifiQrActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Obtained in onRefresh, so it is set only after the first scan attempt.
     */
    private WifiAdmin wifiUtils;
    /**
     * Acquired in onResume and released in onPause, only when it has been set.
     */
    private PowerManager.WakeLock wakeLock;
    private TextInputLayout wifiNameLayout, wifiPasswordLayout;
    private StatedButton wifiButton;
    /**
     * Read from the intent before view setup. Mode 0 generates a QR code, 1 and 2 configure a
     * device over its hotspot, and a missing extra falls back to 0.
     */
    private int connectWay = -1;
    /**
     * Index 0 is the grey disabled look and index 1 the enabled look in the primary colour.
     */
    private Drawable[] buttonBackgrounds = new Drawable[2];
    /**
     * Created on the first scan and reused afterwards. The receiver and onRefresh both touch it.
     */
    private ListDialog wifiListDialog = null;
    /**
     * True only for a scan started from startWifiScan. It decides whether the loading view is
     * shown and then stopped.
     */
    private boolean scanning;
    /**
     * Passed to the Wi-Fi scan and cleared of all callbacks and messages when the list dialog
     * closes.
     */
    private Handler handler = new Handler();
    private ClickGuard clickGuard;

    /**
     * Reacts only to connectivity changes while the list dialog exists, re-marking the connected
     * network in the list.
     */
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && null != wifiListDialog) {
                WifiInfo info = wifiUtils.getConnectionInfo();
                if (null != info) {
                    wifiListDialog.update(info);
                    wifiListDialog.notifyDataSetChanged();
                }
            }
        }
    };
    ProgressDialog progressDialog = null;

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_wifi_qr);
        wifiNameLayout = (TextInputLayout) ViewUtils.findView(this, R.id.input_wifi_name);
        wifiPasswordLayout = (TextInputLayout) ViewUtils.findView(this, R.id.input_wifi_password);
        wifiButton = (StatedButton) ViewUtils.findView(this, R.id.btn_generateWifiQr);


        initToolbar2();
        setToolbarBackground(getResources().getColor(R.color.toolbar_bgcolor));
        buttonBackgrounds[0] = StatedButton.parseSescribedBackgroundDrawable(this, "$shape{'Shape':'rectangle','SolidColor':'#768282','CornersRadius':['5dp']}");
        buttonBackgrounds[1] = StatedButton.parseSescribedBackgroundDrawable(this, "$shape{'Shape':'rectangle','SolidColor':'#2A48FF','CornersRadius':['5dp']}");
        ((GradientDrawable) buttonBackgrounds[1]).setColor(getResources().getColor(R.color.colorPrimary));

        // The button starts disabled because both fields are empty at this point.
        wifiButton.setEnabled(false);
        wifiButton.setBackgroundDrawable(buttonBackgrounds[0]);

        // A negative offset of 4 dp, applied to both layouts, moves their error text upward.
        final int top = -DensityUtils.dpToPx(activity, 4.0F);

        InputLayoutHelper.adjustErrorLayout(wifiNameLayout, top);
        InputLayoutHelper.adjustErrorLayout(wifiPasswordLayout, top);

        wifiNameLayout.setErrorEnabled(true);
        wifiPasswordLayout.setErrorEnabled(true);


        // Shows the "must not be empty" error while the trimmed name is empty, so "   " counts as
        // empty. It then re-checks both fields to enable or disable the button.
        wifiNameLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = s.toString().trim();
                if (TextUtils.isEmpty(value)) {
                    wifiNameLayout.setErrorEnabled(true);
                    wifiNameLayout.setError(recordState(R.string.wifi_name));
                } else {
                    wifiNameLayout.setErrorEnabled(false);
                    wifiNameLayout.setError(null);
                }

                // Both watchers run the same two-field check, so the button state is correct
                // whichever field changes last.
                if (TextUtils.isEmpty(wifiNameLayout.getEditText().getText().toString().trim()) || TextUtils.isEmpty(wifiPasswordLayout.getEditText().getText().toString().trim())) {
                    wifiButton.setEnabled(false);
                    wifiButton.setBackgroundDrawable(buttonBackgrounds[0]);
                } else {
                    wifiButton.setEnabled(true);
                    wifiButton.setBackgroundDrawable(buttonBackgrounds[1]);
                }

            }
        });

        // Mirrors the name watcher for the password field.
        wifiPasswordLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = s.toString().trim();
                if (TextUtils.isEmpty(value)) {
                    wifiPasswordLayout.setErrorEnabled(true);
                    wifiPasswordLayout.setError(recordState(R.string.wifi_password));
                } else {
                    wifiPasswordLayout.setErrorEnabled(false);
                    wifiPasswordLayout.setError(null);
                }


                if (TextUtils.isEmpty(wifiNameLayout.getEditText().getText().toString().trim()) || TextUtils.isEmpty(wifiPasswordLayout.getEditText().getText().toString().trim())) {
                    wifiButton.setEnabled(false);
                    wifiButton.setBackgroundDrawable(buttonBackgrounds[0]);
                } else {
                    wifiButton.setEnabled(true);
                    wifiButton.setBackgroundDrawable(buttonBackgrounds[1]);
                }
            }
        });


        // Registered here and unregistered in onDestroy.
        registerReceiver(wifiStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != wakeLock) {
            wakeLock.acquire();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != wakeLock) {
            wakeLock.release();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the value is in place for any view setup the base class
        // runs during creation, including initToolbar2.
        connectWay = getIntent().getIntExtra("DeviceWifiConnectWay", 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // After the base handling, the result is passed to WifiQrPermissions, which decides what
        // to run.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WifiQrPermissions.onWifiPermissionResult(this, requestCode, grantResults);
    }

    /**
     * Wraps the scan in a runnable so it runs immediately when scanning is allowed; on Android 6.0
     * and later with location off, the location dialog is shown instead.
     */
    void startWifiScan(final View clicked) {
        Runnable scannable = new Runnable() {
            @Override
            public void run() {
                clickGuard = ClickGuard.forView(clicked);
                // Choosing a network writes its name into the name field, which in turn fires the
                // name watcher and updates the button.
                if (null == wifiListDialog) {
                    wifiListDialog = new ListDialog(activity, new ListDialog.ItemClickListener() {
                        @Override
                        public void onItem(String wifi) {
                            wifiNameLayout.getEditText().setText(wifi);
                        }
                    });
                    wifiListDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Dropping pending handler work on dismiss stops queued scan callbacks
                            // from reaching the closed dialog.
                            handler.removeCallbacksAndMessages(null);
                        }
                    });
                }
                if (null != wifiListDialog && !wifiListDialog.isShowing()) {
                    wifiListDialog.show();
                }

                // Must be set before onRefresh so that this first scan shows the loading view.
                scanning = true;
                onRefresh();
            }
        };

        // scanning for networks needs the location service from Android 6.0 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (WifiAdmin.isLocationEnabled(this)) {
                scannable.run();
            } else {
                showLocationDialog();
            }
        } else {
            scannable.run();
        }
    }

    private void showLocationDialog() {
        final String tips = activity.getString(R.string.tips_open_location_service_to_scan_wifi);
        final SpannableString styledText = new SpannableString(tips);
        // The tip text must contain '[' before ']'. For "Open [GPS] now", start is 5 and end is 9,
        // so the span covers 5 to 10, the text "[GPS]".
        int start = tips.indexOf('[');
        int end = tips.indexOf(']');

        // highlight the bracketed part of the tip in red
        styledText.setSpan(new ForegroundColorSpan(0xffff0000), start, end + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // The positive button opens location settings. Either button dismisses the dialog.
        FragmentHost.dialogs(this).showDialog(null, getString(R.string.cy_tips), styledText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            WifiAdmin.openLocationSettings(activity);
                        }
                        dialog.dismiss();
                    }
                },
                new int[]{R.string.cy_cancel, R.string.to_setting}).show();
    }

    public void showWifiList(View clicked) {
        // The keyboard is hidden before the permission request, so it does not cover the dialog
        // that follows.
        inputMethodManager.hideSoftInputFromWindow(clicked.getWindowToken(), 0);
        WifiQrPermissions.requestWifiClick(this, clicked);
    }

    @Override
    public void onRefresh() {
        wifiUtils = WifiAdmin.getInstance(this);
        wifiListDialog.setTitle(R.string.tips_opening_wifi_service);
        if (wifiUtils.openWifi()) {
            postDelayed3(new Runnable() {
                @Override
                public void run() {
                    wifiListDialog.setTitle(R.string.tips_scanning_wifi_network);
                    // The loading view appears only for the scan started by startWifiScan.
                    if (scanning) {
                        wifiListDialog.startLoadingView();
                    }
                    wifiUtils.scanWifi(activity, handler, new WifiAdmin.WifiScanCallback() {
                        @Override
                        public void onSuccess() {
                            if (scanning) {
                                wifiListDialog.stopLoadingView();
                                scanning = false;
                            }
                            // Copies SSID and BSSID of each scan result into the app's own
                            // WifiInfo list, keeping duplicates and the scan order.
                            List<ScanResult> wifiResults = wifiUtils.getScanResults();
                            List<com.velleza.smartrobot.entity.WifiInfo> infos = new ArrayList<>();

                            if (null != wifiResults && wifiResults.size() > 0) {
                                com.velleza.smartrobot.entity.WifiInfo wifiInfo;
                                for (ScanResult scanResult : wifiResults) {
                                    wifiInfo = new com.velleza.smartrobot.entity.WifiInfo();
                                    wifiInfo.SSID = scanResult.SSID;
                                    wifiInfo.BSSID = scanResult.BSSID;
                                    infos.add(wifiInfo);
                                }
                                wifiListDialog.setAdater(infos);

                                // Marks the network the phone is currently connected to, if any.
                                WifiInfo connectionInfo = wifiUtils.getConnectionInfo();
                                if (null != connectionInfo) {
                                    wifiListDialog.update(connectionInfo);
                                }
                                wifiListDialog.setTitle(R.string.wifi_list);
                            } else {
                                // An empty or missing result list only changes the title, and the
                                // previous adapter data stays.
                                wifiListDialog.setTitle(R.string.tips_not_find_any_wifi_network);
                            }
                            wifiListDialog.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure() {
                            if (scanning) {
                                wifiListDialog.stopLoadingView();
                                scanning = false;
                            }
                            wifiListDialog.setTitle(R.string.tips_not_find_any_wifi_network);
                            wifiListDialog.notifyDataSetChanged();
                        }
                    });
                }
            }, 100L);
        } else {
            // If Wi-Fi cannot be switched on, the scan is abandoned and scanning is cleared.
            scanning = false;
            wifiListDialog.setTitle(R.string.tips_can_not_open_wifi_service);
        }
    }

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        // Uses wifiButton, so it must run after the button is bound. A connectWay other than 0, 1
        // or 2 keeps the default title.
        switch (connectWay) {
            case 0:
                toolbarTitle.setText(R.string.wifi_qr);
                break;
            case 1:
            case 2:
                toolbarTitle.setText(R.string.wifi_connection);
                wifiButton.setText(R.string.config_device_wifi);
                break;
        }
    }


    void startHotspotConfig() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Passes the trimmed name and password to the hotspot configuration dialog.
                DeviceWifiConfigByHotspotDialogFragment.Companion.show(activity, wifiNameLayout.getEditText().getText().toString().trim(), wifiPasswordLayout.getEditText().getText().toString().trim(), 8191);
            }
        };

        // Same location-service gate as startWifiScan.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (WifiAdmin.isLocationEnabled(this)) {
                runnable.run();
            } else {
                showLocationDialog();
            }
        } else {
            runnable.run();
        }
    }

    public void generateWifiQr(View starter) {
        // Clearing focus before reading ends any editing still in progress on either field.
        wifiNameLayout.getEditText().clearFocus();
        wifiPasswordLayout.getEditText().clearFocus();
        String wifiName = wifiNameLayout.getEditText().getText().toString().trim();
        String wifiPassword = wifiPasswordLayout.getEditText().getText().toString().trim();

        // An empty name aborts silently; the button is normally disabled in that case.
        if (TextUtils.isEmpty(wifiName)) {
            return;
        } else if (TextUtils.isEmpty(wifiPassword)) {
            wifiPassword = "";
        }

        Intent intent = null;
        switch (connectWay) {
            case 0:
                intent = new Intent(activity, ScanWifiQrActivity.class);
                // The QR payload is the name and password joined by a comma. For example, "Home"
                // and "pass1" become "Home,pass1".
                intent.putExtra("WifiQrCode", wifiName + "," + wifiPassword);
                break;
            // Cases 1 and 2 configure the device's Wi-Fi through its hotspot. They only request
            // the location permission and build no intent.
            case 1:
            case 2:
                WifiQrPermissions.requestWifiLocation(this);
                break;
        }

        if (null != intent) {
            startActivityWithAnimation(intent);
        }
    }

    /**
     * Formats the "must not be empty" tip with the named field, for example the Wi-Fi name or
     * password.
     */
    private String recordState(int rid) {
        return String.format(getString(R.string.tips_not_be_null), getString(rid));
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration made during loading. Any exception, such as the one Android
        // throws for a receiver that is not registered, is printed and destruction continues.
        try {
            unregisterReceiver(wifiStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
