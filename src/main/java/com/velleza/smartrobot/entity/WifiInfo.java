package com.velleza.smartrobot.entity;

/**
 * A Wi-Fi network listed for the robot.
 */
public class WifiInfo {
    public String SSID;
    public String BSSID;
}
