/*
 * Stand-in for the app's backends (no real server is reachable here): one small HTTP server on
 * 127.0.0.1:80 that answers what the app's clients send, with real work. stubs/hosts points the
 * app's host names at this machine; the server routes by path, whatever the host:
 *   /bs2/kkdict_favorite/          favorites get/put (FavoriteHandler)
 *   /resource/                     package info and package files with Range (ResourceHandler)
 *   /oauth/, /sns/oauth2/, /image/ accounts, phone codes, sign-in, profile, avatars, share images (AccountHandler)
 *   /moment/                       the moments (字卡圈) cards, praise and messages (MomentHandler)
 *   /news/, /cizu/, /appRecommend/, /resupgrade/, /voice/, /client/
 *                                  news feed and banners, online phrase search, app list, skins,
 *                                  voice mp3s, app downloads, from the data files in stubs/server/ (ContentHandler)
 * Started in-process by the launcher and by tests: BackendServer.start() (once per JVM, idempotent),
 * BackendServer.stop(). Users, cards and favorites are kept in memory while the JVM runs.
 */
package com.kk.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

public class BackendServer {

    public static final String BIND_ADDRESS = "127.0.0.1";
    public static final int PORT = 80;

    /** System property naming the data folder (default: stubs/server found from the working directory up). */
    public static final String PROPERTY_DATA_DIR = "kkdict.server.dir";
    /** System property: "true" prints one line per request. */
    public static final String PROPERTY_LOG = "kkdict.server.log";

    private static final String PING_ANSWER = "kkdict-backend";

    private static HttpServer server;
    private static ExecutorService executor;
    private static boolean sharedWithOtherCopy;

    private static File dataDir;

    /**
     * Binds 127.0.0.1:80 and serves until stop(). Calling it again does nothing. When the port is
     * already served by this server (another class loader of the same JVM, e.g. another Robolectric
     * sandbox, or another process), that one is used. Throws IllegalStateException when the port
     * is taken by something else or cannot be bound.
     */
    public static synchronized void start() {
        if (server != null || (sharedWithOtherCopy && ping())) {
            return;
        }
        sharedWithOtherCopy = false;
        HttpServer httpServer;
        try {
            httpServer = HttpServer.create(new InetSocketAddress(BIND_ADDRESS, PORT), 50);
        } catch (BindException e) {
            if (ping()) {
                sharedWithOtherCopy = true;
                return;
            }
            throw new IllegalStateException("port " + PORT + " of " + BIND_ADDRESS + " is taken", e);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind " + BIND_ADDRESS + ":" + PORT, e);
        }
        dataDir = findDataDir();
        try {
            addHandlers(httpServer);
        } catch (IOException e) {
            httpServer.stop(0);
            throw new IllegalStateException("cannot read the data files in " + dataDir, e);
        } catch (RuntimeException e) {
            httpServer.stop(0);
            throw e;
        }

        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            private int count;

            @Override
            public synchronized Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "kkdict-backend-" + (++count));
                thread.setDaemon(true);
                return thread;
            }
        });
        httpServer.setExecutor(executor);
        startDaemon(httpServer);
        server = httpServer;
    }

    private static void addHandlers(HttpServer httpServer) throws IOException {
        httpServer.createContext("/server/", new PingHandler());
        FavoriteHandler favorites = new FavoriteHandler();
        httpServer.createContext("/bs2/kkdict_favorite/", favorites);
        httpServer.createContext("/resource/", new ResourceHandler(new File(dataDir, "packages")));
        AccountHandler accounts = new AccountHandler();
        httpServer.createContext("/oauth/", accounts);
        httpServer.createContext("/sns/oauth2/", accounts);
        httpServer.createContext("/image/", accounts);
        httpServer.createContext("/moment/", new MomentHandler(accounts, new File(dataDir, "moments.json")));
        ContentHandler content = new ContentHandler(dataDir);
        httpServer.createContext("/news/", content);
        httpServer.createContext("/cizu/", content);
        httpServer.createContext("/appRecommend/", content);
        httpServer.createContext("/resupgrade/", content);
        httpServer.createContext("/voice/", content);
        httpServer.createContext("/client/", content);
    }

    /** Closes the server this copy started (nothing when it was not started here). */
    public static synchronized void stop() {
        sharedWithOtherCopy = false;
        if (server == null) {
            return;
        }
        server.stop(0);
        executor.shutdownNow();
        server = null;
        executor = null;
    }

    /**
     * The stand-in's SMS outbox: the last phone code the server sent to that number, null when none.
     * Asked over HTTP (GET /oauth/sms.do) so that it works whichever copy of the server runs.
     */
    public static String getSentCode(String phone) {
        String body = get("http://" + BIND_ADDRESS + "/oauth/sms.do?phone=" + encode(phone));
        if (body == null) {
            return null;
        }
        JsonObject json = JsonParser.parseString(body).getAsJsonObject();
        if (json.get("status").getAsInt() != 200) {
            return null;
        }
        return json.get("data").getAsString();
    }

    // The dispatcher thread of HttpServer takes the daemon flag of the thread that starts it:
    // start it from a daemon thread so that a running server does not keep the JVM alive.
    private static void startDaemon(final HttpServer httpServer) {
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                httpServer.start();
            }
        }, "kkdict-backend-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static boolean ping() {
        return PING_ANSWER.equals(get("http://" + BIND_ADDRESS + "/server/ping"));
    }

    private static String get(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(2000);
            conn.setReadTimeout(5000);
            if (conn.getResponseCode() != 200) {
                return null;
            }
            return new String(readAll(conn.getInputStream()), "UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static File findDataDir() {
        String configured = System.getProperty(PROPERTY_DATA_DIR);
        if (configured != null && configured.length() > 0) {
            return new File(configured);
        }
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (dir != null) {
            File candidate = new File(dir, "stubs/server");
            if (new File(candidate, "news.json").isFile()) {
                return candidate;
            }
            dir = dir.getParentFile();
        }
        return new File("stubs/server");
    }

    static File getDataDir() {
        return dataDir;
    }

    /** Answers GET /server/ping, by which a second copy finds this one. */
    private static class PingHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Request request = Request.read(exchange);
            if ("/server/ping".equals(request.path)) {
                sendText(exchange, 200, PING_ANSWER);
            } else {
                sendText(exchange, 404, "not found");
            }
        }
    }

    /*********************************
     * Requests
     ********************************/

    /** One request: its path, the query and form parameters together, and uploaded files. */
    static class Request {
        String method;
        String path;
        final Map<String, String> params = new HashMap<String, String>();
        final Map<String, byte[]> files = new HashMap<String, byte[]>();
        final Map<String, String> fileNames = new HashMap<String, String>();
        byte[] body = new byte[0];
        String cookie;
        String range;

        static Request read(HttpExchange exchange) throws IOException {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            request.path = exchange.getRequestURI().getPath();
            request.cookie = exchange.getRequestHeaders().getFirst("Cookie");
            request.range = exchange.getRequestHeaders().getFirst("Range");
            parseForm(exchange.getRequestURI().getRawQuery(), request.params);
            request.body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase(Locale.US).startsWith("multipart/form-data")) {
                parseMultipart(type, request);
            } else if (request.body.length > 0
                    && (type == null || type.toLowerCase(Locale.US).startsWith("application/x-www-form-urlencoded"))) {
                parseForm(new String(request.body, "UTF-8"), request.params);
            }
            if ("true".equals(System.getProperty(PROPERTY_LOG))) {
                System.out.println("[backend] " + request.method + " " + exchange.getRequestHeaders().getFirst("Host")
                        + exchange.getRequestURI() + " " + request.params.keySet() + " " + request.files.keySet());
            }
            return request;
        }

        String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value.trim();
        }

        int getInt(String name, int fallback) {
            try {
                return Integer.parseInt(get(name));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** The value of a cookie of the request, null when it has none of that name. */
        String cookieValue(String name) {
            if (cookie == null) {
                return null;
            }
            for (String part : cookie.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0 && part.substring(0, eq).trim().equals(name)) {
                    return part.substring(eq + 1).trim();
                }
            }
            return null;
        }

        private static void parseForm(String text, Map<String, String> into) throws IOException {
            if (text == null || text.length() == 0) {
                return;
            }
            for (String pair : text.split("&")) {
                if (pair.length() == 0) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(decode(name), decode(value));
            }
        }

        private static String decode(String text) throws IOException {
            try {
                return URLDecoder.decode(text, "UTF-8");
            } catch (IllegalArgumentException e) {
                // a value that was not URL-encoded (e.g. a raw "%"): keep it as sent
                return text;
            }
        }

        // multipart/form-data: text parts go to params, parts with a filename to files
        private static void parseMultipart(String contentType, Request request) throws IOException {
            int at = contentType.indexOf("boundary=");
            if (at < 0) {
                return;
            }
            String boundaryText = contentType.substring(at + "boundary=".length());
            int semicolon = boundaryText.indexOf(';');
            if (semicolon >= 0) {
                boundaryText = boundaryText.substring(0, semicolon);
            }
            boundaryText = boundaryText.trim();
            if (boundaryText.startsWith("\"") && boundaryText.endsWith("\"") && boundaryText.length() > 1) {
                boundaryText = boundaryText.substring(1, boundaryText.length() - 1);
            }
            byte[] data = request.body;
            byte[] boundary = ("--" + boundaryText).getBytes("ISO-8859-1");
            int pos = indexOf(data, boundary, 0);
            while (pos >= 0) {
                int partStart = pos + boundary.length;
                if (partStart + 1 < data.length && data[partStart] == '-' && data[partStart + 1] == '-') {
                    break;
                }
                partStart = skipLineEnd(data, partStart);
                int headersEnd = indexOf(data, "\r\n\r\n".getBytes("ISO-8859-1"), partStart);
                if (headersEnd < 0) {
                    break;
                }
                String headers = new String(data, partStart, headersEnd - partStart, "UTF-8");
                int contentStart = headersEnd + 4;
                int next = indexOf(data, boundary, contentStart);
                if (next < 0) {
                    break;
                }
                int contentEnd = next;
                if (contentEnd >= 2 && data[contentEnd - 2] == '\r' && data[contentEnd - 1] == '\n') {
                    contentEnd -= 2;
                }
                String name = headerParam(headers, "name");
                String fileName = headerParam(headers, "filename");
                if (name != null) {
                    byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
                    System.arraycopy(data, contentStart, content, 0, content.length);
                    if (fileName != null) {
                        request.files.put(name, content);
                        request.fileNames.put(name, fileName);
                    } else {
                        request.params.put(name, new String(content, "UTF-8"));
                    }
                }
                pos = next;
            }
        }

        private static int skipLineEnd(byte[] data, int pos) {
            if (pos < data.length && data[pos] == '\r') {
                pos++;
            }
            if (pos < data.length && data[pos] == '\n') {
                pos++;
            }
            return pos;
        }

        private static String headerParam(String headers, String param) {
            for (String line : headers.split("\r\n")) {
                if (!line.toLowerCase(Locale.US).startsWith("content-disposition:")) {
                    continue;
                }
                for (String part : line.split(";")) {
                    part = part.trim();
                    if (part.startsWith(param + "=")) {
                        String value = part.substring(param.length() + 1);
                        if (value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
                            value = value.substring(1, value.length() - 1);
                        }
                        return value;
                    }
                }
            }
            return null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    /*********************************
     * Answers
     ********************************/

    /** {"status":status,"message":message,"data":data}, the envelope of the account and moment servers. */
    static String envelope(int status, String message, JsonElement data) {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        json.addProperty("message", message);
        json.add("data", data == null ? JsonNull.INSTANCE : data);
        return json.toString();
    }

    static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=UTF-8", json.getBytes("UTF-8"));
    }

    static void sendText(HttpExchange exchange, int code, String text) throws IOException {
        send(exchange, code, "text/plain; charset=UTF-8", text.getBytes("UTF-8"));
    }

    static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
        exchange.close();
    }

    /*********************************
     * Helpers
     ********************************/

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        try {
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return bytes.toByteArray();
    }

    static JsonObject readJson(File file) throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
        try {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } finally {
            reader.close();
        }
    }

    static String md5Hex(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5Hex(String text) {
        try {
            return md5Hex(text.getBytes("UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String encode(String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "2016-03-01 08:00" (Beijing time, as the data files write dates) in ms. */
    static long parseDate(String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            return format.parse(text).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad date in data file: " + text, e);
        }
    }

    /** A plain PNG of one colour with a lighter band across the middle. */
    static byte[] png(int width, int height, int rgb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color color = new Color(rgb);
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.setColor(color.brighter());
        g.fillRect(0, height * 2 / 5, width, height / 5);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** A colour of its own for a key (the same key always gets the same colour). */
    static int colorOf(String key) {
        float hue = (key.hashCode() & 0xffff) / 65536f;
        return Color.HSBtoRGB(hue, 0.45f, 0.85f) & 0xffffff;
    }

    /** Page page (from 1) of size entries of list. */
    static <T> List<T> page(List<T> list, int page, int size) {
        if (page < 1) {
            page = 1;
        }
        if (size < 1) {
            size = 30;
        }
        int from = (int) Math.min((long) (page - 1) * size, list.size());
        int to = (int) Math.min((long) from + size, list.size());
        return list.subList(from, to);
    }
}
