// Stand-in for the sea_monster library's AbstractHttpRequest: one OkHttp call whose JSON body is
// parsed with Gson into T and handed, with this same object, to an ApiCallback on the worker thread.
package com.sea_monster.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.sea_monster.exception.BaseException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AbstractHttpRequest<T> implements Callback {
	private static final Gson GSON = new Gson();
	private final Call mCall;
	private final Class<T> mType;
	private final ApiCallback<T> mCallback;

	/** The call starts from the main looper, so callers keep the handle before any reply. */
	public AbstractHttpRequest(OkHttpClient client, Request request, Class<T> type, ApiCallback<T> callback) {
		mCall = client.newCall(request);
		mType = type;
		mCallback = callback;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mCall.enqueue(AbstractHttpRequest.this);
			}
		});
	}

	@Override
	public void onFailure(Call call, IOException e) {
		if (mCallback != null)
			mCallback.onFailure(this, new BaseException(e));
	}

	@Override
	public void onResponse(Call call, Response response) throws IOException {
		T result;
		try {
			if (!response.isSuccessful())
				throw new IOException("HTTP " + response.code());
			result = GSON.fromJson(response.body().string(), mType);
		} catch (Exception e) {
			onFailure(call, e instanceof IOException ? (IOException) e : new IOException(e));
			return;
		} finally {
			response.close();
		}
		if (mCallback != null)
			mCallback.onComplete(this, result);
	}
}
