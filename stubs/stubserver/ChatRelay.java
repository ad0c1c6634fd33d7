/*
 * Keeps tokens, inboxes, rooms, room logs and discussions only in this process's memory, so a
 * restart loses them. It hands messages out through an HTTP long poll that waits at most 25
 * seconds. The real chat cloud instead stores messages on its side and delivers them over a held
 * connection.
 */
package stubserver;

/*
 * Stand-in for the chat cloud that can't be had: issues the chat tokens ("<random>|<relay base URL>")
 * and maps them to user ids, relays private, discussion, group and chat-room messages into each
 * receiver's inbox (fetched by long poll), and keeps chat rooms, the blacklist, discussions and
 * group memberships. JSON in, JSON out; the caller is known by the X-Chat-Token header.
 */

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import java.util.*;

import static stubserver.StubServer.map;
import static stubserver.StubServer.ok;

class ChatRelay {
    static class Msg {
        long messageId, sentTime;
        String type, targetId, senderUserId, objectName, content, pushContent, senderName;
        boolean push;
    }

    private final StubServer s;
    private final Map<String, String> tokens = new HashMap<>();                    // chat token -> user id
    private final Map<String, List<Msg>> inbox = new HashMap<>();                  // user id -> messages
    private final Map<String, LinkedHashMap<String, String>> rooms = new HashMap<>(); // room -> token -> user, join order
    private final Map<String, List<Msg>> roomLog = new HashMap<>();
    private final Map<String, Set<String>> discussions = new HashMap<>();
    private long nextId = 1;
    private int nextDiscussion = 1;

    ChatRelay(StubServer s) { this.s = s; }

    String issueToken(String userId, String relayBase) {
        String t = UUID.randomUUID().toString().replace("-", "") + "|" + relayBase;
        tokens.put(t, userId);
        return t;
    }

    /** Members of a chat room, newest joined first, each user once. */
    List<String> members(String roomId) {
        List<String> all = new ArrayList<>(room(roomId).values());
        Collections.reverse(all);
        return new ArrayList<>(new LinkedHashSet<>(all));
    }

    Reply handle(Req r) throws InterruptedException {
        String token = r.header("X-Chat-Token"), me = token == null ? null : tokens.get(token);
        if (me == null) return new Reply(401, map("error", "token incorrect"));
        JsonObject b = r.json();
        switch (r.path) {
            case "connect":
                return ok(map("userId", me));
            case "send": {
                String type = str(b, "type"), target = str(b, "targetId");
                if (!List.of("PRIVATE", "CHATROOM", "DISCUSSION", "GROUP").contains(String.valueOf(type))) return new Reply(400, map("error", "bad type"));
                if (type.equals("CHATROOM") && !room(target).containsKey(token)) return forbidden("not in chatroom");
                if (type.equals("DISCUSSION") && !discussions.getOrDefault(target, Set.of()).contains(me)) return forbidden("not in discussion");
                if (type.equals("GROUP") && (!s.groups.containsKey(target) || !s.groups.get(target).members.contains(me))) return forbidden("not in group");
                Msg m = post(me, type, target, str(b, "objectName"), str(b, "content"),
                        b.has("push") && b.get("push").getAsBoolean(), str(b, "pushContent"), str(b, "senderName"));
                if (m == null) return new Reply(405, map("error", "rejected by blacklist"));
                return ok(map("messageId", m.messageId, "sentTime", m.sentTime));
            }
            case "messages": {
                long after = num(r.query.get("after"));
                long deadline = System.currentTimeMillis() + Math.min(num(r.query.get("wait")), 25000);
                List<Msg> out;
                long left;
                while ((out = since(me, after)).isEmpty() && (left = deadline - System.currentTimeMillis()) > 0) s.wait(left);
                return ok(out);
            }
            case "chatroom/join": {
                String roomId = str(b, "roomId");
                int count = b.has("count") ? b.get("count").getAsInt() : 0;
                for (Map<String, String> m : rooms.values()) m.remove(token);
                room(roomId).put(token, me);
                List<Msg> log = roomLog.getOrDefault(roomId, List.of());
                int n = Math.min(count < 0 ? 0 : count == 0 ? 10 : Math.min(count, 50), log.size());
                return ok(map("messages", log.subList(log.size() - n, log.size())));
            }
            case "chatroom/quit":
                room(str(b, "roomId")).remove(token);
                return ok(map());
            case "chatroom/members": {
                List<String> all = members(r.query.get("roomId"));
                int count = (int) num(r.query.get("count"));
                return ok(map("members", count > 0 && count < all.size() ? all.subList(0, count) : all));
            }
            case "blacklist":
                return ok(map("userIds", s.blocked(me)));
            case "discussion/create": {
                String id = "disc-" + nextDiscussion++;
                Set<String> m = new LinkedHashSet<>(List.of(me));
                for (JsonElement e : b.getAsJsonArray("userIds")) m.add(e.getAsString());
                discussions.put(id, m);
                return ok(map("discussionId", id));
            }
            case "discussion/add": {
                Set<String> m = discussions.get(str(b, "discussionId"));
                if (m == null || !m.contains(me)) return forbidden("not in discussion");
                for (JsonElement e : b.getAsJsonArray("userIds")) m.add(e.getAsString());
                return ok(map());
            }
            case "groups/sync": {
                Set<String> mine = new HashSet<>();
                for (JsonElement e : b.getAsJsonArray("groups")) {
                    JsonObject g = e.getAsJsonObject();
                    StubServer.Group grp = s.groups.computeIfAbsent(str(g, "id"), id -> new StubServer.Group());
                    if (grp.id == null) { grp.id = str(g, "id"); grp.name = str(g, "name"); }
                    grp.members.add(me);
                    mine.add(grp.id);
                }
                for (StubServer.Group g : s.groups.values()) if (!mine.contains(g.id)) g.members.remove(me);
                return ok(map());
            }
        }
        return new Reply(404, map("error", "no such path"));
    }

    /**
     * Stores a message and hands it to its receivers; null when a private receiver has blacklisted
     * the sender. Membership is the caller's to check.
     */
    Msg post(String from, String type, String target, String objectName, String content, boolean push,
             String pushContent, String senderName) {
        Set<String> to = new LinkedHashSet<>();
        switch (type) {
            case "PRIVATE":
                if (s.blocked(target).contains(from)) return null;
                to.add(target);
                break;
            case "CHATROOM": to.addAll(room(target).values()); break;
            case "DISCUSSION": to.addAll(discussions.getOrDefault(target, Set.of())); break;
            default: if (s.groups.containsKey(target)) to.addAll(s.groups.get(target).members);
        }
        if (!type.equals("PRIVATE")) to.remove(from);
        Msg m = new Msg();
        m.messageId = nextId++;
        m.sentTime = System.currentTimeMillis();
        m.type = type;
        m.targetId = type.equals("PRIVATE") ? from : target;
        m.senderUserId = from;
        m.objectName = objectName;
        m.content = content;
        // The push flag and push text are only stored and returned with the message. Unlike the
        // real cloud, nothing is pushed to offline devices.
        m.push = push;
        m.pushContent = pushContent;
        m.senderName = senderName;
        if (type.equals("CHATROOM")) roomLog.computeIfAbsent(target, k -> new ArrayList<>()).add(m);
        for (String u : to) inbox.computeIfAbsent(u, k -> new ArrayList<>()).add(m);
        s.notifyAll();
        return m;
    }

    private List<Msg> since(String user, long after) {
        List<Msg> out = new ArrayList<>();
        for (Msg m : inbox.getOrDefault(user, List.of())) if (m.messageId > after) out.add(m);
        return out;
    }

    private LinkedHashMap<String, String> room(String id) { return rooms.computeIfAbsent(String.valueOf(id), k -> new LinkedHashMap<>()); }

    private static Reply forbidden(String why) { return new Reply(403, map("error", why)); }

    private static String str(JsonObject o, String key) {
        if (!o.has(key) || o.get(key).isJsonNull()) return null;
        return o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : o.get(key).toString();
    }

    private static long num(String v) { return v == null || v.isEmpty() ? 0 : Long.parseLong(v); }
}
