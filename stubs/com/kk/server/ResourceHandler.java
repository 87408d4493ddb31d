/*
 * Stand-in for the resource (package) server (res.kkdict.example/resource/), part of the in-process
 * BackendServer. info.do tells the newest version, size, md5 and url of a package, computed from
 * the package file in stubs/server/packages/ (version: PRAGMA user_version of a .db, version.txt
 * of a .zip, else 1); file/<name> serves the file, from an offset with "Range: bytes=N-".
 */
package com.kk.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class ResourceHandler implements HttpHandler {

    private static final String FILE_URL = "http://res.kkdict.example/resource/file/";

    private final File packageDir;
    // md5 of each package file, with the length and time it was computed for
    private final Map<String, String[]> md5Cache = new HashMap<String, String[]>();

    ResourceHandler(File packageDir) {
        this.packageDir = packageDir;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        BackendServer.Request request = BackendServer.Request.read(exchange);
        if ("/resource/info.do".equals(request.path)) {
            info(exchange, request);
        } else if (request.path.startsWith("/resource/file/")) {
            file(exchange, request, request.path.substring("/resource/file/".length()));
        } else {
            BackendServer.sendText(exchange, 404, "not found");
        }
    }

    private void info(HttpExchange exchange, BackendServer.Request request) throws IOException {
        String name = request.get("name");
        File file = packageFile(name);
        if (file == null) {
            BackendServer.sendText(exchange, 404, "no package " + name);
            return;
        }
        int version = versionOf(file);
        JsonObject json = new JsonObject();
        json.addProperty("resName", name);
        json.addProperty("version", version);
        json.addProperty("userVersion", String.valueOf(version));
        json.addProperty("supportVersion", 0);
        json.addProperty("updateContent", "");
        json.addProperty("url", FILE_URL + file.getName());
        json.addProperty("size", file.length());
        json.addProperty("md5", md5Of(file));
        BackendServer.sendJson(exchange, json.toString());
    }

    private void file(HttpExchange exchange, BackendServer.Request request, String fileName) throws IOException {
        File file = new File(packageDir, fileName);
        if (fileName.length() == 0 || fileName.contains("/") || fileName.startsWith(".") || !file.isFile()) {
            BackendServer.sendText(exchange, 404, "no file " + fileName);
            return;
        }
        long total = file.length();
        long offset = 0;
        boolean partial = request.range != null && request.range.matches("bytes=\\d+-");
        if (partial) {
            offset = Long.parseLong(request.range.substring("bytes=".length(), request.range.length() - 1));
            if (offset >= total) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + total);
                BackendServer.sendText(exchange, 416, "range not satisfiable");
                return;
            }
        }
        long length = total - offset;
        exchange.getResponseHeaders().set("Content-Type", contentType(fileName));
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (partial) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + offset + "-" + (total - 1) + "/" + total);
        }
        exchange.sendResponseHeaders(partial ? 206 : 200, length == 0 ? -1 : length);
        RandomAccessFile in = new RandomAccessFile(file, "r");
        OutputStream out = exchange.getResponseBody();
        try {
            in.seek(offset);
            byte[] buffer = new byte[8192];
            long left = length;
            while (left > 0) {
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (read < 0) {
                    break;
                }
                out.write(buffer, 0, read);
                left -= read;
            }
        } finally {
            in.close();
            out.close();
            exchange.close();
        }
    }

    // <name>.zip, <name>.db or <name without "_">.db (ciku_full -> cikufull.db)
    private File packageFile(String name) {
        if (name.length() == 0 || name.contains("/") || name.startsWith(".")) {
            return null;
        }
        String[] candidates = {name + ".zip", name + ".db", name.replace("_", "") + ".db"};
        for (String candidate : candidates) {
            File file = new File(packageDir, candidate);
            if (file.isFile()) {
                return file;
            }
        }
        return null;
    }

    private static int versionOf(File file) throws IOException {
        if (file.getName().endsWith(".db")) {
            // SQLite header: the user_version is the big-endian int at offset 60
            RandomAccessFile in = new RandomAccessFile(file, "r");
            try {
                if (in.length() < 64) {
                    return 1;
                }
                in.seek(60);
                return in.readInt();
            } finally {
                in.close();
            }
        }
        if (file.getName().endsWith(".zip")) {
            ZipFile zip = new ZipFile(file);
            try {
                ZipEntry entry = zip.getEntry("version.txt");
                if (entry != null) {
                    String text = new String(BackendServer.readAll(zip.getInputStream(entry)), "UTF-8").trim();
                    try {
                        return Integer.parseInt(text);
                    } catch (NumberFormatException e) {
                        return 1;
                    }
                }
            } finally {
                zip.close();
            }
        }
        return 1;
    }

    private String md5Of(File file) throws IOException {
        String key = file.getAbsolutePath();
        String stamp = file.length() + "/" + file.lastModified();
        synchronized (md5Cache) {
            String[] cached = md5Cache.get(key);
            if (cached != null && cached[0].equals(stamp)) {
                return cached[1];
            }
        }
        InputStream in = new FileInputStream(file);
        String md5 = BackendServer.md5Hex(BackendServer.readAll(in));
        synchronized (md5Cache) {
            md5Cache.put(key, new String[] {stamp, md5});
        }
        return md5;
    }

    private static String contentType(String fileName) {
        if (fileName.endsWith(".zip")) {
            return "application/zip";
        }
        return "application/octet-stream";
    }
}
