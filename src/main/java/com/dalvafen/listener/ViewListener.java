package com.dalvafen.listener;

/**
 * 控件监听器
 */
public interface ViewListener {
}
