/*
 * Stand-in for the moments (字卡圈) server (moment.kkdict.example/moment/), part of the in-process
 * BackendServer. It stores the cards users post (word, text, public/private),
 * lists them newest first in the pages the client asks for, counts praise per card and remembers
 * who praised (praiseByMe), writes a message to the author for each praise, and lists a user's own
 * cards, praised cards and messages. Starts with the public cards of stubs/server/moments.json.
 * Requests carry kkuid (the account's userId) and token; writes and personal lists need them.
 * Answers: {"status":200,"message":"...","data":...}; -304 not signed in. Kept in memory.
 */
package com.kk.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MomentHandler implements HttpHandler {

    private static final String WORD_SEPARATOR = "#";
    private static final int NOT_OWNER = -403;
    private static final int ALREADY_PRAISED = -409;

    private static class Card {
        int wid;
        long seq;
        String kkuid;
        String word;
        String desc;
        String vstatus;
        long createTime;
        // kkuid -> time of the praise, in the order given
        final Map<String, Long> praisedBy = new LinkedHashMap<String, Long>();
    }

    private static class Message {
        long seq;
        String wid;
        String content;
        long time;
    }

    private final AccountHandler accounts;
    private final Map<Integer, Card> cards = new HashMap<Integer, Card>();
    private final Map<String, List<Message>> messages = new HashMap<String, List<Message>>();
    private int nextWid = 1;
    private long nextSeq = 1;

    MomentHandler(AccountHandler accounts, File seedFile) throws IOException {
        this.accounts = accounts;
        if (seedFile.isFile()) {
            JsonObject seed = BackendServer.readJson(seedFile);
            JsonObject author = seed.getAsJsonObject("author");
            String kkuid = author.get("userId").getAsString();
            accounts.addServerAccount(kkuid, author.get("nickName").getAsString());
            for (JsonElement element : seed.getAsJsonArray("cards")) {
                JsonObject item = element.getAsJsonObject();
                addCard(kkuid, item.get("word").getAsString(), item.get("desc").getAsString(), "1",
                        BackendServer.parseDate(item.get("date").getAsString()));
            }
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        BackendServer.Request request = BackendServer.Request.read(exchange);
        String path = request.path;
        String name = path.startsWith("/moment/") ? path.substring("/moment/".length()) : path;
        String kkuid = request.get("kkuid");
        AccountHandler.Account user = kkuid.length() > 0 ? accounts.authenticate(request, kkuid) : null;
        String answer;
        synchronized (this) {
            answer = answer(name, request, user);
        }
        if (answer == null) {
            BackendServer.sendText(exchange, 404, "not found");
        } else {
            BackendServer.sendJson(exchange, answer);
        }
    }

    private String answer(String name, BackendServer.Request request, AccountHandler.Account user) {
        String me = user == null ? "" : user.userId;
        int page = request.getInt("page", 1);
        int size = Math.min(request.getInt("size", 30), 100);
        if ("topics.do".equals(name)) {
            // public cards, the most praised first
            List<Card> list = publicCards("");
            Collections.sort(list, new Comparator<Card>() {
                @Override
                public int compare(Card a, Card b) {
                    if (a.praisedBy.size() != b.praisedBy.size()) {
                        return b.praisedBy.size() - a.praisedBy.size();
                    }
                    return Long.compare(b.seq, a.seq);
                }
            });
            return ok(cardsJson(BackendServer.page(list, page, size), me));
        } else if ("list.do".equals(name)) {
            // label: the kkuid of the author whose cards are shown (empty: everybody's)
            String label = request.get("label");
            List<Card> list = me.length() > 0 && me.equals(label) ? cardsOf(me) : publicCards(label);
            return ok(cardsJson(BackendServer.page(list, page, size), me));
        } else if ("detail.do".equals(name)) {
            Card card = findCard(request.get("wid"));
            if (card == null || (!"1".equals(card.vstatus) && !card.kkuid.equals(me))) {
                return BackendServer.envelope(AccountHandler.NOT_FOUND, "字卡已删除", null);
            }
            return ok(cardJson(card, me));
        }
        if (user == null) {
            return AccountHandler.notLoggedIn();
        }
        if ("mine.do".equals(name)) {
            return ok(cardsJson(BackendServer.page(cardsOf(me), page, size), me));
        } else if ("praised.do".equals(name)) {
            return praised(me, page, size);
        } else if ("messages.do".equals(name)) {
            List<Message> list = messages.containsKey(me) ? messages.get(me) : new ArrayList<Message>();
            JsonArray array = new JsonArray();
            for (Message message : BackendServer.page(list, page, size)) {
                JsonObject json = new JsonObject();
                json.addProperty("wid", message.wid);
                json.addProperty("content", message.content);
                json.addProperty("time", String.valueOf(message.time));
                array.add(json);
            }
            return ok(array);
        } else if ("publish.do".equals(name)) {
            String word = request.get("word");
            if (word.length() == 0) {
                return BackendServer.envelope(AccountHandler.BAD_REQUEST, "字卡上没有字", null);
            }
            Card card = addCard(me, word, request.get("desc"), vstatus(request), System.currentTimeMillis());
            JsonObject data = new JsonObject();
            data.addProperty("wid", String.valueOf(card.wid));
            return BackendServer.envelope(AccountHandler.OK, "发布成功", data);
        }
        Card card = findCard(request.get("wid"));
        if (card == null || (!"1".equals(card.vstatus) && !card.kkuid.equals(me))) {
            return BackendServer.envelope(AccountHandler.NOT_FOUND, "字卡已删除", null);
        }
        if ("update.do".equals(name) || "delete.do".equals(name)) {
            if (!card.kkuid.equals(me)) {
                return BackendServer.envelope(NOT_OWNER, "只能修改自己的字卡", null);
            }
            if ("delete.do".equals(name)) {
                cards.remove(card.wid);
                return BackendServer.envelope(AccountHandler.OK, "已删除", null);
            }
            if (request.get("word").length() > 0) {
                card.word = request.get("word");
            }
            if (request.params.containsKey("desc")) {
                card.desc = request.get("desc");
            }
            if (request.params.containsKey("vstatus")) {
                card.vstatus = vstatus(request);
            }
            return BackendServer.envelope(AccountHandler.OK, "已修改", null);
        } else if ("praise.do".equals(name)) {
            if (card.praisedBy.containsKey(me)) {
                return BackendServer.envelope(ALREADY_PRAISED, "已经赞过了", null);
            }
            long now = System.currentTimeMillis();
            card.praisedBy.put(me, now);
            if (!card.kkuid.equals(me)) {
                Message message = new Message();
                message.seq = nextSeq++;
                message.wid = String.valueOf(card.wid);
                message.content = nickName(user) + "赞了你的字卡「" + wordOf(card.word) + "」";
                message.time = now;
                List<Message> list = messages.get(card.kkuid);
                if (list == null) {
                    list = new ArrayList<Message>();
                    messages.put(card.kkuid, list);
                }
                list.add(0, message);
            }
            return BackendServer.envelope(AccountHandler.OK, "已赞", null);
        } else if ("unpraise.do".equals(name)) {
            if (card.praisedBy.remove(me) == null) {
                return BackendServer.envelope(AccountHandler.NOT_FOUND, "还没有赞过", null);
            }
            return BackendServer.envelope(AccountHandler.OK, "已取消赞", null);
        }
        return null;
    }

    private String praised(String me, int page, int size) {
        List<Card> list = new ArrayList<Card>();
        for (Card card : cards.values()) {
            if (card.praisedBy.containsKey(me) && ("1".equals(card.vstatus) || card.kkuid.equals(me))) {
                list.add(card);
            }
        }
        final String who = me;
        Collections.sort(list, new Comparator<Card>() {
            @Override
            public int compare(Card a, Card b) {
                int byTime = Long.compare(b.praisedBy.get(who), a.praisedBy.get(who));
                return byTime != 0 ? byTime : Long.compare(b.seq, a.seq);
            }
        });
        JsonArray array = new JsonArray();
        for (Card card : BackendServer.page(list, page, size)) {
            JsonObject json = new JsonObject();
            json.addProperty("targetWid", String.valueOf(card.wid));
            json.addProperty("targetKKuid", card.kkuid);
            json.addProperty("word", card.word);
            json.addProperty("desc", card.desc);
            json.addProperty("praise", String.valueOf(card.praisedBy.size()));
            json.addProperty("createTime", String.valueOf(card.createTime));
            array.add(json);
        }
        return ok(array);
    }

    private Card addCard(String kkuid, String word, String desc, String vstatus, long time) {
        Card card = new Card();
        card.wid = nextWid++;
        card.seq = nextSeq++;
        card.kkuid = kkuid;
        card.word = word;
        card.desc = desc;
        card.vstatus = vstatus;
        card.createTime = time;
        cards.put(card.wid, card);
        return card;
    }

    private Card findCard(String wid) {
        try {
            return cards.get(Integer.valueOf(wid));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // public cards (of one author when kkuid is not empty), newest first
    private List<Card> publicCards(String kkuid) {
        List<Card> list = new ArrayList<Card>();
        for (Card card : cards.values()) {
            if ("1".equals(card.vstatus) && (kkuid.length() == 0 || card.kkuid.equals(kkuid))) {
                list.add(card);
            }
        }
        sortNewestFirst(list);
        return list;
    }

    // all cards of one author, newest first
    private List<Card> cardsOf(String kkuid) {
        List<Card> list = new ArrayList<Card>();
        for (Card card : cards.values()) {
            if (card.kkuid.equals(kkuid)) {
                list.add(card);
            }
        }
        sortNewestFirst(list);
        return list;
    }

    private static void sortNewestFirst(List<Card> list) {
        Collections.sort(list, new Comparator<Card>() {
            @Override
            public int compare(Card a, Card b) {
                return Long.compare(b.seq, a.seq);
            }
        });
    }

    private JsonArray cardsJson(List<Card> list, String me) {
        JsonArray array = new JsonArray();
        for (Card card : list) {
            array.add(cardJson(card, me));
        }
        return array;
    }

    private JsonObject cardJson(Card card, String me) {
        JsonObject json = new JsonObject();
        json.addProperty("wid", String.valueOf(card.wid));
        json.addProperty("kkuid", card.kkuid);
        json.addProperty("nickname", nickName(accounts.findByUserId(card.kkuid)));
        json.addProperty("word", card.word);
        json.addProperty("desc", card.desc);
        json.addProperty("praise", String.valueOf(card.praisedBy.size()));
        json.addProperty("praiseByMe", me.length() > 0 && card.praisedBy.containsKey(me) ? "1" : "0");
        json.addProperty("vstatus", card.vstatus);
        json.addProperty("createTime", String.valueOf(card.createTime));
        return json;
    }

    private static String ok(JsonElement data) {
        return BackendServer.envelope(AccountHandler.OK, "ok", data);
    }

    private static String vstatus(BackendServer.Request request) {
        return "0".equals(request.get("vstatus")) ? "0" : "1";
    }

    private static String nickName(AccountHandler.Account account) {
        if (account == null) {
            return "";
        }
        return account.nickName.length() > 0 ? account.nickName : "用户" + account.userId;
    }

    // "字#zì" -> "字"
    private static String wordOf(String word) {
        int at = word.indexOf(WORD_SEPARATOR);
        return at < 0 ? word : word.substring(0, at);
    }
}
