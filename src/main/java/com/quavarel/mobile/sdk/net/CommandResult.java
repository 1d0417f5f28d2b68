package com.quavarel.mobile.sdk.net;

/**
 * 一次服务端请求（或设备命令）的结果。
 * <p>code 为 0 表示成功；{@link #CODE_NETWORK_ERROR} 表示请求没有到达服务端或没有得到应答；
 * 其它值为服务端返回的错误码。成功时 data 为应答的 JSONObject，或调用方解析出的对象。</p>
 */
public class CommandResult {

    public static final int CODE_SUCCESS = 0;
    /** 应答不是预期的 JSON */
    public static final int CODE_DATA_ERROR = 600;
    /** 网络不通、超时或 HTTP 出错 */
    public static final int CODE_NETWORK_ERROR = 601;

    public int code = CODE_SUCCESS;
    public String message;
    public Object data;

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    public boolean isNetworkError() {
        return code == CODE_NETWORK_ERROR;
    }

    @Override
    public String toString() {
        return "CommandResult [code=" + code + ", message=" + message + ", data=" + data + "]";
    }
}
