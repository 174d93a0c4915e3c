// Stand-in for the message server (user-center host, "usercenter/app/IM/allow/…", JSON replies
// {"result":bool,"message":…,"body":{…}}): each account's messaging id and key, groups, messages and
// unread counts, seeded from stubs/data/messaging.json and kept in memory. Conversations are those
// the messages make ("1_<peer imId>", "2_<group id>"); colleagues are the accounts (Accounts.all()).
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalverix.guishui.util.Crypto;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.Accounts.User;
import standin.StandInServer.Reply;
import standin.StandInServer.Request;

public final class MessagingStandIn implements StandInServer.Handler {
    private static final String IM = "/usercenter/app/IM/allow/";
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    static final class Group {
        int groupId, creatorId;
        String name = "", avatar = "";
        List<Integer> members = new ArrayList<>();
    }

    public static final class Msg {
        public int msgId, from, to, type = 1, display = 1, ago, created;
        JsonElement content;
        public String text;
    }

    private static final class Data {
        Map<String, Integer> imIds = new HashMap<>();              // account userId -> messaging id
        List<Group> groups = new ArrayList<>();
        List<Msg> messages = new ArrayList<>();
        Map<String, Map<String, Integer>> unread = new HashMap<>(); // imId -> session key -> count
    }

    private static Data data;
    private static final Map<Integer, String> keys = new HashMap<>(); // imId -> key given by checkout
    private static int nextMsgId = 1000, nextFile = 1;
    private final StandInServer server;

    private MessagingStandIn(StandInServer server) {
        this.server = server;
    }

    public static void install(StandInServer s) {
        synchronized (MessagingStandIn.class) {
            try (Reader in = new InputStreamReader(new FileInputStream("stubs/data/messaging.json"), "UTF-8")) {
                data = gson.fromJson(in, Data.class);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            int now = (int) (System.currentTimeMillis() / 1000);
            for (Msg m : data.messages) {
                m.msgId = nextMsgId++;
                m.created = now - m.ago;
                m.text = m.content.isJsonPrimitive() ? m.content.getAsString() : m.content.toString();
            }
        }
        MessagingStandIn h = new MessagingStandIn(s);
        for (String p : new String[]{"checkout", "query", "login", "logout", "contacts", "groups", "sessions", "unread",
                "messages", "send", "read", "upload"}) {
            s.route(IM + p + ".do", h);
        }
    }

    /** Unread count of a session for a messaging id, as the server holds it. */
    public static synchronized int unread(int imId, String sessionKey) {
        Integer n = unreadOf(imId).get(sessionKey);
        return n == null ? 0 : n;
    }

    /** The messages the server holds, in order (sent ones last); text is the stored content. */
    public static synchronized List<Msg> messages() {
        return data.messages;
    }

    @Override
    public Reply handle(Request r) throws Exception {
        synchronized (MessagingStandIn.class) {
            if (!Crypto.sha1Hex(r.param("times") + r.param("random") + "YOUR_PRIVATE_KEY").equals(r.param("result"))) return fail("签名错误");
            String name = r.path.substring(IM.length(), r.path.length() - 3);
            JsonObject body = new JsonObject();
            if (name.equals("checkout")) {
                if (Accounts.byId(r.param("userId")) == null) return fail("用户不存在");
                Integer id = data.imIds.get(r.param("userId"));
                if (id == null) {
                    id = 100 + data.imIds.size() + 1;
                    data.imIds.put(r.param("userId"), id);
                }
                keys.put(id, UUID.randomUUID().toString().replace("-", ""));
                body.addProperty("imId", String.valueOf(id));
                body.addProperty("imKey", keys.get(id));
                return ok(body);
            }
            if (name.equals("query")) {
                body.add("userList", users(r.param("searchKeyword"), r.param("companyId")));
                return ok(body);
            }
            int me;
            try {
                me = Integer.parseInt(r.param("imId"));
            } catch (NumberFormatException e) {
                return fail("消息账号未登录");
            }
            if (!keys.containsKey(me) || !keys.get(me).equals(r.param("imKey"))) return fail("消息账号未登录");
            switch (name) {
                case "logout":
                    keys.remove(me);
                    break;
                case "contacts":
                    body.add("userList", users("", ""));
                    break;
                case "groups":
                    JsonArray groups = new JsonArray();
                    for (Group g : data.groups) {
                        if (!g.members.contains(me)) continue;
                        JsonObject o = new JsonObject();
                        o.addProperty("groupId", g.groupId);
                        o.addProperty("name", g.name);
                        o.addProperty("avatar", g.avatar);
                        o.addProperty("creatorId", g.creatorId);
                        StringBuilder list = new StringBuilder();
                        for (int m : g.members) list.append(list.length() > 0 ? "," : "").append(m);
                        o.addProperty("userList", list.toString());
                        groups.add(o);
                    }
                    body.add("groupList", groups);
                    break;
                case "sessions":
                    Map<String, Msg> last = new LinkedHashMap<>();
                    for (Msg m : data.messages) {
                        String key = sessionKey(m, me);
                        if (key != null && (!last.containsKey(key) || last.get(key).created <= m.created)) last.put(key, m);
                    }
                    JsonArray sessions = new JsonArray();
                    for (Map.Entry<String, Msg> e : last.entrySet()) {
                        JsonObject o = new JsonObject();
                        o.addProperty("sessionKey", e.getKey());
                        o.addProperty("latestMsgData", e.getValue().text);
                        o.addProperty("latestMsgType", e.getValue().display);
                        o.addProperty("updated", e.getValue().created);
                        sessions.add(o);
                    }
                    body.add("sessionList", sessions);
                    break;
                case "unread":
                    JsonArray unread = new JsonArray();
                    for (Map.Entry<String, Integer> e : unreadOf(me).entrySet()) {
                        if (e.getValue() <= 0) continue;
                        JsonObject o = new JsonObject();
                        o.addProperty("sessionKey", e.getKey());
                        o.addProperty("unReadCnt", e.getValue());
                        unread.add(o);
                    }
                    body.add("unreadList", unread);
                    break;
                case "messages":
                    JsonArray messages = new JsonArray();
                    for (Msg m : data.messages) {
                        String key = sessionKey(m, me);
                        if (key == null) continue;
                        JsonObject o = new JsonObject();
                        o.addProperty("msgId", m.msgId);
                        o.addProperty("fromId", m.from);
                        o.addProperty("toId", m.to);
                        o.addProperty("sessionKey", key);
                        o.addProperty("content", m.text);
                        o.addProperty("msgType", m.type);
                        o.addProperty("displayType", m.display);
                        o.addProperty("created", m.created);
                        messages.add(o);
                    }
                    body.add("messageList", messages);
                    break;
                case "send":
                    Msg m = new Msg();
                    m.msgId = nextMsgId++;
                    m.from = me;
                    m.to = Integer.parseInt(r.param("toId"));
                    m.type = Integer.parseInt(r.param("msgType"));
                    m.display = Integer.parseInt(r.param("displayType"));
                    m.created = (int) (System.currentTimeMillis() / 1000);
                    m.text = new String(Base64.getUrlDecoder().decode(r.param("content")), StandardCharsets.UTF_8);
                    if (m.type == 17 && group(m.to) == null || m.type != 17 && m.type != 1) return fail("会话不存在");
                    data.messages.add(m);
                    if (m.type == 17) {
                        for (int member : group(m.to).members) {
                            if (member != me) bump(member, "2_" + m.to);
                        }
                    } else {
                        bump(m.to, "1_" + me);
                    }
                    body.addProperty("msgId", m.msgId);
                    body.addProperty("created", m.created);
                    break;
                case "read":
                    unreadOf(me).remove(r.param("sessionKey"));
                    break;
                case "upload":
                    byte[] file = r.files.get("file");
                    if (file == null) return fail("没有图片");
                    String type = file.length > 3 && file[0] == 'G' && file[1] == 'I' && file[2] == 'F' ? "gif"
                            : file.length > 3 && file[1] == 'P' && file[2] == 'N' && file[3] == 'G' ? "png" : "jpeg";
                    body.addProperty("url", server.store("im-" + nextFile++ + "." + type, file, "image/" + type));
                    break;
                default:
                    break;
            }
            return ok(body);
        }
    }

    // The session a message belongs to for this messaging id, or null when it is not theirs.
    private static String sessionKey(Msg m, int me) {
        if (m.type == 17) return group(m.to) != null && group(m.to).members.contains(me) ? "2_" + m.to : null;
        if (m.from == me) return "1_" + m.to;
        return m.to == me ? "1_" + m.from : null;
    }

    private static Group group(int groupId) {
        for (Group g : data.groups) {
            if (g.groupId == groupId) return g;
        }
        return null;
    }

    private static Map<String, Integer> unreadOf(int imId) {
        Map<String, Integer> m = data.unread.get(String.valueOf(imId));
        if (m == null) data.unread.put(String.valueOf(imId), m = new HashMap<>());
        return m;
    }

    private static void bump(int imId, String sessionKey) {
        unreadOf(imId).put(sessionKey, unread(imId, sessionKey) + 1);
    }

    // Accounts with a messaging id whose name or department contains the keyword (and of the company, if given).
    private static JsonArray users(String keyword, String companyId) {
        JsonArray list = new JsonArray();
        for (User u : Accounts.all()) {
            Integer id = data.imIds.get(u.userId);
            String name = u.empName.isEmpty() ? u.userName : u.empName;
            if (id == null || !(name.contains(keyword) || u.deptName.contains(keyword))
                    || companyId != null && !companyId.isEmpty() && !companyId.equals(u.companyId)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("imId", id);
            o.addProperty("name", name);
            o.addProperty("avatar", u.photo);
            o.addProperty("userId", u.userId);
            o.addProperty("companyId", u.companyId);
            o.addProperty("email", "");
            o.addProperty("post", u.empPost);
            o.addProperty("pyName", "");
            o.addProperty("sex", u.gender == 0 ? "M" : u.gender == 1 ? "F" : "");
            o.addProperty("mobile", u.mobile);
            o.addProperty("department", u.deptName);
            o.addProperty("employeeId", u.employeeId);
            list.add(o);
        }
        return list;
    }

    private static Reply ok(JsonObject body) {
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        o.addProperty("message", "");
        o.add("body", body);
        return StandInServer.json(gson.toJson(o));
    }

    private static Reply fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", false);
        o.addProperty("message", message);
        return StandInServer.json(gson.toJson(o));
    }
}
