/*
 * Stand-in for the favorites server (favorites.example/bs2/kkdict_favorite/), part of the
 * in-process BackendServer. put.do stores the content a user uploads (checked against its sign
 * token), get.do gives it back verbatim ("-1" when nothing is stored). Kept in memory.
 */
package com.kk.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class FavoriteHandler implements HttpHandler {

    // the sign of user/FavoriteSyncManager and com.kk.sync.DataManager: md5(salt + uid + tag [+ content])
    private static final String SIGN_SALT = "YOUR_FAVORITE_SIGN_SALT";
    private static final String FAVORITE_TAG = "bs2_dict_favorite";

    private final Map<String, String> contents = new HashMap<String, String>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        BackendServer.Request request = BackendServer.Request.read(exchange);
        if (request.path.endsWith("/get.do")) {
            get(exchange, request);
        } else if (request.path.endsWith("/put.do")) {
            put(exchange, request);
        } else {
            BackendServer.sendText(exchange, 404, "not found");
        }
    }

    private void get(HttpExchange exchange, BackendServer.Request request) throws IOException {
        String uid = request.get("uid");
        if (uid.length() == 0 || !signed(request.get("token"), SIGN_SALT + uid + FAVORITE_TAG)) {
            BackendServer.sendText(exchange, 403, "bad sign");
            return;
        }
        String content;
        synchronized (contents) {
            content = contents.get(uid);
        }
        BackendServer.sendText(exchange, 200, content == null ? "-1" : content);
    }

    // answers 1 when stored, 0 when the content is not a JSON object of that uid
    private void put(HttpExchange exchange, BackendServer.Request request) throws IOException {
        if (!"POST".equals(request.method)) {
            BackendServer.sendText(exchange, 405, "POST only");
            return;
        }
        String uid = request.get("uid");
        String content = request.params.get("content");
        if (uid.length() == 0 || content == null
                || !signed(request.get("token"), SIGN_SALT + uid + FAVORITE_TAG + content)) {
            BackendServer.sendText(exchange, 403, "bad sign");
            return;
        }
        try {
            JsonObject json = JsonParser.parseString(content).getAsJsonObject();
            if (json.has("uid") && !uid.equals(json.get("uid").getAsString())) {
                BackendServer.sendText(exchange, 200, "0");
                return;
            }
        } catch (RuntimeException e) {
            BackendServer.sendText(exchange, 200, "0");
            return;
        }
        synchronized (contents) {
            contents.put(uid, content);
        }
        BackendServer.sendText(exchange, 200, "1");
    }

    // the clients hash String.getBytes(): UTF-8 on Android, the platform charset on a JVM
    private static boolean signed(String token, String text) {
        return token.equalsIgnoreCase(BackendServer.md5Hex(text))
                || token.equalsIgnoreCase(BackendServer.md5Hex(text.getBytes()));
    }
}
