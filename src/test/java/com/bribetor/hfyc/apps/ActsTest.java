package com.bribetor.hfyc.apps;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.Screens;
import com.bribetor.hfyc.ui.WebAppActivity;
import com.bribetor.hfyc.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.server.AppsApi;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6, activities: the act tab and the limited-time list, paged, each opening its page by url or content. */
@RunWith(RobolectricTestRunner.class)
public class ActsTest {

	private StubServer server;
	private AppsApi api;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		// Kept so the tests can add activities to what is served and read the visits it logged.
		api = server.store.part(AppsApi.class, () -> null);
		// A static field keeps its value from one test to the next in the same run, so it is
		// cleared before each.
		Constants.indexStr = null;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private Activity mainOfLoggedInUser() {
		return Screens.startApp("1000001", "13800138000");
	}

	/** Taps the list row at this position (the pull-to-refresh header is row 0) and returns the page opened. */
	private static Intent tap(ListView list, int position) {
		// No row view is passed; the list only needs the position to call its item click listener.
		list.performItemClick(null, position, 0);
		Intent opened = null;
		// Polls up to 40 times 250 ms, about 10 s, for the page to start. If nothing starts,
		// opened stays null and the next line fails with a NullPointerException rather than an
		// assertion message.
		for (int i = 0; i < 40 && opened == null; i++) {
			Screens.run(250);
			opened = shadowOf(Screens.app()).getNextStartedActivity();
		}
		assertEquals(WebAppActivity.class.getName(), opened.getComponent().getClassName());
		return opened;
	}

	/** Ten more running activities after the seed's twelve, so the list has pages of 10, 10 and 2. */
	private void tenMoreActivities() {
		for (int i = 0; i < 10; i++) {
			// Copies the first seeded activity so the new ones have all its fields. Only the id
			// differs, "400" to "409", so each one is distinct.
			Map<String, Object> a = new LinkedHashMap<String, Object>(api.activities.get(0));
			a.put("activityId", "40" + i);
			api.activities.add(a);
		}
	}

	/** Scrolls the list, as a finger does, to its last row and stops there, which loads the next page. */
	private static void loadNext(ListView list) throws Exception {
		// Takes at most 100 steps of half the list's height, and stops as soon as the last row,
		// the footer, is visible.
		for (int i = 0; i < 100 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight() / 2);
			Screens.run(50);
		}
		// The list's own scroll listener is told the scroll has stopped, as it is when a finger
		// lifts. It is reached through AbsListView's private field.
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Screens.run(2000);
	}

	/**
	 * Pages through the 22 activities, the second page failing once: it is asked for again, and the
	 * loading footer is there once while more pages may come.
	 */
	private void pageThrough(ListView list) throws Exception {
		assertEquals(1 + 10 + 1, list.getCount()); // header, a full page, the loading footer
		// Every list request fails until AppsApi.register puts the usual answers back.
		server.register("advert/getActivityList", request -> {
			throw new Exception("down");
		});
		loadNext(list);
		AppsApi.register(server);
		// The same second page is asked for again after its failure, and it is added only once.
		loadNext(list);
		assertEquals(1 + 20 + 1, list.getCount());
		assertEquals(1, list.getFooterViewsCount());
		loadNext(list);
		assertEquals(1 + 22, list.getCount()); // the ended activity is not listed, no footer after the last page
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void actTabOpensAnActivityByItsUrlOrItsContentAndLogsTheVisit() {
		Activity main = mainOfLoggedInUser();
		main.findViewById(R.id.btn_act).performClick();
		Screens.run(2000);
		List<String> texts = Screens.texts(main);
		assertTrue(texts.toString(), texts.contains("流量节：4G流量包五折抢") && texts.contains("还剩5天"));
		ListView list = (ListView) main.findViewById(R.id.act_list);

		// Position 1 is the first activity, because row 0 is the pull-to-refresh header.
		Intent byUrl = tap(list, 1); // 301, type "1": its page with the user's parameters
		assertEquals(server.store.fileUrl("act-301.html") + "?userId=1000001&userMDN=13800138000&activityId=301",
				byUrl.getStringExtra("url"));
		Intent byContent = tap(list, 2); // 302: its content from getActivityInfo
		assertTrue(byContent.getStringExtra("content").contains("连续签到满7天"));
		Activity page = Screens.open(byContent);
		assertTrue(page.isFinishing() == false && Screens.texts(page).contains("详情"));

		// Two taps make two visits, logged in tap order.
		assertEquals(2, api.visits.size());
		assertEquals("1000001", api.visits.get(0).get("userId"));
		assertEquals("301", api.visits.get(0).get("activityId"));
		assertEquals("302", api.visits.get(1).get("activityId"));
	}

	@Test
	public void actTabLoadsEachPageOnceAfterAFailedOne() throws Exception {
		tenMoreActivities();
		Activity main = mainOfLoggedInUser();
		main.findViewById(R.id.btn_act).performClick();
		Screens.run(2000);
		pageThrough((ListView) main.findViewById(R.id.act_list));
	}

	@Test
	public void limitedTimeListLoadsTheNextPageAndOpensTheTappedActivity() throws Exception {
		tenMoreActivities();
		Activity main = mainOfLoggedInUser();
		main.findViewById(R.id.btn_flow_market).performClick();
		Screens.run(1500);
		main.findViewById(R.id.btn_find).performClick();
		Screens.run(300);
		Activity acts = Screens.follow();
		Screens.run(2000);
		ListView list = (ListView) acts.findViewById(R.id.act_list);
		pageThrough(list);

		Intent last = tap(list, 12); // 312, type "1"
		assertTrue(last.getStringExtra("url").contains("act-312.html?userId=1000001"));
		Intent second = tap(list, 2); // 302, shown from its content
		assertTrue(second.getStringExtra("content").contains("连续签到满7天"));
	}

	@Test
	public void endedOrUnknownActivitiesAreRefused() throws Exception {
		// Calls the client directly, with no screen, to see what the server answers.
		com.bribetor.hfyc.client.sys.ActivityClient client = new com.bribetor.hfyc.client.sys.ActivityClient();
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> page2 = (List<Map<String, Object>>) client.getActivityList(2, 10).get("activityList");
		assertEquals(2, page2.size());
		for (Map<String, Object> a : page2) {
			assertFalse("313".equals(a.get("activityId")));
		}
		// An unknown id is answered with "0008" both for its info and for its visit log. Neither
		// is recorded as a visit.
		assertEquals("0008", client.getActivityInfo("999").get("resCode"));
		assertEquals("0008", client.setactivityLog("1000001", "999").get("resCode"));
		assertTrue(api.visits.isEmpty());
	}
}
