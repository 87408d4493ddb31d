/*
 * Drives a dictionary search screen. Each edit of the search box is sorted into pinyin letters, a
 * single character or a multi-character word, and a QueryTask then builds a list of SearchItem
 * rows on a pool thread for ResultAdapter to render. With an empty box the screen shows search
 * history instead: it is read synchronously from SearchHistoryTable, then HistoryLoadTask adds
 * character details in the background. Background results are applied only if the box still holds
 * the text they were computed for, and the searchBusy flag keeps clicks, submits and text handling
 * from overlapping while a result is being opened. A handwriting panel is set up in onStart
 * through HwrInitTask and released in onStop; a local broadcast receiver re-runs word queries when
 * the "ciku" package download finishes.
 */
package com.kk.dict.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.request.TaskExecutor;
import com.kk.dict.request.DataRequester;
import com.kk.dict.chardb.CharQuery.CharRecord;
import com.kk.dict.chardb.DictDatabase;
import com.kk.dict.data.ciku.CikuPackageState;
import com.kk.dict.download.DictResourceHelper;
import com.kk.dict.hci.HciCloudHwrHelper;
import com.kk.dict.hci.HciCloudSysHelper;
import com.kk.dict.hci.HciConst;
import com.kk.dict.provider.SearchHistoryTable;
import com.kk.dict.provider.SearchHistoryTable.SearchHistoryItem;
import com.kk.dict.provider.SettingsStore;
import com.kk.dict.stats.Analytics;
import com.kk.dict.user.sync.HistoryManager;
import com.kk.dict.utils.CizuDetailLauncher;
import com.kk.dict.utils.CjkCharacters;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.utils.PinyinUtils;
import com.kk.dict.utils.TypefaceUtils;
import com.kk.dict.view.ConfirmDialog;
import com.kk.dict.view.FooterViewOfListView;
import com.kk.dict.view.HwrHandwriteView;
import com.kk.dict.view.HwrSettingsDialog;
import com.sinovoice.hcicloudsdk.common.hwr.HwrConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;

/**
 * 搜索主界面
 */
public class SearchActivity extends BaseActivity implements TextWatcher,
        View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        TextView.OnEditorActionListener, TaskExecutor.ResultCallback, HwrHandwriteView.OnShouxieEndListener {
    /**
     * Holds the word list fetched for one leading char of the input. QueryTask word mode reuses it
     * while the trimmed input still starts with prefix, so typing further in the same word needs
     * no new database query.
     */
    private class WordCache {
        public String prefix;
        public List<String> words;

        public WordCache(String prefix, List<String> words) {
            this.prefix = prefix;
            this.words = words;
        }
    }

    /**
     * Per-character display data copied from a CharRecord: explanation holds the record's bushou,
     * strokeCount its zongbihua and frequency its zipin. When findWordDetail finds no matching
     * record the fields stay null or 0, and getView then shows the without_content string in their
     * place.
     */
    private class WordDetail {
        public String pinyin;
        public String explanation;
        public int strokeCount;
        public int frequency;
    }

    /**
     * The meaning of data depends on type and entry.searchType: an Integer hanzi count for pinyin
     * rows, a WordDetail for single-character rows, the character String for a type 2 prompt, and
     * a List<String> of distinct characters for a type 3 prompt. entry is set only on type 1 rows
     * and is null on both prompt kinds.
     */
    class SearchItem {  // 搜索页列表中的一个元素
        public int type;  // 1, 搜索条目; 2, 词组提示; 3, 汉字提示
        public SearchHistoryItem entry;
        public Object data;

        public SearchItem(int type) {
            this.type = type;
        }
    }

    /**
     * Backs both historyList and resultList. It keeps its own list, so clearing or replacing
     * resultItems or historyItems changes nothing on screen until setItems is called again and
     * notifyDataSetChanged follows.
     */
    class ResultAdapter extends BaseAdapter {
        private List<SearchItem> items = new ArrayList<SearchItem>();
        /**
         * Row widgets of the most recently bound type 1 view. They are reassigned on every getView
         * call, so they only mean something inside one call.
         */
        private TextView searchWordText;
        private TextView pinyinText;
        private TextView explanationText;
        private TextView cizuAdapter;
        
        public ResultAdapter() {
        }

        /**
         * Copies the element references instead of keeping the caller's list. That is why every
         * caller first rebuilds its own list, then calls setItems, then notifyDataSetChanged.
         */
        public void setItems(List<SearchItem> items) {
            this.items.clear();
            for (SearchItem item : items)
                this.items.add(item);
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        /**
         * The position doubles as the id, so rows have no stable identity across setItems calls.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Picks a layout per row kind and reuses convertView only when its root id matches that
         * layout. Prompt rows (types 2 and 3) share search_list_item_prompt_line and entry rows
         * use history_item_line, so a recycled view of the wrong kind is inflated afresh. A screen
         * launched from the widget uses the transparent variants of every layout.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchItem item = items.get(position);
            TextView nameText;
            TextView detailText;
            Resources r = getResources();

            // A type 3 row lists the distinct CJK characters of a word input, collected in
            // QueryTask word mode; tapping it opens one detail page or a character list.
            if (item.type == 3) {  // 汉字提示
                if (convertView == null || (convertView.getId() != R.id.search_list_item_prompt_line)) {
                    if (fromWidget) {
                        convertView = SearchActivity.this.getLayoutInflater().inflate(
                                R.layout.search_list_item_prompt_view_transparent, null);
                    } else {
                        convertView = SearchActivity.this.getLayoutInflater().inflate(
                                R.layout.search_list_item_prompt_view, null);
                    }
                }

                nameText = (TextView) convertView.findViewById(R.id.search_list_item_prompt_name_text_id);
                detailText = (TextView) convertView.findViewById(R.id.search_list_item_prompt_text_id);
                nameText.setText(R.string.search_hanzi_prompt_name);

                @SuppressWarnings("unchecked")
                List<String> hanzi = (List<String>) item.data;
                if (hanzi == null || hanzi.size() == 0) {
                    LogUtils.unexpectedPath();
                }
                
                // Joins the characters of the list, in list order, into one string for the detail
                // line.
                String hanziUnicode = ""; 
                int count = hanzi.size();
                for (int i = 0; i < count; i++) {
                    if (i < count - 1) {
                        hanziUnicode += hanzi.get(i) + "";
                    } else {
                        hanziUnicode += hanzi.get(i);
                    }
                }
                detailText.setText(hanziUnicode);                
                              
                TypefaceUtils.applyTypeface(SearchActivity.this, nameText, detailText);
            } else if (item.type == 2) {  // 词组提示
                if (convertView == null
                        || (convertView.getId() != R.id.search_list_item_prompt_line)) {
                    // 搜索提示词
                    if (fromWidget) {
                        convertView = SearchActivity.this.getLayoutInflater().inflate(
                                R.layout.search_list_item_prompt_view_transparent, null);
                    } else {
                        convertView = SearchActivity.this.getLayoutInflater().inflate(
                                R.layout.search_list_item_prompt_view, null);
                    }
                }

                nameText = (TextView) convertView.findViewById(R.id.search_list_item_prompt_name_text_id);
                detailText = (TextView) convertView.findViewById(R.id.search_list_item_prompt_text_id);
                nameText.setText(R.string.search_cizu_prompt_name);
                detailText.setText(String.format(r.getString(R.string.search_cizu_prompt_content), item.data));

                TypefaceUtils.applyTypeface(SearchActivity.this, nameText, detailText);
            } else if (item.type == 1) {  // 搜索条目
                if (convertView == null
                        || (convertView.getId() != R.id.history_item_line)) {
                    if (fromWidget) {
                        convertView = SearchActivity.this.getLayoutInflater().inflate(R.layout.history_item_transparent, null);
                    } else {
                        convertView = SearchActivity.this.getLayoutInflater().inflate(R.layout.history_item, null);
                    }
                }

                searchWordText = (TextView) convertView.findViewById(R.id.text_search);
                pinyinText = (TextView) convertView.findViewById(R.id.text_content);
                explanationText = (TextView) convertView.findViewById(R.id.text_detail);
                cizuAdapter = (TextView) convertView.findViewById(R.id.text_cizu);
                searchWordText.setText(item.entry.keyword);

                switch (item.entry.searchType) {
                case 1:  // 拼音
                    searchWordText.setText(item.entry.keyword);
                    searchWordText.setVisibility(View.VISIBLE);
                    cizuAdapter.setVisibility(View.GONE);
                    cizuAdapter.setText("");

                    // The count line appears only when a count was loaded (by fillPinyinDetails,
                    // fillItemDetails or HistoryLoadTask) and the keyword is a full pinyin.
                    // Otherwise both detail views are hidden and cleared, so a recycled view shows
                    // no stale text.
                    if (item.data != null && PinyinUtils.isFullPinyin(item.entry.keyword)) {
                        pinyinText.setText(R.string.search_pinyin_item);
                        String hanziCountText = String.format(r.getString(R.string.search_hanzi_count),
                                ((Integer) item.data).intValue());
                        explanationText.setText(hanziCountText);
                        pinyinText.setVisibility(View.VISIBLE);
                        explanationText.setVisibility(View.VISIBLE);
                    } else {
                        pinyinText.setVisibility(View.GONE);
                        pinyinText.setText("");
                        explanationText.setVisibility(View.GONE);
                        explanationText.setText("");
                    }
                    TypefaceUtils.applyTypeface(SearchActivity.this, searchWordText, explanationText, pinyinText);
                    break;
                case 2: {  // 汉字
                    searchWordText.setText(item.entry.keyword);
                    searchWordText.setVisibility(View.VISIBLE);
                    cizuAdapter.setVisibility(View.GONE);
                    cizuAdapter.setText("");

                    // Null data means details are not loaded yet, for example right after
                    // reloadHistoryItems or after a long-press delete. The row then shows just the
                    // character until HistoryLoadTask rebinds it.
                    if (item.data == null) {
                        pinyinText.setVisibility(View.GONE);
                        pinyinText.setText("");
                    } else {          
                        String pinyinFormat = r.getString(R.string.search_hanzi_item);
                        WordDetail detail = (WordDetail) item.data;
                        // Empty pinyin or bushou, as left by findWordDetail when no record
                        // matched, is shown as the without_content string. The format takes
                        // pinyin, bushou text and stroke count in that order.
                        String pinyinTag = TextUtils.isEmpty(detail.pinyin) ? getResources().getString(R.string.without_content)
                                : detail.pinyin;
                        String parts = TextUtils.isEmpty(detail.explanation) ? getResources().getString(R.string.without_content)
                                : detail.explanation;
                        int strokeCount = detail.strokeCount;
                        String pinyinString = String.format(pinyinFormat, pinyinTag, parts, strokeCount);
                        pinyinText.setText(pinyinString);
                        pinyinText.setVisibility(View.VISIBLE);
                    }
                    explanationText.setVisibility(View.GONE);
                    explanationText.setText("");
                    // With the typeface setting on, all three views get the app typeface.
                    // Otherwise only the detail line gets the radical typeface and the other views
                    // keep their default.
                    if (SettingsStore.isTypeface(SearchActivity.this)) {
                    	TypefaceUtils.applyTypeface(SearchActivity.this, searchWordText, explanationText, pinyinText);
                    } else {
                    	TypefaceUtils.applyRadicalTypeface(SearchActivity.this, pinyinText);
                    }
                    break;
                }
                // Cases 3 to 6 are word entries. The word goes into the text_cizu view, the
                // single-character view is hidden and cleared, and the label names the kind:
                // idiom, word, related words or online word.
                case 3:  // 成语
                    cizuAdapter.setVisibility(View.VISIBLE);
                    cizuAdapter.setText(item.entry.keyword);
                    searchWordText.setText("");
                    searchWordText.setVisibility(View.GONE);
                    pinyinText.setText("");
                    pinyinText.setVisibility(View.GONE);
                    explanationText.setText(R.string.detail_chengyu);
                    explanationText.setVisibility(View.VISIBLE);
                    TypefaceUtils.applyTypeface(SearchActivity.this, cizuAdapter, explanationText);
                    break;
                case 4:  // 词语
                    cizuAdapter.setVisibility(View.VISIBLE);
                    cizuAdapter.setText(item.entry.keyword);
                    searchWordText.setText("");
                    searchWordText.setVisibility(View.GONE);
                    pinyinText.setText("");
                    pinyinText.setVisibility(View.GONE);
                    explanationText.setText(R.string.detail_ciyu);
                    explanationText.setVisibility(View.VISIBLE);
                    TypefaceUtils.applyTypeface(SearchActivity.this, cizuAdapter, explanationText);
                    break;
                case 6:  // 相关词组
                    cizuAdapter.setVisibility(View.VISIBLE);
                    cizuAdapter.setText(item.entry.keyword);
                    searchWordText.setText("");
                    searchWordText.setVisibility(View.GONE);
                    pinyinText.setText("");
                    pinyinText.setVisibility(View.GONE);
                    explanationText.setText(R.string.relevance_cizu);
                    explanationText.setVisibility(View.VISIBLE);
                    TypefaceUtils.applyTypeface(SearchActivity.this, cizuAdapter, explanationText);
                    break;
                case 5:  // 在线词语
                    cizuAdapter.setVisibility(View.VISIBLE);
                    cizuAdapter.setText(item.entry.keyword);
                    searchWordText.setText("");
                    searchWordText.setVisibility(View.GONE);
                    pinyinText.setText("");
                    pinyinText.setVisibility(View.GONE);
                    explanationText.setText(R.string.detail_ciyu_online);
                    explanationText.setVisibility(View.VISIBLE);
                    TypefaceUtils.applyTypeface(SearchActivity.this,  cizuAdapter, explanationText);
                    break;
                default:
                    LogUtils.unexpectedValue(item.entry.searchType);
                    break;
                }                
            }
            return convertView;
        }
    }

    /**
     * Computes result rows on a pool thread for one snapshot of the input. mode 1 is pinyin, 2 a
     * single character, and 3 or 4 a word. keyword is the untrimmed text the task was started for;
     * it is compared with the live box before expensive steps and again on delivery.
     */
    class QueryTask extends AsyncTask {
        private int mode;
        private String keyword;

        public QueryTask(int mode, String keyword) {
            this.mode = mode;
            this.keyword = keyword;
        }

        /**
         * Runs on the main thread and hands the list to onResultsLoaded, where stale results are
         * filtered out.
         */
        protected void onPostExecute(Object result) {
            onResultsLoaded((List<SearchItem>) result);
        }

        /**
         * Runs on a pool thread. It must not touch views except through isInputEquals, which only
         * reads the box text.
         */
        protected Object doInBackground(Object[] params) {
            return queryResults(params);
        }

        // 在另一线程执行查询
        protected List<SearchItem> queryResults(Object[] params) {
            List<SearchItem> worker = new ArrayList<SearchItem>(resultItems.size());

            switch (mode) {
            // Pinyin mode. resultItems was already filled by buildSuggestions on the main thread;
            // the task copies it into fresh SearchItems that share each entry and then loads the
            // counts.
            case 1: {  // 拼音
                try {
                    for (SearchItem item : resultItems) {
                        SearchItem entry = new SearchItem(1);
                        entry.entry = item.entry;
                        entry.data = item.data;
                        worker.add(entry);
                    }
                } catch (ConcurrentModificationException e) {  // 主线程同时更新了列表
                    worker.clear();
                    break;
                }

                // Counts are loaded only if the box still equals keyword. Otherwise the copy is
                // cleared and an empty list goes back, which onResultsLoaded ignores because the
                // input changed.
                if (isInputEquals(keyword)) {
                    worker = fillPinyinDetails(worker);
                    break;
                }
                worker.clear();
                break;
            }
            case 2: {  // 单字
                // Single-character mode reads the live inputText rather than keyword, so the
                // looked-up character is whatever the box held when inputText was last updated.
                if (GlobalUtils.getCodePointCount(keyword.trim()) <= 1) {
                    String readyLookup = SearchActivity.this.inputText.trim();
                    int unicode = GlobalUtils.getFirstCodePoint(readyLookup);
                    // A rowId above 0 marks a found record. A miss leaves worker empty, which
                    // onResultsLoaded turns into STATE_HANZI_NO_CONTENT.
                    CharRecord p = DictDatabase.getInstance().queryCharByCode(unicode, 4097L);
                    if (p.rowId > 0) {  // 根据拆字笔顺，先拼成待查字符串
                        String line;
                        try {
                            // chaizibishun holds three segments separated by '#'. For A#B#C: bush
                            // is A, withRadical is B then A, and withParts is C then B then A.
                            // parsePromptType picks which of these becomes the set of characters
                            // to look up. A value with fewer than two '#' makes substring throw,
                            // and the catch falls back to the character alone.
                            int ind = p.chaizibishun.indexOf("#");
                            int ind2 = p.chaizibishun.lastIndexOf("#");
                            String bush = p.chaizibishun.substring(0, ind);
                            String withRadical = p.chaizibishun.substring(ind + 1, ind2) + bush;
                            String withParts = p.chaizibishun.substring(ind2 + 1) + withRadical;
                            line = bush;

                            int type = FooterViewOfListView.parsePromptType(p.chaizibishun, SearchActivity.this);
                            switch (type) {
                                case 1:
                                    line = bush;
                                    break;
                                case 2:
                                    line = withRadical;
                                    break;
                                case 0:
                                    line = withParts;
                                    break;
                                default:
                                    LogUtils.unexpectedPath();
                                    break;
                            }
                            // Cuts the lookup string to its first MAX_RESULT_COUNT (20) chars,
                            // counted by char index.
                            if (GlobalUtils.getCodePointCount(line) > MAX_RESULT_COUNT) {
                                line = line.substring(0, MAX_RESULT_COUNT);
                            }
                            // Makes sure the typed character is in the lookup set. For typed X and
                            // line ABC, line becomes XABC.
                            if (line.indexOf(readyLookup) < 0) {
                                line = readyLookup + line;
                            }
                        } catch (Exception e) {
                            line = readyLookup;
                        }

                        // One batch query for every character in line. The typed character is
                        // added first and skipped inside the loop, so it appears exactly once, at
                        // index 0; openSearchItem relies on that position.
                        List<CharRecord> ncList = DictDatabase.getInstance().queryCharsIn(line, 18L);
                        if (ncList.size() > 0) {
                            SearchItem first = new SearchItem(1);
                            first.entry = new SearchHistoryItem();
                            first.entry.keyword = readyLookup;
                            first.entry.searchType = 2;
                            worker.add(first);  // 添加当前查询字
                            
                            try {
                                for (CharRecord ncci : ncList) {
                                    if (!ncci.zi.equals(readyLookup)) {
                                        SearchItem entry = new SearchItem(1);
                                        entry.entry = new SearchHistoryItem();
                                        entry.entry.keyword = ncci.zi;
                                        entry.entry.searchType = 2;
                                        worker.add(entry);
                                    }
                                }
                            } catch (ConcurrentModificationException e) {
                                worker.clear();
                                break;
                            }

                            // Details are filled only if the input is unchanged; otherwise an
                            // empty list is returned.
                            if (isInputEquals(keyword)) {
                                worker = fillCizuDetails(worker);
                            } else {
                                worker.clear();
                                break;
                            }
                            // 添加词组提示
                            SearchItem tag = new SearchItem(2);
                            tag.data = readyLookup;
                            worker.add(1, tag);  
                        }
                    }
                }
                break;
            }
            case 3:
            case 4: {  // 查词
                // Word mode runs only for 2 to MAX_INPUT_LENGTH (19) code points. Longer input
                // leaves worker empty, and onResultsLoaded then shows STATE_CIZU_TOO_LONG.
                int len = GlobalUtils.getCodePointCount(keyword.trim());
                if (len > 1 && len <= MAX_INPUT_LENGTH) {
                    if (isInputEquals(keyword)) {
                        // The cache is rebuilt when it has no prefix yet, as after onCreate, or
                        // when the input no longer starts with it. The prefix is the first char of
                        // the trimmed input. Typing XY and then XYZ reuses one query for X;
                        // switching to ZW loads the list for Z.
                        if (TextUtils.isEmpty(wordCache.prefix)
                                || !inputText.trim().startsWith(wordCache.prefix)) {
                            // 按首字缓存词库
                            if (inputText.trim().length() > 0) {
                                String prefix = inputText.trim().substring(0, 1);
                                List<String> preCache = DictDatabase.getInstance().queryWordsByFirstChar(prefix);
                                wordCache = new WordCache(prefix, preCache);
                            }
                        }

                        // Keeps cached words that contain the trimmed input anywhere and stops
                        // after MAX_RESULT_COUNT (20) matches. A leading '@' marks an idiom: it is
                        // stripped and the row gets searchType 3, while other words get 4.
                        int count = 0;
                        Iterator<String> iter = wordCache.words.iterator();
                        while (iter.hasNext()) {
                            String entry = iter.next();
                            if (entry.contains(inputText.trim())) {
                                SearchItem tag = new SearchItem(1);
                                tag.entry = new SearchHistoryItem();

                                if (entry.startsWith("@")) { // 查到成语
                                    tag.entry.keyword = entry.substring(1);
                                    tag.entry.searchType = 3;
                                } else {
                                    tag.entry.keyword = entry;
                                    tag.entry.searchType = 4;
                                }
                                ++count;
                                worker.add(tag);
                                if (count >= MAX_RESULT_COUNT) {
                                    break;
                                }
                            }
                        }
                    } else {
                        worker.clear();
                    }

                    // Moves idioms (searchType 3) ahead of other words. Collections.sort is
                    // stable, so each group keeps its cache order.
                    Collections.sort(worker, new Comparator<SearchItem>() {  // 成语排在前面
                        @Override
                        public int compare(SearchItem lhs, SearchItem rhs) {
                            if (lhs.entry.searchType == rhs.entry.searchType) {
                                return 0;
                            }
                            return lhs.entry.searchType == 3 ? -1 : 1;
                        }
                    });

                    // For CJK input the list ends up non-empty. When nothing matched, the input
                    // itself is added as a word row, and the hanzi prompt goes to index 1. With
                    // one match or none the list therefore has exactly two rows, which
                    // submitSearch opens directly.
                    if (CjkCharacters.containsCjk(keyword.trim())) {  // 查找的是汉字，把汉字提示加上
                        if (worker.size() == 0) {
                            SearchItem entry = new SearchItem(1);
                            entry.entry = new SearchHistoryItem();
                            entry.entry.searchType = 4;
                            entry.entry.keyword = keyword.trim();
                            worker.add(0, entry);  // 没有结果时，把输入本身作为词条添加到开头
                        }

                        SearchItem hanziPrompt = new SearchItem(3);
                        ArrayList<String> hanzis = new ArrayList<String>();
                        // Walks UTF-16 units and skips low surrogates, so codePointAt reads each
                        // supplementary character once. Only CJK code points are kept, without
                        // duplicates, in first-seen order: input 好好学 gives the list 好, 学.
                        for (int i = 0, n = keyword.trim().length(); i < n; i++) {
                            if (!Character.isLowSurrogate(keyword.trim().charAt(i))) {
                                int unicode = keyword.trim().codePointAt(i);
                                if (CjkCharacters.isCjk(unicode)) {
                                    String zi = GlobalUtils.codePointToString(unicode);
                                    if (!hanzis.contains(zi + "")) {
                                        hanzis.add(zi + "");
                                    }
                                } 
                            }
                        }

                        hanziPrompt.data = hanzis;
                        worker.add(1, hanziPrompt);
                    }
                }

                break;
            }
            // worker is still empty at this point, so the fill pass has no rows to process.
            default:
                worker = fillItemDetails(worker);
                break;
            }  // case

            return worker;
        }

        /**
         * Drops results whose keyword no longer equals the box. Tasks run in parallel on the pool
         * and can finish out of order, so this stops an older task from overwriting newer rows. An
         * empty list picks an empty state by mode; modes 3 and 4 compare the untrimmed code point
         * count with MAX_INPUT_LENGTH to choose between the too-long and no-content prompts.
         */
        protected void onResultsLoaded(List<SearchItem> results) {
            super.onPostExecute(results);

            if (searchInput.getText().toString().equals(keyword)) {
                resultItems = results;
                if (resultItems.size() > 0) {
                    setStateIfInputMatches(STATE_RESULTS, keyword);
                    resultAdapter.setItems(resultItems);
                    resultAdapter.notifyDataSetChanged();
                } else {
                    switch (mode) {
                    case 1: {
                        setStateIfInputMatches(STATE_PINYIN_NO_CONTENT, keyword);
                        break;
                    }
                    case 2: {
                        setStateIfInputMatches(STATE_HANZI_NO_CONTENT, keyword);
                        break;
                    }
                    case 3:
                    case 4: {
                        int length = GlobalUtils.getCodePointCount(keyword);
                        if (length > MAX_INPUT_LENGTH) {
                            setStateIfInputMatches(STATE_CIZU_TOO_LONG, keyword);
                        } else {
                            setStateIfInputMatches(STATE_CIZU_NO_CONTENT, keyword);
                        }
                        break;
                    }
                    default:
                        LogUtils.unexpectedValue(mode);
                        break;
                    }
                }
            }
        }

        // 查询并填充各item数据
        private List<SearchItem> fillItemDetails(List<SearchItem> searchItems) {
            for (SearchItem item : searchItems) {
                switch (item.entry.searchType) {
                case 1:  // 拼音，含汉字个数
                    if (PinyinUtils.isFullPinyin(item.entry.keyword)) {
                        item.data = DictDatabase.getInstance().queryPinyin(item.entry.keyword).allCount;
                    }
                    break;
                case 2:  // 汉字
                    item.data = lookupWordDetail(item.entry.keyword);
                    break;
                default:
                    LogUtils.unexpectedValue(item.entry.searchType);
                    break;
                }
            }
            return searchItems;
        }

        // 查询并填充各item数据(汉字个数)
        private List<SearchItem> fillPinyinDetails(List<SearchItem> searchItems) {
            for (SearchItem item : searchItems) {
                item.data = DictDatabase.getInstance().queryPinyin(item.entry.keyword).allCount;
            }
            return searchItems;
        }

        // 查询并填充各item数据(WordDetail)
        private List<SearchItem> fillCizuDetails(List<SearchItem> searchItems) {
            List<String> stringList = new ArrayList<String>(searchItems.size());
            List<CharRecord> pList;

            for (SearchItem item : searchItems) {
                stringList.add(item.entry.keyword);
            }
            pList = DictDatabase.getInstance().queryChars(stringList, 688L);

            for (SearchItem item : searchItems) {
                item.data = findWordDetail(item.entry.keyword, pList);
            }
            return searchItems;
        }

        /**
         * The single-character counterpart of findWordDetail, costing one database query per call.
         * formatTagList turns the record's pinyin into display text.
         */
        private WordDetail lookupWordDetail(String input) {
            WordDetail detail = new WordDetail();
            CharRecord p = DictDatabase.getInstance().queryChar(input, 688L);
            detail.pinyin = GlobalUtils.formatTagList(p.pinyin);
            detail.explanation = p.bushou;
            detail.strokeCount = p.zongbihua;
            detail.frequency = p.zipin;
            return detail;
        }

        /**
         * Linear scan in which the first record whose zi equals input wins. With no match it
         * returns a WordDetail with null strings and zero numbers.
         */
        private WordDetail findWordDetail(String input, List<CharRecord> records) {
            WordDetail detail = new WordDetail();
            for (CharRecord record : records) { 
                if (record.zi.equals(input)) {
                    detail.pinyin = GlobalUtils.formatTagList(record.pinyin);
                    detail.explanation = record.bushou;
                    detail.strokeCount = record.zongbihua;
                    detail.frequency = record.zipin;
                    break;
                }
            }
            return detail;
        }
    }

    /**
     * Adds details to the history rows that reloadHistoryItems loaded. It copies them on a pool
     * thread, queries details in one batch for character rows and counts for every other row, then
     * swaps historyItems on the main thread.
     */
    private class HistoryLoadTask extends AsyncTask {
        protected void onPostExecute(Object result) {
            onHistoryLoaded((List<SearchItem>) result);
        }

        protected Object doInBackground(Object[] params) {
            return loadHistoryItems(params);
        }

        protected List<SearchItem> loadHistoryItems(Object[] args) {
            List<SearchItem> worker = new ArrayList<SearchItem>(historyItems.size());

            try {
                // Copies share each SearchHistoryItem but start with null data. If the main thread
                // changes historyItems during the copy, an empty list is returned and
                // onHistoryLoaded shows the empty-history state.
                for (SearchItem item : historyItems) {
                    SearchItem entry = new SearchItem(1);
                    entry.entry = item.entry;
                    worker.add(entry);
                }            
            } catch (ConcurrentModificationException e) {  // 在主线程异步更新历史列表
                worker.clear();
                return worker;
            }
            
            List<String> stringList = new ArrayList<String>();
            for (SearchItem item : worker) {
                if (item.entry.searchType == 2)
                    stringList.add(item.entry.keyword);
            }
            List<CharRecord> pList;
            pList = DictDatabase.getInstance().queryChars(stringList, 688L);
            for (SearchItem item : worker) {
                // Each character row is compared with every returned record. A row with no
                // matching record keeps null data and renders without a detail line.
                if (item.entry.searchType == 2) {  // 历史记录是汉字，含拼音、部首、笔画等信息
                    for (CharRecord record : pList) { 
                        if (item.entry.keyword.equals(record.zi)) {
                            WordDetail detail = new WordDetail();
                            detail.pinyin = GlobalUtils.formatTagList(record.pinyin);
                            detail.explanation = record.bushou;
                            detail.strokeCount = record.zongbihua;
                            detail.frequency = record.zipin;
                            item.data = detail;
                        }
                    }
                } else {  // 其他历史记录只含个数信息
                    // Every non-character row, including idiom and word rows, goes through
                    // queryPinyin; only pinyin rows display the resulting count.
                    item.data = DictDatabase.getInstance().queryPinyin(item.entry.keyword).allCount;
                }
            }
            return worker;
        }

        /**
         * Runs on the main thread. It replaces historyItems outright, then shows either the list
         * or the empty-history prompt.
         */
        protected void onHistoryLoaded(List<SearchItem> result) {
            super.onPostExecute(result);

            historyItems = result;
            if (historyItems.size() > 0) {
                setViewState(STATE_HISTORY);
                historyAdapter.setItems(historyItems);
                historyAdapter.notifyDataSetChanged();
            } else {
                setViewState(STATE_EMPTY_HISTORY);
            }
        }
    }

    /**
     * Sets up the system and handwriting helpers off the main thread and reports which input UI to
     * show. The result is INPUT_MODE_DEFAULT (0) when either init call returned non-zero.
     * Otherwise it is 1 when inputMode is handwriting and 2 for any other mode.
     */
    private class HwrInitTask extends AsyncTask{
        protected void onPostExecute(Object result) {
            onHwrInitDone((Integer) result);
        }

        protected Object doInBackground(Object[] params) {
            return initHwrEngines(params);
        }
        protected Integer initHwrEngines(Object[] args) {
            // hwrConfig, sysHelper and hwrHelper are assigned here on a pool thread; onShouxieEnd
            // and onStop read them later. The code treats 0 from both init calls as success.
            hwrConfig = new HwrConfig();
            hwrConfig.parseStringConfig(HciConst.getRecogConfig());
            sysHelper = HciCloudSysHelper.getInstance();
            hwrHelper = HciCloudHwrHelper.getInstance();
            int sys_init = sysHelper.init(getApplicationContext());
            int hwr_init = hwrHelper.init(getApplicationContext(),searchInput,hwrContentLayout,hwrPromptText);
            if(sys_init == 0 && hwr_init == 0)
            {
                if(inputMode == INPUT_MODE_HWR)
                    return INPUT_MODE_HWR_RETURN;
                else
                    return INPUT_MODE_SYS_RETURN;
            }
            else
                return INPUT_MODE_DEFAULT;
        }
        /**
         * Applies the outcome on the main thread. Failure falls back to the system keyboard and
         * hides the panel. Handwriting slides the panel in and hides the keyboard. System mode
         * forces the keyboard up and offers the handwriting button only for an empty box while
         * online. In the first two outcomes the handwriting button is hidden when the device is
         * offline.
         */
        protected void onHwrInitDone(Integer result) {
            super.onPostExecute(result);
            if(result == INPUT_MODE_DEFAULT) {
                inputMode = INPUT_MODE_DEFAULT;
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                inputMethodManager.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
                hwrLayout.setVisibility(View.GONE);
                if(!NetworkUtils.isConnected(SearchActivity.this))
                    hwrButton.setVisibility(View.GONE);
            }
            else if(result == INPUT_MODE_HWR_RETURN) {
                if(!NetworkUtils.isConnected(SearchActivity.this))
                    hwrButton.setVisibility(View.GONE);
                if (hwrAvailable) {
                    if (searchInput.getText().length() == 0) {
                        sysInputButton.setVisibility(View.VISIBLE);
                    }
                    hwrLayout.setVisibility(View.VISIBLE);
                    hwrLayout.setAnimation(slideInAnimation);
                    slideInAnimation.start();
                }
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                hwrHelper.testHwr(hwrConfig);
            }
            else if(result == INPUT_MODE_SYS_RETURN){
                inputMode = INPUT_MODE_SYS_RETURN;
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                inputMethodManager.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
                if (hwrAvailable && searchInput.getText().length() == 0
                        && NetworkUtils.isConnected(SearchActivity.this)) {
                    hwrButton.setVisibility(View.VISIBLE);
                }
                sysInputButton.setVisibility(View.GONE);
                hwrLayout.setVisibility(View.GONE);
                hwrHelper.testHwr(hwrConfig);
            }
            else
                LogUtils.unexpectedValue(result);
        }
    }

    /**
     * Attached to both lists, the prompts and the content area, so a touch there dismisses the
     * keyboard. Returning false leaves the touch to the view, so scrolling and clicks still work.
     */
    private class HideKeyboardTouchListener implements View.OnTouchListener{

        public boolean onTouch(View view, MotionEvent motionEvent) {
            inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            return false;
        }
    }

    /**
     * In handwriting mode the box is made non-focusable from touch down and focusable again on
     * release or cancel, so the tap itself cannot give it focus; refreshInput runs after each
     * change. Returning false keeps the EditText's normal touch handling.
     */
    private class HwrTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (inputMode == INPUT_MODE_HWR) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    searchInput.setFocusable(false);
                    GlobalUtils.refreshInput(searchInput);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    searchInput.setFocusable(true);
                    GlobalUtils.refreshInput(searchInput);
                }
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    searchInput.setFocusable(true);
                    GlobalUtils.refreshInput(searchInput);
                }
            }
            return false;
        }
    }

    /**
     * In handwriting mode a tap on the box only restores focusability; in every other mode it
     * forces the soft keyboard up.
     */
    private class SearchClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Analytics.onEvent(SearchActivity.this, "quick_search_text_click");
            if(inputMode == INPUT_MODE_HWR) {
                searchInput.setFocusable(true);
                GlobalUtils.refreshInput(searchInput);
            }
            else {
                inputMethodManager.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
            }
        }
    }

    /**
     * Acts only on a successful "ciku" download, and only while the box holds more than one code
     * point and is not all ASCII letters, which is word input. If the package is installed and
     * current, the word query re-runs in mode 3. If it needs an update or is still not installed,
     * results are cleared and the matching prompt state is shown, and that prompt is clickable.
     */
    private class DownloadFinishedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 数据包下载完成广播
            if (intent.getAction().equals("com.kk.dict.action.broadcast_download_finished")
                    && intent.getStringExtra("param_download_resname").equals("ciku")
                    && intent.getBooleanExtra("param_download_result", false)) {
                if (GlobalUtils.getCodePointCount(SearchActivity.this.inputText.trim()) > 1
                        && !GlobalUtils.isAsciiLetters(SearchActivity.this.inputText.trim())) {
                    if (CikuPackageState.getInstance().isInstalled()) {
                        if (CikuPackageState.getInstance().needsUpdate()) {
                            resultItems.clear();
                            resultAdapter.setItems(resultItems);
                            resultAdapter.notifyDataSetChanged();
                            setStateIfInputMatches(STATE_CIZU_UPDATE, inputText);
                        } else {
                            startQueryTask(3, inputText);
                        }
                    } else {
                        resultItems.clear();
                        resultAdapter.setItems(resultItems);
                        resultAdapter.notifyDataSetChanged();
                        setStateIfInputMatches(STATE_CIZU_DOWNLOAD, inputText);
                    }
                }
            }
        }
    }

    /**
     * Caps the matches in word mode and the length of the character lookup string in
     * single-character mode.
     */
    private static final int MAX_RESULT_COUNT = 20;
    /**
     * The longest input, in code points, that word mode and submitSearch accept. buildSuggestions
     * also uses it as the number of raw pinyin rows it scans.
     */
    private static final int MAX_INPUT_LENGTH = 19;
    /**
     * Intent extras read in onCreate: the initial box text, the input mode (an int or a numeric
     * string under the same key), and whether the widget launched the screen.
     */
    public static final String EXTRA_DEFAULT_INPUT = "default_input";
    public static final String EXTRA_INPUT_MODE = "input_mode";
    public static final String EXTRA_FROM_WIDGET = "from_widget";
    public static final String EMPTY_TEXT = "";

    /**
     * Input modes. Several names share a value: INPUT_MODE_SYS, INPUT_MODE_SYS_RETURN and
     * INPUT_MODE_SYS_FROM_HWR are all 2, and INPUT_MODE_HWR and INPUT_MODE_HWR_RETURN are both 1.
     * Code that compares inputMode cannot tell names with the same value apart.
     */
    public static final int INPUT_MODE_DEFAULT = 0;
    public static final int INPUT_MODE_HWR = 1;
    public static final int INPUT_MODE_SYS = 2;
    public static final int INPUT_MODE_SYS_RETURN = 2;
    public static final int INPUT_MODE_HWR_RETURN = 1;
    public static final int INPUT_MODE_SYS_FROM_HWR = 2;
    public static final int INPUT_MODE_ALT = 3;
    
    /**
     * View states dispatched by setViewState; the values only need to be distinct from each other.
     */
    private static final int STATE_NO_RESULT = 4;
    private static final int STATE_HISTORY = 2;
    private static final int STATE_EMPTY_HISTORY = 1;
    private static final int STATE_INPUT_WITH_HISTORY = 3;
    private static final int STATE_PINYIN_NO_CONTENT = 5;
    private static final int STATE_HANZI_NO_CONTENT = 6;
    private static final int STATE_CIZU_DOWNLOAD = 7;
    private static final int STATE_CIZU_UPDATE = 8;
    private static final int STATE_CIZU_NO_CONTENT = 9;
    private static final int STATE_CIZU_TOO_LONG = 10;
    private static final int STATE_RESULTS = 11;

    private ImageView backButton;
    private EditText searchInput;
    private Button clearInputButton;
    private Button hwrButton;
    private Button sysInputButton;
    private Button doSearchButton;
    private TextView withoutHistoryPrompt;
    private TextView historyPrompt;
    private TextView deleteAllHistoryText;
    private ListView historyList;
    private View searchContent;

    /**
     * History rows behind historyList. reloadHistoryItems refills this list in place, and
     * HistoryLoadTask replaces it. It is read on pool threads and written on the main thread.
     */
    List<SearchItem> historyItems;  // 历史列表
    ResultAdapter historyAdapter;
    private ListView resultList;
    /**
     * Rows behind resultList. In pinyin mode it is filled on the main thread before the task
     * copies it; other modes replace it when results arrive.
     */
    private List<SearchItem> resultItems;  // 输入查询
    private ResultAdapter resultAdapter;
    /**
     * Untrimmed box text as of the last afterTextChanged call that ran while searchBusy was false.
     * QueryTask single-character mode and the download receiver also read it.
     */
    private String inputText;  // 搜索栏当前输入
    /**
     * Trimmed text from just before the latest edit. afterTextChanged starts no new query when the
     * trimmed new text equals it, as when a trailing space is added.
     */
    private String lastInputText;  // 搜索栏上一刻输入
    private InputMethodManager inputMethodManager;
    /**
     * Shared with QueryTask word mode, which replaces it when the leading char changes.
     */
    private WordCache wordCache;
    /**
     * Selects the transparent layouts and makes onPause finish the activity.
     */
    private boolean fromWidget;

    /**
     * Set while a search or click is opening a result. While it is set, clicks and submits are
     * ignored and afterTextChanged returns early, so inputText keeps its old value.
     */
    boolean searchBusy;  // 标识是否正在检索

    private DownloadFinishedReceiver downloadReceiver;
    
    // 手写识别
    private HciCloudSysHelper sysHelper;
    private HciCloudHwrHelper hwrHelper;
    private HwrConfig hwrConfig;
    private RelativeLayout hwrLayout;
    private LinearLayout hwrContentLayout;
    private HwrHandwriteView hwrStrokeView;
    private TextView hwrCloseText;
    private TextView hwrSettingText;
    private TextView hwrDeleteOneText;
    private TextView hwrSysInputText;
    private TextView hwrSearchText;
    private TextView hwrPromptText;
    private TranslateAnimation slideInAnimation;
    private TranslateAnimation slideOutAnimation;
    private HwrSettingsDialog settingsDialog;
    /**
     * Current input mode, compared with the INPUT_MODE_* values by the touch and click listeners,
     * by HwrInitTask and by setViewState.
     */
    private int inputMode;
    /**
     * Set in chooseInputMode when handwriting init starts. It gates showing the panel and the mode
     * buttons in onHwrInitDone and onClick.
     */
    private boolean hwrAvailable;


    private CizuDetailLauncher wordLookup;
    
    /**
     * fromWidget is read before super.onCreate so the theme and layout can be chosen from it.
     * Every listener is attached before the default input is set, so that setText already runs the
     * TextWatcher and starts the first query.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        fromWidget = getIntent().getBooleanExtra(EXTRA_FROM_WIDGET, false);
        super.onCreate(savedInstanceState);
        if (!fromWidget) {
            Analytics.onEvent(this, "notification_search_click");
            setTheme(android.R.style.Theme_NoTitleBar);
        } else {
            setTheme(R.style.Transparent);
        }

        if (fromWidget) {
            setContentView(R.layout.search_transparent);
        } else {
            setContentView(R.layout.search);
        }

        inputText = EMPTY_TEXT;
        lastInputText = EMPTY_TEXT;
        // The int extra sets the mode. If that leaves the default 0, a numeric string under the
        // same key overrides it, and the handwriting shortcut action finally forces handwriting
        // mode.
        inputMode = getIntent().getIntExtra(EXTRA_INPUT_MODE, INPUT_MODE_DEFAULT);
        if(inputMode == INPUT_MODE_DEFAULT) {
            String s = getIntent().getStringExtra(EXTRA_INPUT_MODE);
            if(!TextUtils.isEmpty(s)) {
                inputMode = Integer.valueOf(s);
            }
        }
        // 桌面快捷方式选择模式
        String action = getIntent().getAction();
        if(!TextUtils.isEmpty(action) && action.equals("com.kk.dict.widget_hrw")) {
            inputMode = INPUT_MODE_HWR;
        }
        if (fromWidget) {
            Analytics.onEvent(this, "widget_search_click");
        }
        
        backButton = (ImageView)findViewById(R.id.button_back);
        searchInput = (EditText)findViewById(R.id.edit_search_input);
        clearInputButton = (Button)findViewById(R.id.button_clear_input);
        hwrButton = (Button)findViewById(R.id.button_hwr);
        sysInputButton = (Button) findViewById(R.id.button_sys_input);
        doSearchButton = (Button)findViewById(R.id.button_do_search);

        withoutHistoryPrompt = (TextView)findViewById(R.id.text_without_history_prompt);
        historyPrompt = (TextView)findViewById(R.id.text_history_prompt);
        historyList = (ListView)findViewById(R.id.list_history);
        resultList = (ListView)findViewById(R.id.list_result);
        searchContent = findViewById(R.id.search_content_id);

    	hwrLayout = (RelativeLayout) findViewById(R.id.hwr_layout);
        hwrContentLayout = (LinearLayout) findViewById(R.id.hwr_horizontal_scrollview_content);
        hwrCloseText = (TextView) findViewById(R.id.hwr_close);
        hwrSettingText = (TextView) findViewById(R.id.hwr_setting);
        hwrStrokeView = (HwrHandwriteView) findViewById(R.id.hwr_strokeview);//手写控件
        hwrDeleteOneText = (TextView) findViewById(R.id.hwr_delete_one);
        hwrSysInputText = (TextView) findViewById(R.id.hwr_sys_input);
        hwrSearchText = (TextView) findViewById(R.id.hwr_search);
        hwrPromptText = (TextView) findViewById(R.id.hwr_input_prompt_id);
        
        sysInputButton.setOnClickListener(this);
        hwrStrokeView.setOnShouxieEndListener(this);
        hwrCloseText.setOnClickListener(this);
        hwrSettingText.setOnClickListener(this);
        hwrDeleteOneText.setOnClickListener(this);
        hwrSysInputText.setOnClickListener(this);
        hwrSearchText.setOnClickListener(this);
    	
        backButton.setOnClickListener(this); 
        searchInput.setOnEditorActionListener(this);
        searchInput.addTextChangedListener(this);
        searchInput.setOnClickListener(new SearchClickListener());
        searchInput.setOnTouchListener(new HwrTouchListener());
        clearInputButton.setOnClickListener(this);
        hwrButton.setOnClickListener(this);
        doSearchButton.setOnClickListener(this);
        withoutHistoryPrompt.setOnClickListener(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The delete-all footer sits after the history rows, at position historyItems.size().
        // onItemClick returns early for that position, and the footer's text view handles its own
        // click.
        View deleteAllHistoryLayout = null;
        if (fromWidget) {
            deleteAllHistoryLayout = inflater.inflate(R.layout.delete_all_history_button_transparent, null);
        } else {
            deleteAllHistoryLayout = inflater.inflate(R.layout.delete_all_history_button, null);
        }

        deleteAllHistoryText = (TextView)deleteAllHistoryLayout.findViewById(R.id.text_delete_all_hostory);
        deleteAllHistoryText.setOnClickListener(this);
        deleteAllHistoryText.setVisibility(View.GONE);
        historyList.addFooterView(deleteAllHistoryLayout);
        historyItems = new ArrayList<SearchItem>();
        historyAdapter = new ResultAdapter();
        historyList.setAdapter(historyAdapter);
        historyList.setOnItemClickListener(this);  // 监听历史表
        historyList.setOnItemLongClickListener(this);
        resultItems = new ArrayList<SearchItem>();
        resultAdapter = new ResultAdapter();
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener(this);  // 监听查表结果

        inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        historyList.setOnTouchListener(new HideKeyboardTouchListener());
        resultList.setOnTouchListener(new HideKeyboardTouchListener());
        withoutHistoryPrompt.setOnTouchListener(new HideKeyboardTouchListener());
        historyPrompt.setOnTouchListener(new HideKeyboardTouchListener());
        searchContent.setOnTouchListener(new HideKeyboardTouchListener());
        registerDownloadReceiver();

        // The empty prefix makes the first word query build the cache.
        wordCache = new WordCache(EMPTY_TEXT, new ArrayList<String>(0));

        // 准备手写控件打开、收起的动画
        slideInAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        // slideInAnimation moves the panel on Y from one own height below (1) to its place (0);
        // slideOutAnimation does the reverse. Both last 500 ms.
        slideInAnimation.setDuration(500);
        slideOutAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1);
        slideOutAnimation.setDuration(500);

        // 预置搜索内容
        String defaultInput = getIntent().getStringExtra(EXTRA_DEFAULT_INPUT);
        // Setting the text here fires afterTextChanged, which classifies and queries it like typed
        // input.
        if (!TextUtils.isEmpty(defaultInput)) {
            searchInput.setText(defaultInput);
        }

        wordLookup = new CizuDetailLauncher(this, new FetcherErrorHandler(this));
        TypefaceUtils.applyTypeface(this, searchInput);
        TypefaceUtils.applyBoldTypeface(this, historyPrompt, deleteAllHistoryText, 
        		hwrPromptText, (TextView)findViewById(R.id.lingyun_slogan_text));
    }
    
    /**
     * Called from onStart on every start. Handwriting needs the channel flag, the show setting and
     * a network connection. Init then runs asynchronously, and hwrAvailable is set before its
     * result arrives, so onHwrInitDone sees it as true. Otherwise the keyboard is forced up, with
     * a toast when handwriting was asked for and only the network was missing.
     */
    private void chooseInputMode() {
        if(GlobalUtils.isHwrChannelEnabled(this) && SettingsStore.isShowHwrOcr(this) && NetworkUtils.isConnected(this)) { // 手写输入可用
        	startHwrInit();
        	hwrAvailable = true;
        }
        else { // 其他使用系统输入法输入
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            inputMethodManager.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
            if(GlobalUtils.isHwrChannelEnabled(this) && SettingsStore.isShowHwrOcr(this) && inputMode == INPUT_MODE_HWR)
                Toast.makeText(SearchActivity.this, R.string.search_hwr_unavailable_hint, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Refocuses the box. If the box is empty, history is shown in two steps: a synchronous read of
     * the table, then details loaded in the background and rebound.
     */
    @Override
    protected void onResume() {
    	super.setDarkStatusBar(true);
        super.onResume();
        Analytics.onEvent(this, "search_resume");
        searchInput.requestFocus();
        if (TextUtils.isEmpty(searchInput.getText())) {
            reloadHistoryItems();  // 先从表里捞出数据
            loadHistoryAsync();  // 在 AsyncTask 里查下详细信息，再重新绑定
        }
    }
    
    /**
     * An instance launched from the widget is finished as soon as it leaves the foreground.
     */
    protected void onPause() {
        super.onPause();
        if (fromWidget) {
            finish();
        }
    }
    
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
    
    /**
     * Dispatches on the clicked view by identity. Several branches keep the mode buttons in line
     * with the panel: the handwriting button shows for an empty box while online with the panel
     * closed, and the system-input button shows for an empty box while the panel is open.
     */
    @Override
    public void onClick(View view) {
        if (view.equals(backButton)) {
            inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(),
                    0);
            finish();
        } else if (view.equals(clearInputButton)) {
            // Clearing the box fires afterTextChanged, which reloads history. When the panel is
            // open, its pending candidates are dropped as well.
            searchInput.setText(EMPTY_TEXT);
            clearInputButton.setVisibility(View.GONE);
            if(hwrAvailable) {
                if(hwrLayout.getVisibility() == View.GONE) {
                    if(searchInput.getText().length() == 0 && NetworkUtils.isConnected(this))
                        hwrButton.setVisibility(View.VISIBLE);
                    sysInputButton.setVisibility(View.GONE);
                }
                else {
                    if(!NetworkUtils.isConnected(this))
                        hwrButton.setVisibility(View.GONE);
                    if(searchInput.getText().length() == 0)
                        sysInputButton.setVisibility(View.VISIBLE);
                    hwrContentLayout.removeAllViews();
                    hwrPromptText.setVisibility(View.VISIBLE);
                }
            }
        } else if (view.equals(doSearchButton)) {
            Analytics.onEvent(this, "quick_search_search_click");
            // Empty or blank input only shows a hint. Otherwise the trimmed text goes to
            // submitSearch, the same path as the keyboard search action.
            if (TextUtils.isEmpty(inputText.trim())) {
                Toast.makeText(this, R.string.search_hint_text, Toast.LENGTH_SHORT).show();
            } else {
                submitSearch(inputText.trim());
            }
        } else if (view.equals(withoutHistoryPrompt)) {
            // withoutHistoryPrompt is clickable only in the download and update states, so this
            // branch starts or confirms the package download.
            handlePackageDownload();
        } else if (view.equals(deleteAllHistoryText)) {
            final ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(R.string.delete_search_history_all_click);
            dialog.setLeftButtonText(R.string.no);
            dialog.setRightButtonText(R.string.yes);
            dialog.setLeftButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Clears the table, rebinds the now-empty list and runs the async detail load too. The
            // empty-history state is set at once rather than waiting for that load.
            dialog.setRightButtonListener(new View.OnClickListener() {  // clean all
                @Override
                public void onClick(View view) {
                    SearchHistoryTable.clearHistory(SearchActivity.this); 
                    dialog.dismiss();
                    reloadHistoryItems();
                    historyAdapter.setItems(historyItems);
                    historyAdapter.notifyDataSetChanged();
                    loadHistoryAsync();
                    setViewState(STATE_EMPTY_HISTORY);
                }
            });
            dialog.show();
            Analytics.onEvent(this, "search_clear_history_click");
        } else if (view.equals(hwrButton)){  // 手写
            // Switches to handwriting: hides the keyboard, keeps it hidden through the soft-input
            // mode and slides the panel in.
            inputMode = INPUT_MODE_HWR;
            if(!NetworkUtils.isConnected(this))
                hwrButton.setVisibility(View.GONE);
            if(searchInput.getText().length() == 0)
                sysInputButton.setVisibility(View.VISIBLE);
            hwrLayout.setVisibility(View.VISIBLE);
            hwrLayout.setAnimation(slideInAnimation);
            slideInAnimation.start();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(),
                    0);
        } else if(view.equals(hwrCloseText)){
            // Closes the panel. Setting the box to its own text fires the TextWatcher, but for
            // non-blank text lastInputText equals the trimmed text, so no new query starts. The
            // cursor then moves to the end.
            inputMode = INPUT_MODE_SYS_FROM_HWR;
            hwrLayout.setVisibility(View.GONE);
            hwrLayout.setAnimation(slideOutAnimation);
            slideOutAnimation.start();
            if(searchInput.getText().length() == 0) {
                if(NetworkUtils.isConnected(this))
                    hwrButton.setVisibility(View.VISIBLE);
                sysInputButton.setVisibility(View.GONE);
            }
            String text=searchInput.getText().toString();
            searchInput.setText(text);
            GlobalUtils.refreshInput(searchInput);
            searchInput.setSelection(text.length());
        } else if(view.equals(hwrSettingText)){  // 手写设置窗口
            settingsDialog = new HwrSettingsDialog(this);
            settingsDialog.show();
        } else if(view.equals(hwrDeleteOneText)){  // 删除一个字
            // Drops the current candidates and removes the last char of the box, a single UTF-16
            // unit. The edit fires afterTextChanged as usual.
            hwrContentLayout.removeAllViews();
            hwrPromptText.setVisibility(View.VISIBLE);
            int len;
            Editable edit = searchInput.getText();

            len = edit.length();
            if ( len > 0 ) {
                edit.delete(len - 1, len);
            }
        } else if(view.equals(hwrSysInputText)){
            // Leaves handwriting the same way as the close button, but also forces the keyboard up
            // and keeps it visible through the soft-input mode.
            inputMode = INPUT_MODE_SYS_FROM_HWR;
            searchInput.setFocusable(true);
            hwrLayout.setVisibility(View.GONE);
            hwrLayout.setAnimation(slideOutAnimation);
            slideOutAnimation.start();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            inputMethodManager.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
            String text=searchInput.getText().toString();
            searchInput.setText(text);
            searchInput.setSelection(text.length());
            if (searchInput.getText().length() == 0) {
                if (NetworkUtils.isConnected(this))
                    hwrButton.setVisibility(View.VISIBLE);
                sysInputButton.setVisibility(View.GONE);
            }
        } else if (view.equals(sysInputButton)) {
            // Leaves handwriting for the system keyboard. INPUT_MODE_SYS has the same value as the
            // INPUT_MODE_SYS_FROM_HWR that the other exit buttons set.
            inputMode = INPUT_MODE_SYS;
            searchInput.setFocusable(true);
            hwrLayout.setVisibility(View.GONE);
            hwrLayout.setAnimation(slideOutAnimation);
            slideOutAnimation.start();
            sysInputButton.setVisibility(View.GONE);
            if(searchInput.getText().length() == 0 && NetworkUtils.isConnected(this))
                hwrButton.setVisibility(View.VISIBLE);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            inputMethodManager.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
        }else if(view.equals(hwrSearchText)){
            if (TextUtils.isEmpty(inputText.trim())) {
                Toast.makeText(this, R.string.search_hint_text, Toast.LENGTH_SHORT).show();
            } else {
                submitSearch(inputText.trim());
            }
        }
    }
    
    // 根据行数，获取列表记录
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (searchBusy) {
            return;
        }

        SearchItem item = null;
        if (inputText.length() > 0) {
            if (resultItems.size() <= position) {
                return;   // 下面对索引的操作，UI保护
            }
            item = resultItems.get(position); // 打开查词结果
        } else {
            if (historyItems.size() <= position) {
                return;
            }
            item = historyItems.get(position);  // 从历史列表获取
        }

        searchBusy = true;

        if (item.type == 3) {  // 汉字提示
            if (item.data == null) {
                searchBusy = false;
                return;
            }

            @SuppressWarnings("unchecked")
            List<String> words = (List<String>) item.data;
            if (words == null || words.size() == 0) {
                searchBusy = false;
                return;
            }

            // One character opens its detail page by code point and, when history recording is on,
            // is added through HistoryManager. Several characters open a list screen with the
            // List's toString text, such as [好, 学].
            if (words.size() == 1) {
                Intent detailListIntent = new Intent(this, DetailActivity.class);
                detailListIntent.putExtra(DetailActivity.EXTRA_ID,
                        GlobalUtils.getFirstCodePoint(words.get(0)));
                startActivity(detailListIntent);
                if (SettingsStore.isRecordHistory(this)) {
                    HistoryManager.getInstance(this).addHistory(words.get(0), EMPTY_TEXT, 0, 4);
                }
            } else if (words.size() > 1) {
                Intent detailListIntent = new Intent(this, HanziListActivity.class);
                detailListIntent.putExtra("words", item.data.toString());
                startActivity(detailListIntent);
            } 

            searchBusy = false;
            Analytics.onEvent(this, "search_content_click_hanzi");
        } else if (item.type == 2) {  // 词组提示
            if (item.data == null) {
                searchBusy = false;
                return;
            }

            // The prompt's character opens the related-words screen with type 3, the same extras
            // that openCizuResult sends.
            Intent detailListIntent = new Intent(this, CizuResultActivity.class);
            detailListIntent.putExtra("input", item.data.toString());
            detailListIntent.putExtra("type", 3);
            startActivity(detailListIntent);
            
            searchBusy = false;
            Analytics.onEvent(this, "search_content_click_cizu");
        } else if (item.type == 1) {  // 搜索条目
            if (item.entry == null || TextUtils.isEmpty(item.entry.keyword)) {
                searchBusy = false;
                return;
            }

            // Pinyin rows open the pinyin result screen and are recorded with searchType 1 when
            // history recording is on.
            if (item.entry.searchType == 1) {  // 拼音
                if (item.entry.keyword.contains("")) {
                    item.entry.keyword = item.entry.keyword.replace("", "");
                }
                Intent pinyinSearchIntent = new Intent(this, PinyinSearchResultActivity.class);
                pinyinSearchIntent.putExtra("search", item.entry.keyword);
                startActivity(pinyinSearchIntent);
                if (SettingsStore.isRecordHistory(this)) {
                    SearchHistoryTable.addSearch(this, item.entry.keyword, 1);
                }

                searchBusy = false;
            } else if (item.entry.searchType == 2) {  // 汉字
                openSearchItem(position, item);
                searchBusy = false;
            } else if (item.entry.searchType == 3) {  // 成语
                // autoLaunch is true only when the click came from search results rather than
                // history. startLookup gets 2 for idioms and 1 for words and online words.
                boolean autoLaunch = inputText.length() > 0;
                wordLookup.startLookup(item.entry.keyword, 2, autoLaunch);
                recordSearch(item.entry.keyword, 3);
            } else if (item.entry.searchType == 4 || item.entry.searchType == 5) {  // 词语、在线词语
                boolean autoLaunch = inputText.length() > 0;
                wordLookup.startLookup(item.entry.keyword, 1, autoLaunch);
                recordSearch(item.entry.keyword, item.entry.searchType);
            } else if (item.entry.searchType == 6) {  // 相关词组
                openCizuResult(item.entry.keyword);
                searchBusy = false;
            }

            if (inputText.length() > 0) {
                Analytics.onEvent(this, "search_content_click");
            } else {
                Analytics.onEvent(this, "search_history_click");
            }
        }

        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    /**
     * Opens a character row. In results, position 0 is the typed character, which QueryTask
     * single-character mode always puts first: it is queried again by code point, DetailActivity
     * gets the record's rowId, and both history stores are updated. Other result rows and history
     * rows pass the code point and open only when details were loaded, and history clicks update
     * only SearchHistoryTable.
     */
    private void openSearchItem(int position, SearchItem item) {
        // 如果搜索栏里有内容
        if (inputText.length() > 0) {
            int unicodeFirst = 0;
            if (position == 0) {
                unicodeFirst = GlobalUtils.getFirstCodePoint(item.entry.keyword);
                CharRecord p = DictDatabase.getInstance().queryCharByCode(unicodeFirst, 51L);
                
                // 进入DetailActivity
                Intent detailIntent = new Intent(this, DetailActivity.class);
                detailIntent.putExtra(DetailActivity.EXTRA_ID, p.rowId);
                startActivity(detailIntent);

                if (SettingsStore.isRecordHistory(this)) {
                    SearchHistoryTable.addSearch(this, p.zi, 2);
                    HistoryManager.getInstance(this).addHistory(p.zi, p.pinyin, p.zipin, 4);
                }
            } else {
                WordDetail detail = (WordDetail) item.data;
                if (detail != null) {
                    unicodeFirst = GlobalUtils.getFirstCodePoint(item.entry.keyword);
                    Intent detailIntent = new Intent(this, DetailActivity.class);
                    detailIntent.putExtra(DetailActivity.EXTRA_ID, unicodeFirst);
                    startActivity(detailIntent);
                    
                    if (SettingsStore.isRecordHistory(this)) {
                        HistoryManager.getInstance(this).addHistory(item.entry.keyword,
                                detail.pinyin, detail.frequency, 4);
                        SearchHistoryTable.addSearch(this, item.entry.keyword, 2);
                    }
                }
            }
        } else {
            int unicodeFirst = GlobalUtils.getFirstCodePoint(item.entry.keyword);

            WordDetail detail = (WordDetail) item.data;
            if (detail != null) {
                Intent detailIntent = new Intent(this, DetailActivity.class);
                detailIntent.putExtra(DetailActivity.EXTRA_ID,
                        unicodeFirst);
                startActivity(detailIntent);
                
                if (SettingsStore.isRecordHistory(this)) {
                    SearchHistoryTable.addSearch(this, item.entry.keyword, 2);
                }
            }
        }
    }

    /**
     * Handles only the keyboard search action. Returning true marks the action consumed;
     * submitSearch returns false after opening pinyin results and true in every other case.
     */
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean result = false;

        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (TextUtils.isEmpty(inputText.trim())) {
                Toast.makeText(this, R.string.search_hint_text, Toast.LENGTH_SHORT).show();
                result = true;
            } else {
                result = submitSearch(inputText.trim());
            }
        }

        return result;
    }

    /**
     * Saved before each edit so afterTextChanged can skip edits that only change surrounding
     * whitespace, such as ma to ma followed by a space.
     */
    public void beforeTextChanged(CharSequence text, int start, int before,
            int count) {
        lastInputText = text.toString().trim();  // 先保存好改变前的搜索栏状态
    }

    public void onTextChanged(CharSequence text, int start, int before,
            int count) {
    }
    
    /**
     * Routes each edit. Blank input clears the results and shows history or the no-result prompt.
     * Letters-only input starts mode 1, one code point starts mode 2 and anything longer starts
     * mode 4: ma goes to 1, 好 to 2 and 你好 to 4. Empty input reloads history. While searchBusy is
     * set the edit is ignored entirely.
     */
    public void afterTextChanged(Editable text) {
        TypefaceUtils.applyTypeface(this, searchInput);
        if (searchBusy) {  // 正在检索时不处理
            return;
        }

        inputText = text.toString();  // 更新当前搜索栏状态
        if (inputText.length() > 0) {  // 输入搜索状态
            if (TextUtils.isEmpty(inputText.trim())) {  // 只输入了空白
                resultItems.clear();
                resultAdapter.setItems(resultItems);
                resultAdapter.notifyDataSetChanged();
                if (historyItems.size() > 0) {
                    setStateIfInputMatches(STATE_INPUT_WITH_HISTORY, inputText);
                } else {
                    setStateIfInputMatches(STATE_NO_RESULT, inputText);
                }
            } else if (!lastInputText.equals(inputText.trim())) {
                if (GlobalUtils.isAsciiLetters(inputText.trim())) {  // 拼音
                    // resultItems must be assigned before startQueryTask, because mode 1 copies it
                    // on the pool thread.
                    resultItems = buildSuggestions(inputText.trim().toLowerCase());
                    startQueryTask(1, inputText);
                } else if (GlobalUtils.getCodePointCount(inputText.trim()) == 1) {  // 单字查
                    startQueryTask(2, inputText);
                } else {  // 查词
                    startQueryTask(4, inputText);
                }
            }
        } else {  // 未输入搜索状态
            resultItems.clear();  // 未输入，先清空查词列表（UI保护）
            reloadHistoryItems();  // 先把记录加载上
            loadHistoryAsync();  // 异步加载详细信息
        }
    }

    // 单字详情查询完成
    @Override
    public void onResult(int requestId, Object result) {
        switch (requestId) {
        case 4: {
            CharRecord record = (CharRecord) result;
            if (record.rowId > 0) {
                if (SettingsStore.isRecordHistory(this)) {
                    SearchHistoryTable.addSearch(this, record.zi, 2);
                }
                Intent intent = new Intent(this, HanziSearchResultActivity.class);
                intent.putExtra(HanziSearchResultActivity.EXTRA_ID, record.rowId);
                intent.putExtra(HanziSearchResultActivity.EXTRA_ZI, record.zi);
                intent.putExtra("pinyin", record.pinyin);
                intent.putExtra("bushou", record.bushou);
                intent.putExtra(HanziSearchResultActivity.EXTRA_ZONGBIHUA, record.zongbihua);
                intent.putExtra("zipin", record.zipin);
                intent.putExtra("chaizibishun", record.chaizibishun);
                startActivity(intent);
                inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                Analytics.onEvent(this, "search_hanzi_lookup");
            } else {
                Toast.makeText(this, R.string.search_without_result, Toast.LENGTH_SHORT).show();
                Analytics.onEvent(this, "search_error_char_lookup");
            }
            searchBusy = false;
            break;
        }
        default:
            LogUtils.unexpectedValue(requestId);
            break;
        }
    }

    /**
     * Tasks and the receiver go through this method so that a state computed for an older input is
     * not applied once the box has changed.
     */
    private void setStateIfInputMatches(int state, String input) {
        String current = searchInput.getText().toString();
        if (current.equals(input)) {
            setViewState(state);
        }
    }

    /**
     * Each state sets the clear button, the mode buttons, the prompt text and which list is
     * visible with its adapter; in most states the hidden list also loses its adapter. The prompt
     * text is clickable only in STATE_CIZU_DOWNLOAD and STATE_CIZU_UPDATE.
     */
    private void setViewState(int state) {  // 根据不同情况切换界面
        switch (state) {
        case STATE_HISTORY:
            clearInputButton.setVisibility(View.GONE);
            // In the history states the handwriting button appears only when the panel is closed,
            // the input mode is not the default, the box is empty and the device is online.
            if(hwrLayout.getVisibility() == View.GONE && inputMode != INPUT_MODE_DEFAULT) {
                if(searchInput.getText().length() == 0 && NetworkUtils.isConnected(this))
                    hwrButton.setVisibility(View.VISIBLE);
                sysInputButton.setVisibility(View.GONE);
            }
            withoutHistoryPrompt.setVisibility(View.GONE);
            withoutHistoryPrompt.setClickable(false);
            historyPrompt.setVisibility(View.VISIBLE);
            deleteAllHistoryText.setVisibility(View.VISIBLE);
            historyList.setVisibility(View.VISIBLE);
            historyList.setAdapter(historyAdapter);
            resultList.setVisibility(View.GONE);
            resultList.setAdapter(null);
            break;
        case STATE_EMPTY_HISTORY:
            clearInputButton.setVisibility(View.GONE);
            if(hwrLayout.getVisibility() == View.GONE && inputMode != INPUT_MODE_DEFAULT) {
                if(searchInput.getText().length() == 0 && NetworkUtils.isConnected(this))
                    hwrButton.setVisibility(View.VISIBLE);
                sysInputButton.setVisibility(View.GONE);
            }
            withoutHistoryPrompt.setVisibility(View.VISIBLE);
            withoutHistoryPrompt.setText(R.string.without_search_history_prompt);
            TypefaceUtils.applyBoldTypeface(this, withoutHistoryPrompt);
            withoutHistoryPrompt.setClickable(false);
            historyPrompt.setVisibility(View.GONE);
            deleteAllHistoryText.setVisibility(View.GONE);
            historyList.setVisibility(View.GONE);
            historyList.setAdapter(null);
            resultList.setVisibility(View.GONE);
            resultList.setAdapter(null);
            break;
        case STATE_INPUT_WITH_HISTORY:
            clearInputButton.setVisibility(View.VISIBLE);
            sysInputButton.setVisibility(View.GONE);
            if(!NetworkUtils.isConnected(this))
                hwrButton.setVisibility(View.GONE);
            withoutHistoryPrompt.setVisibility(View.GONE);
            withoutHistoryPrompt.setClickable(false);
            historyPrompt.setVisibility(View.VISIBLE);
            deleteAllHistoryText.setVisibility(View.VISIBLE);
            historyList.setVisibility(View.VISIBLE);
            historyList.setAdapter(historyAdapter);
            resultList.setVisibility(View.GONE);
            resultList.setAdapter(null);
            break;
        case STATE_NO_RESULT:
            clearInputButton.setVisibility(View.VISIBLE);
            sysInputButton.setVisibility(View.GONE);
            if(!NetworkUtils.isConnected(this))
                hwrButton.setVisibility(View.GONE);
            withoutHistoryPrompt.setText(R.string.without_search_history_prompt);
            TypefaceUtils.applyBoldTypeface(this, withoutHistoryPrompt);
            withoutHistoryPrompt.setVisibility(View.VISIBLE);
            withoutHistoryPrompt.setClickable(false);
            historyPrompt.setVisibility(View.GONE);
            deleteAllHistoryText.setVisibility(View.GONE);
            historyList.setVisibility(View.GONE);
            historyList.setAdapter(null);
            resultList.setVisibility(View.GONE);
            break;
        case STATE_PINYIN_NO_CONTENT:
            clearInputButton.setVisibility(View.VISIBLE);
            sysInputButton.setVisibility(View.GONE);
            if(!NetworkUtils.isConnected(this))
                hwrButton.setVisibility(View.GONE);
            withoutHistoryPrompt.setText(R.string.without_search_input_pinyin_not_content_prompt);
            TypefaceUtils.applyBoldTypeface(this, withoutHistoryPrompt);
            withoutHistoryPrompt.setVisibility(View.VISIBLE);
            withoutHistoryPrompt.setClickable(false);
            historyPrompt.setVisibility(View.GONE);
            deleteAllHistoryText.setVisibility(View.GONE);
            historyList.setVisibility(View.GONE);
            historyList.setAdapter(null);
            resultList.setVisibility(View.GONE);
            resultList.setAdapter(null);
            break;
        case STATE_HANZI_NO_CONTENT:
            clearInputButton.setVisibility(View.VISIBLE);
            sysInputButton.setVisibility(View.GONE);
            if(!NetworkUtils.isConnected(this))
                hwrButton.setVisibility(View.GONE);
            withoutHistoryPrompt.setText(R.string.without_search_input_hanzi_not_content_prompt);
            TypefaceUtils.applyBoldTypeface(this, withoutHistoryPrompt);
            withoutHistoryPrompt.setVisibility(View.VISIBLE);
            withoutHistoryPrompt.setClickable(false);
            historyPrompt.setVisibility(View.GONE);
            deleteAllHistoryText.setVisibility(View.GONE);
            historyList.setVisibility(View.GONE);
            historyList.setAdapter(null);
            resultList.setVisibility(View.GONE);
            resultList.setAdapter(null);
            break;
        case STATE_CIZU_DOWNLOAD:
            clearInputButton.setVisibility(View.VISIBLE);
            sysInputButton.setVisibility(View.GONE);
            if(!NetworkUtils.isConnected(this))
                hwrButton.setVisibility(View.GONE);
            withoutHistoryPrompt.setText(R.string.without_search_input_cizu_database_download_prompt);
            TypefaceUtils.applyBoldTypeface(this, withoutHistoryPrompt);
            withoutHistoryPrompt.setVisibility(View.VISIBLE);
            withoutHistoryPrompt.setClickable(true);
            historyPrompt.setVisibility(View.GONE);
            deleteAllHistoryText.setVisibility(View.GONE);
            historyList.setVisibility(View.GONE);
            historyList.setAdapter(null);
            resultList.setVisibility(View.GONE);
            resultList.setAdapter(null);
            break;
        case STATE_CIZU_UPDATE:
            clearInputButton.setVisibility(View.VISIBLE);
            sysInputButton.setVisibility(View.GONE);
            if(!NetworkUtils.isConnected(this))
                hwrButton.setVisibility(View.GONE);
            withoutHistoryPrompt.setText(R.string.without_search_input_cizu_database_update_prompt);
            TypefaceUtils.applyBoldTypeface(this, withoutHistoryPrompt);
            withoutHistoryPrompt.setVisibility(View.VISIBLE);
            withoutHistoryPrompt.setClickable(true);
            historyPrompt.setVisibility(View.GONE);
            deleteAllHistoryText.setVisibility(View.GONE);
            historyList.setVisibility(View.GONE);
            historyList.setAdapter(null);
            resultList.setVisibility(View.GONE);
            resultList.setAdapter(null);
            break;
        case STATE_CIZU_NO_CONTENT:
            clearInputButton.setVisibility(View.VISIBLE);
            sysInputButton.setVisibility(View.GONE);
            if(!NetworkUtils.isConnected(this))
                hwrButton.setVisibility(View.GONE);
            withoutHistoryPrompt.setText(R.string.without_search_input_cizu_not_content_prompt);
            TypefaceUtils.applyBoldTypeface(this, withoutHistoryPrompt);
            withoutHistoryPrompt.setVisibility(View.VISIBLE);
            withoutHistoryPrompt.setClickable(false);
            historyPrompt.setVisibility(View.GONE);
            deleteAllHistoryText.setVisibility(View.GONE);
            historyList.setVisibility(View.GONE);
            historyList.setAdapter(null);
            resultList.setVisibility(View.GONE);
            resultList.setAdapter(null);
            break;
        case STATE_CIZU_TOO_LONG:
            clearInputButton.setVisibility(View.VISIBLE);
            sysInputButton.setVisibility(View.GONE);
            if(!NetworkUtils.isConnected(this))
                hwrButton.setVisibility(View.GONE);
            withoutHistoryPrompt.setText(R.string.without_search_input_cizu_too_long_prompt);
            TypefaceUtils.applyBoldTypeface(this, withoutHistoryPrompt);
            withoutHistoryPrompt.setVisibility(View.VISIBLE);
            withoutHistoryPrompt.setClickable(false);
            historyPrompt.setVisibility(View.GONE);
            deleteAllHistoryText.setVisibility(View.GONE);
            historyList.setVisibility(View.GONE);
            historyList.setAdapter(null);
            resultList.setVisibility(View.GONE);
            resultList.setAdapter(null);
            break;
        case STATE_RESULTS:
            clearInputButton.setVisibility(View.VISIBLE);
            sysInputButton.setVisibility(View.GONE);
            if(!NetworkUtils.isConnected(this))
                hwrButton.setVisibility(View.GONE);
            withoutHistoryPrompt.setVisibility(View.GONE);
            withoutHistoryPrompt.setClickable(false);
            historyPrompt.setVisibility(View.GONE);
            deleteAllHistoryText.setVisibility(View.GONE);
            historyList.setVisibility(View.GONE);
            historyList.setAdapter(null);
            resultList.setVisibility(View.VISIBLE);
            resultList.setAdapter(resultAdapter);
            break;
        default:
            LogUtils.unexpectedValue(state);
            break;
        }
    }

    /**
     * A synchronous read on the main thread. Rows start with null data, which HistoryLoadTask
     * fills later. With the typeface setting off, entries for which startsWithWordChar is true are
     * left out.
     */
    final void reloadHistoryItems() {
        List<SearchHistoryItem> searchItems = null;
        historyItems.clear();

        searchItems = SearchHistoryTable.getHistory(this);
        for (SearchHistoryItem entry : searchItems) {
            if (!GlobalUtils.startsWithWordChar(entry.keyword) || SettingsStore.isTypeface(this)) {
                SearchItem item = new SearchItem(1);
                item.entry = entry;
                item.data = null;
                historyItems.add(item);
            }
        }
    }

    /**
     * For valid pinyin this returns the input itself, then the getMatchedPinyins and
     * getExpandedPinyins results, all as searchType 1 rows with duplicate keywords removed. Only
     * the first MAX_INPUT_LENGTH (19) raw rows are scanned, so 25 raw rows with 2 repeats among
     * the first 19 give 17 rows. Invalid pinyin returns an empty list, which ends in
     * STATE_PINYIN_NO_CONTENT.
     */
    private List<SearchItem> buildSuggestions(String input) {  // 根据拼音生成搜索提示
        List<SearchItem> rawSets = new ArrayList<SearchItem>();

        if (PinyinUtils.isValidPinyin(input)) {  // 根据拼音查
            SearchItem entry = new SearchItem(1);
            entry.entry = new SearchHistoryItem();
            if (input.contains("")) {
                input = input.replace("", "");
            }
            entry.entry.keyword = input;
            entry.entry.searchType = 1;
            rawSets.add(entry);

            List<String> hzPinyins = PinyinUtils.getMatchedPinyins(input);
            for (String pinyin : hzPinyins) {
                SearchItem hanzi = new SearchItem(1);
                hanzi.entry = new SearchHistoryItem();
                hanzi.entry.keyword = pinyin;
                hanzi.entry.searchType = 1;
                rawSets.add(hanzi);
            }
            
            List<String> hzInputs = PinyinUtils.getExpandedPinyins(input);
            for (String pinyin : hzInputs) {
                SearchItem hanzi = new SearchItem(1);
                hanzi.entry = new SearchHistoryItem();
                hanzi.entry.keyword = pinyin;
                hanzi.entry.searchType = 1;
                rawSets.add(hanzi);
            }

            List<SearchItem> wordSets = new ArrayList<SearchItem>();
            int size = rawSets.size();
            for (int i = 0; i < size; i++) {
                if (i == MAX_INPUT_LENGTH) {
                    break;
                }
                SearchItem newItem = rawSets.get(i);
                if (!containsWord(wordSets, newItem.entry.keyword)) {
                    wordSets.add(newItem);
                }
            }

            return wordSets;
        }
        
        return rawSets;
    }

    /**
     * A linear keyword match; the list it scans never holds more than 19 rows.
     */
    private boolean containsWord(List<SearchItem> wordSets, String input) {
        for (SearchItem item : wordSets) {
            if (item.entry.keyword.equals(input)) {
                return true;
            }
        }

        return false;
    }
    
    /**
     * Handles an explicit search. Letters-only input opens pinyin results if it is valid, and
     * shows a toast if not. One code point opens details directly when the list is the character
     * plus its prompt; otherwise it requests the record asynchronously and leaves searchBusy set
     * until onResult. More than 19 code points shows a toast. Word input opens the single match
     * when the list has two rows, shows a toast for an empty list, and otherwise opens the
     * related-words screen for the whole input.
     */
    private boolean submitSearch(String searchWord) { // 主动搜索（Enter，或查询按钮）
        boolean result = true;

        if (!searchBusy) {
            searchBusy = true;

            if (GlobalUtils.isAsciiLetters(searchWord)) {
                String keyword = searchWord.toLowerCase();
                if (PinyinUtils.isValidPinyin(keyword)) {  // 拼音有效，展示
                    if (keyword.contains("")) {
                        keyword = keyword.replace("", "");
                    }

                    if (SettingsStore.isRecordHistory(this)) {
                        SearchHistoryTable.addSearch(this, keyword, 1);
                    }

                    Intent pinyinSearchIntent = new Intent(this, PinyinSearchResultActivity.class);
                    pinyinSearchIntent.putExtra("search", keyword);
                    startActivity(pinyinSearchIntent);
                    Analytics.onEvent(this, "search_pinyin_lookup");
                    searchBusy = false;
                    inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    result = false;
                } else {
                    Toast.makeText(this, R.string.search_pinyin_not_exist, Toast.LENGTH_SHORT).show();
                    Analytics.onEvent(this, "search_error_pinyin_lookup");
                    searchBusy = false;
                }
            } else {
                int count = GlobalUtils.getCodePointCount(searchWord);
                if (count == 1) {
                    // 当输入字与提示匹配时，优先使用提示中的详细信息
                    if (resultItems.size() == 2) {
                        SearchItem temp = resultItems.get(0);
                        if (temp != null && temp.entry != null
                                && !TextUtils.isEmpty(temp.entry.keyword)
                                && temp.entry.searchType == 2) {
                            WordDetail detail = (WordDetail) temp.data;
                            if (detail != null) {
                                openDetailWithRecord(temp.entry.keyword, detail);
                                searchBusy = false;
                                return result;
                            }
                        }
                    }

                    // Otherwise the record is fetched by code point under request id 4, which
                    // onResult handles.
                    int unicodeFirst = GlobalUtils.getFirstCodePoint(searchWord);
                    DataRequester.getInstance().requestDetail(4,
                            unicodeFirst, 4787L, this);
                } else if (count > MAX_INPUT_LENGTH) {
                    // 搜索内容不能超过19个字
                    Toast.makeText(this, R.string.search_input_max_prompt_text,
                            Toast.LENGTH_SHORT).show();
                    searchBusy = false;
                } else {  // 超过一个字符，查词
                    boolean autoLaunch = true;
                    inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

                    // 输入的词与搜索提示的第一项匹配时优先打开
                    if (resultItems.size() == 2) {
                        SearchItem temp = resultItems.get(0);
                        // Idiom rows (searchType 3) are looked up with type 2 and all others with
                        // 1, the same mapping as onItemClick.
                        int type = temp.entry.searchType != 3 ? 1 : 2;
                        wordLookup.startLookup(temp.entry.keyword, type, autoLaunch);
                        recordSearch(temp.entry.keyword, temp.entry.searchType);
                    } else if (resultItems.size() == 0) { // 没有结果
                        Toast.makeText(this, R.string.search_without_result, Toast.LENGTH_SHORT).show();
                        searchBusy = false;
                    } else {  // 打开词组结果
                        openCizuResult(inputText.trim());
                        searchBusy = false;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Opens the related-words screen for input with type 3. Related-words rows and word searches
     * with more than two result rows use it.
     */
    private void openCizuResult(String input) {
        Intent cizuListIntent = new Intent(SearchActivity.this, CizuResultActivity.class);
        cizuListIntent.putExtra("input", input);
        cizuListIntent.putExtra("type", 3);
        startActivity(cizuListIntent);
    }
    
    private void openCizuOnlineDetail(String keyword, int cizuType) {
        Intent intent = new Intent(this, CizuOnlineDetailActivity.class);
        intent.putExtra("text", keyword);
        intent.putExtra("cizu_type", cizuType);
        intent.putExtra("is_add_newword", true);
        startActivity(intent);
    }
    
    /**
     * Opens a character detail page by code point and records the character in both stores.
     * recordSearch checks the history setting itself; the HistoryManager call is checked here.
     */
    private void openDetailWithRecord(String keyword, WordDetail detail) {
        Intent detailListIntent = new Intent(SearchActivity.this, DetailActivity.class);
        detailListIntent.putExtra(DetailActivity.EXTRA_ID, GlobalUtils.getFirstCodePoint(keyword));
        startActivity(detailListIntent);

        recordSearch(keyword, 2);

        if (SettingsStore.isRecordHistory(this)) {
            HistoryManager.getInstance(this).addHistory(
                    keyword, detail.pinyin,
                    detail.frequency,
                    4);
        }
    }

    private void recordSearch(String input, int searchType) {
        boolean isRecord = SettingsStore.isRecordHistory(SearchActivity.this);
        if (isRecord) {
            SearchHistoryTable.addSearch(SearchActivity.this, input, searchType);
        }
    }
    
    /**
     * A running download only has its auto-download flag cleared and a toast shown. Mobile data is
     * checked before general connectivity, so a mobile connection always asks for confirmation
     * first, while other connections start the download directly when there is enough space.
     */
    private void handlePackageDownload() {
        if (DictResourceHelper.isDownloading("ciku")) {  // 正在下载
            DictResourceHelper.clearAutoDownload("ciku");
            Toast.makeText(this, R.string.package_downloading_search_page, Toast.LENGTH_SHORT).show();
        } else {
            if (NetworkUtils.isMobileConnected(this)) {  // 使用移动网络时先确认
                showConfirmDialog(R.string.mobiledata_download_ciku_package);
            } else if (NetworkUtils.isConnected(this)) {
                if (!DictResourceHelper.isDownloading("ciku")
                        && GlobalUtils.checkDownloadSpace(this, "ciku")) {
                    DictResourceHelper.download(this, "ciku", false);
                    Toast.makeText(this, R.string.package_download_start, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * At the moment of confirming, the confirm button checks connectivity and whether a download
     * is already running again, then starts the download if there is enough space.
     */
    private void showConfirmDialog(int dialogText) {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(dialogText);
        dialog.setLeftButtonText(R.string.no);
        dialog.setRightButtonText(R.string.yes);
        dialog.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                boolean isDownloading = DictResourceHelper.isDownloading("ciku");

                if (NetworkUtils.isConnected(SearchActivity.this)) {
                    if (!isDownloading) {
                        if (GlobalUtils.checkDownloadSpace(SearchActivity.this, "ciku")) {
                            DictResourceHelper.download(SearchActivity.this, "ciku", false);
                        }                                   
                    }
                } else {
                    Toast.makeText(SearchActivity.this, R.string.without_network_to_download,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }
    
    /**
     * Above GINGERBREAD_MR1, AsyncTask.execute runs tasks one at a time, so the pool executor is
     * used to let history loading, handwriting init and queries run side by side. Older levels
     * fall back to execute.
     */
    @SuppressLint("NewApi")
    private void loadHistoryAsync() {
        HistoryLoadTask task = new HistoryLoadTask();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }
    
    @SuppressLint("NewApi")
    private void startHwrInit()
    {
        HwrInitTask task = new HwrInitTask();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * A new task starts on every qualifying edit, and earlier ones keep running. onResultsLoaded
     * discards their results once the input has changed.
     */
    @SuppressLint("NewApi")
    private void startQueryTask(int mode, String keyword) {  // 开启一个异步查询任务
        QueryTask task = new QueryTask(mode, keyword);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Registered on historyList only. Positions outside historyItems, such as the footer, return
     * false so the long press is not consumed. A delete rebinds rows from a synchronous reload, so
     * they show without details until the next HistoryLoadTask.
     */
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean result = false;

        if (position >= 0 && position < historyItems.size()) {
            final SearchItem item = historyItems.get(position);
            final ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(R.string.delete_search_history_item_longclick);
            dialog.setLeftButtonText(R.string.no);
            dialog.setRightButtonText(R.string.yes);
            dialog.setLeftButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();  // do nothing
                }
            });

            dialog.setRightButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchHistoryTable.removeSearch(SearchActivity.this, item.entry.keyword);
                    dialog.dismiss();
                    reloadHistoryItems();
                    historyAdapter.setItems(historyItems);
                    historyAdapter.notifyDataSetChanged();
                }
            });
            dialog.show();
            result = true;
        }

        return result;
    }

    // 判断搜索栏内容是否与串内容一致
    private boolean isInputEquals(String keyword) {
        boolean result = false;
        Editable editable = searchInput.getText();
        try {
            if (editable.toString().equals(keyword)) {
                result = true;
            }   
        } catch (IndexOutOfBoundsException e) {
            StackTraceElement[] stack = new Throwable().getStackTrace();
            StackTraceElement s = stack[0];
            Analytics.reportError(s.getFileName() + ":" + s.getLineNumber(), "Children thread query value is :" + keyword,
                    "error_report_activity", "error_report_activity_key");
        }

        return result;
    }

    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy, so it
     * receives only in-app broadcasts, for the whole life of the activity.
     */
    private void registerDownloadReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.kk.dict.action.broadcast_download_finished");
        downloadReceiver = new DownloadFinishedReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, intentFilter);
    }
    
    /**
     * Releases the recognition helpers on every stop. onStart runs chooseInputMode again, which
     * sets them up anew when handwriting is available.
     */
    protected void onStop() {
        if(hwrHelper != null)
        	hwrHelper.release();
        if(sysHelper != null)
        	sysHelper.release();
    	super.onStop();
    }
    
    protected void onStart() {
        chooseInputMode();
        super.onStart();
    }
    
    @Override
    protected void onDestroy() {
        if (downloadReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

	/**
	 * Called when the handwriting view reports finished strokes: they go to the recogniser and the
	 * canvas is cleared. hwrHelper and hwrConfig are assigned only by HwrInitTask, so strokes that
	 * arrive earlier raise a NullPointerException that is dropped, and in that case the canvas is
	 * not cleared.
	 */
	@Override
	public void onShouxieEnd() {
		try {
			hwrHelper.startHwr(hwrConfig, hwrStrokeView.getStroke());
			hwrStrokeView.clearStroke();
		} catch (NullPointerException npe) {

		}
	}
}
