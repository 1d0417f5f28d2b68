package com.velleza.smartrobot.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.velleza.smartrobot.AppStart;
import com.velleza.smartrobot.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.Collections;
import java.util.concurrent.Callable;

import stubs.robot.Hotspot;

/**
 * Native graphics give the QR bitmap real pixels, which the ZXing decode in
 * qrCodeCarriesTheNetwork needs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WifiQrActivityTest {
    private AppStart start;
    /**
     * tearDown stops it after every test, although only the hotspot test starts it.
     */
    private final Hotspot hotspot = new Hotspot();

    @Before
    public void setUp() throws Exception {
        start = new AppStart();
    }

    @After
    public void tearDown() {
        hotspot.stop();
        start.stop();
    }

    /** Logs in and opens the Wi-Fi screen the way the home page's item does. */
    private Activity openWifi(int connectWay) throws Exception {
        Activity login = start.launch();
        start.logIn(login, "demo", "demo123");
        Activity main = start.next(login);
        // The DeviceWifiConnectWay extra picks which path the generate button takes.
        main.startActivity(new Intent(main, WifiQrActivity.class).putExtra("DeviceWifiConnectWay", connectWay));
        Activity wifi = start.next(main);
        ((TextInputLayout) wifi.findViewById(R.id.input_wifi_name)).getEditText().setText("Home");
        ((TextInputLayout) wifi.findViewById(R.id.input_wifi_password)).getEditText().setText("secret1");
        return wifi;
    }

    /** The entered network shows as the QR code "ssid,pwd" for the robot's camera. */
    @Test
    public void qrCodeCarriesTheNetwork() throws Exception {
        Activity wifi = openWifi(0);
        wifi.findViewById(R.id.btn_generateWifiQr).performClick();
        Activity qr = start.next(wifi);
        // Decodes the bitmap actually shown, so the check covers the drawn code and not just the
        // string handed to the encoder.
        Bitmap shown = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qr)).getDrawable()).getBitmap();
        // One ARGB int per pixel, row by row with a stride equal to the width, as
        // RGBLuminanceSource reads them.
        int[] pixels = new int[shown.getWidth() * shown.getHeight()];
        shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(shown.getWidth(), shown.getHeight(), pixels)));
        assertEquals("Home,secret1", new MultiFormatReader().decode(bitmap).getText());
    }

    /** Connect way 1 configures the robot's Wi-Fi as well: the button opens the hotspot setup. */
    @Test
    public void connectWayOneOpensTheHotspotSetup() throws Exception {
        // Android gives Wi-Fi scan results only while location is on, so GPS is reported enabled
        // before the screen opens.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AppCompatActivity setup = (AppCompatActivity) openWifi(1);
        setup.findViewById(R.id.btn_generateWifiQr).performClick();
        start.allowPermissions(setup);
        // Fragment transactions commit asynchronously, so a short idle lets the dialog attach
        // before it is looked up by its tag.
        AppStart.idle(200);
        assertNotNull(setup.getSupportFragmentManager().findFragmentByTag("DeviceWifiConfigByHotspotDialogFragment"));
    }

    /** Through the robot's hotspot: the phone finds it, joins it and writes the network to the robot. */
    @Test
    public void hotspotSendsTheNetworkToTheRobot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Uri address = Uri.parse("tcp://" + app.getString(R.string.setting_robot_hotspot));
        hotspot.start(address.getPort());
        final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        final String robotAp = "CTIZ#AP_000001";
        // The only scan result carries the robot's access point name, which the app must find and
        // join.
        ScanResult ap = new ScanResult();
        ap.SSID = robotAp;
        shadowOf(wifi).setScanResults(Collections.singletonList(ap));
        shadowOf(wifi).setStartScanSucceeds(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        Activity setup = openWifi(2);
        setup.findViewById(R.id.btn_generateWifiQr).performClick();
        start.allowPermissions(setup);
        // the phone joins the hotspot once the app has enabled its network; the robot is the gateway
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
                    // WifiConfiguration stores an SSID inside double quotes, so the match adds
                    // them.
                    if (c.SSID.equals("\"" + robotAp + "\"")) return true;
                }
                return false;
            }
        });
        // Once the network is configured, the phone is made to report that it is on the hotspot.
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID(robotAp);
        shadowOf(wifi).setConnectionInfo(joined);
        DhcpInfo dhcp = new DhcpInfo();
        byte[] gateway = InetAddress.getByName(address.getHost()).getAddress();
        dhcp.gateway = (gateway[0] & 0xff) | (gateway[1] & 0xff) << 8 | (gateway[2] & 0xff) << 16 | (gateway[3] & 0xff) << 24;
        shadowOf(wifi).setDhcpInfo(dhcp);

        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !hotspot.received().isEmpty();
            }
        });
        // The robot receives the network as one single-quoted, JSON-like string holding the name
        // and password entered in openWifi.
        assertEquals("{'ssid':'Home','pwd':'secret1'}", hotspot.received().get(0));
    }
}
