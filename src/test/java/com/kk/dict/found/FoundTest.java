package com.kk.dict.found;

import static com.kk.dict.AppTestSupport.answerDialog;
import static com.kk.dict.AppTestSupport.idle;
import static com.kk.dict.AppTestSupport.itemCount;
import static com.kk.dict.AppTestSupport.nextStarted;
import static com.kk.dict.AppTestSupport.open;
import static com.kk.dict.AppTestSupport.pullUp;
import static com.kk.dict.AppTestSupport.setNetwork;
import static com.kk.dict.AppTestSupport.setUpDevice;
import static com.kk.dict.AppTestSupport.startApp;
import static com.kk.dict.AppTestSupport.startWorkService;
import static com.kk.dict.AppTestSupport.text;
import static com.kk.dict.AppTestSupport.waitFor;
import static com.kk.dict.AppTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.kk.dict.R;
import com.kk.dict.activity.EventActivity;
import com.kk.dict.activity.GameActivity;
import com.kk.dict.activity.HomeActivity;
import com.kk.dict.activity.LeyuanActivity;
import com.kk.dict.activity.TradeActivity;
import com.kk.dict.utils.StorageUtils;
import com.kk.dict.view.AutoScrollViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Job 17: the found tab's app recommendations, games, playground and event pages. */
@RunWith(RobolectricTestRunner.class)
public class FoundTest {

	private Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		setUpDevice();
	}

	@Test
	public void dictionaryAppsOfTheFoundTabAreListedAndDownloaded() {
		HomeActivity home = startApp();
		startWorkService();
		home.findViewById(R.id.home_found_button).performClick();
		home.findViewById(R.id.home_found_hanyu_cishu_line_id).performClick();
		TradeActivity apps = open(home, TradeActivity.class);
		assertEquals("汉语辞书", text(apps, R.id.trade_title_text));
		ListView list = (ListView) apps.findViewById(R.id.list_app);
		// Rows arrive asynchronously; the wait allows up to 5 seconds.
		assertTrue(waitFor(() -> itemCount(list) > 0, 5000));
		assertTrue(apps.findViewById(R.id.linear_container).isShown());
		assertFalse(apps.findViewById(R.id.linear_waiting).isShown());
		assertEquals(6, itemCount(list));
		View first = row(list, 0);
		assertEquals("KK语文", text(first, R.id.text_app_name));
		assertEquals("课本同步的语文学习工具，生字、课文、作文一应俱全", text(first, R.id.text_app_explanation));
		assertEquals("快快查汉语字典", text(row(list, 2), R.id.text_app_name));

		// on mobile data the download is asked for first
		list.performItemClick(first, list.getHeaderViewsCount(), 0);
		// answerDialog(true) confirms the dialog and returns its message.
		assertEquals("当前使用移动网络，下载应用将消耗流量，是否继续？", answerDialog(true));
		idle(100);
		assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
		// the work service the start set going hands the link to the system's download manager
		DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// try-with-resources closes the cursor even when an assertion inside fails.
		try (Cursor queued = downloads.query(new DownloadManager.Query())) {
			assertTrue(queued.moveToFirst());
			assertEquals("http://dict.example/client/autodownload?app=yuwen",
					queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)));
			// The download's local file is download/App.apk under StorageUtils' root path.
			assertEquals(Uri.fromFile(new File(StorageUtils.getRootPath() + "download/App.apk")).toString(),
					queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
		}
	}

	@Test
	public void recommendedAppsComeInPages() {
		TradeActivity apps = Robolectric.buildActivity(TradeActivity.class,
				new Intent(app, TradeActivity.class).putExtra("type", TradeActivity.TYPE_RECOMMEND)).setup().get();
		assertEquals("精品推荐", text(apps, R.id.trade_title_text));
		ListView list = (ListView) apps.findViewById(R.id.list_app);
		assertTrue(waitFor(() -> itemCount(list) > 0, 5000));
		assertEquals(10, itemCount(list));
		pullUp(list);
		// The second page adds three rows: 10 + 3 = 13.
		assertTrue(waitFor(() -> itemCount(list) == 13, 5000));
		assertEquals("笔顺动画", text(row(list, 12), R.id.text_app_name));
		// the last page: pulled again, the list asks for no more
		pullUp(list);
		// The loading footer stays hidden when a pull finds no further page.
		assertFalse(list.findViewById(R.id.footer_loading_id).isShown());
		assertTrue(apps.findViewById(R.id.linear_container).isShown());
	}

	@Test
	public void listThatCannotBeLoadedOffersARetry() {
		// a pushed page names the list by a string; no app is listed under this one
		TradeActivity apps = Robolectric.buildActivity(TradeActivity.class,
				new Intent(app, TradeActivity.class).putExtra("type", "4")).setup().get();
		assertTrue(waitFor(() -> apps.findViewById(R.id.linear_error).isShown(), 5000));
		assertEquals("获取应用列表失败", text(apps, R.id.query_info_error));
		apps.findViewById(R.id.button_retry).performClick();
		// Retry shows the waiting view at once, before the request fails again.
		assertTrue(apps.findViewById(R.id.linear_waiting).isShown());
		assertTrue(waitFor(() -> apps.findViewById(R.id.linear_error).isShown(), 5000));
		assertFalse(apps.findViewById(R.id.linear_container).isShown());
	}

	@Test
	public void gamesPlaygroundAndEventsOpenTheirPages() {
		HomeActivity home = startApp();
		home.findViewById(R.id.home_found_button).performClick();

		home.findViewById(R.id.home_found_game_hitmole).performClick();
		GameActivity game = open(home, GameActivity.class);
		assertEquals("小游戏", text(game, R.id.web_page_title));
		assertEquals("http://szhuodong.duowan.com/s/canvas/HitMole/index.html?client=c", loadedUrl(game));
		// the game closes itself through its page's script interface
		Object script = Shadows.shadowOf((WebView) game.findViewById(R.id.web_page_content))
				.getJavascriptInterface("kkdict");
		// Calls close on the object registered as "kkdict", just as the page's script would.
		ReflectionHelpers.callInstanceMethod(script, "close");
		idle(100);
		assertTrue(game.isFinishing());

		home.findViewById(R.id.game_line).performClick();
		LeyuanActivity playground = open(home, LeyuanActivity.class);
		assertEquals("http://szhuodong.duowan.com/s/canvas/leyuan/index.html?client=c", loadedUrl(playground));
		WebView page = (WebView) playground.findViewById(R.id.web_page_content);
		// A true result means the WebView does not load the URL itself. Instead another game's URL
		// opens a GameActivity, with the URL passed in "url".
		assertTrue(Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				"http://szhuodong.duowan.com/s/canvas/Mozi18/index.html?client=c"));
		assertEquals("http://szhuodong.duowan.com/s/canvas/Mozi18/index.html?client=c",
				waitForStart(playground, GameActivity.class).getStringExtra("url"));
		// The playground's own URL returns false, so it keeps loading in this WebView.
		assertFalse(Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				"http://szhuodong.duowan.com/s/canvas/leyuan/index.html?client=c"));

		// the banner's event page (its fifth item)
		AutoScrollViewPager banner = (AutoScrollViewPager) home.findViewById(R.id.pager_auto_scroll);
		assertTrue(waitFor(() -> banner.getAdapter().getCount() == 5, 5000));
		// Jumps without smooth scrolling. Banner pages are tagged by their position, so tag 4 is
		// the fifth page.
		banner.setCurrentItem(4, false);
		idle(100);
		banner.findViewWithTag(4).performClick();
		EventActivity event = open(home, EventActivity.class);
		assertEquals("活动", text(event, R.id.web_page_title));
		assertEquals("http://szhuodong.duowan.com/s/huodong/tingxie/index.html?client=c", loadedUrl(event));

		// without network no game opens
		setNetwork(null);
		home.findViewById(R.id.home_found_game_flappy_word).performClick();
		assertEquals("网络未连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
		// With no network, only a toast is shown and no activity is started.
		assertNull(nextStarted(home));
	}

	private static String loadedUrl(Activity page) {
		return Shadows.shadowOf((WebView) page.findViewById(R.id.web_page_content)).getLastLoadedUrl();
	}

	private static View row(ListView list, int i) {
		// A null convertView makes the adapter build a fresh row; the position is shifted past the
		// header views.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}
}
