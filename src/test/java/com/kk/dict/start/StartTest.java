package com.kk.dict.start;

import static com.kk.dict.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.kk.dict.AppTestSupport;
import com.kk.dict.R;
import com.kk.dict.activity.HomeActivity;
import com.kk.dict.activity.SearchActivity;
import com.kk.dict.activity.SplashActivity;
import com.kk.dict.chardb.DictDatabase;
import com.kk.dict.data.material.MaterialDatabase;
import com.kk.dict.utils.FileChecksum;
import com.kk.dict.view.SplashGuildView;
import com.kk.dict.view.SplashView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Job 1: the start from the launcher, through the guide or the splash, to the home screen and its tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AppTestSupport.setUpDevice();
	}

	@Test
	public void firstLaunchShowsGuideCopiesDatabasesAndOpensHomeWithThreeTabs() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// 2.5 s of looper time, enough for the guide to replace the start view.
		AppTestSupport.idle(2500);
		assertTrue(content(splash) instanceof SplashGuildView);
		// The first-launch mark is already cleared while the guide is still showing.
		assertFalse(SplashActivity.isFirstLaunch(app));

		Intent home = tapThroughGuide(splash);
		assertNotNull("the guide's last page opens the home screen", home);
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// Both databases must be copied out of the assets by the time the guide's last page opens
		// home.
		assertInstalled(DictDatabase.getInstance().getDirectory() + DictDatabase.getInstance().getFileName(), "zidian_full.info");
		assertInstalled(MaterialDatabase.getInstance().getDirectory() + MaterialDatabase.getInstance().getFileName(), "material.info");

		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		View dict = activity.findViewById(R.id.home_dict_view);
		View found = activity.findViewById(R.id.home_found_view);
		View mine = activity.findViewById(R.id.home_mine_view);
		assertTrue(dict.isShown());
		assertTrue(activity.findViewById(R.id.main_search_btn_id).isShown());

		// Each tab shows its own view, hides the previous one and marks its button selected.
		activity.findViewById(R.id.home_found_button).performClick();
		assertTrue(found.isShown());
		assertFalse(dict.isShown());
		assertTrue(activity.findViewById(R.id.home_found_button).isSelected());
		assertTrue(activity.findViewById(R.id.home_found_title).isShown());

		activity.findViewById(R.id.home_mine_button).performClick();
		assertTrue(mine.isShown());
		assertFalse(found.isShown());
		assertEquals(app.getString(R.string.home_mine_user_name_default),
				text(activity, R.id.home_mine_user_name));

		activity.findViewById(R.id.home_dict_button).performClick();
		assertTrue(dict.isShown());
		assertFalse(mine.isShown());
		assertTrue(activity.findViewById(R.id.home_dict_button).isSelected());
	}

	@Test
	public void laterLaunchShowsSplashReplacesADatabaseWhoseCrcDiffersAndGoesHomeByItself() throws Exception {
		// This preference marks the first launch as done, so the splash shows instead of the
		// guide.
		app.getSharedPreferences("share", 0).edit().putBoolean("isFirst1", false).commit();
		// zidian_full.db spoilt on the card, material.db intact (and old)
		String dictPath = DictDatabase.getInstance().getDirectory() + DictDatabase.getInstance().getFileName();
		String materialPath = MaterialDatabase.getInstance().getDirectory() + MaterialDatabase.getInstance().getFileName();
		new File(materialPath).getParentFile().mkdirs();
		// The dictionary is copied whole, then three extra bytes are appended. Its CRC no longer
		// matches the asset's .info value, so it must be replaced.
		copyAsset("zidian_full.db", dictPath);
		try (OutputStream out = new FileOutputStream(dictPath, true)) {
			out.write(new byte[] {1, 2, 3});
		}
		copyAsset("material.db", materialPath);
		// An old timestamp marks the intact copy. A recopy would change it, and the last assertion
		// would fail.
		assertTrue(new File(materialPath).setLastModified(1000000L));

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AppTestSupport.idle(500);
		assertTrue(content(splash) instanceof SplashView);
		Intent[] next = new Intent[1];
		// No tap is made: the splash must start home by itself within 30 s.
		assertTrue("the splash goes home without a tap",
				AppTestSupport.waitFor(() -> (next[0] = AppTestSupport.nextStarted(splash)) != null, 30000));
		assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertInstalled(dictPath, "zidian_full.info");
		assertEquals("an intact database is not copied again", 1000000L, new File(materialPath).lastModified());
	}

	@Test
	public void laterLaunchWithAPhraseFromAnotherAppSearchesItWhenTheSplashEnds() throws Exception {
		app.getSharedPreferences("share", 0).edit().putBoolean("isFirst1", false).commit();
		Intent start = new Intent(app, SplashActivity.class).putExtra(SplashActivity.INPUT_SEARCH_KEY, "天地");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, start).setup().get();
		AppTestSupport.idle(500);
		// the databases are checked in real time, well within the splash's 1.8 s, which ends last
		Thread.sleep(1500);
		Intent[] next = new Intent[1];
		assertTrue(AppTestSupport.waitFor(() -> (next[0] = AppTestSupport.nextStarted(splash)) != null, 10000));
		assertEquals(SearchActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("天地", next[0].getStringExtra(SearchActivity.EXTRA_DEFAULT_INPUT));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void firstLaunchWithAPhraseFromAnotherAppSearchesItAfterTheGuide() {
		Intent start = new Intent(app, SplashActivity.class).putExtra(SplashActivity.INPUT_SEARCH_KEY, "天地");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, start).setup().get();
		AppTestSupport.idle(2500);

		Intent next = tapThroughGuide(splash);
		assertNotNull("the guide's last page opens the phrase", next);
		assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("天地", next.getStringExtra(SearchActivity.EXTRA_DEFAULT_INPUT));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void withoutSdCardTheGuideShowsThePromptAndStays() {
		// With no external storage the databases cannot be copied, so the guide must show the
		// failure and stay open.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AppTestSupport.idle(2500);

		assertNull(tapThroughGuide(splash));
		assertEquals(app.getString(R.string.splash_open_failed), text(splash, R.id.text_update_failed_prompt));
		assertEquals(app.getString(R.string.splash_sdcard_notfound), text(splash, R.id.text_update_failed_reason));
		assertTrue(splash.findViewById(R.id.text_update_failed_reason).isShown());
		assertFalse(splash.isFinishing());
	}

	/** Taps the guide's pages (and its last one) while the databases are copied; the activity it opens, or null. */
	private static Intent tapThroughGuide(Activity splash) {
		View pager = splash.findViewById(R.id.splash_viewpager_id);
		for (int i = 0; i < 20; i++) {
			if (pager.isShown()) {
				AppTestSupport.tap(pager);
			}
			AppTestSupport.idle(500);
			Intent next = AppTestSupport.nextStarted(splash);
			if (next != null) {
				return next;
			}
		}
		// Nothing was started within those rounds. The no-SD-card test expects this null.
		return null;
	}

	private static View content(Activity splash) {
		// The splash puts whichever view it shows as the first child of content_view.
		return ((ViewGroup) splash.findViewById(R.id.content_view)).getChildAt(0);
	}

	private void assertInstalled(String path, String info) throws Exception {
		assertTrue(path, new File(path).exists());
		try (InputStream in = app.getAssets().open(info)) {
			// The .info asset holds the expected CRC as decimal text, compared with the installed
			// file's CRC.
			long expected = Long.parseLong(new String(in.readAllBytes()).trim());
			assertEquals(path, expected, FileChecksum.computeFileCrc(path));
		}
	}

	private void copyAsset(String asset, String path) throws Exception {
		try (InputStream in = app.getAssets().open(asset); OutputStream out = new FileOutputStream(path)) {
			// A plain byte copy of the asset, so the installed file starts identical to it.
			in.transferTo(out);
		}
	}
}
