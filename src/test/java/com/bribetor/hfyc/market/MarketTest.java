package com.bribetor.hfyc.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.Screens;
import com.bribetor.hfyc.client.sys.FlowClient;
import com.bribetor.hfyc.ui.MainActivity;
import com.bribetor.hfyc.ui.SysReceiver;
import com.bribetor.hfyc.ui.input.InputPhone;
import com.bribetor.hfyc.ui.market.FlowActivity;
import com.bribetor.hfyc.ui.market.FlowDetailsActivity;
import com.bribetor.hfyc.ui.market.FlowOrderDialogActivity;
import com.bribetor.hfyc.ui.user.RecommendFlowActivity;
import com.bribetor.hfyc.ui.user.UnsubscribeDetailsActivity;
import com.bribetor.hfyc.ui.user.UnsubscribeDialogActivity;
import com.bribetor.hfyc.ui.user.UnsubscribeListActivity;
import com.bribetor.hfyc.ui.user.UserLoginActivity;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.server.FlowApi;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4, the flow market: package lists, details and order, recommended package, unsubscribing. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {

	private static final String ME = "18912345678";

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		Constants.indexStr = null;
		Cache.USER_ID = "";
		Cache.USER_MDN = "";
		// Preset before every start, so each start finds the same saved value.
		Screens.app().getSharedPreferences("isFirstShare", Context.MODE_PRIVATE).edit()
				.putString("isFirstUse", "2.0.2").commit();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Starts the app at its splash, with this user's saved login (null: nobody), up to the main tabs. */
	private MainActivity start(String userMdn) {
		// The store creates the user if none exists, so the saved id always matches a server user.
		String userId = userMdn == null ? null : server.store.findOrCreateUser(userMdn).get("userId").toString();
		MainActivity main = (MainActivity) Screens.startApp(userId, userMdn);
		Screens.run(500);
		return main;
	}

	/** Taps an entry of the flow-market tab and waits for the screen it opens. */
	private static Activity entry(MainActivity main, int id) {
		main.findViewById(R.id.btn_flow_market).performClick();
		Screens.run(1000);
		main.getSupportFragmentManager().findFragmentByTag("tab1").getView().findViewById(id).performClick();
		Activity a = Screens.follow();
		Screens.run(1000);
		return a;
	}


	/** Taps a package tile of the 3G/4G list's first group (0 left, 1 right) and opens its details. */
	private static FlowDetailsActivity tile(Activity list, int side) {
		ListView l = (ListView) list.findViewById(R.id.activityList);
		Screens.until(() -> l.getCount() > 2);
		// Each row holds two tiles; the first row after the headers is the first group.
		l.getChildAt(l.getHeaderViewsCount()).findViewById(side == 0 ? R.id.leftlayout : R.id.rightlayout).performClick();
		return (FlowDetailsActivity) Screens.follow();
	}

	/** Asks the details screen for an SMS code and returns the code of the text sent to mdn. */
	private String smsCode(Activity details, String mdn) {
		// Counts the texts sent so far, so that only a newly sent one ends the wait.
		int sent = server.store.smsTo(mdn).size();
		details.findViewById(R.id.smsbutton).performClick();
		Screens.until(() -> server.store.smsTo(mdn).size() > sent);
		// The code is the digits after "验证码：" in the newest text sent.
		Matcher m = Pattern.compile("验证码：(\\d+)").matcher(server.store.lastSms(mdn));
		assertTrue(m.find());
		return m.group(1);
	}

	/** Types the code, taps order and returns the result screen. */
	private static Activity order(Activity details, String code) {
		((EditText) details.findViewById(R.id.message_confirm_code)).setText(code);
		details.findViewById(R.id.bt_ok).performClick();
		Screens.run(1500);
		return Screens.follow();
	}

	/** Taps a dialog screen's card and hands its result back to the screen that opened it. */
	private static void close(Activity dialog, Activity caller) {
		dialog.findViewById(R.id.msglayout).performClick();
		ShadowActivity d = shadowOf(dialog);
		// Robolectric doesn't deliver results between activities, so the result is handed back by
		// hand, with the dialog's own intent as the request.
		shadowOf(caller).receiveResult(dialog.getIntent(), d.getResultCode(), d.getResultIntent());
	}

	/** Scrolls the list to its last row and lets it come to rest there, as a fling to the end does. */
	private static void scrollToEnd(ListView l) throws Exception {
		// Reads AbsListView's private mOnScrollListener field; if that field is renamed, this
		// throws NoSuchFieldException.
		Field scroll = AbsListView.class.getDeclaredField("mOnScrollListener");
		scroll.setAccessible(true);
		l.setSelection(l.getCount() - 1);
		Screens.run(200);
		((AbsListView.OnScrollListener) scroll.get(l)).onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Pulls a list or grid down far enough that, let go, it refreshes. */
	private static void pullToRefresh(Object view, String method) throws Exception {
		// getDeclaredMethod finds only methods declared on the view's own class, not inherited
		// ones.
		Method m = view.getClass().getDeclaredMethod(method);
		m.setAccessible(true);
		m.invoke(view);
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> ordered(String mdn) throws Exception {
		// Asks the server directly, bypassing the app's screens.
		return (List<Map<String, Object>>) new FlowClient().unsubscribeInfoList(mdn).get("packageList");
	}

	/** 3G list -> details -> wrong then right SMS code -> order; then my info -> unsubscribe list -> cancel. */
	@Test
	public void orders3GPackageAndUnsubscribesIt() throws Exception {
		MainActivity main = start(ME);
		Activity list = entry(main, R.id.text1);
		assertTrue(Screens.texts(list).containsAll(Arrays.asList("3G月包", "3G日包", "1G", "/20元")));
		FlowDetailsActivity details = tile(list, 1);
		Screens.run(300);
		assertTrue(Screens.texts(details).containsAll(Arrays.asList("3G流量包1G", "￥20元", ME)));

		// a code typed before any was sent matches nothing
		((EditText) details.findViewById(R.id.message_confirm_code)).setText("0");
		details.findViewById(R.id.bt_ok).performClick();
		assertEquals("输入的验证码不正确,请重新输入！", ShadowToast.getTextOfLatestToast());
		String code = smsCode(details, ME);
		((EditText) details.findViewById(R.id.message_confirm_code)).setText("1" + code);
		details.findViewById(R.id.bt_ok).performClick();
		assertEquals("输入的验证码不正确,请重新输入！", ShadowToast.getTextOfLatestToast());
		assertTrue(ordered(ME).isEmpty());

		Activity result = order(details, code);
		assertTrue(result instanceof FlowOrderDialogActivity);
		assertTrue(Screens.texts(result).toString(), Screens.texts(result).contains(
				"您所定制的［3G流量包1G］流量包业务请求已经受理，具体结果请以10001短信通知为准！"));
		close(result, details);
		// Tapping the result card finishes the details screen as well.
		assertTrue(details.isFinishing());
		assertEquals("3G", ordered(ME).get(0).get("type"));

		main.findViewById(R.id.btn_mine).performClick();
		Screens.run(1000);
		main.getSupportFragmentManager().findFragmentByTag("tab3").getView().findViewById(R.id.mine_my_layout).performClick();
		Activity info = Screens.follow();
		info.findViewById(R.id.flow_quit_submit_btn).performClick();
		Activity unsubscribe = Screens.follow();
		assertTrue(unsubscribe instanceof UnsubscribeListActivity);
		ListView rows = (ListView) unsubscribe.findViewById(R.id.activityList);
		Screens.until(() -> rows.getCount() == 1);
		assertTrue(Screens.texts(unsubscribe).contains("3G流量包1G"));
		rows.getChildAt(0).findViewById(R.id.bt_ok).performClick();
		Activity confirm = Screens.follow();
		assertTrue(confirm instanceof UnsubscribeDetailsActivity);
		confirm.findViewById(R.id.bt_ok).performClick();
		Screens.run(1500);
		Activity done = Screens.follow();
		assertTrue(done instanceof UnsubscribeDialogActivity);
		assertTrue(Screens.texts(done).toString().contains("您所退订的［3G流量包1G］"));
		close(done, confirm);
		assertTrue(confirm.isFinishing());
		assertTrue(ordered(ME).isEmpty());
	}

	/** 4G list -> details -> a wrong number, then another number -> its SMS code -> 4G order; twice is refused. */
	@Test
	public void orders4GPackageForAnotherNumber() throws Exception {
		String other = "13312345678";
		FlowDetailsActivity details = tile(entry(start(ME), R.id.text2), 0);
		details.findViewById(R.id.intput_user_mdn).performClick();
		InputPhone input = (InputPhone) Screens.follow();
		// Kept, so the input's result goes back to details with the intent that asked for it.
		Intent ask = input.getIntent();
		((EditText) input.findViewById(R.id.user_mdn)).setText("13812345678");
		input.findViewById(R.id.bt_ok).performClick();
		assertEquals("请输入正确的电信号码！", ShadowToast.getTextOfLatestToast());
		((EditText) input.findViewById(R.id.user_mdn)).setText(other);
		input.findViewById(R.id.bt_ok).performClick();
		shadowOf(details).receiveResult(ask, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
		assertTrue(Screens.texts(details).contains(other));

		Activity result = order(details, smsCode(details, other));
		assertTrue(Screens.texts(result).toString().contains("［4G流量包1G］"));
		List<Map<String, Object>> list = ordered(other);
		assertEquals(1, list.size());
		assertEquals("4G", list.get(0).get("type"));
		assertTrue(ordered(ME).isEmpty());

		// The same package for the same number a second time is refused, and the orders stay at 1.
		result = order(details, smsCode(details, other));
		assertTrue(Screens.texts(result).contains("号码" + other + "已订购［4G流量包1G］，请勿重复订购"));
		assertEquals(1, ordered(other).size());
	}

	/**
	 * A push of type 1, the app not running: the recommended package opens with its advice from the saved
	 * bill figures, and its order button opens that package's order screen.
	 */
	@Test
	public void pushedRecommendationLeadsToItsOrder() {
		String userId = server.store.findOrCreateUser(ME).get("userId").toString();
		// Saved bill: a total of 1048576 K with 307200 K remaining, which is 300 M of 1 G.
		Screens.app().getSharedPreferences("tap_setting_info", Context.MODE_PRIVATE).edit().putString("user_id", userId)
				.putString("user_MDN", ME).putString("user_bill_info", "{\"totalFlow\":\"1048576\",\"remainingFlow\":\"307200\"}").commit();
		// Cleared, so the advice must come from the saved copy.
		Cache.FLOW_RESIDUAL = Cache.FLOW_USED = null;
		Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		push.putExtra("cn.jpush.android.EXTRA", "{\"TYPE\":\"1\",\"OPENKEY\":\"102\"}");
		// Calls the receiver directly, as a process that isn't running would receive the push.
		new SysReceiver().onReceive(Screens.app(), push);
		Activity recommend = Screens.follow();
		assertTrue(recommend instanceof RecommendFlowActivity);
		Screens.until(() -> Screens.texts(recommend).contains("国内流量1G"));
		assertTrue(Screens.texts(recommend).contains("流量紧张，还能坚持") || Screens.texts(recommend).contains("流量充裕,请尽情使用吧！"));
		recommend.findViewById(R.id.bt_ok).performClick();
		Activity details = Screens.follow();
		assertTrue(details instanceof FlowDetailsActivity);
		assertTrue(Screens.texts(details).containsAll(Arrays.asList("3G流量包1G", "￥20元", ME)));
	}

	/** Scrolling to the list's end asks for the next page and appends it; a short page ends paging. */
	@Test
	public void provinceAndCountryListsPageOnScroll() throws Exception {
		MainActivity main = start(ME);
		Field scroll = AbsListView.class.getDeclaredField("mOnScrollListener");
		scroll.setAccessible(true);
		for (int id : new int[] {R.id.text3, R.id.text4}) {
			Activity a = entry(main, id);
			ListView l = (ListView) a.findViewById(R.id.activityList);
			// 1 header + 10 rows of the first page + 1 footer.
			Screens.until(() -> l.getCount() == 1 + 10 + 1);
			assertEquals(1, l.getFooterViewsCount());
			l.setSelection(l.getCount() - 1);
			Screens.run(200);
			((AbsListView.OnScrollListener) scroll.get(l)).onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			Screens.until(() -> l.getFooterViewsCount() == 0);
			// The second page adds 2 rows, fewer than 10, so the footer goes and paging ends.
			assertEquals(1 + 12, l.getCount());
		}
	}

	/**
	 * A 3G list of 100 groups or more keeps its footer; the list isn't paged, so scrolling to the footer
	 * fetches it whole again in place of the rows, and a refresh as well keeps one footer.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void fullThreeGListReloadsInPlaceWithOneFooter() throws Exception {
		List<Object> groups = new ArrayList<Object>();
		while (groups.size() < 100) {
			groups.addAll((List<Object>) new FlowClient().getFlowPackageSubList("1", ME, "").get("flowPackageList"));
		}
		AtomicInteger calls = new AtomicInteger();
		// Every request is counted and answered with the full list.
		server.register("flowPackage/flowPackageSubList", req -> {
			calls.incrementAndGet();
			Map<String, Object> res = StubServer.ok();
			res.put("flowPackageList", groups);
			return res;
		});
		ListView l = (ListView) entry(start(ME), R.id.text1).findViewById(R.id.activityList);
		Screens.until(() -> l.getCount() == 1 + 100 + 1);
		scrollToEnd(l);
		// A second call means the scroll asked for the list again.
		Screens.until(() -> calls.get() > 1);
		Screens.run(1000);
		assertEquals(1 + 100 + 1, l.getCount());
		assertEquals(1, l.getFooterViewsCount());
		int before = calls.get();
		pullToRefresh(l, "onRefresh");
		Screens.until(() -> calls.get() > before);
		Screens.run(1000);
		assertEquals(1 + 100 + 1, l.getCount());
		assertEquals(1, l.getFooterViewsCount());
	}

	/**
	 * A province page that fails is asked for again on the next scroll; a country page answered without
	 * its list ends paging; a directional refresh that fails still ends.
	 */
	@Test
	public void failedOrEmptyLoadsAreRetriedOrEnded() throws Exception {
		MainActivity main = start(ME);
		ListView province = (ListView) entry(main, R.id.text3).findViewById(R.id.activityList);
		Screens.until(() -> province.getCount() == 1 + 10 + 1);
		AtomicInteger failed = new AtomicInteger();
		server.register("flowPackage/flowPackageList", req -> {
			failed.incrementAndGet();
			// Throwing makes this request fail on the app's side.
			throw new IllegalStateException("down");
		});
		scrollToEnd(province);
		Screens.until(() -> failed.get() > 0);
		Screens.run(1000);
		// Normal answers again; the page that failed must be asked for on the next scroll.
		FlowApi.register(server);
		scrollToEnd(province);
		Screens.until(() -> province.getFooterViewsCount() == 0);
		assertEquals(1 + 12, province.getCount());

		ListView country = (ListView) entry(main, R.id.text4).findViewById(R.id.activityList);
		Screens.until(() -> country.getCount() == 1 + 10 + 1);
		server.register("flowPackage/flowPackageList", req -> StubServer.ok());
		scrollToEnd(country);
		Screens.until(() -> country.getFooterViewsCount() == 0);
		// An answer without a list adds no rows and still ends paging.
		assertEquals(1 + 10, country.getCount());

		FlowApi.register(server);
		Activity directional = entry(main, R.id.dire_flow_text);
		Screens.until(() -> ((GridView) directional.findViewById(R.id.gridview)).getCount() == 4);
		server.register("flowPackage/flowPackageList", req -> {
			throw new IllegalStateException("down");
		});
		String refreshing = directional.getString(R.string.pull_to_refresh_refreshing_label);
		// headerRefreshing shows the refreshing label; the failed load must still take it away.
		pullToRefresh(directional.findViewById(R.id.main_pull_refresh_view), "headerRefreshing");
		assertTrue(Screens.texts(directional).contains(refreshing));
		Screens.until(() -> !Screens.texts(directional).contains(refreshing));
	}

	/** Directional packages and each flow class of clientInfo (its type as extra "flowclasss") list theirs. */
	@Test
	public void directionalAndClassListsShowTheirPackages() {
		MainActivity main = start(ME);
		Activity directional = entry(main, R.id.dire_flow_text);
		Screens.until(() -> ((GridView) directional.findViewById(R.id.gridview)).getCount() == 4);
		ViewGroup classes = (ViewGroup) main.getSupportFragmentManager()
				.findFragmentByTag("tab1").getView().findViewById(R.id.flow_Info);
		// Listed in the order of the class buttons in flow_Info.
		String[] expect = {"夜间闲时包", "视频专享包"};
		int n = 0;
		for (int i = 0; i < classes.getChildCount(); i++) {
			if (classes.getChildAt(i) instanceof Button) {
				classes.getChildAt(i).performClick();
				Activity a = Screens.follow();
				assertTrue(a instanceof FlowActivity);
				// More than two buttons would throw ArrayIndexOutOfBoundsException here.
				String group = expect[n++];
				Screens.until(() -> Screens.texts(a).contains(group));
			}
		}
		assertEquals(2, n);
	}

	/** Nobody logged in: a package tap of the 3G list sends the user to login first. */
	@Test
	public void orderTapWithoutLoginOpensLogin() {
		Activity list = entry(start(null), R.id.text1);
		ListView l = (ListView) list.findViewById(R.id.activityList);
		Screens.until(() -> l.getCount() > 2);
		l.getChildAt(l.getHeaderViewsCount()).findViewById(R.id.leftlayout).performClick();
		Intent next = shadowOf(Screens.app()).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
	}

	/** The server's order rules: each service takes only its kind of package, 4G names the package's offer. */
	@Test
	public void orderServicesCheckThePackageKindAndCancelOnlyWhatWasOrdered() throws Exception {
		String userId = server.store.findOrCreateUser(ME).get("userId").toString();
		FlowClient c = new FlowClient();
		// 201 to the 3G service and 101 to the 4G service are both the wrong kind: 0006.
		assertEquals("0006", c.orderFlowPackage("A", ME, userId, "201").get("resCode"));
		assertEquals("0006", c.orderFlowPackage4G("A", ME, userId, "101", "", "").get("resCode"));
		// An offer name that isn't the package's own: 0008.
		assertEquals("0008", c.orderFlowPackage4G("A", ME, userId, "201", "4G-OFFER-202", "1").get("resCode"));
		// User id "42" doesn't belong to this number: 0004.
		assertEquals("0004", c.orderFlowPackage("A", ME, "42", "101").get("resCode"));
		assertEquals("0000", c.orderFlowPackage("A", ME, userId, "101").get("resCode"));
		assertEquals("0000", c.orderFlowPackage4G("A", ME, userId, "204", "4G-OFFER-204", "2").get("resCode"));
		assertEquals(2, ordered(ME).size());
		// a 3G order isn't cancelled through the 4G service, nor another package's
		assertEquals("0009", c.unorderFlow4G(userId, ME, "340000", "3G-500M").get("resCode"));
		assertEquals("0009", c.unorderFlow3G(userId, ME, "340000", "3G-1G").get("resCode"));
		// The 3G order is cancelled; the 4G order is left.
		assertEquals("0000", c.unorderFlow3G(userId, ME, "340000", "3G-500M").get("resCode"));
		assertEquals("4G加油包500M", ordered(ME).get(0).get("prodOfferName"));
		// An unknown package id gives 0005.
		assertEquals("0005", c.getFlowPackageInfo("999").get("resCode"));
	}
}
