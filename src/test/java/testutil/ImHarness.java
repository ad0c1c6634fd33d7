/*
 * Base class for Robolectric tests that use the app's IM Cordova plugin the way the web page does,
 * with a second user talking straight to the stub server over HTTP. startServer gives each test
 * its server before anything else runs. A test then calls openHost or login, uses exec for plugin
 * actions, and checks page, reply, pushed, settled or nextStarted. reset tears down the activity,
 * logs out and stops the server. It also clears the static state the IM classes keep between
 * tests, so the next test starts from these defaults.
 */
package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bridario.exedev.MainActivity;

import io.rong.app.RongClientContext;
import io.rong.app.RongCloudEvent;
import io.rong.app.ZXLTheme;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * The Cordova host with IMPlugin as the page uses it, against a fresh stub server per test. page
 * collects the JavaScript the page is sent; reply the last callback result.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ImHarness {
    protected StubServer server;
    protected ActivityController<MainActivity> host;
    protected CordovaPlugin plugin;
    protected final List<String> page = new ArrayList<>();
    /**
     * Overwritten by every result sent through exec's callback, so it holds only the latest one.
     * It keeps an earlier value when a later action sends nothing.
     */
    protected PluginResult reply;

    @Before
    public void startServer() {
        server = StubServer.start(0);
    }

    @After
    public void reset() {
        if (host != null) host.pause().stop().destroy(); // else its page-load timeout shows an error dialog in a later test
        RongIMClient.getInstance().logout();
        server.stop();
        // the module's singletons outlive the test's application: start afresh next time
        ReflectionHelpers.setStaticField(RongClientContext.class, "mRongClientContext", null);
        RongCloudEvent.getInstance().setMessageListener(null);
        RongCloudEvent.showUserHomeTarget = null;
        RongCloudEvent.homeActivityClass = null;
        // RongIMClient is one shared instance, so without this its conversation and history maps
        // would carry one test's chats into the next.
        ReflectionHelpers.<Map<?, ?>>getField(RongIMClient.getInstance(), "conversations").clear();
        ReflectionHelpers.<Map<?, ?>>getField(RongIMClient.getInstance(), "history").clear();
        ReflectionHelpers.<List<?>>getField(RongIMClient.getInstance(), "watchers").clear(); // open conversation screens
        // Sets the static theme colours back to these fixed values, since a test may change them.
        ZXLTheme.title_background = ZXLTheme.button_background = 0xFF16B4BD;
        ZXLTheme.background = 0xFFFFFF;
    }

    protected RongClientContext im() {
        return RongClientContext.getInstance();
    }

    protected void openHost() {
        // setup takes the activity through create, start and resume, so the Cordova web view and
        // its plugins exist before the fields below are read.
        host = Robolectric.buildActivity(MainActivity.class).setup();
        CordovaWebView view = ReflectionHelpers.getField(host.get(), "appView");
        NativeToJsMessageQueue queue = ReflectionHelpers.getField(view, "nativeToJsMessageQueue");
        // Adds a bridge mode that pops each queued native-to-JS message as script and records it
        // in page.
        queue.addBridgeMode(new NativeToJsMessageQueue.BridgeMode() {
            @Override
            public void onNativeToJsMessageAvailable(NativeToJsMessageQueue q) {
                String js = q.popAndEncodeAsJs();
                // A null result is skipped, so page holds only real scripts.
                if (js != null) page.add(js);
            }
        });
        // size() - 1 is the index of the mode just added, so later messages go through it rather
        // than through the web view's own modes.
        queue.setBridgeMode(ReflectionHelpers.<List<?>>getField(queue, "bridgeModes").size() - 1);
        plugin = view.getPluginManager().getPlugin("IMPlugin");
    }

    protected boolean exec(String action, Object... args) throws Exception {
        CordovaWebView view = ReflectionHelpers.getField(host.get(), "appView");
        // Arguments are wrapped in a JSONArray in the given order, as the page's exec would pass
        // them. Results go to reply instead of the page, and the boolean from execute is returned
        // as is.
        return plugin.execute(action, new JSONArray(Arrays.asList(args)), new CallbackContext("cb", view) {
            @Override
            public void sendPluginResult(PluginResult result) {
                reply = result;
            }
        });
    }

    /** The host, config and a password login as u1, waited for until friends and groups are in. */
    protected void login() throws Exception {
        openHost();
        exec("config", server.baseUrl());
        exec("loginWithPwd", "t1", "u1", "pw1");
        // Waits until the user is logged in, u2 is a friend, group g1 is known and u3's profile is
        // stored, so tests can rely on that data being loaded.
        Await.until(() -> im().isLogined() && im().isMyFriend("u2@t1") && im().getGroupMap().containsKey("g1")
                && im().getUserInfoDao().load("u3@t1") != null);
    }

    protected boolean pageGot(String text) {
        // Scripts are joined with line breaks, so a match cannot run from the end of one script
        // into the start of the next.
        return String.join("\n", page).contains(text);
    }

    /** No IM API call pending and the main looper idle: every reply handled. */
    protected boolean settled() {
        OkHttpClient api = ReflectionHelpers.getField(im().getApi(), "mClient");
        // Reads the state at this moment only, counting running and queued OkHttp calls plus the
        // looper, so callers poll it, for example with Await.until.
        return api.dispatcher().runningCallsCount() + api.dispatcher().queuedCallsCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle();
    }

    /** The argument of the last window.fn(...) call the page got. */
    protected String pushed(String fn) {
        String all = String.join("\n", page), call = "window." + fn + "(";
        // For the script window.onMsg({"a":1}); and fn onMsg, from points just past the
        // parenthesis and the result is {"a":1}, cut at the next ");" after it.
        int from = all.lastIndexOf(call) + call.length();
        return all.substring(from, all.indexOf(");", from));
    }

    protected Intent nextStarted() {
        // Robolectric removes the intent it returns, so each call moves on to the next started
        // activity; null when none is left.
        return shadowOf(host.get()).getNextStartedActivity();
    }

    // ---- a second user, straight over HTTP ----

    private static final OkHttpClient HTTP = new OkHttpClient();

    /** Logs in over the IM API; returns {session cookie, chat token}. */
    protected String[] signIn(String user, String password) throws Exception {
        try (Response r = HTTP.newCall(new Request.Builder().url(server.baseUrl() + "/im/login").post(new FormBody.Builder()
                .add("tenantId", "t1").add("userId", user).add("password", password).build()).build()).execute()) {
            // Keeps only the name=value part of the Set-Cookie header and drops attributes such as
            // Path, so it can be sent back as a Cookie header.
            String cookie = r.header("Set-Cookie").split(";")[0];
            return new String[] {cookie, new JSONObject(r.body().string()).getJSONObject("result").getString("token")};
        }
    }

    protected String imPost(String cookie, String path, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        // form holds name, value pairs: ("a","1","b","2") posts a=1 and b=2. An odd count throws
        // at form[i + 1].
        for (int i = 0; i < form.length; i += 2) body.add(form[i], form[i + 1]);
        try (Response r = HTTP.newCall(new Request.Builder().url(server.baseUrl() + "/im/" + path).header("Cookie", cookie)
                .post(body.build()).build()).execute()) {
            return r.body().string();
        }
    }

    protected String relay(String token, String path, JSONObject json) throws Exception {
        // Relay calls carry the chat token in X-Chat-Token instead of the session cookie, with a
        // JSON body.
        try (Response r = HTTP.newCall(new Request.Builder().url(server.baseUrl() + "/relay/" + path).header("X-Chat-Token", token)
                .post(RequestBody.create(MediaType.parse("application/json"), json.toString())).build()).execute()) {
            return r.body().string();
        }
    }

    protected void sendText(String token, String to, String text, String pushContent) throws Exception {
        // The content field holds a JSON string: text "hi" becomes "{\"content\":\"hi\"}". push is
        // true only when pushContent is given, and org.json drops a key put with null, so
        // pushContent is then omitted.
        relay(token, "send", new JSONObject().put("type", "PRIVATE").put("targetId", to).put("objectName", "RC:TxtMsg")
                .put("content", new JSONObject().put("content", text).toString())
                .put("push", pushContent != null).put("pushContent", pushContent));
    }
}
