package com.bribetor.hfyc.background;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.Screens;
import com.bribetor.hfyc.manager.FloatingWindowManager;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.Constants;
import com.bribetor.hfyc.view.FloatWindowBigView;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/** The background tests' phone: its launcher, the task in front, the floating windows, the app's saved state. */
final class Phone {

	static final ComponentName LAUNCHER = new ComponentName("com.example.launcher", "com.example.launcher.Home");

	private Phone() {
	}

	/** A fresh process: nothing cached in memory; a launcher installed and in front. */
	static void reset() {
		// These caches are static and outlive a test, so each one is cleared here to start as a
		// new process would.
		Cache.USER_ID = null;
		Cache.USER_MDN = null;
		Cache.FLOW_USED = null;
		Cache.FLOW_RESIDUAL = null;
		Cache.USER_INFO_UPDATE_TIME = null;
		Constants.indexStr = null;
		// A home activity registered for ACTION_MAIN with CATEGORY_HOME makes a lookup of the
		// launcher resolve to LAUNCHER.
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = LAUNCHER.getPackageName();
		home.activityInfo.name = LAUNCHER.getClassName();
		shadowOf(Screens.app().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		// With the launcher as the top task, the app counts as in the background until a test
		// calls front with one of its own activities.
		front(LAUNCHER);
	}

	/** Takes the floating windows away (they are static in the app). */
	static void clear() {
		// The app keeps these windows statically, so a window left here would still show in the
		// next test.
		FloatingWindowManager.removeBigWindow(Screens.app());
		FloatingWindowManager.removeSmallWindow(Screens.app());
	}

	/** The activity in front, as the activity manager's top task tells it. */
	static void front(ComponentName top) {
		ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
		t.topActivity = top;
		// setTasks replaces the whole list, so exactly one task is running and its top activity is
		// the one given.
		shadowOf((ActivityManager) Screens.app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(t));
	}

	/** Saves settings as the app does (tap_setting_info). */
	static void save(String... keyValues) {
		android.content.SharedPreferences.Editor e = Screens.app().getSharedPreferences("tap_setting_info", 0).edit();
		// Arguments come in key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
		// on the last key.
		for (int i = 0; i < keyValues.length; i += 2) {
			e.putString(keyValues[i], keyValues[i + 1]);
		}
		// commit writes before it returns, so the app's next read sees these values.
		e.commit();
	}

	/** A user who has logged in before (saved prefs). */
	static void savedUser() {
		save("user_id", "1000001", "user_MDN", "13800138000");
	}

	/** The server's flow (K) and bill figures of the saved user. */
	static void figures(stub.server.StubServer server, String totalFlowK, String usedFlowK) {
		Map<String, Object> b = new java.util.LinkedHashMap<String, Object>();
		b.put("totalFlowK", totalFlowK);
		b.put("usedFlowK", usedFlowK);
		b.put("remainingFare", "36.80");
		b.put("totalFare", "58.20");
		// Keyed by the same user id that savedUser saves.
		server.store.part(stub.server.HomeApi.class, null).bills.put("1000001", b);
	}

	/** Starts the app at its splash as the launcher does and lets it reach its main screen. */
	static void startApp() {
		Screens.startApp(null, null);
		Screens.run(2000);
	}

	/** The last start of the service's class that the app asked for, or null. */
	static Intent started(Class<?> service) {
		Intent found = null;
		// Drains the whole queue, so a later call sees only newer requests. A later match
		// overwrites an earlier one, so the last one wins.
		for (Intent i; (i = shadowOf(Screens.app()).getNextStartedService()) != null;) {
			found = i.getComponent().getClassName().equals(service.getName()) ? i : found;
		}
		return found;
	}

	/** The last stop of the service's class that the app asked for, or null. */
	static Intent stopped(Class<?> service) {
		Intent found = null;
		// Drains the queue the same way as started, and keeps the last match.
		for (Intent i; (i = shadowOf(Screens.app()).getNextStoppedService()) != null;) {
			found = i.getComponent().getClassName().equals(service.getName()) ? i : found;
		}
		return found;
	}

	/** The floating windows shown (the small one, the big one), without the activities' windows. */
	static List<View> windows() {
		WindowManager wm = (WindowManager) Screens.app().getSystemService(Context.WINDOW_SERVICE);
		List<View> out = new ArrayList<View>();
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			// The big window is known by its class and the small one by its layout id, so activity
			// windows never count.
			if (v instanceof FloatWindowBigView || v.findViewById(R.id.small_window_layout) != null) {
				out.add(v);
			}
		}
		return out;
	}

	/** Runs the app (its timer checks every 0.5 s after 5 s) until the windows pass the check; fails after ~20 s. */
	static List<View> awaitWindows(Predicate<List<View>> check) {
		// The deadline is on the wall clock, so it bounds real test time, however much app time
		// run advances.
		long end = System.currentTimeMillis() + 20000;
		while (!check.test(windows())) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("windows: " + windows());
			}
			Screens.run(200);
		}
		return windows();
	}

	/** The texts of a view tree, in view order. */
	static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		// Empty texts are skipped and the rest are trimmed, so expected strings must be trimmed as
		// well.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString().trim());
		}
		if (v instanceof ViewGroup) {
			// The walk is depth first, with a parent's text before its children's texts.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}
}
