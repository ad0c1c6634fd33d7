/*
 * Loads the seed into memory, keying users by bare id while friends, groups and blacklists hold
 * full id@tenant ids. One HttpServer with a cached thread pool routes each prefix to its handler
 * with the prefix stripped. serve runs every handler inside synchronized(this), so requests touch
 * the shared maps one at a time. Any exception a handler throws becomes a 400 JSON reply. Reply
 * bodies are written with Gson, and map() leaves out pairs whose value is null.
 */
package stubserver;

/*
 * Stand-in for the servers the app talks to and that can't be had: the IM backend (ImApi, /im/),
 * the chat cloud (ChatRelay, /relay/) and the live API server (LiveApi, /api/). One process, data in
 * memory, seeded from stubs/seed.json (read from the working directory).
 */

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
    static final Gson GSON = new Gson();

    static class User { String id, username, password, authToken, portrait, post_id, post_name, dept, introduce; }
    static class Dept { String id, name, parent; }
    static class Group { String id, name, portrait; Set<String> members = new LinkedHashSet<>(); }
    static class Gift { int id, price, type; String name, picture; }
    static class Bag { Map<String, Integer> items = new TreeMap<>(); int bonusPoint; }
    static class Seed {
        String tenant;
        List<User> users; List<Dept> departments; List<List<String>> friends; List<Group> groups;
        Map<String, List<String>> blacklist; List<JsonObject> rooms; List<Gift> gifts; Map<String, Bag> bags;
    }

    final String tenant;
    final Map<String, User> users = new LinkedHashMap<>();          // bare id -> user
    final List<Dept> depts;
    final Map<String, Set<String>> friends = new HashMap<>();        // full id -> full ids
    final Map<String, Group> groups = new LinkedHashMap<>();        // members are full ids
    final Map<String, Set<String>> blacklist = new HashMap<>();     // full id -> full ids it blocks
    final Map<String, JsonObject> rooms = new LinkedHashMap<>();    // zoom_id -> Zoom JSON
    final Map<Integer, Gift> gifts = new LinkedHashMap<>();
    final Map<String, Bag> bags;                                    // bare id -> bag

    final ImApi im = new ImApi(this);
    final ChatRelay relay = new ChatRelay(this);
    final LiveApi live = new LiveApi(this);
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private StubServer(Seed s, int port) throws IOException {
        tenant = s.tenant;
        for (User u : s.users) users.put(u.id, u);
        depts = s.departments;
        for (List<String> f : s.friends) befriend(full(f.get(0)), full(f.get(1)), true);
        for (Group g : s.groups) {
            Group c = new Group(); c.id = g.id; c.name = g.name; c.portrait = g.portrait;
            for (String m : g.members) c.members.add(full(m));
            groups.put(c.id, c);
        }
        s.blacklist.forEach((k, v) -> v.forEach(b -> blocked(full(k)).add(full(b))));
        for (JsonObject r : s.rooms) rooms.put(r.get("zoom_id").getAsString(), r);
        for (Gift g : s.gifts) gifts.put(g.id, g);
        bags = s.bags;
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/im/", x -> serve(x, "/im/", im::handle));
        http.createContext("/relay/", x -> serve(x, "/relay/", relay::handle));
        http.createContext("/api/", x -> serve(x, "/api/", live::handle));
        http.setExecutor(pool);
        http.start();
    }

    public static StubServer start(int port) {
        try {
            Seed seed = GSON.fromJson(Files.readString(Path.of("stubs/seed.json")), Seed.class);
            return new StubServer(seed, port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server at " + s.baseUrl() + " (IM API /im/, chat relay /relay/, live API /api/)");
    }

    // ---- data helpers (callers hold the server's lock) ----

    String full(String id) { return id == null || id.contains("@") ? id : id + "@" + tenant; }

    /** The user for a bare or full id of this tenant, else null. */
    User user(String id) {
        if (id == null) return null;
        int at = id.indexOf('@');
        if (at >= 0 && !id.substring(at + 1).equals(tenant)) return null;
        return users.get(at >= 0 ? id.substring(0, at) : id);
    }

    Set<String> friendsOf(String fullId) { return friends.computeIfAbsent(fullId, k -> new LinkedHashSet<>()); }

    Set<String> blocked(String fullId) { return blacklist.computeIfAbsent(fullId, k -> new LinkedHashSet<>()); }

    void befriend(String a, String b, boolean on) {
        if (on) { friendsOf(a).add(b); friendsOf(b).add(a); } else { friendsOf(a).remove(b); friendsOf(b).remove(a); }
    }

    // ---- HTTP plumbing ----

    interface Handler { Reply handle(Req r) throws Exception; }

    static class Reply {
        final int status; final Object body; String cookie;
        Reply(int status, Object body) { this.status = status; this.body = body; }
    }

    static Reply ok(Object body) { return new Reply(200, body); }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static class Req {
        final String method, path, body;
        final HttpExchange x;
        final Map<String, String> query;
        Req(HttpExchange x, String path) throws IOException {
            this.x = x; this.path = path; method = x.getRequestMethod();
            body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            query = parse(x.getRequestURI().getRawQuery());
        }
        String header(String name) { return x.getRequestHeaders().getFirst(name); }
        /** Query parameters plus a form-encoded body. */
        Map<String, String> params() {
            Map<String, String> m = new HashMap<>(query);
            if (!body.trim().startsWith("{")) m.putAll(parse(body));
            return m;
        }
        JsonObject json() { return body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject(); }
        String cookie(String name) {
            for (String h : x.getRequestHeaders().getOrDefault("Cookie", List.of()))
                for (String c : h.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(name)) return kv[1];
                }
            return null;
        }
        /** "http://host:port" as the client reached us. */
        String origin() { String h = header("Host"); return h == null ? null : "http://" + h; }
    }

    static Map<String, String> parse(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String p : s.split("&")) {
            if (p.isEmpty()) continue;
            String[] kv = p.split("=", 2);
            m.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return m;
    }

    private void serve(HttpExchange x, String prefix, Handler h) throws IOException {
        Reply r;
        try {
            Req req = new Req(x, x.getRequestURI().getPath().substring(prefix.length()));
            synchronized (this) { r = h.handle(req); }
        } catch (Exception e) {
            r = new Reply(400, map("code", 400, "message", "bad request: " + e, "error", "bad request: " + e));
        }
        byte[] out = GSON.toJson(r.body).getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (r.cookie != null) x.getResponseHeaders().add("Set-Cookie", r.cookie);
        x.sendResponseHeaders(r.status, out.length);
        try (OutputStream os = x.getResponseBody()) { os.write(out); }
    }
}
