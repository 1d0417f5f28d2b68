package com.dalvafen;

import android.content.Context;
import android.util.Log;

/**
 * Loads the camera vendor's native libraries, in the order given (each one needs the ones
 * before it).
 */
public final class a_2 {

    private a_2() {
    }

    /**
     * @param stopOnError true stops at the first library that is not there; false tries them all
     * @return true when every library loaded
     */
    public static boolean a(Context context, boolean stopOnError, String[] libNames) {
        boolean all = true;
        for (String name : libNames) {
            try {
                System.loadLibrary(name);
            } catch (UnsatisfiedLinkError e) {
                Log.w("JAVideo", "native library " + name + " not loaded: " + e.getMessage());
                all = false;
                if (stopOnError) {
                    break;
                }
            }
        }
        return all;
    }
}
