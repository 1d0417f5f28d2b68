package com.velleza.smartrobot.utils;

import android.content.Context;
import android.os.Handler;

import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.ResponseType;

import java.lang.ref.WeakReference;

import retrofit2.Call;

/**
 * One backend request as ApiExecutor runs it: createRequest starts an asynchronous call, execute
 * does the work on a worker thread; the result comes back to onResult or onError on the main
 * thread.
 */
public class BaseRequester {
    public WeakReference<Context> contextRef;

    public BaseRequester() {
    }

    public BaseRequester(Context context) {
        contextRef = new WeakReference<>(context);
    }

    public Call createRequest(Api api, @ResponseType Class service, RequestParams params) {
        return null;
    }

    /**
     * Runs on a worker thread with its own looper; the result is sent to handler as a message's
     * obj (what -1 for an exception).
     */
    public void execute(Api api, Handler handler) {
    }

    public boolean isValid(Object result) {
        return result != null;
    }

    public void onResult(Object result, boolean valid) {
    }

    public void onError(Throwable error) {
        if (error != null) error.printStackTrace();
    }
}
