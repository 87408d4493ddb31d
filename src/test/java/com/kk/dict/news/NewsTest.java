package com.kk.dict.news;

import static com.kk.dict.AppTestSupport.answerDialog;
import static com.kk.dict.AppTestSupport.idle;
import static com.kk.dict.AppTestSupport.itemCount;
import static com.kk.dict.AppTestSupport.open;
import static com.kk.dict.AppTestSupport.pullUp;
import static com.kk.dict.AppTestSupport.setUpDevice;
import static com.kk.dict.AppTestSupport.startApp;
import static com.kk.dict.AppTestSupport.text;
import static com.kk.dict.AppTestSupport.waitFor;
import static com.kk.dict.AppTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.activity.CollectedNewsActivity;
import com.kk.dict.activity.FavoriteActivity;
import com.kk.dict.activity.HomeActivity;
import com.kk.dict.activity.InfoTabActivity;
import com.kk.dict.activity.NewsDetailActivity;
import com.kk.dict.activity.SubjectActivity;
import com.kk.dict.provider.SettingsStore;
import com.kk.dict.user.model.HomeFeed;
import com.kk.server.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Job 16: the news of the home card and the news pages, an article collected into "my news". */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	/**
	 * Each test starts from the device state this helper sets up, so counts such as "1个" below see
	 * only what the test itself stored.
	 */
	@Before
	public void setUp() {
		setUpDevice();
	}

	@Test
	public void articleFromTheHomeCardIsReadCollectedAndListedInMyNews() {
		HomeActivity home = startApp();
		ListView cardNews = (ListView) home.findViewById(R.id.home_news_list);
		// The card fills only after its news arrive, so the test waits for rows instead of reading
		// the list at once.
		assertTrue(waitFor(() -> itemCount(cardNews) > 0, 5000));
		View first = row(cardNews, 0);
		assertEquals("写好作文开头的三个方法", text(first, R.id.title));
		assertEquals("作文", text(first, R.id.type_name));

		cardNews.performItemClick(first, 1, 1);
		Intent open = waitForStart(home, NewsDetailActivity.class);
		assertEquals("1009", open.getStringExtra("artic_id"));
		assertEquals(6, open.getIntExtra("category_id", 0));
		// Robolectric only records the started intent, so the detail page is built by hand from
		// that same intent.
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
		assertEquals("作文", text(detail, R.id.news_detail_title));
		WebView page = (WebView) detail.findViewById(R.id.news_detail_web);
		// The page address carries the article id and category from the intent, here 1009 and 6.
		assertEquals("http://news.kkdict.example/news/detail.do?id=1009&category=6",
				Shadows.shadowOf(page).getLastLoadedUrl());
		// The label is set only once the collected state is known; clicking before that would act
		// on a button with no state yet.
		assertTrue(waitFor(() -> "收藏".equals(text(detail, R.id.news_detail_collect)), 5000));
		detail.findViewById(R.id.news_detail_collect).performClick();
		assertTrue(waitFor(() -> "已收藏".equals(text(detail, R.id.news_detail_collect)), 5000));

		// The "mine" tab has to be shown before its favorites entry can be clicked.
		home.findViewById(R.id.home_mine_button).performClick();
		home.findViewById(R.id.home_mine_favorites).performClick();
		FavoriteActivity favorites = open(home, FavoriteActivity.class);
		ListView folders = (ListView) favorites.findViewById(R.id.favorite_listview);
		assertTrue(waitFor(() -> itemCount(folders) > 0, 5000));
		View myNews = row(folders, 0);
		assertEquals("我的资讯", text(myNews, R.id.favorite_item_name));
		// Counts the one article collected just above; another collected article would turn this
		// into "2个".
		assertEquals("1个", text(myNews, R.id.favorite_item_count));
		// Positions passed to performItemClick count the list's header views, so the header count
		// is the first row.
		folders.performItemClick(myNews, folders.getHeaderViewsCount(), 0);
		CollectedNewsActivity collected = open(favorites, CollectedNewsActivity.class);
		ListView list = (ListView) collected.findViewById(R.id.collected_news_list);
		assertTrue(waitFor(() -> itemCount(list) == 1, 5000));
		assertEquals("写好作文开头的三个方法", text(row(list, 0), R.id.title));
		assertEquals("作文", text(row(list, 0), R.id.type_name));
		// taken out again, when confirmed: the article can be collected anew
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), list.getHeaderViewsCount(), 0);
		// Confirms the dialog and gives back its message.
		assertEquals("取消收藏这篇资讯？", answerDialog(true));
		assertTrue(waitFor(() -> itemCount(list) == 0, 5000));
		assertTrue(collected.findViewById(R.id.collected_news_empty).isShown());
		// A new page from the same intent looks the state up again; it must offer collecting again
		// after the removal.
		NewsDetailActivity again = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
		// A fixed wait, not waitFor: the expected label may be the one the button shows before the
		// state is read.
		idle(500);
		assertEquals("收藏", text(again, R.id.news_detail_collect));

		// the news card can be taken off the home screen, and put back at once
		home.findViewById(R.id.home_dict_button).performClick();
		home.findViewById(R.id.home_card_info_menu).performClick();
		// The card menu is a PopupWindow, reached only through the application shadow's latest
		// popup.
		PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.home_card_remove).performClick();
		assertFalse(home.findViewById(R.id.home_card_info_container).isShown());
		// Removing the card also turns the setting off, not only the view.
		assertFalse(SettingsStore.isAllowInfoOn(home));
		// The removal opens a second popup offering the undo, so "latest" now means that one, not
		// the menu.
		PopupWindow undo = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		undo.getContentView().findViewById(R.id.home_card_revert).performClick();
		assertTrue(home.findViewById(R.id.home_card_info_container).isShown());
		assertTrue(SettingsStore.isAllowInfoOn(home));
	}

	@Test
	public void homeCardWhoseNewsCannotBeFetchedStopsLoading() {
		startApp();
		// The server stops only after the first start, so the app is already set up when this new
		// home screen fails to fetch.
		BackendServer.stop();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertTrue(waitFor(() -> home.findViewById(R.id.home_new_no_network).isShown(), 10000));
		// Failing must also end the loading state, not just show the error.
		assertFalse(home.findViewById(R.id.home_new_loading).isShown());
	}

	@Test
	public void newsTabsShowTheirCategoryAndSubjectsTheirArticles() {
		InfoTabActivity news = Robolectric.buildActivity(InfoTabActivity.class).setup().get();
		ListView list = (ListView) news.findViewById(R.id.news_list_view);
		assertTrue(waitFor(() -> itemCount(list) > 0, 5000));
		ViewGroup tabs = (ViewGroup) news.findViewById(R.id.info_tab_container);
		assertEquals("推荐", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("成语故事", ((TextView) tabs.getChildAt(2)).getText().toString());
		assertTrue(tabs.getChildAt(0).isSelected());
		// The count on "推荐", used later to tell when that tab's list is back.
		int all = itemCount(list);

		tabs.getChildAt(2).performClick();
		assertTrue(tabs.getChildAt(2).isSelected());
		// The filtered list must be nonempty and strictly shorter than the recommended one.
		assertTrue(waitFor(() -> itemCount(list) > 0 && itemCount(list) < all, 5000));
		for (HomeFeed.HomeFeedItem item : items(list)) {
			assertEquals(item.title, "成语故事", item.categoryName);
		}
		// a second page: there is none
		pullUp(list);
		assertTrue(waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()), 5000));

		// "recommended" holds the subjects; one opens with its own articles
		tabs.getChildAt(0).performClick();
		// Equal count means the recommended list has been reloaded.
		assertTrue(waitFor(() -> itemCount(list) == all, 5000));
		int subject = -1;
		// Stops at the first item of type 2.
		for (int i = 0; i < all && subject < 0; i++) {
			if (items(list).get(i).type == 2) {
				subject = i;
			}
		}
		assertTrue(subject >= 0);
		String subjectTitle = items(list).get(subject).title;
		// Only the position matters here; it counts the headers, the view is not needed.
		list.performItemClick(null, subject + list.getHeaderViewsCount(), 0);
		Intent open = waitForStart(news, SubjectActivity.class);
		assertEquals(subjectTitle, open.getStringExtra("category_name"));
		SubjectActivity articles = Robolectric.buildActivity(SubjectActivity.class, open).setup().get();
		assertEquals(subjectTitle, text(articles, R.id.news_list_title));
		ListView subjectList = (ListView) articles.findViewById(R.id.news_list_view);
		assertTrue(waitFor(() -> itemCount(subjectList) > 0, 5000));
		for (HomeFeed.HomeFeedItem item : items(subjectList)) {
			assertEquals(1, item.type);
		}
	}

	@Test
	public void unknownSubjectOffersARetry() {
		// An id the server does not know, so loading fails.
		SubjectActivity articles = Robolectric.buildActivity(SubjectActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SubjectActivity.class)
						.putExtra("subject_id", "9999").putExtra("category_name", "专题"))
				.setup().get();
		View retry = articles.findViewById(R.id.news_list_retry);
		assertTrue(waitFor(() -> retry.isShown(), 5000));
		assertFalse(articles.findViewById(R.id.news_list_loading).isShown());
		retry.performClick();
		// The retry button hides at once on click, then comes back when the new load fails again.
		assertFalse(retry.isShown());
		assertTrue(waitFor(() -> retry.isShown(), 5000));
	}

	/** The row of the list's item i (headers not counted), as the list's adapter draws it. */
	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	/**
	 * Items i from 0 to itemCount, each read past the header rows.
	 */
	private static List<HomeFeed.HomeFeedItem> items(ListView list) {
		List<HomeFeed.HomeFeedItem> items = new ArrayList<HomeFeed.HomeFeedItem>();
		for (int i = 0; i < itemCount(list); i++) {
			items.add((HomeFeed.HomeFeedItem) list.getAdapter().getItem(i + list.getHeaderViewsCount()));
		}
		return items;
	}
}
