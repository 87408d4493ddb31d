/*
 * Opens a phrase's detail screen, choosing between an offline screen fed by local dictionary data
 * and an online screen that gets only the query. A background task queries the primary local
 * package. If that package is unusable, has no entry, or the entry lacks an annotation that a
 * secondary local library cannot supply, the task signals the online fallback through progress and
 * returns null. Otherwise the non-null result reaches onPostExecute, which opens the local screen.
 * On either path, listener.onFinished runs on the UI thread right after the activity starts.
 */
package com.kk.dict.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.kk.dict.activity.CizuDetailActivity;
import com.kk.dict.activity.CizuOnlineDetailActivity;
import com.kk.dict.data.ciku.CikuPackageState;
import com.kk.dict.request.ciku.CizuData.CizuInfo;
import com.kk.dict.request.cizu.CizuLocalManager;
import com.kk.dict.request.cizu.CizuRecords.CiyuCizuInfo;

import java.util.ArrayList;

/**
 * 用于管理启动词组详情页的逻辑
 * 包含了检查离线包，启动离线/在线逻辑
 *
 */
public class CizuDetailLauncher {

    //词组信息查询状态监听器
    public static interface LookupListener {
        /**
         * Called once per lookup that got past argument checks, after either the online or the
         * local detail activity has been started.
         */
        void onFinished();
    }

    /**
     * Called without a null check, so it must be non-null whenever a lookup runs.
     */
    private LookupListener listener;
    private Context context;

    /**
     * The context is used later from the UI thread to build intents and start activities.
     */
    public CizuDetailLauncher(Context _context, LookupListener _listener){
        listener = _listener;
        context = _context;
    }

    /**
     * On API levels above 10, plain execute() runs tasks one at a time, so the thread pool
     * executor is chosen to let lookups run in parallel.
     */
    @SuppressLint("NewApi")
    public void startLookup(String text, int cizuType, boolean isAddNewWord) {
        final CizuLookupTask task = new CizuLookupTask(text, cizuType, isAddNewWord);
        if (Build.VERSION.SDK_INT > 10) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    @SuppressLint("NewApi")
    public void startLookupInList(ArrayList<String> wordList, int wordIndex, int cizuType, boolean isAddNewWord) {
        // An out-of-range index, including any index into an empty list, is only logged. No task
        // starts, so the listener is never called.
        if(wordIndex < 0 || wordIndex >= wordList.size()) {
            DebugUtils.logMessage("index:" +wordIndex+" list.size():"+wordList.size() );
            return  ;
        }
        // The constructor reads wordList.get(wordIndex) at once, which is why the bounds check has
        // to come first.
        final CizuLookupTask task = new CizuLookupTask(wordList, wordIndex, cizuType, isAddNewWord);
        if (Build.VERSION.SDK_INT > 10) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Returns the local entry, or null when the online screen was opened instead. Progress values
     * serve only as a signal to the UI thread.
     */
    private class CizuLookupTask extends AsyncTask<Object, Integer, CizuInfo> {

        /**
         * The only progress code handled. Any other value goes to DebugUtils.handleCode.
         */
        private static final int ONLINE_FALLBACK = 1;

        private String text;

        private int cizuType;

        private boolean addNewWord;

        /**
         * Null for single-word lookups. Both open methods add the list extras only when this is
         * set.
         */
        private ArrayList<String> wordList;

        private int listIndex;

        /**
         * Leaves wordList null and listIndex 0.
         */
        public CizuLookupTask(String text, int cizuType, boolean addNewWord) {
            this.text = text;
            this.cizuType = cizuType;
            this.addNewWord = addNewWord;
        }

        public CizuLookupTask(ArrayList<String> wordList, int wordIndex, int cizuType, boolean addNewWord) {
            this.text = wordList.get(wordIndex);
            this.cizuType = cizuType;
            this.addNewWord = addNewWord;
            this.wordList = wordList;
            this.listIndex = wordIndex;
        }

        @Override
        protected CizuInfo doInBackground(Object... params) {
            CizuInfo info = null;

            //查询本地词组释义
            if (CikuPackageState.getInstance().isAvailable() &&
                    !CikuPackageState.getInstance().isUpdating()) {
                info = CikuPackageState.getInstance().query(text, 486L);
                // A missing entry or one with empty text is treated as not found locally.
                if (info == null || TextUtils.isEmpty(info.text)) {
                    publishProgress(ONLINE_FALLBACK);
                    return null;
                }

                //注解为空，在另一个本地库中再查询一把
                if(TextUtils.isEmpty(info.zhujie)){
                    // Reached only when the primary entry has text but no annotation. If the
                    // secondary library is busy or also lacks it, the whole lookup goes online,
                    // even though a primary entry exists.
                    if (CizuLocalManager.getInstance().isAvailable() && !CizuLocalManager.getInstance().isUpdating()) {
                        final CiyuCizuInfo ciInfo = CizuLocalManager.getInstance().query(text, 6L);
                        if (ciInfo != null && !TextUtils.isEmpty(ciInfo.text) && !TextUtils.isEmpty(ciInfo.zhujie)) {
                            info.zhujie = ciInfo.zhujie;
                        } else {
                            publishProgress(ONLINE_FALLBACK);
                            return null;
                        }
                    } else {
                        publishProgress(ONLINE_FALLBACK);
                        return null;
                    }
                }
            } else {
                publishProgress(ONLINE_FALLBACK);
                return null;
            }

            return info;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread, so starting the activity and notifying the listener here is
            // allowed.
            switch (values[0].intValue()) {
                case ONLINE_FALLBACK:
                    openOnlineDetail(text, cizuType);
                    listener.onFinished();
                    break;
                default:
                    DebugUtils.handleCode(values[0].intValue());
                    break;
            }
        }

        @Override
        protected void onPostExecute(CizuInfo result) {
            super.onPostExecute(result);

            // Null means the online screen was already opened from onProgressUpdate, so nothing
            // more is done.
            if (result != null) {
                openLocalDetail(result);
                listener.onFinished();
            }
        }

        /**
         * The online screen receives only the raw query text and the requested type, not any local
         * data.
         */
        private void openOnlineDetail(String text, int cizuType) {
            final Intent intent = new Intent(context, CizuOnlineDetailActivity.class);
            intent.putExtra("text", text);
            intent.putExtra("cizu_type", cizuType);
            intent.putExtra("is_add_newword", addNewWord);
            if(wordList!= null){
                intent.putExtra("list", wordList);
                intent.putExtra("index", listIndex);
            }
            context.startActivity(intent);
        }

        private void openLocalDetail(CizuInfo info) {
            final Intent intent = new Intent(context, CizuDetailActivity.class);
            intent.putExtra("text", info.text);
            intent.putExtra("tongyici", info.tongyici);
            intent.putExtra("fanyici", info.fanyici);
            intent.putExtra("pinyin", info.pinyin);
            intent.putExtra("zhujie", info.zhujie);
            // The type comes from the local entry, not from the cizuType this task was created
            // with.
            intent.putExtra("cizu_type", info.cizuType);
            intent.putExtra("is_add_newword", addNewWord);
            if(wordList!= null){
                intent.putExtra("list", wordList);
                intent.putExtra("index", listIndex);
            }
            context.startActivity(intent);
        }
    }

}
