/*
 * Scans a QR code with a ZXingView and hands each decoded string to the fragment passed through
 * addFragment. The camera starts in onStart and recognition starts in onResume. The camera stops
 * in onStop. A result the fragment rejects restarts scanning at once; otherwise the fragment
 * restarts it by running the supplied runnable. If the camera cannot open, a toast is shown and
 * the activity finishes after a one-second timer.
 */
package com.velleza.smartrobot.activity;

import android.app.Service;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.core.ScanBoxView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.velleza.smarthome.cylife.ui.fragments.BaseSmartHomeFragment;
import com.velleza.smarthome.cylife.ui.fragments.BindHostByScanningQrCodeFragment;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.view.StatedButton;

/**
 * 扫码界面，扫码结果交给BindHostByScanningQrCodeFragment处理
 */
public class CyScanQrCodeActivity extends BaseCySmartHomeActivity {
    private boolean flashlightOn = false;
    private QRCodeView zxingView;
    private CountDownTimer finishTimer = null;
    private BindHostByScanningQrCodeFragment bindHostFragment;

    @Override
    protected void addFragment(BaseSmartHomeFragment fragment) {
        super.addFragment(fragment);
        // The scan delegate calls this field for every result. Any fragment that is not a
        // BindHostByScanningQrCodeFragment makes this cast throw ClassCastException.
        bindHostFragment = (BindHostByScanningQrCodeFragment) fragment;
    }

    @Override
    public void setContentView(int layoutResID) {
        // The requested layout id is ignored, so this screen always inflates its own scan layout.
        super.setContentView(R.layout.activity_cy_scan_qr_code);
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        super.loadViewAndDataAfterOnCreate(savedInstanceState);
        uiCallbacks.setTitle(R.string.qr_scanning);

        flashlightOn = false;

        // 获取ZxingView UI对象
        zxingView = (ZXingView) findViewById(R.id.zxingview);

        // 按屏幕高度调整扫码框大小及距离屏幕上方位置
        int height = VellezaConfig.getObject(VellezaConfig.Config.ScreenHeight, int.class);
        ScanBoxView scanBoxView = zxingView.getScanBoxView();
        // Width and height of the scan box are 30% of the screen height, and its top sits at 35%.
        // For a 1920-pixel screen that gives a 576-pixel square starting 672 pixels down.
        scanBoxView.setBarcodeRectHeight((int)(height * 0.3));
        zxingView.getScanBoxView().setRectWidth((int)(height * 0.3));
        zxingView.getScanBoxView().setTopOffset((int)(height * 0.35));

        // 获取扫码结果
        zxingView.setDelegate(new QRCodeView.Delegate() {
            @Override
            public void onScanQRCodeSuccess(final String result) {
                Log.e(tag,"result:"+result);
                // Recognition stops before the fragment is called, so no further results arrive
                // while it handles this one.
                zxingView.stopSpot();
                vibrate2();  // 震动提示

                // 将扫码结果传递给Fragment处理
                boolean valid = bindHostFragment.handleScanResult(result, new Runnable() {
                    @Override
                    public void run() {
                        zxingView.startCamera();
                        zxingView .showScanRect();
                        zxingView.startSpot();
                        zxingView.startSpotAndShowRect();
                    }
                });
                // A false return means scanning restarts immediately. On true, restarting waits
                // until the fragment runs the runnable above.
                if (!valid) {
                    zxingView.startCamera();
                    zxingView .showScanRect();
                    zxingView.startSpot();
                    zxingView.startSpotAndShowRect();
                }
            }
            @Override
            public void onScanQRCodeOpenCameraError() {
                // 打开相机失败，提示后退出
                ToastUtils.showToastRes(activity, R.string.tips_open_camera_failed);
                // An earlier timer is cancelled, so repeated camera errors leave only one pending
                // finish.
                if (finishTimer != null) {
                    finishTimer.cancel();
                }
                // onFinish closes the screen about one second after the toast. The 1500 ms tick
                // interval has no effect because onTick is empty.
                finishTimer = new CountDownTimer(1000, 1500) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        // 退出
                        finish();
                    }
                }.start();
            }
        });

        // 闪光灯开关
        StatedButton buttonFlashlight = (StatedButton)findViewById(R.id.btn_flashlight);
        buttonFlashlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // flashlightOn records the light's current state, so the single button alternates
                // between opening and closing it.
                if (flashlightOn) {
                    flashlightOn = false;
                    zxingView.closeFlashlight();
                } else {
                    flashlightOn = true;
                    zxingView.openFlashlight();
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // zxingView must already be set by loadViewAndDataAfterOnCreate, or this throws. The
        // camera opened here is released again in onStop.
        zxingView.startCamera();
        zxingView .showScanRect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recognition runs only while the activity is in the foreground.
        zxingView.startSpot();
    }

    @Override
    protected void onStop() {
        // The zxingView call runs before super.onStop(). It turns the light off too.
        zxingView.stopCamera();
        flashlightOn = false;
        super.onStop();
    }

    private void vibrate2() {
        Vibrator vibrator = (Vibrator) this.getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    protected void onDestroy() {
        // The null check covers a destroy that happens before the view was looked up. The finish
        // timer is cancelled so it cannot call finish after destruction.
        if (zxingView != null) {
            zxingView.onDestroy();
        }
        if (finishTimer != null) {
            finishTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        flashlightOn = false;
    }
}
