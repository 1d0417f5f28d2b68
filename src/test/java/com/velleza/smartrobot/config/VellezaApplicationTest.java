/*
 * Checks that starting the application under Robolectric creates its notification channel,
 * initialises the image loader and sets up the chat helper.
 */
package com.velleza.smartrobot.config;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velleza.smartrobot.robotchat.ChatHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VellezaApplicationTest {

    @Test
    public void startsWithItsSdksAndNotificationChannel() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof VellezaApplication);
        VellezaApplication app = VellezaApplication.getInstance();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id is "VellezaRobot_" followed by the package name's hash code, so another
        // package name gives another id.
        assertNotNull(nm.getNotificationChannel("VellezaRobot_" + app.getPackageName().hashCode()));
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(ChatHelper.instance);
    }
}
