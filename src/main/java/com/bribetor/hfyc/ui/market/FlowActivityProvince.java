/*
 * Shows a paged list of flow packages with pull-to-refresh and load-more. Each load runs
 * AsyGetList, which advances pageIndex and fetches that page through FlowClient off the main
 * thread. Back on the main thread it appends the rows to temp, the list the adapter reads. The
 * shared locked flag is set before a fetch and cleared after it, so the scroll and selection
 * triggers don't start a second load meanwhile. The footer doubles as the "more pages" marker: it
 * stays only after a full page arrives, and load-more does nothing without it.
 */
package com.bribetor.hfyc.ui.market;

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
import com.bribetor.hfyc.adapter.FlowProvinceListAdapter;
import com.bribetor.hfyc.client.sys.FlowClient;
import com.bribetor.hfyc.ui.BaseActivity;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.view.PullToRefreshListView;
import com.bribetor.hfyc.view.ViewPagerBannerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FlowActivityProvince extends BaseActivity{

    /***
     * 其他变量
     * */
    private ProgressBar footProcess;
    private TextView footText;
    private LinearLayout list_footer;

    private ArrayList<String> lastTenResList;
    private ArrayList<Map<String, Object>> resList;
    private PullToRefreshListView listContainer;
    /**
     * Backing list given to the adapter once; later pages are added to this same instance, so
     * notifyDataSetChanged is enough to show them.
     */
    private List<Map<String, Object>> temp = new ArrayList<Map<String, Object>>();
    private FlowProvinceListAdapter apapter;
    /**
     * Last page requested. It is 0 before the first load, so the first fetch's increment asks for
     * page 1.
     */
    private int pageIndex = 0 ;
    private int flag = 0;
    private ViewPagerBannerView.OnItemClickListener bannerItemClickListener;
    private Map<String, Object> resInfo;
    /**
     * True from onPreExecute until onPostExecute finishes; both load-more listeners skip while it
     * is set.
     */
    private Boolean locked = false;
    /**
     * Set to 1 by pull-to-refresh so the next successful result clears temp first; the load-more
     * triggers set it back to 0.
     */
    private int rfsflag = 0;
    /**
     * When true, the next successful result replaces temp instead of appending, then resets
     * itself.
     */
    private boolean replaceData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flow_province_list);
        activity = this;
        initView();
    }

    private void initView() {
        list_footer =(LinearLayout)LayoutInflater.from(FlowActivityProvince.this).inflate(R.layout.list_footer, null);
        // list_footer is inflated only here and afterwards just added or removed, so the identity
        // check in onItemSelected compares against this one view.
        loading =  (LinearLayout)list_footer.findViewById(R.id.loading);           footText = (TextView) list_footer.findViewById(R.id.foottext);           footProcess = (ProgressBar) list_footer.findViewById(R.id.footprogress);        resList = new ArrayList<Map<String, Object>>();
        lastTenResList = new ArrayList<String>();
        listContainer = (PullToRefreshListView) findViewById(R.id.activityList);

        listContainer.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads more only once scrolling has stopped with the last row in view.
                if (scrollState ==AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount()-1 && !locked) {
                    loadRemnantListItem();
                    rfsflag = 0;
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
            }
        });

        listContainer.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            public void onRefresh() {
                // pageIndex is zeroed so the fetch's increment requests page 1 again.
                listContainer.removeFooterView(list_footer);
                updateViews();
                rfsflag = 1;
                pageIndex = 0 ;
                new AsyGetList().execute("");
            }
        });
        listContainer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(list_footer == view && !locked){
                    loadRemnantListItem();
                    rfsflag = 0;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        new AsyGetList().execute("");
    }

    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            try {
                if (listContainer.getFooterViewsCount() > 0 && listContainer.getAdapter() !=null) {
                    listContainer.removeFooterView(list_footer);// 删除加载更多视图
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            updateViews();
            // 将列表移动到最顶部
            listContainer.setSelection(0);
        }
    }

    /**
     * Adds the footer only when none is attached, so repeated calls never stack footers.
     */
    private void updateViews() {
        if (listContainer.getFooterViewsCount() == 0)
            listContainer.addFooterView(list_footer);
    }

    /**
     * 加载更多
     */
    private void loadRemnantListItem() {
        // 只有存在footer时才加载下一页
        if(listContainer.getFooterViewsCount()!=0){
            loading.setVisibility(View.VISIBLE);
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
            String resCode = "0000";
            try {
                // The page advances before the request and the catch steps it back, so a failed
                // load of page 3 leaves pageIndex at 2 and the next attempt asks for page 3 again.
                ++pageIndex;
                FlowClient client = new FlowClient();
                // The response is kept in resInfo; the returned string only says whether this call
                // threw.
                resInfo = client.getFlowPackageList(String.valueOf(pageIndex), String.valueOf(PAGE_SIZE),"2", Cache.USER_MDN, Cache.USER_ID);
            } catch (Exception e) {
                resCode = "0001";
                --pageIndex;
                e.printStackTrace();
            }
            return resCode;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if(result.equals("0000")){

                    // A call that returned normally can still report failure in its own resCode;
                    // only "0000" there adds rows.
                    if(resInfo!=null && "0000".equals(resInfo.get("resCode"))){
                        List<Map<String, Object>> resultList = (List<Map<String,Object>>) resInfo.get("flowPackageList");
                        if(resultList == null){
                            resultList = new ArrayList<Map<String, Object>>();
                        }

                        // This result answers a pull-to-refresh, so the old rows are dropped
                        // before the new page is added.
                        if(rfsflag ==1 ){  // 刷新时
                            temp.clear();
                        }
                        if(replaceData){
                            replaceData = false ;
                            temp.clear();
                            temp.addAll(resultList);
                        }else{
                            temp.addAll(resultList);
                        }

                        // The adapter is created on the first successful result; after that temp
                        // is changed in place and the adapter is notified.
                        if (apapter == null) {
                            apapter = new FlowProvinceListAdapter(context,temp);
                            listContainer.setAdapter(apapter);
                        }else{
                            apapter.notifyDataSetChanged();
                        }

                        // A full page means more may follow, so the footer stays; with fewer than
                        // PAGE_SIZE rows it is removed and loadRemnantListItem stops fetching.
                        if(resultList!=null && resultList.size() >= PAGE_SIZE ){
                            updateViews();
                        }else{
                            listContainer.removeFooterView(list_footer);
                        }
                    }else{
                        if(resInfo!=null && resInfo.get("resMsg")!=null ){
                            resInfo.get("resMsg");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally{
                // Runs on every path, including a failed fetch or an exception here, so the lock
                // is released and the refresh indicator stops.
                locked = false;
                loading.setVisibility(View.INVISIBLE);
                listContainer.onRefreshComplete();
            }
        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // A message handled here only ends the pull-to-refresh animation.
            listContainer.onRefreshComplete();
        };
    };
}
