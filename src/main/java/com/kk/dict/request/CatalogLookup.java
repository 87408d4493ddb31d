/*
 * Queues three kinds of catalog lookup against AccountManager2 and hands each answer to postResult
 * along with the caller's source value. Each public load method packs its parameters into an
 * Object array and submits it with a type code, the one shared handler and the callback. The
 * handler switches on the type code and unpacks the array by position, so each packing order must
 * match its handler's reads.
 */
package com.kk.dict.request;

import android.os.Looper;

import com.kk.dict.request.catalog.AccountManager2;
import com.kk.dict.request.catalog.bean.CatalogInfo;
import com.kk.dict.request.material.entry.EntryItem;
import com.kk.dict.activity.MaterialCatalogActivity;
import com.kk.dict.utils.Entity;
import com.kk.dict.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class CatalogLookup extends TaskExecutor {
    private final static int LOOKUP_ENTRIES = 1;
    private final static int LOOKUP_TEXT_LIST = 2;
    private final static int LOOKUP_TEXT_AT = 3;

    private static CatalogLookup instance = null;

    /**
     * One handler serves every task type; the type code, not a separate runner, picks the work.
     */
    private CatalogLookupHandler handler = new CatalogLookupHandler();

    private CatalogLookup() {

    }

    /**
     * Lazily creates the single instance on the first call. A call off the main thread is only
     * logged, not refused, and still gets the instance.
     */
    public static CatalogLookup getInstance() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtils.log("This can only call by UI Thread!");
        }

        if (instance == null) {
            instance = new CatalogLookup();
        }

        return instance;
    }

    /**
     * With a null callback nothing is submitted, so the request is dropped without any sign to the
     * caller.
     */
    public void loadCatalogEntries(int source, EntryItem entry, long uriFlag,
            ResultCallback callback) {
        if (null != callback) {
            Object argument[] = new Object[] {
                    source, entry, uriFlag
            };
            submitTask(LOOKUP_ENTRIES, handler, argument, callback);
        }
    }

    public void loadCatalogTextList(int source, String word, int cataId,
            long uriFlag, ResultCallback callback) {
        if (null != callback) {
            Object argument[] = new Object[] {
                    source, word, cataId, uriFlag
            };
            submitTask(LOOKUP_TEXT_LIST, handler, argument, callback);
        }
    }

    public void loadCatalogTextAt(int source, String word, int position,
            ResultCallback callback) {
        if (null != callback) {
            Object argument[] = new Object[] {
                    source, word, position
            };
            submitTask(LOOKUP_TEXT_AT, handler, argument, callback);
        }
    }

    private class CatalogLookupHandler implements TaskRunner {
        @Override
        public void execute(Task task) {
            switch (task.type) {
                case LOOKUP_ENTRIES:
                    handleEntries(task);
                    break;

                case LOOKUP_TEXT_LIST:
                    handleTextList(task);
                    break;

                case LOOKUP_TEXT_AT:
                    handleTextAt(task);
                    break;

                // An unknown type code is only logged; no result is posted from here for that
                // task.
                default:
                    LogUtils.log(task.type);
                    break;
            }
        }

        private void handleTextAt(Task task) {
            Object argument[] = (Object[]) task.argument;
            int source = (Integer)argument[0];
            String word = (String)argument[1];
            int position = (Integer)argument[2];
            
            String current = AccountManager2.getInstance().getTextAt(word, position);
            postResult(source, task.result, current);
        }

        private void handleTextList(Task task) {
            Object argument[] = (Object[]) task.argument;
            int source = (Integer)argument[0];
            String word = (String)argument[1];
            int cataId = (Integer)argument[2];
            // The Long cast holds because loadCatalogTextList takes uriFlag as a long. If that
            // parameter were an int, it would box to Integer and this cast would throw
            // ClassCastException.
            long uriFlag = (Long)argument[3];
            
            List<Entity.WordEntity> list = AccountManager2.getInstance().getTextList(word, cataId, uriFlag);
            postResult(source, task.result, list);
        }

        private void handleEntries(Task task) {
            Object argument[] = (Object[]) task.argument;
            int source = (Integer)argument[0];
            EntryItem entry = (EntryItem)argument[1];
            long uriFlag = (Long)argument[2];
            
            // Each catalog from getCatalogs is paired with the same entry into a CatalogItem,
            // keeping the order the catalogs came back in. No catalogs gives an empty list, which
            // is still posted.
            List<CatalogInfo> catalogList = AccountManager2.getInstance().getCatalogs(entry.id, uriFlag);
            List<MaterialCatalogActivity.CatalogItem> list = new ArrayList<MaterialCatalogActivity.CatalogItem>();
            for (CatalogInfo catalog : catalogList) {
                list.add(new MaterialCatalogActivity.CatalogItem(entry, catalog));
            }

            postResult(source, task.result, list);
        }
    }

}
