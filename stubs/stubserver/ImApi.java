/*
 * Serves the IM endpoints, where login or token checks the tenant plus a password or stored
 * authToken, then opens a session under a random id. That id goes back as the ZXLSESSION cookie,
 * and a relay chat token is issued for the full user id. Every other path looks up the caller
 * through that cookie in the in-memory sessions map. Failures still return HTTP 200 with a code in
 * the body, except an unknown path, which returns 404. friend/add makes the friendship two-way and
 * posts an RC:ContactNtf message through the relay.
 */
package stubserver;

/*
 * Stand-in for the IM backend that io.rong.app.common.ZXLApi calls and that can't be had: login and
 * token (session cookie ZXLSESSION, chat token from the relay), users, friends, groups, search and
 * the organisation tree. Form/query requests, JSON replies with a "code".
 */

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;
import stubserver.StubServer.User;

import java.util.*;

import static stubserver.StubServer.map;
import static stubserver.StubServer.ok;

class ImApi {
    private final StubServer s;
    private final Map<String, String> sessions = new HashMap<>();   // session id -> full user id

    ImApi(StubServer s) { this.s = s; }

    Reply handle(Req r) {
        Map<String, String> p = r.params();
        if (r.path.equals("login") || r.path.equals("token")) {
            User u = s.tenant.equals(p.get("tenantId")) ? s.user(p.get("userId")) : null;
            if (r.path.equals("login")) {
                if (u == null || !u.password.equals(p.get("password"))) return ok(error(110, "wrong user or password"));
            } else {
                String t = p.get("authToken");
                if (t == null || t.isEmpty()) return ok(error(111, "token empty"));
                if (u == null || !t.equals(u.authToken)) return ok(error(110, "token incorrect"));
            }
            String sid = UUID.randomUUID().toString().replace("-", "");
            sessions.put(sid, s.full(u.id));
            Map<String, Object> res = result(u);
            res.put("token", s.relay.issueToken(s.full(u.id), (r.origin() != null ? r.origin() : s.baseUrl()) + "/relay/"));
            Reply reply = ok(map("code", 200, "result", res));
            reply.cookie = "ZXLSESSION=" + sid + "; Path=/";
            return reply;
        }
        String me = sessions.get(r.cookie("ZXLSESSION"));
        if (me == null) return ok(error(110, "not logged in"));
        List<Object> list = new ArrayList<>();
        switch (r.path) {
            case "friends":
                for (String f : s.friendsOf(me)) list.add(result(s.user(f)));
                return ok(map("code", 200, "result", list));
            case "users":
                for (User u : s.users.values()) if (!s.full(u.id).equals(me)) list.add(result(u));
                return ok(map("code", 200, "result", list));
            case "search":
                String name = p.getOrDefault("name", "").toLowerCase();
                for (User u : s.users.values()) if (u.username.toLowerCase().contains(name)) list.add(result(u));
                return ok(map("code", 200, "result", list));
            case "groups":
                for (StubServer.Group g : s.groups.values())
                    if (g.members.contains(me)) list.add(map("id", g.id, "name", g.name, "portrait", g.portrait));
                return ok(map("code", 200, "result", list));
            case "org":
                return ok(map("success", true, "data", org(p.getOrDefault("parentId", ""))));
        }
        if (!List.of("user", "friend/add", "friend/delete").contains(r.path)) return new Reply(404, error(404, "no such path"));
        User u = s.user(p.get("userId"));
        if (u == null) return ok(error(404, "no such user"));
        String id = s.full(u.id);
        switch (r.path) {
            case "user":
                return ok(map("code", 200, "result", result(u)));
            case "friend/add":
                if (id.equals(me)) return ok(error(400, "cannot add yourself"));
                s.befriend(me, id, true);
                User from = s.user(me);
                Map<String, Object> content = map("operation", "Request", "sourceUserId", me, "targetUserId", id,
                        "message", from.username + " added you as a friend",
                        "user", map("id", me, "name", from.username, "portrait", from.portrait));
                s.relay.post(me, "PRIVATE", id, "RC:ContactNtf", StubServer.GSON.toJson(content), false, null, null);
                return ok(map("code", 200, "result", result(u)));
            default: // friend/delete
                s.befriend(me, id, false);
        }
        return ok(error(200, "ok"));
    }

    private static Map<String, Object> error(int code, String message) { return map("code", code, "message", message); }

    private Map<String, Object> result(User u) {
        return map("id", s.full(u.id), "username", u.username, "name", u.username, "portrait", u.portrait,
                "post_name", u.post_name, "introduce", u.introduce);
    }

    /** The direct children of a department ("" = the roots): departments first, then people. */
    private List<Object> org(String parent) {
        List<Object> out = new ArrayList<>();
        for (StubServer.Dept d : s.depts)
            if (parent.equals(d.parent))
                out.add(map("id", d.id, "type", 1, "name", d.name, "direct_count", directCount(d.id),
                        "count", people(d.id), "parent_id", d.parent));
        for (User u : s.users.values())
            if (parent.equals(u.dept))
                out.add(map("id", s.full(u.id), "type", 2, "name", u.username, "direct_count", 0, "count", 0,
                        "picture", u.portrait, "post_id", u.post_id, "post_name", u.post_name, "parent_id", u.dept));
        return out;
    }

    private int directCount(String dept) {
        int n = 0;
        for (StubServer.Dept d : s.depts) if (dept.equals(d.parent)) n++;
        for (User u : s.users.values()) if (dept.equals(u.dept)) n++;
        return n;
    }

    private int people(String dept) {
        int n = 0;
        for (StubServer.Dept d : s.depts) if (dept.equals(d.parent)) n += people(d.id);
        for (User u : s.users.values()) if (dept.equals(u.dept)) n++;
        return n;
    }
}
