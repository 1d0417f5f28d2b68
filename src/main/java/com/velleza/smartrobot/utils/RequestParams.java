package com.velleza.smartrobot.utils;

import okhttp3.OkHttpClient;
import retrofit2.Callback;

/**
 * The callback of one backend call, with the type its reply ("d") is parsed into.
 */
public abstract class RequestParams<T> implements Callback<T> {
    /**
     * The class each result (or each list element, when isList) is parsed into.
     */
    public Class resultType;
    public boolean isList;

    public void setResultType(boolean isList, Class resultType) {
        this.isList = isList;
        this.resultType = resultType;
    }

    /**
     * The client this call goes through; null uses ApiClient's own.
     */
    public OkHttpClient getHttpClient() {
        return null;
    }
}
