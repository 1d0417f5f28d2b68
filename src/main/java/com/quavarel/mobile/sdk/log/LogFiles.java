/*
 * Resolves the directories and files that log, error and crash output is written to, and purges
 * old ones. Directories come from customDir, else external storage, else the app's internal files
 * directory, with a per-app folder named after the package in the first two cases and a log, err
 * or crash subfolder in all three. getLogFile and getErrFile cache their directory path, purge by
 * date at most every six hours, then pick a dated, numbered file under 1 MB via pickLogFile.
 * getCrashFile purges on each call and returns one file per formatted date, and buildSystemInfo
 * produces a text block of app and device details.
 */
package com.quavarel.mobile.sdk.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.quavarel.mobile.sdk.util.AppInfo;
import com.quavarel.mobile.sdk.util.DeviceInfo;
import com.quavarel.mobile.sdk.util.UserAgentUtil;

import java.io.File;
import java.util.Calendar;

final class LogFiles {

    /**
     * Six hours in milliseconds, the minimum gap between purges of the log directory and,
     * separately, the err directory.
     */
    private static final long CLEAN_INTERVAL = 6L * 60 * 60 * 1000;
    private static final String DEFAULT_DIRECTORY = "cai_yi_sheng_huo";
    private static final String SUB_DIR_LOG = "log";
    private static final String SUB_DIR_ERR = "err";
    private static final String SUB_DIR_CRASH = "crash";
    private static final String EXT = ".txt";
    /**
     * One MiB; pickLogFile moves to the next index once a file reaches this length.
     */
    private static final long MAX_SIZE = 1 * 1024 * 1024;

    /**
     * Filled on first lookup from the package name, or set to DEFAULT_DIRECTORY when that fails.
     */
    private static String appDirName;
    private static volatile String customDir;
    /**
     * Stored with a trailing slash because buildFileName appends the file name directly to it.
     */
    private static String logDirPath;
    private static String errDirPath;

    private static long lastLogClean;
    private static long lastErrClean;

    static File getLogDir(Context context) {
        return resolveDir(context, SUB_DIR_LOG);
    }

    static File getErrDir(Context context) {
        return resolveDir(context, SUB_DIR_ERR);
    }

    static File getCrashDir(Context context) {
        return resolveDir(context, SUB_DIR_CRASH);
    }

    private static File resolveDir(Context context, String subDir) {
        File base;
        // customDir takes priority over external storage, which in turn takes priority over
        // internal storage.
        if (!TextUtils.isEmpty(customDir)) {
            base = new File(new File(customDir), getAppDirName(context));
        } else if (UserAgentUtil.isSdCardAvailable()) {
            base = new File(Environment.getExternalStorageDirectory(), getAppDirName(context));
        } else {
            // The internal files directory is used as is, without a per-app folder.
            base = context.getFilesDir();
        }
        File dir = new File(base, subDir);
        // mkdirs also creates any missing parents, such as the per-app folder.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static String getAppDirName(Context context) {
        if (TextUtils.isEmpty(appDirName)) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
                String name = packageInfo.packageName;
                if (!TextUtils.isEmpty(name)) {
                    // replaceAll takes a regex, hence the escaped dot; "com.example.app" becomes
                    // "com_example_app".
                    appDirName = name.replaceAll("\\.", "_");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs after both a failed lookup and an empty name, so appDirName is never left
                // empty.
                if (TextUtils.isEmpty(appDirName)) {
                    appDirName = DEFAULT_DIRECTORY;
                }
            }
        }
        return appDirName;
    }

    private static void cleanOldFiles(String dirPath) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -3);
        // Cutoff three days back, in format 4, the same format pickLogFile puts at the start of
        // each name.
        String oldDate = DeviceInfo.formatDate(calendar.getTime(), 4);
        File[] files = new File(dirPath).listFiles();
        if (files != null) {
            for (File file : files) {
                // A name that extends the cutoff string, like "<cutoff>_00.txt", compares greater
                // and is kept, so only names sorting strictly before the cutoff date are removed.
                if (file.getName().compareTo(oldDate) <= 0) {
                    file.delete();
                }
            }
        }
    }

    // Moves on to the next index once a file reaches MAX_SIZE; at index 99 the day's
    // files are deleted and numbering restarts if all of them could be removed.
    private static File pickLogFile(Context context, String dirPath) {
        String date = DeviceInfo.formatCurrentDate(4);
        // Indices are tried in order and the first that is missing or still under MAX_SIZE is
        // returned, so a partly filled file keeps receiving writes.
        for (int index = 0; ; index++) {
            if (index == 99) {
                boolean deleted = true;
                for (int i = 0; i < 99; i++) {
                    File f = buildFileName(dirPath, date, i);
                    // deleted holds the result for the latest file only, and the loop stops at the
                    // first failure.
                    deleted = f.delete();
                    if (!deleted) {
                        break;
                    }
                }
                if (deleted) {
                    // The loop then checks index 0 in this same pass, which now does not exist, so
                    // a fresh file is returned.
                    index = 0;
                }
            }
            File file = buildFileName(dirPath, date, index);
            if (!file.exists()) {
                return file;
            } else if (file.length() < MAX_SIZE) {
                return file;
            }
        }
    }

    private static File buildFileName(String dirPath, String date, int index) {
        StringBuilder sb = new StringBuilder();
        sb.append(dirPath);
        sb.append(date);
        sb.append('_');
        // Zero-padding gives a two-digit index, so index 7 yields "<dir><date>_07.txt" and names
        // sort numerically up to 99.
        if (index < 10) {
            sb.append('0');
        }
        sb.append(index).append(EXT);
        return new File(sb.toString());
    }

    /**
     * Class-level lock shared with getErrFile, keeping the cached path, purge time and file choice
     * consistent across threads.
     */
    static synchronized File getLogFile(Context context) {
        if (TextUtils.isEmpty(logDirPath)) {
            logDirPath = getLogDir(context).getAbsolutePath() + "/";
        }
        // lastLogClean starts at 0, so the first call always purges.
        if (System.currentTimeMillis() - lastLogClean > CLEAN_INTERVAL) {
            lastLogClean = System.currentTimeMillis();
            cleanOldFiles(logDirPath);
        }
        return pickLogFile(context, logDirPath);
    }

    static synchronized File getErrFile(Context context) {
        if (TextUtils.isEmpty(errDirPath)) {
            errDirPath = getErrDir(context).getAbsolutePath() + "/";
        }
        if (System.currentTimeMillis() - lastErrClean > CLEAN_INTERVAL) {
            lastErrClean = System.currentTimeMillis();
            cleanOldFiles(errDirPath);
        }
        return pickLogFile(context, errDirPath);
    }

    /**
     * Builds key:value lines; a failure inside the telephony and network block keeps the lines
     * already appended and skips the rest.
     */
    static String buildSystemInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("\n").append("#-------system info-------").append("\n");
        sb.append("version-name:").append(AppInfo.getVersionName(context)).append("\n");
        sb.append("version-code:").append(AppInfo.getVersionCode(context)).append("\n");
        sb.append("model:").append(UserAgentUtil.getModel()).append("\n");
        sb.append("system-version:").append(UserAgentUtil.getSystemVersion()).append("\n");
        sb.append("density:").append(UserAgentUtil.getDensity(context)).append("\n");
        sb.append("screen-height:").append(UserAgentUtil.getScreenHeight(context))
                .append("\n");
        sb.append("screen-width:").append(UserAgentUtil.getScreenWidth(context)).append("\n");
        try {
            sb.append("imei:").append(UserAgentUtil.getImei(context)).append("\n");
            sb.append("imsi:").append(UserAgentUtil.getImsi(context)).append("\n");
            sb.append("msisdn:").append(UserAgentUtil.getMsisdn(context)).append("\n");
            sb.append("mac-addr:").append(UserAgentUtil.getMacAddress(context)).append("\n");
            sb.append("isWifiOpen:").append(UserAgentUtil.isWifiOpen(context)).append("\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Not synchronized and purges on every call, comparing names against a cutoff in format 9.
     */
    static File getCrashFile(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -3);
        String olderDate = DeviceInfo.formatDate(calendar.getTime(), 9);
        File dir = getCrashDir(context);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().compareTo(olderDate) <= 0) {
                    f.delete();
                }
            }
        }
        String date = DeviceInfo.formatCurrentDate(9);
        // Calls that format to the same date string return the same file.
        return new File(dir, date + EXT);
    }
}
