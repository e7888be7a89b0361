package com.bribetor.hfyc.background;

import android.app.Activity;
import android.content.Intent;

import com.bribetor.hfyc.Screens;
import com.bribetor.hfyc.ui.SplashActivity;
import com.bribetor.hfyc.ui.SysNewsDetailActivity;
import com.bribetor.hfyc.ui.WebAppActivity;
import com.bribetor.hfyc.ui.user.RecommendFlowActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.jpush.android.api.JPushInterface;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: push messages, which arrive as the JPush broadcasts that ui.SysReceiver is declared for. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Sends a push broadcast as the push service does; returns the screen the app then opens, or null. */
	private static Intent push(String action, String extra) {
		// Every push carries the app's package as its category, an alert and notification id 7.
		// Only the action and the extra vary between calls.
		Intent i = new Intent(action).addCategory("com.bribetor.hfyc")
				.putExtra("cn.jpush.android.ALERT", "话费易查消息").putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7);
		// With null, the EXTRA key is absent altogether, which is a different case from an empty
		// value.
		if (extra != null) {
			i.putExtra("cn.jpush.android.EXTRA", extra);
		}
		Screens.app().sendBroadcast(i);
		Screens.run(200);
		// Only one start is taken from the queue. A push that started two screens would leave the
		// second one for the next call.
		return shadowOf(Screens.app()).getNextStartedActivity();
	}

	/** The user opens a pushed message of type 5: its text shows as a news detail. */
	@Test
	public void openedPushShowsTheMessageAsNews() {
		// TYPE is a quoted string here; the type cases below send it unquoted, so both JSON forms
		// are covered.
		Intent open = push(JPushInterface.ACTION_NOTIFICATION_OPENED,
				"{\"TYPE\":\"5\",\"OPENKEY\":\"本月流量已用80%，可订购流量包\"}");
		Activity detail = Screens.open(open);
		List<String> texts = Screens.texts(detail);
		assertTrue(texts.toString(), texts.contains("流量话费消息推送"));
		assertTrue(texts.toString(), texts.contains("本月流量已用80%，可订购流量包"));
	}

	/** Types 1 to 4: the recommended package by its id, a web page by url, a web page of the content, the splash. */
	@Test
	public void eachPushTypeOpensItsScreen() {
		// Columns: TYPE, OPENKEY, the expected screen, and the extra that must carry OPENKEY
		// (null: none is checked).
		Object[][] cases = {
				{ "1", "101", RecommendFlowActivity.class, "OPENKEY" },
				{ "2", "http://127.0.0.1/act.html", WebAppActivity.class, "url" },
				{ "3", "<p>流量双倍送</p>", WebAppActivity.class, "content" },
				{ "4", "", SplashActivity.class, null } };
		for (Object[] c : cases) {
			Intent open = push(JPushInterface.ACTION_NOTIFICATION_OPENED,
					"{\"TYPE\":" + c[0] + ",\"OPENKEY\":\"" + c[1] + "\"}");
			assertEquals(((Class<?>) c[2]).getName(), open.getComponent().getClassName());
			// The receiver starts screens from outside any activity, so FLAG_ACTIVITY_NEW_TASK
			// must be set.
			assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
			if (c[3] != null) {
				assertEquals(c[1], open.getStringExtra((String) c[3]));
			}
		}
	}

	/**
	 * Registration, a custom message, a notification only received, and one opened without data, without a
	 * type or with a non-numeric one open nothing.
	 */
	@Test
	public void otherPushesOpenNothing() {
		// This data opens the splash when it arrives as an opened notification, so in the first
		// three calls only the action decides.
		String data = "{\"TYPE\":\"4\",\"OPENKEY\":\"\"}";
		assertNull(push(JPushInterface.ACTION_REGISTRATION_ID, data));
		assertNull(push(JPushInterface.ACTION_MESSAGE_RECEIVED, data));
		assertNull(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, data));
		// The remaining cases: no EXTRA at all, EXTRA without TYPE, and a TYPE that isn't a
		// number.
		assertNull(push(JPushInterface.ACTION_NOTIFICATION_OPENED, null));
		assertNull(push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"OPENKEY\":\"\"}"));
		assertNull(push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"TYPE\":\"news\",\"OPENKEY\":\"\"}"));
	}
}
