/*
 * Shows the activity list as a standalone screen and loads its first page as soon as the views are
 * set up. AsyGetList fetches pages from ActivityClient and either appends them or, after
 * pull-to-refresh, replaces the rows. A footer row marks that more pages may exist and is removed
 * when a short page arrives. Row taps open a url or fetched content in WebAppActivity. The
 * listeners and the task coordinate through pageNum, locked, rfsflag and dataList.
 */
package com.bribetor.hfyc.ui.find;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.adapter.ActListAdapter;
import com.bribetor.hfyc.client.sys.ActivityClient;
import com.bribetor.hfyc.ui.BaseActivity;
import com.bribetor.hfyc.ui.WebAppActivity;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.Constants;
import com.bribetor.hfyc.utils.StringHelper;
import com.bribetor.hfyc.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 活动列表
 */
public class ActListActivity extends BaseActivity {
	private ActListAdapter apapter;
	private ProgressBar footProcess;
	private TextView footText;
	private PullToRefreshListView listContainer;
	private LinearLayout list_footer;

	private Map<String, Object> resInfo;

	/** 缓存List */
	List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	/**
	 * Number of the last page loaded. It is reset to 0 by refresh and rolled back when a request
	 * fails.
	 */
	private int pageNum = 0;
	private int flag = 0;
	/**
	 * Held true while an AsyGetList runs so scroll and footer selection cannot start an
	 * overlapping load.
	 */
	private Boolean locked = false;
	/**
	 * 当前页面刷新是否清除上一个页面缓存标识 1 上一页缓存失效 ；0 不清除
	 */
	private int rfsflag = 0;
	/** 页面是否被点击过 */
	private boolean pageClicked = false;
	private Map<String, Object> activityInfo = new HashMap<String, Object>();

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			listContainer.onRefreshComplete();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_act);
		// activity and loading are not declared here and are inherited fields.
		activity = this;
		initView();
	}

	private void initView() {
		initTopPanel(R.id.topPanel, "限时活动", Constants.RIGHT_TYPE_HIDDEN, Constants.LEFT_TYPE_NOMAL);
		// The footer has no parent at inflation; it is attached and detached through addFooterView
		// and removeFooterView as pages arrive.
		list_footer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		loading = (LinearLayout) list_footer.findViewById(R.id.loading);
		footText = (TextView) list_footer.findViewById(R.id.foottext);
		footProcess = (ProgressBar) list_footer.findViewById(R.id.footprogress);
		listContainer = (PullToRefreshListView) this.findViewById(R.id.act_list);
		listContainer.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Triggers when the list comes to rest with its final row, header and footer
				// counted, on screen.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					// 滚动到最后一行时上拉加载更多
					if (!locked) {
						loadRemnantListItem();
						// Reset to append mode; the task reads it only in onPostExecute, after
						// this assignment has run.
						rfsflag = 0;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		// 下拉刷新
		listContainer
				.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {

					public void onRefresh() {
						// Detach then attach keeps a single footer so paging works after refresh;
						// pageNum 0 and rfsflag 1 make the task fetch page 1 and replace the list.
						listContainer.removeFooterView(list_footer);
						updateViews();
						rfsflag = 1;// 刷新列表清除上次缓存
						pageNum = 0;
						new AsyGetList().execute("");
					}
				});

		listContainer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Keyboard or trackball selection of the footer loads the next page like scrolling
				// does.
				if (list_footer == view) {
					if (!locked) {
						loadRemnantListItem();
						rfsflag = 0;
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		listContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showToast("点击了第" + position + "个子项");
				// The list position is one higher than the dataList index, so position 3 maps to
				// index 2.
				Map<String, Object> dataTemp = dataList.get(position - 1);
				// Rows of type "1" open their url with userId, UserMDN and activityId appended
				// after '?' or '&', depending on whether the url already has a query; other rows
				// fetch their content.
				if (dataTemp != null && dataTemp.get("type") != null
						&& dataTemp.get("type").equals("1")) {
					String sUrl = dataTemp.get("url") + "";
					String sParam = "userId=" + Cache.USER_ID + "&UserMDN="
							+ Cache.USER_MDN + "&activityId="
							+ dataTemp.get("activityId");
					if (sUrl.contains("?")) {
						sUrl = sUrl + "&" + sParam;
					} else {
						sUrl = sUrl + "?" + sParam;
					}
					Intent intent = new Intent();
					intent.setClass(ActListActivity.this, WebAppActivity.class);
					intent.putExtra("url", sUrl);
					startActivity(intent);
				} else {
					getContentAndreturn(dataTemp.get("activityId") + "");
				}
			}
		});
		// Requests page 1 right after the listeners are attached.
		new AsyGetList().execute("");
	}

	/**
	 * 获取活动详情并交由handler处理
	 * 
	 * @param activityId
	 */
	private void getContentAndreturn(final String activityId) {
		// Fetches the details off the main thread and stores them in activityInfo, then sends what
		// 0 on success or 1 on failure to getContentHandler.
		new Thread() {
			public void run() {
				Message msg = getContentHandler.obtainMessage();
				try {
					ActivityClient activityClient = new ActivityClient();
					activityInfo = activityClient.getActivityInfo(activityId);
					msg.what = 0;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				getContentHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 业务办理处理
	 */
	Handler getContentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Opens WebAppActivity with the content only when it is not blank; otherwise a
				// successful fetch does nothing.
				if (activityInfo != null
						&& StringHelper.isNotBlank(activityInfo.get("content")
								+ "")) {
					Intent intent = new Intent();
					intent.setClass(ActListActivity.this, WebAppActivity.class);
					intent.putExtra("content", activityInfo.get("content") + "");
					startActivity(intent);
				}
				break;
			case 1:
				// 处理业务失败
				showToast("获取活动详细信息失败，请稍后再试");
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void updateViews() {
		listContainer.addFooterView(list_footer);
	}

	/**
	 * 加载剩余的服务，仅在底部栏存在时加载下一页
	 */
	private void loadRemnantListItem() {
		// The footer stays attached only while the pages returned have been full, so its absence
		// stops further requests.
		if (listContainer.getFooterViewsCount() != 0)
		{
			loading.setVisibility(View.VISIBLE);
			// 异步线程任务开始
			new AsyGetList().execute("");
		}
	}

	private class AsyGetList extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			locked = true;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			try {
				// Incremented before the request so it names the page being asked for; the catch
				// block undoes this so the next attempt asks for the same page.
				pageNum = pageNum + 1;
				ActivityClient activityClient = new ActivityClient();
				resInfo = activityClient.getActivityList(pageNum, PAGE_SIZE);
				result = "0000";
			} catch (Exception e) {
				e.printStackTrace();
				// 请求失败，下次仍加载这一页
				pageNum = pageNum - 1;
				result = "0001";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// The task result only says the call returned; resCode in the response decides
				// whether the rows are used.
				if (result.equals("0000")) {
					if (resInfo != null
							&& "0000".equals(resInfo.get("resCode"))) {
						List<Map<String, Object>> resultList = (List<Map<String, Object>>) resInfo
								.get("activityList");
						// After a refresh, the old rows are cleared so page 1 starts the list
						// again.
						if (rfsflag == 1) {
							dataList.clear();
						}
						// 判断是否是点击某各页面后又重新点击当前页面
						if (pageClicked) {
							pageClicked = false;
							dataList.clear();
							dataList.addAll(resultList);
						} else {
							dataList.addAll(resultList);
						}
						// 是否需要初始化List
						if (apapter == null) {
							apapter = new ActListAdapter(context, dataList);
							listContainer.setAdapter(apapter);
						} else {
							apapter.notifyDataSetChanged();
						}
						// Fewer than PAGE_SIZE rows, or none, ends paging by removing the footer;
						// a full page makes sure exactly one footer is attached.
						if (resultList == null
								|| resultList.size() < PAGE_SIZE) {// 判断是否加载底部栏
							listContainer.removeFooterView(list_footer);// 不足一页则没有下一页了，删除底部栏
						} else if (listContainer.getFooterViewsCount() == 0) {// 底部栏只加一次
							updateViews();
						}
					} else if (resInfo != null && resInfo.get("resMsg") != null) {
						resInfo.get("resMsg");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Always unlocks loading and stops the refresh animation, whatever the outcome.
				locked = false;
				listContainer.onRefreshComplete();
			}
		}

	}
}
