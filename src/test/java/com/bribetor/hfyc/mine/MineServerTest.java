package com.bribetor.hfyc.mine;

import com.bribetor.hfyc.client.sys.SysClient;
import com.bribetor.hfyc.client.sys.UserClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import stub.server.MineApi;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;

/** The rules the mine jobs rest on, through the app's clients against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MineServerTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Share records and clicks: a counted share shows in the list; unknown ids and users are refused. */
	@Test
	@SuppressWarnings("unchecked")
	public void sharesAreRecordedAndCounted() throws Exception {
		UserClient users = new UserClient();
		// 502 is a known share id and 999 is not; an unknown id gets 0001.
		assertEquals("0000", users.userShareClicksAdd("502").get("resCode"));
		assertEquals("0001", users.userShareClicksAdd("999").get("resCode"));
		// The counted click shows in the list's clicks field, read here from row 1.
		List<Map<String, Object>> list = (List<Map<String, Object>>) new SysClient().getShareList().get("shareInfoList");
		assertEquals("6", list.get(1).get("clicks"));

		assertEquals("0000", users.userShareRecords("1000001", "1", "13800138000", "分享内容").get("resCode"));
		// An unknown user is refused and nothing is recorded, so one record remains.
		assertEquals("0001", users.userShareRecords("42", "1", "13800000000", "分享内容").get("resCode"));
		List<Map<String, Object>> records = server.store.part(MineApi.class, null).shareRecords;
		assertEquals(1, records.size());
		assertEquals("分享内容", records.get(0).get("shareContent"));
	}

	/** News updates: only read or delete, only of news that exist and aren't deleted; login's haveNews follows. */
	@Test
	public void newsUpdatesAreChecked() throws Exception {
		SysClient sys = new SysClient();
		// State "0" is refused with its own code, 0002; only "1" (read) and "2" (delete) are
		// accepted.
		assertEquals("0002", sys.getUpdateSysNews("3003", "0").get("resCode"));
		assertEquals("0001", sys.getUpdateSysNews("9999", "1").get("resCode"));
		// 3000 is refused with the same code as an id that doesn't exist.
		assertEquals("0001", sys.getUpdateSysNews("3000", "1").get("resCode"));
		UserClient users = new UserClient();
		assertEquals("true", users.userLogin("13800138000", "1", "", "", "2.0.2").get("haveNews"));
		assertEquals("0000", sys.getUpdateSysNews("3003", "1").get("resCode"));
		assertEquals("0000", sys.getUpdateSysNews("3002", "2").get("resCode"));
		// Once 3003 is read and 3002 deleted, this user has no unread news left.
		assertEquals("false", users.userLogin("13800138000", "1", "", "", "2.0.2").get("haveNews"));
		// A user with no news gets false.
		assertEquals("false", users.userLogin("13300000002", "1", "", "", "2.0.2").get("haveNews"));
	}

	/** Feedback: a blank text or an unknown user is refused and nothing is stored. */
	@Test
	public void blankFeedbackIsRefused() throws Exception {
		SysClient sys = new SysClient();
		// Whitespace alone counts as blank.
		assertEquals("0001", sys.OpinionFeedback("1000001", "13800138000", "  ").get("resCode"));
		assertEquals("0002", sys.OpinionFeedback("42", "13800000000", "好用").get("resCode"));
		assertEquals(0, server.store.part(MineApi.class, null).feedbacks.size());
	}
}
