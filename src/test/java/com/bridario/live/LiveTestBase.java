package com.bridario.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.bridario.exedev.MainActivity;
import com.bridario.live.rongcloud.ui.LiveShowActivity;
import com.bridario.live.rongcloud.ui.message.AnnouncementMessage;
import com.bridario.live.rongcloud.ui.widget.HorizontalListView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import io.rong.imlib.RongIMClient;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubserver.StubServer;
import testutil.Await;

/**
 * Runs the app as Cordova loads it against the stub server. The app's user is connected to the chat
 * through the SDK; the other users of a room act through the chat relay and the live API directly.
 */
public abstract class LiveTestBase {
    protected static final String ROOM = "z1@t1";
    protected static final String[] NAMES = {"", "Alice", "Bob", "Carol", "Dave 100%"}; // a percent sign is plain text in a name
    private final OkHttpClient http = new OkHttpClient();
    protected StubServer server;
    protected MainActivity main;
    protected CordovaPlugin plugin;
    protected JsonObject room;
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Screens of earlier tests may still listen on the process-wide broadcast manager.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        server = StubServer.start(0);
        room = new Gson().fromJson(new FileReader("stubs/seed.json"), JsonObject.class).getAsJsonArray("rooms").get(0).getAsJsonObject();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(room.get("rtmpPlayURL").getAsString()), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(room.get("playbackURL").getAsString()), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void stopServer() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished
            }
        }
        RongIMClient.getInstance().logout();
        server.stop();
    }

    /**
     * Starts the Cordova activity; user n ("u"+n) logs in through IMPlugin, which connects the chat
     * client the live room uses, and through the live plug-in's init.
     */
    protected void startApp(int n) throws Exception {
        main = open(Robolectric.buildActivity(MainActivity.class));
        Field f = CordovaActivity.class.getDeclaredField("appView");
        f.setAccessible(true);
        PluginManager plugins = ((CordovaWebView) f.get(main)).getPluginManager();
        CordovaPlugin im = plugins.getPlugin("IMPlugin");
        im.execute("config", new JSONArray().put(server.baseUrl()), new Reply());
        im.execute("loginWithPwd", new JSONArray().put("t1").put("u" + n).put("pw" + n), new Reply());
        Await.until(() -> ("u" + n + "@t1").equals(RongIMClient.getInstance().getCurrentUserId()));
        plugin = plugins.getPlugin("ZXLLivePlugin");
        JsonObject init = obj("tenantId", "t1", "token", "auth-u" + n, "userId", "u" + n, "userName", NAMES[n], "apiUrl", server.baseUrl());
        Reply reply = exec("init", init);
        if (reply.status() != PluginResult.Status.OK.ordinal()) throw new AssertionError("init failed");
    }

    protected Reply exec(String action, Object... args) throws Exception {
        JSONArray array = new JSONArray();
        for (Object a : args) array.put(a instanceof JsonElement ? new JSONArray("[" + a + "]").get(0) : a);
        Reply reply = new Reply();
        reply.handled = plugin.execute(action, array, reply);
        return reply;
    }

    /** The activity the app started last, built and resumed. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T started(Class<T> type, Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) throw new AssertionError("not started: " + type);
        return open(Robolectric.buildActivity(type, intent));
    }

    /** Ends a screen opened by started, as the system does once it is closed. */
    protected void destroy(Activity activity) {
        for (ActivityController<? extends Activity> c : opened) {
            if (c.get() == activity) c.pause().stop().destroy();
        }
    }

    private <T extends Activity> T open(ActivityController<T> controller) {
        opened.add(controller);
        return controller.setup().get();
    }

    /** The app's user n opens room z1 through the plug-in's play, as a viewer; waits for the join. */
    protected LiveShowActivity watch(int n, JsonObject zoom) throws Exception {
        startApp(n);
        exec("play", zoom.toString(), "{}");
        return joined(started(LiveShowActivity.class, main), n);
    }

    /** Waits until the screen has joined the room: the announcement row shows once the join succeeded. */
    protected LiveShowActivity joined(LiveShowActivity activity, int n) {
        Await.until(() -> activity.getChatListAdapter().getMsgList().stream().anyMatch(m -> m instanceof AnnouncementMessage));
        Await.until(() -> members().contains("u" + n + "@t1"));
        return activity;
    }

    // --- the other users: chat relay and live API as they see it ---

    protected String chatToken(int n) throws Exception {
        RequestBody form = new FormBody.Builder().add("tenantId", "t1").add("userId", "u" + n).add("password", "pw" + n).build();
        return call(new Request.Builder().url(server.baseUrl() + "/im/login").post(form)).getAsJsonObject()
                .getAsJsonObject("result").get("token").getAsString();
    }

    protected JsonElement relay(String token, String path, JsonObject body) throws Exception {
        Request.Builder b = new Request.Builder().url(server.baseUrl() + "/relay/" + path).header("X-Chat-Token", token);
        if (body != null) b.post(RequestBody.create(MediaType.parse("application/json"), body.toString()));
        return call(b);
    }

    /** User n joins room z1 through the relay and returns its chat token. */
    protected String joinAs(int n) throws Exception {
        String token = chatToken(n);
        relay(token, "chatroom/join", obj("roomId", ROOM, "count", -1));
        return token;
    }

    /** Sends content (with the sender's user info) into room z1 as user n. */
    protected void sendAs(String token, int n, String objectName, JsonObject content) throws Exception {
        content.add("user", obj("id", "u" + n, "name", NAMES[n]));
        relay(token, "send", obj("type", "CHATROOM", "targetId", ROOM, "objectName", objectName, "content", content.toString()));
    }

    protected void commandAs(String token, int n, String name, String data) throws Exception {
        sendAs(token, n, "RC:CmdMsg", obj("name", name, "data", data));
    }

    /** The messages user token received of objectName, waiting until one matches. */
    protected JsonObject received(String token, String objectName, Predicate<JsonObject> match) throws Exception {
        List<JsonObject> seen = new ArrayList<>();
        Await.until(() -> {
            try {
                for (JsonElement e : relay(token, "messages?after=0&wait=0", null).getAsJsonArray()) {
                    JsonObject m = e.getAsJsonObject();
                    JsonObject content = JsonParser.parseString(m.get("content").getAsString()).getAsJsonObject();
                    if (m.get("objectName").getAsString().equals(objectName) && match.test(content)) seen.add(content);
                }
            } catch (Exception ex) {
                throw new AssertionError(ex);
            }
            return !seen.isEmpty();
        });
        return seen.get(0);
    }

    private String observer;

    protected List<String> members() {
        try {
            if (observer == null) observer = chatToken(4);
            List<String> ids = new ArrayList<>();
            for (JsonElement e : relay(observer, "chatroom/members?roomId=" + ROOM + "&count=0", null)
                    .getAsJsonObject().getAsJsonArray("members")) ids.add(e.getAsString());
            return ids;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A live API call as user n; returns the reply's data. */
    protected JsonElement api(int n, String path, JsonObject body) throws Exception {
        JsonObject reply = call(new Request.Builder().url(server.baseUrl() + "/api/" + path)
                .header("token", "auth-u" + n).header("tenantId", "t1").header("userId", "u" + n)
                .post(RequestBody.create(MediaType.parse("application/json"), body == null ? "{}" : body.toString()))).getAsJsonObject();
        if (reply.get("code").getAsInt() != 200) throw new AssertionError(reply);
        return reply.get("data");
    }

    private JsonElement call(Request.Builder request) throws Exception {
        try (Response r = http.newCall(request.build()).execute()) {
            return JsonParser.parseString(r.body().string());
        }
    }

    protected static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else o.addProperty((String) kv[i], String.valueOf(v));
        }
        return o;
    }

    /** The room's chat rows as the list shows them. */
    protected static List<String> rows(LiveShowActivity show) {
        List<String> rows = new ArrayList<>();
        android.widget.ListAdapter adapter = show.getChatListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(((android.widget.TextView) adapter.getView(i, null, new android.widget.FrameLayout(show))).getText().toString());
        }
        return rows;
    }

    protected static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /** The app's user 1 opens room z1 as its host, with the intent the plug-in's start builds. */
    protected LiveShowActivity host() throws Exception {
        startApp(1);
        com.bridario.live.rongcloud.LiveKit.StartActive(main, room.toString(), "{\"url\":\"rtmp://127.0.0.1/publish/z1\"}", 1, 1);
        return joined(started(LiveShowActivity.class, main), 1);
    }

    /** User n posts comment text to the live API and to room z1, as the app does. */
    protected void commentAs(String token, int n, String text) throws Exception {
        String msgId = api(n, "live/sendcomment/z1", obj("text", text, "play_time", 0)).getAsJsonObject().get("msgId").getAsString();
        sendAs(token, n, "RC:TxtMsg", obj("content", text, "extra", msgId));
    }

    /** Opens the gift bar, waits for the gifts, picks the first one and sends it; returns the bar. */
    protected static HorizontalListView sendFirstGift(LiveShowActivity show) {
        click(show, R.id.ivGiftM);
        HorizontalListView bar = show.findViewById(R.id.gifthlv);
        Await.until(() -> bar.getAdapter().getCount() == 3);
        bar.performItemClick(null, 0, 1);
        click(show, R.id.btnGiftSend);
        return bar;
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (!view.performClick()) throw new AssertionError("no click on " + activity.getResources().getResourceEntryName(id));
    }

    /** A CallbackContext that keeps the plug-in's replies. */
    protected static class Reply extends CallbackContext {
        final List<PluginResult> results = new ArrayList<>();
        boolean handled;

        Reply() {
            super("test", null);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            results.add(result);
        }

        int status() {
            return results.get(0).getStatus();
        }

    }
}
