// Stand-in for OkGo's request (com.lzy.okgo.request.BaseRequest): one GET or POST with tag, headers
// and a JSON body; execute(callback) runs it on OkHttp's threads, callbacks on the main looper.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BaseRequest {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String method;
    private final Request.Builder builder = new Request.Builder();
    private RequestBody body;

    public BaseRequest(String method, String url) {
        this.method = method;
        builder.url(url);
    }

    public BaseRequest tag(Object tag) {
        builder.tag(tag);
        return this;
    }

    public BaseRequest headers(String name, String value) {
        builder.header(name, value);
        return this;
    }

    public BaseRequest upJson(String json) {
        body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return this;
    }

    public <T> void execute(final AbsCallback<T> callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) callback.onBefore(this);
        else MAIN.post(() -> callback.onBefore(this));
        RequestBody b = "POST".equals(method) && body == null ? RequestBody.create(null, new byte[0]) : body;
        OkGo.getInstance().getOkHttpClient().newCall(builder.method(method, b).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) fail(callback, call, null, e); // a request its caller cancelled reports nothing
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Here any status outside 200 to 299 counts as a failure. OkGo itself reports
                    // only 404 and 500-and-up replies as errors and hands other statuses to
                    // convertSuccess.
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    final T result = callback.convertSuccess(response);
                    MAIN.post(() -> {
                        callback.onSuccess(result, call, response);
                        callback.onAfter(result, null);
                    });
                } catch (Exception e) {
                    fail(callback, call, response, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static <T> void fail(AbsCallback<T> callback, Call call, Response response, Exception e) {
        MAIN.post(() -> {
            callback.onError(call, response, e);
            callback.onAfter(null, e);
        });
    }
}
