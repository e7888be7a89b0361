/*
 * Shows two tabs of downloadable apps in a ViewPager, each tab a ListView filled page by page from
 * AppClient. The radio buttons and swipes both set currtItemNum; a tab whose page counter is still
 * zero starts its first load when it is selected. APPListAsync records the tab and server type on
 * the UI thread, fetches and maps rows in the background, and merges each app's local install and
 * download state. On the UI thread it then appends the rows, binds an adapter on the first page
 * and sets up listeners that load the next page when the footer row is reached. The shared locked
 * flag keeps these listeners from starting a load while another is running.
 */
package com.bribetor.hfyc.ui.index;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.adapter.AppActAdapter;
import com.bribetor.hfyc.client.sys.AppClient;
import com.bribetor.hfyc.dao.DownloadDao;
import com.bribetor.hfyc.model.AppInfo;
import com.bribetor.hfyc.model.DownloadInfo;
import com.bribetor.hfyc.ui.BaseActivity;
import com.bribetor.hfyc.ui.WebAppActivity;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.Constants;
import com.bribetor.hfyc.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用下载类型列表
 */
public class AppTypeListActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	/** app列表*/
	private ViewPager appListViewPager;
	/** app列表Item*/
	private ViewGroup[] items;
	/** 应用列表listviews*/
	private ViewGroup[] listViews;
	/** 分页的页码 */
	private int[] pageNums;
	/** 列表数据 */
	private List<AppInfo>[] datas;
	/** 应用类型-视频：RadioButton*/
	private RadioButton appVideoRB;
	/** 应用类型-阅读：RadioButton*/
	private RadioButton appReadRB;
	/** 标记当前page position */
	private int currtItemNum;
	
	/**
	 * Size of the most recent batch only, compared with PAGE_SIZE to decide whether the load-more
	 * footer should be removed.
	 */
	private int currtAppListSize;//当前AppList的大小
	/** 载入更多的标记 */
	private Boolean locked = false;

	/**
	 * One footer layout shared by both tabs; updateViews adds it to a tab's ListView when that
	 * tab's first page arrives.
	 */
	private LinearLayout listFooterLL;
	
	/**
	 * Server type "1" or "2": set to currtItemNum+1 when a load starts, overwritten by a row click
	 * with that row's type, and read by onActivityResult to choose which adapter to refresh.
	 */
	private String appTabType;
	
	private Map<String, Object> dataMap = new HashMap<String, Object>();
	/**
	 * Adapter for type "1" (tab 0), created when that tab's first page arrives.
	 */
	private AppActAdapter appActAdapter;
	/**
	 * Adapter for type "2" (tab 1), created the same way.
	 */
	private AppActAdapter qhActAdapter;
	/**
	 * Used from the background thread of APPListAsync.
	 */
	private AppClient appClient = new AppClient();
	
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Context later used for the progress dialog and DownloadDao.
		activity = this;
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_app_download);
		initLayout();
	}
	
	/**
	 * 初始化布局
	 */
	@SuppressWarnings("unchecked")
	private void initLayout() {
		initTopPanel(R.id.topPanel, "抢流量",Constants.RIGHT_TYPE_HIDDEN,Constants.LEFT_TYPE_NOMAL);
		appListViewPager = (ViewPager) findViewById(R.id.app_viewPager);
		appVideoRB = (RadioButton) findViewById(R.id.app_video_rb);
		appReadRB = (RadioButton) findViewById(R.id.app_read_rb);
		
		// All four arrays hold two slots, matching the two radio buttons and the bound checked in
		// setCurView.
		items = new RelativeLayout[2];
		listViews = new ListView[2];
		pageNums = new int[2];
		datas = new List[2];
		for(int i=0;i<items.length;i++){
			//tab item容器
			RelativeLayout item = new RelativeLayout(context);
			items[i] = item;
			// Inflated without a parent; its layout params come from addView with LP_FW below.
			RelativeLayout appListViewRl=(RelativeLayout) LayoutInflater.from(context).inflate(R.layout.app_list_layout,null);
			ListView listView = (ListView)appListViewRl.findViewById(R.id.app_listView);
			listViews[i] = listView;
			items[i].addView(appListViewRl, LP_FW);
			//初始化页码从0开始
			pageNums[i] = 0;
			// Each tab starts empty; its first batch replaces this list in onPostExecute.
			List<AppInfo> dataList = new ArrayList<AppInfo>();
			datas[i] = dataList;
		}

		//初始化适配加载更多布局
		listFooterLL = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		// The spinner row inside the footer, hidden until loadRemnantListItem shows it.
		loading = (LinearLayout) listFooterLL.findViewById(R.id.loading);
		loading.setVisibility(View.GONE); 
		
		PagerAdapter viewPageAdapter = new MyAdapter();
		appListViewPager.setAdapter(viewPageAdapter);
		appListViewPager.setOnPageChangeListener(this);
		
		//默认选中的页
    	setCurView(0);
    	// Page 0 is already current, so selecting it does not reach onPageSelected; tab 0's first
    	// load is started directly below instead.
    	currtItemNum = 0;
    	appVideoRB.setChecked(true);
    	
    	// The argument is ignored by doInBackground.
    	new APPListAsync().execute("");
    	
		appVideoRB.setOnClickListener(new MyOnClickListener(0)); 
		appReadRB.setOnClickListener(new MyOnClickListener(1)); 
	}
	
	/**
	 * 点击按钮选择项
	 */
	public class MyOnClickListener implements View.OnClickListener  {
		
		private int position = 0; 
		
		/**
		 * Each button carries a fixed tab index; the pager move it triggers reaches
		 * onPageSelected, which loads the tab if needed.
		 */
		public MyOnClickListener(int i) { 
	         position = i; 
	     } 
	     
		@Override 
		public void onClick(View v) { 
			//点击按钮后跳转到相应page
			currtItemNum = position;
	        setCurView(currtItemNum);
		} 

		
	}
	
	/**
	 * 选择选中项，手指滑动后的操作
	 * @param pos
	 */
    private void setCurView(int pos)  
    {  
        // Positions outside the two tabs are ignored.
        if (pos < 0 || pos >= 2) {  
        	return;  
        }  
        appListViewPager.setCurrentItem(pos,true);  
    }  
	
    /**
	 * Page适配事件
	 */
	public class MyAdapter extends PagerAdapter {
		/**
		 * 计算childview 的个数
		 */
		@Override
		public int getCount() {
			return items.length;
		}

		/**
		 * 判断view和key关系
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * 删除position的view
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(items[position]);
		}

		/**
		 * 将position的view进行实例化
		 */
		@Override
		public Object instantiateItem(View container, final int position) {
			((ViewPager) container).addView(items[position], 0);
			// The tag holds the page index that getItemPosition compares with currtItemNum.
			items[position].setTag(position);
			return items[position];
		}

		/**
		 * 通知更新适配器
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		/**
		 * 获取item的位置
		 */
		@Override
  		public int getItemPosition(Object object) {
  			// Returning POSITION_NONE for the current page makes the pager remove and re-add it on
  			// notifyDataSetChanged, while the other page stays. Example: currtItemNum 1 and tag 1
  			// give POSITION_NONE; tag 0 gives POSITION_UNCHANGED.
  			View view = (View) object;
  			int currentPage = currtItemNum;
  			if (currentPage == ( (Integer) view.getTag())) {
  				return POSITION_NONE;
  			} else {
  				return POSITION_UNCHANGED;
  			}
  		}
	}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			//viewpage切换监听
			if(position==0){
				// Keeps the radio buttons in step when the user swipes instead of tapping.
				appVideoRB.setChecked(true);
			}else if(position==1){
				appReadRB.setChecked(true);
			}
			currtItemNum = position;
			getFirstData();
		}
		
		/**
		 * 当切换页时的首次事件
		 */
		private void getFirstData() {
			setCurView(currtItemNum);
	    	// A zero counter means the tab has no successful page yet; after a failed first load
	    	// the counter is back at 0, so revisiting the tab retries.
	    	if(pageNums[currtItemNum] == 0){
	    		new APPListAsync().execute("");
	    	}
		}
		
		
		/**
	     * 绑定索引
	     */
	    private void updateViews(int tab) {
	    	((ListView)listViews[tab]).addFooterView(listFooterLL); 
	    }
	    
	    /**
		 * 加载剩余数据
		 */
		private void loadRemnantListItem() {
			// The footer is present only while more pages may exist; once a short batch removes
			// it, scrolling no longer starts loads.
			if(((ListView)listViews[currtItemNum]).getFooterViewsCount() != 0) {
				loading.setVisibility(View.VISIBLE); //显示底部布局：正在加载
				new APPListAsync().execute(""); 
			}
		}
		
		/**
		 * <p>Description:</p>APP列表异步处理
		 *
		 */
		private class APPListAsync extends AsyncTask<String, Integer, Boolean> {
			/** The tab and its server type, taken on the UI thread when the load starts, and the
			 * rows it fetched; the user may switch tabs while it runs. */
			private int tab;
			private String type;
			private List<AppInfo> appList;
			/** 异步执行之前 **/
			@Override
			protected void onPreExecute() {
				// Set on the UI thread before the background work starts, so the scroll and
				// selection listeners skip new loads meanwhile.
				locked = true;
				// The modal dialog is shown only for a tab's first page; later pages use the
				// footer spinner.
				if(pageNums[currtItemNum] == 0){
					if(progressDialog != null) {
						progressDialog.dismiss();
					}
					progressDialog =  CustomProgressDialog.show(activity, "", "正在加载应用列表,请稍候...", true);
				}
				// Tab 0 maps to type "1", tab 1 to type "2".
				appTabType = (currtItemNum+1)+"";
				tab = currtItemNum;
				type = appTabType;
			}

			/** 开始异步执行 **/
			@Override
			protected Boolean doInBackground(String... args) {
				boolean b = true;
				// The page counter goes up before the request; onPostExecute takes it back on
				// failure, so the next load, or getFirstData after a failed first page, asks again.
				pageNums[tab]++;
				try {
					// Because of the increment above, a tab's first request asks for page 1.
					resMap = appClient.getAppList(type, pageNums[tab], PAGE_SIZE);
					// Only resCode "0000" counts as success; any other code, a null map or a
					// thrown exception returns false.
					if (resMap != null && resMap.get("resCode").equals("0000")) {
						@SuppressWarnings("unchecked")
						List<Map<String,Object>> tempList = (List<Map<String,Object>>) resMap.get("appList");
						// Created even when the server sends no rows, so onPostExecute sees a size
						// of 0 and removes the footer.
						appList = new ArrayList<AppInfo>();
						if(tempList != null && tempList.size()>0) {
							for (Map<String,Object> item : tempList) {
								AppInfo app = new AppInfo();
								// Concatenation turns a missing key into the string "null".
								app.setAppId("" + item.get("appId"));
								app.setAppName("" + item.get("appName"));
								app.setAppPoints("" + item.get("jifen"));
								app.setAppSize("" + item.get("appSize"));
								app.setAppDownloadNum("" + item.get("appDownloadNum"));
								app.setAppIcon("" + item.get("appIcon"));
								app.setAppTabType("" + item.get("appTabType"));
								app.setAppTabType("" + item.get("appTabType"));
								app.setAppDownloadUrl("" + item.get("appDownloadUrl"));
								app.setAppPageage("" + item.get("appPageage"));
								app.setAppMainMethod("" + item.get("appMainMethod"));
								app.setAppPresentUrl("" + item.get("appPresentUrl"));
								app.setCompeleteSize(0);//已下载的大小
								//判断app是否已安装
								if(checkApp("" + item.get("appPageage"))){//已安装
									app.setAppState("4");//已安装
								}else{
									//未安装
									DownloadDao dao = new DownloadDao(activity);
									// The first stored record for this user and app supplies the
									// partial size and path, marking it "1".
									List<DownloadInfo> appDownLoadInfoList = dao.getInfos(Cache.USER_ID,app.getAppId());
									if(appDownLoadInfoList!=null && appDownLoadInfoList.size()>0){
										app.setCompeleteSize(appDownLoadInfoList.get(0).getCompeleteSize());//已下载的大小
										app.setAppState("1");//下载中
										app.setAppFilePath(appDownLoadInfoList.get(0).getAppFilePath());//本地路径
									}else{
										app.setAppState("0");//未下载
									}
									//判断app是否已下载
									List<DownloadInfo> downloadList = dao.getInfosByState(Cache.USER_ID,app.getAppId(),"4");
									if(downloadList!=null && downloadList.size()>0){
										app.setAppState("3");//已下载
										app.setAppFilePath(downloadList.get(0).getAppFilePath());//本地路径
									}
								}
								
								appList.add(app);
							}
						}
					} else {
						b = false;
					}
				} catch (Exception e) {
					b = false;
				}
				return b;
			}
			
			
			/** 异步执行返回结果之后 **/
			@SuppressWarnings("static-access")
			@Override
			protected void onPostExecute(Boolean result) {
				try {
					if (result == false) {
						// Undoes the increment made in doInBackground.
						pageNums[tab]--;
						// Shows the server's message when present, otherwise a generic connection
						// error.
						if (resMap != null && resMap.get("resMsg") != null && !resMap.get("resMsg").equals("")) {
							showToast(resMap.get("resMsg") + "");
						} else {
							showToast("服务器连接异常，请稍后再试");
						}
					}else{
						if(resMap != null && datas != null) {
							// Records the size of this batch only, to decide whether another page
							// can exist.
							currtAppListSize = appList.size();
							// Appending, here on the UI thread, keeps the adapter's list reference
							// when rows already exist. When the list is empty, it is replaced by the
							// new one, which is safe only because no adapter has been bound to it yet.
							if(datas[tab] != null && datas[tab].size() != 0){
								datas[tab].addAll(appList);
							}else{
								datas[tab] = appList;
							}
							// A counter of 1 marks the tab's first successful page: the footer is
							// added and the adapter is bound to datas[tab].
							if(pageNums[tab] == 1) {
								//初始化列表
								updateViews(tab);
								//绑定数据
								if(type.equals("2")){
									qhActAdapter = new AppActAdapter(context,datas[tab]);
									((ListView)listViews[tab]).setAdapter(qhActAdapter);
								}else if(type.equals("1")){
									appActAdapter = new AppActAdapter(context,datas[tab]);
									((ListView)listViews[tab]).setAdapter(appActAdapter);
								}
							} else {
								//刷新列表
								if(type.equals("2")){
									// Any type other than "2" refreshes the type "1" adapter.
									qhActAdapter.notifyDataSetChanged();
								}else{
									appActAdapter.notifyDataSetChanged();
								}
							}
							//列表监听
							((ListView)listViews[tab]).setOnItemClickListener(new ListView.OnItemClickListener(){
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									// Each row's own appTabType picks the page title; nothing
									// opens when its presentation URL is empty. The value written
									// here is later read by onActivityResult.
									appTabType = datas[currtItemNum].get(position).getAppTabType();
									if(appTabType != null && appTabType.equals("1")){//视频
										String appPresentUrl = datas[currtItemNum].get(position).getAppPresentUrl();
										if(appPresentUrl != null && !appPresentUrl.equals("")){
											Intent intent = new Intent(AppTypeListActivity.this,WebAppActivity.class);
											intent.putExtra("title", "限时赠送");
											intent.putExtra("url", appPresentUrl);
											startActivity(intent);
										}
									}else if(appTabType != null && appTabType.equals("2")){
										String appPresentUrl = datas[currtItemNum].get(position).getAppPresentUrl();
										if(appPresentUrl != null && !appPresentUrl.equals("")){
											Intent intent = new Intent(AppTypeListActivity.this,WebAppActivity.class);
											intent.putExtra("title", "青海专区");
											intent.putExtra("url", appPresentUrl);
											startActivity(intent);
										}
									}
								}
							});
							//数据不足一页时移除加载更多布局
							if(currtAppListSize<PAGE_SIZE && ((ListView)listViews[tab])!=null && ((ListView)listViews[tab]).getFooterViewsCount() > 0 && listFooterLL!=null){
								((ListView)listViews[tab]).removeFooterView(listFooterLL);
							}
							//滑动到最后识别
							((ListView)listViews[tab]).setSelection((pageNums[tab] - 1) * PAGE_SIZE);
							((ListView)listViews[tab]).setOnScrollListener(new AbsListView.OnScrollListener() {
								@Override
								public void onScrollStateChanged(AbsListView view, int scrollState) {
									// The list count includes the footer, so reaching the last
									// position when scrolling stops means the footer is visible.
									if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount()-1) {
										if(!locked){
											loadRemnantListItem();
										}
									}
								}
								@Override
								public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
								}
							});
							//未识别，主动识别
							if(((ListView)listViews[tab])!=null){
								((ListView)listViews[tab]).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
									@Override
									public void onItemSelected(AdapterView<?> parentAdapter, View view, int position, long id) {
										// Covers reaching the footer by selection rather than by
										// scrolling.
										if (listFooterLL == view && !locked) {//主动识别
											loadRemnantListItem();
										}
									}
									@Override
									public void onNothingSelected(AdapterView<?> parentAdapter) {
									}
								});
							}
						}
					}
				} catch (Exception e) {
					// A failure while updating the list is only logged; the finally block below
					// still runs.
					e.printStackTrace();
				} finally {
					// Unlocks and closes the dialog whether the load succeeded or failed, then
					// asks the pager to rebuild the current page.
					locked = false;
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					//通知更新适配器
					appListViewPager.getAdapter().notifyDataSetChanged();
				}
			}
		}
		
		/**
		 * Refreshes the adapter chosen by the last appTabType: "2" refreshes the tab 1 adapter,
		 * anything else the tab 0 adapter.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
			//设置更新列表
			if(appTabType.equals("2")){
				qhActAdapter.notifyDataSetChanged();
			}else{
				appActAdapter.notifyDataSetChanged();
			}
		}
	
}
