/*
 * Shows the dictionary entries related to one input word, split across four tabs: all matches,
 * those starting with the word, those ending with it, and the rest. onCreate reads the word and a
 * result type from the intent, then builds a ResultSection for each tab (list, header count,
 * watermark, adapter) before starting LoadResultsTask, because the task's onPostExecute writes
 * straight into those sections. The task queries DictDatabase off the main thread and turns the
 * returned strings into ResultItems. It splits them across the sections, and groupIntoRows packs
 * each section into rows of one to four word buttons by length. Tapping a word passes it to
 * CizuDetailLauncher.
 */
package com.kk.dict.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.chardb.DictDatabase;
import com.kk.dict.provider.SearchHistoryTable;
import com.kk.dict.provider.SettingsStore;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.CizuDetailLauncher;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.TypefaceUtils;
import com.kk.dict.view.FooterViewOfCizu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CizuResultActivity extends BaseActivity implements View.OnClickListener {
	public static final String EXTRA_INPUT = "input";
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_CIZU_ARRAY = "cizu_array";
	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_WORD = 1;
	public static final int TYPE_CHENGYU = 2;
	public static final int TYPE_CIZU = 3;

	/**
	 * Share of the screen height that the empty space under a tab's list must reach before its
	 * watermark is shown; see WatermarkVisibilityRunnable.
	 */
	private static final double WATERMARK_RATIO = 0.25;

	/**
	 * 如果词语长度不超过此阈值, 每行显示四个 ,
	 */
	private static final int MAX_LEN_QUAD = 3;

	/**
	 * 如果词语长度不超过此阈值, 每行显示三个 ,
	 */
	private static final int MAX_LEN_TRIPLE = 5;

	/**
	 * 如果词语长度不超过此阈值, 每行显示双个 ,
	 */
	private static final int MAX_LEN_PAIR = 8;

	/**
	 * Number of items packed into a row by each branch of groupIntoRows, and the matching case in
	 * ResultAdapter.getView.
	 */
	private static final int QUAD_SIZE = 4;
	private static final int TRIPLE_SIZE = 3;
	private static final int PAIR_SIZE = 2;
	private static final int SINGLE_SIZE = 1;

	// View
	private TextView titleText;
	private Button backButton;
	private TextView searchText;
	private Button allTabButton;
	private Button startTabButton;
	private Button endTabButton;
	private Button middleTabButton;
	private FooterViewOfCizu footerView;

	// Data
	private String inputWord;
	/**
	 * One of the TYPE_ constants; it selects how LoadResultsTask filters the query results and
	 * which title is shown.
	 */
	private int resultType;
	/**
	 * Data for the four tabs. Each item is placed in allSection first, then copied into the start,
	 * end and middle sections by how it relates to inputWord.
	 */
	private ResultSection allSection;
	private ResultSection startSection;
	private ResultSection endSection;
	private ResultSection middleSection;
	/**
	 * Set when a word button starts a lookup; while it is true, further word taps are ignored by
	 * WordClickListener. It is never reset in this class.
	 */
	boolean searching;
	/**
	 * Format string that receives each section's item count for its header text.
	 */
	private String countFormat;

	/**
	 * Created at the end of onCreate. Word buttons only exist once the task has delivered rows on
	 * the main thread, which is after onCreate returns, so this is set before any tap can reach
	 * it.
	 */
	private CizuDetailLauncher lookupHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ciyu_result);

		inputWord = getIntent().getStringExtra(EXTRA_INPUT);
		// A missing int extra leaves TYPE_DEFAULT, which triggers the string fallback below.
		resultType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_DEFAULT);

		if (resultType == TYPE_DEFAULT) {
			// The type may also be passed as a string extra
			String legacyString = getIntent().getStringExtra(EXTRA_TYPE);
			if (!TextUtils.isEmpty(legacyString)) {
				// A non-numeric string here makes Integer.valueOf throw NumberFormatException, and
				// a string of "0" still leaves TYPE_DEFAULT.
				resultType = Integer.valueOf(legacyString);
			}
		}

		// Without a word or a known type there is nothing to query, so the activity closes before
		// any views, footer or receiver are set up; onDestroy copes with that through its null
		// check.
		if (TextUtils.isEmpty(inputWord) || (resultType == TYPE_DEFAULT)) {
			finish();
			return;
		}

		countFormat = getResources().getString(R.string.ciyu_online_result_count_text);

		backButton = (Button) findViewById(R.id.button_title);
		titleText = (TextView) findViewById(R.id.ciyu_result_title_text_id);
		allTabButton = (Button) findViewById(R.id.ciyu_result_all_button_id);
		startTabButton = (Button) findViewById(R.id.ciyu_result_start_button_id);
		endTabButton = (Button) findViewById(R.id.ciyu_result_end_button_id);
		middleTabButton = (Button) findViewById(R.id.ciyu_result_middle_button_id);
		searchText = (TextView) findViewById(R.id.ciyu_result_search_text_id);

		searchText.setText(inputWord);
		TypefaceUtils.applyTypeface(this, searchText, allTabButton, startTabButton, endTabButton,
				middleTabButton);

		// One footer instance is created, and its download receiver is registered here and
		// unregistered in onDestroy.
		footerView = new FooterViewOfCizu(this);
		footerView.updateFooter(false, false);
		footerView.registerDownloadReceiver();
		footerView.setFooterButtonClickListener(new BaiduSearchClickListener());

		allSection = new ResultSection();
		allSection.watermarkView = findViewById(R.id.ciyu_result_all_watermark_text_id);
		allSection.parentView = findViewById(R.id.ciyu_result_all_listview_parent_id);
		allSection.listView = (ListView) findViewById(R.id.ciyu_result_all_listview_id);
		// Each tab gets its own inflated header so each can show its own count. The header and
		// footer are added before setAdapter, which ListView requires on older platform versions.
		View allHeader = LinearLayout.inflate(this, R.layout.ciyu_online_result_header_view, null);
		allSection.countText = (TextView) allHeader.findViewById(R.id.ciyu_online_result_count_text_id);
		allSection.listView.addFooterView(footerView);

		startSection = new ResultSection();
		startSection.watermarkView = findViewById(R.id.ciyu_result_start_watermark_text_id);
		startSection.parentView = findViewById(R.id.ciyu_result_start_listview_parent_id);
		startSection.listView = (ListView) findViewById(R.id.ciyu_result_start_listview_id);
		View startHeader = LinearLayout.inflate(this, R.layout.ciyu_online_result_header_view, null);
		startSection.countText = (TextView) startHeader.findViewById(R.id.ciyu_online_result_count_text_id);
		startSection.listView.addFooterView(footerView);

		endSection = new ResultSection();
		endSection.watermarkView = findViewById(R.id.ciyu_result_end_watermark_text_id);
		endSection.parentView = findViewById(R.id.ciyu_result_end_listview_parent_id);
		endSection.listView = (ListView) findViewById(R.id.ciyu_result_end_listview_id);
		View endHeader = LinearLayout.inflate(this, R.layout.ciyu_online_result_header_view, null);
		endSection.countText = (TextView) endHeader.findViewById(R.id.ciyu_online_result_count_text_id);
		endSection.listView.addFooterView(footerView);

		middleSection = new ResultSection();
		middleSection.watermarkView = findViewById(R.id.ciyu_result_middle_watermark_text_id);
		middleSection.parentView = findViewById(R.id.ciyu_result_middle_listview_parent_id);
		middleSection.listView = (ListView) findViewById(R.id.ciyu_result_middle_listview_id);
		View middleHeader = LinearLayout.inflate(this, R.layout.ciyu_online_result_header_view, null);
		middleSection.countText = (TextView) middleHeader.findViewById(R.id.ciyu_online_result_count_text_id);
		middleSection.listView.addFooterView(footerView);

		backButton.setOnClickListener(this);

		// Adapters start with no rows, so each list shows only its header and footer until
		// LoadResultsTask finishes.
		allSection.adapter = new ResultAdapter();
		allSection.listView.addHeaderView(allHeader);
		allSection.listView.setAdapter(allSection.adapter);
		allTabButton.setOnClickListener(new TabClickListener());

		startSection.adapter = new ResultAdapter();
		startSection.listView.addHeaderView(startHeader);
		startSection.listView.setAdapter(startSection.adapter);
		startTabButton.setOnClickListener(new TabClickListener());

		endSection.adapter = new ResultAdapter();
		endSection.listView.addHeaderView(endHeader);
		endSection.listView.setAdapter(endSection.adapter);
		endTabButton.setOnClickListener(new TabClickListener());

		middleSection.adapter = new ResultAdapter();
		middleSection.listView.addHeaderView(middleHeader);
		middleSection.listView.setAdapter(middleSection.adapter);
		middleTabButton.setOnClickListener(new TabClickListener());

		// Runs asynchronously; the results replace the empty adapters later through showResults.
		loadResults(inputWord);

		// The all tab starts selected, matching showResults, which leaves only the all section
		// visible.
		allTabButton.setSelected(true);
		allTabButton.setFocusable(false);

		// Word and cizu types share the ciyu title; chengyu has its own, and TYPE_DEFAULT never
		// gets here because of the early finish.
		if ((resultType == TYPE_WORD) || (resultType == TYPE_CIZU)) {
			titleText.setText(R.string.lookup_with_ciyu);
		} else if (resultType == TYPE_CHENGYU) {
			titleText.setText(R.string.lookup_with_chengyu);
		}
		TypefaceUtils.applyTypeface(this, titleText);

		lookupHelper = new CizuDetailLauncher(this, new CizuResultLoadCallback(this));
	}

	@Override
	protected void onResume() {
		super.setDarkStatusBar(false);
		super.onResume();
		Analytics.onEvent(this, "cizu_result_resume");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// footerView stays null when onCreate finished early, so there is no receiver to
		// unregister.
		if (footerView != null) {
			footerView.unregisterDownloadReceiver();
		}
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	private void loadResults(String word) {
		LoadResultsTask task = new LoadResultsTask(word);
		if (Build.VERSION.SDK_INT > 10) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	@Override
	public void onClick(View view) {
		// Only the back button uses this listener; tabs and words have their own.
		if (view.equals(backButton)) {
			finish();
		}
	}

	/**
	 * Sorts the list in place, so the section's items list is reordered too, then walks it
	 * building rows greedily. At each position it looks at the next four items and uses the widest
	 * fit: four per row if all four are at most MAX_LEN_QUAD code points, else three if the first
	 * three are at most MAX_LEN_TRIPLE, else two if the first two are at most MAX_LEN_PAIR, else
	 * one. Example with lengths 2,2,4,2,9: 4 > 3 rules out four; 2,2,4 are all ≤ 5, so the first
	 * row takes three items and the walk moves on to 2,9.
	 */
	private List<ResultRow> groupIntoRows(List<ResultItem> list) {
		Collections.sort(list, new CizuResultItemComparator(this));
		List<ResultRow> rows = new ArrayList<ResultRow>();
		int row = 0;
		int size = list.size();
		while (row < size) {
			ResultItem item1 = list.get(row);
			// Slots past the end of the list hold empty-text placeholders, so the length checks
			// and row arrays still have four candidates near the tail. The adapter shows these as
			// invisible buttons, and they are not counted in the header totals.
			ResultItem item2 = new ResultItem("", 0);
			ResultItem item3 = new ResultItem("", 0);
			ResultItem item4 = new ResultItem("", 0);
			if ((row + 1) < size) {
				item2 = list.get(row + 1);
			}
			if ((row + 2) < size) {
				item3 = list.get(row + 2);
			}
			if ((row + 3) < size) {
				item4 = list.get(row + 3);
			}
			int l1 = GlobalUtils.getCodePointCount(item1.text);
			int l2 = GlobalUtils.getCodePointCount(item2.text);
			int l3 = GlobalUtils.getCodePointCount(item3.text);
			int l4 = GlobalUtils.getCodePointCount(item4.text);
			if ((l1 <= MAX_LEN_QUAD) && (l2 <= MAX_LEN_QUAD) && (l3 <= MAX_LEN_QUAD)
					&& (l4 <= MAX_LEN_QUAD)) {
				ResultRow newRow = new ResultRow();
				newRow.itemCount = QUAD_SIZE;
				newRow.items = new ResultItem[QUAD_SIZE];
				newRow.items[0] = item1;
				newRow.items[1] = item2;
				newRow.items[2] = item3;
				newRow.items[3] = item4;
				rows.add(newRow);
				row += QUAD_SIZE;
				continue;
			}
			if ((l1 <= MAX_LEN_TRIPLE) && (l2 <= MAX_LEN_TRIPLE) && (l3 <= MAX_LEN_TRIPLE)) {
				ResultRow newRow = new ResultRow();
				newRow.itemCount = TRIPLE_SIZE;
				newRow.items = new ResultItem[TRIPLE_SIZE];
				newRow.items[0] = item1;
				newRow.items[1] = item2;
				newRow.items[2] = item3;
				rows.add(newRow);
				row += TRIPLE_SIZE;
				continue;
			}
			if ((l1 <= MAX_LEN_PAIR) && (l2 <= MAX_LEN_PAIR)) {
				ResultRow newRow = new ResultRow();
				newRow.itemCount = PAIR_SIZE;
				newRow.items = new ResultItem[PAIR_SIZE];
				newRow.items[0] = item1;
				newRow.items[1] = item2;
				rows.add(newRow);
				row += PAIR_SIZE;
				continue;
			}
			ResultRow newRow = new ResultRow();
			newRow.itemCount = SINGLE_SIZE;
			newRow.items = new ResultItem[SINGLE_SIZE];
			newRow.items[0] = item1;
			rows.add(newRow);
			row += SINGLE_SIZE;
		}
		return rows;
	}

	/**
	 * Views and data for one tab. items holds the flat entries and rows holds the same entries
	 * grouped for display.
	 */
	public class ResultSection {
		// View
		public ListView listView;
		public View parentView;
		public TextView countText;
		public View watermarkView;

		// Adapter
		public ResultAdapter adapter;

		// Data
		public List<ResultItem> items = new ArrayList<ResultItem>();
		public List<ResultRow> rows = new ArrayList<ResultRow>();
	}

	/**
	 * type is 1 for a plain word entry and 2 for an entry that came from an "@"-prefixed database
	 * string with the prefix removed; it is passed on to the lookup.
	 */
	public class ResultItem {
		public String text;
		public int type;

		public ResultItem(String text, int type) {
			this.text = text;
			this.type = type;
		}
	}

	/**
	 * itemCount equals items.length and tells getView how many of the four buttons to use.
	 */
	public class ResultRow {
		public ResultItem[] items;
		public int itemCount;
	}

	/**
	 * Each list position is one ResultRow. setRows swaps the whole list, and the caller must call
	 * notifyDataSetChanged.
	 */
	private class ResultAdapter extends BaseAdapter {
		// Data
		private List<ResultRow> rows = new ArrayList<ResultRow>();

		public void setRows(List<ResultRow> rows) {
			this.rows = rows;
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled view is reused only if it is a row layout, since a list can also hand
			// back other kinds of views here.
			if ((view == null) || (view.getId() != R.id.ciyu_online_result_item_id)) {
				view = getLayoutInflater().inflate(R.layout.ciyu_online_result_listview_item, null);
			}
			Button button1 = (Button) view.findViewById(R.id.ciyu_online_result_item_button_1);
			Button button2 = (Button) view.findViewById(R.id.ciyu_online_result_item_button_2);
			Button button3 = (Button) view.findViewById(R.id.ciyu_online_result_item_button_3);
			Button button4 = (Button) view.findViewById(R.id.ciyu_online_result_item_button_4);

			// Listeners are attached again on every bind; each button finds its word through its
			// tag, not through position.
			button1.setOnClickListener(new WordClickListener());
			button2.setOnClickListener(new WordClickListener());
			button3.setOnClickListener(new WordClickListener());
			button4.setOnClickListener(new WordClickListener());

			TypefaceUtils.applyTypeface(CizuResultActivity.this, button1, button2, button3, button4);

			ResultRow row = rows.get(position);

			// Buttons beyond itemCount are GONE so the used buttons share the row width. An empty
			// placeholder slot is made INVISIBLE instead, which keeps its space so the row lines
			// up with full rows above.
			switch (row.itemCount) {
				case 1:
					if (TextUtils.isEmpty(row.items[0].text)) {
						button1.setVisibility(View.INVISIBLE);
						// An empty placeholder gets an empty-string tag rather than a ResultItem.
						button1.setTag("");
					}
					else {
						button1.setText(row.items[0].text);
						TypefaceUtils.applyTypeface(CizuResultActivity.this, button1);
						button1.setVisibility(View.VISIBLE);
						button1.setTag(row.items[0]);
					}
					button2.setText("");
					button3.setText("");
					button4.setText("");
					button2.setVisibility(View.GONE);
					button3.setVisibility(View.GONE);
					button4.setVisibility(View.GONE);
					break;
				case 2:
					if (TextUtils.isEmpty(row.items[0].text)) {
						button1.setVisibility(View.INVISIBLE);
						button1.setTag("");
					}
					else {
						button1.setText(row.items[0].text);
						TypefaceUtils.applyTypeface(CizuResultActivity.this, button1);
						button1.setVisibility(View.VISIBLE);
						button1.setTag(row.items[0]);
					}

					if (TextUtils.isEmpty(row.items[1].text)) {
						button2.setVisibility(View.INVISIBLE);
						button2.setTag("");
					}
					else {
						button2.setText(row.items[1].text);
						TypefaceUtils.applyTypeface(CizuResultActivity.this, button2);
						button2.setVisibility(View.VISIBLE);
						button2.setTag(row.items[1]);
					}
					button3.setText("");
					button4.setText("");
					button3.setVisibility(View.GONE);
					button4.setVisibility(View.GONE);
					break;
				case 3:
					if (TextUtils.isEmpty(row.items[0].text)) {
						button1.setVisibility(View.INVISIBLE);
						button1.setTag("");
					}
					else {
						button1.setText(row.items[0].text);
						TypefaceUtils.applyTypeface(CizuResultActivity.this, button1);
						button1.setVisibility(View.VISIBLE);
						button1.setTag(row.items[0]);
					}

					if (TextUtils.isEmpty(row.items[1].text)) {
						button2.setVisibility(View.INVISIBLE);
						button2.setTag("");
					}
					else {
						button2.setText(row.items[1].text);
						TypefaceUtils.applyTypeface(CizuResultActivity.this, button2);
						button2.setVisibility(View.VISIBLE);
						button2.setTag(row.items[1]);
					}

					if (TextUtils.isEmpty(row.items[2].text)) {
						button3.setVisibility(View.INVISIBLE);
						button3.setTag("");
					}
					else {
						button3.setText(row.items[2].text);
						TypefaceUtils.applyTypeface(CizuResultActivity.this, button3);
						button3.setVisibility(View.VISIBLE);
						button3.setTag(row.items[2]);
					}
					button4.setText("");
					button4.setVisibility(View.GONE);
					break;
				case 4:
					if (TextUtils.isEmpty(row.items[0].text)) {
						button1.setVisibility(View.INVISIBLE);
						button1.setTag("");
					}
					else {
						button1.setText(row.items[0].text);
						TypefaceUtils.applyTypeface(CizuResultActivity.this, button1);
						button1.setVisibility(View.VISIBLE);
						button1.setTag(row.items[0]);
					}

					if (TextUtils.isEmpty(row.items[1].text)) {
						button2.setVisibility(View.INVISIBLE);
						button2.setTag("");
					}
					else {
						button2.setText(row.items[1].text);
						TypefaceUtils.applyTypeface(CizuResultActivity.this, button2);
						button2.setVisibility(View.VISIBLE);
						button2.setTag(row.items[1]);
					}

					if (TextUtils.isEmpty(row.items[2].text)) {
						button3.setVisibility(View.INVISIBLE);
						button3.setTag("");
					}
					else {
						button3.setText(row.items[2].text);
						TypefaceUtils.applyTypeface(CizuResultActivity.this, button3);
						button3.setVisibility(View.VISIBLE);
						button3.setTag(row.items[2]);
					}

					if (TextUtils.isEmpty(row.items[3].text)) {
						button4.setVisibility(View.INVISIBLE);
						button4.setTag("");
					}
					else {
						button4.setText(row.items[3].text);
						TypefaceUtils.applyTypeface(CizuResultActivity.this, button4);
						button4.setVisibility(View.VISIBLE);
						button4.setTag(row.items[3]);
					}
					break;
				// groupIntoRows only produces counts 1 to 4, so any other count is just logged and
				// the row's buttons are left as they were.
				default:
					LogUtils.logUnexpectedType(row.itemCount);
					break;
			}
			return view;
		}
	}

	/**
	 * One instance is created per tab button, and each works out which tab was hit by comparing
	 * the clicked view. The chosen tab's section is shown and the other three are hidden. The
	 * selected tab is made non-focusable while the others stay focusable.
	 */
	private class TabClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if (view.equals(allTabButton)) {
				startSection.parentView.setVisibility(View.GONE);
				endSection.parentView.setVisibility(View.GONE);
				middleSection.parentView.setVisibility(View.GONE);
				allSection.parentView.setVisibility(View.VISIBLE);
				allTabButton.setSelected(true);
				startTabButton.setSelected(false);
				endTabButton.setSelected(false);
				middleTabButton.setSelected(false);
				allTabButton.setFocusable(false);
				startTabButton.setFocusable(true);
				endTabButton.setFocusable(true);
				middleTabButton.setFocusable(true);
			} else if (view.equals(startTabButton)) {
				allSection.parentView.setVisibility(View.GONE);
				endSection.parentView.setVisibility(View.GONE);
				middleSection.parentView.setVisibility(View.GONE);
				startSection.parentView.setVisibility(View.VISIBLE);
				allTabButton.setSelected(false);
				startTabButton.setSelected(true);
				endTabButton.setSelected(false);
				middleTabButton.setSelected(false);
				allTabButton.setFocusable(true);
				startTabButton.setFocusable(false);
				endTabButton.setFocusable(true);
				middleTabButton.setFocusable(true);
			} else if (view.equals(endTabButton)) {
				allSection.parentView.setVisibility(View.GONE);
				startSection.parentView.setVisibility(View.GONE);
				middleSection.parentView.setVisibility(View.GONE);
				endSection.parentView.setVisibility(View.VISIBLE);
				allTabButton.setSelected(false);
				startTabButton.setSelected(false);
				endTabButton.setSelected(true);
				middleTabButton.setSelected(false);
				allTabButton.setFocusable(true);
				startTabButton.setFocusable(true);
				endTabButton.setFocusable(false);
				middleTabButton.setFocusable(true);
			} else if (view.equals(middleTabButton)) {
				allSection.parentView.setVisibility(View.GONE);
				startSection.parentView.setVisibility(View.GONE);
				endSection.parentView.setVisibility(View.GONE);
				middleSection.parentView.setVisibility(View.VISIBLE);
				allTabButton.setSelected(false);
				startTabButton.setSelected(false);
				endTabButton.setSelected(false);
				middleTabButton.setSelected(true);
				allTabButton.setFocusable(true);
				startTabButton.setFocusable(true);
				endTabButton.setFocusable(true);
				middleTabButton.setFocusable(false);
			}
		}
	}

	private class WordClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			ResultItem item = (ResultItem) view.getTag();
			// Taps are ignored on placeholder buttons, on empty text, and while a lookup is
			// already in progress.
			if ((item != null) && !TextUtils.isEmpty(item.text) && !searching) {
				searching = true;
				lookupHelper.startLookup(item.text, item.type, true);
			}
		}
	}

	/**
	 * doInBackground builds the four row lists off the main thread; onPostExecute hands them to
	 * showResults on the main thread.
	 */
	private class LoadResultsTask extends AsyncTask<Object, Void, List<List<ResultRow>>> {

		private String word;

		public LoadResultsTask(String word) {
			this.word = word;
		}

		@Override
		protected List<List<ResultRow>> doInBackground(Object... params) {
			return queryAndGroup(params);
		}

		@Override
		protected void onPostExecute(List<List<ResultRow>> result) {
			showResults(result);
		}

		/**
		 * Returns the row lists in a fixed order: all, start, end, middle. Note that the section
		 * item lists are filled here, on the background thread.
		 */
		protected List<List<ResultRow>> queryAndGroup(Object[] params) {
			List<List<ResultRow>> result = new LinkedList<List<ResultRow>>();
			List<ResultItem> startItemList = new ArrayList<ResultItem>();

			List<String> resultList = DictDatabase.getInstance().queryWords(word);

			switch(resultType) {
				case CizuResultActivity.TYPE_WORD:
					// An exact match is removed from the query list and added first.
					// resultList.remove drops only the first equal entry, so duplicates would
					// still be added by the loop. Its final place depends on the sort in
					// groupIntoRows.
					if (resultList.contains(word)) {
						resultList.remove(word);
						allSection.items.add(new ResultItem(word, 1));
					}
					for (String str : resultList) {
						// For the word type only entries without the "@" prefix are kept.
						if (!str.startsWith("@")) {
							ResultItem item = new ResultItem(str, 1);
							allSection.items.add(item);
						}
					}
					break;
				case CizuResultActivity.TYPE_CHENGYU:
					if (resultList.contains("@" + word)) {
						resultList.remove("@" + word);
						allSection.items.add(new ResultItem(word, 2));
					}
					for (String str : resultList) {
						// For the chengyu type only "@"-prefixed entries are kept, with the prefix
						// stripped.
						if(str.startsWith("@")) {
							ResultItem item = new ResultItem(str.substring(1), 2);
							allSection.items.add(item);
						}
					}

					break;
				case CizuResultActivity.TYPE_CIZU:
					// The "@"-prefixed exact match is checked first. If both forms exist, only
					// that one is removed here and the plain form is added later by the loop as a
					// type-1 item. The history entry is written with a different code for each of
					// the three outcomes, and only when the settings allow recording.
					if (resultList.contains("@" + word)) {
						// 结果中有该词的成语
						if (SettingsStore.isRecordHistory(CizuResultActivity.this)) {
							SearchHistoryTable.addSearch(CizuResultActivity.this, word, 3);
						}
						resultList.remove("@" + word);
						allSection.items.add(new ResultItem(word, 2));
					}
					else if (resultList.contains(word)) {
						// 结果中有该词的词语
						if (SettingsStore.isRecordHistory(CizuResultActivity.this)) {
							SearchHistoryTable.addSearch(CizuResultActivity.this, word, 4);
						}
						resultList.remove(word);
						allSection.items.add(new ResultItem(word, 1));
					}
					else {
						// 结果中没有该词
						if (SettingsStore.isRecordHistory(CizuResultActivity.this)) {
							SearchHistoryTable.addSearch(CizuResultActivity.this, word, 6);
						}
					}

					// The cizu type keeps both kinds: "@" entries become type 2 without the
					// prefix, others become type 1.
					for (String str : resultList) {
						if (str.startsWith("@")) {
							ResultItem item = new ResultItem(str.substring(1), 2);
							allSection.items.add(item);
						}
						else {
							ResultItem item = new ResultItem(str, 1);
							allSection.items.add(item);
						}
					}
					break;
				default:
					LogUtils.logUnexpectedType(resultType);
					break;
			}

			// Splits entries by position of the input word. For input "一", "一心" goes to start,
			// "统一" to end, and "专一致" to middle. An entry that both starts and ends with the word,
			// such as the word itself, goes to start, end and middle.
			for (ResultItem item : allSection.items) {
				if (item.text.startsWith(word)) {
					startSection.items.add(item);
					if (item.text.endsWith(word)) {
						endSection.items.add(item);
						middleSection.items.add(item);
					}
				}
				else if (item.text.endsWith(word)) {
					endSection.items.add(item);
				}
				else {
					middleSection.items.add(item);
				}
			}
			// The indices fix the order that showResults reads back with get(0) to get(3).
			result.add(0, groupIntoRows(allSection.items));
			result.add(1, groupIntoRows(startSection.items));
			result.add(2, groupIntoRows(endSection.items));
			result.add(3, groupIntoRows(middleSection.items));
			return result;
		}

		protected void showResults(List<List<ResultRow>> results) {
			super.onPostExecute(results);
			allSection.rows = results.get(0);
			startSection.rows = results.get(1);
			endSection.rows = results.get(2);
			middleSection.rows = results.get(3);

			// Rows are handed to each adapter, and notifyDataSetChanged makes the list rebuild
			// from them.
			allSection.adapter.setRows(allSection.rows);
			allSection.adapter.notifyDataSetChanged();
			startSection.adapter.setRows(startSection.rows);
			startSection.adapter.notifyDataSetChanged();
			endSection.adapter.setRows(endSection.rows);
			endSection.adapter.notifyDataSetChanged();
			middleSection.adapter.setRows(middleSection.rows);
			middleSection.adapter.notifyDataSetChanged();

			// Posted with a short delay so the lists have laid out their new rows before the
			// runnable measures their heights.
			allSection.listView.postDelayed(new WatermarkVisibilityRunnable(allSection), 20);
			startSection.listView.postDelayed(new WatermarkVisibilityRunnable(startSection), 20);
			endSection.listView.postDelayed(new WatermarkVisibilityRunnable(endSection), 20);
			middleSection.listView.postDelayed(new WatermarkVisibilityRunnable(middleSection), 20);

			// Counts come from the item lists, not the rows, so placeholders are not counted.
			allSection.countText.setText(String.format(countFormat, allSection.items.size()));
			startSection.countText.setText(String.format(countFormat, startSection.items.size()));
			endSection.countText.setText(String.format(countFormat, endSection.items.size()));
			middleSection.countText.setText(String.format(countFormat, middleSection.items.size()));

			TypefaceUtils.applyTypeface(CizuResultActivity.this, allSection.countText, startSection.countText,
					endSection.countText, middleSection.countText);

			// Ends with only the all section visible, matching the tab selected in onCreate.
			startSection.parentView.setVisibility(View.GONE);
			endSection.parentView.setVisibility(View.GONE);
			middleSection.parentView.setVisibility(View.GONE);
			allSection.parentView.setVisibility(View.VISIBLE);
		}
	}

	private class BaiduSearchClickListener implements FooterViewOfCizu.OnFooterButtonClickListener {
		@Override
		public void onSearchButtonClick() {
			// Builds a web search for the input word by appending it to a fixed search address and
			// opening it in the browser. A single-character input is first wrapped with a format
			// string from resources.
			String searchWord = inputWord;
			String baiduSearchUrl = "http://m.baidu.com/s?word=";

			if (searchWord.length() == 1) {
				searchWord = String.format(getResources().getString(R.string.cizu_baidu_search_url_word), searchWord);
			}
			baiduSearchUrl += searchWord;

			GlobalUtils.openUrlInBrowser(CizuResultActivity.this, baiduSearchUrl);
		}
	}

	/**
	 * Decides whether a section's watermark fits below its list. heightDiff is the space the list
	 * leaves in its parent, and the watermark shows only if that reaches WATERMARK_RATIO of the
	 * screen height. Example: on a 1920-pixel screen the threshold is 480; a parent of 1500 with a
	 * list of 1200 leaves 300, so the watermark is hidden.
	 */
	private class WatermarkVisibilityRunnable implements Runnable {
		public ResultSection section;

		public WatermarkVisibilityRunnable(ResultSection section) {
			this.section = section;
		}

		@Override
		public void run() {
			int heightDiff = section.parentView.getHeight() - section.listView.getHeight();
			if (heightDiff < GlobalUtils.getScreenHeight(CizuResultActivity.this) * WATERMARK_RATIO) {
				section.watermarkView.setVisibility(View.GONE);
			}
			else {
				section.watermarkView.setVisibility(View.VISIBLE);
			}
		}
	}
}
