package com.bribetor.hfyc;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.bribetor.hfyc.ui.MainActivity;
import com.bribetor.hfyc.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stub.server.StubServer;

/**
 * The start command (README): the stand-in server in-process, the app launched at its splash as the
 * launcher does, each screen it reaches printed with its texts, the tabs tapped, a screenshot of the last.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// The server is started before the splash so its requests find it; the finally below stops
		// it even when a screen throws.
		StubServer server = StubServer.start();
		try {
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClass(Screens.app(), SplashActivity.class);
			Activity screen = show(Screens.open(launch));
			// Each pass gives the current screen 3 s of app time, then follows the newest start. A
			// screen that starts nothing is tried as the guide, and anything else ends the walk.
			while (!(screen instanceof MainActivity)) {
				Screens.run(3000);
				Activity next = Screens.follow();
				if (next == null) {
					next = nextGuidePage(screen);
				}
				if (next == null) {
					System.out.println("stopped at " + screen.getClass().getSimpleName());
					break;
				}
				screen = show(next);
			}
			// The last tab is home, so the screenshot shows the home tab.
			for (int tab : new int[] { R.id.btn_flow_market, R.id.btn_act, R.id.btn_mine, R.id.btn_main }) {
				screen.findViewById(tab).performClick();
				Screens.run(3000);
				show(screen);
			}
			File shot = new File("target/start-screen.png");
			Screens.screenshot(screen, shot);
			System.out.println("screenshot: " + shot.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	/** On the guide, swipes to its last page and taps the button shown there. */
	private static Activity nextGuidePage(Activity guide) {
		android.support.v4.view.ViewPager pager = find(guide.getWindow().getDecorView());
		if (pager == null) {
			return null;
		}
		// Jumps straight to the last page without scrolling; the button to go on is looked up only
		// after this.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		Screens.run(500);
		show(guide);
		View go = guide.findViewById(R.id.clickToSplash);
		if (go == null) {
			return null;
		}
		go.performClick();
		Screens.run(500);
		return Screens.follow();
	}

	/**
	 * Depth-first, so the first pager found wins.
	 */
	private static android.support.v4.view.ViewPager find(View v) {
		if (v instanceof android.support.v4.view.ViewPager) {
			return (android.support.v4.view.ViewPager) v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.support.v4.view.ViewPager p = find(((android.view.ViewGroup) v).getChildAt(i));
				if (p != null) {
					return p;
				}
			}
		}
		return null;
	}

	/**
	 * Returns its argument so a screen can be printed and kept in one step.
	 */
	private static Activity show(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName() + ": " + Screens.texts(a));
		return a;
	}
}
