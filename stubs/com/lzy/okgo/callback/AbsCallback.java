// Stand-in for OkGo's callback base (com.lzy.okgo.callback.AbsCallback). convertSuccess runs on the
// worker thread; the other methods are called on the main looper.
package com.lzy.okgo.callback;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

public abstract class AbsCallback<T> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private long startTime, lastPost;

    public void onBefore(BaseRequest request) {
    }

    public abstract T convertSuccess(Response response) throws Exception;

    public abstract void onSuccess(T t, Call call, Response response);

    public void onError(Call call, Response response, Exception e) {
    }

    public void onAfter(T t, Exception e) {
    }

    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }

    /** For convertSuccess while it reads: posts downloadProgress (at most every 100 ms, and at the end). */
    protected void progress(final long currentSize, final long totalSize) {
        long now = System.nanoTime() / 1000000;
        if (currentSize == 0 || startTime == 0) startTime = now;
        boolean done = totalSize > 0 && currentSize >= totalSize;
        if (!done && now - lastPost < 100) return;
        lastPost = now;
        final float fraction = totalSize > 0 ? (float) currentSize / totalSize : 0f;
        final long speed = now > startTime ? currentSize * 1000 / (now - startTime) : currentSize;
        MAIN.post(() -> downloadProgress(currentSize, totalSize, fraction, speed));
    }
}
