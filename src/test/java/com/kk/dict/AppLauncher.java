package com.kk.dict;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way its users do: the manifest's launcher activity, under Robolectric, on a
 * device with a mounted SD card, with the backend stand-in (stubs/com/kk/server) answering.
 * -Dlauncher.idleMs=N      how long to let handlers run after each step (default 5000)
 * -Dlauncher.click=a,b,c   views to click (or, where a view takes no clicks, to tap), by id name,
 *                          one after another; an activity that a step starts is opened and becomes
 *                          the current screen
 * Prints the view tree, with texts, of each screen it reaches (after each click, e.g. a tab switched).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		long idleMs = Long.getLong("launcher.idleMs", 5000);
		String clicks = System.getProperty("launcher.click", "");
		AppTestSupport.setUpDevice();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		System.out.println("== launching " + intent.getComponent().getClassName());
		Activity current = open(intent, idleMs);
		boolean printed = false;
		// Empty names are skipped, and once no activity is current every remaining step is skipped
		// too.
		for (String name : clicks.split(",")) {
			if (name.trim().isEmpty() || current == null) {
				continue;
			}
			int id = current.getResources().getIdentifier(name.trim(), "id", pkg);
			// getIdentifier returns 0 for an unknown name, which counts as a view not found.
			View view = id == 0 ? null : current.getWindow().getDecorView().findViewById(id);
			if (view == null) {
				System.out.println("== no view @id/" + name + " on " + current.getClass().getSimpleName());
				break;
			}
			System.out.println("== click @id/" + name);
			// A view without a click listener gets a touch instead.
			if (view.hasOnClickListeners()) {
				view.performClick();
			} else {
				AppTestSupport.tap(view);
			}
			Activity before = current;
			current = follow(current, idleMs);
			// When the click opened another activity, follow has already printed the old screen;
			// the new one is printed by a later step or after the loop.
			printed = current == before;
			if (printed) {
				print(current);
			}
		}
		// Prints the last screen unless the last click did, including the case of no clicks at
		// all.
		if (current != null && !printed) {
			print(current);
		}
	}

	private Activity open(Intent intent, long idleMs) {
		Class<? extends Activity> cls;
		try {
			// A class missing from the build gives a note and null instead of failing the run.
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			System.out.println("== " + intent.getComponent().getClassName() + " is not in the build yet");
			return null;
		}
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		return follow(activity, idleMs);
	}

	private Activity follow(Activity current, long idleMs) {
		AppTestSupport.idle(idleMs);
		Intent next = AppTestSupport.nextStarted(current);
		// A start without a component, or none at all, keeps the current screen.
		if (next == null || next.getComponent() == null) {
			return current;
		}
		print(current);
		System.out.println("== started " + next.getComponent().getClassName());
		Activity opened = open(next, idleMs);
		// open calls back into follow, so a chain of starts is followed to its end; if the started
		// class is missing, the current screen stays.
		return opened == null ? current : opened;
	}

	private void print(Activity activity) {
		System.out.println("== view tree of " + activity.getClass().getSimpleName() + " (title=\"" + activity.getTitle() + "\")");
		print(activity.getWindow().getDecorView(), "");
	}

	private void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		// View.NO_ID is -1, so views without an id get no name.
		if (view.getId() > 0) {
			try {
				line.append(" @id/").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (RuntimeException e) {
				// an id made in code has no name
			}
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line.append(" \"").append(((TextView) view).getText()).append('"');
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
