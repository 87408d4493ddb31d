package com.kk.dict;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.dict.activity.HomeActivity;
import com.kk.dict.activity.SplashActivity;
import com.kk.dict.provider.SettingsStore;
import com.kk.dict.service.NotificationHelper;
import com.kk.dict.service.WorkService;
import com.kk.dict.user.CookieStore;
import com.kk.dict.utils.StorageUtils;
import com.kk.server.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * What the tests and the launcher share: the device the app runs on (a mounted SD card, the backend
 * stand-in answering), time that passes for the app's handlers and its worker threads alike, and the
 * app's start as its users start it.
 */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/** Free space every storage of the device reports (android.os.StatFs), unless a test sets its own. */
	public static final long FREE_SPACE = 4L * 1024 * 1024 * 1024;

	/** A device with a mounted SD card, with the backend stand-in (stubs/com/kk/server) answering. */
	public static void setUpDevice() {
		// a new device: forget what the app's statics kept of an earlier test's storage and settings
		// (SettingsStore's default storage path is fixed when the class loads, on the first test's device)
		forgetSingletons();
		// Set first, so StorageUtils and SettingsStore use this test's application rather than one
		// kept from an earlier test.
		StorageUtils.appContext = RuntimeEnvironment.getApplication();
		ReflectionHelpers.setStaticField(SettingsStore.class, "cachedSettings", null);
		// the session cookie, the local broadcasts with the receivers of an earlier test's activities, the bar's manager
		ReflectionHelpers.setStaticField(CookieStore.class, "cookie", "");
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		ReflectionHelpers.setStaticField(NotificationHelper.class, "notificationManager", null);
		// The setting is written first, then clearDirectory(null) makes the next lookup read it
		// back from the settings.
		SettingsStore.setSdcardPath(StorageUtils.appContext, Environment.getExternalStorageDirectory().getAbsolutePath());
		StorageUtils.clearDirectory(null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registered on "/", so it covers every path on the device.
		setFreeSpace(new File("/"), FREE_SPACE);
		BackendServer.start();
	}

	/**
	 * Drops the app's singletons (a static field of a class's own type), as a new process would: they hold the
	 * databases and folders of the device of an earlier test, whose files Robolectric has closed and removed.
	 */
	private static void forgetSingletons() {
		// Finds the compiled app classes from where R.class was loaded; if that is not a
		// directory, listFiles gives null and nothing is dropped.
		String app = AppTestSupport.class.getClassLoader().getResource("com/kk/dict/R.class").getPath();
		forgetSingletons(new File(app).getParentFile(), "com.kk.dict.");
	}

	private static void forgetSingletons(File dir, String pkg) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName();
			if (file.isDirectory()) {
				forgetSingletons(file, pkg + name + ".");
			} else if (name.endsWith(".class") && !name.contains("$") && !name.startsWith("R.")) {
				try {
					// Loaded without initializing, so the lookup itself runs no static
					// initializers.
					Class<?> cls = Class.forName(pkg + name.substring(0, name.length() - 6), false,
							AppTestSupport.class.getClassLoader());
					for (Field field : cls.getDeclaredFields()) {
						int mod = field.getModifiers();
						// Only non-final static fields of the class's own type count as
						// singletons; other statics are reset by name in setUpDevice.
						if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == cls) {
							field.setAccessible(true);
							field.set(null, null);
						}
					}
				} catch (ReflectiveOperationException | LinkageError e) {
					// A class that fails to load fails the set-up rather than leaving a singleton
					// from an earlier test in place.
					throw new AssertionError(e);
				}
			}
		}
	}

	/** The free space android.os.StatFs reports for the storage at path and everything under it. */
	public static void setFreeSpace(File path, long bytes) {
		// Counted in 4096-byte blocks; FREE_SPACE, 4 GiB, is 1,048,576 blocks. Total, free and
		// available are all set alike, so the storage reports as empty.
		int blocks = (int) (bytes / 4096);
		ShadowStatFs.registerStats(path, blocks, blocks, blocks);
	}

	/** Installs an app on the device: its package, with an activity that takes shared text. */
	public static void install(String packageName) {
		ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = packageName;
		pm.installPackage(pkg);
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".ShareActivity";
		// Only a text/plain ACTION_SEND aimed at this package resolves to the share activity.
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(packageName);
		pm.addResolveInfoForIntent(send, info);
	}

	/** Lets the app's handlers run for ms of its clock, while its worker threads run in real time. */
	public static void idle(long ms) {
		// Each 100 ms step of the main looper's clock sleeps 20 ms of real time so that worker
		// threads can post results; idle(5000) is 50 steps, about 1 s of real time.
		for (long done = 0; done < ms; done += 100) {
			sleep(20);
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Lets the app run until the condition holds, for at most timeoutMs of real time; returns the condition. */
	public static boolean waitFor(Callable<Boolean> condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				// The condition is checked at least once, even with a timeout of 0, and the
				// deadline is tested only after a failed check.
				if (condition.call()) {
					return true;
				}
			} catch (Exception e) {
				// An exception in the condition fails the test rather than counting as false.
				throw new AssertionError(e);
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			sleep(20);
		}
	}

	/** A finger down and up on the middle of a view that listens to touches rather than clicks. */
	public static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The finger goes up 50 ms after it goes down, so the touch is read as a short tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The list scrolled to its end and pulled up past it, as to load more. */
	public static void pullUp(ListView list) {
		// Selecting the last item first makes the drag start at the end of the list.
		list.setSelection(list.getCount() - 1);
		idle(100);
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 300, 0));
		// The finger moves from y=300 to y=0, a 300-pixel drag upward past the end.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 0, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 0, 0));
	}

	/** The activity the given one asked to start, or null. */
	public static Intent nextStarted(Activity activity) {
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		// Each call consumes one queued start; starts made through the application context are the
		// fallback.
		return next != null ? next : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Starts the app from its launcher as a user does the first time: the guide, whose pages are tapped
	 * through while the bundled databases are copied, then the home screen, which is returned.
	 */
	public static HomeActivity startApp() {
		return startHome().get();
	}

	/** {@link #startApp()}, with the home screen's controller. */
	public static ActivityController<HomeActivity> startHome() {
		setUpDevice();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		final Intent[] home = new Intent[1];
		// At most 50 rounds of 500 ms of looper clock, 25 s in all, tapping the guide pager while
		// it is shown, until the splash starts something.
		for (int i = 0; i < 50 && home[0] == null; i++) {
			idle(500);
			View pager = splash.findViewById(R.id.splash_viewpager_id);
			if (pager != null && pager.isShown()) {
				tap(pager);
			}
			home[0] = nextStarted(splash);
		}
		// The first activity the splash starts must be the home screen.
		if (home[0] == null || !HomeActivity.class.getName().equals(home[0].getComponent().getClassName())) {
			throw new AssertionError("the start did not open the home screen: " + home[0]);
		}
		return Robolectric.buildActivity(HomeActivity.class, home[0]).setup();
	}

	/**
	 * Waits (at most 10 s) for the start of an activity of cls that from (or the app) asked for and returns
	 * its intent; starts of other activities on the way are passed over.
	 */
	public static Intent waitForStart(Activity from, Class<? extends Activity> cls) {
		final Intent[] next = new Intent[1];
		boolean started = waitFor(() -> {
			Intent intent;
			// Drains the queued starts; those of other classes are discarded and cannot be read
			// later.
			while ((intent = nextStarted(from)) != null) {
				if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
					next[0] = intent;
					return true;
				}
			}
			return false;
		}, 10000);
		if (!started) {
			throw new AssertionError(cls.getSimpleName() + " was not started");
		}
		return next[0];
	}

	/** Runs the work service the app asked for (the home screen's resume does), from its intent, as Android does. */
	public static ServiceController<WorkService> startWorkService() {
		Intent intent;
		// Other started services are consumed and dropped.
		while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (WorkService.class.getName().equals(intent.getComponent().getClassName())) {
				// Flags 0 and start id 1, as for a first start.
				return Robolectric.buildService(WorkService.class, intent).create().startCommand(0, 1);
			}
		}
		throw new AssertionError("the app asked for no work service");
	}

	/** The activity of cls that from (or the app) asked to start, made and shown. */
	public static <T extends Activity> T open(Activity from, Class<T> cls) {
		return Robolectric.buildActivity(cls, waitForStart(from, cls)).setup().get();
	}

	/** The activity the intent names, made and shown; its handlers then run for a second. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		Class<T> cls = (Class<T>) ReflectionHelpers.loadClass(AppTestSupport.class.getClassLoader(),
				intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle(1000);
		return activity;
	}

	/** The text of the view with that id. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** The view in view (or view itself) that shows text, or null. */
	public static View findText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The row of the list (drawn by its adapter, on screen or not) whose view with that id shows text. */
	public static View rowWith(ListView list, int id, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Passing no convertView makes a fresh row on each call, so rows off screen are
			// checked as well.
			View row = list.getAdapter().getView(i, null, list);
			TextView view = row == null ? null : (TextView) row.findViewById(id);
			// contentEquals compares characters, so styled text matches too.
			if (view != null && text.contentEquals(view.getText())) {
				return row;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The items of the list, its headers and footers not counted. */
	public static int itemCount(ListView list) {
		// The adapter's count includes headers and footers; a list without an adapter counts as 0.
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Answers the latest confirmation dialog with yes or no; returns its message. */
	public static String answerDialog(boolean yes) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		String message = text(dialog, R.id.confirm_dialog_message);
		dialog.findViewById(yes ? R.id.confirm_dialog_positive : R.id.confirm_dialog_negative).performClick();
		return message;
	}

	/** The device connected to a network of that type (ConnectivityManager.TYPE_*), or to none when null. */
	public static void setNetwork(Integer type) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// null clears the active network.
		NetworkInfo info = type == null ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED);
		Shadows.shadowOf(manager).setActiveNetworkInfo(info);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
