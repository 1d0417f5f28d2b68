package com.velleza.smartrobot;

/**
 * The app's theme colours.
 */
public class ThemeColors {
    public static int themeColor = 0xFF2A9BFF;
    public static int accentColor = 0xFFFF8A00;
    /**
     * The tint of icons on buttons and tabs.
     */
    public static int tintColor = 0xFF2A9BFF;
}
