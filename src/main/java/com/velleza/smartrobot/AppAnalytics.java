package com.velleza.smartrobot;

/**
 * Where the app stands in this process: -1 until a start screen (login or main) has run, 2
 * after, so other screens can tell that the process was restarted under them.
 */
public class AppAnalytics {
    private static final AppAnalytics instance = new AppAnalytics();
    private int state = -1;

    public static AppAnalytics getInstance() {
        return instance;
    }

    public int getState() {
        return state;
    }

    public void setCurrentPage(int state) {
        this.state = state;
    }
}
