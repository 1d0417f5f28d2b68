/*
 * File helpers under the app's external storage folder: making folders, deleting files, saving a
 * bitmap as JPEG and downloading a URL to a file over HttpURLConnection. Each returns false on
 * failure instead of throwing IOException, and saveBitmap and downloadFile create missing parent
 * folders before writing.
 */
package com.velleza.smartrobot.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtils {
    /**
     * The app's folder on external storage, ending with a separator.
     */
    public static String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "SmartRobot" + File.separator;

    public static boolean createDirectory(String path) {
        File dir = new File(path);
        // True if the folder already exists or could be made, including any missing parents.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean deleteFile(File file) {
        // False for null, a missing file or a failed delete; on a folder, File.delete only
        // succeeds when it is empty.
        return file != null && file.exists() && file.delete();
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        // Parents are made first so that FileOutputStream does not fail on a missing folder.
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the highest JPEG quality; try-with-resources closes the stream even
            // when compress fails.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Downloads url into path; call it off the main thread.
     */
    public static boolean downloadFile(String url, String path) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Any status other than 200 returns false before the target file is opened.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
            File file = new File(path);
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            // Bytes are copied in 8 KB chunks until read reports the end of the stream.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The connection is released on every path, including the early return for a non-200
            // status.
            if (conn != null) conn.disconnect();
        }
    }
}
