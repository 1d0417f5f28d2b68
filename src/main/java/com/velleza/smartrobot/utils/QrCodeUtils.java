/*
 * Renders text as a QR code bitmap with ZXing and writes it to a PNG file, returning false on
 * encoding or file errors.
 */
package com.velleza.smartrobot.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class QrCodeUtils {

    /**
     * Draws content as a QR code of w x h, with logo in its middle when given, and saves it as
     * PNG at path.
     */
    public static boolean saveToFile(String content, int w, int h, Bitmap logo, String path) {
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // Level H lets the code be read with up to about 30% of it covered, which leaves room
            // for a logo in the middle.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // MARGIN 1 keeps a quiet zone of one module around the code.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, w, h, hints);
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                // Pixels are stored row by row at index y*w+x, opaque black for set modules and
                // opaque white otherwise.
                for (int x = 0; x < w; x++) pixels[y * w + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
            // A bitmap created from a pixel array is immutable, so a mutable copy is made for the
            // Canvas to draw on.
            Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
            if (logo != null) {
                // The logo is scaled to a square a fifth of the shorter side: a 500x400 code gets
                // an 80x80 logo drawn at (210,160).
                int size = Math.min(w, h) / 5;
                Bitmap scaled = Bitmap.createScaledBitmap(logo, size, size, true);
                new Canvas(bitmap).drawBitmap(scaled, (w - size) / 2f, (h - size) / 2f, null);
            }
            java.io.File file = new java.io.File(path);
            // The parent folder must already exist; otherwise FileOutputStream throws and the
            // method returns false.
            try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (WriterException | java.io.IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
