/*
 * Builds typed requests as mHost plus a path, either GET with query parameters or POST with a form
 * body, all on one OkHttpClient. Cookies are kept only in memory, and a new cookie replaces any
 * stored cookie with the same name, so the newest session cookie is the one sent with later
 * requests. Each request is wrapped in the callback-driven AbstractHttpRequest.
 */
package io.rong.app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sea_monster.network.AbstractHttpRequest;
import com.sea_monster.network.ApiCallback;

import io.rong.app.RongClientContext;
import io.rong.app.model.Friends;
import io.rong.app.model.Groups;
import io.rong.app.model.OrganizationView;
import io.rong.app.model.Status;
import io.rong.app.model.User;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Client of the IM backend. The session cookie set by login or token authenticates the later
 * calls as that user. Each method returns the request that its callback later receives. Calls
 * run one at a time in order, each reply handled before the next call, so the user list is stored
 * before the friend flags are set on it.
 */
public class ZXLApi {
    private final Context mContext;
    private final OkHttpClient mClient;
    /**
     * Joined to each path by plain string concatenation, so it must end with its own separator;
     * setHOST affects only requests built after the change.
     */
    private String mHost = RongClientContext.DEFAULT_HOST;

    public ZXLApi(Context context) {
        mContext = context;
        Dispatcher dispatcher = new Dispatcher();
        // The dispatcher's limit of 1 applies to calls queued with enqueue, and each queued call
        // waits until the running one finishes.
        dispatcher.setMaxRequests(1);
        mClient = new OkHttpClient.Builder().dispatcher(dispatcher).cookieJar(new CookieJar() {
            // Cookie store private to this client, so a new ZXLApi starts with no session.
            private final List<Cookie> mCookies = new ArrayList<Cookie>();

            @Override
            public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                for (Cookie cookie : cookies) {
                    // Scans backwards so that removing by index does not skip the next element.
                    // Any stored cookie with the same name is replaced, whatever its domain or
                    // path.
                    for (int i = mCookies.size() - 1; i >= 0; i--) {
                        if (mCookies.get(i).name().equals(cookie.name()))
                            mCookies.remove(i);
                    }
                    mCookies.add(cookie);
                }
            }

            @Override
            public synchronized List<Cookie> loadForRequest(HttpUrl url) {
                List<Cookie> list = new ArrayList<Cookie>();
                for (Cookie cookie : mCookies) {
                    // Cookie.matches compares the cookie's domain, path and secure flag with the
                    // request URL.
                    if (cookie.matches(url))
                        list.add(cookie);
                }
                return list;
            }
        }).build();
    }

    public void setHOST(String host) {
        mHost = host;
    }

    public AbstractHttpRequest<User> login(String tenantId, String uid, String password, ApiCallback<User> callback) {
        return post("login", User.class, callback, "tenantId", tenantId, "userId", uid, "password", password);
    }

    /**
     * Signs in with the tenant, user and auth token saved in the preferences.
     */
    public AbstractHttpRequest<User> getToken(ApiCallback<User> callback) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Preferences that are missing are sent as empty strings.
        return post("token", User.class, callback, "tenantId", sp.getString("DEMO_TENANTID", ""),
                "userId", sp.getString("DEMO_USERID", ""), "authToken", sp.getString("DEMO_COOKIE", ""));
    }

    public AbstractHttpRequest<Groups> getMyGroups(ApiCallback<Groups> callback) {
        return get("groups", Groups.class, callback);
    }

    public AbstractHttpRequest<Friends> getAllUserList(ApiCallback<Friends> callback) {
        return get("users", Friends.class, callback);
    }

    public AbstractHttpRequest<Friends> getFriends(ApiCallback<Friends> callback) {
        return get("friends", Friends.class, callback);
    }

    public AbstractHttpRequest<User> getUserInfoByUserId(String userId, ApiCallback<User> callback) {
        return get("user", User.class, callback, "userId", userId);
    }

    public AbstractHttpRequest<User> addFriend(String userId, ApiCallback<User> callback) {
        return post("friend/add", User.class, callback, "userId", userId);
    }

    public AbstractHttpRequest<Status> deletefriend(String userId, ApiCallback<Status> callback) {
        return post("friend/delete", Status.class, callback, "userId", userId);
    }

    public AbstractHttpRequest<OrganizationView> getOrgView(String parentId, int depth, ApiCallback<OrganizationView> callback) {
        // depth is sent as a decimal string; for example, 2 becomes depth=2 in the query.
        return get("org", OrganizationView.class, callback, "parentId", parentId, "depth", String.valueOf(depth));
    }

    public AbstractHttpRequest<Friends> searchUserByUserName(String name, ApiCallback<Friends> callback) {
        return get("search", Friends.class, callback, "name", name);
    }

    /** params: name, value pairs; a null value is sent empty. */
    private <T> AbstractHttpRequest<T> get(String path, Class<T> type, ApiCallback<T> callback, String... params) {
        HttpUrl.Builder url = HttpUrl.parse(mHost + path).newBuilder();
        // Walks the pairs, with params[i] as the name and params[i + 1] as the value. For example,
        // ("userId", "u1") appends userId=u1, encoded by HttpUrl.
        for (int i = 0; i < params.length; i += 2) {
            url.addQueryParameter(params[i], params[i + 1] == null ? "" : params[i + 1]);
        }
        return new AbstractHttpRequest<T>(mClient, new Request.Builder().url(url.build()).build(), type, callback);
    }

    private <T> AbstractHttpRequest<T> post(String path, Class<T> type, ApiCallback<T> callback, String... params) {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) {
            // Same pairing as get, but the values go into a form-encoded body, and a null value
            // becomes an empty field.
            body.add(params[i], params[i + 1] == null ? "" : params[i + 1]);
        }
        return new AbstractHttpRequest<T>(mClient, new Request.Builder().url(mHost + path).post(body.build()).build(), type, callback);
    }
}
