/*
 * Stand-in for BGAQRCode-Android (cn.bingoogolapple.qrcode, not served): only the members this
 * app calls.
 * The camera is a device: the picture it would see is the file that the string setting
 * setting_qr_picture names (a path, relative ones under the app's files folder). An empty setting
 * means there is no camera, so starting it fails. While spotting with the camera on, the picture
 * is decoded about once a second until a code is found; the code goes to the delegate once and
 * spotting stops. A missing file is a camera that sees nothing.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;

public abstract class QRCodeView extends FrameLayout {
    static final long SPOT_INTERVAL = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ScanBoxView scanBoxView;
    private Delegate delegate;
    private boolean cameraOn;
    private boolean spotting;
    private boolean flashlightOn;

    private final Runnable spot = new Runnable() {
        @Override
        public void run() {
            if (!spotting || !cameraOn) {
                return;
            }
            File picture = picture();
            Bitmap bitmap = picture != null && picture.isFile() ? BitmapFactory.decodeFile(picture.getPath()) : null;
            String result = bitmap == null ? null : decode(bitmap);
            if (result == null) {
                handler.postDelayed(this, SPOT_INTERVAL);
            } else {
                spotting = false;
                if (delegate != null) {
                    delegate.onScanQRCodeSuccess(result);
                }
            }
        }
    };

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scanBoxView = new ScanBoxView(context);
        scanBoxView.setVisibility(View.GONE);
        addView(scanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The code in the picture, or null when there is none. */
    protected abstract String decode(Bitmap picture);

    /** The camera's picture, or null when the setting is empty (no camera). */
    private File picture() {
        Context context = getContext();
        int id = context.getResources().getIdentifier("setting_qr_picture", "string", context.getPackageName());
        String path = id == 0 ? "" : context.getString(id).trim();
        if (path.isEmpty()) {
            return null;
        }
        File file = new File(path);
        return file.isAbsolute() ? file : new File(context.getFilesDir(), path);
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /** Without a camera the delegate hears of the failure. */
    public void startCamera() {
        if (picture() == null) {
            cameraOn = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (delegate != null) {
                        delegate.onScanQRCodeOpenCameraError();
                    }
                }
            });
        } else {
            cameraOn = true;
        }
    }

    /** Also stops spotting and the flashlight. */
    public void stopCamera() {
        stopSpot();
        cameraOn = false;
        flashlightOn = false;
    }

    public void showScanRect() {
        scanBoxView.setVisibility(View.VISIBLE);
    }

    public void startSpot() {
        spotting = true;
        handler.removeCallbacks(spot);
        handler.postDelayed(spot, SPOT_INTERVAL / 2);
    }

    public void stopSpot() {
        spotting = false;
        handler.removeCallbacks(spot);
    }

    public void startSpotAndShowRect() {
        showScanRect();
        startSpot();
    }

    public void openFlashlight() {
        flashlightOn = cameraOn;
    }

    public void closeFlashlight() {
        flashlightOn = false;
    }

    public boolean isFlashlightOn() {
        return flashlightOn;
    }

    /** Stops the camera and lets go of the delegate. */
    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }
}
