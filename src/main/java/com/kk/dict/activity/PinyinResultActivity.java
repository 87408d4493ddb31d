/*
 * Lists the characters for one pinyin key given in EXTRA_PY, grouped into sections by toned
 * pinyin. An optional EXTRA_PINYIN names the section to scroll to. Loading takes two DataRequester
 * calls: type 10 is sent from onCreate, and its PinyinResult is applied to the list, which returns
 * a selected index. That index, mapped by convertIndex, becomes the offset of a type 2 prefix
 * search, whose records buildResultItems turns into header and row items. The footer button reruns
 * the type 2 search, and a similar-pinyin tap replaces this screen with one for the other key.
 */
package com.kk.dict.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.request.DataRequester;
import com.kk.dict.request.TaskExecutor.ResultCallback;
import com.kk.dict.chardb.CharQuery.CharRecord;
import com.kk.dict.chardb.PinyinResult;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.PinyinUtils;
import com.kk.dict.utils.TypefaceUtils;
import com.kk.dict.view.PinyinListView;
import com.kk.dict.view.PinyinListView.PinyinGroup;
import com.kk.dict.view.SectionAdapter.ResultEntry;
import com.kk.dict.view.SectionAdapter.ResultItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PinyinResultActivity extends BaseActivity implements View.OnClickListener, ResultCallback, PinyinListView.FooterButtonListener {
    public static final String EXTRA_PY = "py";

    // 表示当前查的拼音在哪一个选中
    public static final String EXTRA_PINYIN = "pinyin";

    private Button titleButton;

    private PinyinListView resultList;

    /**
     * Records from the last type 2 response, which buildResultItems scans once per section.
     */
    private List<CharRecord> results;

    private String pinyinKey;

    private String selectedPinyin;

    /**
     * Index in the built rows of the header whose pinyin equals selectedPinyin. If no header
     * matches, it keeps its previous value, starting at 0.
     */
    private int scrollPosition;

    /**
     * Filled by buildResultItems with one group per toned pinyin. A group whose pinyin stays empty
     * had no matching characters; position is the index of its header in the rows.
     */
    private PinyinGroup[] pinyinSections;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pinyinKey = getIntent().getStringExtra(EXTRA_PY);
        selectedPinyin = getIntent().getStringExtra(EXTRA_PINYIN);
        // With no key, the activity finishes before setting a layout, so no request is sent and
        // the view fields stay null.
        if(TextUtils.isEmpty(pinyinKey)){
            finish();
        } else {
            setContentView(R.layout.pinyin_result_list);
            titleButton = (Button) findViewById(R.id.button_title);
            resultList = (PinyinListView) findViewById(R.id.pinyin_result_list_id);
            TypefaceUtils.applyBoldTypeface(this, (TextView) findViewById(R.id.pinyin_result_title));
            resultList.setOnFooterViewButtonClickListener(this);
            titleButton.setOnClickListener(this);
            resultList.setPinyin(pinyinKey);
            // 请求数据
            DataRequester.getInstance().requestWordInfo(10, pinyinKey, this);
            String[] similarArray = PinyinUtils.similarPinyins.get(pinyinKey);
            resultList.setSimilarPinyins(similarArray);
        }
    }

    @Override
    protected void onResume() {
        super.setDarkStatusBar(false);
        super.onResume();
        Analytics.onEvent(this, "pinyin_result_resume");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if(v.equals(titleButton)){
            finish();
        }
    }

    @Override
    public void onResult(int requestType, Object result) {
        switch(requestType){
            case 2:
                // Rows are built before the groups are handed to the list, because
                // buildResultItems is what fills pinyinSections and scrollPosition.
                results = (List<CharRecord>) result;
                List<ResultItem> rows = buildResultItems();
                // Without a selected pinyin, the list starts from the top. Otherwise it also gets
                // the selection and the header index to scroll to.
                if (TextUtils.isEmpty(selectedPinyin)) {
                    resultList.setPinyinGroups(pinyinKey, pinyinSections);
                    resultList.setItems(rows);
                } else {
                    resultList.setPinyinGroups(pinyinKey, pinyinSections, selectedPinyin);
                    resultList.setItems(rows, scrollPosition);
                }
                break;
            case 10:
                PinyinResult pinyinResult = (PinyinResult) result;
                // The index returned by the list goes through convertIndex before it is used as
                // the search offset.
                int selectIndex = resultList.applyPinyinResult(pinyinResult);
                int offset = convertIndex(selectIndex);
                DataRequester.getInstance().requestPrefixSearch(2,
                        pinyinKey, offset, 50L, this);
                break;
            default:
                LogUtils.logUnhandled(requestType);
                break;
        }
    }

    /**
     * For each toned pinyin from getTonedPinyins, which must return at most five, the size of
     * pinyinSections, this scans every record and keeps those whose '#'-separated pinyin list
     * contains it. The first match adds a type 1 header. Matches are then packed into type 2 rows
     * of up to four, so nine matches give rows of 4, 4 and 1. A character with several readings
     * appears under each section it matches.
     */
    private List<ResultItem> buildResultItems() {
        List<ResultItem> rows = new ArrayList<ResultItem>();
        pinyinSections = new PinyinGroup[5];
        String[] sectionTitles = PinyinUtils.getTonedPinyins(pinyinKey);
        for (int i = 0; i < sectionTitles.length; i++) {
            pinyinSections[i] = new PinyinGroup("");
            String py = sectionTitles[i];
            if (!TextUtils.isEmpty(py)) {
                List<ResultEntry> row = new LinkedList<ResultEntry>();
                for (CharRecord rec : results) {
                    String[] pinyins = rec.pinyin.split("#");
                    boolean contains = GlobalUtils.arrayContains(pinyins, py);
                    if (contains) {
                        // 加进去一个分割
                        if (TextUtils.isEmpty(pinyinSections[i].pinyin)) {
                            pinyinSections[i].pinyin = py;
                            pinyinSections[i].position = rows.size();
                            if (py.equals(selectedPinyin)) {
                                scrollPosition = rows.size();
                            }
                            ResultItem sectionItem = new ResultItem();
                            sectionItem.type = 1;
                            sectionItem.content = py;
                            rows.add(sectionItem);
                        }
                        // 一行最多四个
                        if (row.size() >= 4) {
                            ResultItem rowItem = new ResultItem();
                            rowItem.type = 2;
                            rowItem.content = row;
                            rows.add(rowItem);
                            row = new LinkedList<ResultEntry>();
                        }
                        ResultEntry entry = new ResultEntry();
                        // 中文字
                        entry.character = rec.zi;
                        String joinedPinyins = rec.pinyin.replace("#", ",");
                        // Moves the section's pinyin to the front of the comma list when it is not
                        // already first. For example, record "x#y" under section "y" gives "x,y",
                        // which becomes "y,x".
                        if (joinedPinyins.indexOf(py) > 0) {
                            joinedPinyins = py + "," + joinedPinyins.replace("," + py, "");
                        }
                        entry.pinyin = joinedPinyins;
                        entry.code = rec.rowId;
                        row.add(entry);
                    }
                }
                if (row.size() > 0) {
                    ResultItem rowItem = new ResultItem();
                    rowItem.type = 2;
                    rowItem.content = row;
                    rows.add(rowItem);
                }
            }
        }
        return rows;
    }

    @Override
    public void onFooterButtonClick(int selected) {
        // Uses the same offset rule as the type 10 path: the footer's selected index is mapped
        // through convertIndex.
        int offset = convertIndex(selected);
        DataRequester.getInstance().requestPrefixSearch(2,
                pinyinKey, offset, 50L, this);
    }

    @Override
    public void onSimilarPinyinClick(String pinyin) {
        // Only EXTRA_PY is passed, so the new screen has no selected pinyin. Finishing this one
        // means back does not return to it.
        Intent launcher = new Intent(this, PinyinResultActivity.class);
        launcher.putExtra(EXTRA_PY, pinyin);
        startActivity(launcher);
        finish();
        Analytics.onEventWithParam(this, "pinyin_result_similar_click",
                "pinyin_result_similar_key", pinyin);
    }

    /**
     * Maps 0 to 0 and swaps 1 and 2. Any other index is logged and gives -1, which callers still
     * pass on as the offset.
     */
    private int convertIndex(int index) {
        int result = -1;
        switch (index) {
        case 0:
            result = 0;
            break;
        case 1:
            result = 2;
            break;
        case 2:
            result = 1;
            break;
        default:
            LogUtils.logUnhandled(index);
            break;
        }
        return result;
    }
}
