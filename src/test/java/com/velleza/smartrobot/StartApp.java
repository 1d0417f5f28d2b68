package com.velleza.smartrobot;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start (README, "Start"): the stand-in servers, then the app from its launcher activity; prints
 * what the first screen shows and saves a picture of it to target/start-screen.png. Run on its own
 * (mvn -Dtest=StartApp); its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppStart start = new AppStart();
        try {
            Activity first = start.launch();
            System.out.println(RuntimeEnvironment.getApplication().getClass().getName() + " started "
                    + first.getClass().getName() + ", which shows:");
            for (String text : AppStart.texts(first.getWindow().getDecorView())) {
                System.out.println("    " + text);
            }
            File png = new File("target/start-screen.png");
            AppStart.screenshot(first, png);
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            start.stop();
        }
    }
}
