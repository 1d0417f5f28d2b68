/*
 * Declares one Retrofit call that POSTs a JSON body to a web service endpoint. The method name is
 * placed into the URL path, and the reply is returned parsed as a Gson JsonObject.
 */
package com.velleza.smartrobot.config;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.Call;

import com.google.gson.JsonObject;

import okhttp3.RequestBody;

@ResponseType
public interface GpsService {

    public static final String BaseUrl = "http://service.example/server/mobileservice.asmx/";

    @POST("http://service.example/server/mobileservice.asmx/{api}")
    @Headers({"Content-Type: application/json",
            "Accept: application/json"})
    public Call<JsonObject> invoke(@Path("api") String api, @Body RequestBody params);

}
