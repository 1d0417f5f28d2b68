package com.velleza.smartrobot.config;

import a.a.k;
import a.a.o;
import a.a.s;
import a.b;

import com.google.gson.JsonObject;

import okhttp3.RequestBody;

@ResponseType
public interface RobotService {

    public static final String BaseUrl = "http://service.example/server/RobotService.asmx/";

    @o(a = "http://service.example/server/RobotService.asmx/{api}")
    @k(a = {"Content-Type: application/json",
            "Accept: application/json"})
    public b<JsonObject> invoke(@s(a = "api") String api, @a.a.a_2 RequestBody params);

}
