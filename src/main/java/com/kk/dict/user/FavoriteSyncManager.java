/*
 * Syncs a user's favorite books and words with a remote server as JSON. fetchFavorites sends a GET
 * with a token, then parseFavorites reads the versioned format, or hands off to
 * parseLegacyFavorites when the reply has no version field. uploadFavorites turns a snapshot into
 * JSON through buildJson, signs it, form-encodes it and POSTs it, succeeding only when the server
 * replies "1". Both directions convert times between milliseconds in FavoriteInfo and
 * second-length strings on the wire. Every network outcome is reported to Analytics, and parse
 * failures return null instead of throwing.
 */
package com.kk.dict.user;

import android.content.Context;
import android.text.TextUtils;

import com.kk.dict.provider.NewWordDao;
import com.kk.dict.request.columns.BookmarkColumns;
import com.kk.dict.request.columns.ExampleColumns;
import com.kk.dict.request.columns.HistoryColumns;
import com.kk.dict.request.columns.MyBookColumns;
import com.kk.dict.request.columns.MyNewWordColumns;
import com.kk.dict.request.columns.NewWordColumns;
import com.kk.dict.request.columns.ReviewColumns;
import com.kk.dict.data.material.MaterialDatabase;
import com.kk.dict.stats.Analytics;
import com.kk.dict.user.favorite.FavoriteInfo;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.ResultHolder;
import com.kk.dict.utils.StorageUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteSyncManager {

    /**
     * Created lazily by the first getInstance call and shared after that; the class keeps no other
     * per-instance state.
     */
    private static FavoriteSyncManager instance = null;

    /**
     * The "uid" name doubles as the GET query parameter, the POST form field and the user id key
     * of the legacy payload.
     */
    public static final String uidKey = "uid";
    /**
     * Top-level array keys of the legacy payload; parseLegacyFavorites reads the book array first,
     * then the word array.
     */
    public static final String dataWordKey = "data_word";
    public static final String dataBookKey = "data_book";

    /**
     * Field names inside each legacy word object.
     */
    public static final String wordWordKey = "word_word";
    public static final String wordPinyinKey = "word_pinyin";
    public static final String wordZipinKey = "word_zipin";
    public static final String wordTimeFieldKey = "word_time";
    public static final String wordTypeKey = "word_type";

    /**
     * Field names inside each legacy book object; the display, db name, table name and name fields
     * are optional there.
     */
    public static final String bookIdFieldKey = "book_id";
    public static final String bookTimeFieldKey = "book_time";
    public static final String bookTypeFieldKey = "book_type";
    public static final String bookNameFieldKey = "book_name";
    public static final String bookDisplayFieldKey = "book_display";
    public static final String bookDbNameFieldKey = "book_db_name";
    public static final String bookTableNameFieldKey = "book_table_name";

    /**
     * Prepended to the string hashed with md5 to form the token for both GET and POST.
     */
    private static final String signSalt = "YOUR_FAVORITE_SIGN_SALT";
    private static final String favoriteGetUrl = "http://favorites.example/bs2/kkdict_favorite/get.do?";
    private static final String favoritePutUrl = "http://favorites.example/bs2/kkdict_favorite/put.do";
    private static final String favoriteTag = "bs2_dict_favorite";
    private static final String userIdKey = "uid";
    private static final String contentKey = "content";
    private static final String tokenKey = "token";

    /**
     * Written into every upload, so a later fetch of that data takes the versioned parse path
     * instead of the legacy one.
     */
    private static final int currentVersion = 1;
    private static final String uidJsonKey = "uid";
    private static final String versionKey = "version";
    /**
     * Short key names of the versioned format; parseFavorites reads them and buildJson writes
     * them, so the two must stay in step.
     */
    private static final String favoriteArrayKey = "sc";

    /**
     * parseFavorites rejects an entry unless all sixteen per-entry keys below are present.
     */
    private static final String favoriteTypeKey = "t";
    private static final String bookDisplayKey = "bdt";
    private static final String bookIdKey = "bid";
    private static final String bookDbNameKey = "bdbn";
    private static final String bookTableNameKey = "btn";
    private static final String bookTypeKey = "bty";
    private static final String bookPositionKey = "bpx";
    private static final String bookIndexKey = "bin";
    private static final String bookNameKey = "bn";
    private static final String bookTimeKey = "bt";
    private static final String bookDescKey = "bdesc";
    private static final String wordNameKey = "wn";
    private static final String wordTimeKey = "wt";
    private static final String wordDescKey = "wdesc";
    private static final String wordTypeJsonKey = "wty";
    private static final String wordPyJsonKey = "wpy";

    static String[] hexDigests = {"0993B80810AF05ABE0FB9F770648C195", "9060322531D066B4EE1CF8B03D9DD80C",
            "0D8B562616E4934F03FB0F9576C1EB43", "839595082452BC1E0ADA349CEBA1A285", "8B0A63DBD7973BF02F49322396B52D3E",
            "7C9723B46C67B3D53EB627A4AF365D75", "796A68C36D71F7082F6E3E88369FDED0", "778F5D007BDD990A94E963A8009C3CC2",
            "7A5FA16704798E1D5C7FC6F34B1205B9", "68D4427E35F1515ABFB772342EDC13E3", "6F57055A1ED57127D5F8B3B8872F17FE",
            "621AC80D46DF9F11B2AD74E346C10596", "5EF73B735331F4B2D769D251CC01B2C7", "5437537E566337883E6CDFF05F2EA7ED",
            "52919D0F33791F597EAFF0BC025B9F36", "5A21B9A2333B91DB21E2A82189B85BE9", "4792DF074284F33C2016CF36EAACF801",
            "0F466974709C2311E860BFD6E07ED49C", "431380CCE0806FCC844B99EC6D8E0744", "3F5605E3086F97CB65667E052FBFB59C",
            "3B4965D47FDF1D25765DF88BA4875A40", "34F938A1888B01A69BE31BDD96F3F955", "26FFCA983169058C26AA0220336ACE4A",
            "24076A757C495CA7FB4E55FB39B8328F", "203A16069C4DA164086BFDD29CFB8948", "182F571C3D000B3AA3049A74B6B3B99C",
            "1735806C99F79219F5951EEEB7EF95AA", "142D048E210BCF4168C28DA18A4C8C41", "1B12BD600E13B5888C73D7207B5FFE15",
            "089260D3F5315FFD49C93A7ECD23D289", "0885EAA45AA4C186F15E451198422DFF", "874477654CDA9FA1E1F32F65476DFB3A",
            "85A084EB91063D8748CC90DA86D0EB5D", "79613FEF7CA20D8F0233B63EC20F72D5", "7BA9022A00CC96E41F4945385CCF0A8F",
            "7FB5CD39C36FA49B2E5806E7FF866980", "701F096D96C5FB6CADE075149AC43D66", "66B9DD97CE602324AAFF398B271A249E",
            "6CDE50659C0B5A63AC0E285E07BD6648", "6411BB4F8FA0238A9BD10193AF48B69D", "006294F73E522B47424F2CBB8CB25E69",
            "05D98084A794985E8796BFC7B58DEE5E", "597597C479A9F84B92CC51F286BCD0EE", "5A8E0493B714226EFCD6151C74A8E2DE",
            "05B7F1C31A91B3021C442C1AA9327B7D", "5A5E8F9C633FCC739226118855BD2BAE", "519109FCDC4BD49F7461582DE679DB3C",
            "4B886F9A69BD35E363F6E1D390A65A0B", "4F4786FDF5DAE45921C3E993858AB7B1", "40A4153EC25E62E454E674DF1BD3A65D",
            "3D93E77D93513448E3DA574D4F1EFBC5", "2D442FC2BA7D24E287A98B5208B72C4C", "226814F7FFDB2BC617C14AA843C0369F",
            "17AF7B194F7AB8A65777E43B01033FDE", "9134AF1FD2F52B7B327F96E240DE3BD0", "900F6478BF59F06A0B00DF4C2986AEAC",
            "8D92A0B36AE1A504F3FB80E6EC44706B", "8CAE7464BB4AABBC83654A0002E237B6", "79FD1C9DE7411B0CC77D796DC2E54C99",
            "7F77A9A7D7B554577E0E53AAA55A0AA2", "74BEB266B3C90D8AFF1B403332B214BC", "0696394D74FAB5B2F4E9B47DECA20038",
            "64970D50EE8ACB035A4D5761DC62EEB2", "6339CCF5A29CC3C7A0FCD4D35557F588", "6C1ACE2198CD79F072B66A07C93DE2E1",
            "60E0C03B7FBAB19E3DA161451CB06C32", "05E7FB69062C390A7020067ECFAAD5D7", "5557A2411CB8028010D42FFD98BFAEBA",
            "4711A40C66DA1BB3F9601BEAA97BC145", "42D9E50EC1320019142C5FFBF5DBA27B", "3FA7DE6E21A39B4042A1127F304EBD9C",
            "3FB69D39201D6BF3A0A020B9BC46BB50", "305F51AC57F080427CC90B4291FAFDBE", "0231EDD3DF7E1BE15BD16B4710452C65",
            "1F84BA201A10FB910710AFB81C6B7C8F", "17A76A3FC0F006892E8DB65640F3CDEE", "01114C289F72A56938C2DEA9EBC7D5F1",
            "8D13BEC1708C6ACFE69CDD889D59820B", "77126F43E75CB052F6ACD6676AC5DEFF", "7CD455C2DFCFD34A04760BF85DEA2235",
            "69E8CA282F97CABFD9E38153DCB06C58", "067794DF1E9317A2ABC5B30DC355FF3C", "6C64EF0E24901BF9B6C303BF6D5BEA06",
            "6FDBF2925305C49CFE08285AB1C45FBD", "6BF1F137C6BEDC8E803FE9A0FB826286", "557ADAE5A2020AC1DED758E9EA52A768",
            "2B9946D37C7E54B4DF5E5ED78FDCB154", "0CD289FB19A8EDA254077AB821D991DA", "2DCDD73BDA37643B3EC357495ECB620C",
            "25DE6A65FB45E74FA4C18715AF1BF1A7", "2AACA5A66E08FBCA647F2B5B14480C32", "2168595F3BCEA7CEFC1B40B318FD567F",
            "1A514EB0878E5D3B31B957F7C4EFBA8B", "1FF51384EE1DDEA5A0AB991203E861BD", "1DA0BAEA824E7CD9FC78468C98EB8309",
            "8CB88F08C8B36FDD9D4E461EE45EC5B0", "8D33F696A3FD0AF502AC4EF07EF8B5D5", "076E574E3B04A6C2959AB98DBCB2C3EF",
            "7DB6DD56B00F715A9718F5FD6DA36DAC", "753592FC05F61FD5B2F01DAC48C8DEEC", "715C4E5BF2B77CAE983DEB5043B5B7BC",
            "7B0BCEC32A6DDA82731FAF248E12D34C", "6938FD33C94CB004CEE06BBFD2BA1C48", "6F75D14B4C90021C1BA9DBE1BEC616CD",
            "5FAE766893C676C25BFBF8A64AAAC19F", "055F8D1FFB63D53E1D4D5DD0C203F9A2", "00AD528D3F3A58A883BFAA0BB0B21831",
            "4DA56DFE2838AF5229ACC0906BECBB10", "41EDAA85DCCE2C3E0CB5969D03597BD4", "4DCB01C40CEF3DBD5B5F3A5895046F7D",
            "0A3987BCC10633B95EA2B7DA36FD1FE6", "39AB1DB8619C4A82EA1EEB1B61CF95C4", "2BD470DAF4028C31C6DB801CACFD781B",
            "2FFD0A7EC6BE12C3117E3847CDECA034", "1C57ABC1D7B7A9169BEE8BFAE87544C3", "8BA5C0DE8920783BE7C7CE2C7FBC6A5A",
            "8AAD1916C8C518D595E6AABBDE09AC2C", "7CC2AA87F7B6DEFCF2A6371B9E64E7B7", "6D45FA6DCCD7B66E77BBFDC044DB5033",
            "61C6835FDFB913ECEA1ED7FA81B9E2A2", "0BF571FF92E7FFF89EABC7952C6C838B", "563C678BDC0B5F5F0A112BAA0B2ED8DB",
            "8889BAB757C415DDDAF08DBEB07CEA6B", "43D0DBF0CCF6AE959398FCB8FBD6E59F", "3CA7E3CFE88FED5DB8F826B09300FDDA",
            "3210CBDF20AE2117EDF0EC0C2EED74EA", "1AEC5AAF5E260D6ACE876F22D57AE9CA", "3EF7972DAA7A55DC8EBD2C1ABFBABF79"};

    private FavoriteSyncManager() {

    }

    /**
     * Lazily creates the single instance on the first call and returns that same object on every
     * later call.
     */
    public static FavoriteSyncManager getInstance() {
        if (instance == null) {
            instance = new FavoriteSyncManager();
        }
        return instance;
    }

    /**
     * get favorites from server
     */
    public FavoriteSnapshot fetchFavorites(Context context, String userId) {
        // The token is md5 over salt + userId + tag; the user id goes into the query string
        // exactly as given, without URL encoding.
        String urlStr = favoriteGetUrl + uidKey + "=" + userId + "&" + tokenKey + "=" + GlobalUtils.md5((signSalt + userId + favoriteTag).getBytes());

        FavoriteSnapshot snapshot = null;
        ResultHolder<String> getResult = new ResultHolder<String>(null);
        // The HTTP status is returned and the response body is stored into getResult.value.
        int httpStatus = HttpClientUtil.httpGetString(urlStr, getResult);

        boolean success = false;
        // A fetch counts as successful only on status 200 with a non-empty body; the outcome is
        // logged as "true" or "false".
        if (httpStatus == 200 && !TextUtils.isEmpty(getResult.value)) {
            Analytics.onEventWithParam(context, "network_request", "network_request_synchronization_key", "true");
            success = true;
        } else {
            Analytics.onEventWithParam(context, "network_request", "network_request_synchronization_key", "false");
            success = false;
        }

        // A body of "-1" is treated as no stored favorites. The method returns null for that, for
        // a network failure, and for a parse failure.
        if (success && !TextUtils.isEmpty(getResult.value) && !getResult.value.equals("-1")) {
            snapshot = parseFavorites(context, getResult.value);
        }

        return snapshot;
    }

    /**
     * save favorite to server
     */
    public boolean uploadFavorites(FavoriteSnapshot favorites) {
        // Empty or incomplete snapshots are never sent; for example, a snapshot with zero
        // favorites returns false without any request.
        if (favorites == null || TextUtils.isEmpty(favorites.userId) || favorites.favorites == null || favorites.favorites.size() == 0) {
            return false;
        }

        // buildJson returns "" for bad input and null when JSON building throws, and isEmpty
        // catches both.
        String jsonContent = buildJson(favorites);
        if (TextUtils.isEmpty(jsonContent)) {
            return false;
        }
        // The POST token also hashes the raw JSON before URL encoding, so it covers the exact
        // content string being sent.
        String token = GlobalUtils.md5((signSalt + favorites.userId + favoriteTag + jsonContent).getBytes());

        String encUid = null;
        String encContent = null;
        String encToken = null;
        // Each value is form-encoded as UTF-8 so characters such as '&' and '=' in the JSON cannot
        // split the form body.
        try {
            encUid = URLEncoder.encode(favorites.userId, "UTF-8");
            encContent = URLEncoder.encode(jsonContent, "UTF-8");
            encToken = URLEncoder.encode(token, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Frame 0 of a Throwable created here is this method at this line, so the error report
            // is tagged with this file and line.
            StackTraceElement traceElement = ((new Throwable()).getStackTrace())[0];
            Analytics.reportError(traceElement.getFileName() + ":" + traceElement.getLineNumber(), e.toString(), "error_report_other", "error_report_other_user");
        }
        // If encoding failed, the matching value is still null, and the upload stops before any
        // request is made.
        if (TextUtils.isEmpty(encUid) || TextUtils.isEmpty(encContent) || TextUtils.isEmpty(encToken)) {
            return false;
        }

        // Builds a form-style body of the shape uid=...&content=...&token=... .
        String postText = uidKey + "=" + encUid + "&" + contentKey + "=" + encContent + "&" + tokenKey + "=" + encToken;
        ResultHolder<String> getResult = new ResultHolder<String>(null);
        int httpStatus = HttpClientUtil.httpPostString(favoritePutUrl, postText, getResult);
        boolean uploadResult = false;
        // Success requires status 200 and a body that parses to the integer 1.
        if (httpStatus == 200 && getResult.value != null) {
            try {
                // For example, "1" returns true, "0" or "-1" fall through to return false, and
                // "ok" throws NumberFormatException, which is reported.
                int postResult = Integer.valueOf(getResult.value).intValue();
                if (postResult == 1) {
                    return true;
                }
            } catch (NumberFormatException e) {
                StackTraceElement traceElement = ((new Throwable()).getStackTrace())[0];
                Analytics.reportError(traceElement.getFileName() + ":" + traceElement.getLineNumber(), e.toString(), "error_report_other", "error_report_other_user");
            }
            // Reached on a 200 reply whose body is not 1; the request is logged as "true" but the
            // method still returns false.
            Analytics.onEventWithParam(StorageUtils.appContext, "network_request", "network_request_synchronization_key", "true");
        } else {
            Analytics.onEventWithParam(StorageUtils.appContext, "network_request", "network_request_synchronization_key", "false");
            uploadResult = false;
        }

        // Every path that reaches here returns false, because the only success path returns early.
        return uploadResult;
    }

    /**
     * Returns null if the uid is empty, if the array is missing or if any exception occurs. An
     * entry that lacks a required key is skipped on its own and the rest are kept.
     */
    private FavoriteSnapshot parseFavorites(Context context, String jsonContent) {
        FavoriteSnapshot snapshot = new FavoriteSnapshot();
        String jsonToLog = "";
        try {
            JSONObject jobj = new JSONObject(jsonContent);
            // data without a version field uses the older format
            if (!jobj.has(versionKey)) {
                return parseLegacyFavorites(context, jsonContent);
            }
            // getInt or getString throw when a field is missing or has the wrong type, and the
            // catch below then turns that into a null result.
            int version = jobj.getInt(versionKey);
            String userId = jobj.getString(uidJsonKey);
            if (TextUtils.isEmpty(userId)) {
                return null;
            }
            snapshot.version = version;
            snapshot.userId = userId;

            // getJSONArray throws when "sc" is absent, so a missing array also ends in the catch.
            JSONArray favoriteArray = jobj.getJSONArray(favoriteArrayKey);
            jsonToLog = favoriteArray.toString();
            if (favoriteArray != null) {
                List<FavoriteInfo> favoriteList = new ArrayList<>();
                for (int i = 0; i < favoriteArray.length(); i++) {
                    FavoriteInfo favorite = new FavoriteInfo();
                    // An array element that is not a JSON object throws ClassCastException, which
                    // discards the whole snapshot and not only that entry.
                    JSONObject favoriteJson = (JSONObject) favoriteArray.get(i);
                    jsonToLog = favoriteJson.toString();
                    // All sixteen keys must be present. A missing key logs an event with that
                    // entry's JSON and skips the entry, and the loop continues.
                    if (!favoriteJson.has(bookTimeKey) || !favoriteJson.has(favoriteTypeKey) || !favoriteJson.has(bookTypeKey) || !favoriteJson.has(bookDisplayKey) || !favoriteJson.has(bookIdKey) || !favoriteJson.has(bookIndexKey) || !favoriteJson.has(bookDbNameKey) || !favoriteJson.has(bookTableNameKey) || !favoriteJson.has(bookNameKey) || !favoriteJson.has(bookDescKey) || !favoriteJson.has(bookPositionKey) || !favoriteJson.has(wordTimeKey) || !favoriteJson.has(wordPyJsonKey) || !favoriteJson.has(wordTypeJsonKey) || !favoriteJson.has(wordDescKey) || !favoriteJson.has(wordNameKey)) {
                        Analytics.onEventWithParam(context, "sysc_error", "sysc_error_key", "json error: " + jsonToLog);
                        continue;
                    }

                    // times are sent in seconds and stored in milliseconds
                    String bookTime = favoriteJson.getString(bookTimeKey);
                    // Appending three zeros turns seconds into milliseconds, so "1500000000"
                    // becomes 1500000000000. A one-character value such as "0" is left as it is,
                    // so zero stays 0.
                    if (bookTime.length() > 1) {
                        bookTime += "000";
                    }
                    // parseLong throws on non-numeric text, and that discards the whole snapshot
                    // through the outer catch.
                    favorite.bookTime = Long.parseLong(bookTime);
                    favorite.recordType = favoriteJson.getInt(favoriteTypeKey);
                    favorite.bookType = favoriteJson.getInt(bookTypeKey);
                    favorite.bookDisplay = favoriteJson.getInt(bookDisplayKey);
                    favorite.bookId = favoriteJson.getInt(bookIdKey);
                    favorite.bookIndex = favoriteJson.getInt(bookIndexKey);
                    favorite.dbName = favoriteJson.getString(bookDbNameKey);
                    favorite.tableName = favoriteJson.getString(bookTableNameKey);
                    favorite.bookName = favoriteJson.getString(bookNameKey);
                    favorite.bookDesc = favoriteJson.getString(bookDescKey);
                    favorite.bookPosition = favoriteJson.getLong(bookPositionKey);

                    String wordTime = favoriteJson.getString(wordTimeKey);
                    // Applies the same seconds-to-milliseconds rule as bookTime, so "0" still
                    // parses as 0.
                    if (wordTime.length() > 1) {
                        wordTime += "000";
                    }
                    favorite.wordTime = Long.parseLong(wordTime);
                    favorite.pinyin = favoriteJson.getString(wordPyJsonKey);
                    favorite.wordType = favoriteJson.getInt(wordTypeJsonKey);
                    favorite.wordDesc = favoriteJson.getString(wordDescKey);
                    favorite.word = favoriteJson.getString(wordNameKey);
                    favoriteList.add(favorite);

                }
                // This list can be empty when every entry was skipped; the snapshot is still
                // returned, not null.
                snapshot.favorites = favoriteList;
            } else {
                return null;
            }
        } catch (Exception e) {
            // The logged event carries the exception text plus the JSON of the last array or entry
            // reached.
            Analytics.onEventWithParam(context, "sysc_error", "sysc_error_key", e.toString() + jsonToLog);
            return null;
        }
        return snapshot;
    }

    /**
     * Builds the versioned upload JSON, an object of uid, version and an "sc" array with one
     * object per FavoriteInfo. Returns "" for empty input and null if any put throws.
     */
    private String buildJson(FavoriteSnapshot favorites) {
        if (favorites == null || TextUtils.isEmpty(favorites.userId)
                || favorites.favorites == null || favorites.favorites.size() == 0) {
            return "";
        }

        String result = null;
        try {
            JSONArray array = new JSONArray();
            for (FavoriteInfo item : favorites.favorites) {
                JSONObject obj = new JSONObject();

                obj.put(favoriteTypeKey, item.recordType);

                // times are sent as seconds, cut to 10 digits
                String itemStr = "0";
                // A time of zero or below is sent as "0", which parseFavorites reads back as 0.
                if (item.wordTime > 0) {
                    itemStr = item.wordTime + "";
                    // Keeping the first ten digits divides a 13-digit millisecond value by 1000,
                    // so 1500000000123 becomes "1500000000". A value of ten digits or fewer is
                    // sent unchanged.
                    itemStr = (itemStr.length() > 10) ? (itemStr.substring(0, 10)) : itemStr;
                }
                obj.put(wordTimeKey, itemStr);

                obj.put(wordPyJsonKey, item.pinyin);
                obj.put(wordTypeJsonKey, item.wordType);
                obj.put(wordDescKey, item.wordDesc);
                obj.put(wordNameKey, item.word);

                itemStr = "0";
                if (item.bookTime > 0) {
                    itemStr = item.bookTime + "";
                    itemStr = (itemStr.length() > 10) ? (itemStr.substring(0, 10)) : itemStr;
                }
                // Book time uses the same "0" default and ten-digit cut as word time.
                obj.put(bookTimeKey, itemStr);
                obj.put(bookTypeKey, item.bookType);
                obj.put(bookDisplayKey, item.bookDisplay);
                obj.put(bookIdKey, item.bookId);
                obj.put(bookDbNameKey, item.dbName);
                obj.put(bookTableNameKey, item.tableName);
                obj.put(bookNameKey, item.bookName);
                obj.put(bookPositionKey, item.bookPosition);
                obj.put(bookDescKey, item.bookDesc);
                obj.put(bookIndexKey, item.bookIndex);

                array.put(obj);
            }

            // The version field written here is what makes parseFavorites take the versioned path
            // instead of the legacy one.
            JSONObject uploadObj = new JSONObject();
            uploadObj.put(uidJsonKey, favorites.userId);
            uploadObj.put(versionKey, currentVersion);
            uploadObj.put(favoriteArrayKey, array);

            result = uploadObj.toString();
        } catch (Exception e) {
            // On failure, result keeps its null value, and uploadFavorites rejects that as empty.
            StackTraceElement traceElement = ((new Throwable()).getStackTrace())[0];
            Analytics.reportError(traceElement.getFileName() + ":" + traceElement.getLineNumber(), e.toString(), "error_report_other", "error_report_other_user");
        }

        return result;
    }

    /**
     * Converts the older payload, a uid plus separate book and word arrays, into FavoriteInfo
     * entries with version 0. Books are added before words, and any exception drops the whole
     * snapshot.
     */
    private FavoriteSnapshot parseLegacyFavorites(Context context, String jsonContent) {
        FavoriteSnapshot snapshot = new FavoriteSnapshot();
        try {
            JSONObject jobj = new JSONObject(jsonContent);
            String userId = jobj.getString(uidKey);
            if (TextUtils.isEmpty(userId)) {
                return null;
            }
            snapshot.version = 0;
            snapshot.userId = userId;

            snapshot.favorites = new LinkedList<>();

            // getJSONArray throws when a key is missing, so a legacy payload must carry both the
            // book and the word arrays.
            JSONArray bookArray = jobj.getJSONArray(dataBookKey);
            if (bookArray != null) {
                for (int i = 0; i < bookArray.length(); i++) {
                    FavoriteInfo favoriteBook = new FavoriteInfo();
                    JSONObject bookJson = (JSONObject) bookArray.get(i);

                    // In the converted records, 1 marks a book entry and 2 marks a word entry.
                    favoriteBook.recordType = 1;
                    favoriteBook.bookId = bookJson.getInt(bookIdFieldKey);
                    // Legacy times are copied as stored, without the seconds-to-milliseconds step
                    // that the versioned parse applies.
                    favoriteBook.bookTime = bookJson.getLong(bookTimeFieldKey);
                    // The legacy book type is used only to derive a table name when the payload
                    // gives none.
                    int bookType = bookJson.getInt(bookTypeFieldKey);
                    if (bookJson.has(bookDisplayFieldKey)) {
                        favoriteBook.bookDisplay = bookJson.getInt(bookDisplayFieldKey);
                    } else {
                        // Missing optional fields fall back to display 1 and database "datum".
                        favoriteBook.bookDisplay = 1;
                    }
                    if (bookJson.has(bookDbNameFieldKey)) {
                        favoriteBook.dbName = bookJson.getString(bookDbNameFieldKey);
                    } else {
                        favoriteBook.dbName = "datum";
                    }
                    if (bookJson.has(bookTableNameFieldKey)) {
                        favoriteBook.tableName = bookJson.getString(bookTableNameFieldKey);
                    } else {
                        // An unknown type maps to "", and that empty name is then passed to the
                        // book-name lookup and the type lookup.
                        favoriteBook.tableName = getTableName(bookType);
                    }
                    if (bookJson.has(bookNameFieldKey)) {
                        favoriteBook.bookName = bookJson.getString(bookNameFieldKey);
                    } else {
                        // Runs after the table name is settled, because the lookup needs both the
                        // id and the table.
                        favoriteBook.bookName = lookupBookName(favoriteBook.bookId, favoriteBook.tableName);
                    }
                    // The "vocabulary" table is fixed at type 4. Any other table gets its type
                    // from MaterialDatabase.
                    if (favoriteBook.tableName.equals("vocabulary")) {
                        favoriteBook.bookType = 4;
                    } else {
                        favoriteBook.bookType = MaterialDatabase.getInstance().getBookType(favoriteBook.tableName);
                    }
                    // A type of 0 only logs the table name; the entry is still added.
                    if (favoriteBook.bookType == 0) {
                        LogUtils.log(favoriteBook.tableName);
                    }
                    // The unused word fields are filled with zeros and empty strings so that
                    // buildJson later writes every key parseFavorites requires.
                    favoriteBook.bookIndex = 0;
                    favoriteBook.bookDesc = "";
                    favoriteBook.bookPosition = 0;

                    favoriteBook.wordTime = 0;
                    favoriteBook.pinyin = "";
                    favoriteBook.wordType = 0;
                    favoriteBook.wordDesc = "";
                    favoriteBook.word = "";

                    snapshot.favorites.add(favoriteBook);
                }
            }

            JSONArray wordArray = jobj.getJSONArray(dataWordKey);
            if (wordArray != null) {
                for (int i = 0; i < wordArray.length(); i++) {
                    JSONObject wordJson = (JSONObject) wordArray.get(i);
                    FavoriteInfo favoriteWord = new FavoriteInfo();

                    // Word entries carry fixed book fields: database "Dict.db", an empty table
                    // name and zero ids and types.
                    favoriteWord.recordType = 2;
                    favoriteWord.bookId = 0;
                    favoriteWord.bookTime = 0;
                    favoriteWord.bookDisplay = 0;
                    favoriteWord.dbName = "Dict.db";
                    favoriteWord.tableName = "";
                    // The book name is the label from NewWordDao rather than a value from the
                    // payload.
                    favoriteWord.bookName = NewWordDao.getMyNewWordLabel(context);
                    favoriteWord.bookType = 0;
                    favoriteWord.bookIndex = 0;
                    favoriteWord.bookDesc = "";
                    favoriteWord.bookPosition = 0;

                    // getLong and getString throw when a legacy word field is missing, and that
                    // drops the whole snapshot.
                    favoriteWord.wordTime = wordJson.getLong(wordTimeFieldKey);
                    favoriteWord.pinyin = wordJson.getString(wordPinyinKey);
                    favoriteWord.wordType = wordJson.getInt(wordTypeKey);
                    favoriteWord.wordDesc = "";
                    favoriteWord.word = wordJson.getString(wordWordKey);

                    snapshot.favorites.add(favoriteWord);
                }
            }
        } catch (Exception e) {

            StackTraceElement traceElement = ((new Throwable()).getStackTrace())[0];
            Analytics.reportError(traceElement.getFileName() + ":" + traceElement.getLineNumber(), e.toString(), "error_report_other", "error_report_other_user");

            return null;
        }

        return snapshot;
    }

    /**
     * Maps a legacy numeric book type from 1 to 7 to its table name from the matching columns
     * class. Any other value is logged and yields "".
     */
    private String getTableName(int bookType) {
        String tableName = "";
        switch (bookType) {
            case 1:
                tableName = MyBookColumns.getTableName();
                break;
            case 2:
                tableName = ReviewColumns.getTableName();
                break;
            case 3:
                tableName = ExampleColumns.getTableName();
                break;
            case 4:
                tableName = HistoryColumns.getTableName();
                break;
            case 5:
                tableName = NewWordColumns.getTableName();
                break;
            case 6:
                tableName = MyNewWordColumns.getTableName();
                break;
            case 7:
                tableName = BookmarkColumns.getTableName();
                break;
            default:
                LogUtils.log(bookType);
                break;
        }
        return tableName;
    }

    /**
     * Returns the name of the book that MaterialDatabase finds by id and table. Any exception
     * thrown here ends in the catch of parseLegacyFavorites.
     */
    private static String lookupBookName(int bookId, String tableName) {
        return MaterialDatabase.getInstance().getBook(bookId, tableName).name;
    }

}
