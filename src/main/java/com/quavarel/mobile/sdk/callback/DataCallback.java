package com.quavarel.mobile.sdk.callback;

/**
 * 带结果数据的异步操作回调
 *
 * @param <T> 结果数据的类型
 */
public interface DataCallback<T> {

    /**
     * 操作开始
     */
    void onStart();

    /**
     * 操作成功
     * @param data 结果数据
     */
    void onSuccess(T data);

    /**
     * 操作失败
     * @param errCode 错误码
     * @param message 错误描述信息
     */
    void onError(int errCode, String message);
}
