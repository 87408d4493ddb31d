/*
 * Tests skins, downloaded skins, skins made from a photo, the font size and the brightness through
 * the real pages under Robolectric. A skin picked in ChooseStyleActivity's library grid finishes
 * that page and starts HomeActivity with preview_style and skin_id. The test builds that home
 * screen itself, reads its root background and answers the choice dialog. The dialog's use button
 * stores the skin in SettingsStore, and its reselect button returns to the library. The main skin,
 * the text size and the brightness are read back from SettingsStore or from pages built later,
 * which shows they outlive the page that set them. The download test stops BackendServer.
 */
package com.kk.dict.style;

import static com.kk.dict.AppTestSupport.open;
import static com.kk.dict.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kk.dict.AppTestSupport;
import com.kk.dict.R;
import com.kk.dict.activity.ChooseStyleActivity;
import com.kk.dict.activity.CizuOnlineDetailActivity;
import com.kk.dict.activity.DetailActivity;
import com.kk.dict.activity.HomeActivity;
import com.kk.dict.activity.SettingActivity;
import com.kk.dict.provider.SettingsStore;
import com.kk.dict.provider.StyleProvider;
import com.kk.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Job 13: skins chosen in ChooseStyleActivity and kept at home, downloaded skins, the font size. */
@RunWith(RobolectricTestRunner.class)
public class StyleTest {

	/**
	 * Reaches the settings page by the same clicks a user makes: home_mine_button, then
	 * home_mine_setting.
	 */
	private static SettingActivity openSettings() {
		HomeActivity home = AppTestSupport.startApp();
		home.findViewById(R.id.home_mine_button).performClick();
		home.findViewById(R.id.home_mine_setting).performClick();
		SettingActivity settings = open(home, SettingActivity.class);
		AppTestSupport.idle(500);
		return settings;
	}

	/* The skins page, from the settings' style line. */
	private static ChooseStyleActivity openStyles() {
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.setting_style_line).performClick();
		ChooseStyleActivity styles = open(settings, ChooseStyleActivity.class);
		AppTestSupport.idle(500);
		return styles;
	}

	/* The skin library page's grid (second page of the pager). */
	private static GridView library(ChooseStyleActivity styles) {
		// Clicking text_preview moves the pager to page 1.
		styles.findViewById(R.id.text_preview).performClick();
		AppTestSupport.idle(200);
		ViewPager pager = styles.findViewById(R.id.style_viewpage);
		assertEquals(1, pager.getCurrentItem());
		// The pager keeps neighbouring pages as children, and a child's index is not its page
		// number. So the loop returns the visible grid that holds more than one skin.
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView grid = pager.getChildAt(i).findViewById(R.id.style_grid);
			if (grid.getVisibility() == View.VISIBLE && grid.getAdapter() != null && grid.getAdapter().getCount() > 1) {
				return grid;
			}
		}
		throw new AssertionError("no skin library");
	}

	/**
	 * Finds a skin's adapter position by its id, since positions depend on the list but ids do
	 * not.
	 */
	private static int positionOf(GridView grid, int styleId) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((StyleProvider.StyleRecord) grid.getAdapter().getItem(i)).id == styleId) {
				return i;
			}
		}
		throw new AssertionError("no skin " + styleId);
	}

	private static HomeActivity pick(ChooseStyleActivity styles, int styleId) {
		GridView grid = library(styles);
		// No row view is passed, only the skin's position.
		grid.performItemClick(null, positionOf(grid, styleId), 0);
		return preview(styles, styleId);
	}

	/**
	 * Checks that the library started a home-screen preview for this skin and finished itself. It
	 * then builds that home screen from the intent, because Robolectric records started intents
	 * without creating the activities.
	 */
	private static HomeActivity preview(ChooseStyleActivity styles, int styleId) {
		Intent preview = AppTestSupport.waitForStart(styles, HomeActivity.class);
		assertTrue(preview.getBooleanExtra("preview_style", false));
		assertEquals(styleId, preview.getIntExtra("skin_id", 0));
		assertTrue(styles.isFinishing());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, preview).setup().get();
		AppTestSupport.idle(200);
		return home;
	}

	/* The shown "do you like this skin?" choice (the skin's loading dialog may be above it). */
	private static Dialog choice() {
		// Scans every dialog shown so far and returns the first that is still showing and has the
		// use button.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(R.id.style_choice_use) != null) {
				return dialog;
			}
		}
		throw new AssertionError("no skin choice shown");
	}

	private static int backgroundRes(HomeActivity home) {
		// getCreatedFromResId gives the drawable resource the background was made from, so
		// built-in skins are compared by resource id.
		return shadowOf(home.findViewById(R.id.root_main).getBackground()).getCreatedFromResId();
	}

	/**
	 * Skin 4 shows home_dict_bg_3 and is kept after use, and a later home screen and library both
	 * reflect it. Skin 5 is then previewed and reselect is chosen: that returns to the library
	 * with FROM_PREVIEW_KEY, and 4 stays stored.
	 */
	@Test
	public void skinChosenInTheLibraryIsPreviewedAtHomeAndKept() throws Exception {
		ChooseStyleActivity styles = openStyles();
		assertTrue(styles.findViewById(R.id.linear_make_prompt).isShown());

		HomeActivity home = pick(styles, 4);
		assertEquals(R.drawable.home_dict_bg_3, backgroundRes(home));
		Dialog choice = choice();
		assertEquals("喜欢这个皮肤吗？", text(choice, R.id.style_choice_prompt));
		choice.findViewById(R.id.style_choice_use).performClick();
		assertEquals(4, SettingsStore.getMainSkin(home));

		// the next start of the home screen shows it, and the library marks it
		HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(R.drawable.home_dict_bg_3, backgroundRes(again));
		ChooseStyleActivity library = Robolectric.buildActivity(ChooseStyleActivity.class).setup().get();
		GridView grid = library(library);
		View chosen = grid.getAdapter().getView(positionOf(grid, 4), null, grid);
		assertEquals(View.VISIBLE, chosen.findViewById(R.id.book_cover_choose).getVisibility());

		// another skin previewed and left for another choice: the kept one stays
		HomeActivity other = pick(library, 5);
		assertEquals(R.drawable.home_dict_bg_4, backgroundRes(other));
		choice().findViewById(R.id.style_choice_reselect).performClick();
		Intent back = AppTestSupport.waitForStart(other, ChooseStyleActivity.class);
		assertTrue(back.getBooleanExtra(ChooseStyleActivity.FROM_PREVIEW_KEY, false));
		assertTrue(other.isFinishing());
		assertEquals(4, SettingsStore.getMainSkin(other));
	}

	/**
	 * Skin 8 is downloaded over mobile data after a confirm dialog, becomes a bitmap background
	 * saved under the storage root's skin folder, and is kept. Skin 10, on Wi-Fi with the server
	 * stopped, shows retry; retrying fails again, and going back leaves 8 stored.
	 */
	@Test
	public void downloadableSkinIsFetchedFromTheServerAndAFailedOneOffersARetry() throws Exception {
		// on mobile data the download is asked for first
		ChooseStyleActivity styles = openStyles();
		GridView grid = library(styles);
		grid.performItemClick(null, positionOf(grid, 8), 0);
		// answerDialog returns the dialog's text and presses yes, which starts the download and
		// the preview.
		assertEquals("当前使用移动网络，下载皮肤将消耗流量，是否继续？", AppTestSupport.answerDialog(true));
		HomeActivity home = preview(styles, 8);
		// The background becomes a BitmapDrawable only once the file is fetched and decoded, so
		// this wait covers the download.
		assertTrue(AppTestSupport.waitFor(() -> home.findViewById(R.id.root_main).getBackground() instanceof BitmapDrawable, 10000));
		String path = ((StyleProvider.DownloadableStyle) StyleProvider.getStyle(home, 8).data).stylePath;
		assertTrue(new File(path).isFile());
		assertTrue(path.startsWith(com.kk.dict.utils.StorageUtils.getRootPath() + "skin/"));
		choice().findViewById(R.id.style_choice_use).performClick();
		assertEquals(8, SettingsStore.getMainSkin(home));

		// another skin, on Wi-Fi (nothing asked) with the server down: the loading dialog offers a retry, and going back returns to the library
		AppTestSupport.setNetwork(android.net.ConnectivityManager.TYPE_WIFI);
		// With the server stopped the download fails, and that failure brings up the retry.
		BackendServer.stop();
		ChooseStyleActivity library = Robolectric.buildActivity(ChooseStyleActivity.class).setup().get();
		HomeActivity failed = pick(library, 10);
		Dialog loading = ShadowDialog.getLatestDialog();
		View retry = loading.findViewById(R.id.text_retry);
		assertTrue(AppTestSupport.waitFor(() -> retry.getVisibility() == View.VISIBLE, 10000));
		// While retry is shown the progress bar is hidden; clicking retry shows it again until the
		// second attempt fails too.
		assertFalse(loading.findViewById(R.id.progress_loading).isShown());
		retry.performClick();
		assertTrue(loading.findViewById(R.id.progress_loading).isShown());
		assertTrue(AppTestSupport.waitFor(() -> retry.getVisibility() == View.VISIBLE, 10000));
		// Back on the loading dialog leaves the preview and starts the library again.
		loading.onBackPressed();
		AppTestSupport.idle(100);
		AppTestSupport.waitForStart(failed, ChooseStyleActivity.class);
		assertEquals(8, SettingsStore.getMainSkin(failed));
	}

	/**
	 * The size starts small, at progress 0. A drag that ends at 80 leaves the bar at 100 and is
	 * stored as large after OK. A later move to 50 followed by cancel stores nothing.
	 */
	@Test
	public void fontSizeChosenInTheSettingsIsStored() throws Exception {
		SettingActivity settings = openSettings();
		TextView value = settings.findViewById(R.id.setting_text_size_value);
		assertEquals("小", value.getText().toString());
		settings.findViewById(R.id.setting_text_size_line).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		SeekBar bar = dialog.findViewById(R.id.setting_font_size_dialog_seekbar);
		assertEquals(0, bar.getProgress());
		// dragged to 80: it snaps to "large"
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		// The drag is replayed by calling the listener by hand, in the order a touch gives: start,
		// change, stop.
		drag.onStartTrackingTouch(bar);
		bar.setProgress(80);
		drag.onProgressChanged(bar, 80, true);
		drag.onStopTrackingTouch(bar);
		// The three sizes sit at 0, 50 and 100, and the drag to 80 ended on 100.
		assertEquals(100, bar.getProgress());
		dialog.findViewById(R.id.setting_font_size_dialog_button_ok).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(SettingsStore.TEXT_SIZE_LARGE, SettingsStore.getTextSize(settings));
		assertEquals("大", value.getText().toString());

		// moved to "medium" but cancelled: nothing changes
		settings.findViewById(R.id.setting_text_size_line).performClick();
		dialog = ShadowDialog.getLatestDialog();
		bar = dialog.findViewById(R.id.setting_font_size_dialog_seekbar);
		assertEquals(100, bar.getProgress());
		// Only onProgressChanged is called here, with no start or stop; cancel then leaves the
		// stored size and the label as they were.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 50, true);
		dialog.findViewById(R.id.setting_font_size_dialog_button_cancel).performClick();
		assertEquals(SettingsStore.TEXT_SIZE_LARGE, SettingsStore.getTextSize(settings));
		assertEquals("大", value.getText().toString());
		// Neither choice showed a toast.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Making a skin starts a home screen with make_style and a new custom skin id. The name dialog
	 * and a gallery pick set the photo as background, use stores it, and the offer to share is
	 * declined. My skins then lists only this skin, marked as chosen, and deleting it is refused
	 * while it is in use.
	 */
	@Test
	public void skinMadeFromAPhotoIsNamedKeptAndCannotBeDeletedWhileInUse() throws Exception {
		ChooseStyleActivity styles = openStyles();
		styles.findViewById(R.id.relative_make_skin).performClick();
		Intent make = AppTestSupport.nextStarted(styles);
		assertTrue(make.getBooleanExtra("make_style", false));
		int skinId = make.getIntExtra("skin_id", 0);
		assertEquals(StyleProvider.TYPE_CUSTOM, StyleProvider.getStyle(styles, skinId).type);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, make).setup().get();

		// the skin's name, then a photo of the gallery
		Dialog tip = ShadowDialog.getLatestDialog();
		((TextView) tip.findViewById(R.id.skin_tip_name)).setText("我的猫");
		tip.findViewById(R.id.skin_tip_pick).performClick();
		// The pick intent is answered by hand with RESULT_OK and a file Uri of a PNG written to
		// the cache.
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = photo(home, "cat.png");
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
		// The photo is shown as a bitmap background right away, before the skin is chosen.
		assertTrue(home.findViewById(R.id.root_main).getBackground() instanceof BitmapDrawable);
		choice().findViewById(R.id.style_choice_use).performClick();
		assertEquals(skinId, SettingsStore.getMainSkin(home));
		StyleProvider.CustomStyle made = (StyleProvider.CustomStyle) StyleProvider.getStyle(home, skinId).data;
		assertEquals(photo.getAbsolutePath(), made.stylePath);
		assertEquals("我的猫", made.name);
		// then it offers to upload and share it: not now
		Dialog share = ShadowDialog.getLatestDialog();
		assertEquals("上传并分享这个皮肤吗？", text(share, R.id.confirm_dialog_title));
		share.findViewById(R.id.confirm_dialog_negative).performClick();

		// "my skins" lists it; the skin in use cannot be deleted
		ChooseStyleActivity mine = Robolectric.buildActivity(ChooseStyleActivity.class).setup().get();
		ViewPager pager = mine.findViewById(R.id.style_viewpage);
		// The pager's child 0 holds the grid of made skins, with only the skin just made.
		GridView grid = pager.getChildAt(0).findViewById(R.id.style_grid);
		assertTrue(grid.isShown());
		assertEquals(1, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.book_cover_choose).getVisibility());
		cell.findViewById(R.id.more_btn).performClick();
		// The popup is taken from the application shadow, which keeps the latest PopupWindow
		// shown.
		android.widget.PopupWindow menu = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.delete_btn).performClick();
		assertEquals("正在使用的皮肤不能删除", ShadowToast.getTextOfLatestToast());
		// The skin is still stored after the refused delete.
		assertEquals(skinId, StyleProvider.getStyle(mine, skinId).id);
	}

	private static File photo(Activity activity, String name) throws Exception {
		// Writes a 36 by 64 ARGB_8888 bitmap as a PNG at quality 100 into the cache directory and
		// returns the file, giving a skin a real image to decode.
		File photo = new File(activity.getCacheDir(), name);
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(36, 64, android.graphics.Bitmap.Config.ARGB_8888);
		java.io.FileOutputStream out = new java.io.FileOutputStream(photo);
		bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return photo;
	}

	@Test
	public void madeSkinWhosePhotoIsGoneDropsOutOfMySkinsAndTheOthersStay() throws Exception {
		// as on a device, a photo that is gone decodes to nothing
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// Two custom skins are stored: one points at a real PNG, and the other, which is made the
		// main skin, at a missing file. Opening the library drops the missing one from my skins,
		// clears its stored path and sets the main skin to 2.
		HomeActivity home = AppTestSupport.startApp();
		StyleProvider.CustomStyle kept = new StyleProvider.CustomStyle();
		kept.name = "我的猫";
		kept.stylePath = photo(home, "cat.png").getAbsolutePath();
		int keptId = StyleProvider.insertStyle(home, StyleProvider.TYPE_CUSTOM, kept);
		StyleProvider.CustomStyle lost = new StyleProvider.CustomStyle();
		lost.name = "旧照片";
		lost.stylePath = new File(home.getCacheDir(), "gone.png").getAbsolutePath();
		int lostId = StyleProvider.insertStyle(home, StyleProvider.TYPE_CUSTOM, lost);
		SettingsStore.setMainSkin(home, lostId);

		ChooseStyleActivity mine = Robolectric.buildActivity(ChooseStyleActivity.class).setup().get();
		AppTestSupport.idle(200);
		GridView grid = ((ViewPager) mine.findViewById(R.id.style_viewpage)).getChildAt(0).findViewById(R.id.style_grid);
		// getChildCount counts cells on screen, so one cell means the lost skin is not listed at
		// all.
		assertEquals(1, grid.getChildCount());
		assertEquals(keptId, ((StyleProvider.StyleRecord) grid.getItemAtPosition(0)).id);
		// 2 is the main skin once the lost one is dropped.
		assertEquals(2, SettingsStore.getMainSkin(mine));
		assertEquals("", ((StyleProvider.CustomStyle) StyleProvider.getStyle(mine, lostId).data).stylePath);
	}

	/**
	 * Brightness set on one page is applied to pages built later, and its dialog reopens at the
	 * same point. Following the system puts BRIGHTNESS_OVERRIDE_NONE on this page and on the pages
	 * after it.
	 */
	@Test
	public void brightnessSetOnAPageIsKeptForEveryPageUntilItFollowsTheSystemAgain() throws Exception {
		AppTestSupport.setUpDevice();
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CizuOnlineDetailActivity.class)
				.putExtra(CizuOnlineDetailActivity.EXTRA_TEXT, "字典");
		CizuOnlineDetailActivity page = Robolectric.buildActivity(CizuOnlineDetailActivity.class, intent).setup().get();
		page.findViewById(R.id.header_more_button_id).performClick();
		android.widget.PopupWindow menu = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.header_brightness_button_id).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		SeekBar bar = dialog.findViewById(R.id.brightness_bar);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		drag.onProgressChanged(bar, 45, true);
		drag.onStopTrackingTouch(bar);
		// The window of this page changes at once, before any other page is built.
		assertEquals(0.5f, page.getWindow().getAttributes().screenBrightness, 0.001f);

		// every page opened later has that brightness; its dialog starts there
		SettingActivity other = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(0.5f, other.getWindow().getAttributes().screenBrightness, 0.001f);
		page.findViewById(R.id.header_more_button_id).performClick();
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.header_brightness_button_id).performClick();
		dialog = ShadowDialog.getLatestDialog();
		// The dialog reopens at the stored progress 45 rather than at the system value.
		assertEquals(45, ((SeekBar) dialog.findViewById(R.id.brightness_bar)).getProgress());

		// following the system again
		dialog.findViewById(R.id.follow_system_line_id).performClick();
		assertEquals(android.view.WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, page.getWindow().getAttributes().screenBrightness, 0.001f);
		SettingActivity later = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(android.view.WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, later.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	/**
	 * The detail of 中 (0x4e2d) renders its HTML with a 15px body font. Choosing large from the
	 * page's menu reloads it at 21px with the old size gone, and the next detail page opens at
	 * 21px.
	 */
	@Test
	public void fontSizeChosenOnACharacterPageRedrawsItsExplanationAndStaysForTheNextPage() throws Exception {
		HomeActivity home = AppTestSupport.startApp();
		Intent zhong = new Intent(home, DetailActivity.class).putExtra(DetailActivity.EXTRA_ID, 0x4e2d);
		DetailActivity detail = open(zhong);
		// shownHtml reads what the page's web views were loaded with, so the CSS text can be
		// searched.
		assertTrue(shownHtml(detail).contains("body{font-size:15px;"));

		detail.findViewById(R.id.header_more_button_id).performClick();
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.header_fontsize_button_id).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		SeekBar bar = dialog.findViewById(R.id.setting_font_size_dialog_seekbar);
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 100, true);
		dialog.findViewById(R.id.setting_font_size_dialog_button_ok).performClick();
		// Idling lets the page reload its explanation before the HTML is read again.
		AppTestSupport.idle(1000);
		assertEquals(SettingsStore.TEXT_SIZE_LARGE, SettingsStore.getTextSize(detail));
		String html = shownHtml(detail);
		assertTrue(html.contains("body{font-size:21px;"));
		// No shown web view still holds the old size, since shownHtml reads only each view's
		// latest load.
		assertFalse(html.contains("body{font-size:15px;"));

		DetailActivity next = open(zhong);
		assertTrue(shownHtml(next).contains("body{font-size:21px;"));
	}

	/* The HTML of the page's shown web views, one after another. */
	private static String shownHtml(Activity activity) {
		StringBuilder html = new StringBuilder();
		collectHtml(activity.getWindow().getDecorView(), html);
		return html.toString();
	}

	/**
	 * Walks the view tree depth first. Each shown WebView adds the data of its last
	 * loadDataWithBaseURL call, one per line, and a WebView never loaded that way adds nothing.
	 */
	private static void collectHtml(View view, StringBuilder html) {
		if (view instanceof android.webkit.WebView && view.isShown()) {
			org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL loaded = shadowOf((android.webkit.WebView) view).getLastLoadDataWithBaseURL();
			if (loaded != null) {
				html.append(loaded.data).append('\n');
			}
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectHtml(group.getChildAt(i), html);
			}
		}
	}
}
