package com.kk.dict.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.List;

public class HanziListActivity extends BaseActivity implements View.OnClickListener, ResultCallback {

    public static final String EXTRA_WORDS = "words";

    private static final int REQUEST_WORD_LIST = 25;
    private static final int CELLS_PER_ROW = 4;
    /**
     * Columns fetched for each record; the rows show only zi and pinyin.
     */
    private static final long QUERY_FLAGS = CharQuery.flagId | CharQuery.flagZi | CharQuery.flagZipin
            | CharQuery.flagPinyin;

    private Button titleButton;
    private ListView listView;
    private TextView emptyText;
    private HanziAdapter adapter;
    private List<CharRecord> records;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String words = getIntent().getStringExtra(EXTRA_WORDS);
        // No words to look up: finish before inflating the layout.
        if (TextUtils.isEmpty(words)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_hanzi_list);
        titleButton = (Button) findViewById(R.id.hanzi_list_button_title);
        listView = (ListView) findViewById(R.id.hanzi_list_listview);
        emptyText = (TextView) findViewById(R.id.hanzi_list_empty);
        TypefaceUtils.applyBoldTypeface(this, (TextView) findViewById(R.id.hanzi_list_title));
        titleButton.setOnClickListener(this);

        // Empty until the result arrives, so the adapter starts with no rows.
        records = new ArrayList<CharRecord>();
        adapter = new HanziAdapter(this);
        listView.setAdapter(adapter);
        DataRequester.getInstance().requestWordList(REQUEST_WORD_LIST, words, QUERY_FLAGS, this);
    }

    @Override
    protected void onResume() {
        super.setDarkStatusBar(false);
        super.onResume();
        Analytics.onEvent(this, "searchresult_hanzi_list_resume");
    }

    @Override
    public void onClick(View v) {
        if (v.equals(titleButton)) {
            finish();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResult(int reqId, Object result) {
        switch (reqId) {
        case REQUEST_WORD_LIST:
            records = (List<CharRecord>) result;
            // A null result is treated as an empty list, which shows the empty text.
            if (records == null) {
                records = new ArrayList<CharRecord>();
            }
            emptyText.setVisibility(records.size() == 0 ? View.VISIBLE : View.GONE);
            adapter.notifyDataSetChanged();
            break;
        default:
            LogUtils.logUnhandledType(reqId);
            break;
        }
    }

    static class HanziAdapter extends BaseAdapter {
        final HanziListActivity activity;
        private final LayoutInflater inflater;

        HanziAdapter(HanziListActivity activity) {
            this.activity = activity;
            this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Rows are rounded up: 9 records give (9 + 3) / 4 = 3 rows, the last holding one
            // character.
            return (activity.records.size() + CELLS_PER_ROW - 1) / CELLS_PER_ROW;
        }

        @Override
        public Object getItem(int position) {
            // A view of records; the last row may hold fewer than CELLS_PER_ROW items.
            return activity.records.subList(position * CELLS_PER_ROW,
                    Math.min((position + 1) * CELLS_PER_ROW, activity.records.size()));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.hanzi_list_item, parent, false);
            }
            LinearLayout row = (LinearLayout) convertView;
            // The row layout must have at least CELLS_PER_ROW children, or getChildAt returns
            // null.
            for (int i = 0; i < CELLS_PER_ROW; i++) {
                View cell = row.getChildAt(i);
                int index = position * CELLS_PER_ROW + i;
                if (index < activity.records.size()) {
                    CharRecord record = activity.records.get(index);
                    TextView charText = (TextView) cell.findViewById(R.id.hanzi_list_item_character);
                    TextView pinyinText = (TextView) cell.findViewById(R.id.hanzi_list_item_pinyin);
                    charText.setText(record.zi);
                    pinyinText.setText(GlobalUtils.formatTagList(record.pinyin));
                    if (GlobalUtils.startsWithWordChar(record.zi)) {
                        TypefaceUtils.applyRadicalTypeface(activity, charText);
                    } else {
                        TypefaceUtils.applyTypeface(activity, charText);
                    }
                    TypefaceUtils.applyTypeface(activity, pinyinText);
                    cell.setVisibility(View.VISIBLE);
                    cell.setOnClickListener(new HanziListItemClickListener(this, record));
                } else {
                    // INVISIBLE, not GONE, keeps the empty cells' space so a short last row stays
                    // aligned with full rows.
                    cell.setVisibility(View.INVISIBLE);
                    // A recycled cell must not keep the click listener of the record it showed
                    // before.
                    cell.setOnClickListener(null);
                }
            }
            return convertView;
        }
    }
}
