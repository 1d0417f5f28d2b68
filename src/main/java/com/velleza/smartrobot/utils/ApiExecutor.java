/*
 * Runs API requests and hands their results to a BaseRequester, either via a network callback
 * (executeRequest) or via a worker thread that reports back to the main looper
 * (executeInBackground). executeRequest's callback unwraps the "d" member of the JSON response
 * into the callback's resultType, or into a list of it, and passes it to requester.onResult, with
 * any exception going to requester.onError. Both paths drop the result when the requester's
 * context is an Activity that is finishing. postResult sends to the handler made by the latest
 * executeInBackground call, so it has to come after one.
 */
package com.velleza.smartrobot.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.GpsService;
import com.velleza.smartrobot.config.RobotService;
import com.velleza.smartrobot.iot.IotManager;

import retrofit2.Call;
import retrofit2.Response;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Api执行者,封装回调接口(在主线程中回调).
 */
public class ApiExecutor {
    
    /**
     * Kept only to name the class in the "Activity is finishing" log messages.
     */
    private Context context;
    /**
     * Replaced on every executeInBackground call, and postResult sends to whatever handler is
     * current, so it is null until executeInBackground has run once.
     */
    private Handler handler;

    /**
     * Only way to get an instance, since the constructor is private.
     */
    public static ApiExecutor create2(Context ctx){
		return new ApiExecutor(ctx);
	}

    private ApiExecutor(Context ctx) {
        this.context = ctx;
    }

    /**
     * Builds the callback below, then lets the requester create and return the Call against the
     * service interface chosen for this api.
     */
    public Call executeRequest(final Api api, final BaseRequester requester) {
        RequestParams<JsonObject> callback = new RequestParams<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    JsonObject jsonObject = response.body();
                    IotManager.log.debug("excuteWithRetrofit", "call api:" + api + ",result:" + jsonObject);
                    // A requester whose context is a finishing Activity gets no callback; the
                    // finally block still clears contextRef.
                    if (null != requester.contextRef) {
					    Context context = requester.contextRef.get();
						if(Activity.class.isInstance(context)){
							if( ((Activity)context).isFinishing()){
								IotManager.log.debug("excuteWithRetrofit", "当前Activity:" + ApiExecutor.this.context.getClass().getName() + "正在销毁,不再响应网络请求!!!");
								return;
							}
						}
                    }

                    // resultType and isList are inherited from RequestParams; without a resultType
                    // the response cannot be mapped, so the request fails.
                    if (null == resultType) {
                        onFailure(call, new RuntimeException("HttpCallback.resultType不能为null"));
                        return;
                    }

                    Object entity = null;

                    // Dates arrive as strings: ApiClient.cleanJsonDate cleans the text, which is
                    // then parsed as epoch milliseconds; a parse failure yields a null Date rather
                    // than failing the whole response.
                    Gson gson = (new GsonBuilder()).registerTypeAdapter(Date.class, new JsonDeserializer() {
                        @Override
                        public Object deserialize(JsonElement element, Type property, JsonDeserializationContext ctx) {
                            return deserializeDate(element, property, ctx);
                        }

                        public Date deserializeDate(JsonElement element, Type property, JsonDeserializationContext ctx) {
                            // The JsonParseException thrown for a non-primitive date propagates
                            // out of gson.fromJson into the outer catch and ends in onFailure.
                            if (!(element instanceof JsonPrimitive))
                                throw new JsonParseException("The date should be a string value");
                            try {
                                long timestamp = Long.parseLong(ApiClient.cleanJsonDate(element.getAsString()));
                                Date date = new Date(timestamp);
                                return date;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return null;
                            }
                        }
                    }).create();

                    // List mode reads "d" as an array, converts each element to resultType and
                    // checks the list with isValid; a missing or empty array gives onResult(null,
                    // false) without calling isValid.
                    if (isList) {
                        java.lang.reflect.Type listType = new TypeToken<ArrayList<JsonObject>>() {
                        }.getType();
                        if (jsonObject.has("d")) { // 接口返回数据
                            ArrayList list_gson = gson.fromJson(jsonObject.getAsJsonArray("d"), listType);
                            ArrayList list = new ArrayList();
                            if (null != list_gson && list_gson.size() > 0) {
                                for (Object json : list_gson) {
                                    list.add(gson.fromJson((JsonElement) json, resultType));
                                }
                                requester.onResult(list, requester.isValid(list));
                            } else {
                                requester.onResult(null, false);
                            }
                        } else {
                            requester.onResult(null, false);
                        }
                    } else {
                        // 自定义的结果类型
                        JsonElement elem = jsonObject.get("d");
                        if (elem == null || elem.isJsonNull()) {
                            entity = null;
                        } else if (resultType == String.class) { // 结果需要string类型
                            entity = elem.getAsJsonPrimitive().getAsString();
                        } else if (resultType == JSONArray.class) {
                            entity = new JSONArray(elem.getAsJsonArray().toString());
                        } else if (resultType == JSONObject.class) {
                            entity = new JSONObject(elem.getAsJsonObject().toString());
                        } else if (!JsonUtil.isSimpleType(resultType)) {
                            // Here "d" must be a JSON object; an array or primitive makes
                            // getAsJsonObject throw, and the catch turns that into onFailure.
                            entity = gson.fromJson(jsonObject.getAsJsonObject("d"), resultType);
                        } else {
                            JsonPrimitive asPrimitive = jsonObject.getAsJsonPrimitive("d");
                            if (asPrimitive != null) {
                                if (asPrimitive.isBoolean()) {
                                    entity = asPrimitive.getAsBoolean();
                                } else if (asPrimitive.isNumber()) {
                                    entity = asPrimitive.getAsNumber();
                                } else {
                                    entity = asPrimitive.getAsString();
                                }
                            }
                        }
                        requester.onResult(entity, requester.isValid(entity));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(call, e);
                } finally {
                    // Runs even after the early returns, so the requester no longer holds its
                    // context once the response has been handled.
                    requester.contextRef = null;
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable error) {
                requester.onError(error);
            }
        };

        // The enum constant's name decides whether the robot or the GPS service interface is used.
        Class<?> serviceClass = Api.isRobotService(api.name()) ? RobotService.class : GpsService.class;
        Call call = requester.createRequest(api, serviceClass, callback);
        return call;
    }

    public void executeInBackground(final Api api, final BaseRequester requester) {
        // Built on the main looper, so handleMessage, and with it onResult and onError, always
        // runs on the UI thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (null != requester.contextRef) {
					Context context = requester.contextRef.get();
					if(Activity.class.isInstance(context)){
						if( ((Activity)context).isFinishing()){
							IotManager.log.debug("excute", "当前Activity:" + ApiExecutor.this.context.getClass().getName() + "正在销毁,不再响应网络请求!!!");
							requester.contextRef = null;
							return;
						}
					}
                }
                // what == -1 marks an exception from the worker thread; any other message,
                // including those from postResult whose what stays 0, is treated as a result.
                if (msg.what == -1) {
                    Exception ex = (Exception) msg.obj;
                    requester.onError(ex);
                } else {
                    boolean valid = requester.isValid(msg.obj);
                    requester.onResult(msg.obj, valid);
                }
            }
        };

        RequestThread thread = new RequestThread(handler) {
            @Override
            public void run() {
                // Gives the worker thread its own message queue before requester.execute runs;
                // Looper.loop() afterwards blocks the thread until its looper is quit.
                Looper.prepare();
                try {
                    requester.execute(api, handler);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A failure is sent as what -1 with the exception, so it reaches
                    // requester.onError on the main thread.
                    Message.obtain(handler, -1, ex).sendToTarget();
                }
                Looper.loop();
            }
        };
        thread.start();
    }
    
    /**
     * Only stores the handler passed in; the run body is supplied where it is instantiated.
     */
    class RequestThread extends Thread {
        Handler handler;
        
        public RequestThread(Handler handler) {
            super();
            this.handler = handler;
        }
        
    }
    /**
     * Message.obtain leaves what at 0, so handleMessage hands the result to isValid and onResult.
     */
    public void postResult(Object result) {
        Message msg = Message.obtain();
        msg.obj = result;
        handler.sendMessage(msg);
    }
}
