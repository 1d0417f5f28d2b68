/*
 * Drives the camera torch through Camera2's CameraManager. acquire must run first to pick a camera
 * that has a flash; until then, and after release, turnOn and turnOff do nothing. The on flag
 * mirrors the last torch state that was set successfully.
 */
package com.velleza.smartrobot.utils;

import android.app.Application;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

/**
 * The camera's torch.
 */
public class FlashlightController {
    private final CameraManager cameraManager;
    private String cameraId;
    private boolean on;

    public FlashlightController(Application app) {
        cameraManager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * Finds the camera with a flash unit.
     */
    public void acquire() {
        try {
            for (String id : cameraManager.getCameraIdList()) {
                // FLASH_INFO_AVAILABLE can be null, so Boolean.TRUE.equals treats a missing value
                // as no flash.
                Boolean flash = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (Boolean.TRUE.equals(flash)) {
                    // The first camera with a flash in getCameraIdList order wins; if none has
                    // one, cameraId is not set.
                    cameraId = id;
                    return;
                }
            }
        } catch (CameraAccessException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void release() {
        // The torch is turned off while cameraId is still set, since setTorch ignores calls once
        // it is null.
        turnOff();
        cameraId = null;
    }

    public boolean isAvailable() {
        return cameraId != null;
    }

    public boolean isOn() {
        return on;
    }

    public void turnOn() {
        setTorch(true);
    }

    public void turnOff() {
        setTorch(false);
    }

    private void setTorch(boolean enabled) {
        if (cameraId == null) return;
        try {
            cameraManager.setTorchMode(cameraId, enabled);
            on = enabled;
        } catch (CameraAccessException | RuntimeException e) {
            e.printStackTrace();
        }
    }
}
