package com.kk.dict.detail;

import static com.kk.dict.AppTestSupport.answerDialog;
import static com.kk.dict.AppTestSupport.findText;
import static com.kk.dict.AppTestSupport.open;
import static com.kk.dict.AppTestSupport.setNetwork;
import static com.kk.dict.AppTestSupport.text;
import static com.kk.dict.AppTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.kk.dict.AppTestSupport;
import com.kk.dict.R;
import com.kk.dict.activity.BiShunActivity;
import com.kk.dict.activity.CizuResultActivity;
import com.kk.dict.activity.DetailActivity;
import com.kk.dict.activity.DownloadActivity;
import com.kk.dict.activity.HomeActivity;
import com.kk.dict.activity.HudongBaikeActivity;
import com.kk.dict.activity.SearchActivity;
import com.kk.dict.utils.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

/** Job 3: the detail page of a character, its dictionaries and what it offers. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	/**
	 * Unicode code points passed as DetailActivity.EXTRA_ID; ZHONG's page shows 中 with the code
	 * 4E2D, and the favorites test opens 0x6728 for 木.
	 */
	private static final int ZHONG = 0x4e2d;
	private static final int MU = 0x6728;
	private static final int LIN = 0x6797;

	@Test
	public void characterFromSearchShowsReadingsRadicalStrokesMeaningAndPhrases() {
		HomeActivity home = AppTestSupport.startApp();
		home.findViewById(R.id.main_search_btn_id).performClick();
		Activity search = open(home, SearchActivity.class);
		((EditText) search.findViewById(R.id.edit_search_input)).setText("中");
		// The results list fills after the typed text is handled, so the test idles before reading
		// row 0.
		AppTestSupport.idle(500);
		ListView results = search.findViewById(R.id.list_result);
		// The row view is made fresh from the adapter only to be passed to the click; position 0
		// is the first result.
		results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
		DetailActivity detail = open(waitForStart(search, DetailActivity.class));

		assertEquals("中", text(detail, R.id.text_big_word));
		assertEquals("[zhōng]", text(detail, R.id.button_pinyin_0));
		assertEquals("[zhòng]", text(detail, R.id.button_pinyin_1));
		// 中 has two readings, so the third reading button stays hidden.
		assertFalse(detail.findViewById(R.id.button_pinyin_2).isShown());
		assertEquals("丨", text(detail, R.id.text_bushou));
		assertEquals("4画", text(detail, R.id.text_bihua));
		assertEquals("3画", text(detail, R.id.text_buwai));
		assertEquals("独体结构", text(detail, R.id.text_jiegou));
		assertEquals("KHK", text(detail, R.id.text_wubi));
		// content() returns the loaded HTML, so this checks a fragment of the markup rather than
		// the rendered text.
		assertTrue(content(detail, R.id.detail_wys_id).contains("中心；中国；里面。"));
		// the explanation is folded while the short meaning shows; unfolding shows it
		assertFalse(detail.findViewById(R.id.detail_zhujie_id).isShown());
		detail.findViewById(R.id.togglebutton_header_zhujie_id).performClick();
		AppTestSupport.idle(500);
		assertTrue(content(detail, R.id.detail_zhujie_id).contains("两端距离同等的地位"));

		detail.findViewById(R.id.button_ciyu).performClick();
		AppTestSupport.idle(300);
		assertNotNull(findText(detail.findViewById(R.id.cizu_ciyu), "中国"));
		assertNotNull(findText(detail.findViewById(R.id.cizu_chengyu), "中流砥柱"));
		// The phrase list shows only some phrases; "more" hands the character on to
		// CizuResultActivity.
		detail.findViewById(R.id.detail_ciyu_more_ciyu_button_id).performClick();
		Intent more = waitForStart(detail, CizuResultActivity.class);
		assertEquals("中", more.getStringExtra("input"));
		assertEquals(1, more.getIntExtra("type", 0));

		// The code table sits on the "other" tab, which has to be chosen before its views are
		// read.
		detail.findViewById(R.id.button_other).performClick();
		AppTestSupport.idle(300);
		assertEquals("4E2D", text(detail, R.id.detail_other_code_unicode));
	}

	@Test
	public void missingDictionaryOffersItsDownloadAndShowsItOnceInstalled() {
		HomeActivity home = AppTestSupport.startApp();
		DetailActivity detail = open(detailIntent(home, ZHONG));
		detail.findViewById(R.id.togglebutton_header_xiangjie_id).performClick();
		AppTestSupport.idle(300);
		View footer = detail.findViewById(R.id.frame_padding_xiangjie_id);
		assertEquals("下载汉字详解，查看更详细的释义和例句", text(footer, R.id.text_download));
		// An empty string means the section has loaded nothing or is hidden, because the package
		// is not installed yet.
		assertEquals("", content(detail, R.id.detail_xiangjie));

		// With no network the button only shows a toast; no question is asked.
		setNetwork(null);
		footer.findViewById(R.id.button_download).performClick();
		assertEquals("网络未连接，无法下载", ShadowToast.getTextOfLatestToast());

		setNetwork(ConnectivityManager.TYPE_MOBILE);
		footer.findViewById(R.id.button_download).performClick();
		// Answering no to the mobile-data question must start nothing: after a second of idling,
		// the button is still there.
		assertEquals("当前使用移动网络，下载汉字详解将消耗流量，是否继续？", answerDialog(false));
		AppTestSupport.idle(1000);
		assertTrue(footer.findViewById(R.id.button_download).isShown());

		// On wifi no question is asked, and the download starts at once.
		setNetwork(ConnectivityManager.TYPE_WIFI);
		footer.findViewById(R.id.button_download).performClick();
		assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
		// The download and install run in the background; the section is polled for up to 15 s
		// until the installed text appears.
		assertTrue(AppTestSupport.waitFor(() -> content(detail, R.id.detail_xiangjie).contains("和四方、上下或两端距离同等的地位；中心。"), 15000));
		assertFalse(footer.findViewById(R.id.button_download).isShown());
	}

	@Test
	public void otherDictionariesComeFromTheirFootersAndTheDownloadPage() {
		HomeActivity home = AppTestSupport.startApp();
		// downloadFromFooter answers no dialog, so the network has to be wifi before any footer
		// download.
		setNetwork(ConnectivityManager.TYPE_WIFI);
		DetailActivity detail = open(detailIntent(home, MU));
		// kangxi and shuowen are offered on the download page only
		assertFalse(detail.findViewById(R.id.togglebutton_header_kangxi_id).isShown());
		assertFalse(detail.findViewById(R.id.togglebutton_header_shuowen_id).isShown());
		// The songben, fangyan and ziyuanzixing sections sit on the "other" tab.
		detail.findViewById(R.id.button_other).performClick();
		AppTestSupport.idle(300);
		downloadFromFooter(detail, R.id.togglebutton_header_songben_id, R.id.frame_padding_songben_id);
		assertTrue(content(detail, R.id.detail_songben).contains("莫卜切"));
		downloadFromFooter(detail, R.id.togglebutton_header_fangyan_id, R.id.frame_padding_fangyan_id);
		assertTrue(content(detail, R.id.detail_fangyan).contains("粤语"));
		downloadFromFooter(detail, R.id.detail_other_togglebutton_header_ziyuanzixing_id, R.id.frame_padding_ziyuanzixing_id);
		View pictures = detail.findViewById(R.id.detail_other_ziyuanzixing_line_id);
		assertEquals("字源演变", text(pictures, R.id.picture_line_title));
		assertNotNull(findText(pictures, "甲骨文"));
		// the characters read the same need no package
		detail.findViewById(R.id.detail_other_togglebutton_header_tongyinzi_id).performClick();
		AppTestSupport.idle(300);
		View sameReading = detail.findViewById(R.id.detail_other_tongyinzi_line_id);
		assertEquals("mù", text(sameReading, R.id.word_line_title));
		assertEquals("沐", text(sameReading, R.id.word_line_item_word));

		// The download page is built on its own, beside the detail page, and idled so its list is
		// filled.
		Activity downloads = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		AppTestSupport.idle(500);
		downloadFromPage(downloads, "康熙字典");
		downloadFromPage(downloads, "说文解字");
		// A fresh detail page is opened to see the headers of the packages installed from the
		// download page.
		detail = open(detailIntent(home, ZHONG));
		ToggleButton kangxi = detail.findViewById(R.id.togglebutton_header_kangxi_id);
		ToggleButton shuowen = detail.findViewById(R.id.togglebutton_header_shuowen_id);
		assertTrue(kangxi.isShown());
		assertTrue(shuowen.isShown());
		kangxi.performClick();
		shuowen.performClick();
		AppTestSupport.idle(500);
		assertTrue(content(detail, R.id.detail_kangxi).contains("《說文》内也。"));
		assertTrue(content(detail, R.id.detail_shuowen).contains("内也。从口"));
		downloadFromFooter(detail, R.id.togglebutton_header_guhanyu_id, R.id.frame_padding_guhanyu_id);
		assertTrue(content(detail, R.id.detail_guhanyu).contains("中间，当中。"));
	}

	@Test
	public void strokeOrderAndVoiceAreDownloadedOnFirstUse() {
		HomeActivity home = AppTestSupport.startApp();
		DetailActivity detail = open(detailIntent(home, ZHONG));

		// On the default mobile network the first tap asks about data use; yes starts the
		// stroke-order download.
		detail.findViewById(R.id.text_big_word).performClick();
		assertEquals("当前使用移动网络，下载笔顺动画将消耗流量，是否继续？", answerDialog(true));
		// The download runs in the background; the next tap relies on it having finished within
		// these 3 s.
		AppTestSupport.idle(3000);
		detail.findViewById(R.id.text_big_word).performClick();
		Activity movie = open(waitForStart(detail, BiShunActivity.class));
		assertEquals(ZHONG, movie.getIntent().getIntExtra(BiShunActivity.EXTRA_ID, 0));
		String path = Shadows.shadowOf((android.widget.VideoView) movie.findViewById(R.id.video_bishun)).getVideoPath();
		assertTrue(new File(path).length() > 0);
		// a character the package has no movie of
		DetailActivity lin = open(detailIntent(home, LIN));
		lin.findViewById(R.id.text_big_word).performClick();
		assertEquals("暂无该字的笔顺动画", ShadowToast.getTextOfLatestToast());
		assertEquals(null, AppTestSupport.nextStarted(lin));

		// The reading button of the first page (中), not of lin.
		View reading = detail.findViewById(R.id.button_pinyin_0);
		AppTestSupport.tap(reading);
		assertEquals("当前使用移动网络，下载真人发音将消耗流量，是否继续？", answerDialog(true));
		AppTestSupport.idle(3000);
		// The first tap only downloaded the voice package; this second tap plays, which writes the
		// cached file checked below.
		AppTestSupport.tap(reading);
		AppTestSupport.idle(500);
		// The cache name is the reading without its tone mark plus the tone number: zhōng gives
		// voice_zhong1.mp3.
		assertTrue(new File(StorageUtils.getRootPath() + "cache/voice_zhong1.mp3").length() > 0);
	}

	@Test
	public void baikeAndBaiduSearch() {
		HomeActivity home = AppTestSupport.startApp();
		DetailActivity detail = open(detailIntent(home, ZHONG));

		detail.findViewById(R.id.text_header_baidubaike_id).performClick();
		assertEquals("中", waitForStart(detail, HudongBaikeActivity.class).getStringExtra("word"));
		detail.findViewById(R.id.text_header_baidusearch_id).performClick();
		Intent baidu = AppTestSupport.nextStarted(detail);
		assertEquals(Intent.ACTION_VIEW, baidu.getAction());
		// %E4%B8%AD is 中 in percent-encoded UTF-8.
		assertEquals("http://m.baidu.com/s?word=%E4%B8%AD", baidu.getDataString());
	}

	/**
	 * Used by other tests as well; the character is passed only as its code point.
	 */
	public static Intent detailIntent(Context context, int codePoint) {
		return new Intent(context, DetailActivity.class).putExtra(DetailActivity.EXTRA_ID, codePoint);
	}

	/** Unfolds a section, downloads its package from the footer's button and waits until the footer is gone. */
	static void downloadFromFooter(Activity detail, int toggleId, int footerId) {
		// The footer with the download button shows only once its section is unfolded.
		detail.findViewById(toggleId).performClick();
		AppTestSupport.idle(300);
		View download = detail.findViewById(footerId).findViewById(R.id.button_download);
		assertTrue(download.isShown());
		// No dialog is answered here, so callers must be on wifi, where no question is asked.
		download.performClick();
		// The footer's button hides once the package is installed; this is waited on for up to 15
		// s.
		assertTrue(AppTestSupport.waitFor(() -> !download.isShown(), 15000));
		// Extra idle so the section has loaded its content before the caller reads it.
		AppTestSupport.idle(1000);
	}

	/** Presses the download button of the package on the download page. */
	static void downloadFromPage(Activity downloads, String title) {
		// rowWith finds the row whose title view holds that text.
		AppTestSupport.rowWith(downloads.findViewById(R.id.download_list_container), R.id.download_item_package_title_id, title)
				.findViewById(R.id.download_item_package_image_download_id).performClick();
		// There is no wait on a status here: the fixed 3 s idle must cover the download and
		// install.
		AppTestSupport.idle(3000);
	}

	/** The HTML a dictionary section shows, "" when it shows none. */
	static String content(Activity detail, int id) {
		ViewGroup section = detail.findViewById(id);
		// The section's WebView is expected as its first child.
		WebView web = (WebView) section.getChildAt(0);
		ShadowWebView.LoadDataWithBaseURL loaded = Shadows.shadowOf(web).getLastLoadDataWithBaseURL();
		// A folded or hidden section can still hold HTML it loaded earlier, so a hidden WebView
		// also counts as "".
		return loaded == null || !web.isShown() ? "" : loaded.data;
	}
}
