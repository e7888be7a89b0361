package com.bribetor.hfyc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.bribetor.hfyc.ui.MainActivity;
import com.bribetor.hfyc.ui.SplashActivity;
import com.bribetor.hfyc.ui.index.IndexFragment;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the start, from the launcher's intent, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		// The field is static and can keep a value set by an earlier test in this JVM. Null lets
		// the main screen choose its default tab.
		Constants.indexStr = null;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private Activity launch() {
		return Screens.open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(Screens.app(), SplashActivity.class));
	}

	/** A later run with a saved user: version check, auto-login, then the main screen on its home tab. */
	@Test
	public void laterRunLogsTheSavedUserInAndOpensTheHomeTab() {
		// "2.0.2" in isFirstUse marks the guide as seen, so the splash goes on without it.
		Screens.app().getSharedPreferences("isFirstShare", Context.MODE_PRIVATE).edit()
				.putString("isFirstUse", "2.0.2").commit();
		Screens.app().getSharedPreferences("tap_setting_info", Context.MODE_PRIVATE).edit()
				.putString("user_id", "1000001").putString("user_MDN", "13800138000").commit();
		launch();
		// Covers the splash's wait, the version check and the auto-login.
		Screens.run(4000);
		Activity main = Screens.follow();
		assertTrue(main instanceof MainActivity);
		// Only the login that the splash runs sets this.
		assertEquals("13800138000", Cache.USER_MDN);
		// Lets the main screen commit its first tab.
		Screens.run(500);
		assertTrue(((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.fragment_container)
				instanceof IndexFragment);
	}

	/** The version check fails (server error) or is refused: the start goes on as with no newer version. */
	@Test
	public void failedVersionCheckStillOpensTheMainScreen() {
		Screens.app().getSharedPreferences("isFirstShare", Context.MODE_PRIVATE).edit()
				.putString("isFirstUse", "2.0.2").commit();
		Screens.app().getSharedPreferences("tap_setting_info", Context.MODE_PRIVATE).edit()
				.putString("user_id", "1000001").putString("user_MDN", "13800138000").commit();
		// One answer makes the server fail outright; the other returns a refusal with code 0001.
		StubServer.Handler[] answers = { req -> {
			throw new IllegalStateException("down");
		}, req -> StubServer.fail("0001", "系统繁忙") };
		for (StubServer.Handler answer : answers) {
			// Each answer gets its own fresh launch from the splash.
			server.register("clientservice/clientInfo", answer);
			launch();
			Screens.run(4000);
			assertTrue(Screens.follow() instanceof MainActivity);
		}
	}

	/**
	 * The main screen recreated with the app's memory empty (its process was ended): the Mine tab reads the
	 * saved user, and points missing from the saved bill show as 0.
	 */
	@Test
	public void restoredMainScreenReadsTheSavedBill() {
		Screens.app().getSharedPreferences("tap_setting_info", Context.MODE_PRIVATE).edit()
				.putString("user_id", "1000001").putString("user_MDN", "13800138000")
				.putString("user_bill_info", "{\"totalFlow\":\"1048576\",\"remainingFlow\":\"314572.8\"}").commit();
		// Cleared to match an app whose memory was emptied; the screen must refill them from the
		// saved prefs.
		Cache.USER_ID = null;
		Cache.USER_MDN = null;
		// "3" is the index the Mine tab is opened with, as the login test also shows.
		Constants.indexStr = "3";
		Activity main = Screens.open(new Intent(Screens.app(), MainActivity.class));
		Screens.run(500);
		assertEquals("0", ((TextView) main.findViewById(R.id.mine_my_integral_value)).getText().toString());
	}

	/** A newer client on the server: the dialog names it, and updating downloads it for the package installer. */
	@Test
	public void newerClientIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
		// A release newer than the installed client, which the version check then offers.
		server.store.publishRelease("2.1.0");
		// The download needs external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		launch();
		// Long enough for the version check to answer and its dialog to show.
		Screens.run(1500);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		String size = ((TextView) dialog.findViewById(R.id.iv_size)).getText().toString();
		assertTrue(size, size.startsWith("[V2.1.0]") && size.endsWith("M"));
		dialog.findViewById(R.id.btn_ok).performClick();
		Intent install = null;
		// Polls up to 100 times at 200 ms each, 20 s of app time, for the installer to be started.
		for (int i = 0; i < 100 && install == null; i++) {
			Screens.run(200);
			install = shadowOf(Screens.app()).getNextStartedActivity();
		}
		assertNotNull(install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertTrue(apk.getName(), apk.getName().startsWith("hfyc-2.1.0") && apk.getName().endsWith(".apk"));
		// The byte count must match the published file, so a partial download fails.
		assertEquals(server.store.file("hfyc-2.1.0.apk").length, apk.length());
	}
}
