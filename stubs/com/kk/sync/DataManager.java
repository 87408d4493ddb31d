/*
 * Working replacement for the app maker's sync library com.kk.sync, which no registry serves
 * (the decompiled code names it com.kk.sync.data.DataManager, com.kk.common.data.DataManager,
 * com.kk.data.store.DataManager, com.kk.datasync.core.DataManager and com.kk.favorite.store.DataManager).
 * DataManager is the local store of the user's favorites: folders (labels) of words, the history,
 * collected books and collected news, kept in SQLite (kksync.db in the app's databases directory),
 * and their sync with the favorites server (bs2/kkdict_favorite get.do / put.do, the backend
 * user/FavoriteSyncManager talks to). Every request is done on a worker thread and answered later
 * on the main thread through the registered DataListeners, with the request's token.
 */
package com.kk.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DataManager {

    private static final String TAG = "DataManager";

    public static final String FOLDER_HISTORY = "history";
    public static final String FOLDER_MY_WORDLIST = "my_new_word";
    public static final String FOLDER_NEWS = "collected_news";

    /** Key of the data when nobody is signed in. */
    private static final String LOCAL_USER = "local";

    private static final int RESULT_OK = 0;
    private static final int ERROR_FAILED = -1;
    public static final int ERROR_NOT_LOGGED_IN = -900;
    public static final int ERROR_BAD_DATA = -901;
    private static final int ERROR_FULL = -902;
    private static final int ERROR_NETWORK = -903;
    private static final int ERROR_SERVER = -904;
    private static final int ERROR_NOT_FOUND = -905;

    private static final int MAX_FOLDERS = 100;
    private static final int MAX_FOLDER_ITEMS = 2000;

    // The favorites backend of user/FavoriteSyncManager.
    private static final String FAVORITE_GET_URL = "http://favorites.example/bs2/kkdict_favorite/get.do?";
    private static final String FAVORITE_PUT_URL = "http://favorites.example/bs2/kkdict_favorite/put.do";
    private static final String SIGN_SALT = "YOUR_FAVORITE_SIGN_SALT";
    private static final String FAVORITE_TAG = "bs2_dict_favorite";
    private static final int DATA_VERSION = 1;
    private static final int TIMEOUT_MS = 15000;

    private static final String DB_NAME = "kksync.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "items";
    private static final String PREFS_NAME = "kksync";

    private static DataManager instance;

    private final Context context;
    private final Handler mainHandler;
    private final HandlerThread thread;
    private final Handler workHandler;
    private final StoreHelper helper;
    private final Gson gson = new Gson();
    private final ArrayList<DataListener> listeners = new ArrayList<DataListener>();
    private final AtomicInteger pendingWordAdds = new AtomicInteger();
    private volatile boolean syncing;
    private volatile boolean migrating;

    /** One store per application (a new application, as in each Robolectric test, gets a new one). */
    public static synchronized DataManager getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != appContext) {
            if (instance != null) {
                instance.thread.quit();
            }
            instance = new DataManager(appContext);
        }
        return instance;
    }

    private DataManager(Context context) {
        this.context = context;
        mainHandler = new Handler(Looper.getMainLooper());
        thread = new HandlerThread("kksync");
        thread.start();
        workHandler = new Handler(thread.getLooper());
        helper = new StoreHelper(context);
    }

    // ------------------------------------------------------------------ listeners

    public void addListener(DataListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void registerListener(DataListener listener) {
        addListener(listener);
    }

    public void removeListener(DataListener listener) {
        listeners.remove(listener);
    }

    public void unregisterListener(DataListener listener) {
        removeListener(listener);
    }

    // ------------------------------------------------------------------ state

    public boolean isSyncing() {
        return syncing;
    }

    public boolean isMigrating() {
        return migrating;
    }

    public boolean isNewWordAdding() {
        return pendingWordAdds.get() > 0;
    }

    /**
     * Tells the store who is signed in (null when signed out) and the session cookie sent to the
     * server. A user other than the one the data was last synced with gets the local data: it is
     * marked as not yet on the server, so the next sync merges it into the account.
     */
    public void setUser(final String uid, String cookie) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString("uid", uid == null ? "" : uid).putString("cookie", cookie == null ? "" : cookie).apply();
        if (TextUtils.isEmpty(uid) || uid.equals(prefs.getString("owner", ""))) {
            return;
        }
        migrating = true;
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    SQLiteDatabase db = helper.getWritableDatabase();
                    db.beginTransaction();
                    try {
                        db.delete(TABLE, "deleted=1", null);
                        ContentValues values = new ContentValues();
                        values.put("synced", 0);
                        db.update(TABLE, values, null, null);
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    prefs.edit().putString("owner", uid).apply();
                } catch (Exception e) {
                    Log.w(TAG, "migration failed", e);
                } finally {
                    migrating = false;
                }
            }
        });
    }

    public String getUserKey() {
        String uid = getUid();
        return TextUtils.isEmpty(uid) ? LOCAL_USER : uid;
    }

    private String getUid() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("uid", "");
    }

    private String getCookie() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("cookie", "");
    }

    // ------------------------------------------------------------------ writes

    public void addItem(final int token, final Item item) {
        final String type = item == null ? null : item.getType();
        if (Item.TYPE_WORD.equals(type)) {
            pendingWordAdds.incrementAndGet();
        }
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                int result;
                try {
                    result = store(item);
                } catch (Exception e) {
                    Log.w(TAG, "addItem failed", e);
                    result = ERROR_FAILED;
                }
                if (Item.TYPE_WORD.equals(type)) {
                    pendingWordAdds.decrementAndGet();
                }
                final int code = result;
                answer(new Answer() {
                    @Override
                    void call(DataListener l) {
                        if (Item.TYPE_FOLDER.equals(type)) {
                            l.onFolderAdded(token, code);
                        } else if (Item.TYPE_WORD.equals(type)) {
                            l.onWordAdded(token, code);
                        } else {
                            l.onSyncAddItemDone(token, code);
                        }
                    }
                }, token, code);
            }
        });
    }

    public void updateItem(int token, Item item) {
        ArrayList<Item> items = new ArrayList<Item>();
        items.add(item);
        updateItems(token, items);
    }

    /** Marks the given items removed (the deletion goes to the server with the next sync). */
    public void updateItems(final int token, ArrayList<? extends Item> items) {
        final ArrayList<Item> copy = new ArrayList<Item>(items);
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                final int code = removeAll(copy);
                answer(new Answer() {
                    @Override
                    void call(DataListener l) {
                        l.onSyncRemoveItemDone(token, code);
                    }
                }, token, code);
            }
        });
    }

    public void removeItem(int token, Item item) {
        updateItem(token, item);
    }

    public void remove(final int token, final Item item) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<Item> items = new ArrayList<Item>();
                items.add(item);
                final int code = removeAll(items);
                answer(new Answer() {
                    @Override
                    void call(DataListener l) {
                        l.onActionResult(token, code);
                    }
                }, token, code);
            }
        });
    }

    /** Removes a top-level entry and everything inside it. */
    public void delete(final int token, final Item entry) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                int result;
                try {
                    if (entry == null || TextUtils.isEmpty(entry.getId())) {
                        result = ERROR_FAILED;
                    } else {
                        SQLiteDatabase db = helper.getWritableDatabase();
                        db.beginTransaction();
                        try {
                            int n = removeRows(db, "folder=? AND item_id=?", new String[] {entry.getFolder(), entry.getId()});
                            if (Item.ROOT.equals(entry.getFolder())) {
                                n += removeRows(db, "folder=?", new String[] {entry.getId()});
                            }
                            db.setTransactionSuccessful();
                            result = n > 0 ? RESULT_OK : ERROR_NOT_FOUND;
                        } finally {
                            db.endTransaction();
                        }
                    }
                } catch (Exception e) {
                    Log.w(TAG, "delete failed", e);
                    result = ERROR_FAILED;
                }
                final int code = result;
                answer(new Answer() {
                    @Override
                    void call(DataListener l) {
                        l.onDeleted(token, code);
                    }
                }, token, code);
            }
        });
    }

    /** Removes the word from every folder but the history. */
    public void removeFavorite(final int token, final Item word) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                int result;
                try {
                    if (word == null || TextUtils.isEmpty(word.getId())) {
                        result = ERROR_FAILED;
                    } else {
                        int n = removeRows(helper.getWritableDatabase(), "item_id=? AND folder<>? AND folder<>?",
                                new String[] {word.getId(), Item.ROOT, FOLDER_HISTORY});
                        result = n > 0 ? RESULT_OK : ERROR_NOT_FOUND;
                    }
                } catch (Exception e) {
                    Log.w(TAG, "removeFavorite failed", e);
                    result = ERROR_FAILED;
                }
                final int code = result;
                answer(new Answer() {
                    @Override
                    void call(DataListener l) {
                        l.onCollectionCanceled(token, code);
                    }
                }, token, code);
            }
        });
    }

    /** Collects a book; 0 when the request is queued, -1 when it is refused. */
    public int addCollection(final int token, final Item book) {
        if (book == null || TextUtils.isEmpty(book.getId())) {
            return -1;
        }
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                int result;
                try {
                    result = store(book);
                } catch (Exception e) {
                    Log.w(TAG, "addCollection failed", e);
                    result = ERROR_FAILED;
                }
                final int code = result;
                answer(new Answer() {
                    @Override
                    void call(DataListener l) {
                        l.onCollectionAdded(token, code);
                    }
                }, token, code);
            }
        });
        return 0;
    }

    public int removeCollection(final int token, final Item book) {
        if (book == null || TextUtils.isEmpty(book.getId())) {
            return -1;
        }
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<Item> items = new ArrayList<Item>();
                items.add(book);
                final int code = removeAll(items);
                answer(new Answer() {
                    @Override
                    void call(DataListener l) {
                        l.onCollectionCanceled(token, code);
                    }
                }, token, code);
            }
        });
        return 0;
    }

    // ------------------------------------------------------------------ reads

    /** All top-level entries (folders, books, the news entry) with their counts. */
    public void requestList(final int token) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Item> items = new ArrayList<Item>();
                final int code = load("folder=?", new String[] {Item.ROOT}, items);
                answer(new Answer() {
                    @Override
                    void call(DataListener l) {
                        l.onListLoaded(token, code, new ArrayList<Item>(items));
                    }
                }, token, -1);
            }
        });
    }

    /** All items of one type, e.g. "favorite" for the folders. */
    public void queryItems(final int token, final String type) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Item> items = new ArrayList<Item>();
                final int code = load("type=?", new String[] {type == null ? "" : type}, items);
                answer(new Answer() {
                    @Override
                    void call(DataListener l) {
                        l.onItemsLoaded(token, code, new ArrayList<Item>(items));
                    }
                }, token, -1);
            }
        });
    }

    /** The content of an entry, keyed by the entry's id. */
    public void requestItems(final int token, final Item entry) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                final String key = entry == null ? "" : entry.getId();
                final ArrayList<Item> items = new ArrayList<Item>();
                final int code = entry == null ? ERROR_FAILED : load("folder=?", new String[] {key}, items);
                answer(new Answer() {
                    @Override
                    void call(DataListener l) {
                        HashMap<String, ArrayList<Item>> map = new HashMap<String, ArrayList<Item>>();
                        map.put(key, new ArrayList<Item>(items));
                        l.onSyncGetItemsDone(token, code, map);
                    }
                }, token, -1);
            }
        });
    }

    /** The content of a folder, keyed by the current user key. */
    public void query(final int token, final String folder) {
        final String userKey = getUserKey();
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Item> items = new ArrayList<Item>();
                final int code = load("folder=?", new String[] {folder == null ? "" : folder}, items);
                answer(new Answer() {
                    @Override
                    void call(DataListener l) {
                        HashMap<String, ArrayList<Item>> map = new HashMap<String, ArrayList<Item>>();
                        map.put(userKey, new ArrayList<Item>(items));
                        l.onQueryResult(token, code, map);
                    }
                }, token, -1);
            }
        });
    }

    /** Number of words in all folders but the history. */
    public void requestFavoriteCount(final int token) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                final int count = count("type=? AND folder<>? AND folder<>?",
                        new String[] {Item.TYPE_WORD, Item.ROOT, FOLDER_HISTORY});
                answer(new Answer() {
                    @Override
                    void call(DataListener l) {
                        l.onFavoriteCount(token, count < 0 ? ERROR_FAILED : RESULT_OK, Math.max(count, 0));
                    }
                }, token, -1);
            }
        });
    }

    public void requestHistoryCount(final int token) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                final int count = count("folder=?", new String[] {FOLDER_HISTORY});
                answer(new Answer() {
                    @Override
                    void call(DataListener l) {
                        l.onHistoryCount(token, count < 0 ? ERROR_FAILED : RESULT_OK, Math.max(count, 0));
                    }
                }, token, -1);
            }
        });
    }

    public void requestItemCount(final int token, final String folder) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                final int count = count("folder=?", new String[] {folder == null ? "" : folder});
                answer(new Answer() {
                    @Override
                    void call(DataListener l) {
                        l.onItemCount(token, count < 0 ? ERROR_FAILED : RESULT_OK, Math.max(count, 0));
                    }
                }, token, -1);
            }
        });
    }

    /** State: how many folders (history excluded) hold a word with this id; 0 = not a favorite. */
    public void queryFavorite(final int token, final Item word) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                final int count = word == null || word.getId() == null ? -1
                        : count("item_id=? AND folder<>? AND folder<>?", new String[] {word.getId(), Item.ROOT, FOLDER_HISTORY});
                answer(new Answer() {
                    @Override
                    void call(DataListener l) {
                        l.onCollectionQueried(token, count < 0 ? ERROR_FAILED : RESULT_OK, Math.max(count, 0));
                    }
                }, token, -1);
            }
        });
    }

    /** State 1 when the book is collected, 0 when not. */
    public void queryCollection(final int token, final Item book) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                final int count = book == null || book.getId() == null ? -1
                        : count("folder=? AND item_id=?", new String[] {book.getFolder(), book.getId()});
                answer(new Answer() {
                    @Override
                    void call(DataListener l) {
                        l.onCollectionQueried(token, count < 0 ? ERROR_FAILED : RESULT_OK, count > 0 ? 1 : 0);
                    }
                }, token, -1);
            }
        });
    }

    // ------------------------------------------------------------------ sync

    /**
     * Merges the local data with the server's copy for the signed-in user and uploads the result.
     * Returns false (no answer follows) when a sync is already running.
     */
    public boolean sync(final int token) {
        if (syncing) {
            return false;
        }
        syncing = true;
        final String uid = getUid();
        final String cookie = getCookie();
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                int result;
                try {
                    result = TextUtils.isEmpty(uid) ? ERROR_NOT_LOGGED_IN : doSync(uid, cookie);
                } catch (Exception e) {
                    Log.w(TAG, "sync failed", e);
                    result = ERROR_FAILED;
                }
                syncing = false;
                final int code = result;
                answer(new Answer() {
                    @Override
                    void call(DataListener l) {
                        l.onSynced(token, code);
                    }
                }, token, code);
            }
        });
        return true;
    }

    private int doSync(String uid, String cookie) throws Exception {
        // 1. the server's copy
        String getUrl = FAVORITE_GET_URL + "uid=" + URLEncoder.encode(uid, "UTF-8")
                + "&token=" + md5(SIGN_SALT + uid + FAVORITE_TAG);
        String[] response = new String[1];
        int status = http(getUrl, null, cookie, response);
        if (status != HttpURLConnection.HTTP_OK) {
            return ERROR_NETWORK;
        }
        LinkedHashMap<String, Row> remote = new LinkedHashMap<String, Row>();
        String body = response[0] == null ? "" : response[0].trim();
        if (body.length() > 0 && !body.equals("-1")) {
            try {
                JSONObject content = new JSONObject(body);
                JSONArray array = content.optJSONArray("sc");
                for (int i = 0; array != null && i < array.length(); i++) {
                    Row row = Row.fromRecord(array.getJSONObject(i));
                    if (row != null) {
                        remote.put(row.key(), row);
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "bad favorites data: " + body, e);
                return ERROR_BAD_DATA;
            }
        }

        // 2. merge: local deletions win, items the server lost since the last sync go,
        // the newer of two copies stays, new items on either side are kept
        SQLiteDatabase db = helper.getWritableDatabase();
        ArrayList<Row> local = Row.readAll(db, null, null);
        LinkedHashMap<String, Row> merged = new LinkedHashMap<String, Row>();
        for (Row row : local) {
            Row other = remote.remove(row.key());
            if (row.deleted) {
                continue;
            }
            if (other == null) {
                if (!row.synced) {
                    merged.put(row.key(), row);
                }
            } else {
                merged.put(row.key(), other.time > row.time ? other : row);
            }
        }
        for (Row row : remote.values()) {
            if (isKnownClass(row.cls)) {
                merged.put(row.key(), row);
            }
        }

        // 3. upload the merged set
        JSONArray array = new JSONArray();
        for (Row row : merged.values()) {
            array.put(row.toRecord());
        }
        JSONObject upload = new JSONObject();
        upload.put("uid", uid);
        upload.put("version", DATA_VERSION);
        upload.put("sc", array);
        String content = upload.toString();
        String postText = "uid=" + URLEncoder.encode(uid, "UTF-8")
                + "&content=" + URLEncoder.encode(content, "UTF-8")
                + "&token=" + URLEncoder.encode(md5(SIGN_SALT + uid + FAVORITE_TAG + content), "UTF-8");
        status = http(FAVORITE_PUT_URL, postText, cookie, response);
        if (status != HttpURLConnection.HTTP_OK) {
            return ERROR_NETWORK;
        }
        if (response[0] == null || !response[0].trim().equals("1")) {
            return ERROR_SERVER;
        }

        // 4. the server holds the merged set now: keep exactly it
        db.beginTransaction();
        try {
            db.delete(TABLE, null, null);
            for (Row row : merged.values()) {
                row.synced = true;
                row.deleted = false;
                db.insert(TABLE, null, row.toValues());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString("owner", uid).apply();
        return RESULT_OK;
    }

    private static int http(String url, String postText, String cookie, String[] response) {
        response[0] = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (!TextUtils.isEmpty(cookie)) {
                conn.setRequestProperty("Cookie", cookie);
            }
            if (postText != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(postText.getBytes("UTF-8"));
                out.close();
            } else {
                conn.setRequestMethod("GET");
            }
            int status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, read);
                }
                in.close();
                response[0] = bytes.toString("UTF-8");
            }
            return status;
        } catch (Exception e) {
            Log.w(TAG, "request failed: " + url, e);
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    // ------------------------------------------------------------------ store

    private int store(Item item) {
        if (item == null || TextUtils.isEmpty(item.getId()) || TextUtils.isEmpty(item.getType())) {
            return ERROR_FAILED;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        String folder = item.getFolder();
        boolean exists = count(db, "folder=? AND item_id=?", new String[] {folder, item.getId()}) > 0;
        if (!exists) {
            if (Item.TYPE_FOLDER.equals(item.getType())
                    && count(db, "folder=? AND type=?", new String[] {Item.ROOT, Item.TYPE_FOLDER}) >= MAX_FOLDERS) {
                return ERROR_FULL;
            }
            if (!Item.ROOT.equals(folder) && !FOLDER_HISTORY.equals(folder)
                    && count(db, "folder=?", new String[] {folder}) >= MAX_FOLDER_ITEMS) {
                return ERROR_FULL;
            }
        }
        Row row = new Row();
        row.folder = folder;
        row.id = item.getId();
        row.type = item.getType();
        row.cls = item.getClass().getName();
        row.name = item.name;
        row.time = item.time;
        row.description = item.description;
        row.data = gson.toJson(item);
        db.insertWithOnConflict(TABLE, null, row.toValues(), SQLiteDatabase.CONFLICT_REPLACE);
        return RESULT_OK;
    }

    private int removeAll(List<Item> items) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            int n = 0;
            db.beginTransaction();
            try {
                for (Item item : items) {
                    if (item != null && item.getId() != null) {
                        n += removeRows(db, "folder=? AND item_id=?", new String[] {item.getFolder(), item.getId()});
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return n > 0 ? RESULT_OK : ERROR_NOT_FOUND;
        } catch (Exception e) {
            Log.w(TAG, "remove failed", e);
            return ERROR_FAILED;
        }
    }

    // Rows the server has keep a deletion mark until the next sync; the others just go.
    private static int removeRows(SQLiteDatabase db, String where, String[] args) {
        String live = "(" + where + ") AND deleted=0";
        int n = db.delete(TABLE, live + " AND synced=0", args);
        ContentValues values = new ContentValues();
        values.put("deleted", 1);
        n += db.update(TABLE, values, live + " AND synced=1", args);
        return n;
    }

    private int count(String where, String[] args) {
        try {
            return count(helper.getReadableDatabase(), where, args);
        } catch (Exception e) {
            Log.w(TAG, "count failed", e);
            return -1;
        }
    }

    private static int count(SQLiteDatabase db, String where, String[] args) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE (" + where + ") AND deleted=0", args);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    // Loads the live items matching the selection, oldest first; top-level entries get their counts.
    private int load(String where, String[] args, ArrayList<Item> out) {
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            HashMap<String, Integer> counts = new HashMap<String, Integer>();
            Cursor cursor = db.rawQuery("SELECT folder, COUNT(*) FROM " + TABLE + " WHERE deleted=0 GROUP BY folder", null);
            try {
                while (cursor.moveToNext()) {
                    counts.put(cursor.getString(0), cursor.getInt(1));
                }
            } finally {
                cursor.close();
            }
            for (Row row : Row.readAll(db, "(" + where + ") AND deleted=0", args)) {
                Item item = toItem(row);
                if (item == null) {
                    continue;
                }
                if (Item.ROOT.equals(row.folder) && counts.containsKey(row.id)) {
                    item.setCount(counts.get(row.id));
                }
                out.add(item);
            }
            return RESULT_OK;
        } catch (Exception e) {
            Log.w(TAG, "load failed", e);
            return ERROR_FAILED;
        }
    }

    private Item toItem(Row row) {
        try {
            Class<?> cls = Class.forName(row.cls, true, context.getClassLoader());
            Item item = (Item) gson.fromJson(TextUtils.isEmpty(row.data) ? "{}" : row.data, cls);
            item.setKeys(row.type, row.id, row.folder);
            item.name = row.name;
            item.time = row.time;
            item.description = row.description;
            return item;
        } catch (Exception e) {
            Log.w(TAG, "cannot read item " + row.key() + " of " + row.cls, e);
            return null;
        }
    }

    private boolean isKnownClass(String name) {
        try {
            return Item.class.isAssignableFrom(Class.forName(name, false, context.getClassLoader()));
        } catch (Exception e) {
            return false;
        }
    }

    // ------------------------------------------------------------------ answers

    private abstract static class Answer {
        abstract void call(DataListener l);
    }

    // Posts the answer to the listeners; a successful write (changedCode 0) is followed by onChanged.
    private void answer(final Answer answer, final int token, final int changedCode) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DataListener l : new ArrayList<DataListener>(listeners)) {
                    answer.call(l);
                }
                if (changedCode == RESULT_OK) {
                    for (DataListener l : new ArrayList<DataListener>(listeners)) {
                        l.onChanged(token);
                    }
                }
            }
        });
    }

    // ------------------------------------------------------------------ rows

    private static class Row {
        String folder;
        String id;
        String type;
        String cls;
        String name;
        long time;
        String description;
        String data;
        boolean synced;
        boolean deleted;

        String key() {
            return folder + "\n" + id;
        }

        ContentValues toValues() {
            ContentValues values = new ContentValues();
            values.put("folder", folder);
            values.put("item_id", id);
            values.put("type", type);
            values.put("cls", cls);
            values.put("name", name);
            values.put("time", time);
            values.put("description", description);
            values.put("data", data);
            values.put("synced", synced ? 1 : 0);
            values.put("deleted", deleted ? 1 : 0);
            return values;
        }

        static ArrayList<Row> readAll(SQLiteDatabase db, String where, String[] args) {
            ArrayList<Row> rows = new ArrayList<Row>();
            Cursor cursor = db.query(TABLE, new String[] {"folder", "item_id", "type", "cls", "name", "time",
                    "description", "data", "synced", "deleted"}, where, args, null, null, "time ASC");
            try {
                while (cursor.moveToNext()) {
                    Row row = new Row();
                    row.folder = cursor.getString(0);
                    row.id = cursor.getString(1);
                    row.type = cursor.getString(2);
                    row.cls = cursor.getString(3);
                    row.name = cursor.getString(4);
                    row.time = cursor.getLong(5);
                    row.description = cursor.getString(6);
                    row.data = cursor.getString(7);
                    row.synced = cursor.getInt(8) != 0;
                    row.deleted = cursor.getInt(9) != 0;
                    rows.add(row);
                }
            } finally {
                cursor.close();
            }
            return rows;
        }

        /*
         * One entry of the "sc" array sent to put.do. The keys t..bin are the ones
         * user/FavoriteSyncManager reads (times in seconds); f, k, y, c, tm and d carry the item itself.
         */
        JSONObject toRecord() throws Exception {
            boolean entry = Item.ROOT.equals(folder);
            String seconds = time > 0 ? String.valueOf(time / 1000) : "0";
            JSONObject obj = new JSONObject();
            obj.put("t", Item.TYPE_BOOK.equals(type) ? 1 : Item.TYPE_WORD.equals(type) ? 2
                    : Item.TYPE_FOLDER.equals(type) ? 3 : 4);
            obj.put("wn", entry ? "" : value(name));
            obj.put("wt", entry ? "0" : seconds);
            obj.put("wdesc", entry ? "" : value(description));
            obj.put("wty", 0);
            obj.put("wpy", "");
            obj.put("bn", entry ? value(name) : folder);
            obj.put("bt", entry ? seconds : "0");
            obj.put("bty", 0);
            obj.put("bdt", 0);
            obj.put("bid", 0);
            obj.put("bin", 0);
            obj.put("bdbn", "");
            obj.put("btn", folder);
            obj.put("bdesc", entry ? value(description) : "");
            obj.put("bpx", 0);
            obj.put("f", folder);
            obj.put("k", id);
            obj.put("y", type);
            obj.put("c", cls);
            obj.put("tm", time);
            if (name != null) {
                obj.put("n", name);
            }
            if (description != null) {
                obj.put("ds", description);
            }
            obj.put("d", new JSONObject(TextUtils.isEmpty(data) ? "{}" : data));
            return obj;
        }

        // Records without the library's own keys (written by older clients) are left out.
        static Row fromRecord(JSONObject obj) {
            if (!obj.has("k") || !obj.has("y") || !obj.has("c")) {
                return null;
            }
            Row row = new Row();
            row.folder = obj.optString("f", Item.ROOT);
            row.id = obj.optString("k");
            row.type = obj.optString("y");
            row.cls = obj.optString("c");
            row.time = obj.optLong("tm");
            row.name = obj.has("n") ? obj.optString("n") : null;
            row.description = obj.has("ds") ? obj.optString("ds") : null;
            JSONObject data = obj.optJSONObject("d");
            row.data = data == null ? "{}" : data.toString();
            row.synced = true;
            return row;
        }

        private static String value(String s) {
            return s == null ? "" : s;
        }
    }

    private static class StoreHelper extends SQLiteOpenHelper {
        StoreHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + "folder TEXT NOT NULL, "
                    + "item_id TEXT NOT NULL, "
                    + "type TEXT NOT NULL, "
                    + "cls TEXT NOT NULL, "
                    + "name TEXT, "
                    + "time INTEGER NOT NULL DEFAULT 0, "
                    + "description TEXT, "
                    + "data TEXT, "
                    + "synced INTEGER NOT NULL DEFAULT 0, "
                    + "deleted INTEGER NOT NULL DEFAULT 0, "
                    + "PRIMARY KEY (folder, item_id))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // only version 1 exists: nothing to upgrade
        }
    }
}
