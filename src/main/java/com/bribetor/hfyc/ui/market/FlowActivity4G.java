/*
 * Shows a pull-to-refresh list of flow packages fetched through FlowClient with type "2", and uses
 * a footer row for load-more. Three triggers start the same AsyGetList task: the first call in
 * initView, a pull-down refresh, and reaching or selecting the footer. The task locks the list and
 * shows a progress dialog while it runs. On success it fills temp, the list shared with
 * Flow4GListAdapter, and the row count decides whether the footer stays and whether the no-data
 * image is shown. The fields locked, rfsflag and replaceData carry state from the triggers to the
 * task's main-thread callbacks.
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
import com.bribetor.hfyc.adapter.Flow4GListAdapter;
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
 * 4G流量包
 * 
 */
public class FlowActivity4G extends BaseActivity {

    private ViewPagerBannerView.OnItemClickListener bannerItemClickListener;// banner點擊事件
    private PullToRefreshListView listContainer; // 列表的容器（里面内容为ListView）
    private LinearLayout list_footer;
    private Flow4GListAdapter apapter;
    /**
     * Row data handed to the adapter by reference; the task changes it in place and then calls
     * notifyDataSetChanged, so it must not be reassigned.
     */
    private List<Map<String, Object>> temp = new ArrayList<Map<String, Object>>();

    private ArrayList<Map<String, Object>> resList; // 普通資源集合
    private ArrayList<String> lastTenResList; // 最後10條信息資源
    private Map<String, Object> resInfo; // 當前資源
    private int pageIndex = 0; // 當前的數據所在第幾頁
    private int flag = 0;
    /**
     * Set true in onPreExecute and false in onPostExecute's finally; only the scroll and footer
     * triggers check it, so pull-to-refresh can still start a task while one runs.
     */
    private Boolean locked = false; // 是否锁定
    private int rfsflag = 0; // 1则为刷新
    private boolean replaceData = false;
    private ImageView nodata;

    private TextView footText;
    private ProgressBar footProcess;

    /**
     * Ends the pull-to-refresh animation for any message it receives.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            listContainer.onRefreshComplete();
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flow_4g_list);
        activity = this;
        initView();
    }

    private void initView() {
        resList = new ArrayList<Map<String, Object>>();
        lastTenResList = new ArrayList<String>();
        
        nodata=(ImageView) findViewById(R.id.nodata);
        listContainer = (PullToRefreshListView) findViewById(R.id.activityList);
        // Inflated with no parent and attached only through updateViews, so the same view can be
        // removed and added again.
        list_footer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_footer, null);
        loading = (LinearLayout) list_footer.findViewById(R.id.loading);
        
        nodata.setVisibility(View.GONE);
        listContainer.setVisibility(View.VISIBLE);
        
        listContainer.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only when scrolling stops with the last position in view, which is the
                // footer when it is attached.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (!locked) {
                        loadRemnantListItem();
                        // Cleared after the load is queued; replaceData, set by
                        // loadRemnantListItem, makes the whole list replace the rows.
                        rfsflag = 0;
                    }
                }
            }

        });

        listContainer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // 点击了更多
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

        listContainer.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Removing and then re-adding through updateViews puts the footer back even if the
                // last load dropped it; pageIndex is reset and rfsflag set to 1 so that
                // onPostExecute clears the rows.
                listContainer.removeFooterView(list_footer);
                updateViews();
                rfsflag = 1;
                pageIndex = 0;
                new AsyGetList().execute("");
            }
        });

        new AsyGetList().execute("");
    }
    
    
    /**
     * When shown, detaches the footer if one is attached and the adapter is set, then re-adds it
     * through updateViews and scrolls to the top; any exception from the removal is only printed.
     */
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            try {
                if (listContainer.getFooterViewsCount() > 0) {
                    if (listContainer.getAdapter() != null) {
                        listContainer.removeFooterView(list_footer);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            updateViews();
            listContainer.setSelection(0);
        }
    }
    
    
    /**
     * 添加最后一条并显示出来
     * 
     */
    private void updateViews() {
        // Adding only when no footer is attached keeps the list from ever holding two copies.
        if (listContainer.getFooterViewsCount() == 0)
            listContainer.addFooterView(list_footer);
    }
    
    /**
     * 加载更多
     */
    private void loadRemnantListItem() {
        // The footer is attached by updateViews, after a load of at least 100 rows, a refresh or
        // onHiddenChanged; without it no load starts.
        if (listContainer.getFooterViewsCount() != 0) {

            // loading is the footer's row, hidden again when the load ends.
            loading.setVisibility(View.VISIBLE);
            replaceData = true;
            new AsyGetList().execute("");
        }
    }
    

    @Override
    public void onBackPressed() {
        // Instead of calling super, starts the home screen as a new task, so this activity goes to
        // the background rather than being finished.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    /**
     * 获取网络数据
     * 
     * 
     */
    private class AsyGetList extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Dismissing first keeps a second task from leaving an earlier dialog on screen, since
            // all tasks share the progressDialog field.
            if (progressDialog != null)
                progressDialog.dismiss();
            progressDialog = CustomProgressDialog.show(activity, "", "正在加载流量包信息,请稍候...", true);
            locked = true;

        }

        @Override
        protected String doInBackground(String... params) {
            // Stays "0001" if the request throws; "0000" here only means the call returned, and
            // the server's own resCode is checked later.
            String resultCode = "0001";
            try {
                // Incremented on the worker thread; the request below does not pass pageIndex, so
                // every call fetches the same list, which replaces the rows.
                pageIndex++; // 页面数据页递增
                // 获取网络数据
                FlowClient flowClient = new FlowClient();
                resInfo = flowClient.getFlowPackageSubList("2", Cache.USER_MDN, Cache.USER_ID);
                resultCode = "0000";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultCode;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Both the task result and the server's resCode must be "0000"; otherwise nothing
                // in the list changes and only the finally block runs.
                if (result.equals("0000")) {
                    // 如果网络数据加载正确
                    if ((resInfo != null) && "0000".equals(resInfo.get("resCode"))) {
                        // 添加新数据
                        List<Map<String, Object>> resultList = (List<Map<String, Object>>) resInfo.get("flowPackageList");
                        if (resultList == null)
                            resultList = new ArrayList<Map<String, Object>>();
                        // Pull-to-refresh and load-more (replaceData) replace the data; the first
                        // load fills temp, which the adapter shares, so notifyDataSetChanged is
                        // enough after it.
                        if (rfsflag == 1)// 如下拉刷新则先清空数据
                            temp.clear();
                        
                        if (replaceData) {
                            replaceData = false;
                            temp.clear();
                            temp.addAll(resultList);
                        } else {
                            temp.addAll(resultList);
                        }
                        if (apapter == null) {
                            apapter = new Flow4GListAdapter(context, temp);
                            listContainer.setAdapter(apapter);
                        } else {
                            apapter.notifyDataSetChanged();
                        }
                        
                        // Fixed threshold: a response of 100 or more rows keeps the footer for
                        // another load-more, while a response of, say, 40 rows removes it.
                        if ((resultList != null) && (resultList.size() >= 100)) {
                            updateViews();
                        } else {
                            listContainer.removeFooterView(list_footer);
                        }
                        
                        // Visibility follows only this response's size, not the total in temp; an
                        // empty response shows the nodata image.
                        if (resultList != null && resultList.size() > 0) {
                            nodata.setVisibility(View.GONE);
                            listContainer.setVisibility(View.VISIBLE);
                        } else {
                            nodata.setVisibility(View.VISIBLE);
                            listContainer.setVisibility(View.GONE);
                        }
                        
                    } else if ((resInfo != null) && (resInfo.get("resMsg") != null)) {
                        // 服务端返回的提示信息不显示
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on success, failure and bad responses alike, so the lock is released, the
                // footer spinner is hidden, and both the refresh animation and the dialog are
                // ended.
                locked = false;
                loading.setVisibility(View.INVISIBLE);
                listContainer.onRefreshComplete();
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        }

    }
}
