/*
 * Retrofit client for an audio content service. getRequest and downloadFile take a full URL on
 * each call, sending their parameters as a query string or as form fields. invoke posts form
 * fields to a named endpoint with format=json and parses the reply as a JsonObject.
 */
package com.velleza.smartrobot.config;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;
import retrofit2.Call;

import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.ResponseBody;

@ResponseType
public interface IdaddyService {

    public static final String BaseUrl = "http://open.idaddy.cn/audio/v2/";

    public static final String Api_List = "list";

    public static final String Api_Query = "query";

    public static final String Api_Glossary = "glossary";

    /**
     * Downloads reuse the query endpoint name.
     */
    public static final String Api_DownloadFile = Api_Query;

    @GET
    public Call<ResponseBody> getRequest(@Url String url, @QueryMap Map<String, Object> params);

    @FormUrlEncoded
    @POST
    public Call<ResponseBody> downloadFile(@Url String url, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("http://open.idaddy.cn/audio/v2/{api}?format=json")
    public Call<JsonObject> invoke(@Path("api") String api, @FieldMap Map<String, Object> params);
}
