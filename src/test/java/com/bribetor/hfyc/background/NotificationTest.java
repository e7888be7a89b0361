package com.bribetor.hfyc.background;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.Screens;
import com.bribetor.hfyc.service.NotificationService;
import com.bribetor.hfyc.ui.MainActivity;
import com.bribetor.hfyc.ui.index.MainFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the ongoing bill notification. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	private StubServer server;
	private NotificationService service;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		Phone.reset();
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.onDestroy();
		}
		server.stop();
	}

	private void runService(Intent start) {
		service = Robolectric.buildService(NotificationService.class, start).create().startCommand(0, 1).get();
	}

	private static Notification posted() {
		return shadowOf((NotificationManager) Screens.app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(200);
	}

	/** The notification's view as the status bar draws it. */
	private static View shown() {
		// Inflates the RemoteViews into a real view so its texts and buttons can be read and
		// clicked.
		return posted().contentView.apply(Screens.app(), new FrameLayout(Screens.app()));
	}

	/**
	 * A logged-in user starts the app: an ongoing notification shows used and total flow of the server's
	 * figures; its add-flow button opens the app at the flow market tab.
	 */
	@Test
	public void notificationShowsTheFlowAndOpensTheFlowMarket() {
		Phone.savedUser();
		Phone.figures(server, "2097152", "1258291.2"); // 1.2 G of 2 G
		Phone.startApp();
		Intent start = Phone.started(NotificationService.class);
		assertNotNull(start);
		runService(start);
		// An ongoing notification cannot be swiped away.
		assertTrue((posted().flags & Notification.FLAG_ONGOING_EVENT) != 0);
		View view = shown();
		assertEquals(Arrays.asList("已用流量", "1.2", "G", "总流量", "2", "G"), Phone.texts(view).subList(0, 6));

		view.findViewById(R.id.flow_alread_add).performClick();
		Intent tap = shadowOf(Screens.app()).getNextStartedActivity();
		// This extra marks a start from the notification, which leads to the flow market tab.
		assertEquals("1", tap.getStringExtra("NOTIFICATION_MAIN"));
		Screens.open(tap);
		// Gives the splash time to move on to the main screen.
		Screens.run(4000);
		MainActivity main = (MainActivity) Screens.follow();
		Screens.run(500);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MainFragment);

		service.onDestroy();
		service = null;
		// Destroying the service removes its notification.
		assertNull(posted());
	}

	/**
	 * No logged-in user: the splash doesn't start it. Started for a saved user with nothing in memory (as
	 * after a restart) it shows the saved figures (a figure missing there as 0), then at its first refresh
	 * the server's, units included (on the 1st to 3rd of a month "--": the figures are being reset).
	 */
	@Test
	public void notificationNeedsAUserAndRefreshesFromTheServer() {
		Phone.startApp();
		assertNull(Phone.started(NotificationService.class));

		Phone.savedUser();
		// Only one figure is saved: 314572.8 / 1024 = 307.2 M used. The missing total shows as 0.
		Phone.save("user_bill_info", "{\"remainingFlow\":\"314572.8\"}");
		runService(new Intent(Screens.app(), NotificationService.class));
		assertEquals(Arrays.asList("307.2", "M", "0", "M"), figures(Phone.texts(shown())));
		service.onDestroy();

		Phone.save("user_bill_info", "{\"totalFlow\":\"1048576\",\"remainingFlow\":\"314572.8\"}");
		Phone.figures(server, "2097152", "1258291.2");
		runService(new Intent(Screens.app(), NotificationService.class));
		// The saved total of 1048576 shows as 1 G until the first refresh.
		assertEquals(Arrays.asList("307.2", "M", "1", "G"), figures(Phone.texts(shown())));
		// Days 1 to 3 of the month.
		boolean reset = Calendar.getInstance().get(Calendar.DATE) < 4;
		List<String> expected = reset ? Arrays.asList("--", "M", "--", "G") : Arrays.asList("1.2", "G", "2", "G");
		// Polls up to 20 s for the first refresh.
		long end = System.currentTimeMillis() + 20000;
		while (!figures(Phone.texts(shown())).equals(expected) && System.currentTimeMillis() < end) {
			Screens.run(200);
		}
		assertEquals(expected, figures(Phone.texts(shown())));
	}

	/** Used and total flow with their units, from the notification's texts. */
	private static List<String> figures(List<String> texts) {
		// Indices 0 and 3 hold the labels, so only the numbers and their units are kept.
		return Arrays.asList(texts.get(1), texts.get(2), texts.get(4), texts.get(5));
	}
}
