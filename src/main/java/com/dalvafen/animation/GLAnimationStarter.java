/*
 * Wraps the renderer's native StartAnimation call. Each method packs yaw, pitch and maxPitch into
 * a three-element array and passes the renderer's managerHandle along with the remaining arguments
 * unchanged. The two methods differ only in the type argument, which is 2 in the first and 0 in
 * the second.
 */
package com.dalvafen.animation;

import com.dalvafen.video.GLVideoRender;

public class GLAnimationStarter {

    private GLVideoRender renderer;

    public GLAnimationStarter(GLVideoRender renderer) {
        this.renderer = renderer;
    }

    public long startSmoothAnimation(float yaw, float pitch, float maxPitch,
                                    int mode, int screenCount, boolean isNew,
                                    boolean isVR, int maxDuration, boolean param3, int relativeTiming) {
        float[] params = { yaw, pitch, maxPitch };
        // The handle is read at call time. Before onSurfaceChanged creates the manager, or after
        // it is destroyed, the handle is still 0, and 0 is what gets passed.
        return renderer.StartAnimation(renderer.managerHandle, params, mode, screenCount, isNew,
                2, isVR, maxDuration, param3, relativeTiming);
    }

    public long startLinearAnimation(float yaw, float pitch, float maxPitch,
                                    int mode, int screenCount, boolean isNew,
                                    boolean isVR, int maxDuration, boolean param3, int relativeTiming) {
        float[] params = { yaw, pitch, maxPitch };
        // The only difference from startSmoothAnimation is the type value 0.
        return renderer.StartAnimation(renderer.managerHandle, params, mode, screenCount, isNew,
                0, isVR, maxDuration, param3, relativeTiming);
    }
}
