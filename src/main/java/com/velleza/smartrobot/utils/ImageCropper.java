/*
 * Scales a picture file down to the CompressConfig maximum width and height and writes it as JPEG,
 * reporting the result through CropCallback on the calling thread.
 */
package com.velleza.smartrobot.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velleza.smartrobot.config.CompressConfig;

import java.io.File;

/**
 * Brings a picture within the CompressConfig limits and writes it beside the original as
 * "<name>_compressed.jpg".
 */
public class ImageCropper {
    private final Activity activity;
    private final CompressConfig config;

    public interface CropCallback {
        void onCropSuccess(String fileName);

        void onCropFailed(String fileName, String errorMsg);
    }

    public ImageCropper(Activity activity, CompressConfig config) {
        this.activity = activity;
        this.config = config;
    }

    public void crop(String path, CropCallback callback) {
        // Decoding returns null for a missing or unreadable file, which is reported as a failure.
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            callback.onCropFailed(path, "cannot decode " + path);
            return;
        }
        int w = source.getWidth(), h = source.getHeight();
        // A limit of 0 or less means no limit on that side, and a side already within its limit
        // keeps scale 1.
        float sx = config.maxWidth > 0 && w > config.maxWidth ? (float) config.maxWidth / w : 1f;
        float sy = config.maxHeight > 0 && h > config.maxHeight ? (float) config.maxHeight / h : 1f;
        // With keepAspect both sides use the smaller factor: 4000x2000 with limits 1000x1000 gives
        // 0.25 on both, so 1000x500.
        if (config.keepAspect) sx = sy = Math.min(sx, sy);
        Bitmap scaled = sx == 1f && sy == 1f ? source
                : Bitmap.createScaledBitmap(source, Math.max(1, Math.round(w * sx)), Math.max(1, Math.round(h * sy)), true);
        // The regex replaces a trailing extension, or appends when there is none: /a/b.png becomes
        // /a/b_compressed.jpg, and /a/b becomes /a/b_compressed.jpg.
        String out = path.replaceFirst("(\\.[^./" + File.separator + "]*)?$", "_compressed.jpg");
        if (FileUtils.saveBitmap(scaled, out)) {
            callback.onCropSuccess(out);
        } else {
            callback.onCropFailed(path, "cannot write " + out);
        }
    }
}
