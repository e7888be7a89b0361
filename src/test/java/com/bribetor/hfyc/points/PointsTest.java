package com.bribetor.hfyc.points;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.Screens;
import com.bribetor.hfyc.client.sys.FlowClient;
import com.bribetor.hfyc.client.sys.GoodsClient;
import com.bribetor.hfyc.client.sys.IntegralClient;
import com.bribetor.hfyc.ui.goods.GoodsDialogActivity;
import com.bribetor.hfyc.ui.integral.IntegralListActivity;
import com.bribetor.hfyc.ui.market.ExchangeFlowActivity;
import com.bribetor.hfyc.ui.market.ExchangeFlowDetailsActivity;
import com.bribetor.hfyc.ui.market.ExchangeOrderDialogActivity;
import com.bribetor.hfyc.ui.market.ExchangeScoresDetailActivty;
import com.bribetor.hfyc.ui.market.SysExchangeScoresDetailActivty;
import com.bribetor.hfyc.ui.user.RoateLottoryActivity;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.server.HomeApi;
import stub.server.Store;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 5, points: history, exchange of flow for points, the points mall, the birthday lottery wheel. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

	private StubServer server;
	private String userId;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		// A static field keeps its value across tests in the same JVM, so it is reset here to keep
		// one test's value out of the next.
		Constants.indexStr = null;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** A telecom user with these points, saved as logged in; the app started at its splash up to the main tabs. */
	private Activity startAs(String mdn, int points) {
		Map<String, Object> user = server.store.findOrCreateUser(mdn);
		userId = user.get("userId").toString();
		// Earlier records go first, so this grant is the only record and the balance starts at
		// exactly points.
		server.store.jifenRecords(userId).clear();
		server.store.addJifen(userId, points, "活动奖励");
		Activity main = Screens.startApp(userId, mdn);
		Screens.run(1500);
		return main;
	}

	/**
	 * Runs the clock, takes the activity the click started, then runs again so that screen's
	 * loading completes. The tests expect null when the click starts nothing, as with a refused
	 * exchange.
	 */
	private static Activity tap(Activity a, View v, long ms) {
		v.performClick();
		Screens.run(ms);
		Activity next = Screens.follow();
		Screens.run(ms);
		return next;
	}

	/**
	 * Depth first. Visibility is checked on each view alone, so a visible child under a hidden
	 * parent is still collected.
	 */
	private static List<View> views(View v, int id, List<View> out) {
		if (v.getId() == id && v.getVisibility() == View.VISIBLE) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				views(((ViewGroup) v).getChildAt(i), id, out);
			}
		}
		return out;
	}

	private static List<View> views(Activity a, int id) {
		return views(a.getWindow().getDecorView(), id, new ArrayList<View>());
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Throws if the id is absent or the view is not a TextView.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void historyPagesRecordsFromTheMineTabAndShowsTheRules() {
		Activity main = startAs("18900000001", 100);
		// With the grant of 100 this makes 23 records: pages of 10 give 10, 20, then 23 rows.
		for (int i = 1; i <= 22; i++) {
			server.store.addJifen(userId, i, "下载应用" + i);
		}
		main.findViewById(R.id.btn_mine).performClick();
		Screens.run(1500);
		Activity list = tap(main, main.findViewById(R.id.mine_my_integral_layout), 1500);
		assertTrue(list instanceof IntegralListActivity);
		ListView lv = (ListView) list.findViewById(R.id.activityList);
		int[] rows = {10, 20, 23};
		for (int page = 0; page < 3; page++) {
			// rows + the pull-to-refresh header + one footer while the last page was full
			assertEquals(rows[page] + 1 + (page < 2 ? 1 : 0), lv.getCount());
			assertEquals(page < 2 ? 1 : 0, lv.getFooterViewsCount());
			int last = lv.getCount() - 1;
			// Selecting the last row, the footer while more may come, is what asks for the next
			// page.
			lv.getOnItemSelectedListener().onItemSelected(lv, lv.getAdapter().getView(last, null, lv), last, last);
			Screens.run(1500);
		}
		// 23 rows plus the header; no footer, since the third page held only 3.
		assertEquals(24, lv.getCount());
		assertTrue(Screens.texts(list).containsAll(java.util.Arrays.asList("下载应用22", "+22分")));

		Activity rules = tap(list, list.findViewById(R.id.integral_rules), 1500);
		assertTrue(rules instanceof SysExchangeScoresDetailActivty);
		assertEquals("积分规则", text(rules, R.id.scores_title_text));
		assertTrue(text(rules, R.id.scores_content).contains("每日签到"));
	}

	/** A GSM deliver PDU (UCS2) as the SMS gateway's number sends it. */
	private static byte[] sms(String from, String body) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// No SMSC octets, first octet 4 for an SMS-DELIVER with no more messages waiting, address
		// length in digits, type 0x81.
		b.write(new byte[] {0, 4, (byte) from.length(), (byte) 0x81});
		// An odd digit count is padded with F to fill the last semi-octet.
		String d = from.length() % 2 == 1 ? from + "F" : from;
		for (int i = 0; i < d.length(); i += 2) {
			// Each digit pair is swapped: "10659000" gives the bytes 0x01 0x56 0x09 0x00.
			b.write(Integer.parseInt("" + d.charAt(i + 1) + d.charAt(i), 16));
		}
		// PID 0, DCS 8 (UCS2), a seven-octet timestamp, then a zero time zone.
		b.write(new byte[] {0, 8, 0x51, 0x30, 0x21, 0x11, 0x32, 0x54, 0});
		byte[] ud = body.getBytes("UTF-16BE");
		// The length is in octets. write keeps only the low 8 bits, so a body must stay within one
		// SMS (140 octets, 70 UCS2 characters).
		b.write(ud.length);
		b.write(ud);
		return b.toByteArray();
	}

	@Test
	public void exchangeFlowForPointsWithTheSmsCode() throws Exception {
		String mdn = "18900000002";
		Activity main = startAs(mdn, 900);
		main.findViewById(R.id.btn_flow_market).performClick();
		Screens.run(1500);
		Activity market = tap(main, main.findViewById(R.id.btn_change_flow), 1500);
		assertTrue(market instanceof ExchangeFlowActivity);
		assertEquals("900", text(market, R.id.my_scores_num_tv));
		// 50M/300, 100M/500, 200M/1000: the last is more than the user has
		assertNull(tap(market, views(market, R.id.my_flow_holder).get(2), 300));
		assertEquals("您的积分不够兑换哦~~", ShadowToast.getTextOfLatestToast());

		Activity details = tap(market, views(market, R.id.my_flow_holder).get(1), 500);
		assertTrue(details instanceof ExchangeFlowDetailsActivity);
		assertEquals("国内流量包100M", text(details, R.id.flowpackage_name));
		details.findViewById(R.id.smsbutton).performClick();
		Screens.run(1500);
		// The text of the code SMS the server sent to this number; the broadcast below delivers
		// it.
		String sent = server.store.lastSms(mdn);
		EditText code = (EditText) details.findViewById(R.id.message_confirm_code);
		code.setText("000000");
		assertNull(tap(details, details.findViewById(R.id.bt_ok), 500));
		assertEquals("输入的验证码不正确,请重新输入！", ShadowToast.getTextOfLatestToast());
		// A wrong code takes no points.
		assertEquals(900, server.store.jifen(userId));

		// the code SMS arrives and fills the field
		code.setText("");
		Screens.app().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] {sms("10659000", sent)}));
		Screens.run(300);
		// The field must hold exactly the six-digit code taken out of the SMS text.
		assertTrue(sent, code.getText().length() == 6 && sent.contains(code.getText()));
		Activity result = tap(details, details.findViewById(R.id.bt_ok), 1500);
		assertTrue(result instanceof ExchangeOrderDialogActivity);
		assertEquals("国内流量包100M", text(result, R.id.msg2));
		// 900 - 500 for the 100M package.
		assertEquals(400, server.store.jifen(userId));
		// Records are listed newest first.
		assertEquals("-500", server.store.jifenRecords(userId).get(0).get("jifenAmount"));
		// the app's points follow, so the list's check refuses what is now too dear
		assertEquals("400", Cache.INTEGRAL);
		// 400 left is now less than the 500 this package costs.
		assertNull(tap(market, views(market, R.id.my_flow_holder).get(1), 300));
		assertEquals("您的积分不够兑换哦~~", ShadowToast.getTextOfLatestToast());

		Activity rules = tap(market, market.findViewById(R.id.my_rules_tv), 1500);
		assertTrue(rules instanceof ExchangeScoresDetailActivty);
		assertEquals("流量兑换规则", text(rules, R.id.scores_title_text));
	}

	@Test
	public void pointsMallExchangesGoodsForFlowAndPhoneFee() {
		Activity main = startAs("18900000003", 100);
		main.findViewById(R.id.btn_flow_market).performClick();
		Screens.run(1500);
		Activity mall = tap(main, main.findViewById(R.id.points_text), 1500);
		assertTrue(Screens.texts(mall).containsAll(java.util.Arrays.asList("流量兑换", "全国流量30M", "全国流量50M")));
		ListView groups = (ListView) mall.findViewById(R.id.activityList);
		// {goods type group, goods, points left}: the last costs more than is left
		String[][] tries = {{"0", "全国流量30M", "50"}, {"1", "话费1元", "20"}, {"0", "全国流量50M", "20"}};
		for (String[] t : tries) {
			// Brings the group's row into the list so that its cells are attached and visible to
			// views().
			groups.setSelection(Integer.parseInt(t[0]));
			Screens.run(300);
			View cell = null;
			for (View v : views(mall, R.id.leftlayout)) {
				// The last match wins; if none matches, cell stays null and the tap throws.
				cell = text(v, R.id.left_goods_name).equals(t[1]) ? v : cell;
			}
			for (View v : views(mall, R.id.rightlayout)) {
				cell = text(v, R.id.right_goods_name).equals(t[1]) ? v : cell;
			}
			Activity details = tap(mall, cell, 500);
			assertEquals(t[1], text(details, R.id.goods_name));
			Activity dialog = tap(details, details.findViewById(R.id.bt_ok), 1500);
			assertTrue(dialog instanceof GoodsDialogActivity);
			boolean ok = !t[1].equals("全国流量50M");
			assertEquals(ok, Screens.texts(dialog).contains("兑换成功"));
			assertEquals(Integer.parseInt(t[2]), server.store.jifen(userId));
			assertEquals(ok ? "兑换" + t[1] : "兑换话费1元", server.store.jifenRecords(userId).get(0).get("paraName"));
		}
	}

	@Test
	public void birthdayWheelDrawsAndRecordsTheDrawnPrize() {
		String mdn = "18900000004";
		// Born on today's month and day, so the birthday draw is open.
		server.store.findOrCreateUser(mdn).put("userBirthDay", "1990" + Store.today().substring(4));
		Activity main = startAs(mdn, 50);
		main.findViewById(R.id.btn_mine).performClick();
		Screens.run(1500);
		Activity info = tap(main, main.findViewById(R.id.mine_my_layout), 500);
		Activity wheel = tap(info, info.findViewById(R.id.mine_birth_btn), 1500);
		assertTrue(wheel instanceof RoateLottoryActivity);
		assertTrue(text(wheel, R.id.iv_content).contains("20积分"));
		// stopped, then left before the result shows: no result on the closed screen, no draw counted
		wheel.findViewById(R.id.id_start_btn).performClick();
		Screens.run(2000);
		wheel.findViewById(R.id.id_start_btn).performClick();
		// Four seconds pass after leaving, enough for the wheel to stop on the closed screen.
		info = tap(wheel, wheel.findViewById(R.id.activity_back_), 4000);
		assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.mine_rward_nub));
		wheel = tap(info, info.findViewById(R.id.mine_birth_btn), 1500);
		assertTrue(wheel instanceof RoateLottoryActivity);
		wheel.findViewById(R.id.id_start_btn).performClick();
		Screens.run(2000);
		wheel.findViewById(R.id.id_start_btn).performClick();
		// Enough time for the wheel to stop and the result dialog to show.
		Screens.run(8000);
		Dialog dialog = ShadowDialog.getLatestDialog();
		String prize = ((TextView) dialog.findViewById(R.id.mine_rward_nub)).getText().toString();
		dialog.findViewById(R.id.btn_go_to_reward).performClick();
		Screens.run(1500);

		Map<String, Object> record = server.store.part(HomeApi.class, null).rewardRecords.get(0);
		assertEquals(prize, record.get("prizeName"));
		assertEquals("202", record.get("rewardId"));
		int won = Integer.parseInt(record.get("rewardJifen").toString());
		// A draw costs 20 points, and the prize's points are added.
		assertEquals(50 - 20 + won, server.store.jifen(userId));
		assertTrue(wheel.isFinishing());

		// back on my info, which reloads the saved login data: a second draw the same day is refused
		info = Screens.follow();
		info.findViewById(R.id.mine_birth_btn).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("亲,您已经在"));
		// No screen opens for the refused draw.
		assertNull(Screens.follow());
	}

	// ---- the rules these jobs rest on, through the app's clients ----

	@Test
	public void exchangesTakePointsOnlyWhenThereAreEnoughAndOfTheirOwnKind() throws Exception {
		String mdn = "18900000005";
		userId = server.store.findOrCreateUser(mdn).get("userId").toString();
		server.store.addJifen(userId, 25, "活动奖励");
		GoodsClient goods = new GoodsClient();
		Map<String, Object> res = goods.telephoneFeeExchange(userId, mdn, "G201");
		// 25 is less than G201's price of 30 (25 + 5 below buys it exactly).
		assertEquals("0007", res.get("resCode"));
		assertTrue(res.get("resMsg").toString().contains("积分不足"));
		// Only the grant: a refused exchange adds no record.
		assertEquals(1, server.store.jifenRecords(userId).size());
		// a phone-fee goods item is not exchanged as flow
		assertFalse("0000".equals(goods.flowExchange(userId, mdn, "G201").get("resCode")));
		server.store.addJifen(userId, 5, "每日签到");
		assertEquals("0000", goods.telephoneFeeExchange(userId, mdn, "G201").get("resCode"));
		assertEquals(0, server.store.jifen(userId));

		FlowClient flow = new FlowClient();
		server.store.addJifen(userId, 10000, "活动奖励");
		// only the exchangeable packages (type 3) are had for points
		assertFalse("0000".equals(flow.orderExchangeInfo("A", mdn, userId, "101").get("resCode")));
		// 412 is exchangeable but costs more than 10000 points.
		assertEquals("0007", flow.orderExchangeInfo("A", mdn, userId, "412").get("resCode"));
		assertEquals(10000, server.store.jifen(userId));
		assertEquals("0000", flow.orderExchangeInfo("A", mdn, userId, "406").get("resCode"));
		// 406 costs 3000.
		assertEquals(7000, server.store.jifen(userId));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void historyIsPagedNewestFirst() throws Exception {
		String mdn = "18900000006";
		userId = server.store.findOrCreateUser(mdn).get("userId").toString();
		for (int i = 1; i <= 23; i++) {
			server.store.addJifen(userId, i, "记录" + i);
		}
		IntegralClient client = new IntegralClient();
		int[] sizes = {10, 10, 3, 0};
		for (int page = 1; page <= 4; page++) {
			List<Map<String, Object>> l = (List<Map<String, Object>>) client.getIntegralList(
					String.valueOf(page), "10", mdn, userId).get("userJifenList");
			assertEquals(sizes[page - 1], l.size());
			if (!l.isEmpty()) {
				// Page p starts at record 23 - (p - 1) * 10, so page 2 starts at 记录13.
				assertEquals("记录" + (23 - (page - 1) * 10), l.get(0).get("paraName"));
			}
		}
	}
}
