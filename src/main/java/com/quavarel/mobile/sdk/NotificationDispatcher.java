/*
 * Forwards notification requests by reflection to a static sendCyNotification(Context, String,
 * String, String, Bundle) method that the host application supplies, looked up on its Application
 * class or on the class named after it with a "Kt" suffix. It also derives repeatable notification
 * ids for four known action strings. The resolved Method is cached in a static field, so the first
 * successful lookup is reused for every later call, whatever context is passed.
 */
package com.quavarel.mobile.sdk;

import android.content.Context;
import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class NotificationDispatcher {

    private static Method sendMethod;

    /**
     * Adds the package-name hash to the action's hash, letting the int sum wrap on overflow, then
     * takes the absolute value, so the same package and action give the same id each time. Any
     * action other than the four listed returns -1, and a null action throws from the String
     * switch.
     */
    public static int computeNotificationId(Context context, String action) {
        int appHashCode = context.getPackageName().hashCode();
        int actionHashCode;

        switch (action) {
            case "com.quavarel.mobile.Action_Common_Message":
            case "com.quavarel.mobile.Action_SOS_Message":
            case "com.quavarel.mobile.Action_Security_Message":
            case "com.quavarel.mobile.Action_NewDevice_Message":
                actionHashCode = action.hashCode();
                break;
            default:
                actionHashCode = -1;
                break;
        }

        if (actionHashCode != -1) {
            return Math.abs(appHashCode + actionHashCode);
        } else {
            return -1;
        }
    }

    public static void sendNotification(Context context, String devName, String titleString,
                                        String tickerText, Bundle... bundles) {
        if (context == null) {
            return;
        }

        Class<?> clazz = context.getApplicationContext().getClass();
        // While the cached method is still null, each call repeats both lookups until one
        // succeeds.
        if (sendMethod == null) {
            try {
                sendMethod = clazz.getDeclaredMethod("sendCyNotification", Context.class,
                        String.class, String.class, String.class, Bundle.class);
                sendMethod.setAccessible(true);
                // invoke below passes a null receiver, so only a static method is kept; a
                // non-static match is dropped, and the finally block then tries the fallback
                // class.
                if (!Modifier.isStatic(sendMethod.getModifiers())) {
                    sendMethod = null;
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } finally {
                // Fall back to a Kotlin top-level function in the "<AppClass>Kt" file class
                if (sendMethod == null) {
                    try {
                        sendMethod = Class.forName(clazz.getName() + "Kt")
                                .getDeclaredMethod("sendCyNotification", Context.class,
                                        String.class, String.class, String.class, Bundle.class);
                        sendMethod.setAccessible(true);
                        if (!Modifier.isStatic(sendMethod.getModifiers())) {
                            sendMethod = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (sendMethod != null) {
            try {
                // Only the first of the varargs bundles is passed, or null when none are given.
                // Exceptions thrown by the target method are caught and printed, not rethrown.
                sendMethod.invoke(null, context, devName, titleString, tickerText,
                        (bundles != null && bundles.length > 0) ? bundles[0] : null);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
}
