package com.bribetor.hfyc.home;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.Screens;
import com.bribetor.hfyc.client.sys.SysClient;
import com.bribetor.hfyc.client.sys.UserClient;
import com.bribetor.hfyc.model.RoateLottory;
import com.bribetor.hfyc.ui.MainActivity;
import com.bribetor.hfyc.ui.SignRoateLottoryActivity;
import com.bribetor.hfyc.ui.WebAppActivity;
import com.bribetor.hfyc.ui.index.SignDialogActivity;
import com.bribetor.hfyc.ui.market.FlowDetailsActivity;
import com.bribetor.hfyc.ui.mine.CheckHuaFeiActivity;
import com.bribetor.hfyc.ui.user.UserLoginActivity;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.Constants;
import com.bribetor.hfyc.view.CircleProgress;
import com.bribetor.hfyc.view.PullToRefreshView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import stub.server.HomeApi;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3 (issue 4): summary, plan query, hot offer, daily sign-in with its lottery, advert banners. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private static final String USER = "1000001";
	/** Days 1-3 of the month are the billing period, when the home tab and plan query show the code's message. */
	private static final boolean BILLING = Calendar.getInstance().get(Calendar.DATE) < 4;
	/** App time to wait for the ring, whose one timer steps every 50 ms of real time after 800 ms. */
	private static final long RING = 30000;
	private StubServer server;
	private HomeApi home;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		home = server.store.part(HomeApi.class, null);
		// The app's static caches would otherwise carry one test's user and sign flag into the
		// next.
		Constants.indexStr = null;
		Cache.USER_ID = Cache.USER_MDN = Cache.SIGN_FLAG = Cache.USER_INFO_UPDATE_TIME = null;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** From the launcher, with the seed's user saved (or none), to the main screen. */
	private MainActivity start(boolean loggedIn) {
		// A null user id means no saved login; the number is saved either way.
		return (MainActivity) Screens.startApp(loggedIn ? USER : null, "13800138000");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Intent started() {
		return shadowOf(Screens.app()).getNextStartedActivity();
	}

	/** Pulls the tab's view down and lets go, as a user asks for a refresh. */
	private static PullToRefreshView pull(View tab) {
		PullToRefreshView pull = (PullToRefreshView) tab.findViewById(R.id.scrollContainer);
		long t = SystemClock.uptimeMillis();
		// All three events share one time t. The finger drags 600 px down from y 100 to y 700,
		// then lifts.
		pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 700, 0));
		pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 700, 0));
		return pull;
	}

	/** Taps the home tab's ring (taps count once a load and the ring's animation are done) until the used flow reads used. */
	private static void tapRingUntil(MainActivity main, String used) {
		Screens.until(() -> {
			main.findViewById(R.id.circle_progress).performClick();
			// Gives each tap 300 ms of app time before the text is checked.
			Screens.run(300);
			return used.equals(text(main, R.id.used_flow_num_tv));
		});
	}

	/** True when nothing is posted to the main thread for 300 ms of real time; a running ring timer posts every 50 ms. */
	private static boolean quiet() {
		// Runs what is already posted first, so that only posts made during the sleep count.
		ShadowLooper.idleMainLooper();
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			// An interrupted sleep counts as not quiet, so until keeps trying.
			return false;
		}
		return shadowOf(Looper.getMainLooper()).isIdle();
	}

	/** Home and market tabs show the user's figures from the server in G/M/K; tapping the circle and pulling reload them. */
	@Test
	public void summaryShowsTheServersFiguresOnBothTabsAndReloads() throws Exception {
		final MainActivity main = start(true);
		final CircleProgress circle = (CircleProgress) main.findViewById(R.id.circle_progress);
		if (BILLING) {
			// In the billing period the current flow reads "--" instead of a figure.
			assertEquals("--", text(main, R.id.current_flow_num_tv));
		} else {
			// Waits until the progress reaches 30, then requires exactly 30, so a ring that
			// overshoots fails.
			Screens.until(RING, () -> circle.getProgress() >= 30);
			assertEquals(30, circle.getProgress());
			assertEquals("1G 307.2M 58.20", text(main, R.id.current_flow_num_tv) + text(main, R.id.current_flow_unit_tv)
					+ " " + text(main, R.id.used_flow_num_tv) + text(main, R.id.used_flow_unit_tv)
					+ " " + text(main, R.id.bill_num_tv));
		}
		// This is the server's own bill map, so each edit applies to the next request.
		Map<String, Object> bill = home.bills.get(USER);
		// 2097152 K / 1024 / 1024 = 2 G in total; 1536 K / 1024 = 1.5 M used.
		bill.put("totalFlowK", "2097152");
		bill.put("usedFlowK", "1536");
		bill.put("remainingFare", "12.5");
		if (!BILLING) {
			// taps count once the ring's animation has ended
			Screens.until(() -> {
				circle.performClick();
				Screens.run(300);
				return "1.5".equals(text(main, R.id.used_flow_num_tv));
			});
			assertEquals("2G 1.5M", text(main, R.id.current_flow_num_tv) + text(main, R.id.current_flow_unit_tv)
					+ " " + text(main, R.id.used_flow_num_tv) + text(main, R.id.used_flow_unit_tv));
		}
		main.findViewById(R.id.btn_flow_market).performClick();
		// The market bar reads "used unit/total unit", in the same units as the ring.
		Screens.until(() -> "1.5 M/2 G".equals(text(main, R.id.progress_bar_text)));
		// 1048576 K is 1 G, so after the pull the bar reads "1 G/2 G".
		bill.put("usedFlowK", "1048576");
		// The market tab's fragment carries the tag "tab1".
		View market = main.getSupportFragmentManager().findFragmentByTag("tab1").getView();
		PullToRefreshView pull = (PullToRefreshView) market.findViewById(R.id.scrollContainer);
		long t = SystemClock.uptimeMillis();
		pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 700, 0));
		pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 700, 0));
		Screens.until(() -> "1 G/2 G".equals(text(main, R.id.progress_bar_text)));
		// Only remainingFare was changed, so the points and the 58.20 are the values from the
		// first load.
		assertEquals("12.5 105 58.20", text(main, R.id.bill_num_text) + " " + text(main, R.id.points_num_tv)
				+ " " + text(main, R.id.acc_balance_tv));
	}

	/** Not logged in: both tabs show the login entry, which opens the login screen. */
	@Test
	public void withoutLoginTheLoginEntryShows() {
		MainActivity main = start(false);
		assertEquals(View.VISIBLE, main.findViewById(R.id.login_rl).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.sign_rl).getVisibility());
		main.findViewById(R.id.login_rl).performClick();
		assertEquals(UserLoginActivity.class.getName(), started().getComponent().getClassName());
		main.findViewById(R.id.btn_flow_market).performClick();
		// Gives the market tab time to build its views before no_login_rl is looked up.
		Screens.run(500);
		main.findViewById(R.id.no_login_rl).performClick();
		assertEquals(UserLoginActivity.class.getName(), started().getComponent().getClassName());
	}

	/** The plan query lists the plan's items, its flow item from the same figures as the summary. */
	@Test
	public void planQueryListsThePlanItems() {
		MainActivity main = start(true);
		main.findViewById(R.id.serach_flow_btn).performClick();
		if (BILLING) {
			// In the billing period the query opens no screen; only the toast appears.
			assertTrue(ShadowToast.getTextOfLatestToast().contains("每月1-3日为账单出账期"));
			return;
		}
		Activity plan = Screens.follow();
		assertTrue(plan instanceof CheckHuaFeiActivity);
		Screens.run(1500);
		assertEquals(4, ((ListView) plan.findViewById(R.id.activityList)).getCount());
		List<String> texts = Screens.texts(plan);
		// The flow item shows the same figures as the ring, rounded to whole M ("307M", not
		// "307.2M").
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("国内通用流量", "307M", "1024M", "37条", "100条")));
	}

	/** The hot offer from the version check shows its title and opens the package's details. */
	@Test
	public void hotOfferOpensItsPackageDetails() {
		MainActivity main = start(true);
		assertEquals("热门：3G流量包500M 仅需10元", text(main, R.id.user_mdn_tv));
		main.findViewById(R.id.user_mdn_tv).performClick();
		Activity details = Screens.follow();
		assertTrue(details instanceof FlowDetailsActivity);
		assertTrue(Screens.texts(details).contains("3G流量包500M"));
	}

	/** Signing in grants the points once a day, shows them, and leads to the lottery, whose prize is recorded. */
	@Test
	public void signInOnceADayGrantsPointsAndLeadsToTheLottery() throws Exception {
		MainActivity main = start(true);
		main.findViewById(R.id.sign_rl).performClick();
		Screens.run(1000);
		Activity dialog = Screens.follow();
		assertTrue(dialog instanceof SignDialogActivity);
		assertEquals("3", text(dialog, R.id.jifen));
		// 105 points before signing in, plus the 3 granted, gives 108.
		assertEquals("108", Cache.INTEGRAL);
		// Records are newest first, so index 0 is the sign-in.
		assertEquals("每日签到", server.store.jifenRecords(USER).get(0).get("paraName"));
		assertEquals("已签到", text(main, R.id.sign_text_tv));
		main.findViewById(R.id.btn_flow_market).performClick();
		Screens.run(500);
		assertEquals("已签到", text(main, R.id.sign_btn));
		assertFalse(main.findViewById(R.id.sign_btn).isClickable());
		main.findViewById(R.id.btn_main).performClick();

		dialog.findViewById(R.id.msglayout).performClick();
		Activity wheel = Screens.follow();
		assertTrue(wheel instanceof SignRoateLottoryActivity);
		Screens.run(1500);
		wheel.findViewById(R.id.id_start_btn).performClick();
		Screens.until(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.mine_rward_nub) != null);
		Dialog result = ShadowDialog.getLatestDialog();
		String won = ((TextView) result.findViewById(R.id.mine_rward_nub)).getText().toString();
		result.findViewById(R.id.btn_go_to_reward).performClick();
		Screens.run(1500);
		// The draw is random. The no-prize entry (明天再来) records nothing; any other entry records
		// the prize named in the dialog.
		if (won.contains("明天再来")) {
			assertTrue(home.rewardRecords.isEmpty());
		} else {
			assertEquals(won, "恭喜您获得" + home.rewardRecords.get(0).get("prizeName"));
		}
		assertTrue(Screens.follow() instanceof MainActivity);

		// a second time the same day: the app's message, and the server grants nothing more
		Thread.sleep(2100); // past the button's 2 s guard, which reads the wall clock
		main.findViewById(R.id.sign_rl).performClick();
		assertEquals("您已经签到啦~~", ShadowToast.getTextOfLatestToast());
		int points = server.store.jifen(USER);
		// Asks the server directly, so a repeat on the same day is refused with 0005 and no points
		// are added.
		assertEquals("0005", new SysClient().setSignLog().get("resCode"));
		assertEquals(points, server.store.jifen(USER));
		assertEquals("true", new UserClient().userLogin("13800138000", "1", "", "", "2.0.2").get("isNotSign"));
	}

	/** The market tab's own button: "签到+3" until the user signs in there, then "已签到" and no longer tappable. */
	@Test
	public void marketTabSignsInOnce() {
		MainActivity main = start(true);
		main.findViewById(R.id.btn_flow_market).performClick();
		Screens.run(500);
		assertEquals("签到+3", text(main, R.id.sign_btn));
		int points = server.store.jifen(USER);
		main.findViewById(R.id.sign_btn).performClick();
		Screens.until(() -> "已签到".equals(text(main, R.id.sign_btn)));
		assertFalse(main.findViewById(R.id.sign_btn).isClickable());
		// The server adds exactly the 3 that the button's label shows.
		assertEquals(points + 3, server.store.jifen(USER));
	}

	/** The market tab's banners: one opens its url, the content-only one its content. */
	@Test
	public void advertBannersOpenTheirUrlOrContent() throws Exception {
		final MainActivity main = start(true);
		main.findViewById(R.id.btn_flow_market).performClick();
		final View banner = main.getSupportFragmentManager().findFragmentByTag("tab1").getView().findViewById(R.id.viewBanner);
		Screens.until(() -> banner.getVisibility() == View.VISIBLE);
		ViewPager pager = (ViewPager) banner.findViewById(R.id.bannerPager);
		pager.getChildAt(0).performClick();
		Intent first = started();
		assertEquals(WebAppActivity.class.getName(), first.getComponent().getClassName());
		assertEquals(server.store.fileUrl("advert1.html"), first.getStringExtra("url"));
		// Jumping without animation to item 51 brings up the content-only banner, which the next
		// tap opens.
		pager.setCurrentItem(51, false);
		pager.getChildAt(0).performClick();
		Intent second = started();
		// The content-only banner sends an empty url rather than none.
		assertEquals("", second.getStringExtra("url"));
		assertTrue(second.getStringExtra("content").contains("签到送积分"));
		assertTrue(Screens.open(second) instanceof WebAppActivity);

		// a refresh answered without the list keeps the banners, and a tap still opens the one shown
		server.register("advert/advertList", req -> StubServer.fail("0001", "系统繁忙"));
		pull(main.getSupportFragmentManager().findFragmentByTag("tab1").getView());
		Screens.run(1500);
		pager.getChildAt(0).performClick();
		assertTrue(started().getStringExtra("content").contains("签到送积分"));
	}

	/**
	 * A refused bill answer draws the kept figures again (a pull meanwhile closes at once); one without the total
	 * shows 0 M on both tabs, on this start and from the saved copy; the ring takes taps again after each.
	 */
	@Test
	public void refusedOrIncompleteBillAnswersLeaveTheRingUsable() throws Exception {
		if (BILLING) {
			return;
		}
		final MainActivity main = start(true);
		final CircleProgress circle = (CircleProgress) main.findViewById(R.id.circle_progress);
		Screens.until(RING, () -> circle.getProgress() >= 30);
		// From here on the bill request is refused. The progress dropping to 0 shows that a tap
		// started a reload.
		server.register("user/userExtendInfoList", req -> StubServer.fail("0001", "系统繁忙"));
		Screens.until(() -> {
			circle.performClick();
			return circle.getProgress() == 0;
		});
		Screens.run(500);
		// The pull happens while the refused reload is pending; the hint must return to the idle
		// label.
		final TextView hint = (TextView) pull(main.getSupportFragmentManager().findFragmentByTag("tab0").getView())
				.findViewById(R.id.refresh_hint);
		Screens.run(300);
		Screens.until(() -> "下拉刷新".equals(hint.getText().toString()));
		// The kept figures are drawn again, back to 30.
		Screens.until(RING, () -> circle.getProgress() >= 30);

		// This answer has no total. 1536 K remaining shows as 1.5 in the used field, and the
		// missing total as 0M.
		server.register("user/userExtendInfoList", req -> {
			Map<String, Object> res = StubServer.ok();
			res.put("remainingFlow", "1536");
			res.put("remainingFare", "12.5");
			res.put("totalFare", "58.20");
			res.put("userJifenAmount", "105");
			return res;
		});
		tapRingUntil(main, "1.5");
		assertEquals("0M", text(main, R.id.current_flow_num_tv) + text(main, R.id.current_flow_unit_tv));
		main.findViewById(R.id.btn_flow_market).performClick();
		// With no total, nothing follows the slash.
		Screens.until(() -> "1.5 M/".equals(text(main, R.id.progress_bar_text)));
		Screens.run(1000);
		main.findViewById(R.id.btn_main).performClick();

		HomeApi.register(server); // the stand-in's own answers again
		// 2048 K / 1024 = 2 M, read as "2" in the used field.
		home.bills.get(USER).put("usedFlowK", "2048");
		tapRingUntil(main, "2");
	}

	/** The ring's timers all stop once it is drawn: after the start, and after a tap while a return to the screen redraws it. */
	@Test
	public void ringTimersStopOnceTheRingIsDrawn() {
		if (BILLING) {
			return;
		}
		MainActivity main = start(true);
		final CircleProgress circle = (CircleProgress) main.findViewById(R.id.circle_progress);
		Screens.until(RING, () -> circle.getProgress() >= 30);
		// Waits for a quiet main looper, meaning no ring timer still posts.
		Screens.until(3000, HomeTest::quiet);
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		// Pausing and then resuming makes the screen draw the ring again before the tap.
		instrumentation.callActivityOnPause(main);
		instrumentation.callActivityOnResume(main);
		Screens.run(100);
		circle.performClick();
		Screens.until(RING, () -> circle.getProgress() >= 30);
		Screens.until(3000, HomeTest::quiet);
	}

	/** The wheel spins again after a claim the server refuses, and shows no result once the user leaves it spinning. */
	@SuppressWarnings("unchecked")
	@Test
	public void wheelSpinsAgainAfterARefusedClaimAndShowsNoResultOnceLeft() {
		for (Map<String, Object> prize : (List<Map<String, Object>>) home.rewards.get(0).get("prizes")) {
			// Chances are out of 10000 (the sum checked below). Prize 2011 takes all of it, so
			// every draw wins it.
			prize.put("prizeProb", "2011".equals(prize.get("prizeId")) ? "10000" : "0");
		}
		server.register("rewardService/rewardAdd", req -> StubServer.fail("0001", "系统繁忙"));
		Activity wheel = Screens.open(new Intent(Screens.app(), SignRoateLottoryActivity.class));
		Screens.run(1500);
		// Two rounds show that the wheel spins again after a refused claim.
		for (int i = 0; i < 2; i++) {
			wheel.findViewById(R.id.id_start_btn).performClick();
			Screens.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
					&& ShadowDialog.getLatestDialog().findViewById(R.id.mine_rward_nub) != null);
			Dialog result = ShadowDialog.getLatestDialog();
			assertEquals("恭喜您获得10积分", ((TextView) result.findViewById(R.id.mine_rward_nub)).getText().toString());
			result.findViewById(R.id.btn_go_to_reward).performClick();
			Screens.run(1500);
			assertEquals("兑换奖品失败,请稍候重试!", ShadowToast.getTextOfLatestToast());
		}
		// Leaves at once during the spin. 4000 ms is enough for the spin to end, so the latest
		// dialog, which is the earlier result, must stay closed.
		wheel.findViewById(R.id.id_start_btn).performClick();
		Screens.run(300);
		wheel.findViewById(R.id.activity_back_).performClick();
		Screens.run(4000);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** A draw costs the reward's points from the ledger, refused without enough; a points prize adds its points. */
	@Test
	public void drawCostsTheRewardsPointsAndIsRecorded() throws Exception {
		UserClient client = new UserClient();
		String userId = client.userLogin("13900001111", "1", "", "", "2.0.2").get("userId").toString();
		// Reward "0" costs 20 points, more than a new user holds.
		RoateLottory birthday = client.userTakeLottory("0");
		assertEquals("20", birthday.getNeedJifen());
		Map<String, Object> refused = client.userRewarAdd(birthday.getRewardId(), "2021", userId, "13900001111", "1",
				"", "100", "0", "3", "20", "0");
		// 0007 means not enough points; neither the ledger nor the records change.
		assertEquals("0007", refused.get("resCode"));
		assertTrue(server.store.jifenRecords(userId).isEmpty());
		assertTrue(home.rewardRecords.isEmpty());

		// 30 - 20 + 100 = 110 after the next draw.
		server.store.addJifen(userId, 30, "新用户注册");
		Map<String, Object> ok = client.userRewarAdd(birthday.getRewardId(), "2021", userId, "13900001111", "1",
				"", "100", "0", "3", "20", "0");
		assertEquals("0000", ok.get("resCode"));
		assertEquals("110", ok.get("userJifenAmount"));
		// Newest first: the prize's points, then the 20 taken for the draw.
		assertEquals("抽奖奖励", server.store.jifenRecords(userId).get(0).get("paraName"));
		assertEquals("-20", server.store.jifenRecords(userId).get(1).get("jifenAmount"));
		Map<String, Object> record = home.rewardRecords.get(0);
		assertEquals("100积分 20 100", record.get("prizeName") + " " + record.get("useJifen") + " " + record.get("rewardJifen"));
		// Login reports the time of the latest recorded reward.
		assertEquals(record.get("createTime"), client.userLogin("13900001111", "1", "", "", "2.0.2").get("rewardTime"));
	}

	/** A prize's stock goes down with each draw; out of stock it can't be drawn and its chance goes to the no-prize entry. */
	@SuppressWarnings("unchecked")
	@Test
	public void prizeOutOfStockIsNoLongerDrawn() throws Exception {
		UserClient client = new UserClient();
		for (Map<String, Object> reward : home.rewards) {
			for (Map<String, Object> prize : (List<Map<String, Object>>) reward.get("prizes")) {
				if (prize.get("prizeId").equals("2014")) {
					// Prize 2014 gets a stock of 1 in every reward, so only one draw of it can
					// succeed.
					prize.put("prizeNum", "1");
				}
			}
		}
		assertEquals("0000", client.userRewarAdd("201", "2014", USER, "13800138000", "1", "", "0", "0", "2", "0", "1").get("resCode"));
		// Out of stock: 0008, and no second record.
		assertEquals("0008", client.userRewarAdd("201", "2014", USER, "13800138000", "1", "", "0", "0", "2", "0", "1").get("resCode"));
		assertEquals(1, home.rewardRecords.size());
		int sum = 0;
		for (RoateLottory p : client.userTakeLottory("1").getListLottory()) {
			sum += p.getPrizeProb();
			if (p.getPrizeId().equals("2014")) {
				assertEquals(0, p.getPrizeProb().intValue());
			} else if (p.getPrizeName().equals("明天再来")) {
				// Prize 2014's chance now goes to the no-prize entry, and the total stays 10000.
				assertEquals(4700, p.getPrizeProb().intValue());
			}
		}
		assertEquals(10000, sum);
	}
}
