package com.bribetor.hfyc.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.Screens;
import com.bribetor.hfyc.chats.charts.BarChart;
import com.bribetor.hfyc.chats.data.BarData;
import com.bribetor.hfyc.chats.data.BarEntry;
import com.bribetor.hfyc.client.sys.SysClient;
import com.bribetor.hfyc.ui.MainActivity;
import com.bribetor.hfyc.ui.SysNewsActivity;
import com.bribetor.hfyc.ui.SysNewsDetailActivity;
import com.bribetor.hfyc.ui.mine.CheckFlowInfoActivity;
import com.bribetor.hfyc.ui.mine.ShareListActivity;
import com.bribetor.hfyc.ui.user.UserLoginActivity;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.Constants;
import com.bribetor.hfyc.view.SlideView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import stub.server.MineApi;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7, the mine tab: flow usage chart, news, sharing, feedback, about, terms and version check. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		// Static fields in Constants and Cache outlive a test in the same JVM, so each test starts
		// with no user, no index text and no news flag.
		Constants.indexStr = null;
		Cache.USER_ID = "";
		Cache.USER_MDN = "";
		Cache.HAS_NEWS = false;
		// Stores "2.0.2" under isFirstUse; the about and terms pages later show V2.0.2.
		Screens.app().getSharedPreferences("isFirstShare", Context.MODE_PRIVATE).edit()
				.putString("isFirstUse", "2.0.2").commit();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Starts the app at its splash, with this user's saved login (null: nobody), up to the main tabs. */
	private MainActivity start(String userMdn) {
		String userId = null;
		if (userMdn != null) {
			// The user exists on the server before launch, so the saved login names a real user
			// id.
			userId = server.store.findOrCreateUser(userMdn).get("userId").toString();
			Screens.app().getSharedPreferences("tap_setting_info", Context.MODE_PRIVATE).edit()
					.putString("IS_SYSTEM", "IS_SYSTEM").commit();
		}
		MainActivity main = (MainActivity) Screens.startApp(userId, userMdn);
		// Gives the splash's delayed work 500 ms to reach the main tabs.
		Screens.run(500);
		return main;
	}

	private static View tab(MainActivity main, int button, int index) {
		main.findViewById(button).performClick();
		// The fragment is looked up by its "tab" + index tag only after this run; looked up
		// earlier it can be missing, and getView then throws.
		Screens.run(1000);
		Fragment f = main.getSupportFragmentManager().findFragmentByTag("tab" + index);
		return f.getView();
	}


	private static Intent nextStarted() {
		// Each call takes one started intent off the queue, so the order of calls must match the
		// order of starts.
		return shadowOf(Screens.app()).getNextStartedActivity();
	}

	private static Activity openFlowInfo(MainActivity main) {
		tab(main, R.id.btn_flow_market, 1).findViewById(R.id.flow_text).performClick();
		final Activity flow = Screens.follow();
		assertTrue(flow instanceof CheckFlowInfoActivity);
		// The layout turns visible only once the usage data has arrived, so the chart is read
		// after that point.
		Screens.until(() -> flow.findViewById(R.id.check_main_layout).getVisibility() == View.VISIBLE);
		return flow;
	}

	/** Flow usage from the market tab: the chart's bars are the server's monthly KB in whole M, months as labels. */
	@Test
	public void flowUsageChartsTheServersMonthsAndListsThePackages() {
		Activity flow = openFlowInfo(start("13800138000"));
		BarChart chart = (BarChart) flow.findViewById(R.id.chat_line);
		assertEquals(View.VISIBLE, chart.getVisibility());
		BarData data = chart.getData();
		List<Float> bars = new ArrayList<Float>();
		for (BarEntry e : data.getDataSets().get(0).getYVals()) {
			bars.add(e.getVal());
		}
		// 358400 KB = 350 M; 471859 KB = 460.8 M -> 461; 215552 KB = 210.5 M -> 211 (half up)
		assertEquals(Arrays.asList(350f, 461f, 512f, 211f, 640f, 121f), bars);
		// Calendar.MONTH counts from 0, hence the +1; index 5 is the sixth and newest month.
		assertEquals((Calendar.getInstance().get(Calendar.MONTH) + 1) + "月", data.getXVals().get(5));
		// 704 is the largest bar, 640, plus 10%.
		assertEquals(704f, chart.getAxisLeft().getAxisMaxValue(), 0.01f);
		assertTrue(Screens.texts(flow).contains("┃最近6个月流量使用情况(单位:M)"));
		assertEquals(3, ((ListView) flow.findViewById(R.id.chenk_order_listview)).getCount());
		List<String> texts = Screens.texts(flow);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("3G流量包500M-国内流量", "256M", "/500M", "/2G")));
	}

	/** A user the server has no usage for sees the no-data text instead of the chart. */
	@Test
	public void flowUsageWithoutDataShowsTheNoDataText() {
		Activity flow = openFlowInfo(start("13300000001"));
		assertEquals(View.GONE, flow.findViewById(R.id.chat_line).getVisibility());
		assertEquals(View.VISIBLE, flow.findViewById(R.id.nodata_tv).getVisibility());
		// With no months the title shows 0 in place of 6.
		assertTrue(Screens.texts(flow).contains("┃最近0个月流量使用情况(单位:M)"));
	}

	/** News from the top panel: opening one marks it read, sliding a row and tapping delete deletes it on the server. */
	@Test
	public void newsAreReadAndDeletedOnTheServer() throws Exception {
		MainActivity main = start("13800138000");
		// Login has already set the news flag from the server.
		assertTrue(Cache.HAS_NEWS);
		tab(main, R.id.btn_mine, 3).findViewById(R.id.search).performClick();
		Intent open = nextStarted();
		assertEquals(SysNewsActivity.class.getName(), open.getComponent().getClassName());
		ActivityController<SysNewsActivity> c = Robolectric.buildActivity(SysNewsActivity.class, open).setup();
		final SysNewsActivity news = c.get();
		final ListView list = (ListView) news.findViewById(R.id.list);
		// Rows fill in after an async load, so the test waits for all three.
		Screens.until(() -> list.getChildCount() == 3);
		// The empty-list text sits in the layout even while rows show. Row 0 is news 3003, row 1
		// is 3002 and row 2 is 3001.
		assertEquals(Arrays.asList("返回", "消息", "暂无消息", "流量包订购成功", "删除", "签到送积分活动开始啦", "删除",
				"欢迎使用话费易查", "删除"), Screens.texts(news));

		list.performItemClick(list.getChildAt(0), 0, 0);
		Screens.run(500);
		Intent detail = nextStarted();
		assertEquals(SysNewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertTrue(Screens.texts(Screens.open(detail)).containsAll(
				Arrays.asList("流量包订购成功", "2015-03-06 09:15:00", "您已成功订购3G流量包500M，当月有效，月底自动失效。")));
		// Pausing and resuming runs onResume again, which refreshes the flag and the list.
		c.pause().resume();
		// Only 3003 was opened, so other unread news keeps the flag on.
		assertTrue("another message is still unread", Cache.HAS_NEWS);
		Screens.until(() -> list.getChildCount() == 3);

		// slide the second row left: its delete control shows; tap it
		SlideView row = (SlideView) list.getChildAt(1);
		int y = row.getTop() + row.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		// One DOWN, three MOVEs and one UP, 20 ms apart, going from x 280 to 120: a 160 px slide
		// to the left.
		int[] xs = {280, 240, 200, 150, 120};
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, xs[i], y, 0));
		}
		Screens.run(500);
		// A positive scrollX means the row slid left and its delete control is showing.
		assertTrue(row.getScrollX() > 0);
		row.findViewById(R.id.holder).performClick();
		Screens.run(500);
		// The row leaves the list at once, before the server answers.
		assertEquals(2, list.getCount());

		List<Map<String, Object>> left = newsOnServer();
		assertEquals(2, left.size());
		assertEquals("3003", left.get(0).get("newsId"));
		// Opening 3003 left it on the server in state "1".
		assertEquals("1", left.get(0).get("newsState"));
		assertEquals("3001", left.get(1).get("newsId"));

		// the two left are deleted one after the other before the background work runs: each sends its own id
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		// getView(0) builds a fresh row for position 0; after the first click removes its item
		// locally, position 0 is the other news.
		list.getAdapter().getView(0, null, list).findViewById(R.id.holder).performClick();
		list.getAdapter().getView(0, null, list).findViewById(R.id.holder).performClick();
		background.runAll();
		// Restores the default executor so later code runs its tasks normally.
		ShadowPausedAsyncTask.overrideExecutor(null);
		Screens.run(500);
		assertTrue(newsOnServer().isEmpty());
		c.pause().resume();
		assertFalse(Cache.HAS_NEWS);
		// "1000001" is the id of 13800138000, as the feedback test also asserts.
		assertEquals("false", new SysClient().getIsSysHasNews("1000001").get("haveNews"));
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> newsOnServer() throws Exception {
		return (List<Map<String, Object>>) new SysClient().getSysNewsInfo("1000001").get("newsList");
	}

	/** The share list from the mine tab: texts with counts; a row, or the app, goes to the share sheet. */
	@Test
	public void shareListSharesARowOrTheAppThroughTheShareSheet() {
		tab(start("13800138000"), R.id.btn_mine, 3).findViewById(R.id.share_rl).performClick();
		final Activity share = Screens.follow();
		assertTrue(share instanceof ShareListActivity);
		final ListView list = (ListView) share.findViewById(R.id.share_app_list);
		Screens.until(() -> list.getChildCount() == 3);
		List<String> texts = Screens.texts(share);
		assertTrue(texts.containsAll(Arrays.asList("每天签到送积分，积分换流量换话费，快来“话费易查”一起赚积分！", "已分享12次", "已分享5次")));
		// The ended share item is left out of the list.
		assertFalse(texts.contains("春节流量大礼包限时领取（已结束）"));

		list.getChildAt(1).findViewById(R.id.share_btn_iv).performClick();
		// The started intent is a chooser; the SEND intent it wraps is in EXTRA_INTENT.
		Intent sent = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		// The share text is the row's text, one space, then the apk address on the server.
		assertEquals("每天签到送积分，积分换流量换话费，快来“话费易查”一起赚积分！ " + server.baseUrl + "files/hfyc.apk",
				sent.getStringExtra(Intent.EXTRA_TEXT));
		share.findViewById(R.id.app_share_iv).performClick();
		sent = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Cache.ShareAppText + " " + server.baseUrl + "files/hfyc.apk", sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Without a login, sharing and feedback send the user to login. */
	@Test
	public void withoutLoginSharingAndFeedbackGoToLogin() {
		View mine = tab(start(null), R.id.btn_mine, 3);
		mine.findViewById(R.id.mine_feedback_layout).performClick();
		assertEquals(UserLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		mine.findViewById(R.id.share_rl).performClick();
		final Activity share = Screens.follow();
		final ListView list = (ListView) share.findViewById(R.id.share_app_list);
		Screens.until(() -> list.getChildCount() == 3);
		list.getChildAt(0).findViewById(R.id.share_btn_iv).performClick();
		assertEquals(UserLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** Feedback: empty text is refused by the app, input stops at 200 characters, the text reaches the server. */
	@Test
	public void feedbackIsCheckedCappedAndStored() {
		tab(start("13800138000"), R.id.btn_mine, 3).findViewById(R.id.mine_feedback_layout).performClick();
		final Activity fb = Screens.follow();
		fb.findViewById(R.id.bt_ok).performClick();
		assertEquals("意见内容不能为空,请输入您的意见！", ShadowToast.getTextOfLatestToast());
		StringBuilder text = new StringBuilder();
		// 205 characters, cycling through three code points from '流', five past the cap.
		for (int i = 0; i < 205; i++) {
			text.append((char) ('流' + i % 3));
		}
		EditText input = (EditText) fb.findViewById(R.id.inputview);
		input.setText(text);
		// The input field cuts the text to 200 characters, so the counter reads 200/200.
		assertEquals(200, input.length());
		assertEquals("200/200", ((TextView) fb.findViewById(R.id.inputmsg)).getText().toString());
		fb.findViewById(R.id.bt_ok).performClick();
		// The screen finishes only after the server accepts the feedback.
		Screens.until(fb::isFinishing);
		assertEquals("您的意见已提交!", ShadowToast.getTextOfLatestToast());
		List<Map<String, Object>> stored = server.store.part(MineApi.class, null).feedbacks;
		assertEquals(1, stored.size());
		assertEquals(text.substring(0, 200), stored.get(0).get("feedBackContent"));
		assertEquals("1000001", stored.get(0).get("userId"));
	}

	/** About and terms show the version; the version check says current, then offers a newer published client. */
	@Test
	public void aboutTermsAndVersionCheck() {
		MainActivity main = start("13800138000");
		View mine = tab(main, R.id.btn_mine, 3);
		mine.findViewById(R.id.mine_about_us).performClick();
		assertTrue(Screens.texts(Screens.follow()).containsAll(Arrays.asList("关于我们", "V2.0.2")));
		mine.findViewById(R.id.mine_use_layout).performClick();
		assertTrue(Screens.texts(Screens.follow()).containsAll(Arrays.asList("使用协议", "V2.0.2")));

		// Keeps the current latest dialog, which may be null, so the wait below notices when a new
		// one appears.
		final Dialog before = ShadowDialog.getLatestDialog();
		mine.findViewById(R.id.mine_version_update).performClick();
		Screens.until(() -> ShadowDialog.getLatestDialog() != before);
		final Dialog current = ShadowDialog.getLatestDialog();
		assertNotNull(current.findViewById(R.id.btn_no_change));
		current.findViewById(R.id.btn_no_change).performClick();

		// 2.1.0 is newer than the installed 2.0.2, so the next check offers it.
		server.store.publishRelease("2.1.0");
		mine.findViewById(R.id.mine_version_update).performClick();
		Screens.until(() -> ShadowDialog.getLatestDialog() != current);
		TextView size = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.iv_size);
		assertTrue(size.getText().toString().startsWith("[V2.1.0]"));
	}
}
