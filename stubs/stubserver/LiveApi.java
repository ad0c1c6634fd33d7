/*
 * Serves the live paths, finding the caller by matching the token header against each user's
 * authToken under the tenantId header. If a userId header is given, it must name that same user.
 * Gift and bag paths use the caller's Bag, which is created empty on first use, and present
 * removes the entry once its count reaches zero. Room paths have the form live/action/roomId and
 * change the room JsonObject that StubServer holds, so its counters build up across calls. Comment
 * ids come from one counter shared by all rooms. Stopping a live or silencing a user needs the
 * room's anchor or assistant, while a comment may also be deleted by its author.
 */
package stubserver;

/*
 * Stand-in for the live API server that can't be had: the paths GiftOpt and ZoomOpt call (gifts,
 * bags, presents, likes, comments, danmaku, online count, room status, silence, viewers). The
 * caller is known from the headers token/tenantId/userId; every reply is
 * {"code":200,"message":…,"data":…}, failures another code (HTTP 200). Live user ids are bare ("u2").
 */

import com.google.gson.JsonObject;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;
import stubserver.StubServer.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;

import static stubserver.StubServer.map;
import static stubserver.StubServer.ok;

class LiveApi {
    static class Comment { int id, msgId; String userId, userName, text; long playTime; }

    private final StubServer s;
    private final Map<String, List<Comment>> comments = new HashMap<>();   // room -> comments, oldest first
    private final Map<String, Set<String>> silenced = new HashMap<>();     // room -> bare user ids
    private int nextComment = 1;

    LiveApi(StubServer s) { this.s = s; }

    Reply handle(Req r) throws ParseException {
        String token = r.header("token"), uid = r.header("userId");
        User me = null;
        if (s.tenant.equals(r.header("tenantId")) && token != null)
            for (User u : s.users.values())
                if (token.equals(u.authToken) && (uid == null || uid.isEmpty() || u == s.user(uid))) me = u;
        if (me == null) return fail(401, "token incorrect");
        JsonObject b = r.json();
        String[] p = r.path.split("/");
        StubServer.Bag bag = s.bags.computeIfAbsent(me.id, k -> new StubServer.Bag());
        switch (r.path) {
            case "props/gift":
            case "mybag": {
                List<Object> items = new ArrayList<>();
                for (StubServer.Gift g : s.gifts.values()) items.add(giftItem(g, bag.items.getOrDefault(String.valueOf(g.id), 0)));
                return done(map("item", items, "bonusPoint", bag.bonusPoint));
            }
            case "present": {
                StubServer.Gift g = s.gifts.get(b.get("id").getAsInt());
                int count = b.has("count") ? b.get("count").getAsInt() : 1;
                String key = String.valueOf(b.get("id").getAsInt());
                int have = bag.items.getOrDefault(key, 0);
                if (g == null || s.user(str(b, "to_user_id")) == null) return fail(404, "no such gift or user");
                if (count < 1 || have < count) return fail(400, "not enough gifts");
                if (have == count) bag.items.remove(key); else bag.items.put(key, have - count);
                return done(giftItem(g, have - count));
            }
        }
        JsonObject room = p.length == 3 && p[0].equals("live") ? s.rooms.get(p[2]) : null;
        if (room == null) return new Reply(404, map("code", 404, "message", "no such path or room"));
        String roomId = p[2];
        List<Comment> list = comments.computeIfAbsent(roomId, k -> new ArrayList<>());
        Set<String> mute = silenced.computeIfAbsent(roomId, k -> new HashSet<>());
        boolean moderator = me.id.equals(str(room, "anchor_id")) || me.id.equals(str(room, "assistant_id"));
        switch (p[1]) {
            case "sendgift": {
                if (!s.gifts.containsKey(b.get("gift_id").getAsInt())) return fail(404, "no such gift");
                inc(room, "gift_count", b.has("count") ? b.get("count").getAsInt() : 1);
                return done(room);
            }
            case "sendlike":
                inc(room, "like_count", 1);
                return done(room);
            case "sendcomment": {
                if (mute.contains(me.id)) return fail(403, "you are silenced in this room");
                Comment c = new Comment();
                c.id = c.msgId = nextComment++;
                c.userId = me.id;
                c.userName = me.username;
                c.text = str(b, "text");
                c.playTime = b.has("play_time") ? b.get("play_time").getAsLong() : 0;
                list.add(c);
                inc(room, "comment_count", 1);
                return done(c);
            }
            case "HistoryComment": {
                int oldest = b.has("oldest") ? b.get("oldest").getAsInt() : Integer.MAX_VALUE;
                int count = b.has("count") ? b.get("count").getAsInt() : Integer.MAX_VALUE;
                List<Comment> out = new ArrayList<>();
                for (int i = list.size() - 1; i >= 0 && out.size() < count; i--)
                    if (list.get(i).id < oldest) out.add(list.get(i));
                Collections.reverse(out); // the page in time order, as the room appends it
                return done(out);
            }
            case "danmaku": {
                long from = b.get("play_time_begin").getAsLong(), to = b.get("play_time_end").getAsLong();
                List<Comment> out = new ArrayList<>();
                for (Comment c : list) if (c.playTime >= from && c.playTime <= to) out.add(c);
                out.sort(Comparator.comparingLong((Comment c) -> c.playTime).thenComparingInt(c -> c.id));
                return done(out);
            }
            case "updateonline":
                room.addProperty("audience_count", Math.max(0, b.get("count").getAsLong()));
                return done(room);
            case "stopplay":
                inc(room, "play_count", 1);
                return done(room);
            case "stoppublish": {
                if (!moderator) return fail(403, "only the anchor can stop the live");
                SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
                Date now = new Date();
                long start = room.has("publish_start_time") ? room.get("publish_start_time").getAsLong() : 0;
                room.addProperty("status", 2);
                room.addProperty("publish_stop_time", Long.parseLong(f.format(now)));
                room.addProperty("duration", start > 0 ? Math.max(0, (now.getTime() - f.parse(start + "").getTime()) / 1000) : 0);
                return done(room);
            }
            case "setSilence":
            case "getZoomUser": {
                User u = s.user(str(b, "user_id"));
                if (u == null) return fail(404, "no such user");
                if (p[1].equals("setSilence")) {
                    if (!moderator) return fail(403, "only the anchor or assistant can silence");
                    if (b.get("silence").getAsInt() == 1) mute.add(u.id); else mute.remove(u.id);
                }
                return done(liveUser(u, mute));
            }
            case "deleteComment": {
                int id = b.get("msgid").getAsInt();
                Comment c = list.stream().filter(x -> x.id == id).findFirst().orElse(null);
                if (c == null) return fail(404, "no such comment");
                if (!moderator && !c.userId.equals(me.id)) return fail(403, "not your comment");
                list.remove(c);
                inc(room, "comment_count", -1);
                return done(c);
            }
            case "online": {
                List<Object> out = new ArrayList<>();
                for (String id : s.relay.members(roomId + "@" + s.tenant)) {
                    User u = s.user(id);
                    if (u != null) out.add(liveUser(u, mute));
                }
                return done(out);
            }
        }
        return new Reply(404, map("code", 404, "message", "no such path"));
    }

    private static Map<String, Object> giftItem(StubServer.Gift g, int count) {
        return map("id", g.id, "name", g.name, "count", count, "type", g.type, "price", g.price, "picture", g.picture);
    }

    private static Map<String, Object> liveUser(User u, Set<String> mute) {
        return map("userId", u.id, "userName", u.username, "portrait", u.portrait, "silence", mute.contains(u.id));
    }

    private static void inc(JsonObject o, String key, long n) {
        o.addProperty(key, (o.has(key) ? o.get(key).getAsLong() : 0) + n);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static Reply done(Object data) { return ok(map("code", 200, "message", "ok", "data", data)); }

    private static Reply fail(int code, String message) { return ok(map("code", code, "message", message)); }
}
