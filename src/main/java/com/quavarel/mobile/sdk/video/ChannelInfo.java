/*
 * Builds a live channel from a JSON object by copying its id, name, url and logo keys as strings;
 * optString yields an empty string for any missing key, never null.
 */
package com.quavarel.mobile.sdk.video;

import org.json.JSONObject;

/**
 * 分享消息中的直播频道。
 */
public class ChannelInfo {

    public String id;
    public String name;
    public String url;
    public String logo;

    public static ChannelInfo fromJson(JSONObject json) {
        ChannelInfo info = new ChannelInfo();
        info.id = json.optString("id");
        info.name = json.optString("name");
        info.url = json.optString("url");
        info.logo = json.optString("logo");
        return info;
    }
}
