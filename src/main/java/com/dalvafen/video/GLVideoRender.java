package com.dalvafen.video;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.Log;

import com.dalvafen.listener.CompletionListener;
import com.dalvafen.listener.ReadyListener;
import com.dalvafen.listener.ViewListener;
import com.dalvafen.texture.TextureLoader;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Surface and draw callbacks run on the GL thread. Every native call takes managerHandle, which is
 * zero before the first onSurfaceChanged and again after a requested destroy completes.
 */
public class GLVideoRender implements GLSurfaceView.Renderer {

    //region 类实例
    /**
     * 上下文
     */
    private final Context context;

    /**
     * 事件回调
     */
    private final EventCallback eventCallback;

    /**
     * 管理器句柄，由C++创建管理器时返回
     */
    public long managerHandle = 0;

    /**
     * 准备完成侦听器
     */
    public ReadyListener initListener;

    /**
     * 完成监听器
     */
    public CompletionListener completionListener;

    /**
     * 视图侦听器
     */
    public ViewListener viewListener;
    //endregion

    //region 传递变量
    /**
     * 画面宽高比,width/height
     */
    private float surfaceRatio = 1;

    /**
     * 对外公开的画面宽高比
     */
    public float aspectRatio;

    private boolean[] supportedAudioChannels = new boolean[36];

    private boolean[] supportedViewModes = new boolean[36];

    private boolean[] supportedEncodings = new boolean[1];

    public VideoCallback videoCallback = null;

    /**
     * 预览窗口宽度
     */
    private int previewWidth = 0;

    /**
     * 预览窗口高度
     */
    private int previewHeight = 0;
    //endregion

    //region 渲染纹理
    private int texture1 = 0;
    private int texture2 = 0;
    /**
     * Holds the two record-status texture ids. fileIndex alternates between 0 and 1 to pick one.
     */
    private int[] files = new int[2];
    /**
     * Zero means the blink timer has not started yet. The first drawn frame sets it.
     */
    private long lastUpdateTime = 0;
    private long nowTime = 0;
    private int fileIndex = 0;
    //endregion

    //region 外部传递变量
    private String PACKAGE_NAME = "";

    /**
     * 暂停
     */
    public boolean pause = false;

    /**
     * 停止
     */
    public boolean bStop = false;

    /**
     * 销毁请求
     */
    private AtomicBoolean mIsDestroyRequested = new AtomicBoolean();
    //endregion

    //region C++
    /**
     * 初始化Manager
     *
     * @param screenRatio   屏幕比例
     * @param width         视图宽
     * @param height        视图高
     * @param path          路径
     * @param phoneTypeName 手机类型名
     * @return long
     */
    public native long InitManager(float screenRatio, int width, int height, String path, String phoneTypeName);

    /**
     * 销毁管理器
     */
    public native void DestroyManager(long handle);

    /**
     * 改变分割
     *
     * @param split 分割值
     */
    public native void SetSplit(long handle, int split);

    /**
     * 绘制
     */
    public native void DrawParametric(long handle);

    /**
     * 暂停解码器
     *
     * @param index 索引
     */
    public native void DecoderPause(long handle, int index);

    /**
     * 恢复解码器
     *
     * @param index 索引
     */
    public native void DecoderResume(long handle, int index);

    /**
     * 改变屏幕大小
     *
     * @param screenRatio 屏幕比例
     * @param width       宽
     * @param height      高
     */
    public native void ReSizeSplite(long handle, float screenRatio, int width, int height);

    /**
     * 清除动画
     */
    public native void ClearAnimation(long handle);

    /**
     * 获取屏幕数量
     *
     * @return int
     */
    public native int GetScreenCount(long handle);

    /**
     * 获取可见性
     *
     * @param index 索引
     * @return boolean
     */
    public native boolean GetVisibility(long handle, int index);

    /**
     * 加载录制状态纹理
     *
     * @param data 纹理id
     */
    public native void LoadRecordStatuTexture(long handle, int data);

    /**
     * 动作移动
     *
     * @param x     x坐标
     * @param y     y坐标
     * @param id    数据id
     * @param count 计数
     */
    public native void ActionMove(long handle, float x, float y, int id, int count);

    /**
     * 切换音频索引
     *
     * @param index 索引
     */
    public native void SwitchAudioIndex(long handle, int index);

    /**
     * 获取页面总数
     *
     * @return int
     */
    public native int GetAllPage(long handle);

    /**
     * 获取页面索引
     *
     * @return int
     */
    public native int GetPageIndex(long handle);

    /**
     * 获取视频索引
     *
     * @return int
     */
    public native int GetVideoIndex(long handle);

    /**
     * 双击
     */
    public native void DoDoubleTap(long handle);

    /**
     * 执行单击或鼠标向下
     *
     * @param x x坐标
     * @param y y坐标
     */
    public native void DoTapOrMouseDown(long handle, int x, int y);

    /**
     * 执行单击或鼠标移动
     *
     * @param x x坐标
     * @param y y坐标
     */
    public native void DoTapOrMouseMove(long handle, int x, int y);

    /**
     * 执行单击或鼠标抬起
     *
     * @param x x坐标
     * @param y y坐标
     */
    public native void DoTapOrMouseUp(long handle, int x, int y);

    /**
     * 执行单击或鼠标滚轮
     *
     * @param x     x坐标
     * @param y     y坐标
     * @param count 计数
     */
    public native void DoTapOrMouseWheel(long handle, int x, int y, int count);

    /**
     * 动作缩放
     *
     * @param scale 缩放
     * @param type  类型id
     */
    public native void ActionScale(long handle, float scale, int type);

    /**
     * 获取比特率
     *
     * @param index 索引
     * @return int
     */
    public native int GetBitrate(long handle, int index);

    /**
     * 在索引上获取对象位置
     *
     * @param index   索引
     * @param imuEnable 陀螺仪开关
     * @param guan     视角
     * @return float[]
     */
    public native float[] GetObjectPosition(long handle, int index, boolean imuEnable, int guan);

    /**
     * 获取缩放信息
     *
     * @param imuEnable imu开关
     * @param guan      视角
     * @return float[]
     */
    public native float[] GetScale(long handle, boolean imuEnable, int guan);

    /**
     * 六轴算法最新数据
     *
     * @param LastTouchOffsetXY x、y偏移
     * @param LastRotationMatrix        矩阵
     */
    public native void VRSensor(long handle, float[] LastTouchOffsetXY, float[] LastRotationMatrix, int deltaX, int deltaY);

    /**
     * 开始动画
     *
     * @return long
     */
    public native long StartAnimation(long handle, float[] params,
                                      int mode, int screenCount, boolean isNew, int type, boolean isVR,
                                      int maxDuration, boolean param3, int relativeTiming);

    /**
     * 按索引设置选中项
     *
     * @param index 索引
     */
    public native void SetSelectedByIndex(long handle, int index);

    /**
     * 获取模式
     *
     * @return int
     */
    public native int GetMode(long handle);

    /**
     * 获取分割模式
     *
     * @return int
     */
    public native int GetSplitMode(long handle);

    /**
     * 索引是否正在录制
     *
     * @param index 索引
     * @return boolean
     */
    public native boolean GetRecordState(long handle, int index);

    /**
     * 设置窗口宽高
     *
     * @param width  宽
     * @param height 高
     */
    public native void SetWindowWidthHeight(long handle, int width, int height);
    //endregion

    public GLVideoRender(Context context, EventCallback listener) {
        Log.d("jaaaaaaa","dfdsfdfds");
        this.context = context;
        eventCallback = listener;
        for (int i = 0 ; i < supportedViewModes.length ; i++) {
            supportedViewModes[i] = false;
        }
    }

    //region 视图生命周期
    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        GLES20.glClearColor(0.f, 0.f, 0.f, 1.f);
        Log.d("JAVideo", ",,,,,,,,,,,,,,,,,,,,,,,,,,,,,,");
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        // 暂停时不绘制，只暂停可见画面的解码
        if (pause) {
            // Only visible screens are paused, and the screen count is queried again on each pass.
            // Nothing is drawn while paused.
            for (int screenCount = 0 ; screenCount < GetScreenCount(managerHandle) ; screenCount++) {
                if (GetVisibility(managerHandle, screenCount)) {
                    DecoderPause(managerHandle, screenCount);
                }
            }
        } else if (!bStop) {
            // uptimeMillis stops during deep sleep, so the blink interval does not advance while
            // the device sleeps.
            long now = SystemClock.uptimeMillis();
            nowTime = now;
            // 录制状态图标，每400毫秒切换一次
            if (texture1 == 0) {
                String pkg = context.getPackageName();
                Resources res = context.getResources();
                texture1 = TextureLoader.loadTexture(context, res.getIdentifier("rec_1", "mipmap", pkg));
                texture2 = TextureLoader.loadTexture(context, res.getIdentifier("rec_2", "mipmap", pkg));
                files[0] = texture1;
                files[1] = texture2;
            }
            if (lastUpdateTime == 0) {
                lastUpdateTime = now;
            } else {
                // A swap happens on the first frame more than 400 ms after the last one. At 16 ms
                // per frame, that is the frame at 416 ms.
                if (now - lastUpdateTime > 400) {
                    lastUpdateTime = now;
                    fileIndex++;
                    // The index cycles 1, 0, 1, and so on, so the first swap shows files[1].
                    if (fileIndex > 1) {
                        fileIndex = 0;
                    }
                    LoadRecordStatuTexture(managerHandle, files[fileIndex]);
                }
            }
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            // The viewport is set on every frame from the stored preview size.
            GLES20.glViewport(0, 0, previewWidth, previewHeight);
            DrawParametric(managerHandle);
            // Destroys only after drawing, so the last frame still has a live handle. The handle
            // is zero and the flag is cleared before onComplete runs.
            if (mIsDestroyRequested.get()) {
                DestroyManager(managerHandle);
                managerHandle = 0;
                mIsDestroyRequested.set(false);
                if (completionListener != null) {
                    completionListener.onComplete();
                }
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // Clearing pause lets the next frame draw again.
        pause = false;
        previewWidth = width;
        previewHeight = height;
        // For example, 1920 by 1080 gives a ratio of about 1.778. A height of zero gives Infinity
        // or NaN.
        surfaceRatio = (float) width / (float) height;
        aspectRatio = surfaceRatio;
        // An existing manager outlives surface recreation and is only resized. Otherwise the
        // manager is created here, on the GL thread.
        if (managerHandle != 0) {
            ReSizeSplite(managerHandle, surfaceRatio, previewWidth, previewHeight);
        } else {
            String storagePath = getStoragePath();
            Log.d("adfadfa","sfdfdsfd3");
            // PACKAGE_NAME is passed as the phoneTypeName argument.
            managerHandle = InitManager(surfaceRatio, previewWidth, previewHeight, storagePath, PACKAGE_NAME);
            if (initListener != null) {
                initListener.onReady();
            }
        }
        // 恢复可见画面的解码
        for (int index = 0 ; index < GetScreenCount(managerHandle) ; index++) {
            if (GetVisibility(managerHandle, index)) {
                DecoderResume(managerHandle, index);
            }
        }
    }

    private String getStoragePath() {
        // Uses the app's external files directory as the path given to InitManager.
        File cacheDir = context.getApplicationContext().getExternalFilesDir(null);
        return cacheDir.getPath();
    }
    //endregion
}
