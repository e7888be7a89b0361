/*
 * Shows the user's points balance and a paged list of points records. AsyGetList fetches one page
 * per run by raising pageIndex and calling IntegralClient.getIntegralList, then adds the rows to
 * dataList, which backs the IntegralAdapter. Further pages load when scrolling stops at the last
 * row or the footer is selected, but only while the footer is attached and no load holds the lock.
 * Pull-to-refresh resets pageIndex and sets rfsflag so that the next result replaces the list.
 */
package com.bribetor.hfyc.ui.integral;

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
import com.bribetor.hfyc.adapter.IntegralAdapter;
import com.bribetor.hfyc.client.sys.IntegralClient;
import com.bribetor.hfyc.ui.BaseActivity;
import com.bribetor.hfyc.ui.market.SysExchangeScoresDetailActivty;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.Constants;
import com.bribetor.hfyc.view.CustomProgressDialog;
import com.bribetor.hfyc.view.PullToRefreshListView;
import com.bribetor.hfyc.view.ViewPagerBannerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IntegralListActivity extends BaseActivity {
	private TextView integral_value, integral_rules;
	private PullToRefreshListView listContainer;
	/**
	 * Kept as one list object that is cleared and refilled, never replaced, because the adapter
	 * holds this same instance and notifyDataSetChanged relies on it.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	/**
	 * Number of the last page requested; doInBackground increments it before the call, so pages
	 * start at 1, e.g. a refresh sets 0 and then asks for page 1, and the next load-more asks for
	 * page 2.
	 */
	private int pageIndex = 0;
	private ViewPagerBannerView.OnItemClickListener bannerItemClickListener;
	private ArrayList<Map<String, Object>> resList;
	private Map<String, Object> resInfo;
	private ArrayList<String> lastTenResList;
	private LinearLayout list_footer;
	private ProgressBar footProcess;
	private TextView footText;
	private int flag = 0;
	private IntegralAdapter apapter;
	/**
	 * True from onPreExecute until the finally block of onPostExecute; the scroll and selection
	 * triggers check it so a second page load is not started while one is running.
	 */
	private Boolean locked = false;
	/**
	 * Set to 1 by pull-to-refresh so onPostExecute clears dataList before adding the new first
	 * page; the load-more paths set it back to 0 after starting their task.
	 */
	private int rfsflag = 0;
	private boolean pageClicked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral_list);
		activity = this;
		Constants.indexStr = "3";
		initView();
	}

	private void initView() {
		initTopPanel(R.id.topPanel, "我的积分", Constants.RIGHT_TYPE_HIDDEN, Constants.LEFT_TYPE_BACK);
		// If the user id or points balance is missing from Cache, loadCache runs before the views
		// below read those values.
		if (Cache.USER_ID == null || Cache.USER_ID.equals("") || Cache.INTEGRAL == null) {
			loadCache();
		}

		integral_value = (TextView) findViewById(R.id.integral_value);
		integral_rules = (TextView) findViewById(R.id.integral_rules);
		integral_rules.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent activityIntent = new Intent(activity, SysExchangeScoresDetailActivty.class);
				activity.startActivity(activityIntent);
			}
		});
		integral_value.setText(Cache.INTEGRAL);
		// Inflated once and then added or removed as needed; while it is attached, more pages are
		// assumed to exist.
		list_footer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.list_footer, null);
		// The loading row inside the footer starts hidden and is made visible by
		// loadRemnantListItem while a further page is fetched.
		loading = (LinearLayout) list_footer.findViewById(R.id.loading);
		loading.setVisibility(View.GONE);

		resList = new ArrayList<Map<String, Object>>();
		lastTenResList = new ArrayList<String>();

		listContainer = (PullToRefreshListView) findViewById(R.id.activityList);
		listContainer.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getLastVisiblePosition and getCount both count every row of the list, so this
				// fires only when scrolling comes to rest with the final row, the footer when
				// attached, on screen.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1 && !locked) {
					loadRemnantListItem();// 加载剩余列表数据
					rfsflag = 0;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		listContainer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (list_footer == view) {
					if (!locked) {
						loadRemnantListItem();// 加载剩余列表数据
						rfsflag = 0;
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		listContainer.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listContainer.removeFooterView(list_footer);// 防止快速下拉时加载更多的LOADING状态没有释放
				updateViews();
				rfsflag = 1;// 标记是否是刷新页面
				pageIndex = 0;// 重置当前页为第一页
				new AsyGetList().execute("");
			}
		});
		// 加载首次初始化项目
		new AsyGetList().execute("");
	}

	/**
	 * Adds the footer only when none is attached, so repeated calls never stack duplicate footers.
	 */
	private void updateViews() {
		if (listContainer.getFooterViewsCount() == 0)
			listContainer.addFooterView(list_footer);
	}

	/**
	 * 获取积分记录列表(分页获取)
	 */
	private class AsyGetList extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Any earlier dialog is dismissed before a new one is shown, so progressDialog only
			// ever refers to the dialog currently on screen.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = CustomProgressDialog.show(activity, "", "正在加载积分记录,请稍候...", true);
			locked = true;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				pageIndex++;
				IntegralClient integralClient = new IntegralClient();
				resInfo = integralClient.getIntegralList(String.valueOf(pageIndex), String.valueOf(PAGE_SIZE),
						Cache.USER_MDN, Cache.USER_ID);
			} catch (Exception e) {
				e.printStackTrace();
				return "0001";// 失败
			}
			return "0000";// 成功
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			try {
				if (result.equals("0000")) {
					if (resInfo != null && "0000".equals(resInfo.get("resCode"))) {
						// This page's rows are read from the "userJifenList" entry of the reply.
						List<Map<String, Object>> resultList = ((List<Map<String, Object>>) resInfo
								.get("userJifenList"));
						// On refresh the earlier pages are dropped; the adapter keeps the same
						// dataList, so notifyDataSetChanged shows the new content.
						if (rfsflag == 1) {
							dataList.clear();
						}
						// When pageClicked is set, the fetched page replaces everything in
						// dataList instead of being appended, and the flag is cleared.
						if (pageClicked) {
							pageClicked = false;
							dataList.clear();
							dataList.addAll(resultList);
						} else {
							dataList.addAll(resultList);
						}
						// The first successful load creates the adapter over dataList, and later
						// loads only notify it.
						if (apapter == null) {
							apapter = new IntegralAdapter(context, dataList);
							listContainer.setAdapter(apapter);
						} else {
							apapter.notifyDataSetChanged();
						}

						// A page with at least PAGE_SIZE rows suggests more remain, so the footer
						// stays; a shorter page removes it, which also stops loadRemnantListItem
						// from requesting more.
						if (resultList != null && resultList.size() >= PAGE_SIZE) {
							updateViews();
						} else {
							listContainer.removeFooterView(list_footer);
						}

					} else if (resInfo != null && resInfo.get("resMsg") != null) {
						resInfo.get("resMsg");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs after success, failure or exception alike, so the lock is released and both
				// the refresh header and the dialog are cleared.
				locked = false;
				listContainer.onRefreshComplete();
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	/**
	 * 滑至最后一个Item又余下数据时,加载数据
	 */
	private void loadRemnantListItem() {
		// With no footer attached, the last page came back short, so no further request is made.
		if (listContainer.getFooterViewsCount() != 0) {
			loading.setVisibility(View.VISIBLE);
			new AsyGetList().execute("");
		}
	}

	/**
	 * Ends the pull-to-refresh state when it receives a message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message m) {
			listContainer.onRefreshComplete();
		};
	};
}
