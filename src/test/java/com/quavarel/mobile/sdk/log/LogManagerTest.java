/*
 * Checks that `LogManager` writes each log line to logcat, to a log file and to the cloud, and
 * that crashes are recorded and then passed on. `setUp` turns on file and network logging after
 * the SDK is initialised, and `tearDown` turns them off again. Logcat is checked at once, while
 * file and upload writes are polled with `waitFor`. The crash path is driven by calling the
 * default uncaught-exception handler directly.
 */
package com.quavarel.mobile.sdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quavarel.mobile.sdk.SdkTestEnv;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubs.cloud.CloudServer;
import stubs.cloud.LogUploads;

@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {

    private CloudServer cloud;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        cloud = SdkTestEnv.startCloud();
        SdkTestEnv.initSdk();
        // File and network output are switched on here, so the test can observe all three
        // destinations.
        LogManager.setLogEnabled(LogType.FILE, true);
        LogManager.setLogEnabled(LogType.NETWORK, true);
    }

    @After
    public void tearDown() {
        // The enabled flags live in `LogManager`'s static state, so they are reset to keep other
        // tests from logging to file and cloud.
        LogManager.setLogEnabled(LogType.FILE, false);
        LogManager.setLogEnabled(LogType.NETWORK, false);
        cloud.stop();
    }

    /**
     * Reads every file in `dir` as UTF-8 and looks for `text`. A missing directory makes
     * `listFiles` return null, which yields false.
     */
    private static boolean dirHas(File dir, String text) throws Exception {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (new String(Files.readAllBytes(files[i].toPath()), "utf-8").contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches on the event name and on a substring of the text, so a line uploaded under another
     * event does not count.
     */
    private boolean uploaded(String event, String text) {
        for (LogUploads.Upload u : cloud.logs.uploads()) {
            if (u.event.equals(event) && u.text.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void logsGoToLogcatFileAndCloud_andCrashesAreRecordedThenHandedOn() throws Exception {
        LogManager.warn("LogManagerTest", "door left open");

        // Logcat is checked without waiting, while the file and upload checks below are polled
        // because those writes finish later.
        assertTrue(ShadowLog.getLogsForTag("LogManagerTest").get(0).msg.contains("door left open"));
        // The expected text pins the file line format: the tag, then the level, then `]`, then the
        // message.
        assertTrue(SdkTestEnv.waitFor(() -> dirHas(LogFiles.getLogDir(app), "LogManagerTest WARN] door left open")));
        assertTrue(SdkTestEnv.waitFor(() -> uploaded("app.debug", "door left open")));

        RuntimeException crash = new RuntimeException("hub table overflow");
        // Calls the installed default handler directly, so the crash path runs without a thread
        // actually dying.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        // Checked without polling, so the handler must write the crash file before it returns.
        assertTrue(dirHas(LogFiles.getCrashDir(app), "hub table overflow"));
        assertTrue(SdkTestEnv.waitFor(() -> uploaded("app.crash", "hub table overflow")));
        // The last crash seen by the previous handler is this same exception, which shows it was
        // handed on after being recorded.
        assertEquals(crash, SdkTestEnv.previousHandlerCrashes.get(SdkTestEnv.previousHandlerCrashes.size() - 1));
    }
}
