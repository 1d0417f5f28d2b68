/*
 * Builds Retrofit services for the three backends over one shared OkHttp client and offers two
 * ways to call them: request enqueues a call whose reply goes to a callback, while invokeSync and
 * queryList run a call on the caller's thread and parse the reply's "d" member. Every client,
 * including one a caller supplies, gets the hosts interceptor, which swaps a request's scheme,
 * host and port for those in the settings. The instance is created lazily on first use and caches
 * one service per interface.
 */
package com.velleza.smartrobot.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.GpsService;
import com.velleza.smartrobot.config.IdaddyService;
import com.velleza.smartrobot.config.RobotService;
import com.velleza.smartrobot.config.VellezaApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The backend's client. The services name their hosts in full; the settings setting_backend_url
 * and setting_idaddy_url say where those hosts are reached, so each request's scheme, host and
 * port are taken from them.
 */
public class ApiClient {
    /**
     * Created in getInstance under the class lock.
     */
    private static ApiClient instance;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient client;
    /** Points the services' hosts at the hosts the settings name. */
    private final Interceptor hosts;
    /**
     * One service per interface class, reused by service, whose lock guards the map.
     */
    private final Map<Class, Object> services = new HashMap<>();
    /**
     * Used only for replies parsed by invokeSync and queryList; Retrofit's converter uses a plain
     * Gson without the date adapter.
     */
    private final Gson gson;

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            VellezaApplication app = VellezaApplication.getInstance();
            instance = new ApiClient(app.getString(R.string.setting_backend_url), app.getString(R.string.setting_idaddy_url));
        }
        return instance;
    }

    private ApiClient(String backendUrl, String idaddyUrl) {
        final HttpUrl backend = HttpUrl.parse(backendUrl);
        final HttpUrl idaddy = HttpUrl.parse(idaddyUrl);
        // Requests are matched by the host named in each service's BaseUrl; any other host, such
        // as GpsService's, passes unchanged.
        final String backendHost = HttpUrl.parse(RobotService.BaseUrl).host();
        final String idaddyHost = HttpUrl.parse(IdaddyService.BaseUrl).host();
        hosts = new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                HttpUrl url = request.url();
                HttpUrl target = url.host().equals(backendHost) ? backend : url.host().equals(idaddyHost) ? idaddy : null;
                if (target != null) {
                    // Path and query stay; HttpUrl.port gives the scheme's default port when the
                    // setting names none, e.g. 443 for https.
                    url = url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
                    request = request.newBuilder().url(url).build();
                }
                return chain.proceed(request);
            }
        };
        // Connect may take 15 seconds, each read 30.
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(hosts).build();
        gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(JsonElement element, Type type, JsonDeserializationContext ctx) {
                // Dates in replies come as "/Date(ms)/" text and are cut to their milliseconds
                // first.
                return new Date(Long.parseLong(cleanJsonDate(element.getAsString())));
            }
        }).create();
    }

    /**
     * The milliseconds of a date as the backend writes it, "/Date(1500000000000+0800)/" gives
     * "1500000000000"; other text is returned as it is.
     */
    public static String cleanJsonDate(String date) {
        if (date == null) return null;
        int start = date.indexOf('(');
        if (start < 0) return date;
        int end = start + 1;
        // A leading minus is kept: "/Date(-1000+0800)/" gives "-1000".
        if (end < date.length() && date.charAt(end) == '-') end++;
        while (end < date.length() && Character.isDigit(date.charAt(end))) end++;
        // With no digits after '(' this is the empty string, which the date adapters'
        // Long.parseLong rejects.
        return date.substring(start + 1, end);
    }

    @SuppressWarnings("unchecked")
    private synchronized <S> S service(Class<S> clz, OkHttpClient httpClient) {
        // A caller's client builds a fresh, uncached service on each call, with the hosts
        // interceptor added to a copy of that client.
        if (httpClient != null) {
            // the caller's own timeouts, the same hosts
            return new Retrofit.Builder().baseUrl(baseUrl(clz)).client(httpClient.newBuilder().addInterceptor(hosts).build())
                    .addConverterFactory(GsonConverterFactory.create()).build().create(clz);
        }
        Object service = services.get(clz);
        if (service == null) {
            service = new Retrofit.Builder().baseUrl(baseUrl(clz)).client(client)
                    .addConverterFactory(GsonConverterFactory.create()).build().create(clz);
            services.put(clz, service);
        }
        return (S) service;
    }

    private static String baseUrl(Class clz) {
        // Any class other than IdaddyService and GpsService maps to RobotService's base URL.
        return clz == IdaddyService.class ? IdaddyService.BaseUrl : clz == GpsService.class ? GpsService.BaseUrl : RobotService.BaseUrl;
    }

    private Call<JsonObject> createCall(String api, String jsonParams, Class service, OkHttpClient httpClient) {
        if (service == IdaddyService.class) {
            Map<String, Object> params = new HashMap<>();
            // jsonParams must be a JSON object; Idaddy takes its members as separate parameters.
            JsonObject json = new JsonParser().parse(jsonParams).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                JsonElement v = e.getValue();
                // Primitives go as their plain text, others as JSON text: {"a":1,"b":{"c":2}}
                // gives a="1" and b="{\"c\":2}".
                params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
            return service(IdaddyService.class, httpClient).invoke(api, params);
        }
        // The robot and GPS services get jsonParams unchanged as a JSON body.
        RequestBody body = RequestBody.create(JSON, jsonParams);
        if (service == GpsService.class) {
            return service(GpsService.class, httpClient).invoke(api, body);
        }
        return service(RobotService.class, httpClient).invoke(api, body);
    }

    /**
     * Starts an asynchronous call of api on the service, its reply going to callback. cache asks
     * for a cached reply, which none of the services offers, so every call reaches the server.
     */
    @SuppressWarnings("unchecked")
    public Call request(String api, boolean cache, String jsonParams, Class service, RequestParams callback) {
        // The callback's own client is used when it offers one; otherwise the shared client and
        // cached services.
        Call<JsonObject> call = createCall(api, jsonParams, service, callback == null ? null : callback.getHttpClient());
        call.enqueue(callback);
        return call;
    }

    private JsonElement callSync(String api, String jsonParams) throws IOException {
        // Only the robot and GPS services are reachable this way; the api name decides which.
        Class service = Api.isRobotService(api) ? RobotService.class : GpsService.class;
        Response<JsonObject> response = createCall(api, jsonParams, service, null).execute();
        JsonObject body = response.body();
        // A non-2xx status or an empty body becomes an IOException, which the callers turn into
        // null.
        if (!response.isSuccessful() || body == null) {
            throw new IOException("HTTP " + response.code() + " for " + api);
        }
        // The payload sits under the member "d"; a reply without it gives null.
        return body.get("d");
    }

    /**
     * Calls api and waits for its reply, parsed into clz (String, JSONObject, JSONArray, a simple
     * type or an entity). Null when the call fails or the reply is empty.
     */
    @SuppressWarnings("unchecked")
    public <T> T invokeSync(String api, String jsonParams, Class<T> clz) {
        try {
            JsonElement d = callSync(api, jsonParams);
            if (d == null || d.isJsonNull()) return null;
            // A JSON string comes back without its quotes; an object or array as its JSON text.
            if (clz == String.class) return (T) (d.isJsonPrimitive() ? d.getAsString() : d.toString());
            if (clz == JSONObject.class) return (T) new JSONObject(d.toString());
            if (clz == JSONArray.class) return (T) new JSONArray(d.toString());
            // Any other class goes through the Gson with the date adapter; a parse error is caught
            // and yields null.
            return gson.fromJson(d, clz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Calls api and waits for its reply, a list of clz. Null when the call fails or the reply is
     * not a list.
     */
    public <T> List<T> queryList(String api, String jsonParams, Class<T> clz) {
        try {
            JsonElement d = callSync(api, jsonParams);
            // An empty array gives an empty list, not null.
            if (d == null || !d.isJsonArray()) return null;
            List<T> list = new ArrayList<>();
            for (JsonElement item : d.getAsJsonArray()) list.add(gson.fromJson(item, clz));
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
