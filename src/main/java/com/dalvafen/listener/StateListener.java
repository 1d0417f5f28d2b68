/*
 * A callback with one method and no arguments, signalling a state change.
 */
package com.dalvafen.listener;

/**
 * 状态监听器
 */
public interface StateListener {
    void onStateChange();
}
