/*
 * Runs dictionary lookups as tasks of the TaskExecutor base. Each public request packs the
 * caller's request id and arguments into an Object array, tags it with a type code and submits it
 * together with the shared DataRunner and the caller's callback. DataRunner switches on the type,
 * unpacks the array in the same order, queries DictDatabase, and passes the result with the
 * request id to postResult. A request made without a callback is dropped before anything is
 * queued. The singleton is meant to be obtained on the UI thread; a call from another thread only
 * logs an error.
 */
package com.kk.dict.request;

import android.content.Context;
import android.os.Looper;

import com.kk.dict.chardb.CharQuery.CharRecord;
import com.kk.dict.chardb.DictDatabase;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.SuggestionUtils;
import com.kk.dict.utils.TextConverter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class DataRequester extends TaskExecutor {

    /**
     * Adapter for callers that prefer onData: the default onResult forwards the request id as what
     * and the result unchanged.
     */
    public interface OnDataListener extends ResultCallback {
        void onData(int what, Object data);

        @Override
        default void onResult(int reqId, Object result) {
            onData(reqId, result);
        }
    }

    // An instance with lazy initialization
    private static DataRequester instance;

    /**
     * Holds no fields of its own, so every submitted task can share this one runner.
     */
    private DataRunner runner = new DataRunner();

    /**
     * Task type codes. Each request method submits exactly one of them and DataRunner.execute
     * switches on it, so a new kind of request needs a code here, a case there and a build method.
     */
    private final static int TYPE_DETAIL = 1;
    private final static int TYPE_FILTERED_DETAIL = 2;
    private final static int TYPE_GROUPED_WORDS = 3;
    private final static int TYPE_RELATED = 4;
    private final static int TYPE_WORD_INFO = 5;
    private final static int TYPE_PREFIX_SEARCH = 6;
    private final static int TYPE_META = 7;
    private final static int TYPE_INDEXED = 8;
    private final static int TYPE_WORD_LIST = 9;

    /**
     * The most words joinWords puts into one suggestion.
     */
    private final static int MAX_SUGGESTION_WORDS = 3;

    /**
     * Get an instance of this requester. If it does not exist, it will create
     * a new one.
     * 
     * @return The instance called.
     */
    public static DataRequester getInstance() {
        // The thread check only logs; the method still goes on and returns the instance.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtils.error("This can only call by UI Thread!");
        }

        // Creation is not synchronized, so there is only one instance as long as every call comes
        // from the UI thread.
        if (instance == null) {
            instance = new DataRequester();
        }
        return instance;
    }

    /**
     * The character with the given code point; an empty record (rowId 0) if
     * there is none.
     */
    public void requestDetail(int reqId, int code, long flags, ResultCallback l) {
        // Without a callback the answer could not be delivered, so nothing is queued.
        if (l != null) {
            // Packed as Integer, Integer, Long; buildDetail casts them back in this order, so
            // order and boxed types must match or the cast fails when the task runs.
            Object[] arg = new Object[] {
                    reqId, code, flags
            };
            submitTask(TYPE_DETAIL, runner, arg, l);
        }
    }

    /**
     * The character with the given code point, its explanations passed
     * through TextConverter for display.
     */
    public void requestFilteredDetail(int reqId, int code, long flags, Context context, ResultCallback l) {
        if (l != null) {
            // Same layout as requestDetail; only the task type differs, and that type selects the
            // TextConverter pass.
            Object[] arg = new Object[] {
                    reqId, code, flags
            };
            submitTask(TYPE_FILTERED_DETAIL, runner, arg, l);
        }
    }

    /**
     * The other characters of each reading of the given character, at most
     * limit a reading: a LinkedHashMap from pinyin to List of CharRecord.
     */
    public void requestGroupedWords(int reqId, CharRecord record, int limit, long flags, ResultCallback l) {
        if (l != null) {
            // The CharRecord itself goes into the array, so its pinyin is read later, when the
            // task runs, not at submission.
            Object[] arg = new Object[] {
                    reqId, record, limit, flags
            };
            submitTask(TYPE_GROUPED_WORDS, runner, arg, l);
        }
    }

    /**
     * The words made with the given character, a RelatedWord for each of its
     * readings.
     */
    public void requestRelated(int reqId, String zi, long flags, ResultCallback l) {
        if (l != null) {
            Object[] arg = new Object[] {
                    reqId, zi, flags
            };
            submitTask(TYPE_RELATED, runner, arg, l);
        }
    }

    /**
     * The character counts (PinyinResult) of a pinyin without tone.
     */
    public void requestWordInfo(int reqId, String pinyin, ResultCallback l) {
        if (l != null) {
            // Only id and pinyin are packed: this lookup takes no flags.
            Object[] arg = new Object[] {
                    reqId, pinyin
            };
            submitTask(TYPE_WORD_INFO, runner, arg, l);
        }
    }

    /**
     * The characters of a pinyin without tone that have at least the given
     * zipin.
     */
    public void requestPrefixSearch(int reqId, String pinyin, int minZipin, long flags, ResultCallback l) {
        if (l != null) {
            // Layout reqId, pinyin, minZipin, flags, matched by the casts in buildPrefixSearch.
            Object[] arg = new Object[] {
                    reqId, pinyin, minZipin, flags
            };
            submitTask(TYPE_PREFIX_SEARCH, runner, arg, l);
        }
    }

    /**
     * The character counts (BihuashuEntry) of a stroke count.
     */
    public void requestMeta(int reqId, int strokes, ResultCallback l) {
        if (l != null) {
            // Only id and stroke count are packed: this lookup takes no flags.
            Object[] arg = new Object[] {
                    reqId, strokes
            };
            submitTask(TYPE_META, runner, arg, l);
        }
    }

    /**
     * The characters of a stroke count that have at least the given zipin, by
     * radical, as suggestions.
     */
    public void requestIndexed(int reqId, int strokes, int minZipin, long flags, ResultCallback l) {
        if (l != null) {
            // Layout reqId, strokes, minZipin, flags, matched by the casts in buildIndexed.
            Object[] arg = new Object[] {
                    reqId, strokes, minZipin, flags
            };
            submitTask(TYPE_INDEXED, runner, arg, l);
        }
    }

    /**
     * The characters of the given text that are in the dictionary.
     */
    public void requestWordList(int reqId, String text, long flags, ResultCallback l) {
        if (l != null) {
            // Layout reqId, text, flags, matched by the casts in buildWordList.
            Object[] arg = new Object[] {
                    reqId, text, flags
            };
            submitTask(TYPE_WORD_LIST, runner, arg, l);
        }
    }

    private class DataRunner implements TaskRunner {
        @Override
        public void execute(Task task) {
            // An unknown type is only logged; no result is posted, so that request's callback
            // never fires.
            switch (task.type) {
                case TYPE_DETAIL:
                    buildDetail(task);
                    break;
                case TYPE_FILTERED_DETAIL:
                    buildFilteredDetail(task);
                    break;
                case TYPE_GROUPED_WORDS:
                    buildGroupedWords(task);
                    break;
                case TYPE_RELATED:
                    buildRelated(task);
                    break;
                case TYPE_WORD_INFO:
                    buildWordInfo(task);
                    break;
                case TYPE_PREFIX_SEARCH:
                    buildPrefixSearch(task);
                    break;
                case TYPE_META:
                    buildMeta(task);
                    break;
                case TYPE_INDEXED:
                    buildIndexed(task);
                    break;
                case TYPE_WORD_LIST:
                    buildWordList(task);
                    break;
                default:
                    LogUtils.error(task.type);
                    break;
            }
        }

        private void buildDetail(Task task) {
            Object[] arg = (Object[]) task.argument;
            int reqId = (Integer) arg[0];
            int code = (Integer) arg[1];
            long flags = (Long) arg[2];

            CharRecord result = DictDatabase.getInstance().queryCharByCode(code, flags);
            // The record goes back with the caller's request id, so a caller with several requests
            // in flight can tell the answers apart.
            postResult(reqId, task.result, result);
        }

        private void buildFilteredDetail(Task task) {
            Object[] arg = (Object[]) task.argument;
            int reqId = (Integer) arg[0];
            int code = (Integer) arg[1];
            long flags = (Long) arg[2];

            CharRecord result = DictDatabase.getInstance().queryCharByCode(code, flags);
            // Each text field is converted only when present, so a record without explanations
            // passes through unchanged.
            if (result.zhujie != null) {
                result.zhujie = TextConverter.convert(result.zhujie);
            }
            if (result.wys != null) {
                result.wys = TextConverter.convert(result.wys);
            }
            postResult(reqId, task.result, result);
        }

        private void buildGroupedWords(Task task) {
            Object[] arg = (Object[]) task.argument;
            int reqId = (Integer) arg[0];
            CharRecord record = (CharRecord) arg[1];
            int limit = (Integer) arg[2];
            long flags = (Long) arg[3];

            LinkedHashMap<String, List<CharRecord>> result = new LinkedHashMap<String, List<CharRecord>>();
            // A character with no pinyin yields an empty map, never null.
            if (record.pinyin != null && record.pinyin.length() > 0) {
                // Readings are stored '#'-separated; e.g. "x#y" gives keys x then y in that order,
                // since LinkedHashMap keeps insertion order, and a repeated reading overwrites its
                // earlier list.
                for (String py : record.pinyin.split("#")) {
                    // One query per reading, each capped at limit.
                    result.put(py, DictDatabase.getInstance().querySameSound(record.rowId, py, limit, flags));
                }
            }
            postResult(reqId, task.result, result);
        }

        private void buildRelated(Task task) {
            Object[] arg = (Object[]) task.argument;
            int reqId = (Integer) arg[0];
            String zi = (String) arg[1];

            postResult(reqId, task.result, DictDatabase.getInstance().queryRelated(zi));
        }

        private void buildWordInfo(Task task) {
            Object[] arg = (Object[]) task.argument;
            int reqId = (Integer) arg[0];
            String pinyin = (String) arg[1];

            postResult(reqId, task.result, DictDatabase.getInstance().queryPinyin(pinyin));
        }

        private void buildPrefixSearch(Task task) {
            Object[] arg = (Object[]) task.argument;
            int reqId = (Integer) arg[0];
            String pinyin = (String) arg[1];
            int minZipin = (Integer) arg[2];
            long flags = (Long) arg[3];

            List<CharRecord> results = DictDatabase.getInstance().queryCharsByPinyin(pinyin, minZipin, flags);
            postResult(reqId, task.result, results);
        }

        private void buildMeta(Task task) {
            Object[] arg = (Object[]) task.argument;
            int reqId = (Integer) arg[0];
            int strokes = (Integer) arg[1];

            postResult(reqId, task.result, DictDatabase.getInstance().queryStrokeCounts(strokes));
        }

        private void buildIndexed(Task task) {
            Object[] arg = (Object[]) task.argument;
            int reqId = (Integer) arg[0];
            int strokes = (Integer) arg[1];
            int minZipin = (Integer) arg[2];
            long flags = (Long) arg[3];

            // Every character costs one more queryWords call, so n characters mean n + 1 database
            // queries.
            List<CharRecord> records = DictDatabase.getInstance().queryCharsByStrokes(strokes, minZipin, flags);
            List<SuggestionUtils.Suggestion> results = new ArrayList<SuggestionUtils.Suggestion>(records.size());
            for (CharRecord record : records) {
                SuggestionUtils.CharEntry entry = new SuggestionUtils.CharEntry();
                entry.character = record.zi;
                entry.radical = record.bushou;
                entry.words = joinWords(DictDatabase.getInstance().queryWords(record.zi));
                // The pinyin string fills the suggestion's meaning field.
                entry.meaning = record.pinyin;
                results.add(new SuggestionUtils.Suggestion(entry));
            }
            postResult(reqId, task.result, results);
        }

        // the first words made with a character, '#' between them
        private String joinWords(List<String> words) {
            // e.g. words a, @b, c, d give "a#b#c": a leading @ is stripped and only the first
            // three words are kept; an empty list gives "".
            StringBuilder joined = new StringBuilder();
            int count = 0;
            for (String word : words) {
                if (count >= MAX_SUGGESTION_WORDS) {
                    break;
                }
                if (count > 0) {
                    joined.append('#');
                }
                joined.append(word.startsWith("@") ? word.substring(1) : word);
                count++;
            }
            return joined.toString();
        }

        private void buildWordList(Task task) {
            Object[] arg = (Object[]) task.argument;
            int reqId = (Integer) arg[0];
            String text = (String) arg[1];
            long flags = (Long) arg[2];

            List<CharRecord> results = DictDatabase.getInstance().queryCharsIn(text, flags);
            // A new ArrayList is posted, so the callback gets a list separate from the one
            // queryCharsIn returned.
            postResult(reqId, task.result, new ArrayList<CharRecord>(results));
        }
    }

    /**
     * Private so that instances come only from getInstance.
     */
    private DataRequester() {
    }
}
