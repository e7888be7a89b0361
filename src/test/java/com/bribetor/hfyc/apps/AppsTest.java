package com.bribetor.hfyc.apps;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.Screens;
import com.bribetor.hfyc.adapter.AppActAdapter;
import com.bribetor.hfyc.adapter.AppAdapter;
import com.bribetor.hfyc.client.sys.AppClient;
import com.bribetor.hfyc.dao.DownloadDao;
import com.bribetor.hfyc.model.DownloadInfo;
import com.bribetor.hfyc.model.LoadInfo;
import com.bribetor.hfyc.service.Downloader;
import com.bribetor.hfyc.ui.index.AppDetailActivity;
import com.bribetor.hfyc.ui.index.AppListActivity;
import com.bribetor.hfyc.ui.index.AppTypeListActivity;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stub.server.AppsApi;
import stub.server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6, apps: lists by type with each row's state, detail, download (paused, resumed), install, download points. */
@RunWith(RobolectricTestRunner.class)
public class AppsTest {

	static final String USER = "1000001";
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		// A static field keeps its value from one test to the next in the same run, so it is
		// cleared before each.
		Constants.indexStr = null;
	}

	@After
	public void tearDown() {
		server.stop();
	}


	/** The first list whose adapter is of this type and holds at least min rows. */
	static ListView list(View v, Class<?> adapter, int min) {
		// Depth-first search. A list with a header or footer wraps its adapter in
		// HeaderViewListAdapter, so the wrapped one is the one checked. min lets a wait hold until
		// a page has arrived, not just an empty list.
		if (v instanceof ListView) {
			ListAdapter a = ((ListView) v).getAdapter();
			a = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
			return adapter.isInstance(a) && a.getCount() >= min ? (ListView) v : null;
		}
		// Only a ViewGroup has children. Any other view that is not a matching list ends its
		// branch with null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = list(((ViewGroup) v).getChildAt(i), adapter, min);
			if (l != null) {
				return l;
			}
		}
		return null;
	}

	static ListView list(View v, Class<?> adapter) {
		return list(v, adapter, 0);
	}

	static View row(ListView l, String appName) {
		// Only rows on screen are searched. The two row layouts keep the name under different ids.
		// A missing row fails the test.
		for (int i = 0; i < l.getChildCount(); i++) {
			View r = l.getChildAt(i);
			TextView name = (TextView) r.findViewById(R.id.app_name_tv);
			if (name == null) {
				name = (TextView) r.findViewById(R.id.app_act_name_tv);
			}
			if (name != null && appName.equals(name.getText().toString())) {
				return r;
			}
		}
		throw new AssertionError("no row " + appName);
	}

	/** The app names that this tab's list shows, one after another. */
	static String shown(Activity a, int tab) {
		ViewGroup pager = (ViewGroup) a.findViewById(R.id.app_viewPager);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Each pager page carries its tab index as its tag, so only the asked tab's rows are
			// read. A row with no name view adds nothing.
			if (Integer.valueOf(tab).equals(pager.getChildAt(i).getTag())) {
				ListView l = (ListView) pager.getChildAt(i).findViewById(R.id.app_listView);
				for (int j = 0; j < l.getChildCount(); j++) {
					TextView name = (TextView) l.getChildAt(j).findViewById(R.id.app_name_tv);
					name = name != null ? name : (TextView) l.getChildAt(j).findViewById(R.id.app_act_name_tv);
					names.append(name == null ? "" : name.getText() + ",");
				}
			}
		}
		return names.toString();
	}

	static String label(View row) {
		// The download button keeps its label view as a tag under the key app_download_tv.
		return ((TextView) row.findViewById(R.id.download_rl).getTag(R.id.app_download_tv)).getText().toString();
	}

	/** The apps tab of 抢流量, opened by the logged-in user from the flow-market page. */
	static ListView appsTabFromTheFlowMarket() {
		Activity main = Screens.startApp(USER, "13800138000");
		main.findViewById(R.id.btn_flow_market).performClick();
		Screens.run(1500);
		main.findViewById(R.id.btn_rob_flow).performClick();
		Screens.run(300);
		return appsTab(Screens.follow());
	}

	static ListView appsTab(Activity appList) {
		final View root = appList.getWindow().getDecorView();
		// The gifts tab loads first. The apps tab is chosen only after that, and the apps list is
		// waited for, up to 30 s each.
		Screens.until(30000, () -> list(root, AppActAdapter.class) != null);
		appList.findViewById(R.id.app_read_rb).performClick();
		Screens.until(30000, () -> list(root, AppAdapter.class) != null);
		return list(root, AppAdapter.class);
	}

	byte[] served(String name) throws Exception {
		return server.store.file(name);
	}

	int points() {
		return server.store.jifen(USER);
	}

	@Test
	public void downloadFromTheListOffersInstallAndGrantsTheAppsPointsOnce() throws Exception {
		ListView apps = appsTabFromTheFlowMarket();
		final View row = row(apps, "天气通");
		assertEquals("下载", label(row));
		assertEquals("+10分", ((TextView) row.findViewById(R.id.app_points_tv)).getText().toString());
		int before = points();
		row.findViewById(R.id.download_rl).performClick();
		// Waits for both, since the label can change before the server has granted the points.
		Screens.until(30000, () -> "安装".equals(label(row)) && points() == before + 10);
		assertEquals("下载应用天气通", server.store.jifenRecords(USER).get(0).get("paraName"));

		row.findViewById(R.id.download_rl).performClick();
		// A second tap on the finished row starts the package installer for the stored file.
		Intent install = shadowOf(Screens.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		final File apk = new File(install.getData().getPath());
		// The file may still be growing after the label changes; 204800 bytes is the whole served
		// apk.
		Screens.until(30000, () -> apk.length() == 204800);
		assertArrayEquals(served("com.example.tianqi.apk"), Files.readAllBytes(apk.toPath()));

		// A repeated report of the same download is counted but brings no more points.
		Map<String, Object> again = new AppClient().appDownloadLog("201", "天气通", USER, "13800138000", "10");
		assertNotEquals("0000", again.get("resCode"));
		assertEquals(before + 10, points());
		Map<String, Object> page = new AppClient().getAppList("2", 1, 10);
		assertEquals("3023", ((List<Map<String, Object>>) page.get("appList")).get(0).get("appDownloadNum"));
	}

	@Test
	public void detailShowsTheAppAndDownloadsThroughTheList() throws Exception {
		ListView apps = appsTabFromTheFlowMarket();
		View row = row(apps, "口袋记账");
		apps.performItemClick(row, apps.getPositionForView(row), 0);
		Screens.run(300);
		final Activity detail = Screens.follow();
		assertTrue(detail instanceof AppDetailActivity);
		Screens.until(30000, () -> Screens.texts(detail).contains("随手记录每一笔收支，月度报表一目了然。"));
		assertTrue(Screens.texts(detail).containsAll(Arrays.asList("口袋记账", "+15分", "100 K", "1288次下载", "下载")));
		int before = points();
		detail.findViewById(R.id.download_rl).performClick();
		Screens.until(30000, () -> Screens.texts(detail).contains("安装") && points() == before + 15);

		// An app with a single screenshot shows it from the image server too.
		View bus = row(apps, "快捷公交");
		apps.performItemClick(bus, apps.getPositionForView(bus), 0);
		Screens.run(300);
		// The detail just opened, found through the started activity.
		final ViewGroup shots = (ViewGroup) Screens.follow().findViewById(R.id.app_viewPager);
		Screens.until(30000, () -> shots.getChildCount() == 1);
		// The screenshot's view carries its image url as its tag.
		assertEquals(server.store.fileUrl("logo.png"), shots.getChildAt(0).getTag());
	}

	@Test
	public void pausedDownloadResumesFromItsStoredProgressWhenTheListIsOpenedAgain() throws Exception {
		ListView apps = appsTabFromTheFlowMarket();
		View button = row(apps, "开心消消乐").findViewById(R.id.download_rl);
		button.performClick(); // 下载
		// The second tap comes before the looper has run, so the download is paused with only part
		// of the file.
		button.performClick(); // 暂停, while the first bytes arrive
		// Waits until some bytes are stored. The extra 500 ms lets any write still under way land
		// before the progress is read.
		Screens.until(30000, () -> new DownloadDao(Screens.app()).getInfos(USER, "203").get(0).getCompeleteSize() > 0);
		Screens.run(500);
		List<DownloadInfo> stored = new DownloadDao(Screens.app()).getInfos(USER, "203");
		int done = stored.get(0).getCompeleteSize();
		// Strictly between none and the whole file of 307200 bytes.
		assertTrue(done > 0 && done < 307200);

		// A fresh list screen, which must take the row's state from the stored progress alone.
		final ListView again = appsTab(Screens.open(new Intent(Screens.app(), AppListActivity.class)));
		final View row = row(again, "开心消消乐");
		ProgressBar bar = (ProgressBar) row.findViewById(R.id.download_progress_bar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(done, bar.getProgress());
		// The row comes back in its downloading state, whose button offers pause.
		assertEquals("暂停", label(row));
		row.findViewById(R.id.download_rl).performClick(); // 暂停
		assertEquals("下载", label(row));
		row.findViewById(R.id.download_rl).performClick(); // 下载: from the stored progress on
		Screens.until(30000, () -> "安装".equals(label(row)));
		final File apk = new File(stored.get(0).getAppFilePath());
		// The label can change before the last write is stored, so the stored size is awaited too.
		Screens.until(30000, () -> new DownloadDao(Screens.app()).getInfos(USER, "203").get(0).getCompeleteSize() == 307200);
		assertArrayEquals(served("com.example.xiaoxiao.apk"), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void eachRowShowsItsStateFromTheStoredDownloadAndInstalledPackages() throws Exception {
		// The stored rows are keyed by this user, and no login happens in this test.
		Cache.USER_ID = USER;
		// store(appId, file size, bytes done, state). State "4" marks finished, "2" marks in
		// progress.
		store("201", 204800, 204800, "4");    // finished: install
		store("202", 102400, 40960, "2");     // part of it: downloading, bar at its progress
		store("101", 163840, 163840, "4");    // a finished gift
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.xiaoxiao";
		// An installed package with the app's name makes its row offer to open it.
		shadowOf(Screens.app().getPackageManager()).installPackage(installed);

		Activity a = Screens.open(new Intent(Screens.app(), AppListActivity.class));
		ListView apps = appsTab(a);
		assertEquals("安装", label(row(apps, "天气通")));
		View part = row(apps, "口袋记账");
		assertEquals("暂停", label(part));
		assertEquals(40960, ((ProgressBar) part.findViewById(R.id.download_progress_bar)).getProgress());
		assertEquals("打开", label(row(apps, "开心消消乐")));
		assertEquals("下载", label(row(apps, "快捷公交")));
		// It has no launcher entry: 打开, on the row or on its detail, starts nothing.
		View open = row(apps, "开心消消乐");
		open.findViewById(R.id.download_rl).performClick();
		apps.performItemClick(open, apps.getPositionForView(open), 0);
		Screens.run(300);
		Activity detail = Screens.follow();
		assertEquals("打开", label(detail.getWindow().getDecorView()));
		detail.findViewById(R.id.download_rl).performClick();
		assertEquals(null, shadowOf(Screens.app()).getNextStartedActivity());
		ListView gifts = list(a.getWindow().getDecorView(), AppActAdapter.class);
		assertEquals("待安装", ((TextView) row(gifts, "易看视频").findViewById(R.id.app_info)).getText().toString());
		assertEquals("未下载", ((TextView) row(gifts, "悦读小说").findViewById(R.id.app_info)).getText().toString());

		// A gift opens its page.
		a.findViewById(R.id.app_video_rb).performClick();
		Screens.run(500);
		View gift = row(gifts, "悦读小说");
		gifts.performItemClick(gift, gifts.getPositionForView(gift), 0);
		Intent page = shadowOf(Screens.app()).getNextStartedActivity();
		assertEquals(server.store.fileUrl("app-102.html"), page.getStringExtra("url"));
		assertEquals("限时赠送", page.getStringExtra("title"));
	}

	@Test
	public void typeListShowsBothTypesAndOpensTheTappedAppsPage() {
		Activity a = Screens.open(new Intent(Screens.app(), AppTypeListActivity.class));
		final View root = a.getWindow().getDecorView();
		// Waits for 3 rows on the first tab, then 10 on the other, so each list has really loaded
		// before it is used.
		Screens.until(30000, () -> list(root, AppActAdapter.class, 3) != null);
		a.findViewById(R.id.app_read_rb).performClick();
		Screens.until(30000, () -> list(root, AppActAdapter.class, 10) != null);
		ListView apps = list(root, AppActAdapter.class, 10);
		assertEquals("未下载", ((TextView) row(apps, "天气通").findViewById(R.id.app_info)).getText().toString());
		View row = row(apps, "口袋记账");
		apps.performItemClick(row, apps.getPositionForView(row), 0);
		Intent page = shadowOf(Screens.app()).getNextStartedActivity();
		assertEquals(server.store.fileUrl("app-202.html"), page.getStringExtra("url"));
		assertEquals("青海专区", page.getStringExtra("title"));
	}

	/**
	 * One thread covering the whole file: endPos is size - 1, so 204800 bytes span 0 to 204799.
	 * The path does not exist, so only the stored state counts. The state is set after the save,
	 * because saving alone does not set it.
	 */
	private void store(String appId, int size, int done, String state) {
		DownloadInfo d = new DownloadInfo();
		d.setThreadId(0);
		d.setEndPos(size - 1);
		d.setCompeleteSize(done);
		d.setUserId(USER);
		d.setAppId(appId);
		d.setAppFilePath("/nonexistent/" + appId + ".apk");
		d.setFileSize(size);
		DownloadDao dao = new DownloadDao(Screens.app());
		dao.saveInfos(Arrays.asList(d));
		dao.updataInfosState(state, USER, appId);
	}

	@Test
	public void downloaderSplitsTheFileAmongThreadsAndFetchesOnlyWhatTheStoredProgressLacks() throws Exception {
		Cache.USER_ID = USER;
		String url = server.store.fileUrl("com.example.ditu.apk");
		byte[] served = served("com.example.ditu.apk"); // 245760 bytes
		File apk = new File(Screens.app().getFilesDir(), "ditu.apk");
		// Downloader posts its progress to a handler on the main looper.
		Handler h = new Handler(Looper.getMainLooper());

		// Three threads over 245760 bytes give 81920 bytes each.
		LoadInfo fresh = new Downloader("205", "掌上地图", "2", url, "", apk.getPath(), 3, Screens.app(), h)
				.getDownloaderInfors(245760);
		assertEquals(0, fresh.getComplete());
		final DownloadDao dao = new DownloadDao(Screens.app());
		List<DownloadInfo> ranges = dao.getInfos(USER, "205");
		assertEquals(3, ranges.size());
		// Range i runs from i * 81920 to (i + 1) * 81920 - 1, and the last one ends on the file's
		// last byte.
		int[][] expected = {{0, 81919}, {81920, 163839}, {163840, 245759}};
		for (int i = 0; i < 3; i++) {
			assertEquals(expected[i][0], ranges.get(i).getStartPos());
			assertEquals(expected[i][1], ranges.get(i).getEndPos());
		}

		// As if stopped earlier: thread 0 done, thread 1 halfway, thread 2 not begun. The bytes
		// stored as done are marked, so fetching them again would show.
		dao.updataInfos(0, 81920, USER, "205");
		// Half of thread 1's 81920 bytes.
		dao.updataInfos(1, 40960, USER, "205");
		byte[] marked = new byte[245760];
		Arrays.fill(marked, (byte) 7);
		RandomAccessFile f = new RandomAccessFile(apk, "rw");
		f.write(marked);
		f.close();

		Downloader resumed = new Downloader("205", "掌上地图", "2", url, "", apk.getPath(), 3, Screens.app(), h);
		LoadInfo stored = resumed.getDownloaderInfors(245760);
		assertEquals(245760, stored.getFileSize());
		// 81920 from thread 0 plus 40960 from thread 1 give 122880.
		assertEquals(122880, stored.getComplete());
		resumed.download();
		// Marked done (state 4) only once every range is complete, not when the first thread ends.
		Screens.until(30000, () -> dao.getInfosByState(USER, "205", "4").size() == 3);
		int sum = 0;
		for (DownloadInfo d : dao.getInfos(USER, "205")) {
			sum += d.getCompeleteSize();
		}
		assertEquals(245760, sum);
		byte[] got = Files.readAllBytes(apk.toPath());
		// Bytes 0 to 122879, stored as done, must keep their marks. Everything after them must be
		// fetched from the server.
		byte[] want = served.clone();
		Arrays.fill(want, 0, 81920, (byte) 7);
		Arrays.fill(want, 81920, 122880, (byte) 7);
		assertArrayEquals(want, got);
	}

	@Test
	public void eachTabGetsItsOwnAppsWhenTheTabChangesDuringALoadOrAfterAFailedOne() throws Exception {
		for (Class<?> screen : Arrays.asList(AppListActivity.class, AppTypeListActivity.class)) {
			// The apps tab is chosen while the gifts tab's first page is still on its way (the stand-in
			// answers only once the test lets go of its store).
			final Activity a;
			// The server cannot answer while this lock on its store is held, so the tab change
			// happens before the first page arrives.
			synchronized (server.store) {
				a = Screens.open(new Intent(Screens.app(), screen));
				a.findViewById(R.id.app_read_rb).performClick();
			}
			Screens.until(30000, () -> shown(a, 0).contains("易看视频") && shown(a, 1).contains("天气通"));
			// Neither tab may show the other's apps.
			assertFalse(shown(a, 0).contains("天气通") || shown(a, 1).contains("易看视频"));

			// A first page that failed is asked for again when its tab is shown again.
			server.register("app/getAppList", request -> {
				throw new Exception("down");
			});
			int toasts = ShadowToast.shownToastCount();
			final Activity b = Screens.open(new Intent(Screens.app(), screen));
			// The failed first page is reported by a toast.
			Screens.until(30000, () -> ShadowToast.shownToastCount() > toasts);
			AppsApi.register(server);
			b.findViewById(R.id.app_read_rb).performClick();
			Screens.until(30000, () -> shown(b, 1).contains("天气通"));
			b.findViewById(R.id.app_video_rb).performClick();
			Screens.until(30000, () -> shown(b, 0).contains("易看视频"));
		}
	}

	@Test
	public void withoutTheServerTheListSaysSo() {
		// Stopped before the screen opens, so the very first request fails to connect.
		server.stop();
		Screens.open(new Intent(Screens.app(), AppListActivity.class));
		Screens.until(30000, () -> "服务器连接异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
	}
}
