package com.bridario.live.rongcloud.http;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.JsonElement;

import okhttp3.Call;
import okhttp3.Response;

/**
 * What HttpManager hands a live API reply to, on the main thread. A failure shows its message as a
 * toast through the application context, so it still works after the activity has finished.
 */
abstract class BaseResult {
    protected final Context mContext;

    BaseResult(Context context) {
        mContext = context == null ? null : context.getApplicationContext();
    }

    /** A reply with code 200: data is the reply's "data", body the whole reply text. */
    abstract void deliver(JsonElement data, String body, Call call, Response response);

    void fail(String message) {
        if (mContext != null && message != null && !message.isEmpty()) {
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }
    }
}
