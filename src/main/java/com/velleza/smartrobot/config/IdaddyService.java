package com.velleza.smartrobot.config;

import a.a.d;
import a.a.e;
import a.a.f;
import a.a.o;
import a.a.s;
import a.a.u;
import a.a.w;
import a.b;

import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.ResponseBody;

@ResponseType
public interface IdaddyService {

    public static final String BaseUrl = "http://open.idaddy.cn/audio/v2/";

    public static final String Api_List = "list";

    public static final String Api_Query = "query";

    public static final String Api_Glossary = "glossary";

    public static final String Api_DownloadFile = Api_Query;

    @f
    public b<ResponseBody> getRequest(@w String url, @u Map<String, Object> params);

    @e
    @o
    public b<ResponseBody> downloadFile(@w String url, @d Map<String, Object> params);

    @e
    @o(a = "http://open.idaddy.cn/audio/v2/{api}?format=json")
    public b<JsonObject> invoke(@s(a = "api") String api, @d Map<String, Object> params);
}
