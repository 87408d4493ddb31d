/*
 * Shows the characters that contain a searched character, grouped into stroke-count sections. The
 * intent supplies the character's row id, text, pinyin, radical, total strokes and chaizibishun
 * string. requestChars builds the query text from that string, and onResult turns the returned
 * records into list sections through HanziSectionBuilder. Choosing a frequency option in the list
 * calls onResultSelected, which runs the query again with a different set of characters; tapping
 * the word line opens the character's detail screen.
 */
package com.kk.dict.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.chardb.CharQuery;
import com.kk.dict.chardb.CharQuery.CharRecord;
import com.kk.dict.request.DataRequester;
import com.kk.dict.request.TaskExecutor.ResultCallback;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.TypefaceUtils;
import com.kk.dict.view.HanziListView;

import java.util.ArrayList;
import java.util.List;

public class HanziSearchResultActivity extends BaseActivity implements View.OnClickListener, ResultCallback,
        HanziListView.OnGotoAllWordClickListener {

    public static final String EXTRA_ID = "id";
    public static final String EXTRA_ZI = "zi";
    public static final String EXTRA_PINYIN = "pinyin";
    public static final String EXTRA_BUSHOU = "bushou";
    public static final String EXTRA_ZONGBIHUA = "zongbihua";
    public static final String EXTRA_CHAIZIBISHUN = "chaizibishun";

    private static final int REQUEST_WORD_LIST = 26;
    /**
     * Among the fields requested is zongbihua, which the sections are keyed on because the builder
     * is created with byBuwai false.
     */
    private static final long QUERY_FLAGS = CharQuery.flagId | CharQuery.flagZi | CharQuery.flagZipin
            | CharQuery.flagPinyin | CharQuery.flagZongbihua;

    private Button titleButton;
    private View wordLine;
    private HanziListView hanziList;

    private int rowId;
    private String zi;
    private String chaizibishun;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        rowId = intent.getIntExtra(EXTRA_ID, 0);
        zi = intent.getStringExtra(EXTRA_ZI);
        // A row id of zero or less, or an empty character, leaves nothing to show, so the screen
        // closes before any layout is set.
        if (rowId <= 0 || TextUtils.isEmpty(zi)) {
            finish();
            return;
        }
        chaizibishun = intent.getStringExtra(EXTRA_CHAIZIBISHUN);
        // requestChars splits this string at '#'. A missing or unmarked value is therefore
        // replaced by "##", which makes the query cover only the searched character.
        if (TextUtils.isEmpty(chaizibishun) || chaizibishun.indexOf('#') < 0) {
            chaizibishun = "##";
        }
        setContentView(R.layout.activity_hanzi_search_result);

        titleButton = (Button) findViewById(R.id.hanzi_search_button_title);
        wordLine = findViewById(R.id.hanzi_search_word_line);
        hanziList = (HanziListView) findViewById(R.id.hanzi_search_result_list);
        TextView titleText = (TextView) findViewById(R.id.hanzi_search_title);
        TextView wordText = (TextView) findViewById(R.id.hanzi_search_word);
        TextView infoText = (TextView) findViewById(R.id.hanzi_search_word_info);

        wordText.setText(zi);
        if (GlobalUtils.startsWithWordChar(zi)) {
            TypefaceUtils.applyRadicalTypeface(this, wordText);
        } else {
            TypefaceUtils.applyTypeface(this, wordText);
        }
        // The pinyin passes through formatTagList, and a missing stroke count shows as 0.
        infoText.setText(String.format(getString(R.string.search_hanzi_item),
                GlobalUtils.formatTagList(intent.getStringExtra(EXTRA_PINYIN)),
                intent.getStringExtra(EXTRA_BUSHOU), intent.getIntExtra(EXTRA_ZONGBIHUA, 0)));
        TypefaceUtils.applyBoldTypeface(this, titleText, infoText);
        hanziList.setTitle(String.format(getString(R.string.hanzi_search_result_list_title), zi));

        titleButton.setOnClickListener(this);
        wordLine.setOnClickListener(this);
        hanziList.setOnGotoAllWordClickListener(this);

        int promptType = hanziList.findSectionPosition(chaizibishun);
        requestChars(promptType);
    }

    @Override
    protected void onResume() {
        super.setDarkStatusBar(false);
        super.onResume();
        Analytics.onEvent(this, "searchresult_hanzi_result_resume");
    }

    @Override
    public void onClick(View v) {
        if (v.equals(titleButton)) {
            finish();
        } else if (v.equals(wordLine)) {
            Intent intent = new Intent(this, DetailActivity.class);
            intent.putExtra(DetailActivity.EXTRA_ID, rowId);
            startActivity(intent);
            Analytics.onEvent(this, "searchresult_hanzi_result_word_click");
        }
    }

    /** The searched character and those containing it, down to the frequency the prompt type shows */
    private void requestChars(int promptType) {
        // The string is split at its first and last '#'. Example: "ab#c#de" gives common "ab",
        // extended "c" and rare "de"; a minimum frequency of 1 then asks for zi followed by "abc".
        int k1 = chaizibishun.indexOf('#');
        int k2 = chaizibishun.lastIndexOf('#');
        String common = chaizibishun.substring(0, k1);
        String extended = chaizibishun.substring(k1 + 1, k2);
        String rare = chaizibishun.substring(k2 + 1);
        String text;
        switch (HanziSectionBuilder.minZipinOf(promptType)) {
        case 2:
            text = common;
            break;
        case 1:
            text = common + extended;
            break;
        default:
            text = common + extended + rare;
            break;
        }
        // The searched character comes first in the text, so it is always part of the request; the
        // reply arrives in onResult under REQUEST_WORD_LIST.
        DataRequester.getInstance().requestWordList(REQUEST_WORD_LIST, zi + text, QUERY_FLAGS, this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResult(int reqId, Object result) {
        switch (reqId) {
        case REQUEST_WORD_LIST:
            List<CharRecord> records = (List<CharRecord>) result;
            // A null result is treated as an empty list, so the list still gets its (empty)
            // sections and buttons.
            if (records == null) {
                records = new ArrayList<CharRecord>();
            }
            // Every reply rebuilds the sections, type buttons and popup entries from scratch.
            HanziSectionBuilder sections = new HanziSectionBuilder(this, records, false);
            hanziList.setTypeButtons(String.format(getString(R.string.hanzi_search_result_list_title), zi),
                    sections.typeButtons);
            hanziList.setBuwaiBihuashuInfos(sections.popupInfos);
            hanziList.setSections(sections.items);
            break;
        default:
            LogUtils.logUnhandledType(reqId);
            break;
        }
    }

    @Override
    public void onResultSelected(int type) {
        // The footer's choice becomes a new frequency threshold through minZipinOf, and the list
        // is rebuilt when the new reply arrives.
        requestChars(type);
    }
}
