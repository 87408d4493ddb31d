package com.kk.dict.phrase;

import static com.kk.dict.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.dict.AppTestSupport;
import com.kk.dict.R;
import com.kk.dict.activity.CizuDetailActivity;
import com.kk.dict.activity.CizuOnlineDetailActivity;
import com.kk.dict.activity.CizuResultActivity;
import com.kk.dict.data.ciku.CikuPackageState;
import com.kk.dict.download.DictResourceHelper;
import com.kk.dict.request.cizu.CizuLocalManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 7, phrases: the phrase list of a search (CizuResultActivity), a phrase's page from the installed
 * phrase packages (CizuDetailActivity) or, where they lack it, from the online search
 * (CizuOnlineDetailActivity), whose footer downloads the packages.
 */
@RunWith(RobolectricTestRunner.class)
public class PhraseTest {

	@Test
	public void phraseListOpensOnlinePageUntilThePackageIsDownloadedThenTheLocalPage() {
		AppTestSupport.startApp();
		// Nothing downloaded yet, so phrase pages come from the online search.
		Activity list = openResult("学");
		assertEquals("查词语", text(list, R.id.ciyu_result_title_text_id));
		// The count is shown in the list's first row.
		assertEquals("共6个", countText(list, R.id.ciyu_result_all_listview_id));
		list.findViewById(R.id.ciyu_result_end_button_id).performClick();
		// Lets the tab switch settle before the visibilities are read.
		AppTestSupport.idle(100);
		assertEquals(View.VISIBLE, list.findViewById(R.id.ciyu_result_end_listview_parent_id).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.ciyu_result_all_listview_parent_id).getVisibility());
		assertEquals("共3个", countText(list, R.id.ciyu_result_end_listview_id));
		// Back to the full list, the only one open() searches.
		list.findViewById(R.id.ciyu_result_all_button_id).performClick();

		// no phrase package yet: the online search, which does not know the phrase either
		Activity online = open(list, "学习", CizuOnlineDetailActivity.class);
		assertEquals("学习", online.getIntent().getStringExtra("text"));
		assertTrue(text(online, R.id.cizu_online_empty_text).startsWith("没有查到“学习”的释义。"));
		assertEquals("下载词典，查看更多词语", text(online, R.id.footer_cizu_detail_prompt_ciku_textview_id));

		// the footer downloads and installs the package (on mobile data after a confirmation)
		online.findViewById(R.id.footer_cizu_detail_action_ciku_download_button_id).performClick();
		// This confirmation comes only on mobile data; answering yes starts the download.
		assertEquals("当前使用移动网络，下载词典将消耗流量，是否继续？", AppTestSupport.answerDialog(true));
		assertTrue(AppTestSupport.waitFor(() -> CikuPackageState.getInstance().isAvailable(), 20000));
		// Gives the footer time to redraw after the package becomes available.
		AppTestSupport.idle(500);
		// With the phrase package in place the footer now offers the full package instead.
		assertEquals("下载完整词库，查看更多词语",
				text(online, R.id.footer_cizu_detail_prompt_ciku_full_textview_id));

		// now the phrase's page comes from the package
		Activity detail = open(list, "学习", CizuDetailActivity.class);
		assertEquals("[ xué xí ]", text(detail, R.id.text_pinyin));
		assertEquals("进修", ((TextView) ((ViewGroup) ((ViewGroup) detail.findViewById(
				R.id.linearLayout_tongyici_id)).getChildAt(0)).getChildAt(0)).getText().toString());
		assertTrue(page(detail, R.id.detail_content).contains("从阅读、听讲、研究、实践中获得知识或技能"));
	}

	@Test
	public void onlinePageShowsWhatTheServerFoundAndSaysWhenThereIsNoNetwork() {
		AppTestSupport.setUpDevice();
		// No startApp here, so the device is set up directly.
		Activity online = loaded(AppTestSupport.open(onlineIntent("日新月异")));
		// The shown text is the message, so a failure says what the page wrote.
		assertEquals(text(online, R.id.cizu_online_empty_text), View.GONE, online.findViewById(R.id.cizu_online_empty_text).getVisibility());
		assertEquals("[ rì xīn yuè yì ]", text(online, R.id.cizu_online_pinyin_text));
		assertTrue(page(online, R.id.cizu_online_content).contains("每天都在更新，每月都有变化"));
		assertEquals(View.VISIBLE, online.findViewById(R.id.cizu_online_terms).getVisibility());
		// a synonym opens its own page
		TextView synonym = (TextView) ((ViewGroup) ((ViewGroup) online.findViewById(
				R.id.cizu_online_tongyici_container)).getChildAt(0)).getChildAt(0);
		assertEquals("突飞猛进", synonym.getText().toString());
		synonym.performClick();
		AppTestSupport.idle(500);
		Intent next = AppTestSupport.nextStarted(online);
		assertEquals(CizuOnlineDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("突飞猛进", next.getStringExtra("text"));

		// No network at all, so the page shows its offline message.
		AppTestSupport.setNetwork(null);
		Activity offline = loaded(AppTestSupport.open(onlineIntent("一帆风顺")));
		assertEquals("网络未连接，请检查网络设置", text(offline, R.id.cizu_online_empty_text));
		assertEquals(View.GONE, offline.findViewById(R.id.cizu_online_pinyin_line).getVisibility());
		assertEquals("下载词典，查看更多词语", text(offline, R.id.footer_cizu_detail_prompt_ciku_textview_id));
	}

	@Test
	public void phraseWithoutExplanationInThePackageNeedsTheFullPackage() {
		AppTestSupport.startApp();
		Activity list = openResult("月");
		// the phrase package fetched as the download page does
		DictResourceHelper.download(list, "ciku", false);
		assertTrue(AppTestSupport.waitFor(() -> CikuPackageState.getInstance().isAvailable(), 20000));
		AppTestSupport.idle(500);

		// the phrase package holds 明月 without explanation: still online while the full package is missing
		Activity online = open(list, "明月", CizuOnlineDetailActivity.class);
		assertTrue(text(online, R.id.cizu_online_empty_text).contains("下载完整词库"));
		View full = online.findViewById(R.id.footer_cizu_detail_action_ciku_full_download_button_id);
		assertTrue(full.isShown());
		full.performClick();
		// Confirms the mobile-data prompt for the full package.
		AppTestSupport.answerDialog(true);
		assertTrue(AppTestSupport.waitFor(() -> CizuLocalManager.getInstance().isAvailable(), 20000));
		AppTestSupport.idle(500);
		// The whole prompt goes away once the full package is in.
		assertEquals(View.GONE, online.findViewById(R.id.footer_cizu_prompt_linearlayout_id).getVisibility());

		Activity detail = open(list, "明月", CizuDetailActivity.class);
		assertTrue(page(detail, R.id.detail_content).contains("明亮的月亮"));
		// a phrase the package does not hold is looked up online
		open(list, "月亮", CizuOnlineDetailActivity.class);
	}

	private static Activity openResult(String input) {
		// as SearchActivity.openCizuResult starts it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CizuResultActivity.class);
		intent.putExtra("input", input);
		// Type 3, the value SearchActivity sends for a phrase list, as checked in SearchTest.
		intent.putExtra("type", 3);
		Activity list = Robolectric.buildActivity(CizuResultActivity.class, intent).setup().get();
		AppTestSupport.idle(500);
		return list;
	}

	private static Intent onlineIntent(String text) {
		// as CizuDetailLauncher opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CizuOnlineDetailActivity.class);
		intent.putExtra("text", text);
		intent.putExtra("cizu_type", 3);
		intent.putExtra("is_add_newword", true);
		return intent;
	}

	/** Taps the word in the list and opens the page it starts, once loaded. */
	private static Activity open(Activity list, String word, Class<? extends Activity> page) {
		ListView listView = list.findViewById(R.id.ciyu_result_all_listview_id);
		// Only rows laid out as children are searched; rows of another kind, such as the count
		// row, are skipped.
		for (int i = 0; i < listView.getChildCount(); i++) {
			View row = listView.getChildAt(i);
			if (row.getId() != R.id.ciyu_online_result_item_id) {
				continue;
			}
			for (int id : new int[] { R.id.ciyu_online_result_item_button_1, R.id.ciyu_online_result_item_button_2,
					R.id.ciyu_online_result_item_button_3, R.id.ciyu_online_result_item_button_4 }) {
				Button button = row.findViewById(id);
				if (button.getVisibility() == View.VISIBLE && word.equals(button.getText().toString())) {
					button.performClick();
					// Returns the page once loaded; a failed click would leave nothing started to
					// open.
					return loaded(AppTestSupport.open(list, page));
				}
			}
		}
		// Fails when no visible button in any row carries the word.
		throw new AssertionError(word + " is not in the list");
	}

	private static Activity loaded(Activity page) {
		// The detail page may lack the loading line, so it is waited on only when present.
		View loading = page.findViewById(R.id.cizu_online_loading_line);
		if (loading != null) {
			assertTrue(AppTestSupport.waitFor(() -> loading.getVisibility() != View.VISIBLE, 20000));
		}
		AppTestSupport.idle(500);
		return page;
	}

	private static String countText(Activity list, int listId) {
		ListView listView = list.findViewById(listId);
		// The count row is the list's first child.
		return text(listView.getChildAt(0), R.id.ciyu_online_result_count_text_id);
	}

	private static String page(Activity activity, int contentId) {
		// The content is the container's first child, filled through loadDataWithBaseURL, so its
		// data holds the text.
		WebView web = (WebView) ((ViewGroup) activity.findViewById(contentId)).getChildAt(0);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}
}
