/*
 * Holds one LED light mode as plain state: an id and name, red, green and blue values, brightness,
 * colour temperature, and a default flag. It also holds the dev_id of the device the mode belongs
 * to. The class is Serializable.
 */
package com.quavarel.mobile.sdk.bean;

import java.io.Serializable;

/**
 * LED 灯的灯光模式：颜色、亮度与色温。默认模式由云端提供，不能删除。
 */
public class LEDMode implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * This is a public field set directly, while every other field goes through accessors.
     */
    public String dev_id;

    private String id;
    private String name;
    private int red;
    private int green;
    private int blue;
    private int brightness;
    private int colorTemperature;
    /**
     * Its setter is named setDefault. The flag is only stored here, and nothing in this class acts
     * on it.
     */
    private boolean isDefault;

    public LEDMode() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRed() {
        return red;
    }

    public void setRed(int red) {
        this.red = red;
    }

    public int getGreen() {
        return green;
    }

    public void setGreen(int green) {
        this.green = green;
    }

    public int getBlue() {
        return blue;
    }

    public void setBlue(int blue) {
        this.blue = blue;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getColorTemperature() {
        return colorTemperature;
    }

    public void setColorTemperature(int colorTemperature) {
        this.colorTemperature = colorTemperature;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
