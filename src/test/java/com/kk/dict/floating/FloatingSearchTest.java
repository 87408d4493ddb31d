package com.kk.dict.floating;

import static com.kk.dict.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.kk.dict.AppTestSupport;
import com.kk.dict.R;
import com.kk.dict.activity.CizuOnlineDetailActivity;
import com.kk.dict.activity.DetailActivity;
import com.kk.dict.activity.FloatingGuideActivity;
import com.kk.dict.activity.FloatingSearchActivity;
import com.kk.dict.activity.SettingFloatingActivity;
import com.kk.dict.service.FloatingWindowService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/**
 * Job 8, the floating quick search: text copied in any app (WorkService's ClipboardListener) goes to
 * FloatingWindowService, which opens the guide (FloatingGuideActivity), a small entry, or the search card
 * (FloatingSearchActivity) at once, as SettingFloatingActivity's options say.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingSearchTest {

	@Test
	public void copiedPhraseOpensTheGuideOnceThenTheSearchCardWithItsExplanation() {
		AppTestSupport.startApp();
		AppTestSupport.startWorkService();
		Intent guideIntent = copy("一帆风顺");
		assertEquals(FloatingGuideActivity.class.getName(), guideIntent.getComponent().getClassName());
		// The guide is built from the very intent the service started, so it sees the extras the
		// service put in.
		Activity guide = Robolectric.buildActivity(FloatingGuideActivity.class, guideIntent).setup().get();
		assertEquals("我知道了", text(guide, R.id.floating_guide_confirm));
		guide.findViewById(R.id.floating_guide_confirm).performClick();
		assertTrue(guide.isFinishing());

		// Confirming the guide is what starts the card; openCard fails unless that next start is
		// FloatingSearchActivity.
		Activity card = openCard(AppTestSupport.nextStarted(guide));
		assertEquals("一帆风顺", text(card, R.id.floating_search_key));
		assertEquals("[yī fān fēng shùn]", text(card, R.id.button_pinyin_0));
		assertTrue(page(card).contains("比喻非常顺利"));
		assertEquals("查看详情", text(card, R.id.floating_window_check_textview));
		card.findViewById(R.id.floating_window_go_detail).performClick();
		// The start made by the detail click is only looked for after idling the looper for 500
		// ms.
		AppTestSupport.idle(500);
		Intent detail = AppTestSupport.nextStarted(card);
		assertEquals(CizuOnlineDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("一帆风顺", detail.getStringExtra("text"));

		// the guide was seen: the next copy opens the card at once
		Intent next = copy("守株待兔");
		assertEquals(FloatingSearchActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("守株待兔", next.getStringExtra(FloatingSearchActivity.EXTRA_PARAMS_KEY));
	}

	@Test
	public void settingsDecideWhatACopyShowsAndTheEntryOpensTheCard() {
		AppTestSupport.startApp();
		AppTestSupport.startWorkService();
		Activity settings = Robolectric.buildActivity(SettingFloatingActivity.class).setup().get();
		View floatingToggle = settings.findViewById(R.id.setting_floating_switch_toggle);
		View showOnCopyToggle = settings.findViewById(R.id.setting_floating_copy_toggle);

		// off: a copy shows nothing
		floatingToggle.performClick();
		// While the floating search is off, its "show on copy" toggle cannot be changed.
		assertTrue(!showOnCopyToggle.isEnabled());
		clip("画龙点睛");
		assertNull(nextFloatingService());

		// on, with "show on copy": the card at once, without the guide; the same text copied again at once
		// is not searched twice
		floatingToggle.performClick();
		showOnCopyToggle.performClick();
		Intent card = copy("画龙点睛");
		assertEquals(FloatingSearchActivity.class.getName(), card.getComponent().getClassName());
		// Copying the same text again straight away must start no floating service.
		clip("画龙点睛");
		assertNull(nextFloatingService());

		// "show on copy" off, where the app may draw over others: a small entry, which opens the card
		showOnCopyToggle.performClick();
		// Overlay permission is granted so the service may add its entry to the window manager.
		ShadowSettings.setCanDrawOverlays(true);
		clip("春暖花开");
		FloatingWindowService service = Robolectric.buildService(FloatingWindowService.class,
				nextFloatingService()).create().startCommand(0, 1).get();
		// In entry mode the copy alone starts no activity; only a click on the entry does.
		assertNull(shadowOf(app()).getNextStartedActivity());
		WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
		TextView entry = entry(wm);
		assertNotNull(entry);
		entry.performClick();
		Intent opened = shadowOf(app()).getNextStartedActivity();
		assertEquals(FloatingSearchActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("春暖花开", opened.getStringExtra(FloatingSearchActivity.EXTRA_PARAMS_KEY));
		// After its click, the entry is no longer among the window manager's views.
		assertNull(entry(wm));
	}

	@Test
	public void cardForACharacterAnUnknownPhraseAndWithoutNetwork() {
		AppTestSupport.startApp();
		Activity card = openCard(cardIntent("明"));
		assertEquals("[míng]", text(card, R.id.button_pinyin_0));
		assertTrue(page(card).contains("公开，显露在外，不隐蔽"));
		card.findViewById(R.id.floating_window_go_detail).performClick();
		Intent detail = AppTestSupport.nextStarted(card);
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		// A single character's detail is picked by its Unicode code point in the int extra "id"; 0
		// is only the fallback when the extra is absent.
		assertEquals("明".codePointAt(0), detail.getIntExtra("id", 0));

		// a phrase the online dictionary does not know: a web search instead
		card = openCard(cardIntent("明白"));
		assertEquals(View.VISIBLE, card.findViewById(R.id.floating_window_no_result).getVisibility());
		assertEquals("去浏览器搜索", text(card, R.id.floating_window_check_textview));
		card.findViewById(R.id.floating_window_go_detail).performClick();
		Intent browser = AppTestSupport.nextStarted(card);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://m.baidu.com/s?word=明白", browser.getDataString());

		AppTestSupport.setNetwork(null);
		card = openCard(cardIntent("明日"));
		assertEquals("网络未连接，请检查网络后重试", text(card, R.id.floating_window_no_result));
		assertEquals(View.GONE, card.findViewById(R.id.floating_pinyin_container).getVisibility());
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void clip(String text) {
		ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("copied", text));
		// Idles 100 ms so the work service's clipboard listener can react before the started
		// services are read.
		AppTestSupport.idle(100);
	}

	/** Copies the text and runs the floating window service it starts; returns the activity it opens. */
	private static Intent copy(String text) {
		clip(text);
		Intent serviceIntent = nextFloatingService();
		assertNotNull(serviceIntent);
		// Flags 0 and start id 1. The service's start command decides which activity opens, and
		// the next started activity records that choice.
		Robolectric.buildService(FloatingWindowService.class, serviceIntent).create().startCommand(0, 1);
		Intent opened = shadowOf(app()).getNextStartedActivity();
		assertNotNull(opened);
		return opened;
	}

	/** The next start of the floating window service, or null; the work service each screen's resume asks for is passed over. */
	private static Intent nextFloatingService() {
		// Each call drains the started-service queue up to and including the first floating-window
		// start, so any intents skipped here are gone for later calls.
		for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
			if (FloatingWindowService.class.getName().equals(intent.getComponent().getClassName())) {
				return intent;
			}
		}
		return null;
	}

	/** The floating entry ("查") the service shows over other apps, or null. */
	private static TextView entry(WindowManager wm) {
		// The shadow window manager lists every view added to it, and the entry is told apart only
		// by its text "查".
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
		for (View view : views) {
			if (view instanceof TextView && "查".equals(((TextView) view).getText().toString())) {
				return (TextView) view;
			}
		}
		return null;
	}

	private static Intent cardIntent(String text) {
		// as FloatingWindowService opens it
		return new Intent(app(), FloatingSearchActivity.class).putExtra(FloatingSearchActivity.EXTRA_PARAMS_KEY, text);
	}

	private static Activity openCard(Intent intent) {
		assertEquals(FloatingSearchActivity.class.getName(), intent.getComponent().getClassName());
		Activity card = Robolectric.buildActivity(FloatingSearchActivity.class, intent).setup().get();
		// Either the pinyin button or the no-result view ends the wait, which may last up to 20
		// seconds. Callers then assert which of the two they got.
		assertTrue(AppTestSupport.waitFor(() -> card.findViewById(R.id.button_pinyin_0).getVisibility() == View.VISIBLE
				|| card.findViewById(R.id.floating_window_no_result).getVisibility() == View.VISIBLE, 20000));
		return card;
	}

	private static String page(Activity card) {
		// The result container's first child is taken to be the WebView. The text compared is
		// whatever was last passed to loadDataWithBaseURL, not a loaded URL.
		WebView web = (WebView) ((ViewGroup) card.findViewById(R.id.floating_window_result)).getChildAt(0);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}
}
