package com.dalvafen.video;

/**
 * Receives the renderer's events. GLVideoRender keeps the one it is built with.
 */
public interface EventCallback {
}
