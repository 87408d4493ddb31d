/*
 * Stand-in for the app's content servers, part of the in-process BackendServer, serving the data
 * files of stubs/server/: the news feed, topics and banners (news.kkdict.example/news/, news.json),
 * the online phrase search (search.kkdict.example/cizu/search.do, search.json), the app
 * recommendations (app-recommend.example/appRecommend/list.do, apps.json) and app downloads
 * (dict.example/client/autodownload), the skins (cdn.example and cdn.skins.example
 * /resupgrade/dict/skin/1/bg-N.png) and the online voice (dict.example/voice/<key>.mp3, voice/).
 * Pictures (news images, app icons, skins) are plain coloured PNGs drawn by the server.
 */
package com.kk.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class ContentHandler implements HttpHandler {

    private static final String NEWS_IMAGE_URL = "http://news.kkdict.example/news/image/";
    private static final String APP_ICON_URL = "http://app-recommend.example/appRecommend/icon/";
    private static final String APP_DOWNLOAD_URL = "http://dict.example/client/autodownload?app=";
    private static final int SKIN_COUNT = 6;
    private static final int[] SKIN_COLORS = {0x8fc6e8, 0xf2b8c6, 0xa8d8a0, 0xf5d58a, 0xc3b1e1, 0x9fd9d2};

    private static final String CATEGORY_RECOMMENDED = "1";
    private static final int TYPE_ARTICLE = 1;
    private static final int TYPE_SUBJECT = 2;
    private static final int TYPE_PROMOTION = 3;

    private final File dataDir;
    private final Map<String, JsonObject> articles = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> subjects = new LinkedHashMap<String, JsonObject>();
    private final List<JsonObject> promotions = new ArrayList<JsonObject>();
    private final List<JsonObject> banners = new ArrayList<JsonObject>();
    private final int bannerVersion;
    private final Map<String, JsonObject> phrases = new HashMap<String, JsonObject>();
    private final Map<String, JsonObject> apps = new LinkedHashMap<String, JsonObject>();
    private final Set<String> newsImages = new HashSet<String>();
    private final Map<String, byte[]> imageCache = new HashMap<String, byte[]>();

    ContentHandler(File dataDir) throws IOException {
        this.dataDir = dataDir;
        File newsFile = new File(dataDir, "news.json");
        JsonObject news = BackendServer.readJson(newsFile);
        JsonObject appData = BackendServer.readJson(new File(dataDir, "apps.json"));
        JsonObject search = BackendServer.readJson(new File(dataDir, "search.json"));

        for (JsonElement element : appData.getAsJsonArray("apps")) {
            JsonObject app = element.getAsJsonObject();
            apps.put(app.get("id").getAsString(), app);
        }
        for (JsonElement element : search.getAsJsonArray("phrases")) {
            JsonObject phrase = element.getAsJsonObject();
            phrases.put(phrase.get("word").getAsString(), phrase);
        }
        for (JsonElement element : news.getAsJsonArray("articles")) {
            JsonObject article = element.getAsJsonObject();
            String id = article.get("id").getAsString();
            newsImages.add("a" + id);
            articles.put(id, article);
        }
        for (JsonElement element : news.getAsJsonArray("subjects")) {
            JsonObject subject = element.getAsJsonObject();
            newsImages.add("s" + subject.get("id").getAsString());
            subjects.put(subject.get("id").getAsString(), subject);
        }
        for (JsonElement element : news.getAsJsonArray("promotions")) {
            promotions.add(element.getAsJsonObject());
        }
        for (JsonElement element : news.getAsJsonArray("banners")) {
            banners.add(element.getAsJsonObject());
        }
        for (int i = 0; i < banners.size(); i++) {
            newsImages.add("b" + (i + 1));
        }
        bannerVersion = (int) (newsFile.lastModified() / 1000);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        BackendServer.Request request = BackendServer.Request.read(exchange);
        String path = request.path;
        if ("/news/home_feed.do".equals(path)) {
            feed(exchange, request, false);
        } else if ("/news/list.do".equals(path)) {
            feed(exchange, request, true);
        } else if ("/news/subject.do".equals(path)) {
            subject(exchange, request);
        } else if ("/news/banner.do".equals(path)) {
            banner(exchange, request);
        } else if ("/news/detail.do".equals(path)) {
            detail(exchange, request);
        } else if (path.startsWith("/news/image/") && path.endsWith(".png")) {
            String key = path.substring("/news/image/".length(), path.length() - ".png".length());
            if (newsImages.contains(key)) {
                BackendServer.send(exchange, 200, "image/png", image("news/" + key, 240, 160, BackendServer.colorOf(key)));
            } else {
                BackendServer.sendText(exchange, 404, "no image " + key);
            }
        } else if ("/cizu/search.do".equals(path)) {
            search(exchange, request);
        } else if ("/appRecommend/list.do".equals(path)) {
            appList(exchange, request);
        } else if (path.startsWith("/appRecommend/icon/") && path.endsWith(".png")) {
            String id = path.substring("/appRecommend/icon/".length(), path.length() - ".png".length());
            if (apps.containsKey(id)) {
                BackendServer.send(exchange, 200, "image/png", image("icon/" + id, 96, 96, BackendServer.colorOf(id)));
            } else {
                BackendServer.sendText(exchange, 404, "no app " + id);
            }
        } else if ("/client/autodownload".equals(path)) {
            download(exchange, request);
        } else if (path.startsWith("/resupgrade/dict/skin/")) {
            skin(exchange, path);
        } else if (path.startsWith("/voice/") && path.endsWith(".mp3")) {
            voice(exchange, path.substring("/voice/".length()));
        } else {
            BackendServer.sendText(exchange, 404, "not found");
        }
    }

    /*********************************
     * News
     ********************************/

    // page (from 1), size; the home cards get articles and topics, the 发现 list also the promotions;
    // list.do with category (a tab of InfoTabActivity other than 1 推荐): the articles of that category
    private void feed(HttpExchange exchange, BackendServer.Request request, boolean withPromotions) throws IOException {
        List<JsonObject> items = new ArrayList<JsonObject>();
        String category = withPromotions ? request.get("category") : "";
        if (category.length() > 0 && !CATEGORY_RECOMMENDED.equals(category)) {
            for (JsonObject article : articles.values()) {
                if (article.get("categoryId").getAsString().equals(category)) {
                    items.add(articleItem(article));
                }
            }
            sendFeed(exchange, newestFirst(items), request);
            return;
        }
        for (JsonObject article : articles.values()) {
            items.add(articleItem(article));
        }
        for (JsonObject subject : subjects.values()) {
            items.add(subjectItem(subject));
        }
        if (withPromotions) {
            for (JsonObject promotion : promotions) {
                items.add(promotionItem(promotion));
            }
        }
        sendFeed(exchange, newestFirst(items), request);
    }

    // id: the topic; its articles, newest first
    private void subject(HttpExchange exchange, BackendServer.Request request) throws IOException {
        JsonObject subject = subjects.get(request.get("id"));
        if (subject == null) {
            sendFeedError(exchange, 404);
            return;
        }
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonElement id : subject.getAsJsonArray("articles")) {
            items.add(articleItem(articles.get(id.getAsString())));
        }
        sendFeed(exchange, newestFirst(items), request);
    }

    private void sendFeed(HttpExchange exchange, List<JsonObject> items, BackendServer.Request request) throws IOException {
        JsonArray array = new JsonArray();
        for (JsonObject item : BackendServer.page(items, request.getInt("page", 1), Math.min(request.getInt("size", 10), 50))) {
            array.add(item);
        }
        JsonObject json = new JsonObject();
        json.addProperty("statusCode", 200);
        json.add("items", array);
        BackendServer.sendJson(exchange, json.toString());
    }

    private static void sendFeedError(HttpExchange exchange, int status) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("statusCode", status);
        json.add("items", new JsonArray());
        BackendServer.sendJson(exchange, json.toString());
    }

    // type: the place of the banners (2: the 发现 page)
    private void banner(HttpExchange exchange, BackendServer.Request request) throws IOException {
        int type = request.getInt("type", 2);
        JsonArray items = new JsonArray();
        for (int i = 0; i < banners.size(); i++) {
            JsonObject banner = banners.get(i);
            if (banner.get("type").getAsInt() != type) {
                continue;
            }
            int linkType = banner.get("linkType").getAsInt();
            JsonObject item = new JsonObject();
            item.addProperty("linkType", linkType);
            item.addProperty("title", banner.get("title").getAsString());
            String image = NEWS_IMAGE_URL + "b" + (i + 1) + ".png";
            if (linkType == 1) {
                JsonObject article = articles.get(banner.get("targetId").getAsString());
                item.addProperty("targetId", article.get("id").getAsString());
                item.addProperty("categoryId", article.get("categoryId").getAsString());
                item.addProperty("categoryName", article.get("categoryName").getAsString());
                image = NEWS_IMAGE_URL + "a" + article.get("id").getAsString() + ".png";
            } else if (linkType == 2) {
                item.addProperty("targetId", banner.get("targetId").getAsString());
                image = NEWS_IMAGE_URL + "s" + banner.get("targetId").getAsString() + ".png";
            } else if (linkType == 4) {
                item.addProperty("url", APP_DOWNLOAD_URL + banner.get("app").getAsString());
            } else {
                item.addProperty("url", banner.get("url").getAsString());
            }
            item.addProperty("imageUrl", image);
            items.add(item);
        }
        JsonObject json = new JsonObject();
        json.addProperty("status", 200);
        json.addProperty("version", bannerVersion);
        json.add("items", items);
        BackendServer.sendJson(exchange, json.toString());
    }

    // id: the article, as a page for the WebView
    private void detail(HttpExchange exchange, BackendServer.Request request) throws IOException {
        JsonObject article = articles.get(request.get("id"));
        if (article == null) {
            BackendServer.sendText(exchange, 404, "no article");
            return;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + article.get("title").getAsString()
                + "</title></head><body><h1>" + article.get("title").getAsString() + "</h1><p class=\"category\">"
                + article.get("categoryName").getAsString() + " " + article.get("date").getAsString() + "</p>"
                + "<img src=\"" + NEWS_IMAGE_URL + "a" + article.get("id").getAsString() + ".png\"/>"
                + article.get("content").getAsString() + "</body></html>";
        BackendServer.send(exchange, 200, "text/html; charset=UTF-8", html.getBytes("UTF-8"));
    }

    private JsonObject articleItem(JsonObject article) {
        String id = article.get("id").getAsString();
        long date = BackendServer.parseDate(article.get("date").getAsString());
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("itemId", id);
        item.addProperty("type", TYPE_ARTICLE);
        item.addProperty("title", article.get("title").getAsString());
        item.addProperty("description", article.get("description").getAsString());
        item.addProperty("categoryId", article.get("categoryId").getAsString());
        item.addProperty("categoryName", article.get("categoryName").getAsString());
        JsonArray images = new JsonArray();
        images.add(NEWS_IMAGE_URL + "a" + id + ".png");
        item.add("imageUrls", images);
        item.addProperty("link", "http://news.kkdict.example/news/detail.do?id=" + id);
        item.addProperty("date", date);
        item.addProperty("time", date);
        return item;
    }

    private JsonObject subjectItem(JsonObject subject) {
        String id = subject.get("id").getAsString();
        long date = BackendServer.parseDate(subject.get("date").getAsString());
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("itemId", id);
        item.addProperty("type", TYPE_SUBJECT);
        item.addProperty("title", subject.get("title").getAsString());
        item.addProperty("description", subject.get("description").getAsString());
        JsonArray images = new JsonArray();
        for (JsonElement articleId : subject.getAsJsonArray("articles")) {
            if (images.size() < 3) {
                images.add(NEWS_IMAGE_URL + "a" + articleId.getAsString() + ".png");
            }
        }
        item.add("imageUrls", images);
        item.addProperty("date", date);
        item.addProperty("time", date);
        return item;
    }

    private JsonObject promotionItem(JsonObject promotion) {
        String app = promotion.get("app").getAsString();
        long date = BackendServer.parseDate(promotion.get("date").getAsString());
        JsonObject item = new JsonObject();
        item.addProperty("id", promotion.get("id").getAsString());
        item.addProperty("itemId", app);
        item.addProperty("type", TYPE_PROMOTION);
        item.addProperty("title", promotion.get("title").getAsString());
        item.addProperty("description", promotion.get("description").getAsString());
        item.addProperty("adTypeName", promotion.get("adTypeName").getAsString());
        JsonArray images = new JsonArray();
        images.add(APP_ICON_URL + app + ".png");
        item.add("imageUrls", images);
        item.addProperty("link", APP_DOWNLOAD_URL + app);
        item.addProperty("downloadUrl", APP_DOWNLOAD_URL + app);
        item.addProperty("date", date);
        item.addProperty("time", date);
        return item;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> items) {
        Collections.sort(items, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("date").getAsLong(), a.get("date").getAsLong());
            }
        });
        return items;
    }

    /*********************************
     * Online phrase search
     ********************************/

    // word, style (text size level: the css font size follows it)
    private void search(HttpExchange exchange, BackendServer.Request request) throws IOException {
        JsonObject phrase = phrases.get(request.get("word").replace(" ", ""));
        JsonObject json = new JsonObject();
        if (phrase == null) {
            json.addProperty("code", -200);
        } else {
            int style = Math.max(0, Math.min(request.getInt("style", 1), 4));
            json.addProperty("code", 200);
            json.addProperty("word", phrase.get("word").getAsString());
            json.addProperty("pinyin", phrase.get("pinyin").getAsString());
            json.addProperty("zhujie", phrase.get("zhujie").getAsString());
            json.addProperty("tongyici", phrase.get("tongyici").getAsString());
            json.addProperty("fanyici", phrase.get("fanyici").getAsString());
            json.addProperty("css", "<style>body{font-size:" + (15 + 3 * style) + "px;line-height:1.6;color:#333333;}</style>");
        }
        BackendServer.sendJson(exchange, json.toString());
    }

    /*********************************
     * Apps
     ********************************/

    // startIndex (from 0), limit, type (the list the app is shown in)
    private void appList(HttpExchange exchange, BackendServer.Request request) throws IOException {
        int startIndex = request.getInt("startIndex", -1);
        int limit = request.getInt("limit", -1);
        int type = request.getInt("type", -1);
        if (startIndex < 0 || limit < 1 || type < 0) {
            BackendServer.sendJson(exchange, BackendServer.envelope(400, "参数错误", null));
            return;
        }
        List<JsonObject> matching = new ArrayList<JsonObject>();
        for (JsonObject app : apps.values()) {
            for (JsonElement appType : app.getAsJsonArray("types")) {
                if (appType.getAsInt() == type) {
                    matching.add(app);
                    break;
                }
            }
        }
        JsonArray data = new JsonArray();
        for (int i = startIndex; i < matching.size() && i < startIndex + limit; i++) {
            JsonObject app = matching.get(i);
            String id = app.get("id").getAsString();
            JsonObject item = new JsonObject();
            item.addProperty("appName", app.get("appName").getAsString());
            item.addProperty("iconUrl", APP_ICON_URL + id + ".png");
            item.addProperty("slogan", app.get("slogan").getAsString());
            item.addProperty("url", APP_DOWNLOAD_URL + id);
            item.addProperty("packageName", app.get("package").getAsString());
            data.add(item);
        }
        BackendServer.sendJson(exchange, BackendServer.envelope(200, "ok", data));
    }

    // app: the id of an app of apps.json. No real APK can be made here: the download is a small
    // zip named after the app's package, holding a note with the app's name, package and slogan.
    private void download(HttpExchange exchange, BackendServer.Request request) throws IOException {
        String id = request.get("app").length() > 0 ? request.get("app") : "dict";
        JsonObject app = apps.get(id);
        if (app == null) {
            BackendServer.sendText(exchange, 404, "no app " + id);
            return;
        }
        String text = app.get("appName").getAsString() + "\n" + app.get("package").getAsString() + "\n"
                + app.get("slogan").getAsString() + "\n";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("README.txt"));
        zip.write(text.getBytes("UTF-8"));
        zip.closeEntry();
        zip.close();
        exchange.getResponseHeaders().set("Content-Disposition",
                "attachment; filename=\"" + app.get("package").getAsString() + ".apk\"");
        BackendServer.send(exchange, 200, "application/vnd.android.package-archive", bytes.toByteArray());
    }

    /*********************************
     * Skins and voice
     ********************************/

    // /resupgrade/dict/skin/1/bg-N.png, N from 1 to 6
    private void skin(HttpExchange exchange, String path) throws IOException {
        String name = path.substring("/resupgrade/dict/skin/".length());
        int n = -1;
        if (name.startsWith("1/bg-") && name.endsWith(".png")) {
            try {
                n = Integer.parseInt(name.substring("1/bg-".length(), name.length() - ".png".length()));
            } catch (NumberFormatException e) {
                n = -1;
            }
        }
        if (n < 1 || n > SKIN_COUNT) {
            BackendServer.sendText(exchange, 404, "no skin " + name);
            return;
        }
        BackendServer.send(exchange, 200, "image/png", image("skin/" + n, 360, 640, SKIN_COLORS[n - 1]));
    }

    // <key>.mp3 from stubs/server/voice/
    private void voice(HttpExchange exchange, String fileName) throws IOException {
        File file = new File(new File(dataDir, "voice"), fileName);
        if (!fileName.matches("[a-z]+[1-5]\\.mp3") || !file.isFile()) {
            BackendServer.sendText(exchange, 404, "no voice " + fileName);
            return;
        }
        BackendServer.send(exchange, 200, "audio/mpeg", BackendServer.readAll(new FileInputStream(file)));
    }

    private byte[] image(String key, int width, int height, int rgb) {
        synchronized (imageCache) {
            byte[] bytes = imageCache.get(key);
            if (bytes == null) {
                bytes = BackendServer.png(width, height, rgb);
                imageCache.put(key, bytes);
            }
            return bytes;
        }
    }
}
