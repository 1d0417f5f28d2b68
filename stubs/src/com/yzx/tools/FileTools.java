/*
 * Stand-in for the IM and video-call SDK (com.yzx / com.yzxtcp, not served; a calling service):
 * only the members this app calls. It works in-process and records what it was asked.
 */
package com.yzx.tools;

import android.os.Environment;

import java.io.File;

public class FileTools {
    /** The SDK's folder on external storage, where snapshots go. */
    public static String getSdCardFilePath() {
        return new File(Environment.getExternalStorageDirectory(), "yzx").getAbsolutePath() + File.separator;
    }
}
