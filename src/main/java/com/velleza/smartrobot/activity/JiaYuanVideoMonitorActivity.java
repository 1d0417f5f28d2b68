package com.velleza.smartrobot.activity;

/**
 * The video monitor and video call of the JiaYuan robot (the permission screen opens it for that
 * robot type): the same call screen, with the same extras, as VideoMonitorActivity.
 */
public class JiaYuanVideoMonitorActivity extends VideoMonitorActivity {
}
