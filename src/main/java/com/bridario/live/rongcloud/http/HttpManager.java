/*
 * The live API's transport, through its single enum instance. Each public method picks GET or
 * POST, attaches the JSON body when one is given, and passes the request to execute(). execute()
 * sets four headers from LiveInfo and LiveKit at call time, using empty strings for nulls, and
 * then parses the reply. Transport errors, text that is not a JSON object and codes other than 200
 * all end in BaseResult.fail; only code 200 reaches deliver.
 */
package com.bridario.live.rongcloud.http;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.bridario.live.rongcloud.LiveKit;
import com.bridario.live.rongcloud.model.LiveInfo;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Transport of the live API. Each request carries the caller in its headers (token, tenantId,
 * userId, language) and its JSON body, if any; the reply {"code","message","data"} goes to the
 * callback on the main thread, a code other than 200 as a failure.
 */
public enum HttpManager {
    instance;

    public void getOpt(String url, BaseResultSingle brs) {
        execute(OkGo.get(url), brs);
    }

    public void postOpt(String url, String json, BaseResultSingle brs) {
        execute(body(OkGo.post(url), json), brs);
    }

    public void postOpt(String url, String json, BaseResultMulti brs) {
        execute(body(OkGo.post(url), json), brs);
    }

    private BaseRequest body(BaseRequest request, String json) {
        // A null json sends the POST with no body.
        return json == null ? request : request.upJson(json);
    }

    private void execute(BaseRequest request, final BaseResult result) {
        request.headers("token", nonNull(LiveInfo.token))
                .headers("tenantId", nonNull(LiveInfo.tenantId))
                .headers("userId", LiveKit.getCurrentUser() == null ? "" : nonNull(LiveKit.getCurrentUser().getUserId()))
                .headers("language", nonNull(LiveInfo.language))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String body, Call call, Response response) {
                        JsonObject reply;
                        try {
                            // A body that is not a JSON object, such as an array or plain text,
                            // throws here, and the exception's message is shown as the failure.
                            reply = JsonParser.parseString(body).getAsJsonObject();
                        } catch (RuntimeException e) {
                            result.fail(e.getMessage());
                            return;
                        }
                        // A reply with no code counts as a failure.
                        if (reply.has("code") && reply.get("code").getAsInt() == 200) {
                            // With no "data" key, get() returns null, and the BaseResult
                            // subclasses turn that into null or an empty list.
                            result.deliver(reply.get("data"), body, call, response);
                        } else {
                            // Without a message the whole reply text is shown instead.
                            result.fail(reply.has("message") ? reply.get("message").getAsString() : body);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        result.fail(e.getMessage());
                    }
                });
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
