/*
 * Stand-in for the iFlytek MSC speech SDK (not served; a speech engine): only the members this
 * app calls.
 */
package com.iflytek.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One recognition result as JSON: {"ws":[{"cw":[{"w":"word"}]}, ...]}, one entry per word, each
 * with its candidates. Here the typed text is one word with one candidate.
 */
public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    /** The result for a piece of typed text. */
    public static RecognizerResult ofText(String text) {
        try {
            JSONArray cw = new JSONArray().put(new JSONObject().put("w", text).put("sc", 0));
            JSONArray ws = new JSONArray().put(new JSONObject().put("cw", cw));
            return new RecognizerResult(new JSONObject().put("sn", 1).put("ls", true).put("ws", ws).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getResultString() {
        return json;
    }
}
