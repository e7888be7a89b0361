package com.bribetor.hfyc.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.Screens;
import com.bribetor.hfyc.ui.MainActivity;
import com.bribetor.hfyc.ui.mine.MyInfoActivity;
import com.bribetor.hfyc.ui.mine.myinfo.MyNewInfoActivity;
import com.bribetor.hfyc.ui.user.RoateLottoryActivity;
import com.bribetor.hfyc.ui.user.UnsubscribeListActivity;
import com.bribetor.hfyc.ui.user.UserLoginActivity;
import com.bribetor.hfyc.ui.user.UserNewSettingActivity;
import com.bribetor.hfyc.ui.user.UserSettingActivity;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.Constants;
import com.bribetor.hfyc.utils.StringHelper;
import com.bribetor.hfyc.utils.TimeHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs (issue 3): SMS-code login, settings and log out, my info, the two profile screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		// Marks the guide as seen, so each start goes from the splash straight on.
		Screens.app().getSharedPreferences("isFirstShare", Context.MODE_PRIVATE).edit().putString("isFirstUse", "2.0.2").commit();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void logInWithTheSmsCode() throws Exception {
		MainActivity main = startApp();
		Activity login = onMineTab(main, R.id.mine_nologin_layout);
		EditText name = (EditText) login.findViewById(R.id.register_name);
		EditText code = (EditText) login.findViewById(R.id.register_ycode);
		View getSms = login.findViewById(R.id.btgetsms);
		View logIn = login.findViewById(R.id.bt_regist);

		// Each failed check leaves a toast; the steps run from an empty form to a good one.
		logIn.performClick();
		assertEquals("手机号不能为空!", ShadowToast.getTextOfLatestToast());
		name.setText("13800138000");
		// A 138 number is refused before any code is sent.
		getSms.performClick();
		assertEquals("请输入正确的电信号码！", ShadowToast.getTextOfLatestToast());
		name.setText("18900000001");
		getSms.performClick();
		Screens.run(1500);
		// The server keeps the SMS it sent, so the test can read the code.
		String sms = server.store.lastSms("18900000001");
		assertTrue(sms, sms.contains("验证码："));
		logIn.performClick();
		assertEquals("验证码不能为空！", ShadowToast.getTextOfLatestToast());
		code.setText("12345");
		logIn.performClick();
		assertEquals("您输入的验证码错误或已过期！", ShadowToast.getTextOfLatestToast());
		// A number changed after the code was sent is refused, even with a code entered.
		name.setText("18900000002");
		logIn.performClick();
		assertEquals("您修改了手机号码，需要重新下发短信哦~~", ShadowToast.getTextOfLatestToast());
		name.setText("18900000001");

		// the gateway's SMS arrives from the configured sender; the screen's receiver fills the code in
		Screens.app().sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { pdu("10659000", sms) }), null);
		// Lets the screen's receiver run and fill the code in.
		Screens.run(200);
		// The code is the six characters after the four-character label; with i at the label,
		// "...验证码：123456" gives substring(i + 4, i + 10) = "123456".
		assertEquals(sms.substring(sms.indexOf("验证码：") + 4, sms.indexOf("验证码：") + 10), code.getText().toString());
		logIn.performClick();
		Screens.run(1500);
		// A good login closes the login screen and starts the main screen on the Mine tab, index
		// "3".
		assertTrue(login.isFinishing());
		MainActivity after = (MainActivity) Screens.follow();
		Screens.run(1000);
		assertEquals("3", Constants.indexStr);
		assertTrue(Screens.texts(after).contains("18900000001"));
		// The saved id must be the server's id for this number, both in memory and in the prefs.
		assertEquals(Cache.USER_ID, server.store.user("18900000001").get("userId"));
		assertEquals(Cache.USER_ID, prefs().getString("user_id", null));
	}

	@Test
	public void settingsAndLogOut() throws Exception {
		MainActivity main = startLoggedIn("18912345678");
		UserSettingActivity settings = (UserSettingActivity) onMineTab(main, R.id.mine_setting);
		// Week is send type "2"; month is "3".
		settings.findViewById(R.id.lay_myinfo_send_week).performClick();
		assertEquals("2", Cache.USER_SETTING_SEND_TYPE);
		settings.findViewById(R.id.huo_dong_img).performClick();
		assertEquals("NO_WINDOW", prefs().getString("IS_WINDOW", null));
		// Turning the window switch off stops these two services, in this order.
		assertEquals("com.bribetor.hfyc.service.NotificationService", shadowOf(Screens.app()).getNextStoppedService().getComponent().getClassName());
		assertEquals("com.bribetor.hfyc.service.FloatingWindowService", shadowOf(Screens.app()).getNextStoppedService().getComponent().getClassName());
		settings.findViewById(R.id.xi_tong_img).performClick();
		assertEquals("NO_SYSTEM", prefs().getString("IS_SYSTEM", null));
		settings.findViewById(R.id.tui_song_img).performClick();
		assertTrue(JPushInterface.isPushStopped(settings));
		settings.findViewById(R.id.activity_back_setting).performClick();
		// The save sends the settings and waits for the answer.
		Screens.run(1500);
		assertEquals("流量提醒设置成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("1", server.store.user("18912345678").get("sendType"));

		// opened again, each switch shows what is stored and its first tap turns it the other way;
		// push turned on checks week, so one tap on month selects month
		main = (MainActivity) Screens.follow();
		settings = (UserSettingActivity) onMineTab(main, R.id.mine_setting);
		settings.findViewById(R.id.tui_song_img).performClick();
		assertFalse(JPushInterface.isPushStopped(settings));
		assertEquals(R.drawable.send_checked, shadowOf(settings.findViewById(R.id.tui_song_per_week).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.send_uncheck, shadowOf(settings.findViewById(R.id.tui_song_per_month).getBackground()).getCreatedFromResId());
		settings.findViewById(R.id.lay_myinfo_send_month).performClick();
		settings.findViewById(R.id.huo_dong_img).performClick();
		settings.findViewById(R.id.xi_tong_img).performClick();
		assertEquals("3", Cache.USER_SETTING_SEND_TYPE);
		assertEquals("IS_WINDOW", prefs().getString("IS_WINDOW", null));
		assertEquals("IS_SYSTEM", prefs().getString("IS_SYSTEM", null));
		settings.findViewById(R.id.lay_myinfo_send_week).performClick();
		assertEquals("2", Cache.USER_SETTING_SEND_TYPE);

		settings.findViewById(R.id.lay_quit_sys).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_quit).performClick();
		// Confirming quit closes both screens and clears the saved user, and the login screen
		// follows.
		assertTrue(main.isFinishing());
		assertTrue(settings.isFinishing());
		assertEquals("", Cache.USER_ID);
		assertFalse(prefs().contains("user_id"));
		assertFalse(prefs().contains("user_MDN"));
		assertTrue(Screens.follow() instanceof UserLoginActivity);
	}

	@Test
	public void profileSavedAndMyInfoBirthdayLottery() throws Exception {
		// Seeded as "0" so the save can be checked to keep a sex that was shown but never tapped.
		server.store.findOrCreateUser("18900000003").put("userSex", "0");
		MainActivity main = startLoggedIn("18900000003");
		MyNewInfoActivity info = (MyNewInfoActivity) onMineTab(main, R.id.mine_my_layout);
		// No birthday is saved yet, so the button only toasts.
		info.findViewById(R.id.mine_birth_btn).performClick();
		assertEquals("您还未设置出生日期,赶紧去个人设置模块进行设置吧！", ShadowToast.getTextOfLatestToast());
		info.findViewById(R.id.flow_quit_submit_btn).performClick();
		assertEquals(UnsubscribeListActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		info.findViewById(R.id.activity_person_setting_btn).performClick();
		UserNewSettingActivity profile = (UserNewSettingActivity) Screens.follow();

		((TextView) profile.findViewById(R.id.user_nickName_text)).setText("十二个字的昵称太长了不行");
		// The nickname is twelve characters; the limit is 11.
		profile.findViewById(R.id.user_save_submit_btn).performClick();
		assertEquals("亲，昵称不要超过11位噢！", ShadowToast.getTextOfLatestToast());
		((TextView) profile.findViewById(R.id.user_nickName_text)).setText("小新");
		profile.findViewById(R.id.user_brith_text).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((NumberPicker) picker.findViewById(R.id.wv_date_of_year)).setValue(1995);
		picker.findViewById(R.id.button1).performClick();
		// The list is static and can hold entries from earlier screens. Two taps on one label must
		// leave exactly one entry.
		Cache.UserRemarksList.clear();
		tapLabel(profile, "学生");
		tapLabel(profile, "学生");
		assertEquals(1, Cache.UserRemarksList.size());

		// avatar from the camera: the photo lands at the path the screen names, then is cropped and sent
		Robolectric.setupContentProvider(Media.class, "media");
		// The provider set up above answers under the "media" authority.
		profile.findViewById(R.id.mine_avatar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.quite_take_photo_view).performClick();
		Intent camera = lastForResult(profile);
		Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// The screen expects the camera to have written the photo at EXTRA_OUTPUT before it starts
		// the crop.
		new File(out.getPath()).getParentFile().mkdirs();
		photo.compress(Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(out.getPath()));
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Intent crop = lastForResult(profile);
		// The crop must be started on the very file the camera wrote.
		assertEquals(out, crop.getData());
		// The cropped bitmap comes back in the "data" extra, which the screen uploads.
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		Screens.run(1500);
		Map<String, Object> user = server.store.user("18900000003");
		assertEquals(user.get("userFace"), Cache.USER_FACE);
		// The server stores the face under the user's id.
		assertNotNull(server.store.file("face/" + user.get("userId") + ".jpg"));
		// an upload the server refuses, or fails on, is reported and keeps the saved face
		server.register("users/updateUserFace", r -> StubServer.fail("0001", "失败"));
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		Screens.run(1500);
		assertEquals("保存失败,请稍后再试", ShadowToast.getTextOfLatestToast());
		assertEquals(user.get("userFace"), Cache.USER_FACE);
		server.register("users/updateUserFace", r -> { throw new IllegalStateException(); });
		// Cleared so the assertion below cannot pass on the refused upload's toast.
		ShadowToast.reset();
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		Screens.run(1500);
		assertEquals("保存失败,请稍后再试", ShadowToast.getTextOfLatestToast());

		profile.findViewById(R.id.user_save_submit_btn).performClick();
		Screens.run(1500);
		// The first four characters of the current date are the year. Replacing them with 1995
		// makes a birthday that falls on today.
		String birthday = "1995" + TimeHelper.getCurrentDate().substring(4);
		assertEquals("小新", user.get("userNick"));
		assertEquals("0", user.get("userSex")); // as stored and shown, though not tapped
		assertEquals(birthday, user.get("userBirthDay"));
		assertTrue((String) user.get("userLabel"), ((String) user.get("userLabel")).contains("学生"));

		// today is the birthday (another year): the lottery opens, once
		info = (MyNewInfoActivity) Screens.follow();
		info.findViewById(R.id.mine_birth_btn).performClick();
		assertEquals(RoateLottoryActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		// drawn two birthdays ago, not last year: it opens again
		String now = TimeHelper.getCurrentTime();
		// Two years before now, with the same month, day and time.
		Cache.REWARD_TIME = (Integer.parseInt(now.substring(0, 4)) - 2) + now.substring(4);
		info.findViewById(R.id.mine_birth_btn).performClick();
		assertEquals(RoateLottoryActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		// Drawn just now, so the button only toasts.
		Cache.REWARD_TIME = TimeHelper.getCurrentTime();
		info.findViewById(R.id.mine_birth_btn).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("亲,您已经在"));

		// the next login returns what was saved
		Cache.USER_BIETH_DAY = "";
		// USER_BIETH_DAY was cleared just before, so only this login can set it again.
		startLoggedIn("18900000003");
		assertEquals("小新", Cache.USER_NICK);
		assertEquals("0", Cache.USER_SEX);
		assertEquals(birthday, Cache.USER_BIETH_DAY);
		assertEquals(user.get("userFace"), Cache.USER_FACE);
	}

	@Test
	public void olderProfileNickSexAddress() throws Exception {
		MainActivity main = startLoggedIn("18912345678");
		MyInfoActivity info = (MyInfoActivity) onMineTab(main, R.id.mine_avatar);
		// The seeded user's sex shows as "女".
		assertTrue(Screens.texts(info).contains("女"));

		info.findViewById(R.id.mine_myinfo_nicklayout).performClick();
		Activity nick = Screens.follow();
		EditText nickText = (EditText) nick.findViewById(R.id.mine_myinfo_nicktext);
		// Blank text counts as empty.
		nickText.setText("  ");
		nick.findViewById(R.id.mine_info_nickbnt).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		nickText.setText("阿张");
		nick.findViewById(R.id.mine_info_nickbnt).performClick();
		Screens.run(1500);
		assertTrue(nick.isFinishing());

		info.findViewById(R.id.mine_myinfo_sexlayout).performClick();
		Activity sex = Screens.follow();
		sex.findViewById(R.id.mine_info_sex_malelayout).performClick();
		Screens.run(1500);
		assertTrue(sex.isFinishing());

		info.findViewById(R.id.mine_myinfo_addlayout).performClick();
		Activity address = Screens.follow();
		EditText addressText = (EditText) address.findViewById(R.id.mine_myinfo_addtext);
		EditText nameText = (EditText) address.findViewById(R.id.mine_myinfo_add_nametext);
		nameText.setText("");
		address.findViewById(R.id.mine_info_addressbnt).performClick();
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		// Thirty-three copies of one character, over the length allowed for the name.
		nameText.setText(new String(new char[33]).replace('\0', '名'));
		address.findViewById(R.id.mine_info_addressbnt).performClick();
		assertEquals("姓名不能太长", ShadowToast.getTextOfLatestToast());
		addressText.setText("安徽省芜湖市镜湖区1号");
		nameText.setText("张三");
		address.findViewById(R.id.mine_info_addressbnt).performClick();
		Screens.run(1500);
		assertTrue(address.isFinishing());

		// Reopened so it shows what the three screens saved.
		info = (MyInfoActivity) onMineTab(main, R.id.mine_avatar);
		assertTrue(Screens.texts(info).containsAll(java.util.Arrays.asList("阿张", "男", "安徽省芜湖市镜湖区1号")));
		startLoggedIn("18912345678");
		assertEquals("阿张", Cache.USER_NICK);
		// Male is stored as "1".
		assertEquals("1", Cache.USER_SEX);
		assertEquals("张三", Cache.USER_NAME);
	}

	@Test
	public void phoneCheckTakesChinaTelecomNumbersOnly() {
		// Eleven digits with an accepted prefix pass. A 138 prefix, ten or twelve digits, a
		// leading 2 and the empty string are refused.
		for (String ok : new String[] { "13312345678", "18912345678", "17712345678", "19912345678" }) {
			assertTrue(ok, StringHelper.phoneCheck(ok));
		}
		for (String no : new String[] { "13800138000", "1891234567", "189123456789", "28912345678", "" }) {
			assertFalse(no, StringHelper.phoneCheck(no));
		}
	}

	@Test
	public void storedSwitchesOffAreDrawnOffAndLogOutClearsTheUser() throws Exception {
		MainActivity main = startLoggedIn("18912345678");
		// Written after the login and before the settings screen opens, which reads it when
		// created.
		prefs().edit().putString("IS_WINDOW", "NO_WINDOW").commit();
		UserSettingActivity settings = (UserSettingActivity) onMineTab(main, R.id.mine_setting);
		// nothing changed: the save button just closes the screen
		settings.findViewById(R.id.activity_back_setting).performClick();
		assertTrue(settings.isFinishing());
		settings = (UserSettingActivity) onMineTab(main, R.id.mine_setting);
		// month is what the seeded user has: a tap on week selects week, not month again
		settings.findViewById(R.id.lay_myinfo_send_week).performClick();
		assertEquals("2", Cache.USER_SETTING_SEND_TYPE);
		// Drains the services started so far, so the two checked below are the ones this tap
		// starts.
		while (shadowOf(Screens.app()).getNextStartedService() != null) {
		}
		settings.findViewById(R.id.huo_dong_img).performClick();
		assertEquals("IS_WINDOW", prefs().getString("IS_WINDOW", null));
		assertEquals("com.bribetor.hfyc.service.NotificationService", shadowOf(Screens.app()).getNextStartedService().getComponent().getClassName());
		assertEquals("com.bribetor.hfyc.service.FloatingWindowService", shadowOf(Screens.app()).getNextStartedService().getComponent().getClassName());
		settings.findViewById(R.id.lay_quit_sys).performClick();
		// Cancel keeps the saved user.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cannel_quit).performClick();
		assertEquals("18912345678", prefs().getString("user_MDN", null));
		settings.findViewById(R.id.lay_quit_sys).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_quit).performClick();
		for (String k : new String[] { "user_id", "user_MDN", "user_sex", "user_face", "user_name", "user_address" }) {
			assertFalse(k, prefs().contains(k));
		}
		// The concatenation is "" only when each of the five is ""; a null would add "null".
		assertEquals("", Cache.USER_MDN + Cache.USER_NICK + Cache.USER_SEX + Cache.USER_FACE + Cache.USER_ADDRESS);
		assertEquals("0", Cache.INTEGRAL);
	}

	// ---- helpers ----

	private static SharedPreferences prefs() {
		return Screens.app().getSharedPreferences("tap_setting_info", Context.MODE_PRIVATE);
	}

	private static MainActivity startApp() {
		MainActivity main = (MainActivity) Screens.startApp(null, null);
		// Lets the main screen settle its first tab.
		Screens.run(500);
		return main;
	}

	/** A user whose saved prefs say so, logged in again by the splash. */
	private MainActivity startLoggedIn(String mdn) {
		// The user must exist on the server for the auto-login to succeed.
		Map<String, Object> user = server.store.findOrCreateUser(mdn);
		prefs().edit().putString("user_id", (String) user.get("userId")).putString("user_MDN", mdn).commit();
		return startApp();
	}

	/** Taps a view on the mine tab and returns the screen it opened. */
	private static Activity onMineTab(MainActivity main, int id) {
		main.findViewById(R.id.btn_mine).performClick();
		Screens.run(500);
		// "tab3" is the tag the Mine tab's fragment is added under. Its view exists only after the
		// tab tap and the run above.
		main.getSupportFragmentManager().findFragmentByTag("tab3").getView().findViewById(id).performClick();
		Screens.run(300);
		Activity a = Screens.follow();
		Screens.run(300);
		return a;
	}

	/** The screen's newest start for a result (the queues give the newest first); the rest dropped. */
	private static Intent lastForResult(Activity a) {
		// Needs at least one start for a result; with none, .intent throws NullPointerException.
		// Both queues are then drained, so later checks see only newer starts.
		Intent last = shadowOf(a).getNextStartedActivityForResult().intent;
		while (shadowOf(a).getNextStartedActivityForResult() != null | shadowOf(a).getNextStartedActivity() != null) {
		}
		return last;
	}

	/** Taps the label of this text on the label pages (the pager's grids). */
	private static void tapLabel(Activity profile, String text) {
		android.view.ViewGroup content = (android.view.ViewGroup) profile.findViewById(R.id.view_pager_content);
		// The pager is the last child of the content view, and each of its pages is a GridView.
		android.view.ViewGroup pager = (android.view.ViewGroup) content.getChildAt(content.getChildCount() - 1);
		for (int p = 0; p < pager.getChildCount(); p++) {
			GridView page = (GridView) pager.getChildAt(p);
			for (int i = 0; i < page.getAdapter().getCount(); i++) {
				// With no view to reuse, getView builds a fresh one per label; clicking it runs
				// the listener the adapter set.
				TextView label = (TextView) page.getAdapter().getView(i, null, page).findViewById(R.id.getViewLinear);
				if (text.equals(label.getText().toString())) {
					label.performClick();
					Screens.run(100);
				}
			}
		}
	}

	/** The media store's file scan, which Android runs when a camera intent names a file:// output. */
	public static class Media extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Any call is answered with the argument as a file URI under EXTRA_STREAM; the method
			// name is not checked.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() { return true; }
		/**
		 * The other operations go unused and return empty results.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** A GSM SMS-DELIVER PDU with a UCS-2 body, as the radio hands an incoming SMS to the app. */
	private static byte[] pdu(String from, String body) throws Exception {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		// No SMSC address, so its length is 0.
		o.write(0);
		// First octet of an SMS-DELIVER.
		o.write(0x04);
		// The address length counts digits, not bytes: 8 for "10659000".
		o.write(from.length());
		// Type of address: unknown number type, telephone numbering plan.
		o.write(0x81);
		// Digits go two per byte, low nibble first, and an odd count is padded with F. "10659000"
		// gives 01 56 09 00; "123" gives 21 F3.
		String d = from.length() % 2 == 1 ? from + "F" : from;
		for (int i = 0; i < d.length(); i += 2) {
			o.write(Integer.parseInt("" + d.charAt(i + 1) + d.charAt(i), 16));
		}
		// Protocol identifier 0. The data coding 0x08 that follows means UCS-2.
		o.write(0);
		o.write(0x08);
		o.write(new byte[] { 0x51, 0x50, 0x21, 0x21, 0x43, 0x65, 0x23 });
		// UCS-2 takes two bytes per character, big-endian. The length byte counts octets, and
		// write keeps only its low eight bits, so a body over 127 characters does not fit.
		byte[] ud = body.getBytes("UTF-16BE");
		o.write(ud.length);
		o.write(ud);
		return o.toByteArray();
	}
}
