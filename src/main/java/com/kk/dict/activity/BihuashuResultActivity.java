/*
 * Lists the characters for one stroke count in a HanziListViewOfBihuashu, grouped under radical
 * headers. onCreate reads the count from the intent and calls DataRequester.requestMeta. The case
 * 24 branch of onResult takes the returned BihuashuEntry, maps the list's position for it through
 * convertResultType and calls requestIndexed. That call's List<Suggestion> result arrives in case
 * 23, where buildListItems turns it into header and row items. onResultSelected repeats the
 * indexed request with a newly chosen position.
 */
package com.kk.dict.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.request.TaskExecutor.ResultCallback;
import com.kk.dict.request.DataRequester;
import com.kk.dict.data.table.BihuashuTable.BihuashuEntry;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.SuggestionUtils;
import com.kk.dict.utils.SuggestionUtils.Suggestion;
import com.kk.dict.utils.TypefaceUtils;
import com.kk.dict.view.HanziListViewOfBihuashu;
import com.kk.dict.view.SectionAdapter;
import com.kk.dict.view.SectionAdapter.ResultEntry;
import com.kk.dict.view.SectionAdapter.ResultItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class BihuashuResultActivity extends BaseActivity implements View.OnClickListener, ResultCallback,
        HanziListViewOfBihuashu.OnGotoAllWordListener {

    public static final String EXTRA_NUMBER = "number";
    public static final String EXTRA_NUMBER_WORD = "number_word";
    
    private Button titleButton;
    private HanziListViewOfBihuashu hanziList;
    /**
     * Built from the intent extras; its number drives every data request and the choice of title.
     */
    private SuggestionUtils.NumberSuggestion query;
    private List<Suggestion> hanziInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        
        // The count normally arrives as an int extra. A numeric string under the same key is also
        // accepted, so "12" gives 12, and 0 means none was found.
        int num = getIntent().getIntExtra(EXTRA_NUMBER, 0);
        if (num == 0) {
            String value = getIntent().getStringExtra(EXTRA_NUMBER);
            if (!TextUtils.isEmpty(value)) {
                num = Integer.valueOf(value);
            } 
        }
        if (num == 0) {
            finish();
        } else {
            setContentView(R.layout.bihuashu_result_list);
            String text = getIntent().getStringExtra(EXTRA_NUMBER_WORD);
            query = new SuggestionUtils.NumberSuggestion(text, num);
            
            titleButton = (Button)findViewById(R.id.bihuashu_button_title);
            hanziList = (HanziListViewOfBihuashu)findViewById(R.id.bihuashu_result_list_listview_id);
            TypefaceUtils.applyBoldTypeface(this, (TextView)findViewById(R.id.bihuashu_title));
            hanziList.setOnGotoAllWordClickListener(this);
            titleButton.setOnClickListener(this);
            
            DataRequester.getInstance().requestMeta(24, query.number, this);
    		
            // A count of 32 shows the fixed zongbihaushu_more_text title; any other count shows
            // the text from the intent.
            if (query.number == 32){
            	hanziList.setTitle(R.string.zongbihaushu_more_text);
            } else {
    		      hanziList.setTitle((CharSequence)query.text);
            }
        }
    }
    
    @Override
	protected void onResume() {
	    super.setDarkStatusBar(false);
		super.onResume();
		Analytics.onEvent(this, "bihua_result_resume");
	}
	
	@Override
	protected void onPause() {		
		super.onPause();
	}

	@Override
    public void onResult(int type, Object result) {
        switch (type) {
        case 23:
            // Stored in hanziInfos for buildListItems to iterate. buildListItems also replaces the
            // list's popup infos.
            hanziInfos = (List<Suggestion>)result;
            List<SectionAdapter.ResultItem> list = buildListItems();
            hanziList.setSections(list);
            break;
        case 24:
            BihuashuEntry entry = (BihuashuEntry)result;
            // The index that findPosition returns for the entry is remapped before use; any index
            // convertResultType does not handle becomes -1.
            int position = convertResultType(hanziList.findPosition(entry));
            DataRequester.getInstance().requestIndexed(23, query.number, position, 
                    1203L, this);
            break;
        default:
            LogUtils.logUnhandledType(type);
            break;
        }
    }
    
    /**
     * Maps 0 to 0 and swaps 1 and 2, so index 1 becomes request position 2 and index 2 becomes 1.
     * Any other value is logged and returns -1.
     */
    private int convertResultType(int position) {
        switch (position) {
        case 0:
            position = 0;
            break;
        case 1:
            position = 2;
            break;
        case 2:
            position = 1;
            break;
        default:
            LogUtils.logUnhandledType(position);
            position = -1;
            break;
        }
        return position;
    }

    @Override
    public void onClick(View v) {
        if (v.equals(titleButton)) {
            finish();
        } 
    }
    
    // Groups the characters by radical: a header row per radical, then rows of at most four characters
    private List<SectionAdapter.ResultItem> buildListItems() {
        List<SectionAdapter.ResultItem> resultList = new ArrayList<SectionAdapter.ResultItem>();
        ArrayList<HashMap<String, Object>> itemInfos = new ArrayList<HashMap<String, Object>>();
        List<ResultEntry> list = new LinkedList<ResultEntry>();
        
        String bushouTemplate = getResources().getString(R.string.bushou_bu);
        // Starting from an empty string makes the first suggestion open a header when its radical
        // is non-empty. Trace: radicals A, A, B give header A, row [A1, A2], header B, row [B1].
        // Five characters of one radical give a header, a row of four and a row of one.
        String lastRadical = "";
        for (Suggestion suggestion : hanziInfos) {
            String radical = suggestion.entry.radical;
            if (!radical.equals(lastRadical)) {
                if (list.size() > 0) {
                    ResultItem item = new ResultItem();
                    item.type = 2;
                    item.content = list;
                    resultList.add(item);
                    list = new LinkedList<ResultEntry>();
                }
                
                HashMap<String, Object> itemMap = new HashMap<String, Object>();
                itemMap.put("word", radical);
                // Records resultList.size() before the header is added, which is the index the
                // header is about to take. For the second radical, after header A and one row, it
                // is 2.
                itemMap.put("number", resultList.size());
                itemInfos.add(itemMap);
                
                ResultItem item = new ResultItem();
                item.type = 1;
                // Radicals longer than one character are shown as they are; a single character is
                // wrapped in the bushou_bu format string.
                if (radical.length() > 1) {
                    item.content = radical;
                } else {
                    item.content = String.format(bushouTemplate, radical);
                }
                resultList.add(item);
            }
            // A row is closed when it already holds four entries and another character of the same
            // radical arrives, so rows never exceed four.
            if (list.size() >= 4){
                ResultItem item = new ResultItem();
                item.type = 2;
                item.content = list;
                resultList.add(item);
                list = new LinkedList<ResultEntry>();
            }
            ResultEntry e = new ResultEntry();
            e.character = suggestion.entry.character;
            // Words stored with '#' separators are shown comma-separated, so "a#b" becomes "a,b".
            e.words = suggestion.entry.words.replace("#", ",");
            e.meaning = suggestion.entry.meaning;
            list.add(e);
            lastRadical = radical;
        }
        // The last row is never flushed inside the loop, so it is added here. An empty hanziInfos
        // yields an empty list and no popup entries.
        if (list.size() > 0) {
            ResultItem item = new ResultItem();
            item.type = 2;
            item.content = list;
            resultList.add(item);
        }
        
        hanziList.setPopupWindowItemInfos(itemInfos);
        
        return resultList;
    }

    @Override
    public void onResultSelected(int whichStorke) {
        // Uses the same mapping as onResult, so a selected index of 1 requests position 2.
        int position = convertResultType(whichStorke);
        DataRequester.getInstance().requestIndexed(23, query.number, position, 
                1203L, this);
    }

}
