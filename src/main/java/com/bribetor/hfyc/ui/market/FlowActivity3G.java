/*
 * Lists the class "1" flow packages in a pull-to-refresh list. AsyGetList starts when the screen
 * opens, on pull-to-refresh, and when the user reaches the footer while no load is running. Each
 * run locks and fetches the list for the cached user, then on the UI thread rebuilds temp, which
 * the adapter shares, and sets the footer and empty-image visibility. The footer, and with it the
 * load-more path, is present only while a refresh runs or after a response of 100 or more rows.
 * Back opens the home screen without finishing this screen.
 */
package com.bribetor.hfyc.ui.market;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.adapter.Flow3GListAdapter;
import com.bribetor.hfyc.client.sys.FlowClient;
import com.bribetor.hfyc.ui.BaseActivity;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.view.CustomProgressDialog;
import com.bribetor.hfyc.view.PullToRefreshListView;
import com.bribetor.hfyc.view.ViewPagerBannerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 流量充值列表
 */
public class FlowActivity3G extends BaseActivity {
	
	private PullToRefreshListView listContainer;	//自定义列表控件
	private ProgressBar footProcess;
	private ImageView nodata;
	private Flow3GListAdapter apapter;//自定义适配器
	private int pageIndex = 0;
	private int flag = 0;
	private Boolean locked = false;//锁，判断是否自动加载更多
	private int rfsflag = 0;//刷新标记0:不刷新,1:刷新数据
	/**
	 * Set by loadRemnantListItem: the sub list is not paged, so a load-more fetches the whole list
	 * again and it replaces the rows.
	 */
	private boolean clearOnNextLoad = false;
	private LinearLayout list_footer;
	@SuppressWarnings("unused")
	private ArrayList<Map<String, Object>> resList;//流量兑换查询列表项
	private TextView footText;
	/*
	 * 轮播控件所需成员
	 */
	private ViewPagerBannerView.OnItemClickListener bannerItemClickListener;
	private ArrayList<String> lastTenResList;	
	private Map<String, Object> resInfo;
	/**
	 * Shared with the adapter, so onPostExecute edits it in place and calls notifyDataSetChanged
	 * instead of building a new adapter.
	 */
	private List<Map<String,Object>> temp = new ArrayList<Map<String,Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flow_3g_list);
		activity=this;
		this.initView();
	}
	

	private void initView(){
		resList = new ArrayList<Map<String, Object>>();
		lastTenResList = new ArrayList<String>();
		nodata = (ImageView)findViewById(R.id.nodata);
		listContainer = (PullToRefreshListView)findViewById(R.id.activityList);
		list_footer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		// loading lives inside the footer; loadRemnantListItem shows it and onPostExecute's
		// finally block hides it.
		loading = (LinearLayout) list_footer.findViewById(R.id.loading);
		this.nodata.setVisibility(View.GONE);
		listContainer.setVisibility(View.VISIBLE);
		listContainer.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when scrolling stops with the last list position visible, which is
				// where the footer sits when it is attached.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE 
						&& view.getLastVisiblePosition() == view.getCount()-1) {
					// The lock stops a second request while one is in flight.
					if (!locked){
						loadRemnantListItem();
						// Reset after the load starts; onPostExecute runs later, so it still sees
						// 0, and clearOnNextLoad makes the whole list replace the rows.
						rfsflag = 0;
					}
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			}
		});
		// Selecting the footer, for example by keyboard focus, takes the same load-more path as
		// scrolling to it.
		listContainer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {//选中列表底部时也可自动加载
				if (list_footer == view) {
					if(!locked){
						loadRemnantListItem();
						rfsflag = 0;
					}
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {					
			}
		});		
		listContainer.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				listContainer.removeFooterView(list_footer);
				updateViews();
				// rfsflag = 1 makes onPostExecute clear the rows, and re-adding the footer keeps
				// exactly one attached during the refresh.
				rfsflag = 1;
				pageIndex = 0;
				new AsyGetList().execute("");
			}
		});

		new AsyGetList().execute("");
	}
	

	private void updateViews(){
		if (listContainer.getFooterViewsCount() == 0)
			listContainer.addFooterView(list_footer);			
	}
	private void loadRemnantListItem() {
		// With no footer attached nothing loads. For example, after a 40-row response the footer
		// was removed, so reaching the end does nothing.
		if (listContainer.getFooterViewsCount() != 0){
			loading.setVisibility(View.VISIBLE);
			clearOnNextLoad = true;
			new AsyGetList().execute("");
		}
	}

	private class AsyGetList extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {			
			super.onPreExecute();
			// The previous dialog is dismissed first, so overlapping loads leave only one on
			// screen.
			if (progressDialog != null)
				progressDialog.dismiss();
			progressDialog = CustomProgressDialog.show(activity, "",
					"正在加载流量包信息,请稍候...", true);
            locked = true;
		}
		@Override
		protected String doInBackground(String... params) {
			// Stays "0001" if the request throws; onPostExecute then skips all list updates, but
			// its finally block still unlocks.
			String flag = "0001";
			try {
				FlowClient flowClient = new FlowClient();
				// The class is always "1"; no paging value is sent, so each load returns the same
				// list, which replaces the rows.
				resInfo = flowClient.getFlowPackageSubList("1", Cache.USER_MDN,Cache.USER_ID);
				
										
				flag = "0000";
			} catch (Exception e) {				
				e.printStackTrace();
			}
			return flag;
		}
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if(result.equals("0000")){
					if(resInfo!=null&&"0000".equals(resInfo.get("resCode"))){
						List<Map<String,Object>> resultList = (List<Map<String,Object>>) resInfo.get("flowPackageList");
						if(resultList == null){
							resultList = new ArrayList<Map<String,Object>>();
						}
						// After either flag the rows equal the response alone: with 120 rows
						// shown, a load-more returning 120 gives 120, not 240. Plain appending
						// applies only when neither flag is set, as on the first load into the
						// empty temp.
						if(rfsflag == 1){
							temp.clear();
						}
						if(clearOnNextLoad){
							clearOnNextLoad = false;
							temp.clear();
							temp.addAll(resultList);
						} else {
							temp.addAll(resultList);
						}
						if(apapter == null){
							apapter = new Flow3GListAdapter(context, temp);
							listContainer.setAdapter(apapter);
						}else{
							apapter.notifyDataSetChanged();
						}
						// 100 is the threshold: 100 or more rows keep the load-more footer, and
						// fewer rows remove it.
						if(resultList!=null && resultList.size()>=100){
							updateViews();
						}else{
							listContainer.removeFooterView(list_footer);
						}
						// An empty response shows the no-data image and hides the list, whatever
						// temp held before.
						if(resultList!=null && resultList.size()>0){
							nodata.setVisibility(View.GONE);
							listContainer.setVisibility(View.VISIBLE);
						}else{
							nodata.setVisibility(View.VISIBLE);
							listContainer.setVisibility(View.GONE);
						}
					}else{
						if(resInfo!=null&&resInfo.get("resMsg")!=null){
							resInfo.get("resMsg");
						}
					}				
				}
			} catch (Exception e) {				
				e.printStackTrace();
			}finally{
				// Runs on success and failure alike, so the lock, the footer spinner, the refresh
				// header and the dialog are reset every time.
				locked = false;
				loading.setVisibility(View.INVISIBLE);
				listContainer.onRefreshComplete();
				if (progressDialog != null)
					progressDialog.dismiss();	
			}
		}				
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			listContainer.onRefreshComplete();
		}
	};
	
	
	/**
	 * 监听返回主界面
	 */
	@Override
	public void onBackPressed() {
		// super is not called, so this screen is not finished and stays behind the home screen.
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
	}

}
