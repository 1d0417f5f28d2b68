/*
 * Wraps the WifiManager in one app-wide instance: turning Wi-Fi on and off, scanning with a
 * timeout, adding and joining a network, and reading connection details. A scan registers a
 * one-shot receiver; whichever of the results broadcast and the 10 s timeout comes first
 * unregisters it, copies the results into the shared list and calls back, and the other then stops
 * at the failed unregister. The location helpers and the reachability check are static and do not
 * use the instance.
 */
package com.velleza.smartrobot.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.Settings;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi helper: scanning, joining a network and its connection details.
 */
public class WifiAdmin {
    /**
     * Created lazily under the class lock and holding only the application context, so it does not
     * keep an Activity alive.
     */
    private static WifiAdmin instance;
    public WifiManager mWifiManager;
    private final Context context;
    /**
     * Filled by finishScan; getScanResults hands out this same list, so a later scan changes what
     * earlier callers hold.
     */
    private final List<ScanResult> scanResults = new ArrayList<>();

    public interface WifiScanCallback {
        void onSuccess();

        void onFailure();
    }

    public static synchronized WifiAdmin getInstance(Context context) {
        // The application context is stored, not the caller's context.
        if (instance == null) instance = new WifiAdmin(context.getApplicationContext());
        return instance;
    }

    private WifiAdmin(Context context) {
        this.context = context;
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public boolean openWifi() {
        // setWifiEnabled is only called when Wi-Fi is off; true means it is already on or the
        // request was accepted.
        return mWifiManager.isWifiEnabled() || mWifiManager.setWifiEnabled(true);
    }

    public void closeWifi() {
        if (mWifiManager.isWifiEnabled()) mWifiManager.setWifiEnabled(false);
    }

    /**
     * Starts a scan; when the results are ready (or after 10 s) callback runs on handler's
     * thread and getScanResults holds them.
     */
    public void scanWifi(Context activity, final Handler handler, final WifiScanCallback callback) {
        // A one-element array lets the timeout Runnable refer to the receiver that is created
        // after it.
        final BroadcastReceiver[] receiver = new BroadcastReceiver[1];
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                finishScan(receiver[0], callback, false);
            }
        };
        receiver[0] = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The pending timeout is cancelled as soon as results arrive.
                handler.removeCallbacks(timeout);
                finishScan(this, callback, true);
            }
        };
        // Registering with handler makes onReceive run on that handler's thread, the same one that
        // runs the timeout, so the two never run at the same time.
        context.registerReceiver(receiver[0], new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION), null, handler);
        handler.postDelayed(timeout, 10000);
        // When startScan refuses, the timeout is posted to run right away instead of after 10 s,
        // which reports failure.
        if (!mWifiManager.startScan()) {
            handler.removeCallbacks(timeout);
            handler.post(timeout);
        }
    }

    private void finishScan(BroadcastReceiver receiver, WifiScanCallback callback, boolean received) {
        try {
            // Only the first finisher gets past this; a second call throws
            // IllegalArgumentException because the receiver is already gone, and returns without
            // calling back again.
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            return; // already finished
        }
        scanResults.clear();
        List<ScanResult> results = mWifiManager.getScanResults();
        // The system's latest results are copied even on timeout, but only onFailure is called in
        // that case.
        if (results != null) scanResults.addAll(results);
        // Success needs both the broadcast and at least one network in the results.
        if (received && !scanResults.isEmpty()) callback.onSuccess();
        else callback.onFailure();
    }

    public List<ScanResult> getScanResults() {
        return scanResults;
    }

    public int getCurrentNetworkId() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        // -1 when there is no connection info; WifiInfo itself reports -1 when not on a network.
        return info == null ? -1 : info.getNetworkId();
    }

    /**
     * type 1 is an open network, 3 a WPA one.
     */
    public WifiConfiguration createConfiguration(String ssid, String password, int type, String tag) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects text SSIDs and keys wrapped in double quotes.
        config.SSID = "\"" + ssid + "\"";
        // Any type other than 3 is set up as open, with no key management.
        if (type == 3) {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return config;
    }

    public void addAndEnableNetwork(WifiConfiguration config) {
        int id = mWifiManager.addNetwork(config);
        // addNetwork returns -1 when the system refuses the configuration.
        config.networkId = id;
        // Passing true disables the other saved networks, so the device tries to join this one.
        mWifiManager.enableNetwork(id, true);
    }

    public boolean isConnectedTo(String ssid) {
        WifiInfo info = mWifiManager.getConnectionInfo();
        // getSSID returns a text SSID wrapped in quotes, so the quoted form is compared.
        return info != null && ("\"" + ssid + "\"").equals(info.getSSID());
    }

    public DhcpInfo getDhcpInfo() {
        return mWifiManager.getDhcpInfo();
    }

    public WifiInfo getConnectionInfo() {
        return mWifiManager.getConnectionInfo();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either GPS or network location counts as on; scan results can come back empty while
        // location is off.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static void openLocationSettings(Activity activity) {
        // Opens the system location settings screen; nothing reports back whether the user turned
        // location on.
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * True when host answers within 3 s.
     */
    public static boolean ping(String host) {
        try {
            // Name lookup and isReachable can block for seconds, so call this off the main thread;
            // any exception, such as an unknown host, gives false.
            return InetAddress.getByName(host).isReachable(3000);
        } catch (Exception e) {
            return false;
        }
    }
}
