package com.dalvafen.listener;

import android.view.ScaleGestureDetector;

/**
 * 手势监听器
 */
public interface GestureListener {

    /**
     * 触摸按下
     *
     * @param x     x坐标
     * @param y     y坐标
     * @param id    数据id
     * @param mouse 鼠标
     * @param btn   按钮id
     * @param tap   点击
     */
    void onTouchDown(int x, int y, int id, boolean mouse, int btn, int tap);

    /**
     * 触摸移动
     *
     * @param x     x坐标
     * @param y     y坐标
     * @param id    数据id
     * @param mouse 鼠标
     * @param btn   按钮id
     * @param tap   点击
     */
    void onTouchMove(int x, int y, int id, boolean mouse, int btn, int tap);

    /**
     * 触摸结束
     */
    void onTouchEnd();

    /**
     * 缩放
     *
     * @param detector 检测器
     */
    void onScale(ScaleGestureDetector detector);

}
