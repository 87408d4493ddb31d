package com.kk.dict.favorite;

import static com.kk.dict.AppTestSupport.answerDialog;
import static com.kk.dict.AppTestSupport.open;
import static com.kk.dict.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.dict.AppTestSupport;
import com.kk.dict.R;
import com.kk.dict.account.TestAccounts;
import com.kk.dict.activity.DetailActivity;
import com.kk.dict.activity.FavoriteActivity;
import com.kk.dict.activity.HomeActivity;
import com.kk.dict.activity.MyNewWordActivity;
import com.kk.dict.activity.SearchActivity;
import com.kk.dict.activity.ThirdPartyLoginActivity;
import com.kk.dict.activity.WordListActivity;
import com.kk.dict.provider.NewWordDao;
import com.kk.dict.study.StudyPlanTest;
import com.kk.dict.user.FavoriteAgent;
import com.kk.dict.user.FavoriteSnapshot;
import com.kk.dict.user.FavoriteSyncManager;
import com.kk.dict.user.account.UserManager;
import com.kk.dict.user.favorite.FavoriteInfo;
import com.kk.dict.user.sync.HistoryManager;
import com.kk.dict.user.sync.SyncUtils;
import com.kk.dict.user.sync.WordItem;
import com.kk.dict.utils.GlobalUtils;
import com.kk.server.BackendServer;
import com.kk.sync.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

/**
 * Job 9: favorites, lookup history and the new-word book (the com.kk.sync store), synced with the
 * favorites server for the signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	private Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void aWordPutIntoTheNewWordBookIsSyncedAndComesBackFromTheServer() throws Exception {
		HomeActivity home = AppTestSupport.startApp();
		DetailActivity detail = lookUp(home, "中");
		View collect = detail.findViewById(R.id.header_collection_button_id);
		assertFalse(collect.isSelected());
		collect.performClick();
		AppTestSupport.idle(500);
		ListView labels = ShadowDialog.getLatestDialog().findViewById(R.id.lable_dialog_listview_id);
		// The first label in the dialog is always the new-word book.
		assertEquals("生词本", text(row(labels, 0), R.id.lable_listview_item_name_id));
		row(labels, 0).performClick();
		AppTestSupport.idle(500);
		assertEquals("已添加到“生词本”", ShadowToast.getTextOfLatestToast());
		// The collect button shows as selected once the word is in any label.
		assertTrue(collect.isSelected());

		FavoriteActivity favorites = openFavorites(home);
		assertEquals("1个", text(favorites, R.id.favorite_myword_count));
		assertEquals("1个", text(favorites, R.id.favorite_history_count));
		assertEquals("收藏夹（共收藏1个字词）", text(favorites, R.id.favorite_section_title));
		favorites.findViewById(R.id.favorite_myword_line).performClick();
		Intent book = AppTestSupport.nextStarted(favorites);
		// The new-word line opens the list of the new-word folder of the com.kk.sync store.
		assertEquals(DataManager.FOLDER_MY_WORDLIST, book.getStringExtra("lable_id"));
		assertEquals("[中]", list(open(book)));

		// signed in, the words on this phone are kept: they are stored on the server for that user
		TestAccounts.register("13712360001", "secret");
		// Both accounts exist before either signs in, so switching users needs no registration in
		// between.
		TestAccounts.register("13712360002", "secret");
		String uid = signIn("13712360001", true);
		// The upload runs after sign-in; the server is polled for up to 10 s until it holds 中.
		assertTrue(AppTestSupport.waitFor(() -> serverContent(uid).contains("中"), 10000));

		// another user on this phone, whose account has nothing: the phone's words go
		signIn("13712360002", false);
		favorites = openFavorites(home);
		assertEquals("0个", text(favorites, R.id.favorite_myword_count));

		// the first user again, with nothing kept on the phone: the words come back from the server
		signIn("13712360001", false);
		favorites = openFavorites(home);
		assertEquals("1个", text(favorites, R.id.favorite_myword_count));
		// History is synced along with the new-word book.
		assertEquals("1个", text(favorites, R.id.favorite_history_count));
		favorites.findViewById(R.id.favorite_myword_line).performClick();
		assertEquals("[中]", list(open(AppTestSupport.nextStarted(favorites))));
	}

	@Test
	public void theOlderNewWordStoreTakesInTheListOfTheUserAndUploadsItWithItsOwnWords() {
		AppTestSupport.startApp();
		// The server holds 水 and 森林 for u777, while the phone's older store holds only 木.
		FavoriteSnapshot list = new FavoriteSnapshot();
		list.userId = "u777";
		list.favorites = Arrays.asList(word("水", "shuǐ"), word("森林", "sēn lín"));
		assertTrue(FavoriteSyncManager.getInstance().uploadFavorites(list));
		assertTrue(NewWordDao.saveFavorite(app, word("木", "mù")));

		// A one-element array lets the callback hand its value out of the lambda; null means no
		// answer yet.
		Object[] answer = new Object[1];
		FavoriteAgent.getInstance(app).addFavorite(1, app, "u777", (code, value) -> answer[0] = value);
		assertTrue(AppTestSupport.waitFor(() -> answer[0] != null, 10000));
		assertEquals(true, answer[0]);
		// After the merge the phone and the server hold the same three words, the phone's own word
		// first.
		assertEquals("木 mù,水 shuǐ,森林 sēn lín", words(NewWordDao.getAllFavorites(app)));
		assertEquals("木 mù,水 shuǐ,森林 sēn lín", words(FavoriteSyncManager.getInstance().fetchFavorites(app, "u777").favorites));
	}

	@Test
	public void theCollectButtonTogglesAndAWordLookedUpTwiceIsKeptOnce() {
		HomeActivity home = AppTestSupport.startApp();
		DetailActivity detail = lookUp(home, "中");
		View collect = detail.findViewById(R.id.header_collection_button_id);
		collect.performClick();
		AppTestSupport.idle(500);
		ListView labels = ShadowDialog.getLatestDialog().findViewById(R.id.lable_dialog_listview_id);
		row(labels, 0).performClick();
		AppTestSupport.idle(500);
		assertTrue(collect.isSelected());

		// collected already: the button takes the word out of every label
		collect.performClick();
		AppTestSupport.idle(500);
		assertFalse(collect.isSelected());
		assertEquals("0个", text(openFavorites(home), R.id.favorite_myword_count));

		// a new label made from the detail page gets the word
		collect.performClick();
		AppTestSupport.idle(500);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.lable_dialog_option_button_id).performClick();
		// The first press of the option button switches the dialog to naming a new label; the
		// second one makes it.
		assertEquals("新建分组", text(dialog.findViewById(R.id.lable_dialog_root), R.id.lable_dialog_title_textview_id));
		((EditText) dialog.findViewById(R.id.lable_dialog_edittext_new_lable)).setText("中文");
		dialog.findViewById(R.id.lable_dialog_option_button_id).performClick();
		AppTestSupport.idle(500);
		assertEquals("已添加到“中文”", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		assertTrue(collect.isSelected());
		FavoriteActivity favorites = openFavorites(home);
		View label = labelRow(favorites, 0);
		assertEquals("中文", text(label, R.id.favorite_item_name));
		assertEquals("1个", text(label, R.id.favorite_item_count));
		assertEquals("收藏夹（共收藏1个字词）", text(favorites, R.id.favorite_section_title));

		// looked up again: one history entry, moved to the top; the detail page knows it is collected
		lookUp(home, "国");
		detail = lookUp(home, "中");
		assertTrue(detail.findViewById(R.id.header_collection_button_id).isSelected());
		favorites = openFavorites(home);
		// 中 was looked up twice and 国 once, yet history counts 2: a repeated word is kept once.
		assertEquals("2个", text(favorites, R.id.favorite_history_count));
		favorites.findViewById(R.id.favorite_history_line).performClick();
		Intent history = AppTestSupport.nextStarted(favorites);
		assertEquals(DataManager.FOLDER_HISTORY, history.getStringExtra("lable_id"));
		Activity historyList = open(history);
		assertEquals("生词本", text(historyList, R.id.my_new_word_title));
		// Newest first: 中, looked up again after 国, is at the top.
		assertEquals("[中,国]", list(historyList));
	}

	@Test
	public void labelsAreNamedOnceOpenedWhenTheyHoldWordsAndDeletedWithTheirWords() {
		AppTestSupport.setUpDevice();
		// the first lookup makes the history and the new-word book
		HistoryManager.getInstance(app).addHistory("中", "zhōng", 0, 4);
		FavoriteActivity favorites = open(new Intent(app, FavoriteActivity.class));

		// the new-word book is still empty: opening it only says so
		favorites.findViewById(R.id.favorite_myword_line).performClick();
		assertNull(AppTestSupport.nextStarted(favorites));
		assertEquals("“我的生词本”中还没有内容", ShadowToast.getTextOfLatestToast());

		// A name of only spaces counts as empty.
		assertEquals("请输入分组名", newLabel(favorites, "  "));
		assertEquals("不能使用“历史记录”作为分组名", newLabel(favorites, "历史记录"));
		assertEquals("不能使用“生词本”作为分组名", newLabel(favorites, "生词本"));
		assertEquals("添加成功", newLabel(favorites, "古诗"));
		assertEquals("古诗", text(labelRow(favorites, 0), R.id.favorite_item_name));
		assertEquals("0个", text(labelRow(favorites, 0), R.id.favorite_item_count));
		assertEquals("该分组已存在", newLabel(favorites, "古诗"));

		// empty: a hint; with a word: its list
		ListView list = favorites.findViewById(R.id.favorite_listview);
		// The click position counts the list's header views, so label 0 is at
		// getHeaderViewsCount().
		list.performItemClick(labelRow(favorites, 0), list.getHeaderViewsCount(), 0);
		assertEquals("“古诗”中还没有内容", ShadowToast.getTextOfLatestToast());
		// A label's words are stored under its URL-encoded name.
		WordItem word = new WordItem("木", SyncUtils.urlEncode("古诗"));
		word.copyFrom(WordItem.create("木", "mù", 0, 4));
		DataManager.getInstance(app).addItem(1, word);
		// The count on the row is refreshed in the background after the store changes.
		AppTestSupport.idle(500);
		assertEquals("1个", text(labelRow(favorites, 0), R.id.favorite_item_count));
		list.performItemClick(labelRow(favorites, 0), list.getHeaderViewsCount(), 0);
		assertEquals("[木]", list(open(AppTestSupport.waitForStart(favorites, MyNewWordActivity.class))));

		// deleted only when confirmed, with its words
		labelRow(favorites, 0).findViewById(R.id.favorite_item_delete).performClick();
		// Answering no keeps the label and its words.
		assertEquals("删除收藏夹“古诗”和其中的字词？", answerDialog(false));
		AppTestSupport.idle(500);
		assertEquals(1, labelCount(favorites));
		labelRow(favorites, 0).findViewById(R.id.favorite_item_delete).performClick();
		answerDialog(true);
		AppTestSupport.idle(500);
		assertEquals(0, labelCount(favorites));
		assertEquals("收藏夹（共收藏0个字词）", text(favorites, R.id.favorite_section_title));
	}

	@Test
	public void theNewWordListSortsByTimeOrPinyinAndDeletesOneOrTheChecked() {
		AppTestSupport.setUpDevice();
		for (String word : new String[] {"木", "中", "大"}) {
			HistoryManager.getInstance(app).addHistory(word, "", 0, 4);
			// The additions are spaced apart so their times put them in order: 大 is newest.
			AppTestSupport.idle(200);
		}
		Intent intent = new Intent(app, MyNewWordActivity.class).putExtra("lable_id", DataManager.FOLDER_HISTORY);
		ActivityController<MyNewWordActivity> controller = Robolectric.buildActivity(MyNewWordActivity.class, intent).setup();
		MyNewWordActivity words = controller.get();
		AppTestSupport.idle(1000);
		assertEquals("[大,中,木]", list(words));
		assertEquals("按拼音", text(words, R.id.my_new_word_sort_button));

		words.findViewById(R.id.my_new_word_sort_button).performClick();
		// Pinyin order: dà, mù, zhōng.
		assertEquals("[大,木,中]", list(words));
		assertEquals("按时间", text(words, R.id.my_new_word_sort_button));
		ListView list = words.findViewById(R.id.my_new_word_listview_id);
		// In pinyin order the first row carries the section letter D.
		assertEquals("D", text(row(list, 0), R.id.text_header_mynew_word));

		// a word opens its detail page, with the list to page through
		wordRow(list, "木").performClick();
		Intent detail = AppTestSupport.waitForStart(words, DetailActivity.class);
		// The word's code point, its place in the shown order, and the whole list are passed so
		// the detail page can page through the list.
		assertEquals(0x6728, detail.getIntExtra("id", 0));
		assertEquals(1, detail.getIntExtra("index", -1));
		assertEquals("[大, 木, 中]", detail.getStringArrayListExtra("list").toString());

		// a long press deletes one word, when confirmed
		wordRow(list, "中").performLongClick();
		answerDialog(true);
		AppTestSupport.idle(500);
		assertEquals("[大,木]", list(words));

		// edit: the checked words go together
		words.findViewById(R.id.my_new_word_edit).performClick();
		assertEquals("取消", text(words, R.id.my_new_word_edit));
		assertEquals(View.VISIBLE, words.findViewById(R.id.my_new_word_delete_button_line).getVisibility());
		assertFalse(words.findViewById(R.id.my_new_word_delete_button).isEnabled());
		View checkBox = wordRow(list, "木").findViewById(R.id.mynew_word_list_content_checkbox);
		checkBox.performClick();
		assertTrue(words.findViewById(R.id.my_new_word_delete_button).isEnabled());
		words.findViewById(R.id.my_new_word_delete_button).performClick();
		assertEquals("确定删除选中的字词吗？", answerDialog(true));
		AppTestSupport.idle(500);
		assertEquals("[大]", list(words));

		// the order chosen is kept for the next time
		controller.pause().stop().destroy();
		HistoryManager.getInstance(app).addHistory("中", "", 0, 4);
		AppTestSupport.idle(500);
		Activity again = open(intent);
		assertEquals("按时间", text(again, R.id.my_new_word_sort_button));
		// 中 added again is listed in pinyin order after 大, not first as it would be by time.
		assertEquals("[大,中]", list(again));
	}

	@Test
	public void syncAsksForASignInANetworkAndAServer() throws Exception {
		HomeActivity home = AppTestSupport.startApp();
		HistoryManager.getInstance(app).addHistory("中", "zhōng", 0, 4);
		AppTestSupport.idle(500);
		FavoriteActivity favorites = openFavorites(home);
		View sync = favorites.findViewById(R.id.favorite_sync_button);

		// signed out: to the sign-in page
		sync.performClick();
		assertEquals("登录后才能同步收藏", ShadowToast.getTextOfLatestToast());
		AppTestSupport.waitForStart(favorites, ThirdPartyLoginActivity.class);

		// signed in on the sign-in page
		TestAccounts.register("13712360003", "secret");
		signIn("13712360003", true);

		AppTestSupport.setNetwork(null);
		sync.performClick();
		assertEquals("网络未连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
		AppTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);

		// the favorites server down: the error, and the button back
		BackendServer.stop();
		try {
			sync.performClick();
			assertEquals(View.VISIBLE, favorites.findViewById(R.id.favorite_sync_progress).getVisibility());
			assertTrue(AppTestSupport.waitFor(() -> "sync error code: -903".equals(ShadowToast.getTextOfLatestToast()), 20000));
			// After the error the progress hides and the sync text is back.
			assertEquals(View.GONE, favorites.findViewById(R.id.favorite_sync_progress).getVisibility());
			assertEquals(View.VISIBLE, favorites.findViewById(R.id.favorite_sync_text).getVisibility());
		} finally {
			BackendServer.start();
		}

		sync.performClick();
		assertTrue(AppTestSupport.waitFor(() -> "收藏同步成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
	}

	@Test
	public void aCollectedBookIsListedInTheFavoritesAndOpensItsWords() {
		AppTestSupport.setUpDevice();
		WordListActivity book = StudyPlanTest.openFirstLesson();
		assertEquals("天", text(((ListView) book.findViewById(R.id.vocabulay_list_container)).getChildAt(1),
				R.id.exam_list_content_name_text_id));
		book.findViewById(R.id.vocabulay_list_header_collection_button_id).performClick();
		AppTestSupport.idle(500);
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, book.findViewById(R.id.vocabulay_list_header_cancel_collection_button_id).getVisibility());

		FavoriteActivity favorites = open(new Intent(app, FavoriteActivity.class));
		assertEquals("识字1 天地人", text(labelRow(favorites, 0), R.id.favorite_item_name));
		// The collected lesson counts as one label holding its 6 words.
		assertEquals("6个", text(labelRow(favorites, 0), R.id.favorite_item_count));
		// A collected book cannot be deleted from the favorites list; it is removed from the book
		// page.
		assertEquals(View.GONE, labelRow(favorites, 0).findViewById(R.id.favorite_item_delete).getVisibility());
		ListView list = favorites.findViewById(R.id.favorite_listview);
		list.performItemClick(labelRow(favorites, 0), list.getHeaderViewsCount(), 0);
		Intent opened = AppTestSupport.waitForStart(favorites, WordListActivity.class);
		assertEquals(1, opened.getIntExtra("_id", 0));
		assertEquals("tingxie", opened.getStringExtra("table"));
		assertEquals(1, opened.getIntExtra("type", 0));

		// taken out again from the book
		book.findViewById(R.id.vocabulay_list_header_cancel_collection_button_id).performClick();
		AppTestSupport.idle(500);
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		favorites = open(new Intent(app, FavoriteActivity.class));
		assertEquals(0, labelCount(favorites));
	}

	/** Types the word into the home screen's search and opens its detail page, as the search page does. */
	private static DetailActivity lookUp(HomeActivity home, String word) {
		home.findViewById(R.id.main_search_btn_id).performClick();
		SearchActivity search = open(AppTestSupport.waitForStart(home, SearchActivity.class));
		((EditText) search.findViewById(R.id.edit_search_input)).setText(word);
		AppTestSupport.idle(500);
		search.findViewById(R.id.button_do_search).performClick();
		AppTestSupport.idle(500);
		return open(AppTestSupport.waitForStart(search, DetailActivity.class));
	}

	private static FavoriteActivity openFavorites(HomeActivity home) {
		home.findViewById(R.id.home_mine_button).performClick();
		home.findViewById(R.id.home_mine_favorites).performClick();
		return open(AppTestSupport.waitForStart(home, FavoriteActivity.class));
	}

	/**
	 * Signs the account of phone in on the sign-in page; the home screen asks whether to keep this phone's
	 * favorites and syncs them with the account, whose uid is returned.
	 */
	private String signIn(String phone, boolean keepLocalData) {
		TestAccounts.signIn(phone, "secret");
		AppTestSupport.idle(200);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		// keepLocalData picks the button that keeps this phone's favorites; the other drops them.
		ask.findViewById(keepLocalData ? R.id.confirm_dialog_positive : R.id.confirm_dialog_negative).performClick();
		AppTestSupport.idle(200);
		// the store is tied to the account (after the phone's data went, when not kept), then synced
		String uid = UserManager.getInstance().getUserInfo(app).uid;
		final DataManager store = DataManager.getInstance(app);
		// The sign-in is done when the store is tied to this uid and has finished syncing and
		// migrating.
		assertTrue(AppTestSupport.waitFor(() -> uid.equals(app.getSharedPreferences("user_sync", Context.MODE_PRIVATE)
				.getString("connected_uid", "")) && !store.isSyncing() && !store.isMigrating(), 10000));
		AppTestSupport.idle(200);
		return uid;
	}

	/** A word of the new-word book as the older store keeps it. */
	private static FavoriteInfo word(String word, String pinyin) {
		FavoriteInfo info = new FavoriteInfo();
		info.recordType = NewWordDao.TYPE_2;
		info.wordType = 1;
		info.word = word;
		info.pinyin = pinyin;
		info.bookName = "生词本";
		// The remaining text fields are set to "" rather than left null.
		info.dbName = info.tableName = info.bookDesc = info.wordDesc = "";
		return info;
	}

	private static String words(List<FavoriteInfo> favorites) {
		StringBuilder shown = new StringBuilder();
		for (FavoriteInfo info : favorites) {
			shown.append(shown.length() == 0 ? "" : ",").append(info.word).append(' ').append(info.pinyin);
		}
		return shown.toString();
	}

	/** Makes a label through the favorites' "new label" dialog and gives the toast it answered with. */
	private static String newLabel(FavoriteActivity favorites, String name) {
		// Cleared so a toast from an earlier call is not taken as this call's answer; with no new
		// toast the result is null.
		ShadowToast.reset();
		favorites.findViewById(R.id.favorite_new_label_button).performClick();
		AppTestSupport.idle(300);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.lable_dialog_edittext_new_lable)).setText(name);
		dialog.findViewById(R.id.lable_dialog_option_button_id).performClick();
		AppTestSupport.idle(500);
		// A rejected name leaves the dialog open; it is cancelled so the next call's latest dialog
		// is its own.
		if (dialog.isShowing()) {
			dialog.findViewById(R.id.lable_dialog_cancel_id).performClick();
			AppTestSupport.idle(200);
		}
		return ShadowToast.getTextOfLatestToast();
	}

	private static int labelCount(FavoriteActivity favorites) {
		return AppTestSupport.itemCount(favorites.findViewById(R.id.favorite_listview));
	}

	private static View labelRow(FavoriteActivity favorites, int index) {
		ListView list = favorites.findViewById(R.id.favorite_listview);
		// List positions count the header views, so label 0 sits after them.
		return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
	}

	private static View wordRow(ListView list, String word) {
		return AppTestSupport.rowWith(list, R.id.mynew_word_list_content_name_text_id, word);
	}

	/** The content the favorites server holds for the user (get.do, as the app asks for it). */
	private static String serverContent(String uid) throws Exception {
		return TestAccounts.get("http://favorites.example/bs2/kkdict_favorite/get.do?uid=" + URLEncoder.encode(uid, "UTF-8")
				+ "&token=" + GlobalUtils.md5(("YOUR_FAVORITE_SIGN_SALT" + uid + "bs2_dict_favorite").getBytes()));
	}

	/** The words a new-word list shows, in order. */
	private static String list(Activity words) {
		ListView list = words.findViewById(R.id.my_new_word_listview_id);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Rows without a name view, such as section headers, are skipped.
			TextView name = row == null ? null : (TextView) row.findViewById(R.id.mynew_word_list_content_name_text_id);
			if (name != null) {
				shown.append(shown.length() == 0 ? "" : ",").append(name.getText());
			}
		}
		// Words are joined with "," and no spaces, e.g. [大,中,木].
		return "[" + shown + "]";
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}
}
