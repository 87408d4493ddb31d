/*
 * Stand-in for the account server (dict.example/oauth/, account.example/oauth/), the WeChat
 * token exchange (api.weixin.qq.com/sns/oauth2/access_token) and the share image server
 * (share.example/image/), part of the in-process BackendServer. No real authority behind it:
 * it "sends" phone codes into its own outbox (printed, and GET /oauth/sms.do), accepts a code it
 * sent to that number, keeps the accounts it made (phone + password, or WeChat openId),
 * their profile and avatar, and signs them in (login.do, third_login.do) with a token and a
 * session cookie. GET /oauth/user.do is the tests' window on a stored profile (the app never
 * reads it back). The sign-in tokens the app computes from placeholder salts are not checked.
 * Answers: {"status":200,"message":"...","data":...}; the sign-in answers carry the user as
 * {"uid","userId","token","nickName","avatarUrl","gender","phoneNumber"} and a Set-Cookie header.
 * Kept in memory.
 */
package com.kk.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class AccountHandler implements HttpHandler {

    static final int OK = 200;
    static final int NOT_LOGGED_IN = -304;
    static final int BAD_REQUEST = -400;
    static final int WRONG_PASSWORD = -401;
    static final int TOO_MANY = -403;
    static final int NOT_FOUND = -404;
    static final int ALREADY_REGISTERED = -405;
    static final int WRONG_CODE = -600;
    static final int CODE_EXPIRED = -601;

    private static final String TYPE_REGISTER = "0";
    private static final String TYPE_RESET = "1";
    private static final long CODE_VALID_MS = 10 * 60 * 1000L;
    private static final int CODES_PER_WINDOW = 5;
    private static final String SESSION_COOKIE = "JSESSIONID";
    private static final String AVATAR_URL = "http://account.example/oauth/avatar/";
    private static final String SHARE_IMAGE_URL = "http://share.example/image/file/";

    static class Account {
        String uid;
        String userId;
        String token;
        String phone = "";
        String password = "";
        String platform = "";
        String openId = "";
        String nickName = "";
        String avatarUrl = "";
        int gender;
        int age;
        String schoolType = "";
        String grade = "";
        String province = "";
        String city = "";
        String birthday = "";
        String email = "";
    }

    private static class PhoneCode {
        String code;
        long sentAt;
    }

    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 10001;
    private int nextImageId = 1;

    private final Map<String, Account> byUid = new HashMap<String, Account>();
    private final Map<String, Account> byUserId = new HashMap<String, Account>();
    private final Map<String, Account> byPhone = new HashMap<String, Account>();
    private final Map<String, Account> byOpenId = new HashMap<String, Account>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, PhoneCode> codes = new HashMap<String, PhoneCode>();
    // the stand-in's SMS outbox: the last code sent to each number (kept after the code is used)
    private final Map<String, String> outbox = new HashMap<String, String>();
    private final Map<String, List<Long>> codeTimes = new HashMap<String, List<Long>>();
    private final Map<String, String> weixinTokens = new HashMap<String, String>();
    private final Map<String, String> avatarOfPhone = new HashMap<String, String>();
    private final Map<String, String> shareImageOfName = new HashMap<String, String>();
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        BackendServer.Request request = BackendServer.Request.read(exchange);
        String path = request.path;
        if ("/sns/oauth2/access_token".equals(path)) {
            weixinAccessToken(exchange, request);
            return;
        }
        if (path.startsWith("/oauth/avatar/") || path.startsWith("/image/file/")) {
            image(exchange, path.substring(path.lastIndexOf('/') + 1));
            return;
        }
        String answer;
        synchronized (this) {
            answer = answer(exchange, request, path);
        }
        if (answer == null) {
            BackendServer.sendText(exchange, 404, "not found");
        } else {
            BackendServer.sendJson(exchange, answer);
        }
    }

    private String answer(HttpExchange exchange, BackendServer.Request request, String path) {
        if ("/oauth/auth.do".equals(path)) {
            return sendCode(request);
        } else if ("/oauth/auth_phone.do".equals(path)) {
            int status = checkCode(request.get("phone"), request.get("auth"));
            return BackendServer.envelope(status, codeMessage(status), status == OK ? new JsonPrimitive("true") : null);
        } else if ("/oauth/sms.do".equals(path)) {
            String sent = outbox.get(request.get("phone"));
            return sent == null ? BackendServer.envelope(NOT_FOUND, "没有发给这个号码的验证码", null)
                    : BackendServer.envelope(OK, "ok", new JsonPrimitive(sent));
        } else if ("/oauth/register.do".equals(path)) {
            return register(request);
        } else if ("/oauth/reset_password.do".equals(path)) {
            return resetPassword(request);
        } else if ("/oauth/login.do".equals(path)) {
            return login(exchange, request);
        } else if ("/oauth/third_login.do".equals(path)) {
            return loginThird(exchange, request);
        } else if ("/oauth/user.do".equals(path)) {
            Account account = authenticate(request, request.get("uid"));
            return account == null ? notLoggedIn() : BackendServer.envelope(OK, "ok", profileJson(account));
        } else if ("/oauth/update_user.do".equals(path)) {
            return updateUser(request);
        } else if ("/oauth/upload_avatar.do".equals(path)) {
            return uploadAvatar(request);
        } else if ("/oauth/avatar.do".equals(path)) {
            String url = avatarOfPhone.get(request.get("phone"));
            return url == null ? BackendServer.envelope(NOT_FOUND, "还没有头像", null)
                    : BackendServer.envelope(OK, "ok", new JsonPrimitive(url));
        } else if ("/image/upload.do".equals(path)) {
            return uploadShareImage(request);
        } else if ("/image/url.do".equals(path)) {
            String url = shareImageOfName.get(request.get("name"));
            return url == null ? BackendServer.envelope(NOT_FOUND, "没有这张图片", null)
                    : BackendServer.envelope(OK, "ok", new JsonPrimitive(url));
        }
        return null;
    }

    /*********************************
     * Phone codes
     ********************************/

    // phone, type (0 register: the number must be new, 1 reset password: it must be registered)
    private String sendCode(BackendServer.Request request) {
        String phone = request.get("phone");
        if (!phone.matches("1\\d{10}")) {
            return BackendServer.envelope(BAD_REQUEST, "手机号格式不正确", null);
        }
        String type = request.get("type");
        if (TYPE_REGISTER.equals(type) && byPhone.containsKey(phone)) {
            return BackendServer.envelope(ALREADY_REGISTERED, "该手机号已注册", null);
        }
        if (TYPE_RESET.equals(type) && !byPhone.containsKey(phone)) {
            return BackendServer.envelope(NOT_FOUND, "该手机号还没有注册", null);
        }
        long now = System.currentTimeMillis();
        List<Long> times = codeTimes.get(phone);
        if (times == null) {
            times = new ArrayList<Long>();
            codeTimes.put(phone, times);
        }
        for (Iterator<Long> it = times.iterator(); it.hasNext(); ) {
            if (now - it.next() > CODE_VALID_MS) {
                it.remove();
            }
        }
        if (times.size() >= CODES_PER_WINDOW) {
            return BackendServer.envelope(TOO_MANY, "验证码发送太频繁，请稍后再试", null);
        }
        times.add(now);
        PhoneCode code = new PhoneCode();
        code.code = String.valueOf(10000 + random.nextInt(90000));
        code.sentAt = now;
        codes.put(phone, code);
        outbox.put(phone, code.code);
        System.out.println("[backend] SMS to " + phone + ": 验证码 " + code.code);
        return BackendServer.envelope(OK, "验证码已发送", new JsonPrimitive("true"));
    }

    private int checkCode(String phone, String auth) {
        PhoneCode code = codes.get(phone);
        if (code == null || System.currentTimeMillis() - code.sentAt > CODE_VALID_MS) {
            return CODE_EXPIRED;
        }
        return code.code.equals(auth) ? OK : WRONG_CODE;
    }

    private static String codeMessage(int status) {
        if (status == CODE_EXPIRED) {
            return "验证码已失效，请重新获取";
        } else if (status == WRONG_CODE) {
            return "验证码错误";
        }
        return "验证通过";
    }

    /*********************************
     * Sign-in
     ********************************/

    // phone, auth, password (at least 6; the app sends its md5), nickName (optional); sign in afterwards with login.do
    private String register(BackendServer.Request request) {
        String phone = request.get("phone");
        if (byPhone.containsKey(phone)) {
            return BackendServer.envelope(ALREADY_REGISTERED, "该手机号已注册", null);
        }
        int status = checkCode(phone, request.get("auth"));
        if (status != OK) {
            return BackendServer.envelope(status, codeMessage(status), null);
        }
        String password = request.get("password");
        if (password.length() < 6) {
            return BackendServer.envelope(BAD_REQUEST, "密码至少6位", null);
        }
        codes.remove(phone);
        Account account = newAccount();
        account.phone = phone;
        account.password = password;
        account.nickName = request.get("nickName").length() > 0 ? request.get("nickName")
                : "用户" + phone.substring(phone.length() - 4);
        account.avatarUrl = avatarOfPhone.containsKey(phone) ? avatarOfPhone.get(phone) : "";
        byPhone.put(phone, account);
        return BackendServer.envelope(OK, "注册成功", new JsonPrimitive("true"));
    }

    // phone, auth, password
    private String resetPassword(BackendServer.Request request) {
        String phone = request.get("phone");
        Account account = byPhone.get(phone);
        if (account == null) {
            return BackendServer.envelope(NOT_FOUND, "该手机号还没有注册", null);
        }
        int status = checkCode(phone, request.get("auth"));
        if (status != OK) {
            return BackendServer.envelope(status, codeMessage(status), null);
        }
        String password = request.get("password");
        if (password.length() < 6) {
            return BackendServer.envelope(BAD_REQUEST, "密码至少6位", null);
        }
        codes.remove(phone);
        account.password = password;
        return BackendServer.envelope(OK, "密码已重置", new JsonPrimitive("true"));
    }

    // phone (or account), password (as registered: the app sends its md5)
    private String login(HttpExchange exchange, BackendServer.Request request) {
        String phone = request.get("phone").length() > 0 ? request.get("phone") : request.get("account");
        Account account = byPhone.get(phone);
        if (account == null) {
            return BackendServer.envelope(NOT_FOUND, "账号不存在", null);
        }
        if (!account.password.equals(request.get("password"))) {
            return BackendServer.envelope(WRONG_PASSWORD, "密码错误", null);
        }
        return signIn(exchange, account, "登录成功");
    }

    // platform (weixin), openId, accessToken of WeChat's token exchange; the first sign-in makes the account
    private String loginThird(HttpExchange exchange, BackendServer.Request request) {
        String platform = request.get("platform");
        String openId = request.get("openId");
        String accessToken = request.get("accessToken");
        if (platform.length() == 0 || openId.length() == 0 || accessToken.length() == 0) {
            return BackendServer.envelope(BAD_REQUEST, "缺少授权信息", null);
        }
        if (!openId.equals(weixinTokens.get(accessToken))) {
            return BackendServer.envelope(WRONG_PASSWORD, "授权已失效，请重新授权", null);
        }
        String key = platform + ":" + openId;
        Account account = byOpenId.get(key);
        if (account == null) {
            account = newAccount();
            account.platform = platform;
            account.openId = openId;
            account.nickName = "微信用户" + account.userId;
            byOpenId.put(key, account);
        }
        return signIn(exchange, account, "登录成功");
    }

    // WeChat's token exchange: any code stands for a user, the same code for the same openid
    private void weixinAccessToken(HttpExchange exchange, BackendServer.Request request) throws IOException {
        // Only the code parameter is read; the appid, secret and grant_type that WeChat's
        // access_token endpoint requires are ignored here, so a request with a wrong or missing
        // app secret still gets a token, whereas the real service rejects it with an error.
        String code = request.get("code");
        JsonObject json = new JsonObject();
        // Only an empty code gives errcode 40029 in this stub; WeChat answers with an error for
        // any code it did not issue, for an expired code and for a code already exchanged, none of
        // which is checked here.
        if (code.length() == 0) {
            json.addProperty("errcode", 40029);
            json.addProperty("errmsg", "invalid code");
        } else {
            // The same code always maps to the same openid and can be exchanged again and again,
            // each time for a fresh access token; on WeChat a code is valid for one exchange only.
            String openId = "o" + BackendServer.md5Hex("weixin:" + code).substring(0, 27);
            String accessToken = randomHex(32);
            synchronized (this) {
                // Tokens are never removed from weixinTokens, so third_login.do keeps accepting
                // one for the life of the server, although the answer announces expires_in 7200 as
                // WeChat does, whose tokens stop working after that many seconds.
                weixinTokens.put(accessToken, openId);
            }
            json.addProperty("access_token", accessToken);
            json.addProperty("expires_in", 7200);
            // The refresh_token is random and not stored anywhere in this stub, so nothing can
            // later exchange it for a new access token as WeChat's refresh endpoint allows.
            json.addProperty("refresh_token", randomHex(32));
            json.addProperty("openid", openId);
            json.addProperty("scope", "snsapi_userinfo");
        }
        BackendServer.sendJson(exchange, json.toString());
    }

    private Account newAccount() {
        Account account = new Account();
        account.userId = String.valueOf(nextUserId++);
        account.uid = "kk" + account.userId;
        account.token = randomHex(16);
        byUid.put(account.uid, account);
        byUserId.put(account.userId, account);
        return account;
    }

    // a new session: Set-Cookie and the user in the answer
    private String signIn(HttpExchange exchange, Account account, String message) {
        String session = randomHex(16);
        sessions.put(session, account.uid);
        exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/; HttpOnly");
        return BackendServer.envelope(OK, message, userJson(account));
    }

    /*********************************
     * Profile
     ********************************/

    // uid, token, and the fields to change: nickName, gender, age, schoolType, grade, province, city, birthday, email
    private String updateUser(BackendServer.Request request) {
        Account account = authenticate(request, request.get("uid"));
        if (account == null) {
            return notLoggedIn();
        }
        if (request.params.containsKey("nickName")) {
            String nickName = request.get("nickName");
            if (nickName.length() == 0 || nickName.length() > 16) {
                return BackendServer.envelope(BAD_REQUEST, "昵称需为1到16个字", null);
            }
            account.nickName = nickName;
        }
        if (request.params.containsKey("gender")) {
            account.gender = request.getInt("gender", account.gender);
        }
        if (request.params.containsKey("age")) {
            account.age = request.getInt("age", account.age);
        }
        if (request.params.containsKey("schoolType")) {
            account.schoolType = request.get("schoolType");
        }
        if (request.params.containsKey("grade")) {
            account.grade = request.get("grade");
        }
        if (request.params.containsKey("province")) {
            account.province = request.get("province");
        }
        if (request.params.containsKey("city")) {
            account.city = request.get("city");
        }
        if (request.params.containsKey("birthday")) {
            account.birthday = request.get("birthday");
        }
        if (request.params.containsKey("email")) {
            account.email = request.get("email");
        }
        return BackendServer.envelope(OK, "资料已保存", profileJson(account));
    }

    // phone, token, avatar (file)
    private String uploadAvatar(BackendServer.Request request) {
        String phone = request.get("phone");
        byte[] bytes = request.files.get("avatar");
        if (phone.length() == 0 || bytes == null || bytes.length == 0) {
            return BackendServer.envelope(BAD_REQUEST, "没有收到图片", null);
        }
        String name = phone + "_" + (nextImageId++) + extension(request.fileNames.get("avatar"));
        images.put(name, bytes);
        String url = AVATAR_URL + name;
        avatarOfPhone.put(phone, url);
        Account account = byPhone.get(phone);
        if (account != null) {
            account.avatarUrl = url;
        }
        return BackendServer.envelope(OK, "头像已上传", new JsonPrimitive(url));
    }

    // name, image (file)
    private String uploadShareImage(BackendServer.Request request) {
        String name = request.get("name");
        byte[] bytes = request.files.get("image");
        if (name.length() == 0 || bytes == null || bytes.length == 0) {
            return BackendServer.envelope(BAD_REQUEST, "没有收到图片", null);
        }
        String file = "share_" + (nextImageId++) + extension(request.fileNames.get("image"));
        images.put(file, bytes);
        String url = SHARE_IMAGE_URL + file;
        shareImageOfName.put(name, url);
        return BackendServer.envelope(OK, "图片已上传", new JsonPrimitive(url));
    }

    private void image(HttpExchange exchange, String name) throws IOException {
        byte[] bytes;
        synchronized (this) {
            bytes = images.get(name);
        }
        if (bytes == null) {
            BackendServer.sendText(exchange, 404, "no image " + name);
        } else {
            String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg";
            BackendServer.send(exchange, 200, type, bytes);
        }
    }

    /*********************************
     * For the other handlers
     ********************************/

    /**
     * The signed-in account of a request: the account of id (uid or userId) whose token the
     * request carries, or the account of its session cookie when that is the same account (or id
     * is empty). null when neither.
     */
    synchronized Account authenticate(BackendServer.Request request, String id) {
        Account account = byUid.get(id);
        if (account == null) {
            account = byUserId.get(id);
        }
        String token = request.get("token");
        if (account != null && token.length() > 0 && token.equals(account.token)) {
            return account;
        }
        String session = request.cookieValue(SESSION_COOKIE);
        Account ofSession = session == null ? null : byUid.get(sessions.get(session));
        if (ofSession != null && (id.length() == 0 || ofSession == account)) {
            return ofSession;
        }
        return null;
    }

    synchronized Account findByUserId(String userId) {
        return byUserId.get(userId);
    }

    /** An account of the server itself (posts the cards it starts with); nobody can sign in to it. */
    synchronized Account addServerAccount(String userId, String nickName) {
        Account account = new Account();
        account.userId = userId;
        account.uid = "kk" + userId;
        account.token = randomHex(16);
        account.nickName = nickName;
        byUid.put(account.uid, account);
        byUserId.put(account.userId, account);
        return account;
    }

    static String notLoggedIn() {
        return BackendServer.envelope(NOT_LOGGED_IN, "请先登录", null);
    }

    private static JsonObject userJson(Account account) {
        JsonObject json = new JsonObject();
        json.addProperty("uid", account.uid);
        json.addProperty("userId", account.userId);
        json.addProperty("token", account.token);
        json.addProperty("nickName", account.nickName);
        json.addProperty("avatarUrl", account.avatarUrl);
        json.addProperty("gender", String.valueOf(account.gender));
        json.addProperty("phoneNumber", account.phone);
        return json;
    }

    private static JsonObject profileJson(Account account) {
        JsonObject json = userJson(account);
        json.addProperty("age", account.age);
        json.addProperty("schoolType", account.schoolType);
        json.addProperty("grade", account.grade);
        json.addProperty("province", account.province);
        json.addProperty("city", account.city);
        json.addProperty("birthday", account.birthday);
        json.addProperty("email", account.email);
        return json;
    }

    private static String extension(String fileName) {
        if (fileName != null) {
            String lower = fileName.toLowerCase();
            if (lower.endsWith(".png") || lower.endsWith(".gif")) {
                return lower.substring(lower.length() - 4);
            }
        }
        return ".jpg";
    }

    private String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
