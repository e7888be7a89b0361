package com.bribetor.hfyc.background;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.Screens;
import com.bribetor.hfyc.service.FloatingWindowService;
import com.bribetor.hfyc.ui.market.ExchangeFlowActivity;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.view.CircleProgress;
import com.bribetor.hfyc.view.FloatWindowBigView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the floating window with the user's flow use, and its start on boot. */
@RunWith(RobolectricTestRunner.class)
public class FloatingWindowTest {

	private StubServer server;
	private FloatingWindowService service;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		Phone.reset();
	}

	@After
	public void tearDown() {
		if (service != null) {
			// The test built the service itself, so it is destroyed by hand to end its work before
			// the next test.
			service.onDestroy();
		}
		Phone.clear();
		server.stop();
	}

	private void runService(Intent start) {
		// Delivers the start intent once, with flags 0 and start id 1.
		service = Robolectric.buildService(FloatingWindowService.class, start).create().startCommand(0, 1).get();
	}

	private static FloatWindowBigView bigWindow() {
		// Returns null once the big window has been removed.
		for (View v : Phone.windows()) {
			if (v instanceof FloatWindowBigView) {
				return (FloatWindowBigView) v;
			}
		}
		return null;
	}

	/**
	 * A logged-in user starts the app and goes to the launcher: the small window shows the percent of the
	 * server's figures; a tap opens the big one with used and total flow, whose exchange button opens flow
	 * exchange; with the app's screen in front the window goes away. A check that finds no task listed (as
	 * newer Android may answer) doesn't stop the later ones.
	 */
	@Test
	public void windowShowsTheUsersFlowOverTheLauncher() {
		Phone.savedUser();
		Phone.figures(server, "1048576", "707788.8"); // 691.2 M of 1 G: 67.5%
		Phone.startApp();
		Intent start = Phone.started(FloatingWindowService.class);
		assertNotNull(start);
		// An empty task list stands for a system that reports no tasks.
		shadowOf((ActivityManager) Screens.app().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(new ArrayList<ActivityManager.RunningTaskInfo>());
		runService(start);
		// Runs by wall-clock time, 5.6 s in 200 ms steps, so the service's delayed check has
		// surely run.
		for (long end = System.currentTimeMillis() + 5600; System.currentTimeMillis() < end;) {
			Screens.run(200); // the service's first check (after 5 s) finds no task
		}
		Phone.front(Phone.LAUNCHER);

		// Waits until the small window has been added.
		List<View> windows = Phone.awaitWindows(w -> !w.isEmpty());
		assertEquals("68%", ((TextView) windows.get(0).findViewById(R.id.percent)).getText().toString());
		windows.get(0).findViewById(R.id.small_window_layout).performClick();
		Screens.run(1000);
		FloatWindowBigView big = bigWindow();
		assertEquals(Arrays.asList("已用", "691.2", "M", "总量", "1", "G"), Phone.texts(big).subList(0, 6));

		big.findViewById(R.id.flow_dll).performClick();
		Intent opened = shadowOf(Screens.app()).getNextStartedActivity();
		assertEquals(ExchangeFlowActivity.class.getName(), opened.getComponent().getClassName());
		// Opening flow exchange closes the big window and leaves only the small one.
		assertNull(bigWindow());
		assertEquals(1, Phone.windows().size());

		Phone.front(opened.getComponent());
		// With the app's own screen in front, every window is removed.
		Phone.awaitWindows(List::isEmpty);
	}

	/** The big window takes the server's latest figures: over the total it is full and red; no total shows 0%. */
	@Test
	public void bigWindowShowsTheServersFiguresInItsBands() {
		// The saved figures give 314572.8 of 1048576, so 30%, shown before the server answers.
		Phone.save("user_bill_info", "{\"totalFlow\":\"1048576\",\"remainingFlow\":\"314572.8\"}");
		Cache.USER_ID = "1000001";
		Cache.USER_MDN = "13800138000";
		// 1153433.6 of 1048576 is 110%, over the total.
		Phone.figures(server, "1048576", "1153433.6");
		FloatWindowBigView big = new FloatWindowBigView(Screens.app());
		CircleProgress progress = (CircleProgress) big.findViewById(R.id.circle_progress);
		assertEquals(30, progress.getProgress());
		// Polls up to 50 times 200 ms until the server's figures replace the saved 30.
		for (int i = 0; i < 50 && progress.getProgress() == 30; i++) {
			Screens.run(200);
		}
		assertEquals(110, progress.getProgress());
		assertEquals(R.drawable.circle_progress_bg_red,
				shadowOf(big.findViewById(R.id.home).getBackground()).getCreatedFromResId());
		assertEquals(Arrays.asList("已用", "1.1", "G", "总量", "1", "G"), Phone.texts(big).subList(0, 6));

		// A total of 0 must give 0%, not a division by zero.
		Phone.figures(server, "0", "0");
		big = new FloatWindowBigView(Screens.app());
		progress = (CircleProgress) big.findViewById(R.id.circle_progress);
		for (int i = 0; i < 50 && progress.getProgress() != 0; i++) {
			Screens.run(200);
		}
		assertEquals(0, progress.getProgress());
		assertEquals("0", Cache.FLOW_RESIDUAL);
	}

	/**
	 * Boot and the alarm start the window only when the setting is on; with it off the splash stops it on
	 * the next start of the app.
	 */
	@Test
	public void windowStartsOnBootOnlyWithTheSettingOn() {
		// null means no setting saved at all. Neither case may start the service on boot.
		for (String setting : new String[] { null, "NO_WINDOW" }) {
			if (setting != null) {
				Phone.save("IS_WINDOW", setting);
			}
			Screens.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			Screens.run(200);
			assertNull(setting, Phone.started(FloatingWindowService.class));
		}
		Phone.savedUser();
		Phone.startApp();
		assertNull(Phone.started(FloatingWindowService.class));
		// With the setting off, the splash stops the service instead of starting it.
		assertNotNull(Phone.stopped(FloatingWindowService.class));

		Phone.save("IS_WINDOW", "IS_WINDOW");
		// With the setting on, both the boot broadcast and the alarm action start the service.
		for (String action : new String[] { Intent.ACTION_BOOT_COMPLETED, "arui.alarm.action" }) {
			Screens.app().sendBroadcast(new Intent(action));
			Screens.run(200);
			assertNotNull(action, Phone.started(FloatingWindowService.class));
		}
	}
}
