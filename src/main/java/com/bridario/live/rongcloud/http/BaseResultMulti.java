package com.bridario.live.rongcloud.http;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Callback for a live API reply whose data is a list of clazz; a missing list comes as an empty
 * one. message is the reply's whole JSON text.
 */
public class BaseResultMulti<T> extends BaseResult {
    private final Class<T> mClazz;

    public BaseResultMulti(Context context, Class<T> clazz) {
        super(context);
        mClazz = clazz;
    }

    @Override
    void deliver(JsonElement data, String body, Call call, Response response) {
        List<T> list = new ArrayList<>();
        if (data != null && data.isJsonArray()) {
            Gson gson = new Gson();
            for (JsonElement item : data.getAsJsonArray()) {
                list.add(gson.fromJson(item, mClazz));
            }
        }
        onResult(list, body, call, response);
    }

    public void onResult(List<T> data, String message, Call call, Response response) {
    }
}
