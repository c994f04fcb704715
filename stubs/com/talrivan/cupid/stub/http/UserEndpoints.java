package com.talrivan.cupid.stub.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the account server's endpoints the user code calls (LoginNetManager), users kept in memory:
 * <ul>
 * <li>login codes: PHONE_SEND_CODE, BIND_SEND_CODE, REBIND_SEND_OLD_CODE, REBIND_SEND_NEW_CODE issue a 6-digit
 * code for a phone and answer its request_id; the code goes to the phone's inbox ({@link #lastCode}), as an SMS
 * would, and is good for one check within 5 minutes</li>
 * <li>ACCOUNT_PHONE_LOGIN checks the code of the request_id and logs the phone's user in (made on first login);
 * USER_VISITOR_LOGIN makes a visitor of the visitor type sent; each login answers a new session (sid), the user's earlier one ends</li>
 * <li>ACCOUNT_SESSION_CHECK answers whether the sid is a user's current session; USER_PROFILE_GET reads a user,
 * USER_PROFILE_UPDATE / USER_PROFILE_UPDATE_V2 replace / merge the session user's profile</li>
 * <li>BIND_CHECK_CODE binds the phone to the session user; REBIND_CHECK_CUR_CODE checks the bound phone's code
 * and answers a seq_id, which REBIND_SEND_NEW_CODE needs; REBIND_CHECK_NEW_CODE moves the binding to the new phone</li>
 * <li>ACCOUNT_LOGOFF deletes the session user; ACCOUNT_THIRDPART_LOGIN / ACCOUNT_THIRD_BIND are refused: a WeChat or
 * QQ credential can only be checked with their servers, which cannot be reached</li>
 * </ul>
 * The session is the atom parameter {@code sid} of the request. Errors answer a dm_error (the ERR_ constants).
 */
public final class UserEndpoints {
    static final int ERR_PARAM = 1001;
    static final int ERR_CODE = 1002;
    static final int ERR_SESSION = 1003;
    static final int ERR_BOUND = 1004;
    static final int ERR_NOT_BOUND = 1005;
    static final int ERR_THIRD_PARTY = 1006;
    static final int ERR_NO_USER = 1007;

    private static final long CODE_TTL_MS = 5 * 60 * 1000;
    private static final SecureRandom sRandom = new SecureRandom();
    private static final AtomicLong sNextUid = new AtomicLong(100001);
    private static final Map<Long, User> sUsers = new LinkedHashMap<>();
    private static final Map<String, Code> sCodes = new LinkedHashMap<>();
    private static final Map<String, String> sInbox = new LinkedHashMap<>();
    private static final Map<String, Long> sRebindTokens = new LinkedHashMap<>();

    private static final class User {
        final long uid;
        final int visitor;
        String sid;
        String phone;
        JSONObject profile = new JSONObject();

        User(long uid, int visitor) {
            this.uid = uid;
            this.visitor = visitor;
        }
    }

    private static final class Code {
        final String purpose;
        final String phone;
        final String code;
        final long issued = System.currentTimeMillis();

        Code(String purpose, String phone, String code) {
            this.purpose = purpose;
            this.phone = phone;
            this.code = code;
        }
    }

    private UserEndpoints() {
    }

    static void install(StubServer server) {
        key(server, "PHONE_SEND_CODE", "/api/v1/account/phone/send_code", request -> sendCode(request, "login", null));
        key(server, "BIND_SEND_CODE", "/api/v1/account/bind/send_code", request -> {
            User user = sessionUser(request);
            return user == null ? sessionError() : sendCode(request, "bind", null);
        });
        key(server, "REBIND_SEND_OLD_CODE", "/api/v1/account/rebind/send_old_code", request -> {
            User user = sessionUser(request);
            if (user == null) {
                return sessionError();
            }
            if (user.phone == null || !user.phone.equals(param(request, "phone"))) {
                return StubServer.Response.envelope(ERR_NOT_BOUND, "手机号不是当前绑定的手机号", null);
            }
            return sendCode(request, "rebind_old", null);
        });
        key(server, "REBIND_SEND_NEW_CODE", "/api/v1/account/rebind/send_new_code", request -> {
            User user = sessionUser(request);
            if (user == null) {
                return sessionError();
            }
            Long tokenUid;
            synchronized (UserEndpoints.class) {
                tokenUid = sRebindTokens.get(param(request, "seq_id"));
            }
            if (tokenUid == null || tokenUid != user.uid) {
                return StubServer.Response.envelope(ERR_CODE, "请先验证原手机号", null);
            }
            User owner = userOfPhone(param(request, "phone"));
            if (owner != null && owner != user && !"1".equals(param(request, "force"))) {
                return StubServer.Response.envelope(ERR_BOUND, "手机号已绑定其他账号", null);
            }
            return sendCode(request, "rebind_new", null);
        });
        key(server, "ACCOUNT_PHONE_LOGIN", "/api/v1/account/phone/login", request -> {
            String phone = param(request, "phone");
            StubServer.Response error = checkCode(request, "login", phone);
            if (error != null) {
                return error;
            }
            User user;
            boolean first = false;
            synchronized (UserEndpoints.class) {
                user = userOfPhone(phone);
                if (user == null) {
                    user = newUser(0);
                    user.phone = phone;
                    first = true;
                }
                user.sid = newSid();
            }
            return StubServer.Response.envelope(0, "", userJson(user, true).put("first_regist", first));
        });
        key(server, "USER_VISITOR_LOGIN", "/api/v1/user/visitor/login", request -> {
            User user;
            synchronized (UserEndpoints.class) {
                user = newUser((int) parseLong(param(request, "visitor")));
                user.sid = newSid();
            }
            return StubServer.Response.envelope(0, "", userJson(user, true).put("first_regist", true));
        });
        key(server, "ACCOUNT_SESSION_CHECK", "/api/v1/account/session/check", request -> {
            String sid = param(request, "sid");
            if (sid == null || sid.isEmpty()) {
                return StubServer.Response.envelope(ERR_PARAM, "sid不能为空", null);
            }
            boolean valid = userOfSid(sid) != null;
            return StubServer.Response.envelope(0, "", new JSONObject().put("sid", sid).put("valid", valid));
        });
        key(server, "USER_PROFILE_GET", "/api/v1/user/profile/get", request -> {
            if (sessionUser(request) == null) {
                return sessionError();
            }
            User user;
            synchronized (UserEndpoints.class) {
                user = sUsers.get(parseLong(param(request, "id")));
            }
            return user == null ? StubServer.Response.envelope(ERR_NO_USER, "用户不存在", null)
                    : StubServer.Response.envelope(0, "", userJson(user, false));
        });
        key(server, "USER_PROFILE_UPDATE", "/api/v1/user/profile/update", request -> updateProfile(request, true));
        key(server, "USER_PROFILE_UPDATE_V2", "/api/v2/user/profile/update", request -> updateProfile(request, false));
        key(server, "BIND_CHECK_CODE", "/api/v1/account/bind/check_code", request -> {
            User user = sessionUser(request);
            if (user == null) {
                return sessionError();
            }
            String phone = param(request, "phone");
            StubServer.Response error = checkCode(request, "bind", phone);
            if (error != null) {
                return error;
            }
            synchronized (UserEndpoints.class) {
                User owner = userOfPhone(phone);
                if (owner != null && owner != user) {
                    return StubServer.Response.envelope(ERR_BOUND, "手机号已绑定其他账号", null);
                }
                user.phone = phone;
            }
            return StubServer.Response.envelope(0, "", new JSONObject().put("bind_info", bindInfo(user)));
        });
        key(server, "REBIND_CHECK_CUR_CODE", "/api/v1/account/rebind/check_cur_code", request -> {
            User user = sessionUser(request);
            if (user == null) {
                return sessionError();
            }
            StubServer.Response error = checkCode(request, "rebind_old", user.phone);
            if (error != null) {
                return error;
            }
            String seqId = UUID.randomUUID().toString();
            synchronized (UserEndpoints.class) {
                sRebindTokens.put(seqId, user.uid);
            }
            return StubServer.Response.envelope(0, "", new JSONObject().put("seq_id", seqId));
        });
        key(server, "REBIND_CHECK_NEW_CODE", "/api/v1/account/rebind/check_new_code", request -> {
            User user = sessionUser(request);
            if (user == null) {
                return sessionError();
            }
            String phone = param(request, "phone");
            StubServer.Response error = checkCode(request, "rebind_new", phone);
            if (error != null) {
                return error;
            }
            synchronized (UserEndpoints.class) {
                User owner = userOfPhone(phone);
                if (owner != null && owner != user) {
                    owner.phone = null;
                }
                user.phone = phone;
                sRebindTokens.values().remove(user.uid);
            }
            return StubServer.Response.envelope(0, "", new JSONObject().put("bind_info", bindInfo(user)));
        });
        key(server, "ACCOUNT_LOGOFF", "/api/v1/account/logoff", request -> {
            User user = sessionUser(request);
            if (user == null) {
                return sessionError();
            }
            synchronized (UserEndpoints.class) {
                sUsers.remove(user.uid);
            }
            return StubServer.Response.envelope(0, "", null);
        });
        StubServer.Endpoint thirdParty = request -> StubServer.Response.envelope(ERR_THIRD_PARTY,
                param(request, "plat") + "授权无法校验", null);
        key(server, "ACCOUNT_THIRDPART_LOGIN", "/api/v1/account/thirdpart/login", thirdParty);
        key(server, "ACCOUNT_THIRD_BIND", "/api/v1/account/third/bind", thirdParty);
    }

    /** The last code sent to a phone (the phone's SMS inbox); null when none was. */
    public static synchronized String lastCode(String phone) {
        return sInbox.get(phone);
    }

    private static void key(StubServer server, String key, String path, StubServer.Endpoint endpoint) {
        server.serviceInfo.put(key, path);
        server.route(path, endpoint);
    }

    private static StubServer.Response sendCode(StubServer.Request request, String purpose, Object unused)
            throws JSONException {
        String phone = param(request, "phone");
        String region = param(request, "region");
        if (phone == null || phone.isEmpty() || region == null || region.isEmpty()) {
            return StubServer.Response.envelope(ERR_PARAM, "手机号或区域码为空", null);
        }
        String code = String.format("%06d", sRandom.nextInt(1000000));
        String requestId = UUID.randomUUID().toString();
        synchronized (UserEndpoints.class) {
            sCodes.put(requestId, new Code(purpose, phone, code));
            sInbox.put(phone, code);
        }
        JSONObject json = new JSONObject().put("dm_error", 0).put("error_msg", "").put("request_id", requestId)
                .put("data", new JSONObject().put("request_id", requestId));
        return StubServer.Response.json(200, json);
    }

    /** Null when the request's code is the one issued to the phone for this purpose (used up then), else the error. */
    private static StubServer.Response checkCode(StubServer.Request request, String purpose, String phone)
            throws JSONException {
        Code code;
        synchronized (UserEndpoints.class) {
            code = sCodes.get(param(request, "request_id"));
            if (code != null && code.purpose.equals(purpose) && code.phone.equals(phone)
                    && code.code.equals(param(request, "code"))
                    && System.currentTimeMillis() - code.issued < CODE_TTL_MS) {
                sCodes.remove(param(request, "request_id"));
                return null;
            }
        }
        return StubServer.Response.envelope(ERR_CODE, "验证码错误或已过期", null);
    }

    private static StubServer.Response updateProfile(StubServer.Request request, boolean replace) throws JSONException {
        User user = sessionUser(request);
        if (user == null) {
            return sessionError();
        }
        JSONObject body = request.json();
        JSONObject fields = body.opt("data") instanceof String ? new JSONObject(body.getString("data")) : body;
        synchronized (UserEndpoints.class) {
            JSONObject profile = replace ? new JSONObject() : user.profile;
            for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!"uid".equals(key) && !"age".equals(key)) {
                    profile.put(key, fields.get(key));
                }
            }
            user.profile = profile;
        }
        return StubServer.Response.envelope(0, "", userJson(user, false));
    }

    private static User newUser(int visitor) {
        User user = new User(sNextUid.getAndIncrement(), visitor);
        sUsers.put(user.uid, user);
        return user;
    }

    private static String newSid() {
        byte[] bytes = new byte[16];
        sRandom.nextBytes(bytes);
        StringBuilder sid = new StringBuilder();
        for (byte b : bytes) {
            sid.append(String.format("%02x", b));
        }
        return sid.toString();
    }

    private static synchronized User userOfPhone(String phone) {
        for (User user : sUsers.values()) {
            if (phone != null && phone.equals(user.phone)) {
                return user;
            }
        }
        return null;
    }

    private static synchronized User userOfSid(String sid) {
        for (User user : sUsers.values()) {
            if (sid != null && sid.equals(user.sid)) {
                return user;
            }
        }
        return null;
    }

    private static User sessionUser(StubServer.Request request) throws JSONException {
        return userOfSid(request.query.get("sid"));
    }

    private static StubServer.Response sessionError() throws JSONException {
        return StubServer.Response.envelope(ERR_SESSION, "会话已失效，请重新登录", null);
    }

    private static synchronized JSONObject userJson(User user, boolean withSession) throws JSONException {
        JSONObject json = new JSONObject().put("uid", user.uid).put("visitor", user.visitor)
                .put("profile", new JSONObject(user.profile.toString())).put("bind_info", bindInfo(user))
                .put("audit", new JSONObject().put("portrait", 0));
        if (withSession) {
            json.put("sid", user.sid);
        }
        return json;
    }

    private static JSONArray bindInfo(User user) throws JSONException {
        JSONArray array = new JSONArray();
        if (user.phone != null) {
            array.put(new JSONObject().put("plat", "phone").put("unionid", user.phone).put("uid", user.uid));
        }
        return array;
    }

    /** A parameter from the query, else the JSON body. */
    private static String param(StubServer.Request request, String name) throws JSONException {
        String value = request.query.get(name);
        if (value == null && request.body.length > 0 && request.text().trim().startsWith("{")) {
            Object field = request.json().opt(name);
            value = field == null ? null : String.valueOf(field);
        }
        return value;
    }

    private static long parseLong(String text) {
        try {
            return Long.parseLong(text);
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
