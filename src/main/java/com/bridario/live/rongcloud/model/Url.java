/*
 * Reads the host's publish address from the API's JSON with Gson and returns it as a string.
 */
package com.bridario.live.rongcloud.model;

import com.google.gson.Gson;

/**
 * The host's publish address, {"url":"rtmp://…"}.
 */
public class Url {
    private String url;

    public static Url fromJson(String json) {
        return new Gson().fromJson(json, Url.class);
    }

    public String getUrl() {
        return url;
    }
}
