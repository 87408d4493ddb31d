/*
 * Drives the search page through Robolectric and checks the result of each action. Each test
 * starts the app, opens the search page from the home screen's button, then types into the input
 * box or presses the search button. It then checks the suggestion rows, the prompt text, the
 * toasts, the intent of the page started next and the stored search history. The static helpers
 * follow one pattern: every UI action is followed by AppTestSupport.idle, so the page's reaction
 * lands before anything is read. openSearch comes first because every other helper needs the
 * SearchActivity it returns, and submit is built on type.
 */
package com.kk.dict.search;

import static com.kk.dict.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.dict.AppTestSupport;
import com.kk.dict.R;
import com.kk.dict.activity.CizuOnlineDetailActivity;
import com.kk.dict.activity.CizuResultActivity;
import com.kk.dict.activity.DetailActivity;
import com.kk.dict.activity.HanziListActivity;
import com.kk.dict.activity.HanziSearchResultActivity;
import com.kk.dict.activity.HomeActivity;
import com.kk.dict.activity.PinyinSearchResultActivity;
import com.kk.dict.activity.SearchActivity;
import com.kk.dict.provider.SearchHistoryTable;
import com.kk.dict.provider.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 2: search by typing, from the home screen's search box. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Typing one character fills the result list in a fixed layout. Row 0 is the character itself,
	 * row 1 is the prompt to look up words containing it, and from row 2 on come the characters
	 * that contain it. Clicking row 0 opens its detail page and records the keyword in the
	 * history.
	 */
	@Test
	public void typedCharacterIsSuggestedAndOpensItsDetail() {
		SearchActivity search = openSearch(AppTestSupport.startApp());
		type(search, "木");

		ListView results = search.findViewById(R.id.list_result);
		assertTrue(results.isShown());
		assertEquals("木", text(row(results, 0), R.id.text_search));
		assertEquals("[mù] 部首：木 笔画：4", text(row(results, 0), R.id.text_content));
		assertEquals("查找含有“木”的词语", text(row(results, 1), R.id.search_list_item_prompt_text_id));
		// the characters that contain it follow
		assertEquals("沐", text(row(results, 2), R.id.text_search));

		results.performItemClick(row(results, 0), 0, 0);
		Intent detail = AppTestSupport.waitForStart(search, DetailActivity.class);
		// The detail page receives the character's Unicode code point as its id: 0x6728 is 木.
		assertEquals(0x6728, detail.getIntExtra(DetailActivity.EXTRA_ID, 0));
		// Index 0 of the history is the newest entry, so the keyword just chosen comes first.
		assertEquals("木", SearchHistoryTable.getHistory(search).get(0).keyword);
	}

	/**
	 * The search button picks the page by what the input is: a known pinyin syllable without
	 * tones, a character other characters contain, a character none contain, or a word.
	 */
	@Test
	public void searchButtonOpensThePageTheInputAsksFor() {
		SearchActivity search = openSearch(AppTestSupport.startApp());

		// pinyin without tone marks: the characters of that syllable
		Intent next = submit(search, "zhong");
		assertEquals(PinyinSearchResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("zhong", next.getStringExtra("search"));
		// with tone marks it is no pinyin the box knows: it is looked up as a word, which is not there
		type(search, "zhōng");
		assertEquals("没有找到这个词语", shownPrompt(search));

		// a character that other characters contain: the result page of the character
		next = submit(search, "木");
		assertEquals(HanziSearchResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("木", next.getStringExtra(HanziSearchResultActivity.EXTRA_ZI));
		assertEquals(0x6728, next.getIntExtra(HanziSearchResultActivity.EXTRA_ID, 0));
		// Opening the started intent builds the character's result page, so its header can be
		// read; it shows the same pinyin, radical and stroke line as the suggestion row.
		assertEquals("[mù] 部首：木 笔画：4", text(AppTestSupport.open(next), R.id.hanzi_search_word_info));

		// a character nothing else contains: straight to its detail
		next = submit(search, "中");
		assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0x4e2d, next.getIntExtra(DetailActivity.EXTRA_ID, 0));

		// the prompts under the typed words: its characters, the words containing a character
		type(search, "中国");
		ListView results = search.findViewById(R.id.list_result);
		// For a two-character input, row 0 shows the word in text_cizu rather than text_search.
		// Row 1 is the prompt listing its characters, which opens them in a grid whose first row
		// holds 中 and then 国.
		assertEquals("中国", text(row(results, 0), R.id.text_cizu));
		results.performItemClick(row(results, 1), 1, 1);
		Activity list = AppTestSupport.open(AppTestSupport.waitForStart(search, HanziListActivity.class));
		ViewGroup firstRow = (ViewGroup) ((ListView) list.findViewById(R.id.hanzi_list_listview)).getChildAt(0);
		assertEquals("中", text(firstRow.getChildAt(0), R.id.hanzi_list_item_character));
		assertEquals("国", text(firstRow.getChildAt(1), R.id.hanzi_list_item_character));

		// The results list found for 中国 is reused, because the same ListView is refilled when the
		// text changes. For one character, row 1 is the prompt for words containing it, and it
		// starts CizuResultActivity with the input and type 3.
		type(search, "中");
		results.performItemClick(row(results, 1), 1, 1);
		next = AppTestSupport.waitForStart(search, CizuResultActivity.class);
		assertEquals("中", next.getStringExtra("input"));
		assertEquals(3, next.getIntExtra("type", 0));
	}

	/**
	 * Each rejected input shows one message while typing, read by shownPrompt, and a different
	 * toast on submit. submit returns null because nothing was started, and none of these inputs
	 * reaches the history.
	 */
	@Test
	public void emptyUnknownAndTooLongSearchesOpenNothing() {
		SearchActivity search = openSearch(AppTestSupport.startApp());

		assertNull(submit(search, "  "));
		assertEquals("请输入要查的字、词或拼音", ShadowToast.getTextOfLatestToast());

		type(search, "xyz");
		assertEquals("没有找到这个拼音", shownPrompt(search));
		assertNull(submit(search, "xyz"));
		assertEquals("没有这个拼音", ShadowToast.getTextOfLatestToast());

		type(search, "龘");
		assertEquals("没有找到这个汉字", shownPrompt(search));
		assertNull(submit(search, "龘"));
		assertEquals("没有找到结果", ShadowToast.getTextOfLatestToast());

		// The sentence has 20 characters, one over the 19-character limit the toast names.
		type(search, "学而时习之不亦说乎有朋自远方来不亦乐乎也");
		assertEquals("输入的词语过长，请减少字数", shownPrompt(search));
		assertNull(submit(search, "学而时习之不亦说乎有朋自远方来不亦乐乎也"));
		assertEquals("搜索内容不能超过19个字", ShadowToast.getTextOfLatestToast());
		assertTrue(SearchHistoryTable.getHistory(search).isEmpty());
	}

	/**
	 * The history is empty at first and filled by submissions, newest first. A click replays an
	 * entry, a long click removes one and the delete-all button empties it; both deletions wait
	 * for a confirming dialog.
	 */
	@Test
	public void historyIsKeptShownAgainAndCleared() {
		HomeActivity home = AppTestSupport.startApp();
		SearchActivity search = openSearch(home);
		assertEquals("暂无查询记录", shownPrompt(search));
		submit(search, "zhong");
		submit(search, "木");
		// Finishing and reopening the page makes the new page load the history list from the
		// table.
		search.finish();

		search = openSearch(home);
		ListView history = search.findViewById(R.id.list_history);
		assertTrue(history.isShown());
		assertEquals("木", text(row(history, 0), R.id.text_search));
		assertEquals("zhong", text(row(history, 1), R.id.text_search));
		// A pinyin entry's detail line gives the count of characters for that syllable.
		assertEquals("共1个汉字", text(row(history, 1), R.id.text_detail));
		history.performItemClick(row(history, 1), 1, 1);
		AppTestSupport.waitForStart(search, PinyinSearchResultActivity.class);

		// a long click removes one entry
		history.getOnItemLongClickListener().onItemLongClick(history, row(history, 0), 0, 0);
		confirm();
		assertEquals(1, SearchHistoryTable.getHistory(search).size());

		search.findViewById(R.id.text_delete_all_hostory).performClick();
		confirm();
		assertEquals("暂无查询记录", shownPrompt(search));
		// Once the history is cleared, the empty prompt returns and the history list is hidden.
		assertFalse(history.isShown());
		assertTrue(SearchHistoryTable.getHistory(search).isEmpty());

		// with the history turned off in the settings nothing is kept
		SettingsStore.setRecordHistory(search, false);
		try {
			submit(search, "木");
			assertTrue(SearchHistoryTable.getHistory(search).isEmpty());
		} finally {
			// the settings are kept in a static cache that outlives this test
			SettingsStore.setRecordHistory(search, true);
		}
	}

	/**
	 * An entry stored with the type argument 5 is shown as an online word and opens the online
	 * detail page with its text. The second click checks that the list still starts that page
	 * after the first one was started.
	 */
	@Test
	public void anOnlineWordInTheHistoryOpensAndTheListStillAnswers() {
		HomeActivity home = AppTestSupport.startApp();
		SearchHistoryTable.addSearch(home, "中国", 5);
		SearchActivity search = openSearch(home);
		ListView history = search.findViewById(R.id.list_history);
		assertEquals("在线词语", text(row(history, 0), R.id.text_detail));

		history.performItemClick(row(history, 0), 0, 0);
		assertEquals("中国", AppTestSupport.waitForStart(search, CizuOnlineDetailActivity.class).getStringExtra("text"));
		history.performItemClick(row(history, 0), 0, 0);
		AppTestSupport.waitForStart(search, CizuOnlineDetailActivity.class);
	}

	/**
	 * Clicks the home screen's search button, builds the SearchActivity it started, and idles so
	 * the page can load its history before the caller reads it.
	 */
	static SearchActivity openSearch(HomeActivity home) {
		home.findViewById(R.id.main_search_btn_id).performClick();
		SearchActivity search = AppTestSupport.open(home, SearchActivity.class);
		AppTestSupport.idle(500);
		return search;
	}

	/**
	 * setText alone triggers the page's reaction to the new text, rebuilding the suggestion list
	 * or the prompt; idling lets that finish before the caller reads either.
	 */
	static void type(SearchActivity search, String text) {
		((EditText) search.findViewById(R.id.edit_search_input)).setText(text);
		AppTestSupport.idle(500);
	}

	/** Types the text, presses the search button and gives the page it opened, or null. */
	static Intent submit(SearchActivity search, String text) {
		type(search, text);
		search.findViewById(R.id.button_do_search).performClick();
		AppTestSupport.idle(500);
		// nextStarted gives the next intent the page started, or null when the button started
		// none; the empty and unknown cases rely on that null.
		return AppTestSupport.nextStarted(search);
	}

	/**
	 * Returns null when the prompt view is hidden, so a test can tell "no prompt" from a prompt
	 * with empty text.
	 */
	static String shownPrompt(SearchActivity search) {
		TextView prompt = search.findViewById(R.id.text_without_history_prompt);
		return prompt.isShown() ? prompt.getText().toString() : null;
	}

	/**
	 * Builds the row straight from the adapter instead of reading the list's children, so a row
	 * exists even if the list has not laid it out. Passing null as the recycled view makes the
	 * adapter create a fresh one.
	 */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Presses the positive button of the shown dialog, then idles so the deletion finishes before
	 * the history is read.
	 */
	static void confirm() {
		AppTestSupport.answerDialog(true);
		AppTestSupport.idle(500);
	}
}
