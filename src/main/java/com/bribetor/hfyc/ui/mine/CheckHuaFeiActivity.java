/*
 * Fetches the current user's package list from CheckFlowClient and shows it in a ListView, or
 * shows a "no data" view when the list is empty. onCreate sets the layout and calls initView.
 * initView stamps the query time and, if checkloading() passes, starts AsyGetList; otherwise the
 * activity finishes. AsyGetList makes the network call off the main thread and stores the response
 * map in resInfo. Its onPostExecute then reads that map on the main thread, switches between the
 * list and the empty view, and refills packageList, the list the adapter holds.
 */
package com.bribetor.hfyc.ui.mine;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.adapter.TaoChanAdapter;
import com.bribetor.hfyc.client.mine.CheckFlowClient;
import com.bribetor.hfyc.ui.BaseActivity;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.TimeHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 套餐查询
 */

public class CheckHuaFeiActivity extends BaseActivity {

    /**
     * Response map from getTaoCanList. It is written in doInBackground and read in onPostExecute,
     * and AsyncTask runs these in that order.
     */
    private Map<String, Object> resInfo;
    private ListView listContainer;
    private ArrayList<Map<String, Object>> resList;
    private TaoChanAdapter apapter;
    private TextView querytime;
    private TextView nodata;
    
    /**
     * The list given to TaoChanAdapter. It is cleared and refilled in place, never reassigned, so
     * the adapter keeps seeing the current data.
     */
    private List<Map<String, Object>> packageList=new ArrayList<Map<String, Object>>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.check_taocan_list);
        activity = this;
        initView();
    }

    private void initView() {
        querytime = (TextView) findViewById(R.id.querytime);
        nodata = (TextView) findViewById(R.id.nodata);

        resList = new ArrayList<Map<String, Object>>();
        listContainer = (ListView) findViewById(R.id.activityList);

        // Labels the data with the time of this query, formatted by TimeHelper with the given
        // pattern.
        querytime.setText("截止至:"+ TimeHelper.getCurrentDateTimeForFormat("yyyy-MM-dd hh:mm"));
        listContainer.setVisibility(View.VISIBLE);
        nodata.setVisibility(View.GONE);
        // If checkloading() returns false, no query is made and the screen closes at once.
        if(checkloading()){
            new AsyGetList().execute("");
        }else{
        	finish();
        }
    }
 
    /**
     * 查询套餐列表接口
     *
     */
    private class AsyGetList extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // "0000" marks a call that completed, whatever the server answered. Any exception
            // turns it into "0001", and onPostExecute then leaves the views as initView set them.
            String result = "0000";
            try {
                CheckFlowClient checkFlowClient = new CheckFlowClient();
                resInfo = checkFlowClient.getTaoCanList(Cache.USER_ID, Cache.USER_MDN);
            } catch (Exception e) {
                result = "0001";
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result.equals("0000")) {
                    // Two checks must both pass: the call completed, and the server's resCode is
                    // "0000".
                    if (resInfo != null&&"0000".equals(resInfo.get("resCode"))) {
                        List<Map<String, Object>> resultList = (List<Map<String, Object>>) resInfo.get("packageList");
                        // A missing or empty packageList shows the empty view in place of the
                        // list.
                        if(resultList!=null&&resultList.size()>0){
                        	listContainer.setVisibility(View.VISIBLE);
                            nodata.setVisibility(View.GONE);
                        }else{
                            nodata.setVisibility(View.VISIBLE);
                            listContainer.setVisibility(View.GONE);
                        }
                        // Clearing and then adding keeps the same list object, which the
                        // notifyDataSetChanged branch below relies on.
                        packageList.clear();
                        packageList.addAll(resultList);
                        // The adapter is created once, on the first success. Later results reuse
                        // it through notifyDataSetChanged, since packageList is the list it holds.
                        if(apapter==null){
                            apapter=new TaoChanAdapter(activity,packageList);
                            listContainer.setAdapter(apapter);
                        }else{
                            apapter.notifyDataSetChanged();
                        }
                    } else if(resInfo!=null&&resInfo.get("resMsg")!=null&&resInfo.get("resMsg")!=null){
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
