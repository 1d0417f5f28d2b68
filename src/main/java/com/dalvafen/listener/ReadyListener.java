/*
 * The renderer calls this right after creating its native manager in onSurfaceChanged.
 */
package com.dalvafen.listener;

/**
 * 准备完成监听器
 */
public interface ReadyListener {
    void onReady();
}
