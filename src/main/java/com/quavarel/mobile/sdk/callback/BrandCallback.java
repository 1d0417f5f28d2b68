package com.quavarel.mobile.sdk.callback;

/**
 * 获取品牌列表相关回调
 *
 */
public interface BrandCallback {

    /**
     * 获取品牌列表操作开始
     */
    void onStart();

    /**
     * 获取品牌列表相关操作失败
     * @param errCode   错误码
     * @param message   错误描述信息
     */
    void onError(int errCode, String message);

    /**
     * 获取品牌列表相关操作成功
     */
    void onComplete();
}
