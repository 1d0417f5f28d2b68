package com.velleza.smartrobot.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.utils.QrCodeUtils;
import com.velleza.smartrobot.utils.ViewUtils;

import java.io.File;

/**
 * Shows the Wi-Fi QR code ("ssid,password", extra "WifiQrCode") for the robot's camera to scan,
 * so the robot joins that network.
 */
public class ScanWifiQrActivity extends BaseActivity {

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        toolbarTitle.setText(R.string.wifi_qr);
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_scan_wifi_qr);
        initToolbar2();
        setToolbarBackground(getResources().getColor(R.color.toolbar_bgcolor));
        ImageView qrView = ViewUtils.findView(this, R.id.iv_qr);
        // Three quarters of the screen width, e.g. 810 px on a 1080 px screen.
        int size = VellezaConfig.getObject(VellezaConfig.Config.ScreenWidth, Integer.class) * 3 / 4;
        String path = new File(getCacheDir(), "wifi_qr.png").getAbsolutePath();
        if (QrCodeUtils.saveToFile(getIntent().getStringExtra("WifiQrCode"), size, size, null, path)) {
            qrView.setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }
}
