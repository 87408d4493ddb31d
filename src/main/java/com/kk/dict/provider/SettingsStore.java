/*
 * Persists user settings as a single row, _id 1, of the "setting" SQLite table, read and written
 * through the content resolver at DictProvider.SETTING_URI rather than through a database handle.
 * The public SQL strings create, extend, patch and seed that table. Each getter first fills the
 * static cachedSettings snapshot with one whole-row query; if no snapshot results, it queries its
 * own column and otherwise falls back to a hard-coded default. Setters write one column of row 1,
 * some only after checking the value, and on a counted update they patch the snapshot if it is
 * loaded. Provider failures are reported through Analytics and swallowed, so callers only ever see
 * a default value or false.
 */
package com.kk.dict.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;

import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.LogUtils;

public class SettingsStore {

    /**
     * Text size codes 1 to 3. setTextSize accepts only these three. Row 1 is seeded with
     * TEXT_SIZE_SMALL, and SQL_RESET_TEXT_SIZE forces that value back.
     */
    public static final int TEXT_SIZE_SMALL = 1;
    public static final int TEXT_SIZE_MEDIUM = 2;
    public static final int TEXT_SIZE_LARGE = 3;

    /**
     * setDisplayMode accepts only these two codes. The default inserts store DISPLAY_MODE_SIMPLE,
     * and the getter falls back to it when no value can be read.
     */
    public static final int DISPLAY_MODE_SIMPLE = 1;
    public static final int DISPLAY_MODE_DETAILED = 2;

    /**
     * setCommonWord accepts only these three codes and logs anything else. SQL_RESET_TYPEFACE
     * tests for modes 1 and 2, the default inserts store mode 2, and getCommonWord falls back to
     * mode 1.
     */
    public static final int COMMON_WORD_MODE_1 = 1;
    public static final int COMMON_WORD_MODE_2 = 2;
    public static final int COMMON_WORD_MODE_3 = 3;

    /**
     * Skin ids stored in the main_skin column. They are not contiguous: 8 through 13 have no
     * constant here, and a stored 9 is rewritten to DEFAULT_MAIN_SKIN wherever the column is read.
     */
    public static final int MAIN_SKIN_ID_1 = 1;
    public static final int MAIN_SKIN_ID_2 = 2;
    public static final int MAIN_SKIN_ID_3 = 3;
    public static final int MAIN_SKIN_ID_4 = 4;
    public static final int MAIN_SKIN_ID_5 = 5;
    public static final int MAIN_SKIN_ID_6 = 6;
    public static final int MAIN_SKIN_ID_7 = 7;
    public static final int MAIN_SKIN_ID_14 = 14;
    public static final int MAIN_SKIN_ID_15 = 15;
    public static final int MAIN_SKIN_ID_16 = 16;
    public static final int MAIN_SKIN_ID_17 = 17;

    /**
     * Replacement used when main_skin is read as 9, both in loadSettings and in getMainSkin's
     * fallback query. It also equals the id seeded by SQL_INSERT_DEFAULTS_SKIN_16.
     */
    public static final int DEFAULT_MAIN_SKIN = MAIN_SKIN_ID_16;
    /**
     * Default of 10 that appears in three places: the ALTER default, both full-row inserts, and
     * getCountStudyTotal's fallback. Change all three together if the number changes.
     */
    public static final int DEFAULT_COUNT_STUDY_TOTAL = 10;

    /**
     * The only values setSortType accepts. Any other value is logged and rejected with false,
     * before the provider is touched.
     */
    public static final int SORT_TYPE_FIRST = 0;
    public static final int SORT_TYPE_SECOND = 1;

    // 0 means false , 1 means true
    public static final int BOOL_FALSE = 0;
    /**
     * Readers decode these with "> 0", so any positive stored integer reads as true and zero or a
     * negative one reads as false. Some setters write literal 1 and 0 instead of these constants;
     * the values are the same.
     */
    public static final int BOOL_TRUE = 1;

    /**
     * Quoted in the CREATE, UPDATE and INSERT strings but not in the ALTER strings. Both forms
     * name the same table because the name is a plain identifier.
     */
    public static final String TABLE_NAME = "setting";

    /**
     * Every query and update here selects "_id=1", so the whole store is that one row. If the row
     * is missing, getters return defaults and setters update zero rows and return false.
     */
    private static final String COLUMN_ID = "_id";
    /**
     * These column names are the persisted schema. Editing one string here makes the getters look
     * up a column that existing databases do not have, so a rename needs a matching migration
     * statement.
     */
    private static final String COLUMN_TEXT_SIZE = "text_size";
    private static final String COLUMN_DISPLAY_MODE = "display_mode";
    private static final String COLUMN_COMMON_WORD = "common_word";
    private static final String COLUMN_AUTO_DOWNLOAD = "auto_download";
    private static final String COLUMN_RECORD_HISTORY = "record_history";
    /**
     * The only TEXT column. All other settings are INTEGER, with booleans stored as BOOL_TRUE and
     * BOOL_FALSE.
     */
    private static final String COLUMN_SDCARD_PATH = "sdcard_path";
    private static final String COLUMN_OPEN_NOTIFICATION_BAR = "open_notification_bar";
    private static final String COLUMN_MAIN_SKIN = "main_skin";
    private static final String COLUMN_MAIN_SKIN_FIST_PROMPT = "main_skin_fist_prompt";
    private static final String COLUMN_SHOW_HWR_OCR = "show_hwr_ocr";
    private static final String COLUMN_KEYBOARD_HEIGHT = "keyboard_height";
    private static final String COLUMN_SORT_TYPE = "sort_type";
    private static final String COLUMN_TYPEFACE = "typeface";
    private static final String COLUMN_COUNT_STUDY_TOTAL = "count_study_total";
    private static final String COLUMN_STUDY_PROPORTION = "study_proportion";
    private static final String COLUMN_IS_REMIND_STUDY = "is_remind_study";
    private static final String COLUMN_REMIND_HOUR = "remind_hour";
    private static final String COLUMN_REMIND_MINUTE = "remind_minute";
    private static final String COLUMN_SHOW_STUDY_FIRST = "show_study_first";
    private static final String COLUMN_ALLOW_PUSH = "allow_push";
    private static final String COLUMN_ALLOW_PUSH_VOICE = "allow_push_voice";
    private static final String COLUMN_ALLOW_PUSH_VIBRATE = "allow_push_vibrate";
    private static final String COLUMN_ALLOW_MOMENTS_ON = "allow_moments_on";
    private static final String COLUMN_ALLOW_INFO_ON = "allow_info_on";
    private static final String COLUMN_ALLOW_FLOATING_SEARCH = "allow_floating_search";
    private static final String COLUMN_ALLOW_SHOWN_ON_COPY = "allow_shown_on_copy";
    private static final String COLUMN_ALLOW_KEEP_RECORD = "allow_keep_record";

    /**
     * IF NOT EXISTS makes this a no-op when the table already exists. The column order here is the
     * positional order that the two INSERT_DEFAULTS statements fill. Note that remind_hour and
     * remind_minute come before is_remind_study, even though the COLUMN constants above list them
     * after it.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS \""
            + TABLE_NAME + "\"( " + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_TEXT_SIZE + " INTEGER, " +
            COLUMN_DISPLAY_MODE + " INTEGER, " +
            COLUMN_COMMON_WORD + " INTEGER, " +
            COLUMN_AUTO_DOWNLOAD + " INTEGER, " +
            COLUMN_RECORD_HISTORY + " INTEGER, " +
            COLUMN_SDCARD_PATH + " TEXT, " +
            COLUMN_OPEN_NOTIFICATION_BAR + " INTEGER, " +
            COLUMN_MAIN_SKIN + " INTEGER, " +
            COLUMN_MAIN_SKIN_FIST_PROMPT + " INTEGER, " +
            COLUMN_SHOW_HWR_OCR + " INTEGER, " +
            COLUMN_KEYBOARD_HEIGHT + " INTEGER, " +
            COLUMN_SORT_TYPE + " INTEGER, " +
            COLUMN_TYPEFACE + " INTEGER, " +
            COLUMN_COUNT_STUDY_TOTAL + " INTEGER, " +
            COLUMN_STUDY_PROPORTION + " INTEGER, " +
            COLUMN_REMIND_HOUR + " INTEGER, " +
            COLUMN_REMIND_MINUTE + " INTEGER, " +
            COLUMN_IS_REMIND_STUDY + " INTEGER, " +
            COLUMN_SHOW_STUDY_FIRST + " INTEGER, " +
            COLUMN_ALLOW_PUSH + " INTEGER, " +
            COLUMN_ALLOW_PUSH_VOICE + " INTEGER, " +
            COLUMN_ALLOW_PUSH_VIBRATE + " INTEGER," +
            COLUMN_ALLOW_MOMENTS_ON + " INTEGER, " +
            COLUMN_ALLOW_INFO_ON + " INTEGER, " +
            COLUMN_ALLOW_FLOATING_SEARCH + " INTEGER," +
            COLUMN_ALLOW_SHOWN_ON_COPY + " INTEGER, " +
            COLUMN_ALLOW_KEEP_RECORD + " INTEGER " +
            ")";

    /**
     * Touches only row 1 and leaves every other column alone; a database without that row is
     * unchanged.
     */
    public static final String SQL_RESET_TEXT_SIZE = "UPDATE \"" + TABLE_NAME + "\" SET " +
            COLUMN_TEXT_SIZE + "=" + TEXT_SIZE_SMALL + " WHERE _id=1";

    /**
     * One ALTER per column added after the original schema. SQLite fills existing rows with the
     * DEFAULT and appends the column at the end of the table. Running the same ALTER twice fails,
     * because the column already exists.
     */
    public static final String SQL_ADD_RECORD_HISTORY = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            COLUMN_RECORD_HISTORY + " INTEGER DEFAULT " + BOOL_TRUE;

    /**
     * The default path is computed once, when the class is initialised, by calling
     * Environment.getExternalStorageDirectory(). It is embedded between double quotes, which
     * SQLite takes as a string literal here.
     */
    public static final String SQL_ADD_SDCARD_PATH = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            COLUMN_SDCARD_PATH + " TEXT DEFAULT \"" + getDefaultSdcardPath() + "\"";

    public static final String SQL_ADD_OPEN_NOTIFICATION_BAR = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            COLUMN_OPEN_NOTIFICATION_BAR + " INTEGER DEFAULT " + BOOL_TRUE;

    /**
     * Default 0 matches none of the MAIN_SKIN constants. The SQL_SET_MAIN_SKIN_* updates below
     * then replace it on row 1 with a real id.
     */
    public static final String SQL_ADD_MAIN_SKIN = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            COLUMN_MAIN_SKIN + " INTEGER DEFAULT 0";

    public static final String SQL_ADD_MAIN_SKIN_FIST_PROMPT = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            COLUMN_MAIN_SKIN_FIST_PROMPT + " INTEGER DEFAULT " + BOOL_TRUE;

    /**
     * Added as false here, while SQL_INSERT_DEFAULTS_SKIN_16 seeds true for the same column.
     */
    public static final String SQL_ADD_SHOW_HWR_OCR = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            COLUMN_SHOW_HWR_OCR + " INTEGER DEFAULT " + BOOL_FALSE;

    /**
     * Default 0. getKeyboardHeight and setKeyboardHeight pass any integer through unchanged.
     */
    public static final String SQL_ADD_KEYBOARD_HEIGHT = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            COLUMN_KEYBOARD_HEIGHT + " INTEGER DEFAULT 0";

    public static final String SQL_ADD_SORT_TYPE = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            COLUMN_SORT_TYPE + " INTEGER DEFAULT 0";

    public static final String SQL_ADD_TYPEFACE = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            COLUMN_TYPEFACE + " INTEGER DEFAULT 0";

    /**
     * Uses DEFAULT_COUNT_STUDY_TOTAL, so rows upgraded by this ALTER start at 10, the same as
     * freshly inserted rows.
     */
    public static final String SQL_ADD_COUNT_STUDY_TOTAL = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            COLUMN_COUNT_STUDY_TOTAL + " INTEGER DEFAULT " + DEFAULT_COUNT_STUDY_TOTAL;

    /**
     * Default 60. This matches the study_proportion value in both inserts, but not
     * getStudyProportion's fallback of 0.
     */
    public static final String SQL_ADD_STUDY_PROPORTION = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            COLUMN_STUDY_PROPORTION + " INTEGER DEFAULT 60";

    public static final String SQL_ADD_IS_REMIND_STUDY = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            COLUMN_IS_REMIND_STUDY + " INTEGER DEFAULT " + BOOL_TRUE;

    /**
     * Default 20, the same hour that getRemindHour falls back to and that both inserts seed.
     */
    public static final String SQL_ADD_REMIND_HOUR = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            COLUMN_REMIND_HOUR + " INTEGER DEFAULT 20";

    /**
     * Default 30, the same minute that getRemindMinute falls back to and that both inserts seed.
     */
    public static final String SQL_ADD_REMIND_MINUTE = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            COLUMN_REMIND_MINUTE + " INTEGER DEFAULT 30";

    public static final String SQL_ADD_SHOW_STUDY_FIRST = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            COLUMN_SHOW_STUDY_FIRST + " INTEGER DEFAULT " + BOOL_TRUE;

    public static final String SQL_ADD_ALLOW_PUSH = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            COLUMN_ALLOW_PUSH + " INTEGER DEFAULT " + BOOL_TRUE;

    public static final String SQL_ADD_ALLOW_PUSH_VOICE = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            COLUMN_ALLOW_PUSH_VOICE + " INTEGER DEFAULT " + BOOL_TRUE;

    public static final String SQL_ADD_ALLOW_PUSH_VIBRATE = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            COLUMN_ALLOW_PUSH_VIBRATE + " INTEGER DEFAULT " + BOOL_TRUE;

    public static final String SQL_ADD_ALLOW_MOMENTS_ON = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            COLUMN_ALLOW_MOMENTS_ON + " INTEGER DEFAULT " + BOOL_TRUE;

    public static final String SQL_ADD_ALLOW_INFO_ON = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            COLUMN_ALLOW_INFO_ON + " INTEGER DEFAULT " + BOOL_TRUE;

    public static final String SQL_ADD_ALLOW_FLOATING_SEARCH = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            COLUMN_ALLOW_FLOATING_SEARCH + " INTEGER DEFAULT " + BOOL_TRUE;

    /**
     * Added as off, matching the trailing BOOL_FALSE pair in both default inserts.
     */
    public static final String SQL_ADD_ALLOW_SHOWN_ON_COPY = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            COLUMN_ALLOW_SHOWN_ON_COPY + " INTEGER DEFAULT " + BOOL_FALSE;

    public static final String SQL_ADD_ALLOW_KEEP_RECORD = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
            COLUMN_ALLOW_KEEP_RECORD + " INTEGER DEFAULT " + BOOL_FALSE;

    /**
     * this sql statement should execute after sql statement : SQL_ADD_MAIN_SKIN
     */
    public static final String SQL_SET_MAIN_SKIN_1 = "UPDATE \"" + TABLE_NAME + "\" SET " +
            COLUMN_MAIN_SKIN + " =" + MAIN_SKIN_ID_1 + " WHERE _id= 1";

    /**
     * this sql statement should execute after sql statement : SQL_ADD_MAIN_SKIN
     */
    public static final String SQL_SET_MAIN_SKIN_2 = "UPDATE \"" + TABLE_NAME + "\" SET " +
            COLUMN_MAIN_SKIN + " =" + MAIN_SKIN_ID_2 + " WHERE _id= 1";

    /**
     * this sql statement should execute after sql statement : SQL_ADD_MAIN_SKIN
     */
    public static final String SQL_SET_MAIN_SKIN_4 = "UPDATE \"" + TABLE_NAME + "\" SET " +
            COLUMN_MAIN_SKIN + " =" + MAIN_SKIN_ID_4 + " WHERE _id= 1";


    /**
     * Clears typeface on row 1 only while common_word is mode 1 or 2. For example, a row with
     * common_word=2 and typeface=1 ends with typeface=0, while the same row with common_word=3 is
     * left untouched.
     */
    public static final String SQL_RESET_TYPEFACE = "UPDATE \"" + TABLE_NAME + "\" SET " +
            COLUMN_TYPEFACE + "=" + BOOL_FALSE + " WHERE _id=1 AND (" +
            COLUMN_COMMON_WORD + "=" + COMMON_WORD_MODE_1 + " OR " +
            COLUMN_COMMON_WORD + "=" + COMMON_WORD_MODE_2 + ")";


    /**
     * this sql statement should execute after sql statement : SQL_ADD_OPEN_NOTIFICATION_BAR
     */
    public static final String SQL_SET_OPEN_NOTIFICATION_BAR_1 = "UPDATE \"" + TABLE_NAME + "\" SET " +
            COLUMN_OPEN_NOTIFICATION_BAR + " =" + BOOL_TRUE + " WHERE _id= 1";

    /**
     * A positional full-row insert that follows SQL_CREATE_TABLE's column order: id 1, text size
     * small, simple display, common word mode 2, auto download on, record history on, sdcard path,
     * notification bar on, skin 15, first prompt off, hwr/ocr off, keyboard height 0, sort type 0,
     * typeface 0, study total 10, proportion 60, hour 20, minute 30, then eight ones and two zeros
     * for the remind, show-first and allow_* flags.
     */
    public static final String SQL_INSERT_DEFAULTS_SKIN_15 = "INSERT INTO \"" + TABLE_NAME +
            "\" VALUES (1, " + TEXT_SIZE_SMALL + ", " + DISPLAY_MODE_SIMPLE + ", " + COMMON_WORD_MODE_2
            + ", " + BOOL_TRUE + ", " + BOOL_TRUE + ", \"" + getDefaultSdcardPath() + "\", " + BOOL_TRUE
            + ", " + MAIN_SKIN_ID_15 + ", " + BOOL_FALSE + ", " + BOOL_FALSE + ", "
            + BOOL_FALSE + ", " + BOOL_FALSE + ", " + BOOL_FALSE + ", "
            + DEFAULT_COUNT_STUDY_TOTAL + ", "
            + "60, " + "20, 30, " + BOOL_TRUE + ", " + BOOL_TRUE + ", " + BOOL_TRUE + ", " + BOOL_TRUE
            + ", " + BOOL_TRUE + ", " + BOOL_TRUE + ", " + BOOL_TRUE + ", " + BOOL_TRUE + ", " + BOOL_FALSE + ", " + BOOL_FALSE + ")";

    /**
     * Identical to SQL_INSERT_DEFAULTS_SKIN_15 except for two values: main_skin is MAIN_SKIN_ID_16
     * and show_hwr_ocr is BOOL_TRUE. Both inserts fix _id at 1, so running one after the other on
     * the same table conflicts on the primary key.
     */
    public static final String SQL_INSERT_DEFAULTS_SKIN_16 = "INSERT INTO \"" + TABLE_NAME +
            "\" VALUES (1, " + TEXT_SIZE_SMALL + ", " + DISPLAY_MODE_SIMPLE + ", " + COMMON_WORD_MODE_2
            + ", " + BOOL_TRUE + ", " + BOOL_TRUE + ", \"" + getDefaultSdcardPath() + "\", " + BOOL_TRUE
            + ", " + MAIN_SKIN_ID_16 + ", " + BOOL_FALSE + ", " + BOOL_TRUE + ", "
            + BOOL_FALSE + ", " + BOOL_FALSE + ", " + BOOL_FALSE + ", "
            + DEFAULT_COUNT_STUDY_TOTAL + ", "
            + "60, " + "20, 30, " + BOOL_TRUE + ", " + BOOL_TRUE + ", " + BOOL_TRUE + ", " + BOOL_TRUE
            + ", " + BOOL_TRUE + ", " + BOOL_TRUE + ", " + BOOL_TRUE + ", " + BOOL_TRUE + ", " + BOOL_FALSE + ", " + BOOL_FALSE + ")";


    /**
     * Called by the static SQL initialisers and by getSdcardPath when the stored path is empty. It
     * returns the absolute path of the platform's primary external storage directory.
     */
    private static String getDefaultSdcardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Process-wide copy of row 1, shared by all getters and setters. It stays null until
     * loadSettings finds the row. Once set, it is never reloaded, because only the getters assign
     * it and only while it is null. After that, setters keep it current by patching its fields,
     * and writes made by other means are not seen.
     */
    private static SettingsSnapshot cachedSettings = null;

    /**
     * Template for the getters: load the snapshot once, return its field, and query a single
     * column only when no snapshot could be built. When the row is missing, each call repeats both
     * queries.
     */
    public static int getTextSize(Context context) {
        if (cachedSettings == null) {
            cachedSettings = loadSettings(context);
        }

        // Reached when loadSettings found no row or threw. This branch queries text_size alone, so
        // a failure in another column does not block this one.
        if (cachedSettings != null) {
            return cachedSettings.textSize;
        } else {
            // Returned unchanged when the query finds no row or throws.
            int textSize = TEXT_SIZE_SMALL;
            Cursor cursor = null;
            String columns[] = new String[]{
                    SettingsStore.COLUMN_TEXT_SIZE
            };
            try {
                // The selection is the literal "_id=1" with no selection arguments and no sort
                // order. Because _id is the primary key, the result has at most one row.
                cursor = context.getContentResolver().query(
                        DictProvider.SETTING_URI,
                        columns, SettingsStore.COLUMN_ID + "=1",
                        null,
                        null
                );

                // On an empty cursor, moveToFirst would have no row to land on, so the default is
                // kept instead.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    textSize = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_TEXT_SIZE));
                }
            } catch (Exception ex) {
                // Frame 0 of a freshly created Throwable is this method at this line. The report
                // therefore records where the failure was caught, while ex.toString() carries the
                // exception's own class and message.
                StackTraceElement element = new Throwable().getStackTrace()[0];
                Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                        "error_report_provider_key_setting");
            } finally {
                // Closes the cursor whether the read succeeded, found no row or threw. The null
                // check covers a query that returned null or threw before assigning.
                if (cursor != null) {
                    cursor.close();
                }
            }
            return textSize;
        }
    }

    /**
     * Unlike the other getters, this one keeps a single result variable for both paths. With no
     * row it returns MAIN_SKIN_ID_1, not DEFAULT_MAIN_SKIN.
     */
    public static int getMainSkin(Context context) {
        int retValue = MAIN_SKIN_ID_1;

        if (cachedSettings == null) {
            cachedSettings = loadSettings(context);
        }

        if (cachedSettings != null) {
            retValue = cachedSettings.mainSkin;
        } else {
            Cursor cursor = null;
            String columns[] = new String[]{
                    SettingsStore.COLUMN_MAIN_SKIN
            };
            try {
                cursor = context.getContentResolver().query(
                        DictProvider.SETTING_URI,
                        columns, SettingsStore.COLUMN_ID + "=1",
                        null,
                        null
                );

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    retValue = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_MAIN_SKIN));
                    // A stored 9 is never returned: here it becomes 16. loadSettings performs the
                    // same rewrite for the cached path.
                    if (retValue == 9) {
                        retValue = DEFAULT_MAIN_SKIN;
                        // Writes 16 back so the rewrite survives. This branch runs only while
                        // cachedSettings is null, so setMainSkin changes the database but has no
                        // snapshot to patch.
                        setMainSkin(context, DEFAULT_MAIN_SKIN);
                    }
                }
            } catch (Exception ex) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                        "error_report_provider_key_setting");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return retValue;
    }

    /**
     * Falls back to DISPLAY_MODE_SIMPLE when row 1 cannot be read.
     */
    public static int getDisplayMode(Context context) {
        if (cachedSettings == null) {
            cachedSettings = loadSettings(context);
        }

        if (cachedSettings != null) {
            return cachedSettings.displayMode;
        } else {
            int displayMode = DISPLAY_MODE_SIMPLE;
            Cursor cursor = null;
            String columns[] = new String[]{
                    SettingsStore.COLUMN_DISPLAY_MODE
            };
            try {
                cursor = context.getContentResolver().query(
                        DictProvider.SETTING_URI,
                        columns, SettingsStore.COLUMN_ID + "=1",
                        null,
                        null
                );

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    displayMode = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_DISPLAY_MODE));
                }
            } catch (Exception ex) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                        "error_report_provider_key_setting");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return displayMode;
        }
    }

    /**
     * Falls back to COMMON_WORD_MODE_1 when the row cannot be read, although both default inserts
     * seed COMMON_WORD_MODE_2.
     */
    public static int getCommonWord(Context context) {
        if (cachedSettings == null) {
            cachedSettings = loadSettings(context);
        }

        if (cachedSettings != null) {
            return cachedSettings.commonWord;
        } else {
            int commonWord = COMMON_WORD_MODE_1;
            Cursor cursor = null;
            String columns[] = new String[]{
                    SettingsStore.COLUMN_COMMON_WORD
            };
            try {
                cursor = context.getContentResolver().query(
                        DictProvider.SETTING_URI,
                        columns, COLUMN_ID + "=1",
                        null,
                        null
                );

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    commonWord = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_COMMON_WORD));
                }
            } catch (Exception ex) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                        "error_report_provider_key_setting");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return commonWord;
        }
    }

    /**
     * Falls back to true, matching the value both inserts seed. A stored value of 2 would also
     * read as true, because the test is "> 0".
     */
    public static boolean isAutoDownload(Context context) {
        if (cachedSettings == null) {
            cachedSettings = loadSettings(context);
        }

        if (cachedSettings != null) {
            return cachedSettings.autoDownload;
        } else {
            boolean autoDownload = true;
            Cursor cursor = null;
            String columns[] = new String[]{
                    SettingsStore.COLUMN_AUTO_DOWNLOAD
            };
            try {
                cursor = context.getContentResolver().query(
                        DictProvider.SETTING_URI,
                        columns, COLUMN_ID + "=1",
                        null,
                        null
                );

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    autoDownload = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_AUTO_DOWNLOAD)) > 0;
                }
            } catch (Exception ex) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                        "error_report_provider_key_setting");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return autoDownload;
        }
    }

    /**
     * Falls back to true, the same value that SQL_ADD_RECORD_HISTORY and both inserts use as the
     * column's default.
     */
    public static boolean isRecordHistory(Context context) {
        if (cachedSettings == null) {
            cachedSettings = loadSettings(context);
        }

        if (cachedSettings != null) {
            return cachedSettings.recordHistory;
        } else {
            boolean recordHistory = true;
            Cursor cursor = null;
            String columns[] = new String[]{
                    SettingsStore.COLUMN_RECORD_HISTORY
            };
            try {
                cursor = context.getContentResolver().query(
                        DictProvider.SETTING_URI,
                        columns, COLUMN_ID + "=1",
                        null,
                        null
                );

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    recordHistory = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_RECORD_HISTORY)) > 0;
                }
            } catch (Exception ex) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                        "error_report_provider_key_setting");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return recordHistory;
        }
    }

    /**
     * The fallback is true, while both inserts and SQL_ADD_TYPEFACE store 0. A readable row
     * therefore gives false unless setTypeface(true) has been called.
     */
    public static boolean isTypeface(Context context) {
        if (cachedSettings == null) {
            cachedSettings = loadSettings(context);
        }

        if (cachedSettings != null) {
            return cachedSettings.typeface;
        } else {
            boolean isTypeface = true;
            Cursor cursor = null;
            String columns[] = new String[]{
                    SettingsStore.COLUMN_TYPEFACE
            };
            try {
                cursor = context.getContentResolver().query(
                        DictProvider.SETTING_URI,
                        columns, COLUMN_ID + "=1",
                        null,
                        null
                );

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    isTypeface = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_TYPEFACE)) > 0;
                }
            } catch (Exception ex) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                        "error_report_provider_key_setting");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return isTypeface;
        }
    }

    /**
     * Falls back to true, the same value used by SQL_ADD_OPEN_NOTIFICATION_BAR,
     * SQL_SET_OPEN_NOTIFICATION_BAR_1 and both inserts.
     */
    public static boolean isOpenNotificationBar(Context context) {
        if (cachedSettings == null) {
            cachedSettings = loadSettings(context);
        }

        if (cachedSettings != null) {
            return cachedSettings.openNotificationBar;
        } else {
            boolean openNotificationBar = true;
            Cursor cursor = null;
            String columns[] = new String[]{
                    SettingsStore.COLUMN_OPEN_NOTIFICATION_BAR
            };
            try {
                cursor = context.getContentResolver().query(
                        DictProvider.SETTING_URI,
                        columns, COLUMN_ID + "=1",
                        null,
                        null
                );

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    openNotificationBar = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_OPEN_NOTIFICATION_BAR)) > 0;
                }
            } catch (Exception ex) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                        "error_report_provider_key_setting");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return openNotificationBar;
        }
    }

    /**
     * Starts from "" so that a missing row or a failed read reaches the default-path substitution
     * below.
     */
    public static String getSdcardPath(Context context) {
        String sdcardPath = "";

        if (cachedSettings == null) {
            cachedSettings = loadSettings(context);
        }

        if (cachedSettings != null) {
            // The snapshot value is returned exactly as loaded, so only the uncached path below
            // replaces an empty or null path with the default.
            return cachedSettings.sdcardPath;
        } else {
            Cursor cursor = null;
            String columns[] = new String[]{
                    SettingsStore.COLUMN_SDCARD_PATH
            };
            try {
                cursor = context.getContentResolver().query(
                        DictProvider.SETTING_URI,
                        columns, SettingsStore.COLUMN_ID + "=1",
                        null,
                        null
                );

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    sdcardPath = cursor.getString(cursor.getColumnIndex(SettingsStore.COLUMN_SDCARD_PATH));
                }
            } catch (Exception ex) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                        "error_report_provider_key_setting");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // TextUtils.isEmpty is true for both null and "". For example, a stored NULL becomes
            // the external storage root path.
            if (TextUtils.isEmpty(sdcardPath)) {
                sdcardPath = getDefaultSdcardPath();
            }
            return sdcardPath;
        }
    }

    /**
     * Falls back to false on an unreadable row, even though the stored default for allow_push is
     * true.
     */
    public static boolean isAllowPush(Context context) {
        if (cachedSettings == null) {
            cachedSettings = loadSettings(context);
        }

        if (cachedSettings != null) {
            return cachedSettings.allowPush;
        } else {
            boolean isAllowPush = false;
            Cursor cursor = null;
            String columns[] = new String[]{
                    SettingsStore.COLUMN_ALLOW_PUSH
            };
            try {
                cursor = context.getContentResolver().query(
                        DictProvider.SETTING_URI,
                        columns, SettingsStore.COLUMN_ID + "=1",
                        null,
                        null
                );

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    isAllowPush = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_ALLOW_PUSH)) > 0;
                }
            } catch (Exception ex) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                        "error_report_provider_key_setting");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return isAllowPush;
        }
    }

    /**
     * Falls back to false, like isAllowPush, while the ALTER and both inserts store true for this
     * column.
     */
    public static boolean isAllowPushVoice(Context context) {
        if (cachedSettings == null) {
            cachedSettings = loadSettings(context);
        }

        if (cachedSettings != null) {
            return cachedSettings.allowPushVoice;
        } else {
            boolean isAllowPushVoice = false;
            Cursor cursor = null;
            String columns[] = new String[]{
                    SettingsStore.COLUMN_ALLOW_PUSH_VOICE
            };
            try {
                cursor = context.getContentResolver().query(
                        DictProvider.SETTING_URI,
                        columns, SettingsStore.COLUMN_ID + "=1",
                        null,
                        null
                );

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    isAllowPushVoice = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_ALLOW_PUSH_VOICE)) > 0;
                }
            } catch (Exception ex) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                        "error_report_provider_key_setting");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return isAllowPushVoice;
        }
    }

    /**
     * Same fallback of false as the other push flags. Only a stored positive value reads as true.
     */
    public static boolean isAllowPushVibrate(Context context) {
        if (cachedSettings == null) {
            cachedSettings = loadSettings(context);
        }

        if (cachedSettings != null) {
            return cachedSettings.allowPushVibrate;
        } else {
            boolean isAllowPushVibrate = false;
            Cursor cursor = null;
            String columns[] = new String[]{
                    SettingsStore.COLUMN_ALLOW_PUSH_VIBRATE
            };
            try {
                cursor = context.getContentResolver().query(
                        DictProvider.SETTING_URI,
                        columns, SettingsStore.COLUMN_ID + "=1",
                        null,
                        null
                );

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    isAllowPushVibrate = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_ALLOW_PUSH_VIBRATE)) > 0;
                }
            } catch (Exception ex) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                        "error_report_provider_key_setting");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return isAllowPushVibrate;
        }
    }

    /**
     * Returns true only when the value is one of the three size codes and the provider reports at
     * least one updated row.
     */
    public static boolean setTextSize(Context context, int textSize) {
        boolean setSuc = false;
        // Rejects any other value before touching the provider. For example, setTextSize(ctx, 4)
        // returns false and changes nothing.
        if (textSize == TEXT_SIZE_SMALL || textSize == TEXT_SIZE_MEDIUM
                || textSize == TEXT_SIZE_LARGE) {

            ContentValues cv = new ContentValues();
            cv.put(SettingsStore.COLUMN_TEXT_SIZE, textSize);
            int num = 0;
            try {
                // update returns the number of rows changed. Because the selection is "_id=1",
                // that number is 0 or 1. It stays 0 if the call throws.
                num = context.getContentResolver().update(
                        DictProvider.SETTING_URI,
                        cv, SettingsStore.COLUMN_ID + "=1",
                        null
                );
            } catch (Exception ex) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                        "error_report_provider_key_setting");
            }
            // Zero rows means row 1 is missing or the update failed, so the snapshot is left as it
            // was and false is returned.
            if (num > 0) {
                // If no snapshot has been loaded, there is nothing to patch. The next getter loads
                // the row fresh and sees the new value.
                if (cachedSettings != null) {
                    cachedSettings.textSize = textSize;
                }
                setSuc = true;
            }
        }
        return setSuc;
    }

    /**
     * Stores any skinId without checking it against the MAIN_SKIN constants. getMainSkin and
     * loadSettings also call this to persist the 9-to-16 rewrite.
     */
    public static boolean setMainSkin(Context context, int skinId) {
        boolean setSuc = false;

        ContentValues cv = new ContentValues();
        cv.put(SettingsStore.COLUMN_MAIN_SKIN, skinId);
        int num = 0;
        try {
            num = context.getContentResolver().update(
                    DictProvider.SETTING_URI,
                    cv, SettingsStore.COLUMN_ID + "=1",
                    null
            );
        } catch (Exception ex) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                    "error_report_provider_key_setting");
        }
        if (num > 0) {
            if (cachedSettings != null) {
                cachedSettings.mainSkin = skinId;
            }
            setSuc = true;
        }

        return setSuc;
    }

    /**
     * Takes the snapshot value only when it is positive. A cached 0 or negative number sends every
     * call to the direct query below.
     */
    public static int getCountStudyTotal(Context context) {
        if (cachedSettings == null) {
            cachedSettings = loadSettings(context);
        }
        // Example: if the snapshot holds 0 and the column still holds 0, the query returns 0. The
        // default 10 is returned only when the query finds no row or throws.
        if (cachedSettings != null && cachedSettings.countStudyTotal > 0) {
            return cachedSettings.countStudyTotal;
        } else {
            int countStudyTotal = DEFAULT_COUNT_STUDY_TOTAL;
            Cursor cursor = null;
            String columns[] = new String[]{
                    SettingsStore.COLUMN_COUNT_STUDY_TOTAL
            };
            try {
                cursor = context.getContentResolver().query(
                        DictProvider.SETTING_URI,
                        columns, COLUMN_ID + "=1",
                        null,
                        null
                );

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    countStudyTotal = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_COUNT_STUDY_TOTAL));
                }
            } catch (Exception ex) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                        "error_report_provider_key_setting");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return countStudyTotal;

        }
    }

    /**
     * Stores countStudyTotal as given. Values of 0 or below are accepted, and make
     * getCountStudyTotal bypass the snapshot on later reads.
     */
    public static boolean setCountStudyTotal(Context context, int countStudyTotal) {
        boolean setSuc = false;

        ContentValues cv = new ContentValues();
        cv.put(SettingsStore.COLUMN_COUNT_STUDY_TOTAL, countStudyTotal);
        int num = 0;
        try {
            num = context.getContentResolver().update(
                    DictProvider.SETTING_URI,
                    cv, SettingsStore.COLUMN_ID + "=1",
                    null
            );
        } catch (Exception ex) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                    "error_report_provider_key_setting");
        }
        if (num > 0) {
            if (cachedSettings != null) {
                cachedSettings.countStudyTotal = countStudyTotal;
            }
            setSuc = true;
        }

        return setSuc;
    }

    /**
     * Falls back to 0, not the 60 seeded by the ALTER and both inserts.
     */
    public static int getStudyProportion(Context context) {
        if (cachedSettings == null) {
            cachedSettings = loadSettings(context);
        }

        if (cachedSettings != null) {
            return cachedSettings.studyProportion;
        } else {
            int isStudyProportion = 0;
            Cursor cursor = null;
            String columns[] = new String[]{
                    SettingsStore.COLUMN_STUDY_PROPORTION
            };
            try {
                cursor = context.getContentResolver().query(
                        DictProvider.SETTING_URI,
                        columns, SettingsStore.COLUMN_ID + "=1",
                        null,
                        null
                );

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    isStudyProportion = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_STUDY_PROPORTION));
                }
            } catch (Exception ex) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                        "error_report_provider_key_setting");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return isStudyProportion;
        }
    }

    /**
     * Writes the value as given, with no range check, and patches the snapshot only after a
     * counted update.
     */
    public static boolean setStudyProportion(Context context, int studyProportion) {
        boolean setSuc = false;

        ContentValues cv = new ContentValues();
        cv.put(SettingsStore.COLUMN_STUDY_PROPORTION, studyProportion);
        int num = 0;
        try {
            num = context.getContentResolver().update(
                    DictProvider.SETTING_URI,
                    cv, SettingsStore.COLUMN_ID + "=1",
                    null
            );
        } catch (Exception ex) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                    "error_report_provider_key_setting");
        }
        if (num > 0) {
            if (cachedSettings != null) {
                cachedSettings.studyProportion = studyProportion;
            }
            setSuc = true;
        }

        return setSuc;
    }

    /**
     * Falls back to true, the same value seeded by SQL_ADD_IS_REMIND_STUDY and both inserts.
     */
    public static boolean isRemindStudy(Context context) {
        if (cachedSettings == null) {
            cachedSettings = loadSettings(context);
        }

        if (cachedSettings != null) {
            return cachedSettings.remindStudy;
        } else {
            boolean isRemindStudy = true;
            Cursor cursor = null;
            String columns[] = new String[]{
                    SettingsStore.COLUMN_IS_REMIND_STUDY
            };
            try {
                cursor = context.getContentResolver().query(
                        DictProvider.SETTING_URI,
                        columns, SettingsStore.COLUMN_ID + "=1",
                        null,
                        null
                );

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    isRemindStudy = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_IS_REMIND_STUDY)) > 0;
                }
            } catch (Exception ex) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                        "error_report_provider_key_setting");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return isRemindStudy;
        }
    }

    /**
     * Encodes the flag with BOOL_TRUE and BOOL_FALSE, which give the same 1 and 0 that other
     * setters write as literals.
     */
    public static boolean setRemindStudy(Context context, boolean remindStudy) {
        boolean setSuc = false;

        ContentValues cv = new ContentValues();
        int isRemindStudy = remindStudy ? BOOL_TRUE : BOOL_FALSE;
        cv.put(SettingsStore.COLUMN_IS_REMIND_STUDY, isRemindStudy);
        int num = 0;
        try {
            num = context.getContentResolver().update(
                    DictProvider.SETTING_URI,
                    cv, SettingsStore.COLUMN_ID + "=1",
                    null
            );
        } catch (Exception ex) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                    "error_report_provider_key_setting");
        }
        if (num > 0) {
            if (cachedSettings != null) {
                cachedSettings.remindStudy = remindStudy;
            }
            setSuc = true;
        }

        return setSuc;
    }

    /**
     * Falls back to 20, the same value SQL_ADD_REMIND_HOUR and the inserts seed. Cached values are
     * returned without any range check.
     */
    public static int getRemindHour(Context context) {
        if (cachedSettings == null) {
            cachedSettings = loadSettings(context);
        }

        if (cachedSettings != null) {
            return cachedSettings.remindHour;
        } else {
            int remindHour = 20;
            Cursor cursor = null;
            String columns[] = new String[]{
                    SettingsStore.COLUMN_REMIND_HOUR
            };
            try {
                cursor = context.getContentResolver().query(
                        DictProvider.SETTING_URI,
                        columns, SettingsStore.COLUMN_ID + "=1",
                        null,
                        null
                );

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    remindHour = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_REMIND_HOUR));
                }
            } catch (Exception ex) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                        "error_report_provider_key_setting");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return remindHour;
        }
    }

    /**
     * Accepts any int. The column and snapshot take the value exactly as passed, once the provider
     * reports an updated row.
     */
    public static boolean setRemindHour(Context context, int remindHour) {
        boolean setSuc = false;
        ContentValues cv = new ContentValues();
        cv.put(SettingsStore.COLUMN_REMIND_HOUR, remindHour);
        int num = 0;
        try {
            num = context.getContentResolver().update(
                    DictProvider.SETTING_URI,
                    cv, SettingsStore.COLUMN_ID + "=1",
                    null
            );
        } catch (Exception ex) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                    "error_report_provider_key_setting");
        }
        if (num > 0) {
            if (cachedSettings != null) {
                cachedSettings.remindHour = remindHour;
            }
            setSuc = true;
        }

        return setSuc;
    }

    /**
     * Falls back to 30, matching SQL_ADD_REMIND_MINUTE and the default inserts.
     */
    public static int getRemindMinute(Context context) {
        if (cachedSettings == null) {
            cachedSettings = loadSettings(context);
        }

        if (cachedSettings != null) {
            return cachedSettings.remindMinute;
        } else {
            int remindMinute = 30;
            Cursor cursor = null;
            String columns[] = new String[]{
                    SettingsStore.COLUMN_REMIND_MINUTE
            };
            try {
                cursor = context.getContentResolver().query(
                        DictProvider.SETTING_URI,
                        columns, SettingsStore.COLUMN_ID + "=1",
                        null,
                        null
                );

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    remindMinute = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_REMIND_MINUTE));
                }
            } catch (Exception ex) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                        "error_report_provider_key_setting");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return remindMinute;
        }
    }

    /**
     * Like setRemindHour, this has no range check. Only the provider's row count decides whether
     * it returns true.
     */
    public static boolean setRemindMinute(Context context, int remindMinute) {
        boolean setSuc = false;
        ContentValues cv = new ContentValues();
        cv.put(SettingsStore.COLUMN_REMIND_MINUTE, remindMinute);
        int num = 0;
        try {
            num = context.getContentResolver().update(
                    DictProvider.SETTING_URI,
                    cv, SettingsStore.COLUMN_ID + "=1",
                    null
            );
        } catch (Exception ex) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                    "error_report_provider_key_setting");
        }
        if (num > 0) {
            if (cachedSettings != null) {
                cachedSettings.remindMinute = remindMinute;
            }
            setSuc = true;
        }

        return setSuc;
    }

    /**
     * Accepts only DISPLAY_MODE_SIMPLE and DISPLAY_MODE_DETAILED. Any other value returns false
     * silently, without logging.
     */
    public static boolean setDisplayMode(Context context, int displayMode) {
        boolean setSuc = false;
        if (displayMode == DISPLAY_MODE_SIMPLE || displayMode == DISPLAY_MODE_DETAILED) {
            ContentValues cv = new ContentValues();
            cv.put(SettingsStore.COLUMN_DISPLAY_MODE, displayMode);
            int num = 0;
            try {
                num = context.getContentResolver().update(
                        DictProvider.SETTING_URI,
                        cv, SettingsStore.COLUMN_ID + "=1",
                        null
                );
            } catch (Exception ex) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                        "error_report_provider_key_setting");
            }
            if (num > 0) {
                if (cachedSettings != null) {
                    cachedSettings.displayMode = displayMode;
                }
                setSuc = true;
            }
        }
        return setSuc;
    }

    /**
     * Accepts the three COMMON_WORD_MODE codes. Changing this value also changes what a later
     * SQL_RESET_TYPEFACE does to the typeface column.
     */
    public static boolean setCommonWord(Context context, int commonWord) {
        boolean setSuc = false;
        if (commonWord == COMMON_WORD_MODE_1 || commonWord == COMMON_WORD_MODE_2 || commonWord == COMMON_WORD_MODE_3) {
            ContentValues cv = new ContentValues();
            cv.put(SettingsStore.COLUMN_COMMON_WORD, commonWord);
            int num = 0;
            try {
                num = context.getContentResolver().update(
                        DictProvider.SETTING_URI,
                        cv, SettingsStore.COLUMN_ID + "=1",
                        null
                );
            } catch (Exception ex) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                        "error_report_provider_key_setting");
            }
            if (num > 0) {
                if (cachedSettings != null) {
                    cachedSettings.commonWord = commonWord;
                }
                setSuc = true;
            }
        } else {
            // Rejected values are logged and nothing is written, so the method returns false.
            LogUtils.logInvalidValue(commonWord);
        }
        return setSuc;
    }

    /**
     * Writes 1 or 0 literally. Readers treat 1 as true because it is greater than 0.
     */
    public static boolean setAutoDownload(Context context, boolean autoDownload) {
        boolean setSuc = false;
        ContentValues cv = new ContentValues();
        int autoDownloadInt = autoDownload ? 1 : 0;
        cv.put(SettingsStore.COLUMN_AUTO_DOWNLOAD, autoDownloadInt);
        int num = 0;
        try {
            num = context.getContentResolver().update(
                    DictProvider.SETTING_URI,
                    cv, SettingsStore.COLUMN_ID + "=1",
                    null
            );
        } catch (Exception ex) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                    "error_report_provider_key_setting");
        }
        if (num > 0) {
            if (cachedSettings != null) {
                cachedSettings.autoDownload = autoDownload;
            }
            setSuc = true;
        }
        return setSuc;
    }

    /**
     * Same pattern as setAutoDownload, applied to the record_history column.
     */
    public static boolean setRecordHistory(Context context, boolean recordHistory) {
        boolean setSuc = false;
        ContentValues cv = new ContentValues();
        int recordHistoryInt = recordHistory ? 1 : 0;
        cv.put(SettingsStore.COLUMN_RECORD_HISTORY, recordHistoryInt);
        int num = 0;
        try {
            num = context.getContentResolver().update(
                    DictProvider.SETTING_URI,
                    cv, SettingsStore.COLUMN_ID + "=1",
                    null
            );
        } catch (Exception ex) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                    "error_report_provider_key_setting");
        }
        if (num > 0) {
            if (cachedSettings != null) {
                cachedSettings.recordHistory = recordHistory;
            }
            setSuc = true;
        }
        return setSuc;
    }

    /**
     * Stores the flag as 1 or 0. This is the only way shown here to set typeface back to 1 after
     * SQL_RESET_TYPEFACE has cleared it.
     */
    public static boolean setTypeface(Context context, boolean isTypeface) {
        boolean setSuc = false;
        ContentValues cv = new ContentValues();
        int isTypefaceInt = isTypeface ? 1 : 0;
        cv.put(SettingsStore.COLUMN_TYPEFACE, isTypefaceInt);
        int num = 0;
        try {
            num = context.getContentResolver().update(
                    DictProvider.SETTING_URI,
                    cv, SettingsStore.COLUMN_ID + "=1",
                    null
            );
        } catch (Exception ex) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                    "error_report_provider_key_setting");
        }
        if (num > 0) {
            if (cachedSettings != null) {
                cachedSettings.typeface = isTypeface;
            }
            setSuc = true;
        }
        return setSuc;
    }

    /**
     * Writes the notification-bar flag to row 1 and mirrors it into the snapshot on success.
     */
    public static boolean setOpenNotificationBar(Context context, boolean openNotificationBar) {
        boolean setSuc = false;
        ContentValues cv = new ContentValues();
        int openNotificationBarInt = openNotificationBar ? 1 : 0;
        cv.put(SettingsStore.COLUMN_OPEN_NOTIFICATION_BAR, openNotificationBarInt);
        int num = 0;
        try {
            num = context.getContentResolver().update(
                    DictProvider.SETTING_URI,
                    cv, SettingsStore.COLUMN_ID + "=1",
                    null
            );
        } catch (Exception ex) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                    "error_report_provider_key_setting");
        }
        if (num > 0) {
            if (cachedSettings != null) {
                cachedSettings.openNotificationBar = openNotificationBar;
            }
            setSuc = true;
        }
        return setSuc;
    }

    public static boolean setSdcardPath(Context context, String sdcardPath) {
        boolean setSuc = false;
        // An empty or null path is refused without a write, so the column can never be cleared
        // through this method.
        if (!TextUtils.isEmpty(sdcardPath)) {
            ContentValues cv = new ContentValues();
            cv.put(SettingsStore.COLUMN_SDCARD_PATH, sdcardPath);
            int num = 0;
            try {
                num = context.getContentResolver().update(
                        DictProvider.SETTING_URI,
                        cv, SettingsStore.COLUMN_ID + "=1",
                        null
                );
            } catch (Exception ex) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                        "error_report_provider_key_setting");
            }
            if (num > 0) {
                if (cachedSettings != null) {
                    cachedSettings.sdcardPath = sdcardPath;
                }
                setSuc = true;
            }
        }
        return setSuc;
    }

    /**
     * The fallback below is false: BOOL_FALSE > 0 evaluates to false. Both inserts also seed
     * false, while SQL_ADD_MAIN_SKIN_FIST_PROMPT adds the column as true.
     */
    public static boolean isMainSkinFistPrompt(Context context) {
        if (cachedSettings == null) {
            cachedSettings = loadSettings(context);
        }

        if (cachedSettings != null) {
            return cachedSettings.mainSkinFistPrompt;
        } else {
            boolean mainSkinFistPrompt = BOOL_FALSE > 0;
            Cursor cursor = null;
            String columns[] = new String[]{
                    SettingsStore.COLUMN_MAIN_SKIN_FIST_PROMPT
            };
            try {
                cursor = context.getContentResolver().query(
                        DictProvider.SETTING_URI,
                        columns, COLUMN_ID + "=1",
                        null,
                        null
                );

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    mainSkinFistPrompt = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_MAIN_SKIN_FIST_PROMPT)) > 0;
                }
            } catch (Exception ex) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                        "error_report_provider_key_setting");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return mainSkinFistPrompt;
        }
    }

    /**
     * Falls back to false when the row cannot be read, although the stored default for
     * show_study_first is true.
     */
    public static boolean isShowStudyFirst(Context context) {
        if (cachedSettings == null) {
            cachedSettings = loadSettings(context);
        }

        if (cachedSettings != null) {
            return cachedSettings.showStudyFirst;
        } else {
            boolean showStudyFirst = BOOL_FALSE > 0;
            Cursor cursor = null;
            String columns[] = new String[]{
                    SettingsStore.COLUMN_SHOW_STUDY_FIRST
            };
            try {
                cursor = context.getContentResolver().query(
                        DictProvider.SETTING_URI,
                        columns, COLUMN_ID + "=1",
                        null,
                        null
                );

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    showStudyFirst = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_SHOW_STUDY_FIRST)) > 0;
                }
            } catch (Exception ex) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                        "error_report_provider_key_setting");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return showStudyFirst;
        }
    }

    /**
     * Stores the first-prompt flag as 1 or 0 under the column name COLUMN_MAIN_SKIN_FIST_PROMPT.
     */
    public static boolean setMainSkinFistPrompt(Context context, boolean mainSkinFistPrompt) {
        boolean setSuc = false;
        ContentValues cv = new ContentValues();
        int mainSkinFistPromptInt = mainSkinFistPrompt ? 1 : 0;
        cv.put(SettingsStore.COLUMN_MAIN_SKIN_FIST_PROMPT, mainSkinFistPromptInt);
        int num = 0;
        try {
            num = context.getContentResolver().update(
                    DictProvider.SETTING_URI,
                    cv, SettingsStore.COLUMN_ID + "=1",
                    null
            );
        } catch (Exception ex) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                    "error_report_provider_key_setting");
        }
        if (num > 0) {
            if (cachedSettings != null) {
                cachedSettings.mainSkinFistPrompt = mainSkinFistPrompt;
            }
            setSuc = true;
        }
        return setSuc;
    }

    public static boolean setShowStudyFirst(Context context, boolean showStudyFirst) {
        boolean setSuc = false;
        ContentValues cv = new ContentValues();
        int showStudyFirstInt = showStudyFirst ? 1 : 0;
        cv.put(SettingsStore.COLUMN_SHOW_STUDY_FIRST, showStudyFirstInt);
        int num = 0;
        try {
            num = context.getContentResolver().update(
                    DictProvider.SETTING_URI,
                    cv, SettingsStore.COLUMN_ID + "=1",
                    null
            );
        } catch (Exception ex) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                    "error_report_provider_key_setting");
        }
        if (num > 0) {
            if (cachedSettings != null) {
                cachedSettings.showStudyFirst = showStudyFirst;
            }
            setSuc = true;
        }
        return setSuc;
    }

    /**
     * Falls back to false. The stored value depends on which default insert seeded the row: 0 for
     * skin 15, 1 for skin 16.
     */
    public static boolean isShowHwrOcr(Context context) {
        if (cachedSettings == null) {
            cachedSettings = loadSettings(context);
        }

        if (cachedSettings != null) {
            return cachedSettings.showHwrOcr;
        } else {
            boolean showHwrOcr = BOOL_FALSE > 0;
            Cursor cursor = null;
            String columns[] = new String[]{
                    SettingsStore.COLUMN_SHOW_HWR_OCR
            };
            try {
                cursor = context.getContentResolver().query(
                        DictProvider.SETTING_URI,
                        columns, COLUMN_ID + "=1",
                        null,
                        null
                );

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    showHwrOcr = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_SHOW_HWR_OCR)) > 0;
                }
            } catch (Exception ex) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                        "error_report_provider_key_setting");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return showHwrOcr;
        }
    }

    /**
     * Falls back to 0, the same value as the column's ALTER default and the inserts. Any stored
     * integer is returned unchanged.
     */
    public static int getKeyboardHeight(Context context) {
        if (cachedSettings == null) {
            cachedSettings = loadSettings(context);
        }

        if (cachedSettings != null) {
            return cachedSettings.keyboardHeight;
        } else {
            int keyboardHeight = 0;
            Cursor cursor = null;
            String columns[] = new String[]{
                    SettingsStore.COLUMN_KEYBOARD_HEIGHT
            };
            try {
                cursor = context.getContentResolver().query(
                        DictProvider.SETTING_URI,
                        columns, COLUMN_ID + "=1",
                        null,
                        null
                );

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    keyboardHeight = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_KEYBOARD_HEIGHT));
                }
            } catch (Exception ex) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                        "error_report_provider_key_setting");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return keyboardHeight;
        }
    }

    /**
     * Falls back to SORT_TYPE_FIRST. Cached values are returned as stored, without checking them
     * against the two sort constants.
     */
    public static int getSortType(Context context) {
        if (cachedSettings == null) {
            cachedSettings = loadSettings(context);
        }

        if (cachedSettings != null) {
            return cachedSettings.sortType;
        } else {
            int sortType = SORT_TYPE_FIRST;
            Cursor cursor = null;
            String columns[] = new String[]{
                    SettingsStore.COLUMN_SORT_TYPE
            };
            try {
                cursor = context.getContentResolver().query(
                        DictProvider.SETTING_URI,
                        columns, COLUMN_ID + "=1",
                        null,
                        null
                );

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    sortType = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_SORT_TYPE));
                }
            } catch (Exception ex) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                        "error_report_provider_key_setting");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return sortType;
        }
    }

    /**
     * Writes the hwr/ocr flag as 1 or 0 and patches the snapshot once the provider reports an
     * updated row.
     */
    public static boolean setShowHwrOcr(Context context, boolean showHwrOcr) {
        boolean setSuc = false;
        ContentValues cv = new ContentValues();
        int showHwrOcrInt = showHwrOcr ? 1 : 0;
        cv.put(SettingsStore.COLUMN_SHOW_HWR_OCR, showHwrOcrInt);
        int num = 0;
        try {
            num = context.getContentResolver().update(
                    DictProvider.SETTING_URI,
                    cv, SettingsStore.COLUMN_ID + "=1",
                    null
            );
        } catch (Exception ex) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                    "error_report_provider_key_setting");
        }
        if (num > 0) {
            if (cachedSettings != null) {
                cachedSettings.showHwrOcr = showHwrOcr;
            }
            setSuc = true;
        }
        return setSuc;
    }

    /**
     * Accepts any integer height, including 0 or a negative value, and writes it unchanged.
     */
    public static boolean setKeyboardHeight(Context context, int keyboardHeight) {
        boolean setSuc = false;
        ContentValues cv = new ContentValues();
        int keyboardHeightInt = keyboardHeight;
        cv.put(SettingsStore.COLUMN_KEYBOARD_HEIGHT, keyboardHeightInt);
        int num = 0;
        try {
            num = context.getContentResolver().update(
                    DictProvider.SETTING_URI,
                    cv, SettingsStore.COLUMN_ID + "=1",
                    null
            );
        } catch (Exception ex) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                    "error_report_provider_key_setting");
        }
        if (num > 0) {
            if (cachedSettings != null) {
                cachedSettings.keyboardHeight = keyboardHeight;
            }
            setSuc = true;
        }
        return setSuc;
    }

    public static boolean setSortType(Context context, int sortType) {
        boolean setSuc = false;
        // Only 0 and 1 pass. For example, setSortType(ctx, 2) logs an invalid state and returns
        // false.
        if (sortType == SORT_TYPE_FIRST || sortType == SORT_TYPE_SECOND) {
            ContentValues cv = new ContentValues();
            cv.put(SettingsStore.COLUMN_SORT_TYPE, sortType);
            int num = 0;
            try {
                num = context.getContentResolver().update(
                        DictProvider.SETTING_URI,
                        cv, SettingsStore.COLUMN_ID + "=1",
                        null
                );
            } catch (Exception ex) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                        "error_report_provider_key_setting");
            }
            if (num > 0) {
                if (cachedSettings != null) {
                    cachedSettings.sortType = sortType;
                }
                setSuc = true;
            }
        } else {
            LogUtils.logInvalidState();
        }
        return setSuc;
    }

    /**
     * Writes the allow_push flag. isAllowPush reads it back as true for any positive stored value.
     */
    public static boolean setAllowPush(Context context, boolean isAllowPush) {
        boolean setSuc = false;
        ContentValues cv = new ContentValues();
        int isAllowPushInt = isAllowPush ? 1 : 0;
        cv.put(SettingsStore.COLUMN_ALLOW_PUSH, isAllowPushInt);
        int num = 0;
        try {
            num = context.getContentResolver().update(
                    DictProvider.SETTING_URI,
                    cv, SettingsStore.COLUMN_ID + "=1",
                    null
            );
        } catch (Exception ex) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                    "error_report_provider_key_setting");
        }
        if (num > 0) {
            if (cachedSettings != null) {
                cachedSettings.allowPush = isAllowPush;
            }
            setSuc = true;
        }
        return setSuc;
    }

    /**
     * Stores the push-voice flag on row 1 and mirrors it into the snapshot on a counted update.
     */
    public static boolean setAllowPushVoice(Context context, boolean isAllowPushVoice) {
        boolean setSuc = false;
        ContentValues cv = new ContentValues();
        int isAllowPushVoiceInt = isAllowPushVoice ? 1 : 0;
        cv.put(SettingsStore.COLUMN_ALLOW_PUSH_VOICE, isAllowPushVoiceInt);
        int num = 0;
        try {
            num = context.getContentResolver().update(
                    DictProvider.SETTING_URI,
                    cv, SettingsStore.COLUMN_ID + "=1",
                    null
            );
        } catch (Exception ex) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                    "error_report_provider_key_setting");
        }
        if (num > 0) {
            if (cachedSettings != null) {
                cachedSettings.allowPushVoice = isAllowPushVoice;
            }
            setSuc = true;
        }
        return setSuc;
    }

    /**
     * Stores the push-vibrate flag on row 1 and mirrors it into the snapshot on a counted update.
     */
    public static boolean setAllowPushVibrate(Context context, boolean isAllowPushVibrate) {
        boolean setSuc = false;
        ContentValues cv = new ContentValues();
        int isAllowPushVibrateInt = isAllowPushVibrate ? 1 : 0;
        cv.put(SettingsStore.COLUMN_ALLOW_PUSH_VIBRATE, isAllowPushVibrateInt);
        int num = 0;
        try {
            num = context.getContentResolver().update(
                    DictProvider.SETTING_URI,
                    cv, SettingsStore.COLUMN_ID + "=1",
                    null
            );
        } catch (Exception ex) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                    "error_report_provider_key_setting");
        }
        if (num > 0) {
            if (cachedSettings != null) {
                cachedSettings.allowPushVibrate = isAllowPushVibrate;
            }
            setSuc = true;
        }
        return setSuc;
    }

    /**
     * Falls back to false, while SQL_ADD_ALLOW_MOMENTS_ON and both inserts store true for this
     * column.
     */
    public static boolean isAllowMomentsOn(Context context) {
        if (cachedSettings == null) {
            cachedSettings = loadSettings(context);
        }

        if (cachedSettings != null) {
            return cachedSettings.allowMomentsOn;
        } else {
            boolean isAllowMomentsOn = false;
            Cursor cursor = null;
            String columns[] = new String[]{
                    SettingsStore.COLUMN_ALLOW_MOMENTS_ON
            };
            try {
                cursor = context.getContentResolver().query(
                        DictProvider.SETTING_URI,
                        columns, SettingsStore.COLUMN_ID + "=1",
                        null,
                        null
                );

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    isAllowMomentsOn = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_ALLOW_MOMENTS_ON)) > 0;
                }
            } catch (Exception ex) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                        "error_report_provider_key_setting");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return isAllowMomentsOn;
        }
    }

    /**
     * Writes allow_moments_on as BOOL_TRUE or BOOL_FALSE. The return value reflects only the
     * provider's row count.
     */
    public static boolean setAllowMomentsOn(Context context, boolean isAllowMomentsOn) {
        boolean setSuc = false;
        ContentValues cv = new ContentValues();
        int isAllowMomentsOnInt = isAllowMomentsOn ? BOOL_TRUE : BOOL_FALSE;
        cv.put(SettingsStore.COLUMN_ALLOW_MOMENTS_ON, isAllowMomentsOnInt);
        int num = 0;
        try {
            num = context.getContentResolver().update(
                    DictProvider.SETTING_URI,
                    cv, SettingsStore.COLUMN_ID + "=1",
                    null
            );
        } catch (Exception ex) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                    "error_report_provider_key_setting");
        }

        if (cachedSettings != null) {
            cachedSettings.allowMomentsOn = isAllowMomentsOn;
        }

        if (num > 0) {
            if (cachedSettings != null) {
                cachedSettings.allowMomentsOn = isAllowMomentsOn;
            }
            setSuc = true;
        }
        return setSuc;
    }

    /**
     * Falls back to false on an unreadable row, while the stored default for allow_info_on is
     * true.
     */
    public static boolean isAllowInfoOn(Context context) {
        if (cachedSettings == null) {
            cachedSettings = loadSettings(context);
        }

        if (cachedSettings != null) {
            return cachedSettings.allowInfoOn;
        } else {
            boolean isAllowInfoOn = false;
            Cursor cursor = null;
            String columns[] = new String[]{
                    SettingsStore.COLUMN_ALLOW_INFO_ON
            };
            try {
                cursor = context.getContentResolver().query(
                        DictProvider.SETTING_URI,
                        columns, SettingsStore.COLUMN_ID + "=1",
                        null,
                        null
                );

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    isAllowInfoOn = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_ALLOW_INFO_ON)) > 0;
                }
            } catch (Exception ex) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                        "error_report_provider_key_setting");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return isAllowInfoOn;
        }
    }

    /**
     * Writes allow_info_on as BOOL_TRUE or BOOL_FALSE. The return value reflects only the
     * provider's row count.
     */
    public static boolean setAllowInfoOn(Context context, boolean isAllowInfoOn) {
        boolean setSuc = false;
        ContentValues cv = new ContentValues();
        int isAllowInfoOnInt = isAllowInfoOn ? BOOL_TRUE : BOOL_FALSE;
        cv.put(SettingsStore.COLUMN_ALLOW_INFO_ON, isAllowInfoOnInt);
        int num = 0;
        try {
            num = context.getContentResolver().update(
                    DictProvider.SETTING_URI,
                    cv, SettingsStore.COLUMN_ID + "=1",
                    null
            );
        } catch (Exception ex) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                    "error_report_provider_key_setting");
        }

        if (cachedSettings != null) {
            cachedSettings.allowInfoOn = isAllowInfoOn;
        }

        if (num > 0) {
            if (cachedSettings != null) {
                cachedSettings.allowInfoOn = isAllowInfoOn;
            }
            setSuc = true;
        }
        return setSuc;
    }

    /**
     * Reads a field that SettingsSnapshot declares private; that is legal here because the class
     * is nested inside SettingsStore.
     */
    public static boolean isAllowFloatingSearch(Context context) {
        if (cachedSettings == null) {
            cachedSettings = loadSettings(context);
        }

        if (cachedSettings != null) {
            return cachedSettings.allowFloatingSearch;
        } else {
            boolean isAllowFloatingSearch = false;
            Cursor cursor = null;
            String columns[] = new String[]{
                    SettingsStore.COLUMN_ALLOW_FLOATING_SEARCH
            };
            try {
                cursor = context.getContentResolver().query(
                        DictProvider.SETTING_URI,
                        columns, SettingsStore.COLUMN_ID + "=1",
                        null,
                        null
                );

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    isAllowFloatingSearch = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_ALLOW_FLOATING_SEARCH)) > 0;
                }
            } catch (Exception ex) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                        "error_report_provider_key_setting");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return isAllowFloatingSearch;
        }
    }

    /**
     * Writes allow_floating_search as BOOL_TRUE or BOOL_FALSE. The return value reflects only
     * whether the provider reported an updated row.
     */
    public static boolean setAllowFloatingSearch(Context context, boolean isAllowFloatingSearch) {
        boolean setSuc = false;
        ContentValues cv = new ContentValues();
        int isAllowFloatingSearchInt = isAllowFloatingSearch ? BOOL_TRUE : BOOL_FALSE;
        cv.put(SettingsStore.COLUMN_ALLOW_FLOATING_SEARCH, isAllowFloatingSearchInt);
        int num = 0;
        try {
            num = context.getContentResolver().update(
                    DictProvider.SETTING_URI,
                    cv, SettingsStore.COLUMN_ID + "=1",
                    null
            );
        } catch (Exception ex) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                    "error_report_provider_key_setting");
        }

        if (cachedSettings != null) {
            cachedSettings.allowFloatingSearch = isAllowFloatingSearch;
        }

        if (num > 0) {
            if (cachedSettings != null) {
                cachedSettings.allowFloatingSearch = isAllowFloatingSearch;
            }
            setSuc = true;
        }
        return setSuc;
    }

    /**
     * Falls back to false, which here matches the BOOL_FALSE stored by SQL_ADD_ALLOW_SHOWN_ON_COPY
     * and both inserts.
     */
    public static boolean isAllowShownOnCopy(Context context) {
        if (cachedSettings == null) {
            cachedSettings = loadSettings(context);
        }

        if (cachedSettings != null) {
            return cachedSettings.allowShownOnCopy;
        } else {
            boolean isAllowShownOnCopy = false;
            Cursor cursor = null;
            String columns[] = new String[]{
                    SettingsStore.COLUMN_ALLOW_SHOWN_ON_COPY
            };
            try {
                cursor = context.getContentResolver().query(
                        DictProvider.SETTING_URI,
                        columns, SettingsStore.COLUMN_ID + "=1",
                        null,
                        null
                );

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    isAllowShownOnCopy = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_ALLOW_SHOWN_ON_COPY)) > 0;
                }
            } catch (Exception ex) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                        "error_report_provider_key_setting");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return isAllowShownOnCopy;
        }
    }

    /**
     * Writes allow_shown_on_copy as BOOL_TRUE or BOOL_FALSE. The return value reflects only
     * whether the provider reported an updated row.
     */
    public static boolean setAllowShownOnCopy(Context context, boolean isAllowShownOnCopy) {
        boolean setSuc = false;
        ContentValues cv = new ContentValues();
        int isAllowShownOnCopyInt = isAllowShownOnCopy ? BOOL_TRUE : BOOL_FALSE;
        cv.put(SettingsStore.COLUMN_ALLOW_SHOWN_ON_COPY, isAllowShownOnCopyInt);
        int num = 0;
        try {
            num = context.getContentResolver().update(
                    DictProvider.SETTING_URI,
                    cv, SettingsStore.COLUMN_ID + "=1",
                    null
            );
        } catch (Exception ex) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                    "error_report_provider_key_setting");
        }

        if (cachedSettings != null) {
            cachedSettings.allowShownOnCopy = isAllowShownOnCopy;
        }

        if (num > 0) {
            if (cachedSettings != null) {
                cachedSettings.allowShownOnCopy = isAllowShownOnCopy;
            }
            setSuc = true;
        }
        return setSuc;
    }

    /**
     * Falls back to false, which here matches the BOOL_FALSE stored by SQL_ADD_ALLOW_KEEP_RECORD
     * and both inserts.
     */
    public static boolean isAllowKeepRecord(Context context) {
        if (cachedSettings == null) {
            cachedSettings = loadSettings(context);
        }

        if (cachedSettings != null) {
            return cachedSettings.allowKeepRecord;
        } else {
            boolean isAllowKeepRecord = false;
            Cursor cursor = null;
            String columns[] = new String[]{
                    SettingsStore.COLUMN_ALLOW_KEEP_RECORD
            };
            try {
                cursor = context.getContentResolver().query(
                        DictProvider.SETTING_URI,
                        columns, SettingsStore.COLUMN_ID + "=1",
                        null,
                        null
                );

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    isAllowKeepRecord = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_ALLOW_KEEP_RECORD)) > 0;
                }
            } catch (Exception ex) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                        "error_report_provider_key_setting");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return isAllowKeepRecord;
        }
    }

    /**
     * Writes allow_keep_record as BOOL_TRUE or BOOL_FALSE. The return value reflects only whether
     * the provider reported an updated row.
     */
    public static boolean setAllowKeepRecord(Context context, boolean isAllowKeepRecord) {
        boolean setSuc = false;
        ContentValues cv = new ContentValues();
        int isAllowKeepRecordInt = isAllowKeepRecord ? BOOL_TRUE : BOOL_FALSE;
        cv.put(SettingsStore.COLUMN_ALLOW_KEEP_RECORD, isAllowKeepRecordInt);
        int num = 0;
        try {
            num = context.getContentResolver().update(
                    DictProvider.SETTING_URI,
                    cv, SettingsStore.COLUMN_ID + "=1",
                    null
            );
        } catch (Exception ex) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                    "error_report_provider_key_setting");
        }

        if (cachedSettings != null) {
            cachedSettings.allowKeepRecord = isAllowKeepRecord;
        }

        if (num > 0) {
            if (cachedSettings != null) {
                cachedSettings.allowKeepRecord = isAllowKeepRecord;
            }
            setSuc = true;
        }
        return setSuc;
    }

    /**
     * Builds one snapshot from every column of row 1. It returns null when the row is absent or
     * any read throws, and that null sends each getter to its single-column query.
     */
    private static SettingsSnapshot loadSettings(Context context) {
        SettingsSnapshot settingsSnapshot = null;
        Cursor cursor = null;
        try {
            // A null projection requests all columns, so each getColumnIndex lookup below depends
            // on the table having that column.
            cursor = context.getContentResolver().query(
                    DictProvider.SETTING_URI,
                    null,
                    SettingsStore.COLUMN_ID + "=1",
                    null,
                    null
            );

            // With no row, the snapshot stays null and cachedSettings remains unset. The next
            // getter call therefore retries this load.
            if (cursor != null && cursor.getCount() > 0) {
                settingsSnapshot = new SettingsSnapshot();
                cursor.moveToFirst();
                settingsSnapshot.id = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_ID));
                settingsSnapshot.textSize = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_TEXT_SIZE));
                settingsSnapshot.displayMode = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_DISPLAY_MODE));
                settingsSnapshot.commonWord = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_COMMON_WORD));
                settingsSnapshot.keyboardHeight = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_KEYBOARD_HEIGHT));
                settingsSnapshot.sortType = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_SORT_TYPE));

                settingsSnapshot.mainSkin = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_MAIN_SKIN));
                // Same 9-to-16 rewrite as getMainSkin. The snapshot gets 16 directly, because
                // setMainSkin cannot patch a cache that is still null while this load runs from a
                // getter.
                if (settingsSnapshot.mainSkin == 9) {
                    settingsSnapshot.mainSkin = DEFAULT_MAIN_SKIN;
                    setMainSkin(context, DEFAULT_MAIN_SKIN);
                }

                settingsSnapshot.countStudyTotal = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_COUNT_STUDY_TOTAL));
                settingsSnapshot.studyProportion = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_STUDY_PROPORTION));
                settingsSnapshot.remindHour = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_REMIND_HOUR));
                settingsSnapshot.remindMinute = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_REMIND_MINUTE));

                // Kept as read, including null or "". Only getSdcardPath's uncached branch
                // substitutes the default path.
                settingsSnapshot.sdcardPath = cursor.getString(cursor.getColumnIndex(SettingsStore.COLUMN_SDCARD_PATH));
                // Each flag is set only when its column is positive; otherwise the field keeps
                // Java's default of false. For example, a stored 0 or a negative value leaves
                // autoDownload false.
                boolean autoDownload = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_AUTO_DOWNLOAD)) > 0;
                if (autoDownload) {
                    settingsSnapshot.autoDownload = true;
                }

                boolean recordHistory = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_RECORD_HISTORY)) > 0;
                if (recordHistory) {
                    settingsSnapshot.recordHistory = true;
                }

                boolean openNotificationBar = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_OPEN_NOTIFICATION_BAR)) > 0;
                if (openNotificationBar) {
                    settingsSnapshot.openNotificationBar = true;
                }

                boolean mainSkinFistPrompt = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_MAIN_SKIN_FIST_PROMPT)) > 0;
                if (mainSkinFistPrompt) {
                    settingsSnapshot.mainSkinFistPrompt = true;
                }

                boolean showStudyFirst = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_SHOW_STUDY_FIRST)) > 0;
                if (showStudyFirst) {
                    settingsSnapshot.showStudyFirst = true;
                }

                boolean showHwrOcr = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_SHOW_HWR_OCR)) > 0;
                if (showHwrOcr) {
                    settingsSnapshot.showHwrOcr = true;
                }

                boolean isTypeface = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_TYPEFACE)) > 0;
                if (isTypeface) {
                    settingsSnapshot.typeface = true;
                }

                boolean isRemindStudy = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_IS_REMIND_STUDY)) > 0;
                if (isRemindStudy) {
                    settingsSnapshot.remindStudy = true;
                }

                boolean isAllowPush = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_ALLOW_PUSH)) > 0;
                if (isAllowPush) {
                    settingsSnapshot.allowPush = true;
                }

                boolean isAllowPushVoice = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_ALLOW_PUSH_VOICE)) > 0;
                if (isAllowPushVoice) {
                    settingsSnapshot.allowPushVoice = true;
                }

                boolean isAllowPushVibrate = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_ALLOW_PUSH_VIBRATE)) > 0;
                if (isAllowPushVibrate) {
                    settingsSnapshot.allowPushVibrate = true;
                }

                boolean isAllowMomentsOn = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_ALLOW_MOMENTS_ON)) > 0;
                if (isAllowMomentsOn) {
                    settingsSnapshot.allowMomentsOn = true;
                }

                boolean isAllowInfoOn = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_ALLOW_INFO_ON)) > 0;
                if (isAllowInfoOn) {
                    settingsSnapshot.allowInfoOn = true;
                }

                boolean isAllowFloatingSearch = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_ALLOW_FLOATING_SEARCH)) > 0;
                if (isAllowFloatingSearch) {
                    settingsSnapshot.allowFloatingSearch = true;
                }

                boolean isAllowShownOnCopy = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_ALLOW_SHOWN_ON_COPY)) > 0;
                if (isAllowShownOnCopy) {
                    settingsSnapshot.allowShownOnCopy = true;
                }

                boolean isAllowKeepRecord = cursor.getInt(cursor.getColumnIndex(SettingsStore.COLUMN_ALLOW_KEEP_RECORD)) > 0;
                if (isAllowKeepRecord) {
                    settingsSnapshot.allowKeepRecord = true;
                }
            }
        } catch (Exception ex) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), ex.toString(), "error_report_provider",
                    "error_report_provider_key_setting");
            // Drops any half-filled snapshot, so that no getter returns fields that were never
            // read.
            settingsSnapshot = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return settingsSnapshot;
    }

    /**
     * A mutable in-memory mirror of row 1. loadSettings fills it, the getters return its fields,
     * and the setters overwrite single fields after a successful update.
     */
    private static class SettingsSnapshot {

        public int id;
        public int textSize;
        public int displayMode;
        public int commonWord;
        public boolean autoDownload;// auto download
        public boolean recordHistory;// record history
        public String sdcardPath;
        public boolean openNotificationBar;
        /**
         * Holds a MAIN_SKIN id. After loadSettings it is never 9, because that value is rewritten
         * to DEFAULT_MAIN_SKIN on load.
         */
        public int mainSkin; //main skin
        public boolean mainSkinFistPrompt; // main skin first prompt
        public boolean showHwrOcr; // show hwr ocr function or not
        public int keyboardHeight; // keyboard height
        public int sortType; // sort type
        public boolean typeface; // typeface
        /**
         * Compared with 0 by getCountStudyTotal. Only a positive value is served from here.
         */
        public int countStudyTotal; // Study Total
        public int studyProportion; // study proportion
        public boolean remindStudy; // remind study
        public int remindHour; // remind hour
        public int remindMinute; // remind minute
        public boolean showStudyFirst; // show study first
        public boolean allowPush; // is allow push
        public boolean allowPushVoice; // is allow push voice
        public boolean allowPushVibrate; // is allow push vibrate
        public boolean allowMomentsOn; // is allow moments on
        public boolean allowInfoOn; // is allow info on
        /**
         * Private, unlike the fields above, yet still read and written by SettingsStore, since an
         * enclosing class may access private members of its nested class.
         */
        private boolean allowFloatingSearch;// is allow floating search
        private boolean allowShownOnCopy;// is allow shown on copy
        private boolean allowKeepRecord;// is allow keep record

    }

}
