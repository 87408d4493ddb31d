package com.kk.dict.outside;

import static com.kk.dict.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.DownloadManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.view.View;

import com.kk.dict.AppTestSupport;
import com.kk.dict.R;
import com.kk.dict.activity.SearchActivity;
import com.kk.dict.activity.SplashActivity;
import com.kk.dict.download.DictResourceHelper;
import com.kk.dict.download.DownloadSequencer;
import com.kk.dict.provider.DownloadTable;
import com.kk.dict.provider.SettingsStore;
import com.kk.dict.service.WakeupSyncService;
import com.kk.dict.service.WorkService;
import com.kk.dict.utils.AccountUtils;
import com.kk.dict.utils.SyncAccountUtils;
import com.kk.dict.view.SearchWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/** Job 21: the parts that run outside the activities, each through the entry the system or the app uses. */
@RunWith(RobolectricTestRunner.class)
public class OutsideActivitiesTest {

	private Context app;

	@Before
	public void setUp() {
		// The application context every broadcast and lookup below goes through.
		app = RuntimeEnvironment.getApplication();
		AppTestSupport.setUpDevice();
		// With this setting on the widget shows its handwriting button; the test turns it off
		// later to see the button go.
		SettingsStore.setOpenNotificationBar(app, true);
		SettingsStore.setShowHwrOcr(app, true);
	}

	@Test
	public void widgetUpdateShowsTheSearchBarWhoseButtonsOpenTheSearch() {
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		// A widget id for the search bar layout, as the launcher would hold after placing it.
		int id = shadowOf(widgets).createWidget(SearchWidget.class, R.layout.widget_main);
		// The explicit component lets only SearchWidget receive the update; the id array names
		// which widget to draw.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.setComponent(new ComponentName(app, SearchWidget.class))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
		// The broadcast is handled on the main looper, so it must run before the widget views are
		// read.
		ShadowLooper.idleMainLooper();

		View widget = shadowOf(widgets).getViewFor(id);
		assertEquals(app.getString(R.string.app_name), text(widget, R.id.search_tv));
		widget.findViewById(R.id.search_tv).performClick();
		// Taking the next started activity removes it from the queue, so the next call sees only
		// the following click.
		Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertTrue(search.getBooleanExtra("from_widget", false));

		assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_write).getVisibility());
		widget.findViewById(R.id.widget_write).performClick();
		Intent write = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Resolving through the package manager checks that the manifest sends this intent to
		// SearchActivity.
		ResolveInfo target = app.getPackageManager().resolveActivity(write, 0);
		assertEquals("the handwriting button opens the search", SearchActivity.class.getName(), target.activityInfo.name);
		// setClass keeps the extras of the button's intent while naming the activity to build.
		SearchActivity searchActivity = Robolectric.buildActivity(SearchActivity.class,
				new Intent(write).setClass(app, SearchActivity.class)).setup().get();
		View hwr = searchActivity.findViewById(R.id.hwr_layout);
		// The handwriting area shows only after the engine is ready, hence the wait.
		assertTrue("in handwriting mode, once the engine is up", AppTestSupport.waitFor(() -> hwr.getVisibility() == View.VISIBLE, 5000));

		// the handwriting and camera buttons follow the setting
		SettingsStore.setShowHwrOcr(app, false);
		// This second update carries no id array; the widget id above is still expected to be
		// redrawn.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.setComponent(new ComponentName(app, SearchWidget.class)));
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, shadowOf(widgets).getViewFor(id).findViewById(R.id.widget_write).getVisibility());
	}

	@Test
	public void syncRequestedAtTheStartWakesTheWorkServiceThroughTheSyncAdapter() throws Exception {
		// Starting from the splash screen is what requests the sync.
		Robolectric.buildActivity(SplashActivity.class).setup();
		AppTestSupport.idle(500);
		Account account = AccountUtils.getAccount(SyncAccountUtils.ACCOUNT_TYPE);
		assertTrue("the start asks for a sync",
				ShadowContentResolver.getStatus(account, SyncAccountUtils.AUTHORITY).syncRequests > 0);

		// the system binds the sync adapter the manifest names and starts the sync
		Intent bind = new Intent("android.content.SyncAdapter").setPackage(app.getPackageName());
		List<ResolveInfo> services = app.getPackageManager().queryIntentServices(bind, PackageManager.GET_META_DATA);
		assertEquals(1, services.size());
		assertEquals(WakeupSyncService.class.getName(), services.get(0).serviceInfo.name);
		// onBind gives the adapter's binder, which startSync drives as the system would.
		startSync(Robolectric.buildService(WakeupSyncService.class).create().get().onBind(bind), account);
		// The next wake-up is kept as a time in prefs "share"; it must be more than one hour
		// (3,600,000 ms) ahead.
		assertTrue("the next wake-up is hours away", AppTestSupport.waitFor(() -> app.getSharedPreferences("share", 0)
				.getLong("interval", 0) > System.currentTimeMillis() + 3600 * 1000L, 5000));
		Intent wake = null;
		// Drains every started service and keeps the last, leaving the queue empty for the check
		// at the end of the test.
		for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			wake = started;
		}
		assertNotNull("the work service is woken", wake);
		assertEquals(WorkService.class.getName(), wake.getComponent().getClassName());
		assertEquals("work_service_start_foreground", wake.getAction());

		// the system runs the service it was asked for: it comes to the foreground with the bar
		WorkService service = Robolectric.buildService(WorkService.class, wake).create().startCommand(0, 1).get();
		assertNotNull(shadowOf(service).getLastForegroundNotification());

		// a sync before the interval is over wakes nothing
		startSync(Robolectric.buildService(WakeupSyncService.class).create().get().onBind(bind), account);
		AppTestSupport.idle(1000);
		// Null only because the queue was drained above.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void workServiceDownloadsApksCreatesTheShortcutOnceAndRestartsOnRequest() {
		// A home activity for the HOME intent, so a launcher package is resolvable when the
		// shortcut is made.
		ActivityInfo launcher = new ActivityInfo();
		launcher.packageName = "com.android.launcher";
		launcher.name = "com.android.launcher.Launcher";
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = launcher;
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);

		AppTestSupport.startApp();
		ServiceController<WorkService> controller = AppTestSupport.startWorkService();
		Intent shortcut = lastBroadcast("com.android.launcher.action.INSTALL_SHORTCUT");
		assertNotNull("a desktop shortcut is asked for", shortcut);
		Intent opens = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals(app.getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// Destroys the first service and clears the recorded broadcasts, so the next check sees
		// only what a new service sends.
		controller.destroy();
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		WorkService service = Robolectric.buildService(WorkService.class).create().get();
		// A new service must not ask again; the shortcut is made once.
		assertNull("only once", lastBroadcast("com.android.launcher.action.INSTALL_SHORTCUT"));

		// a download link tapped in the app goes to the browser when the download manager is switched off
		String url = "http://dict.example/client/autodownload?app=yuwen";
		// The download provider must be installed before it can be disabled; disabled is the state
		// this path looks at.
		PackageInfo providers = new PackageInfo();
		providers.packageName = "com.android.providers.downloads";
		shadowOf(app.getPackageManager()).installPackage(providers);
		app.getPackageManager().setApplicationEnabledSetting("com.android.providers.downloads",
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		app.sendBroadcast(new Intent("com.kk.dict.action_broadcast_download_file").putExtra("param_download_url", url));
		ShadowLooper.idleMainLooper();
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse(url), browser.getData());
		// Nothing may be queued with the download manager while the browser takes the link.
		assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());

		// moving the storage asks the work service to restart: it holds the foreground first
		// (its exit follows a second later; the test ends before)
		assertNull(shadowOf(service).getLastForegroundNotification());
		app.sendBroadcast(new Intent("com.kk.dict.action.broadcast_self_restart"));
		ShadowLooper.idleMainLooper();
		assertNotNull(shadowOf(service).getLastForegroundNotification());
	}

	@Test
	public void sequencerDownloadsThePackagesOneAfterAnotherAndStoresTheirInfo() throws Exception {
		// Clears the sequencer's static fields so the setting below decides alone.
		resetSequencer();
		SettingsStore.setAutoDownload(app, false);
		DownloadSequencer.init(app);
		// Long enough for a run to begin if one were going to.
		AppTestSupport.idle(1000);
		assertFalse("nothing when automatic downloads are off", DictResourceHelper.isDownloading("xiangjie"));
		assertFalse(DictResourceHelper.isDownloaded("xiangjie"));

		resetSequencer();
		SettingsStore.setAutoDownload(app, true);
		DownloadSequencer.init(app);
		// The six packages, all waited for with a 60 s limit.
		String[] order = {"xiangjie", "voice", "datum", "ciku", "guhanyu", "movie"};
		assertTrue("all packages arrive in turn", AppTestSupport.waitFor(() -> {
			for (String name : order) {
				// Downloaded and no longer in progress; a package still downloading does not
				// count.
				if (!DictResourceHelper.isDownloaded(name) || DictResourceHelper.isDownloading(name)) {
					return false;
				}
			}
			return true;
		}, 60000));
		for (String name : order) {
			DownloadTable.DownloadInfo info = DownloadTable.getByResourceName(app, name);
			assertEquals(name, info.resourceName);
			assertTrue(name + " has its server version", info.serviceVersion > 0);
		}
		// Stops the sequencer so it does not keep running into later tests.
		DownloadSequencer.stop();
	}

	/** What the system does for a requested sync: calls the adapter's binder, as the system uid. */
	private static void startSync(IBinder binder, Account account) throws Exception {
		// The sync adapter interface is not public API, so it is reached by reflection.
		Class<?> stub = Class.forName("android.content.ISyncAdapter$Stub");
		Object adapter = stub.getMethod("asInterface", IBinder.class).invoke(null, binder);
		Method startSync = adapter.getClass().getMethod("startSync", Class.forName("android.content.ISyncContext"),
				String.class, Account.class, Bundle.class);
		// The calling uid is set to the system's; reset in finally so later binder calls do not
		// keep it.
		ShadowBinder.setCallingUid(Process.SYSTEM_UID);
		try {
			// No sync context is passed; the adapter gets only the authority, the account and
			// empty extras.
			startSync.invoke(adapter, null, SyncAccountUtils.AUTHORITY, account, new Bundle());
		} finally {
			ShadowBinder.reset();
		}
	}

	private static Intent lastBroadcast(String action) {
		Intent found = null;
		// The last match wins; null when none was sent.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				found = intent;
			}
		}
		return found;
	}

	/** The sequencer keeps its state for the life of the process; each test is a new process. */
	private static void resetSequencer() throws Exception {
		for (String name : new String[] {"downloadDisabled", "currentIndex"}) {
			Field field = DownloadSequencer.class.getDeclaredField(name);
			field.setAccessible(true);
			// The value is boxed to match the field type: Boolean false, otherwise Integer 0.
			field.set(null, field.getType() == boolean.class ? (Object) false : (Object) 0);
		}
		// Also stops anything a previous init started.
		DownloadSequencer.stop();
	}
}
