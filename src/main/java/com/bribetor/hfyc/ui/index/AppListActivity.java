/*
 * Shows a two-tab app store list, where each tab is a ViewPager page holding its own ListView,
 * data list and page counter, all indexed by tab number 0 or 1. APPListAsync fetches one page at a
 * time from AppClient for the shown tab. It marks each row's state from the installed-package
 * check and the DownloadDao records, binds an adapter on the first page and appends on later ones.
 * A shared footer and the locked flag decide when scrolling to the end asks for the next page.
 * Downloads run through one Downloader per app id, whose progress messages reach mHandler. On
 * completion mHandler marks the row installable, updates the DAO and reports the download on a
 * background thread. setDownLoadLogInfoHandler then adds the earned points to Cache.INTEGRAL.
 */
package com.bribetor.hfyc.ui.index;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.adapter.AppActAdapter;
import com.bribetor.hfyc.adapter.AppAdapter;
import com.bribetor.hfyc.client.sys.AppClient;
import com.bribetor.hfyc.dao.DownloadDao;
import com.bribetor.hfyc.model.AppInfo;
import com.bribetor.hfyc.model.DownloadInfo;
import com.bribetor.hfyc.model.LoadInfo;
import com.bribetor.hfyc.service.Downloader;
import com.bribetor.hfyc.ui.BaseActivity;
import com.bribetor.hfyc.ui.WebAppActivity;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.Configuration;
import com.bribetor.hfyc.utils.Constants;
import com.bribetor.hfyc.utils.TimeHelper;
import com.bribetor.hfyc.view.CustomProgressDialog;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用商城列表
 */
public class AppListActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Index 0 is the limited-time gift tab and index 1 the apps tab; the list object at each index
     * is the one its adapter is bound to.
     */
    private List<AppInfo>[] datas;  //应用商城列表数据
    private ViewGroup[] listViews; // 每个分页对应的listview
    private ViewGroup[] items;  //应用商城容器
    /**
     * A value of 0 means no page of that tab has loaded successfully yet, which getFirstData uses
     * to decide whether to fetch.
     */
    private int[] pageNums; // 每个列表当前已加载的页码
    private ViewPager appListViewPager; // 只是用来定义容纳listview的ViewPager
    private AppAdapter appAdapter;
    private AppActAdapter appActAdapter;
    /**
     * Always 0 or 1; the type sent to the server is this index plus one.
     */
    private int currtItemNum; // 当前界面
    private RadioButton appVideoRB;
    private RadioButton appReadRB;
    /**
     * Row count of the last fetched page; fewer than PAGE_SIZE marks the last page.
     */
    private int currtAppListSize; // 当前应用列表长度
    /**
     * Set to "1" or "2" when a load starts, then overwritten by an item click with that row's tab
     * type; onActivityResult reads it to pick which adapter to refresh.
     */
    private String appTabType;
    /**
     * True from onPreExecute until the finally block of onPostExecute; the scroll and selection
     * triggers skip loading while it is set.
     */
    private Boolean locked = false;
    /**
     * One footer view shared by both tabs: added to a list with its first page and removed once a
     * short page arrives, so its presence means more pages remain.
     */
    private LinearLayout listFooterLL; // listview的最后一个item
    protected Intent intent;
    protected Bundle bundle;
    private Map<String, Object> dataMap = new HashMap<String, Object>();
    private AppClient appClient = new AppClient();
    /**
     * Keyed by app id; filled at startup from paused and running DAO records and by startDownload,
     * and cleared for an app when its download finishes.
     */
    private Map<String, Downloader> downloaders = new HashMap<String, Downloader>();
    private String userId;
    /**
     * Progress bars registered by showProgress under the app id, looked up by mHandler for each
     * progress message.
     */
    private Map<String, ProgressBar> ProgressBars = new HashMap<String, ProgressBar>();
    /**
     * The row object for each app being downloaded, so mHandler can update its size, progress and
     * state.
     */
    private Map<String, AppInfo> appMap = new HashMap<String, AppInfo>();
    /**
     * Id of the app named by the latest progress message.
     */
    private String appId;
    /**
     * Points of the app named by the latest progress message.
     */
    private int appPoints = 0;
    /** 正在显示的应用列表，应用详情经它下载和暂停 */
    static AppListActivity current;

    /**
     * Called when the activity is first created.
     */
    public void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content view is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity = this;
        // Reassigned on every creation, so it points at the most recent instance.
        current = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_download);
        initLayout();
    }

    /**
     * Builds both tab pages, the pager and footer, starts the first tab's first load and recreates
     * Downloaders for unfinished downloads.
     */
    private void initLayout() {
        initTopPanel(R.id.topPanel, "抢流量", Constants.RIGHT_TYPE_HIDDEN, Constants.LEFT_TYPE_NOMAL);
        appListViewPager = (ViewPager) findViewById(R.id.app_viewPager);
        appVideoRB = (RadioButton) findViewById(R.id.app_video_rb);
        appReadRB = (RadioButton) findViewById(R.id.app_read_rb);
        // Every per-tab array has length 2, one slot per radio button.
        items = new RelativeLayout[2];
        listViews = new ListView[2];
        pageNums = new int[2];
        datas = new List[2];
        RelativeLayout appListViewRl = null;
        RelativeLayout item = null;
        ListView listView = null;
        List<AppInfo> dataList = null;
        for (int i = 0; i < items.length; i++) {
            item = new RelativeLayout(context);
            items[i] = item;
            // Each page is a plain RelativeLayout wrapping an inflated list layout; the wrapper is
            // the object handed to and tagged by the pager adapter.
            appListViewRl = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.app_list_layout, null);
            listView = (ListView) appListViewRl.findViewById(R.id.app_listView);
            listViews[i] = listView;
            items[i].addView(appListViewRl, LP_FW);
            pageNums[i] = 0;
            dataList = new ArrayList<AppInfo>();
            datas[i] = dataList;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        listFooterLL = (LinearLayout) inflater.inflate(R.layout.list_footer, null);
        // The spinner inside the footer, hidden until loadRemnantListItem asks for another page.
        loading = (LinearLayout) listFooterLL.findViewById(R.id.loading);
        loading.setVisibility(View.GONE);
        PagerAdapter viewPageAdapter = new MyAdapter();
        appListViewPager.setAdapter(viewPageAdapter);
        appListViewPager.setOnPageChangeListener(this);
        setCurView(0);
        this.currtItemNum = 0;
        appVideoRB.setChecked(true);
        // The first tab's first page is requested here directly.
        new APPListAsync().execute("");
        appVideoRB.setOnClickListener(new MyOnClickListener(0));
        appReadRB.setOnClickListener(new MyOnClickListener(1));
        DownloadDao dao = new DownloadDao(activity);
        List<DownloadInfo> appDownLoadInfoList = new ArrayList<DownloadInfo>();
        // Records in states "2" and "3" get a Downloader built from their stored url, start time
        // and file path with one thread, so a later startDownload for that id reuses it instead of
        // starting over.
        appDownLoadInfoList.addAll(dao.getInfosByState(Cache.USER_ID, "2"));//正在下载应用
        appDownLoadInfoList.addAll(dao.getInfosByState(Cache.USER_ID, "3"));//暂停下载应用
        // The combined list is never null here, so only the size check matters.
        if (appDownLoadInfoList != null && appDownLoadInfoList.size() > 0) {
            for (DownloadInfo downloadInfo : appDownLoadInfoList) {
                Downloader downloader = new Downloader(downloadInfo.getAppId(), downloadInfo.getAppName(),
                        downloadInfo.getAppType(), downloadInfo.getUrl(), downloadInfo.getAppDownloadTime(), downloadInfo.getAppFilePath(), 1,
                        this, mHandler);
                downloaders.put(downloadInfo.getAppId(), downloader);
            }
        }
    }

    private void setCurView(int position) {
        // Positions outside the two pages are ignored.
        if (position < 0 || position >= items.length) {
            return;
        }
        appListViewPager.setCurrentItem(position, true);
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Keeps the radio buttons in step with swipes, then loads the tab's first page if it has none.
     */
    public void onPageSelected(int position) {
        if (position == 0) {
            appVideoRB.setChecked(true);
        } else if (position == 1) {
            appReadRB.setChecked(true);
        }
        this.currtItemNum = position;
        getFirstData();
    }

    /**
     * Fetches only when the shown tab's counter is 0; a failed first load sets it back to 0, so
     * returning to that tab tries again.
     */
    private void getFirstData() {
        setCurView(currtItemNum);
        if (this.pageNums[currtItemNum] == 0) {
            new APPListAsync().execute("");
        }
    }

    /**
     * Called only for a tab's first page, before its adapter is set, so the footer is in place
     * when the list is bound.
     */
    private void updateViews(int tab) {
        ((ListView) listViews[tab]).addFooterView(listFooterLL);
    }

    /**
     * A list with no footer has reached its last page, so reaching the end does nothing more.
     */
    private void loadRemnantListItem() {
        if (((ListView) listViews[currtItemNum]).getFooterViewsCount() != 0) {
            loading.setVisibility(View.VISIBLE);
            new APPListAsync().execute("");
        }
    }

    /**
     * 应用商城加载AsynTask类
     *
     */
    private class APPListAsync extends AsyncTask<String, Integer, Boolean> {
        // The tab and its server type, taken on the UI thread when the load starts, and the rows
        // it fetched; the user may switch tabs while it runs.
        private int tab;
        private String type;
        private List<AppInfo> appList;

        @Override
        protected void onPreExecute() {
            // Set on the UI thread before the background work begins, so a second scroll-to-end
            // cannot start another load meanwhile.
            locked = true;
            // The blocking dialog appears only for a tab's first page; later pages show the footer
            // spinner instead.
            if (pageNums[currtItemNum] == 0) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = CustomProgressDialog.show(activity, "", "正在加载应用列表,请稍候...", true);
            }
            // Tab 0 maps to type "1" and tab 1 to type "2".
            appTabType = currtItemNum + 1 + "";
            tab = currtItemNum;
            type = appTabType;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean b = false;
            // The page number goes up before the request; onPostExecute takes it back when the
            // request fails, and reads a value of 1 as the first load for the tab.
            pageNums[tab]++;
            try {
                // resMap is a shared field, also written by setDownLoadLogInfo's thread.
                resMap = appClient.getAppList(type, pageNums[tab], PAGE_SIZE);
                // Only response code "0000" counts as success; any other code leaves the result
                // false.
                if (resMap != null && resMap.get("resCode").equals("0000")) {
                    @SuppressWarnings("unchecked")
                    List<Map<String, Object>> tempList = (List<Map<String, Object>>) resMap.get("appList");
                    appList = new ArrayList<AppInfo>();
                    if (tempList != null && tempList.size() > 0) {
                        AppInfo app = null;
                        for (Map<String, Object> item : tempList) {
                            app = new AppInfo();
                            // Each value is joined with an empty string, so a missing key becomes
                            // the text "null" rather than a null field.
                            app.setAppId(item.get("appId") + "");
                            app.setAppName(item.get("appName") + "");
                            app.setAppPoints(item.get("jifen") + "");
                            app.setAppSize(item.get("appSize") + "");
                            app.setAppDownloadNum(item.get("appDownloadNum") + "");
                            app.setAppIcon(item.get("appIcon") + "");
                            app.setAppTabType(item.get("appTabType") + "");
                            app.setAppTabType(item.get("appTabType") + "");
                            app.setAppDownloadUrl(item.get("appDownloadUrl") + "");
                            app.setAppPageage(item.get("appPageage") + "");
                            app.setAppMainMethod(item.get("appMainMethod") + "");
                            app.setAppPresentUrl(item.get("appPresentUrl") + "");
                            app.setCompeleteSize(0);
                            // States: "4" installed, "1" partly downloaded, "0" never downloaded,
                            // and "3" finished but not installed.
                            if (checkApp(item.get("appPageage") + "")) {
                                app.setAppState("4");
                            } else {
                                DownloadDao dao = new DownloadDao(activity);
                                List<DownloadInfo> appDownLoadInfoList = dao.getInfos(Cache.USER_ID, app.getAppId());
                                if (appDownLoadInfoList != null && appDownLoadInfoList.size() > 0) {
                                    app.setCompeleteSize(appDownLoadInfoList.get(0).getCompeleteSize());//返回已经下载文件的大小
                                    app.setAppState("1");//下载过，显示下载暂停
                                    app.setAppFilePath(appDownLoadInfoList.get(0).getAppFilePath());//返回已下载文件路径
                                } else {
                                    app.setAppState("0");//未下载
                                }
                                // Checked after the partial-record test, so a finished record
                                // overrides it: an app with both rows ends as "3" with the
                                // finished file path.
                                List<DownloadInfo> downloadList = dao.getInfosByState(Cache.USER_ID, app.getAppId(), "4");//完成下载应用
                                if (downloadList != null && downloadList.size() > 0) {
                                    app.setAppState("3");//完成下载显示安装
                                    app.setAppFilePath(downloadList.get(0).getAppFilePath());
                                }
                            }
                            appList.add(app);
                        }
                    }
                    // Success also covers an empty or missing appList, which yields a page of 0
                    // rows.
                    b = true;
                }
            } catch (Exception e) {
                // Any exception, including a missing resCode, is treated as a failed request.
                b = false;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (result) {
                    if (resMap == null) {
                        return;
                    }
                    if (datas == null) {
                        return;
                    }
                    // appList is set whenever the result is true, so this size is the new page's
                    // row count.
                    currtAppListSize = appList.size();
                    // Later pages are appended, here on the UI thread, to the list the adapter
                    // already holds. An empty list is replaced instead, which is safe only before
                    // an adapter is bound to it.
                    if (datas[tab] != null && datas[tab].size() != 0) {
                        datas[tab].addAll(appList);
                    } else {
                        datas[tab] = appList;
                    }
                    // A value of 1 marks the tab's first successful page; the adapter class
                    // follows the server type.
                    if (pageNums[tab] == 1) {
                        updateViews(tab);
                        if (type.equals("2")) {//2为应用
                            appAdapter = new AppAdapter(context, datas[tab]);
                            ((ListView) listViews[tab]).setAdapter(appAdapter);
                        } else if (type.equals("1")) {//1为限时赠送
                            appActAdapter = new AppActAdapter(context, datas[tab]);
                            ((ListView) listViews[tab]).setAdapter(appActAdapter);
                        }
                    } else {
                        // The adapter already holds datas[tab], which was just extended, so a
                        // refresh is enough; type "1" takes the else branch.
                        if (type.equals("2")) {//2为应用
                            appAdapter.notifyDataSetChanged();
                        } else {
                            appActAdapter.notifyDataSetChanged();
                        }
                    }
                    ((ListView) listViews[tab]).setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        // Reads the row from the tab shown at click time, which is the list the
                        // click came from.
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            appTabType = datas[currtItemNum].get(position).getAppTabType();
                            if (appTabType != null && appTabType.equals("1")) {//1为限时赠送
                                String appPresentUrl = datas[currtItemNum].get(position).getAppPresentUrl();
                                if (appPresentUrl != null && !appPresentUrl.equals("")) {
                                    Intent intent = new Intent(AppListActivity.this, WebAppActivity.class);
                                    intent.putExtra("title", "限时赠送");
                                    intent.putExtra("url", appPresentUrl);
                                    startActivity(intent);
                                }
                            } else if (appTabType != null && appTabType.equals("2")) {//2为应用
                                AppInfo appInfo = datas[currtItemNum].get(position);
                                Intent intent = new Intent(AppListActivity.this, AppDetailActivity.class);
                                Bundle mBundle = new Bundle();
                                mBundle.putSerializable("data", appInfo);
                                intent.putExtras(mBundle);
                                startActivity(intent);
                            }
                        }
                    });
                    // A short page ends paging: with PAGE_SIZE 10 and 7 rows returned, the footer
                    // is removed and no further loads are triggered.
                    if (currtAppListSize < PAGE_SIZE) {
                        if ((ListView) listViews[tab] != null && ((ListView) listViews[tab]).getFooterViewsCount() > 0
                                && listFooterLL != null) {
                            ((ListView) listViews[tab]).removeFooterView(listFooterLL);
                        }
                    }
                    ((ListView) listViews[tab]).setSelection(PAGE_SIZE * (pageNums[tab] - 1));
                    ((ListView) listViews[tab]).setOnScrollListener(new AbsListView.OnScrollListener() {

                        // Loading is decided only when scrolling stops, not during scrolling.
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        }

                        // Fires when the list comes to rest with its last position, the footer, in
                        // view and no load running.
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                                    && view.getLastVisiblePosition() == view.getCount() - 1 && !locked) {
                                loadRemnantListItem();
                            }
                        }

                    });
                    if ((ListView) listViews[tab] != null) {
                        ((ListView) listViews[tab]).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Covers keyboard or trackball selection reaching the footer.
                                if (listFooterLL == view && !locked) {
                                    loadRemnantListItem();
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                    }

                } else {
                    // The failed page is asked for again on the next load of this tab.
                    pageNums[tab]--;
                    // The server's own message is shown when present, otherwise a generic
                    // connection error.
                    if (resMap != null && resMap.get("resMsg") != null && !resMap.get("resMsg").equals("")) {
                        showToast("" + resMap.get("resMsg"));
                    } else {
                        showToast("服务器连接异常，请稍后再试");
                    }
                }
            } catch (Exception e) {
                // A failure here still reaches the finally block, so the lock and dialog are
                // always released.
                e.printStackTrace();
            } finally {
				// Cleared on success and failure alike, so paging is never left blocked.
				locked = false;
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Makes the pager call getItemPosition, which rebuilds the current page.
				appListViewPager.getAdapter().notifyDataSetChanged();
			}
		}
	}

	/**
	 * A radio button click moves the pager; onPageSelected then syncs the buttons and loads data.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int position = 0;

		public MyOnClickListener(int i) {
			position = i;
		}

		public void onClick(View v) {
			currtItemNum = position;
			setCurView(currtItemNum);
		}
	}

	/**
	 * Serves the fixed items array as pages; the views are created once and only added to and
	 * removed from the pager.
	 */
	public class MyAdapter extends PagerAdapter {
		public int getCount() {
			return items.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Only removes the page view; the view stays in items for reuse.
		 */
		public void destroyItem(View container, int position,  Object object) {
			((ViewPager) container).removeView(items[position]);
		}

		/**
		 * The position is stored as the tag so getItemPosition can tell which page a view is.
		 */
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(items[position], 0);
			items[position].setTag(position);
			return items[position];
		}

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * The shown page returns POSITION_NONE, so the pager rebuilds it after
         * notifyDataSetChanged, while the other page is kept.
         */
        public int getItemPosition(Object object) {
            View view = (View) object;
            int currentPage = currtItemNum;

            if (currentPage == (Integer) view.getTag()) {
                return POSITION_NONE;
            } else {
                return POSITION_UNCHANGED;
            }
        }
    }

    //回调方法：页面返回后被回调的方法
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes the adapter matching appTabType, which after an item click is that row's tab
        // type, so a changed row state is redrawn.
        if (appTabType.equals("2")) {//2为应用
            appAdapter.notifyDataSetChanged();
        } else {
            appActAdapter.notifyDataSetChanged();
        }
    }


    /**
     * what 0 carries the report response in obj and the points in arg1; what 1 means the report
     * call threw.
     */
    Handler setDownLoadLogInfoHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        // The report's own response and points come with the message. The local
                        // total Cache.INTEGRAL is increased only when that response code is "0000".
                        if (((Map<String, Object>) msg.obj).get("resCode").equals("0000")) {
                            // With Cache.INTEGRAL "120" and arg1 30, the new total is "150".
                            Cache.INTEGRAL = (Integer.parseInt(Cache.INTEGRAL) + msg.arg1) + "";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    showToast("获取流量话费信息失败，请稍后再试");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    //记录APP下载成功情况
    private void setDownLoadLogInfo(final String appName) {
        // The finished app's id and points, taken now: the next progress message overwrites the
        // fields.
        final String appId = this.appId;
        final int appPoints = this.appPoints;
        new Thread() {
            public void run() {
                Message msg = setDownLoadLogInfoHandler.obtainMessage();
                try {
                    // The response is stored in the shared resMap and sent with the message.
                    msg.obj = resMap = appClient.appDownloadLog(appId, appName, Cache.USER_ID, Cache.USER_MDN, appPoints + "");
                    msg.arg1 = appPoints;
                    msg.what = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 1;
                }
                setDownLoadLogInfoHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * The tapped view's tag must be the row's AppInfo, and its parent must hold the row's progress
     * bar.
     */
    public void startDownload(View v) {
        userId = Cache.USER_ID;
        if (Cache.USER_ID == null || Cache.USER_ID.equals("")) {
            try {
                loadCache();
                userId = Cache.USER_ID;
            } catch (Exception e) {
                e.printStackTrace();
                userId = "";
            }
        }
        try {
            AppInfo appInfo = (AppInfo) v.getTag();
            URL url = new URL(appInfo.getAppDownloadUrl());
            // The connection is only used for its URL path; the local file name is the part after
            // the last slash, so ".../files/app.apk" saves to the base path under Download as
            // "app.apk".
            URLConnection c = url.openConnection();
            c.setConnectTimeout(Configuration.getTimeout());
            c.setReadTimeout(Configuration.getTimeout());
            String contentLength = appInfo.getAppSize();
            float len = Float.parseFloat(contentLength);
            // The listed size may be fractional and is truncated: "2048.7" becomes 2048.
            int fileSize = (int) len;

            String path = c.getURL().getPath();
            String fileNa = path.substring(path.lastIndexOf("/") + 1, path.length());
            String localfileStr = Configuration.getBaseFilePath() + "/Download/" + fileNa;
            File f = new File(Configuration.getBaseFilePath() + "/Download");
            // Creates the Download folder when it does not exist yet.
            f.mkdirs();
            int threadcount = 1;//开启下载线程个数
            // An existing Downloader, including one rebuilt at startup, is reused so a paused
            // download resumes.
            Downloader downloader = downloaders.get(appInfo.getAppId());
            if (downloader == null) {
                downloader = new Downloader(appInfo.getAppId(), appInfo.getAppName(), appInfo.getAppType(), appInfo.getAppDownloadUrl(),
                        TimeHelper.getCurrentTime(), localfileStr, threadcount, this, mHandler);
                downloaders.put(appInfo.getAppId(), downloader);
            }
            appInfo.setAppFilePath(localfileStr);
            // A running download is left alone, so a second tap does not start it twice.
            if (!downloader.isdownloading()) {
                LoadInfo loadInfo = downloader.getDownloaderInfors(fileSize);
                showProgress(loadInfo, appInfo.getAppId(), v, appInfo);//显示下载进度
                downloader.download();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the row's bar and AppInfo under the app id and sets the bar from the saved
     * progress, so mHandler can find and update them.
     */
    private void showProgress(LoadInfo loadInfo, String appId, View v, AppInfo appInfo) {
        try {
            RelativeLayout downloadRl = (RelativeLayout) v.getParent();
            ProgressBar bar = (ProgressBar) downloadRl.findViewById(R.id.download_progress_bar);
            bar.setMax(loadInfo.getFileSize());
            bar.setProgress(loadInfo.getComplete());
            ProgressBars.put(appId, bar);
            appMap.put(appId, appInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //删除下载记录
    public void deleteDownload(AppInfo appInfo) {
        userId = Cache.USER_ID;
        if (userId == null || userId.equals("")) {
            try {
                userId = (String) getInitParams().get("user_id");
            } catch (Exception e) {
                e.printStackTrace();
                userId = "";
            }
        }
        DownloadDao dao = new DownloadDao(this);
        dao.delete(userId, appInfo.getAppId());
    }

    /**
     * Pauses the app's Downloader when one exists; a tap for an app with no Downloader does
     * nothing.
     */
    public void pauseDownload(View v) {
        userId = Cache.USER_ID;
        if (userId == null || userId.equals("")) {
            try {
                userId = (String) getInitParams().get("user_id");
            } catch (Exception e) {
                e.printStackTrace();
                userId = "";
            }
        }
        AppInfo appIfo = (AppInfo) v.getTag();
        Downloader downloader = downloaders.get(appIfo.getAppId());
        if (downloader != null) {
            downloader.pause();
        }
    }

    /**
     * Progress messages use what 1, with obj "appId@trueSize", arg1 the bytes just received and
     * arg2 the total completed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 1) {
                    appId = (String) msg.obj;
                    // "42@1048576" yields app id "42" and size "1048576".
                    appId = ((String) msg.obj).substring(0, ((String) msg.obj).indexOf("@"));
                    String fileTrueSize = ((String) msg.obj).substring(((String) msg.obj).indexOf("@") + 1, ((String) msg.obj).length());
                    int length = msg.arg1;
                    int compeleteSize = msg.arg2;

                    ProgressBar bar = ProgressBars.get(appId);
                    AppInfo appInfo = appMap.get(appId);
                    appInfo.setAppSize(fileTrueSize);
                    appInfo.setCompeleteSize(compeleteSize);
                    String appName = appInfo.getAppName();
                    // appPoints is a single shared field, overwritten by each progress message;
                    // setDownLoadLogInfo takes its value before the next one arrives.
                    appPoints = Integer.parseInt(appInfo.getAppPoints());
                    // Progress grows by the increment, so the bar must already hold the resumed
                    // amount set by showProgress.
                    bar.incrementProgressBy(length);
                    // Reaching or passing the maximum counts as finished.
                    if (bar.getProgress() == bar.getMax() || bar.getProgress() > bar.getMax()) {
                        showToast("下载完成！");
                        appInfo.setAppState("3");
                        DownloadDao dao = new DownloadDao(activity);
                        // State "4" in the DAO is what the next list load reads as a finished
                        // download, showing the row as installable.
                        dao.updataInfosState("4", userId, appId);
                        // The bar's grandparent is the row layout that holds the download button,
                        // label and info area.
                        RelativeLayout layout1 = (RelativeLayout) bar.getParent().getParent();
                        RelativeLayout downloadRl = (RelativeLayout) layout1.findViewById(R.id.download_rl);
                        ImageView appDownloadBtn = (ImageView) downloadRl.findViewById(R.id.app_download_btn);
                        TextView appDownloadTV = (TextView) downloadRl.findViewById(R.id.app_download_tv);
                        RelativeLayout appInfoRl = (RelativeLayout) layout1.findViewById(R.id.app_info_rl);
                        appDownloadBtn.setImageResource(R.drawable.icon_app_install);
                        appDownloadTV.setText("安装");
                        // Runs after appPoints was set from this message, so the report carries
                        // this app's points.
                        setDownLoadLogInfo(appName);
                        bar.setVisibility(View.GONE);
                        appInfoRl.setVisibility(View.VISIBLE);
                        // Dropping the Downloader means a later tap for this app builds a new one.
                        downloaders.get(appId).reset();
                        downloaders.remove(appId);
                    }
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
