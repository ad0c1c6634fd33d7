/*
 * Parses the live API's reply envelope with Gson, building the type Result of clazz at runtime so
 * data deserializes as clazz rather than as a generic map.
 */
package com.bridario.live.rongcloud.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Reply envelope of the live API: {"code":200,"message":"…","data":…}.
 */
public class Result<T> {
    private T data;

    public static <T> Result<T> fromJson(String json, Class<T> clazz) {
        return new Gson().fromJson(json, TypeToken.getParameterized(Result.class, clazz).getType());
    }

    public T getData() {
        return data;
    }
}
