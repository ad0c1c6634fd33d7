package com.bridario.live.rongcloud.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Reply envelope of the live API: {"code":200,"message":"…","data":…}.
 */
public class Result<T> {
    private int code;
    private String message;
    private T data;

    public static <T> Result<T> fromJson(String json, Class<T> clazz) {
        return new Gson().fromJson(json, TypeToken.getParameterized(Result.class, clazz).getType());
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
