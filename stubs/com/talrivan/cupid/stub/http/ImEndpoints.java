package com.talrivan.cupid.stub.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

/**
 * Stands in for the IM server's HTTP API (the IMCENTER_MESSAGE_V2_* keys, IMAGE_UPLOAD_IM, MEDIA_UPLOAD), over
 * in-memory state: messages of private (conversation type 1) and group (2) conversations, each user's view of his
 * conversations (unread count, top, undisturbed, what he deleted or cleared), groups and their members.
 * An upload (IMAGE_UPLOAD_IM, MEDIA_UPLOAD: the file is the PUT's body) is kept and served at the url it answers.
 * The asking user is the atom's {@code uid} query parameter; a send names its sender in the body.
 * A message, a recall or a group change is pushed to the users it concerns through {@link #pusher} (the
 * long-connection stand-in), as the IM downlink {@code {"ms":[{"tp":"im.n.*","bd":{...}}]}}.
 * A message list answers at most {@link #PAGE} messages, newest first by version; versions are times in ms.
 */
public final class ImEndpoints {
    public static final int PAGE = 5;
    private static final String BASE = "/api/im/v2/";

    /** Where the long-connection pushes go: (uid, message); none until the host sets it. */
    public static volatile BiConsumer<Long, JSONObject> pusher;

    private static final Object LOCK = new Object();
    private static long sVersion = 1000;
    private static long sMsgId = 5000;
    private static long sGroupId = 9000;
    private static long sFileId = 0;
    /** All messages, in sending order. */
    private static final List<Message> sMessages = new ArrayList<>();
    /** uid -> {uid, nick, portrait} as the user last sent it. */
    private static final Map<Long, JSONObject> sUsers = new ConcurrentHashMap<>();
    /** (uid, type, target) -> the user's state of that conversation. */
    private static final Map<String, Conversation> sConversations = new LinkedHashMap<>();
    private static final Map<Long, Group> sGroups = new LinkedHashMap<>();
    /** Uploaded files (the PUT's body) by id, served at the url the upload answered. */
    private static final Map<Long, byte[]> sFiles = new ConcurrentHashMap<>();

    private static final class Message {
        long id, sender, target, createTime, version, seq, recallVersion;
        int conversationType, type, recallStatus;
        Object content, extra;
        /** Users who deleted it for themselves. */
        final Set<Long> deletedFor = new LinkedHashSet<>();
    }

    private static final class Conversation {
        long uid, target, version, updateTime, clearedBefore;
        int type, unread, top, undisturbed;
        boolean deleted = true;
    }

    private static final class Group {
        long id, owner;
        String name, portrait;
        final Set<Long> members = new LinkedHashSet<>();
    }

    static void install(StubServer server) {
        String[][] keys = {
                {"IMCENTER_MESSAGE_V2_SEND", "send"}, {"IMCENTER_MESSAGE_V2_FIRST_SCREEN", "first_screen"},
                {"IMCENTER_MESSAGE_V2_HISTORY_LIST", "history"}, {"IMCENTER_MESSAGE_V2_NEW_LIST", "new"},
                {"IMCENTER_MESSAGE_V2_MSG_STATUS_LIST", "msg_status"}, {"IMCENTER_MESSAGE_V2_WITHDRAW", "withdraw"},
                {"IMCENTER_MESSAGE_V2_DELETE_MSG", "delete_msg"},
                {"IMCENTER_MESSAGE_V2_CLEAR_CONVERSATION", "clear_conversation"},
                {"IMCENTER_MESSAGE_V2_NEW_CONVERSATION", "conversation/new"},
                {"IMCENTER_MESSAGE_V2_HISTORY_CONVERSATION", "conversation/history"},
                {"IMCENTER_MESSAGE_V2_CONVERSATION_WITH_TARGETS", "conversation/targets"},
                {"IMCENTER_MESSAGE_V2_CONVERSATION_READ", "conversation/read"},
                {"IMCENTER_MESSAGE_V2_CONVERSATION_DEL", "conversation/del"},
                {"IMCENTER_MESSAGE_V2_CONVERSATION_SET_TOP", "conversation/top"},
                {"IMCENTER_MESSAGE_V2_CONVERSATION_SET_UNDISTURBED", "conversation/undisturbed"},
                {"IMCENTER_MESSAGE_V2_CLEAR_ALL_UNREAD", "conversation/clear_unread"},
                {"IMCENTER_MESSAGE_V2_UNREAD_COUNT", "conversation/unread_count"},
                {"IMCENTER_MESSAGE_V2_CREATE_GROUP", "group/create"}, {"IMCENTER_MESSAGE_V2_JOIN_GROUP", "group/join"},
                {"IMCENTER_MESSAGE_V2_QUIT_GROUP", "group/quit"}, {"IMCENTER_MESSAGE_V2_KICKOUT_GROUP", "group/kickout"},
                {"IMCENTER_MESSAGE_V2_GROUP_DISMISS", "group/dismiss"}, {"IMCENTER_MESSAGE_V2_GROUP_MEMBERS", "group/members"},
                {"IMAGE_UPLOAD_IM", "upload/image"}, {"MEDIA_UPLOAD", "upload/media"},
        };
        for (String[] key : keys) {
            server.serviceInfo.put(key[0], BASE + key[1]);
            String name = key[1];
            server.route(BASE + name, request -> {
                synchronized (LOCK) {
                    return handle(name, request);
                }
            });
        }
        server.route(BASE + "file", request -> {
            byte[] file = sFiles.get(parseLong(request.query.get("id")));
            return file == null ? new StubServer.Response(404, "text/plain; charset=utf-8", new byte[0])
                    : new StubServer.Response(200, "application/octet-stream", file);
        });
    }

    private static StubServer.Response handle(String name, StubServer.Request request) throws Exception {
        JSONObject body = name.startsWith("upload/") ? new JSONObject() : request.json();
        long uid = parseLong(request.query.get("uid"));
        switch (name) {
            case "send":
                return send(uid, body);
            case "first_screen":
            case "history":
            case "new":
                return list(uid, body, name);
            case "msg_status":
                return msgStatus(uid, body);
            case "withdraw":
                return withdraw(uid, body);
            case "delete_msg":
                return deleteMessage(uid, body);
            case "clear_conversation":
                return clearConversation(uid, body);
            case "upload/image":
            case "upload/media":
                sFiles.put(++sFileId, request.body);
                return ok(new JSONObject().put("url", StubServer.baseUrl() + BASE + "file?id=" + sFileId));
            default:
                return name.startsWith("group/") ? group(uid, name, body) : conversation(uid, name, body);
        }
    }

    //------------------------------------------ messages ------------------------------------------//

    private static StubServer.Response send(long atomUid, JSONObject body) throws Exception {
        JSONObject sender = body.optJSONObject("sender");
        long from = sender != null ? sender.optLong("uid") : atomUid;
        int type = body.optInt("conversation_type");
        long target = body.optLong("target_id");
        if (from <= 0 || target <= 0 || (type != 1 && type != 2)) {
            return error(1001, "invalid parameters");
        }
        if (sender != null) {
            sUsers.put(from, sender);
        }
        JSONObject receiver = body.optJSONObject("receiver");
        if (receiver != null && receiver.optLong("uid") > 0) {
            sUsers.put(receiver.optLong("uid"), receiver);
        }
        Group group = type == 2 ? sGroups.get(target) : null;
        if (type == 2 && (group == null || !group.members.contains(from))) {
            return error(2001, group == null ? "group not found" : "not a member of the group");
        }
        Message m = new Message();
        m.id = ++sMsgId;
        m.sender = from;
        m.target = target;
        m.conversationType = type;
        m.type = body.optInt("type");
        m.seq = body.optLong("seq_id");
        m.content = body.opt("content");
        m.extra = body.opt("extra");
        m.createTime = System.currentTimeMillis();
        m.version = nextVersion();
        sMessages.add(m);
        for (long member : members(m)) {
            Conversation c = conversation(member, type, type == 1 && member == target ? from : target);
            c.deleted = false;
            c.version = m.version;
            c.updateTime = m.createTime;
            if (member != from) {
                c.unread++;
                push(member, "im.n.new_msg", new JSONObject().put("msg", view(m, member)));
            }
        }
        return ok(view(m, from));
    }

    /** first screen: the newest page; history: the page before version_id; new: everything after version_id. */
    private static StubServer.Response list(long uid, JSONObject body, String name) throws Exception {
        int type = body.optInt("conversation_type");
        long target = body.optLong("target_id");
        long version = body.optLong("version_id");
        if (uid <= 0 || target <= 0 || (type != 1 && type != 2)) {
            return error(1001, "invalid parameters");
        }
        List<Message> visible = new ArrayList<>();
        for (Message m : sMessages) {
            if (inConversation(m, uid, type, target) && !m.deletedFor.contains(uid)
                    && m.version > conversation(uid, type, target).clearedBefore) {
                visible.add(m);
            }
        }
        Collections.reverse(visible);
        JSONArray msgs = new JSONArray();
        boolean hasMore = false;
        for (Message m : visible) {
            boolean wanted = name.equals("new") ? m.version > version
                    : name.equals("first_screen") || version <= 0 || m.version < version;
            if (!wanted) {
                continue;
            }
            if (!name.equals("new") && msgs.length() == PAGE) {
                hasMore = true;
                break;
            }
            msgs.put(view(m, uid));
        }
        return ok(new JSONObject().put("has_more", hasMore).put("msgs", msgs));
    }

    private static StubServer.Response msgStatus(long uid, JSONObject body) throws Exception {
        int type = body.optInt("conversation_type");
        long target = body.optLong("target_id");
        long version = body.optLong("version_id");
        JSONArray msgs = new JSONArray();
        for (Message m : sMessages) {
            if (m.recallStatus != 0 && m.recallVersion > version && inConversation(m, uid, type, target)) {
                msgs.put(status(m));
            }
        }
        return ok(new JSONObject().put("has_more", false).put("msgs", msgs));
    }

    private static StubServer.Response withdraw(long uid, JSONObject body) throws Exception {
        Message m = find(body.optLong("msg_id"));
        if (m == null || !inConversation(m, uid, body.optInt("conversation_type"), body.optLong("target_id"))) {
            return error(3001, "message not found");
        }
        if (m.sender != uid) {
            return error(3002, "only the sender can recall a message");
        }
        m.recallStatus = 1;
        m.recallVersion = nextVersion();
        boolean last = sMessages.get(sMessages.size() - 1) == m;
        for (long member : members(m)) {
            long target = m.conversationType == 1 && member == m.target ? m.sender : m.target;
            push(member, "im.n.msg_status", new JSONObject().put("conv_type", m.conversationType).put("target_id", target));
        }
        return ok(status(m).put("is_last_msg", last));
    }

    private static StubServer.Response deleteMessage(long uid, JSONObject body) throws Exception {
        Message m = find(body.optLong("msg_id"));
        if (m == null || !inConversation(m, uid, body.optInt("conversation_type"), body.optLong("target_id"))) {
            return error(3001, "message not found");
        }
        m.deletedFor.add(uid);
        return ok(new JSONObject());
    }

    private static StubServer.Response clearConversation(long uid, JSONObject body) throws Exception {
        Conversation c = conversation(uid, body.optInt("conversation_type"), body.optLong("target_id"));
        c.clearedBefore = sVersion;
        c.unread = 0;
        return ok(new JSONObject());
    }

    //------------------------------------------ conversations ------------------------------------------//

    private static StubServer.Response conversation(long uid, String name, JSONObject body) throws Exception {
        int type = body.optInt("conversation_type");
        long target = body.optLong("target_id");
        switch (name) {
            case "conversation/new":
            case "conversation/history": {
                long version = body.optLong("version_id");
                JSONArray list = new JSONArray();
                for (Conversation c : sConversations.values()) {
                    boolean wanted = name.endsWith("new") ? c.version > version : version > 0 && c.version < version;
                    if (c.uid == uid && !c.deleted && wanted) {
                        list.put(view(c));
                    }
                }
                return ok(new JSONObject().put("has_more", false).put("conversations", list));
            }
            case "conversation/targets": {
                JSONArray ids = body.optJSONArray("target_ids");
                JSONArray list = new JSONArray();
                for (Conversation c : sConversations.values()) {
                    for (int i = 0; ids != null && i < ids.length(); i++) {
                        if (c.uid == uid && !c.deleted && c.target == ids.optLong(i)) {
                            list.put(view(c));
                        }
                    }
                }
                return ok(new JSONObject().put("has_more", false).put("conversations", list));
            }
            case "conversation/unread_count": {
                int total = 0;
                for (Conversation c : sConversations.values()) {
                    if (c.uid == uid && !c.deleted && c.undisturbed == 0) {
                        total += c.unread;
                    }
                }
                return ok(new JSONObject().put("unread_count", total));
            }
            case "conversation/clear_unread":
                for (Conversation c : sConversations.values()) {
                    if (c.uid == uid) {
                        c.unread = 0;
                    }
                }
                return ok(new JSONObject());
            default:
                break;
        }
        if (uid <= 0 || target <= 0 || (type != 1 && type != 2)) {
            return error(1001, "invalid parameters");
        }
        Conversation c = conversation(uid, type, target);
        int sign = body.optInt("sign");
        switch (name) {
            case "conversation/read":
                c.unread = 0;
                break;
            case "conversation/del":
                c.deleted = true;
                c.unread = 0;
                c.clearedBefore = sVersion;
                break;
            case "conversation/top":
                c.top = sign;
                c.version = nextVersion();
                return ok(view(c));
            default:
                c.undisturbed = sign;
                break;
        }
        return ok(new JSONObject().put("target_id", target).put("conversation_type", type));
    }

    //------------------------------------------ groups ------------------------------------------//

    private static StubServer.Response group(long uid, String name, JSONObject body) throws Exception {
        if (uid <= 0) {
            return error(1001, "invalid parameters");
        }
        if (name.equals("group/create")) {
            Group g = new Group();
            g.id = ++sGroupId;
            g.owner = uid;
            g.name = body.optString("name");
            g.portrait = body.optString("portrait");
            g.members.add(uid);
            JSONArray ids = body.optJSONArray("member_ids");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                g.members.add(ids.optLong(i));
            }
            sGroups.put(g.id, g);
            for (long member : g.members) {
                conversation(member, 2, g.id).deleted = false;
                push(member, "im.n.create_group", groupView(g));
            }
            return ok(groupView(g).put("extra", body.opt("extra")));
        }
        Group g = sGroups.get(body.optLong("group_id"));
        if (g == null) {
            return error(2001, "group not found");
        }
        switch (name) {
            case "group/join": {
                JSONArray inviter = body.optJSONArray("inviter");
                List<Long> joined = new ArrayList<>();
                joined.add(uid);
                for (int i = 0; inviter != null && i < inviter.length(); i++) {
                    joined.add(inviter.optLong(i));
                }
                for (long member : joined) {
                    g.members.add(member);
                    conversation(member, 2, g.id).deleted = false;
                }
                notifyGroup(g, "im.n.join_group", uid);
                break;
            }
            case "group/quit":
                if (!g.members.remove(uid)) {
                    return error(2002, "not a member of the group");
                }
                notifyGroup(g, "im.n.quit_group", uid);
                break;
            case "group/kickout": {
                long member = body.optLong("member_id");
                if (g.owner != uid) {
                    return error(2003, "only the owner can kick out");
                }
                if (!g.members.remove(member)) {
                    return error(2002, "not a member of the group");
                }
                push(member, "im.n.kickout_group", groupView(g).put("member_id", member));
                notifyGroup(g, "im.n.kickout_group", member);
                return ok(new JSONObject().put("group_id", g.id).put("member_id", member));
            }
            case "group/dismiss":
                if (g.owner != uid) {
                    return error(2003, "only the owner can dismiss the group");
                }
                sGroups.remove(g.id);
                notifyGroup(g, "im.n.dismiss_group", uid);
                break;
            default: {
                if (!g.members.contains(uid)) {
                    return error(2002, "not a member of the group");
                }
                JSONArray members = new JSONArray();
                for (long member : g.members) {
                    JSONObject user = sUsers.get(member);
                    members.put(user != null ? new JSONObject(user.toString()) : new JSONObject().put("uid", member));
                }
                return ok(new JSONObject().put("group_id", g.id).put("members", members));
            }
        }
        return ok(new JSONObject().put("group_id", g.id));
    }

    private static void notifyGroup(Group g, String tp, long uid) throws JSONException {
        for (long member : g.members) {
            push(member, tp, groupView(g).put("uid", uid));
        }
    }

    private static JSONObject groupView(Group g) throws JSONException {
        return new JSONObject().put("group_id", g.id).put("name", g.name).put("portrait", g.portrait)
                .put("owner_id", g.owner).put("member_count", g.members.size());
    }

    //------------------------------------------ helpers ------------------------------------------//

    /** The users a message concerns: both sides of a private one, the group's members. */
    private static Set<Long> members(Message m) {
        Set<Long> members = new LinkedHashSet<>();
        if (m.conversationType == 1) {
            members.add(m.sender);
            members.add(m.target);
        } else {
            Group g = sGroups.get(m.target);
            if (g != null) {
                members.addAll(g.members);
            }
        }
        return members;
    }

    private static boolean inConversation(Message m, long uid, int type, long target) {
        if (m.conversationType != type) {
            return false;
        }
        if (type == 2) {
            return m.target == target;
        }
        return (m.sender == uid && m.target == target) || (m.sender == target && m.target == uid);
    }

    private static Message find(long id) {
        for (Message m : sMessages) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    private static Conversation conversation(long uid, int type, long target) {
        String key = uid + ":" + type + ":" + target;
        Conversation c = sConversations.get(key);
        if (c == null) {
            c = new Conversation();
            c.uid = uid;
            c.type = type;
            c.target = target;
            sConversations.put(key, c);
        }
        return c;
    }

    /** A message as the user sees it: target_id is the other side of a private conversation. */
    private static JSONObject view(Message m, long uid) throws JSONException {
        long target = m.conversationType == 1 && m.sender != uid ? m.sender : m.target;
        JSONObject user = sUsers.get(m.sender);
        return new JSONObject().put("msg_id", m.id).put("conversation_type", m.conversationType)
                .put("target_id", target).put("owner_id", m.sender).put("is_sender", m.sender == uid)
                .put("status", 0).put("type", m.type).put("create_time", m.createTime).put("update_time", m.createTime)
                .put("version_id", m.version).put("seq_id", m.seq).put("isLocal", false)
                .put("content", m.content == null ? new JSONObject() : m.content)
                .put("user_info", user != null ? new JSONObject(user.toString()) : new JSONObject().put("uid", m.sender))
                .put("extra", m.extra == null ? JSONObject.NULL : m.extra).put("recall_status", m.recallStatus);
    }

    private static JSONObject view(Conversation c) throws JSONException {
        Message last = null;
        for (Message m : sMessages) {
            if (inConversation(m, c.uid, c.type, c.target) && m.version > c.clearedBefore && !m.deletedFor.contains(c.uid)) {
                last = m;
            }
        }
        JSONObject json = new JSONObject().put("target_id", c.target).put("conversation_type", c.type)
                .put("version_id", c.version).put("update_time", c.updateTime).put("unread_count", c.unread)
                .put("top_sign", c.top).put("undisturbed_sign", c.undisturbed).put("del_status", c.deleted ? 1 : 0);
        if (last != null) {
            JSONObject user = sUsers.get(last.sender);
            json.put("last_msg_id", last.id).put("last_msg_type", last.type)
                    .put("last_msg_content", last.content == null ? new JSONObject() : last.content)
                    .put("last_msg_sender_id", last.sender).put("last_msg_recalled", last.recallStatus != 0)
                    .put("last_msg_nick_name", user == null ? "" : user.optString("nick"));
        }
        Group g = c.type == 2 ? sGroups.get(c.target) : null;
        JSONObject other = c.type == 1 ? sUsers.get(c.target) : null;
        json.put("conversation_name", g != null ? g.name : other != null ? other.optString("nick") : "");
        json.put("conversation_portrait", g != null ? g.portrait : other != null ? other.optString("portrait") : "");
        if (other != null) {
            json.put("user_info", new JSONObject(other.toString()));
        }
        return json;
    }

    private static JSONObject status(Message m) throws JSONException {
        return new JSONObject().put("msg_id", m.id).put("conversation_type", m.conversationType)
                .put("create_time", m.createTime).put("version_id", m.recallVersion).put("recall_status", m.recallStatus);
    }

    private static void push(long uid, String tp, JSONObject bd) throws JSONException {
        BiConsumer<Long, JSONObject> target = pusher;
        if (target != null) {
            target.accept(uid, new JSONObject().put("ms", new JSONArray().put(new JSONObject().put("tp", tp).put("bd", bd))));
        }
    }

    private static StubServer.Response ok(JSONObject data) throws JSONException {
        return StubServer.Response.envelope(0, "", data);
    }

    private static StubServer.Response error(int code, String message) throws JSONException {
        return StubServer.Response.envelope(code, message, null);
    }

    /** Versions grow with time (milliseconds), as the client's local versions do. */
    private static long nextVersion() {
        sVersion = Math.max(sVersion + 1, System.currentTimeMillis());
        return sVersion;
    }

    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
