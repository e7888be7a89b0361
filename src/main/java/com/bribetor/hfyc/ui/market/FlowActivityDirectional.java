/*
 * Shows directional flow packages in a grid inside a PullToRefreshGridView, fetched through
 * FlowClient with type "1" in pages of 16. initView registers this activity for header and footer
 * pulls and starts the first AsyGetList load. After a one-second delay, a header pull resets the
 * page and reloads. After the same delay, a footer pull adds a drawable id to listDrawable and
 * redraws the grid without making a request. The task fills temp, the list shared with
 * FlowDirectionalListAdapter, and ends the header refresh when it finishes.
 */
package com.bribetor.hfyc.ui.market;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.adapter.FlowDirectionalListAdapter;
import com.bribetor.hfyc.client.sys.FlowClient;
import com.bribetor.hfyc.ui.BaseActivity;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.view.PullToRefreshGridView;
import com.bribetor.hfyc.view.ViewPagerBannerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 定向流量包页面
 * 
 */
public class FlowActivityDirectional extends BaseActivity implements PullToRefreshGridView.OnHeaderRefreshListener,
        PullToRefreshGridView.OnFooterRefreshListener {

    private ViewPagerBannerView.OnItemClickListener bannerItemClickListener;// banner點擊事件
    private FlowDirectionalListAdapter apapter;
    /**
     * Shared with the adapter and changed in place; rows are appended unless rfsflag is 1, since
     * replaceData is never set true in this class.
     */
    private List<Map<String, Object>> temp = new ArrayList<Map<String, Object>>();

    private ArrayList<Map<String, Object>> resList; // 普通資源集合
    private ArrayList<String> lastTenResList; // 最後10條信息資源

    private Map<String, Object> resInfo; // 当前资源
    private int pageIndex = 0; // 当前的数据所在第几页
    private int flag = 0;
    private Boolean locked = false; // 是否锁定
    private int rfsflag = 0; // 1则为刷新
    private boolean replaceData = false;

    private LinearLayout list_footer;
    private PullToRefreshGridView mPullToRefreshView;
    private GridView mGridView;
    private LayoutInflater inflater;
    /**
     * Grows by one drawable id on each footer pull.
     */
    private List<Integer> listDrawable = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flow_directional_list);
        activity = this;
        initView();
    }

    private void initView() {
        resList = new ArrayList<Map<String, Object>>();
        lastTenResList = new ArrayList<String>();
        inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        mPullToRefreshView = (PullToRefreshGridView) findViewById(R.id.main_pull_refresh_view);
        mGridView = (GridView) findViewById(R.id.gridview);
        // This activity receives both header and footer pulls; until the first load sets the
        // adapter, the grid has no rows.
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);

        new AsyGetList().execute("");
    }

    @Override
    public void onFooterRefresh(PullToRefreshGridView view) {
        // The footer indicator stays up for one second and is ended in the same delayed run; no
        // request is made here.
        mPullToRefreshView.postDelayed(new Runnable() {

            @Override
            public void run()
            {
                System.out.println("上拉加载");
                listDrawable.add(R.drawable.flowpackage_directional);
                apapter.notifyDataSetChanged();
                mPullToRefreshView.onFooterRefreshComplete();
            }

        }, 1000);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshGridView view) {
        // rfsflag is set to 1 here and nothing in this class clears it, so from the first header
        // pull on, every load clears temp before adding rows.
        mPullToRefreshView.postDelayed(new Runnable() {

            @Override
            public void run()
            {
                System.out.println("下拉更新");
                // 加载前会递增，重新从第一页开始
                pageIndex = 0;
                rfsflag = 1;
                new AsyGetList().execute("");
            }
        }, 1000);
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

            locked = true;

        }

        @Override
        protected String doInBackground(String... params) {
            String resultCode = "0001";
            try {
                // Example: a header pull sets pageIndex to 0, so this makes it 1 and page 1 is
                // requested with 16 rows per page.
                pageIndex++; // 页面数据页递增
                // 获取网络数据
                FlowClient flowClient = new FlowClient();
                // Arguments as passed: page number, "16" rows, type "1", and the cached user MDN
                // and ID.
                resInfo = flowClient.getFlowPackageList(String.valueOf(pageIndex), "16", "1", Cache.USER_MDN, Cache.USER_ID);
                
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
                // Only a returned call with server resCode "0000" changes temp; any other result
                // skips to releasing the lock below.
                if (result.equals("0000")) {
                    // 如果网络数据加载正确
                    if ((resInfo != null) && "0000".equals(resInfo.get("resCode"))) {
                        // 添加新数据
                        List<Map<String, Object>> resultList = (List<Map<String, Object>>) resInfo.get("flowPackageList");
                        if (resultList == null)
                            resultList = new ArrayList<Map<String, Object>>();
                        if (rfsflag == 1)// 如下拉刷新则先清空数据
                            temp.clear();
                        if (replaceData) {
                            replaceData = false;
                            temp.clear();
                            temp.addAll(resultList);
                        } else {
                            temp.addAll(resultList);
                        }
                        // The first load only sets the adapter; the header refresh is ended
                        // after every load below.
                        if (apapter == null) {
                            apapter = new FlowDirectionalListAdapter(context, temp);
                            mGridView.setAdapter(apapter);
                        } else {
                            apapter.notifyDataSetChanged();
                            mPullToRefreshView.onHeaderRefreshComplete();
                        }
                        // A page shorter than PAGE_SIZE only ends the header refresh again; this
                        // grid has no footer view to remove.
                        if (resultList == null || resultList.size() < PAGE_SIZE) {
                            mPullToRefreshView.onHeaderRefreshComplete();
                        }
                    } else if ((resInfo != null) && (resInfo.get("resMsg") != null)) {
                        // 服务端返回的提示信息不显示
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Outside a finally, but the catch covers everything above, so the lock is still
            // always released and the header refresh ended, failed or not.
            locked = false;
            mPullToRefreshView.onHeaderRefreshComplete();

        }

    }
    
    /**
     * Ends the header refresh for any message it receives.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mPullToRefreshView.onHeaderRefreshComplete();
        }

    };
}
