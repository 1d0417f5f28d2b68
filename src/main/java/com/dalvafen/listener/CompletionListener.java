/*
 * The renderer calls this after destroying its native manager in onDrawFrame.
 */
package com.dalvafen.listener;

/**
 * 完成监听器
 */
public interface CompletionListener {
    void onComplete();
}
