package com.kk.dict.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kk.dict.AppTestSupport;
import com.kk.dict.R;
import com.kk.dict.activity.CizuDetailActivity;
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
 * Job 20, share: a page's share item opens ShareDialog; ShareHelper hands the text to WeChat (whose stand-in
 * is not installed) or to the Weibo / QQ apps; their replies come back through WXEntryActivity and
 * WBEntryActivity, which tell the sharer by a local broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Test
	public void phrasePageSharesToWeiboAndTellsWhenWeChatOrQqIsMissing() {
		AppTestSupport.setUpDevice();
		Activity page = Robolectric.buildActivity(CizuDetailActivity.class, phraseIntent()).setup().get();
		AppTestSupport.idle(500);

		Dialog dialog = openShareDialog(page);
		assertEquals("邀请好友", text(dialog, R.id.share_dialog_title));
		dialog.findViewById(R.id.share_dialog_weixin).performClick();
		assertTrue(!dialog.isShowing());
		assertEquals("您还没有安装微信，无法分享", ShadowToast.getTextOfLatestToast());

		openShareDialog(page).findViewById(R.id.share_dialog_qq).performClick();
		assertEquals("您还没有安装QQ，无法分享", ShadowToast.getTextOfLatestToast());

		install("com.sina.weibo");
		openShareDialog(page).findViewById(R.id.share_dialog_sina_weibo).performClick();
		Intent weibo = AppTestSupport.nextStarted(page);
		assertEquals(Intent.ACTION_SEND, weibo.getAction());
		assertEquals("com.sina.weibo", weibo.getPackage());
		String text = weibo.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("1. 从阅读、听讲、研究、实践中获得知识或技能。"));
		assertTrue(text, text.endsWith("http://webdict.example/word.do?word=%E5%AD%A6%E4%B9%A0"));
	}

	@Test
	public void weChatAndWeiboRepliesAreToldAndPassedOnOnlyWhenTheSharerWaitsForThem() {
		AppTestSupport.setUpDevice();
		List<Integer> results = new ArrayList<>();
		LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				results.add(intent.getIntExtra("share_result", 0));
			}
		}, new IntentFilter("com.kk.dict.action.broadcast_share_result"));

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
		assertEquals(java.util.Arrays.asList(1, 3, 3, 2), results);
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static Intent phraseIntent() {
		// as CizuDetailLauncher opens a phrase of the installed package
		Intent intent = new Intent(app(), CizuDetailActivity.class);
		intent.putExtra("text", "学习");
		intent.putExtra("tongyici", "进修#求学");
		intent.putExtra("fanyici", "");
		intent.putExtra("pinyin", "xué#xí");
		intent.putExtra("zhujie", "1. 从阅读、听讲、研究、实践中获得知识或技能。\n2. 效法。");
		intent.putExtra("cizu_type", 1);
		intent.putExtra("is_add_newword", true);
		return intent;
	}

	private static Dialog openShareDialog(Activity page) {
		page.findViewById(R.id.header_more_button_id).performClick();
		PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.header_share_button_id).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static void install(String packageName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".ShareActivity";
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(packageName);
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(send, info);
	}

	// the intent WeChat sends back after a share, as its SDK reads it
	private static Activity weChatReply(int errCode) {
		Intent reply = new Intent(app(), WXEntryActivity.class);
		reply.putExtra("_wxapi_command_type", 2);
		reply.putExtra("_wxapi_baseresp_errcode", errCode);
		reply.putExtra("_wxapi_baseresp_transaction", "wxfriend" + System.currentTimeMillis());
		return Robolectric.buildActivity(WXEntryActivity.class, reply).setup().get();
	}

	// the intent the Weibo app sends back after a share
	private static Activity weiboReply(int errCode) {
		Intent reply = new Intent(app(), WBEntryActivity.class);
		reply.putExtra("_weibo_appPackage", "com.sina.weibo");
		reply.putExtra("_weibo_resp_errcode", errCode);
		Activity entry = Robolectric.buildActivity(WBEntryActivity.class, reply).setup().get();
		AppTestSupport.idle(100);
		return entry;
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
