/*
 * Parses a video's id, name, url and picture url from JSON text into string fields.
 */
package com.quavarel.mobile.sdk.video;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享消息中的视频。
 */
public class VideoInfo {

    public String id;
    public String name;
    public String url;
    public String pic_url;

    public VideoInfo() {
    }

    /**
     * Null when the text is not a JSON object.
     */
    public static VideoInfo getVideoInfo(String json) {
        try {
            // optString turns missing keys into empty strings; text that is not a JSON object, or
            // a NullPointerException while parsing, gives null instead of an exception.
            JSONObject o = new JSONObject(json);
            VideoInfo info = new VideoInfo();
            info.id = o.optString("id");
            info.name = o.optString("name");
            info.url = o.optString("url");
            info.pic_url = o.optString("pic_url");
            return info;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
