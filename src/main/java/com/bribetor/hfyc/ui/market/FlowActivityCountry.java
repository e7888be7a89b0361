/*
 * Shows a paged pull-to-refresh list of flow packages fetched through FlowClient with type "3" and
 * PAGE_SIZE rows per page, and uses a footer row for load-more. initView wires the scroll,
 * footer-selection and pull-down triggers and starts the first load. Each trigger runs AsyGetList,
 * which increments pageIndex on the worker thread and requests that page. onPostExecute appends
 * the page to temp, the list shared with FlowCountryListAdapter, or clears temp first after a
 * refresh. It then keeps the footer only when the page was full.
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
import com.bribetor.hfyc.adapter.FlowCountryListAdapter;
import com.bribetor.hfyc.client.sys.FlowClient;
import com.bribetor.hfyc.ui.BaseActivity;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.view.PullToRefreshListView;
import com.bribetor.hfyc.view.ViewPagerBannerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 国内国际流量购买页
 * 
 */
public class FlowActivityCountry extends BaseActivity {

    private ViewPagerBannerView.OnItemClickListener bannerItemClickListener;// banner點擊事件
    private PullToRefreshListView listContainer; // 列表的容器（里面内容为ListView）
    private LinearLayout list_footer;
    private FlowCountryListAdapter apapter;
    /**
     * Shared by reference with the adapter and changed in place across pages; reassigning it would
     * cut the adapter off from the data.
     */
    private List<Map<String, Object>> temp = new ArrayList<Map<String, Object>>();

    private ArrayList<Map<String, Object>> resList; // 普通資源集合
    private ArrayList<String> lastTenResList; // 最後10條信息資源

    private Map<String, Object> resInfo; // 当前资源
    /**
     * Holds the last requested page: a refresh sets it to 0, and the task raises it to 1 before
     * the first request.
     */
    private int pageIndex = 0; // 当前的数据所在第几页
    private int flag = 0;
    /**
     * Guards only the scroll and footer triggers against starting a load while one is running;
     * pull-to-refresh ignores it.
     */
    private Boolean locked = false; // 是否锁定
    private int rfsflag = 0; // 1则为刷新
    private boolean replaceData = false;

    private TextView footText;
    private ProgressBar footProcess;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            listContainer.onRefreshComplete();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flow_country_list);
        activity = this;
        initView();
    }

    private void initView() {
        resList = new ArrayList<Map<String, Object>>();
        lastTenResList = new ArrayList<String>();

        // The footer starts detached; it is added by a refresh, by onHiddenChanged, or when a full
        // page arrives.
        list_footer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_footer, null);
        loading = (LinearLayout) list_footer.findViewById(R.id.loading);
        listContainer = (PullToRefreshListView) findViewById(R.id.activityList);

        listContainer.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // rfsflag is reset right after the task is queued, before its onPostExecute
                    // can run on this same main thread, so a load-more appends instead of
                    // clearing.
                    if (!locked) {
                        loadRemnantListItem();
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
                // Re-attaching the footer and setting rfsflag to 1 makes onPostExecute clear temp
                // before adding page 1.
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
     * When shown, drops any attached footer once an adapter exists, then puts one back and scrolls
     * to the first row.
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
        if (listContainer.getFooterViewsCount() == 0)
            listContainer.addFooterView(list_footer);
    }

    /**
     * 加载更多
     */
    private void loadRemnantListItem() {
        // Without the footer there is no further page to ask for; replaceData is left false here,
        // so the next page is appended to the rows already shown.
        if (listContainer.getFooterViewsCount() != 0) {
            loading.setVisibility(View.VISIBLE);
            new AsyGetList().execute("");
        }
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

            // Cleared in onPostExecute's finally.
            locked = true;
        }

        @Override
        protected String doInBackground(String... params) {
            String resultCode = "0001";
            try {
                pageIndex++; // 页面数据页递增
                // 获取网络数据
                FlowClient flowClient = new FlowClient();
                // A failure steps pageIndex back, so the next load-more asks for the same page
                // again.
                resInfo = flowClient.getFlowPackageList(String.valueOf(pageIndex), String.valueOf(PAGE_SIZE), "3", Cache.USER_MDN, Cache.USER_ID);

                resultCode = "0000";
            } catch (Exception e) {
                // Example: with pageIndex at 2, a failed request for page 3 leaves it back at 2.
                pageIndex--;
                e.printStackTrace();
            }
            return resultCode;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Anything other than a returned call with server resCode "0000" leaves the rows
                // untouched.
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
                        if (apapter == null) {
                            apapter = new FlowCountryListAdapter(context, temp);
                            listContainer.setAdapter(apapter);
                        } else {
                            apapter.notifyDataSetChanged();
                        }
                        // A short page marks the end: with pageIndex 3 and fewer than PAGE_SIZE
                        // rows, the footer is removed and no page 4 is requested until a refresh
                        // brings the footer back.
                        if (resultList == null || resultList.size() < PAGE_SIZE) {
                            listContainer.removeFooterView(list_footer);
                        } else {
                            updateViews();
                        }
                    } else if ((resInfo != null) && (resInfo.get("resMsg") != null)) {
                        // 服务端返回的提示信息不显示
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Reached on every outcome, so the lock is always released and the footer spinner
                // and refresh header are reset.
                locked = false;
                loading.setVisibility(View.INVISIBLE);
                listContainer.onRefreshComplete();
            }
        }

    }

}
