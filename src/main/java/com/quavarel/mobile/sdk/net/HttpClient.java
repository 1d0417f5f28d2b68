/*
 * Sends GET and JSON POST requests through one shared OkHttpClient and turns each reply into a
 * CommandResult. execute treats a non-2xx status or an IOException as a network error, and a body
 * that is not a JSON object as a data error. Otherwise it copies ret and msg from the reply and
 * keeps the whole reply object in data.
 */
package com.quavarel.mobile.sdk.net;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与云端的 HTTP 交互。请求体与应答都是 JSON；应答形如 {"ret":0,"msg":"",...}，
 * ret 即结果码，整个应答对象放在 data 中。
 */
public final class HttpClient {

    private static final int DEFAULT_TIMEOUT = 15_000;
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
            .readTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
            .build();

    private HttpClient() {
    }

    public static CommandResult get(String url) {
        return execute(client, new Request.Builder().url(url).get().build());
    }

    public static CommandResult post(String url, JSONObject body) {
        return post(url, body, DEFAULT_TIMEOUT);
    }

    public static CommandResult post(String url, JSONObject body, int timeoutMs) {
        // A custom timeout gets a client derived from the shared one; only the read timeout
        // changes, and the connect timeout stays at 15 seconds.
        OkHttpClient c = timeoutMs == DEFAULT_TIMEOUT ? client : client.newBuilder()
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS).build();
        // A null body is sent as the empty object "{}".
        RequestBody rb = RequestBody.create(JSON, body == null ? "{}" : body.toString());
        return execute(c, new Request.Builder().url(url).post(rb).build());
    }

    private static CommandResult execute(OkHttpClient c, Request request) {
        CommandResult result = new CommandResult();
        try (Response response = c.newCall(request).execute()) {
            // isSuccessful covers codes 200 to 299. For example, a 500 gives code 601 with message
            // "HTTP 500", and the body is not read.
            if (!response.isSuccessful()) {
                result.code = CommandResult.CODE_NETWORK_ERROR;
                result.message = "HTTP " + response.code();
                return result;
            }
            JSONObject reply = new JSONObject(response.body().string());
            // A reply without ret counts as success, so {"msg":"x"} gives code 0 with message "x".
            result.code = reply.optInt("ret", CommandResult.CODE_SUCCESS);
            result.message = reply.optString("msg");
            result.data = reply;
        } catch (IOException e) {
            result.code = CommandResult.CODE_NETWORK_ERROR;
            result.message = e.toString();
        } catch (JSONException e) {
            // The status was 2xx but the body did not parse as a JSON object, so data stays null.
            result.code = CommandResult.CODE_DATA_ERROR;
            result.message = e.getMessage();
        }
        return result;
    }
}
