package com.kk.dict.settings;

import static com.kk.dict.AppTestSupport.open;
import static com.kk.dict.AppTestSupport.setNetwork;
import static com.kk.dict.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.kk.dict.AppTestSupport;
import com.kk.dict.R;
import com.kk.dict.activity.AboutActivity;
import com.kk.dict.activity.HomeActivity;
import com.kk.dict.activity.SearchActivity;
import com.kk.dict.activity.SettingActivity;
import com.kk.dict.activity.SettingPushActivity;
import com.kk.dict.activity.UserProtocolActivity;
import com.kk.dict.provider.SettingsStore;
import com.kk.dict.service.WorkService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 18: the settings, reached from the home screen's "mine" tab, and the notification bar they switch. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Application context, reused to read the stored settings and to fetch system services.
	 */
	private Context app;
	private NotificationManager notifications;

	@Before
	public void setUp() {
		// Each test starts with both switches on, so a toggle's first click always turns its
		// setting off.
		app = RuntimeEnvironment.getApplication();
		AppTestSupport.setUpDevice();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first test's first click relies on this: it expects the toggle checked and switches
		// the bar off.
		SettingsStore.setOpenNotificationBar(app, true);
		SettingsStore.setShowHwrOcr(app, true);
	}

	@Test
	public void mineTabOpensSettingsWhoseToggleShowsAndCancelsTheNotificationBar() {
		// The settings page is reached through the mine tab, then opened from the intent home
		// started.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_mine_button).performClick();
		home.findViewById(R.id.home_mine_setting).performClick();
		SettingActivity setting = open(home, SettingActivity.class);

		ToggleButton toggle = setting.findViewById(R.id.setting_notification_toggle);
		assertTrue(toggle.isChecked());
		// Off first: the stored flag follows the click, and the bar is gone from every
		// notification slot.
		toggle.performClick();
		assertFalse(SettingsStore.isOpenNotificationBar(app));
		assertEquals(0, shadowOf(notifications).size());

		// Back on: the bar is posted under notification id 1. Its tap opens SearchActivity, marked
		// as coming from the widget.
		toggle.performClick();
		assertTrue(SettingsStore.isOpenNotificationBar(app));
		Notification bar = shadowOf(notifications).getNotification(1);
		assertNotNull("the quick search bar is shown", bar);
		Intent search = shadowOf(bar.contentIntent).getSavedIntent();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertTrue(search.getBooleanExtra("from_widget", false));
		// Each nextService() call takes the next queued started service. Showing and cancelling
		// the bar must each queue exactly one WorkService call, in this order.
		assertEquals("work_service_start_foreground", nextService().getAction());

		toggle.performClick();
		assertNull("the bar is cancelled", shadowOf(notifications).getNotification(1));
		assertEquals("work_service_stop_foreground", nextService().getAction());
	}

	@Test
	public void toggledSettingsAreStoredAndReadBackWhereTheyAreUsed() {
		ActivityController<HomeActivity> homeController = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = homeController.get();
		assertTrue(home.findViewById(R.id.main_hwr_button).isShown());

		// Home is paused while the setting changes and resumed afterwards. The handwriting button
		// is only checked after the resume.
		homeController.pause();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.setting_hwr_ocr_toggle).performClick();
		assertFalse(SettingsStore.isShowHwrOcr(app));
		homeController.resume();
		assertFalse("home hides the handwriting button", home.findViewById(R.id.main_hwr_button).isShown());

		setting.findViewById(R.id.setting_push_line).performClick();
		SettingPushActivity push = open(setting, SettingPushActivity.class);
		ToggleButton voice = push.findViewById(R.id.setting_push_voice_togglebutton_id);
		boolean before = voice.isChecked();
		voice.performClick();
		assertEquals(!before, SettingsStore.isAllowPushVoice(app));
		// A fresh SettingPushActivity proves the switch was stored, not just left in the old
		// view's state.
		SettingPushActivity reopened = Robolectric.buildActivity(SettingPushActivity.class).setup().get();
		assertEquals(!before, ((ToggleButton) reopened.findViewById(R.id.setting_push_voice_togglebutton_id)).isChecked());
	}

	@Test
	public void leavingTheAppShowsTheBarOnlyWhenSwitchedOnAndComingBackHidesIt() {
		ActivityController<HomeActivity> home = AppTestSupport.startHome();
		// Both the home screen and the work service run here, so leaving and coming back go
		// through the full lifecycle.
		AppTestSupport.startWorkService();

		home.pause().stop();
		Notification bar = shadowOf(notifications).getNotification(1);
		assertNotNull("shown when the app is left", bar);
		// The bar's layout is inflated as it would be on the device. Child 1 of its root holds the
		// two text lines.
		ViewGroup texts = (ViewGroup) ((ViewGroup) bar.contentView.apply(app, new FrameLayout(app))).getChildAt(1);
		assertEquals("快快查汉语字典", ((TextView) texts.getChildAt(0)).getText().toString());
		assertEquals("点击查字、查词", ((TextView) texts.getChildAt(1)).getText().toString());
		// Returning needs restart, start and resume in this order. The bar must be gone only after
		// that.
		home.restart().start().resume();
		assertNull("hidden when the app is back", shadowOf(notifications).getNotification(1));

		// Switched off directly in the store, with no settings page, so leaving checks only the
		// stored flag.
		SettingsStore.setOpenNotificationBar(app, false);
		home.pause().stop();
		assertNull("not shown when switched off", shadowOf(notifications).getNotification(1));
	}

	@Test
	public void aboutShowsVersionChecksNoUpdateOfflineAndOpensTheUserProtocol() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.setting_about_line).performClick();
		AboutActivity about = open(setting, AboutActivity.class);
		assertEquals("v1.0", text(about, R.id.version_tv_id));

		// No network at all: checking for an update must only show the offline toast.
		setNetwork(null);
		about.findViewById(R.id.button_check_update).performClick();
		assertEquals(app.getString(R.string.about_without_network), ShadowToast.getTextOfLatestToast());

		about.findViewById(R.id.text_user_protocol).performClick();
		UserProtocolActivity protocol = open(about, UserProtocolActivity.class);
		WebView web = protocol.findViewById(R.id.web_content);
		assertEquals("http://protocol.example/lisence-mobile.html", shadowOf(web).getLastLoadedUrl());
		protocol.findViewById(R.id.button_back).performClick();
		// The protocol page's own back button finishes it.
		assertTrue(protocol.isFinishing());
	}

	/**
	 * Returns the next started service, asserting it is WorkService. Calls consume the queue, so
	 * order matters.
	 */
	private Intent nextService() {
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull(service);
		assertEquals(WorkService.class.getName(), service.getComponent().getClassName());
		return service;
	}
}
