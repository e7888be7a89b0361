/*
 * Lists flow packages for one class in a pull-to-refresh list. initView reads the class from the
 * launching intent, binds the views, registers the refresh listener and starts AsyGetList. Each
 * AsyGetList run locks and shows a dialog, then fetches the package list for that class and the
 * cached user. On the UI thread it merges the rows into temp, which the adapter holds, and sets
 * the footer and empty-image visibility. Pressing back twice within two seconds goes to the home
 * screen and ends the process.
 */
package com.bribetor.hfyc.ui.market;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.adapter.FlowListAdapter;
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
 * 流量兑换列表
 */
public class FlowActivity extends BaseActivity {
	
	private PullToRefreshListView listContainer;	
	private ProgressBar footProcess;
	private ImageView nodata;
	private FlowListAdapter apapter;
	/**
	 * Incremented on every fetch and reset to 0 on refresh; the request itself is not given this
	 * value.
	 */
	private int pageIndex = 0;
	private int flag = 0;
	private Boolean locked = false;
	/**
	 * Set to 1 by pull-to-refresh so onPostExecute clears temp before adding the response, making
	 * the new rows replace the old ones.
	 */
	private int rfsflag = 0;
	private boolean clearOnNextLoad = false;
	private LinearLayout list_footer;
	private ArrayList<Map<String, Object>> resList;	
	private TextView footText;
	/*
	 * 轮播控件所需成员
	 */
	private ViewPagerBannerView.OnItemClickListener bannerItemClickListener;
	private ArrayList<String> lastTenResList;	
	private Map<String, Object> resInfo;
	/**
	 * The same list object the adapter wraps, so rows added or removed here appear after
	 * notifyDataSetChanged.
	 */
	private List<Map<String,Object>> temp = new ArrayList<Map<String,Object>>();;
	
	private String flowclasss = "1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flow_list);
		activity=this;
		this.initView();
	}
	

	private void initView(){
		Intent it = getIntent();
		Bundle data = it.getExtras();
		// Any serializable value works, since only its toString is kept; with no extra the class
		// stays "1".
		if(data!=null && data.getSerializable("flowclasss")!=null){
			flowclasss = data.getSerializable("flowclasss").toString();
		}
		resList = new ArrayList<Map<String, Object>>();
		lastTenResList = new ArrayList<String>();
		nodata = (ImageView)findViewById(R.id.nodata);
		listContainer = (PullToRefreshListView)findViewById(R.id.activityList);
		list_footer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		this.nodata.setVisibility(View.GONE);
		listContainer.setVisibility(View.VISIBLE);

		// Removing and then re-adding the footer leaves exactly one footer attached while the
		// refresh runs.
		listContainer.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				listContainer.removeFooterView(list_footer);
				updateViews();
				rfsflag = 1;
				pageIndex = 0;
				new AsyGetList().execute("");
			}
		});

		new AsyGetList().execute("");
	}
	
	public void onHiddenChanged(boolean hidden) {
		if(!hidden){
			try{
				// The footer is removed only when the list already has an adapter; updateViews
				// then re-adds a single footer before the list scrolls to the top.
				if(listContainer.getFooterViewsCount()>0 && listContainer.getAdapter()!=null){
					listContainer.removeFooterView(list_footer);	
				}
			}catch(Exception e){
				e.printStackTrace();
			}			
			updateViews();
			listContainer.setSelection(0);//跳到第一行
		}
	}

	private void updateViews(){
		if (list_footer != null && listContainer.getFooterViewsCount() == 0){
			listContainer.addFooterView(list_footer);			
		}		
	}
	private void loadRemnantListItem() {
		if (listContainer.getFooterViewsCount() != 0){
			loading.setVisibility(View.VISIBLE);
			new AsyGetList().execute("");
		}
	}

	private class AsyGetList extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {			
			super.onPreExecute();
			if (progressDialog != null)
				progressDialog.dismiss();
			progressDialog = CustomProgressDialog.show(activity, "",
					"正在加载流量包信息,请稍候...", true);
            locked = true;
		}
		@Override
		protected String doInBackground(String... params) {
			String flag = "0001";
			try {
				pageIndex++;
				FlowClient flowClient = new FlowClient();
				// resInfo is a field written here on the background thread and read in
				// onPostExecute. On an exception it keeps its previous value, but the flag stays
				// "0001", so no rows change.
				resInfo = flowClient.getFlowPackageSubList(flowclasss, Cache.USER_MDN,Cache.USER_ID);									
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
						// Either flag empties temp first; otherwise rows are appended. Example:
						// with 3 rows shown, a refresh returning 5 gives 5 rows, while a plain
						// load returning 5 gives 8.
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
							apapter = new FlowListAdapter(context, temp);
							listContainer.setAdapter(apapter);
						}else{
							apapter.notifyDataSetChanged();
						}
						// The footer is kept only for a response of 100 or more rows; for example,
						// 100 keeps it and 99 removes it.
						if(resultList!=null && resultList.size()>=100){
							updateViews();
						}else{
							listContainer.removeFooterView(list_footer);
						}
						// This tests the response, not temp, so an empty response hides the list
						// even when appended rows remain in temp.
						if(resultList!=null && resultList.size()>0){
							nodata.setVisibility(View.GONE);
							listContainer.setVisibility(View.VISIBLE);
						}else{
							// An empty page shows the no-data image and hides the list.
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
				// Runs even when parsing throws, so the lock, the refresh header and the dialog
				// are reset in every case.
				locked = false;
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
		exit();
	}
	
	boolean isExit;
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};
	/**
	 * The first press sets isExit and posts a message after 2000 ms that clears it; a second press
	 * before then opens the home screen and calls System.exit(0).
	 */
	@Override
	protected void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(),"再按一次退出程序", Toast.LENGTH_SHORT).show();
			// 利用handler延迟发送更改状态信息
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			 //返回桌面
			  Intent intent = new Intent(Intent.ACTION_MAIN);
	          intent.addCategory(Intent.CATEGORY_HOME);
	          startActivity(intent);
	          System.exit(0);
		}
	}

}
