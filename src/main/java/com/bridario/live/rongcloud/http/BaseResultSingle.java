package com.bridario.live.rongcloud.http;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Callback for a live API reply whose data is one object, parsed as clazz. message is the reply's
 * whole JSON text.
 */
public class BaseResultSingle<T> extends BaseResult {
    private final Class<T> mClazz;

    public BaseResultSingle(Context context, Class<T> clazz) {
        super(context);
        mClazz = clazz;
    }

    @Override
    void deliver(JsonElement data, String body, Call call, Response response) {
        T value = data == null || data.isJsonNull() ? null : new Gson().fromJson(data, mClazz);
        onResult(value, body, call, response);
    }

    public void onResult(T data, String message, Call call, Response response) {
        if (data != null) {
            onSingle(data, message, call, response);
        }
    }

    public void onSingle(T data, String message, Call call, Response response) {
    }
}
