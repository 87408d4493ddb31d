package com.kk.dict.share;

import static com.kk.dict.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.PopupWindow;

import com.kk.dict.AppTestSupport;
import com.kk.dict.R;
import com.kk.dict.activity.CizuDetailActivity;
import com.kk.dict.activity.CizuOnlineDetailActivity;
import com.kk.dict.activity.DetailActivity;
import com.kk.dict.activity.HomeActivity;
import com.kk.dict.activity.StudyResultActivity;
import com.kk.dict.data.ciku.CikuPackageState;
import com.kk.dict.detail.DetailTest;
import com.kk.dict.download.DictResourceHelper;
import com.kk.dict.study.StudyPlanTest;
import com.kk.dict.wxapi.WBEntryActivity;
import com.kk.dict.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 20, share: a page's share item opens ShareDialog (the study result's ShareNewsDialog); ShareHelper hands
 * the text to WeChat or to the Weibo / QQ apps, or to the system's chooser; the replies of WeChat and Weibo come
 * back through WXEntryActivity and WBEntryActivity, which tell the sharer by a local broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Test
	public void phrasePagesShareTheExplanationTheyShowToWeiboAndWeChatAndTellWhenQqIsMissing() {
		HomeActivity home = AppTestSupport.startApp();
		DetailActivity detail = AppTestSupport.open(DetailTest.detailIntent(home, 0x4e2d));
		// The phrase sections fill after the tap, so the looper is run before a phrase is looked
		// for.
		detail.findViewById(R.id.button_ciyu).performClick();
		AppTestSupport.idle(300);

		// The Weibo app is installed first, so the share goes straight to its package instead of
		// the chooser.
		AppTestSupport.install("com.sina.weibo");
		// no phrase package yet: the phrase comes from the online dictionary
		Activity online = openPhrase(detail, R.id.cizu_chengyu, "中流砥柱", CizuOnlineDetailActivity.class);
		// The shared text is the shown explanation followed directly by the phrase's online link,
		// with no separator.
		assertEquals("像屹立在黄河急流中的砥柱山一样。比喻坚强独立的人能在动荡艰难的环境中起支柱作用。"
				+ "http://webdict.example/word.do?word=%E4%B8%AD%E6%B5%81%E7%A0%A5%E6%9F%B1", sharedToWeibo(online));
		// QQ is not installed, so its share only tells the user with a toast.
		openShareDialog(online).findViewById(R.id.share_dialog_qq).performClick();
		assertEquals("您还没有安装QQ，无法分享", ShadowToast.getTextOfLatestToast());
		// WeChat installed: it takes the request (a refused one would be told)
		ShadowToast.reset();
		AppTestSupport.install("com.tencent.mm");
		openShareDialog(online).findViewById(R.id.share_dialog_weixin).performClick();
		assertNull(ShadowToast.getLatestToast());

		// the phrase package downloaded (as the download page does): the phrase comes from it
		DictResourceHelper.download(online, "ciku", false);
		// The package is unpacked in the background, so this waits up to 20 s until it is
		// available.
		assertTrue(AppTestSupport.waitFor(() -> CikuPackageState.getInstance().isAvailable(), 20000));
		// A phrase from another section, now served from the local package: the same
		// explanation-plus-link text.
		Activity local = openPhrase(detail, R.id.cizu_ciyu, "中国", CizuDetailActivity.class);
		assertEquals("1. 中华人民共和国的简称。 2. 上古时代，华夏族建国于黄河流域一带，以为居天下之中，故称“中国”。"
				+ "http://webdict.example/word.do?word=%E4%B8%AD%E5%9B%BD", sharedToWeibo(local));
	}

	@Test
	public void studyResultSharedThroughQqOpensTheChooserWithTheScoreAndItsLink() {
		AppTestSupport.startApp();
		// The plan created here is the plan id 1 passed below.
		StudyPlanTest.addFirstLessonToPlan();
		// the result of a session of six cards of that plan, three remembered, as StudyActivity opens it
		Activity result = Robolectric.buildActivity(StudyResultActivity.class, new Intent(app(), StudyResultActivity.class)
				.putExtra("study_count", 6).putExtra("jizhu_count", 3)
				.putIntegerArrayListExtra("plan_id", new ArrayList<>(List.of(1)))).setup().get();
		AppTestSupport.idle(500);
		result.findViewById(R.id.study_result_share_button_id).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.relative_qq).performClick();
		// QQ sharing goes through the system chooser, which wraps the real send intent in
		// EXTRA_INTENT.
		Intent chooser = AppTestSupport.nextStarted(result);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("快快查汉语字典学习成绩我在快快查汉语字典学习了6个字词，得了50分，快来一起学习吧！"
				+ "http://share.example/s/share2/index.html?total=6&jizhu=3&content=1%7C0%7C"
				+ "%E8%AF%86%E5%AD%971+%E5%A4%A9%E5%9C%B0%E4%BA%BA%7C6%7C%E5%B0%8F%E5%AD%A6%E7%94%9F%E5%AD%97%E5%90%AC%E5%86%99",
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void weChatAndWeiboRepliesAreToldAndPassedOnOnlyWhenTheSharerWaitsForThem() {
		AppTestSupport.setUpDevice();
		List<Integer> results = new ArrayList<>();
		// The receiver collects the share_result of each broadcast, in arrival order.
		LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				results.add(intent.getIntExtra("share_result", 0));
			}
		}, new IntentFilter("com.kk.dict.action.broadcast_share_result"));

		// The flag is set again before every reply that should be broadcast. The unflagged WeChat
		// reply below adds nothing to the list.
		WXEntryActivity.setSendResultBroadcast(true);
		Activity entry = weChatReply(0);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isFinishing());
		WXEntryActivity.setSendResultBroadcast(true);
		weChatReply(-3);
		assertEquals("分享到微信失败", ShadowToast.getTextOfLatestToast());
		// nobody waits for this one (a share the helper already reported as failed)
		weChatReply(-2);

		WBEntryActivity.setSendResultBroadcast(true);
		entry = weiboReply(2);
		assertEquals("分享到新浪微博失败", ShadowToast.getTextOfLatestToast());
		WBEntryActivity.setSendResultBroadcast(true);
		entry = weiboReply(1);
		assertEquals("已取消分享", text(entry, R.id.wx_send_txt));
		assertTrue(entry.isFinishing());

		AppTestSupport.idle(100);
		// One value per flagged reply: WeChat success 1, WeChat failure 3, Weibo failure 3, Weibo
		// cancel 2.
		assertEquals(java.util.Arrays.asList(1, 3, 3, 2), results);
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Taps a phrase in a section of the character's page and opens the page that starts. */
	private static Activity openPhrase(Activity detail, int sectionId, String phrase, Class<? extends Activity> page) {
		// The phrase is found by its text inside the given section view.
		AppTestSupport.findText(detail.findViewById(sectionId), phrase).performClick();
		Activity opened = AppTestSupport.open(detail, page);
		View loading = opened.findViewById(R.id.cizu_online_loading_line);
		// Local phrase pages may have no loading view, so a missing view also counts as loaded.
		assertTrue(AppTestSupport.waitFor(() -> loading == null || !loading.isShown(), 10000));
		AppTestSupport.idle(500);
		return opened;
	}

	private static String sharedToWeibo(Activity page) {
		openShareDialog(page).findViewById(R.id.share_dialog_sina_weibo).performClick();
		Intent weibo = AppTestSupport.nextStarted(page);
		assertEquals(Intent.ACTION_SEND, weibo.getAction());
		assertEquals("com.sina.weibo", weibo.getPackage());
		return weibo.getStringExtra(Intent.EXTRA_TEXT);
	}

	private static Dialog openShareDialog(Activity page) {
		// The share item sits in the header's overflow popup, so the popup is opened first.
		page.findViewById(R.id.header_more_button_id).performClick();
		PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.header_share_button_id).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	// the intent WeChat sends back after a share, as its SDK reads it
	private static Activity weChatReply(int errCode) {
		Intent reply = new Intent(app(), WXEntryActivity.class);
		reply.putExtra("_wxapi_command_type", 2);
		reply.putExtra("_wxapi_baseresp_errcode", errCode);
		// The time makes each reply's transaction different.
		reply.putExtra("_wxapi_baseresp_transaction", "wxfriend" + System.currentTimeMillis());
		return Robolectric.buildActivity(WXEntryActivity.class, reply).setup().get();
	}

	// the intent the Weibo app sends back after a share
	private static Activity weiboReply(int errCode) {
		Intent reply = new Intent(app(), WBEntryActivity.class);
		reply.putExtra("_weibo_appPackage", "com.sina.weibo");
		reply.putExtra("_weibo_resp_errcode", errCode);
		Activity entry = Robolectric.buildActivity(WBEntryActivity.class, reply).setup().get();
		// The looper runs so the reply's toast and broadcast are delivered before the caller
		// checks them.
		AppTestSupport.idle(100);
		return entry;
	}
}
