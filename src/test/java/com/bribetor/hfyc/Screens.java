package com.bribetor.hfyc;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribetor.hfyc.ui.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: runs the app's main looper and background work, follows started screens, reads and draws them. */
public final class Screens {

	private Screens() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Lets handlers, timers and AsyncTasks run for about ms of app time. */
	public static void run(long ms) {
		// Each 50 ms of looper time is followed by 10 ms of real sleep, so background threads such
		// as AsyncTasks talking to the server can progress. run(3000) is 60 steps, about 600 ms of
		// wall time. An ms that is not a multiple of 50 rounds up: run(120) idles 150 ms.
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// Sleep has cleared the interrupt flag, and the final idle is skipped.
				return;
			}
		}
		// Runs whatever the last step posted for now.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * A later run (the guide seen), launched at the splash as the launcher does: the saved user (userId null:
	 * nobody new is saved) is logged in again, and the screen the splash opens is returned.
	 */
	public static Activity startApp(String userId, String userMdn) {
		// The prefs files and keys are the ones the app reads. commit writes at once, so the
		// splash sees them on create.
		app().getSharedPreferences("isFirstShare", Context.MODE_PRIVATE).edit().putString("isFirstUse", "2.0.2").commit();
		if (userId != null) {
			app().getSharedPreferences("tap_setting_info", Context.MODE_PRIVATE).edit().putString("user_id", userId)
					.putString("user_MDN", userMdn).commit();
		}
		open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app(), SplashActivity.class));
		// Covers the splash's wait and the login request.
		run(4000);
		return follow();
	}

	/** Lets the app run until done holds, for at most ms of app time; fails the test otherwise. */
	public static void until(long ms, BooleanSupplier done) {
		// done is checked before each 100 ms step and once more by the assertion, so a condition
		// met on the last step still passes.
		for (long t = 0; t < ms && !done.getAsBoolean(); t += 100) {
			run(100);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	public static void until(BooleanSupplier done) {
		until(10000, done);
	}

	/**
	 * Starts the screen that the app asked for last, as the system would, waiting up to 5 s of app time
	 * for one; returns null when none was asked for.
	 */
	public static Activity follow() {
		Intent next = shadowOf(app()).getNextStartedActivity();
		// Polls up to 20 times, 250 ms each.
		for (int t = 0; next == null && t < 5000; t += 250) {
			run(250);
			next = shadowOf(app()).getNextStartedActivity();
		}
		while (shadowOf(app()).getNextStartedActivity() != null) {
			// older requests are passed over, as the newest screen covers them
		}
		return next == null ? null : open(next);
	}

	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) {
		try {
			// The intent must name its component. setup() takes the activity through create, start
			// and resume, so it is on screen when returned.
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts shown in the activity's window, in view order. */
	public static List<String> texts(Activity a) {
		List<String> out = new ArrayList<String>();
		collect(a.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A hidden or gone view leaves out its whole subtree, children's texts included.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity a, File file) throws Exception {
		View root = a.getWindow().getDecorView();
		// Before layout the decor view has no size, so 480 by 800 is used.
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(b));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
