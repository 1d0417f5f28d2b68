package com.velleza.smartrobot.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TextInputLayout;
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
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WifiQrActivityTest {
    private AppStart start;

    @Before
    public void setUp() throws Exception {
        start = new AppStart();
    }

    @After
    public void tearDown() {
        start.stop();
    }

    /** Logs in and opens the Wi-Fi screen the way the home page's item does. */
    private Activity openWifi(int connectWay) throws Exception {
        Activity login = start.launch();
        start.logIn(login, "demo", "demo123");
        Activity main = start.next(login);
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
        Bitmap shown = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qr)).getDrawable()).getBitmap();
        int[] pixels = new int[shown.getWidth() * shown.getHeight()];
        shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(shown.getWidth(), shown.getHeight(), pixels)));
        assertEquals("Home,secret1", new MultiFormatReader().decode(bitmap).getText());
    }
}
