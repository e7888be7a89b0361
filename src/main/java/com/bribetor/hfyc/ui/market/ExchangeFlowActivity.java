/*
 * Shows the user's cached points, opens the points-exchange detail screen when the rules text is
 * tapped, and loads a list of data-flow packages in the background into a grid. onCreate reads the
 * points and wires the views before starting FlowExchangeAys, because onPostExecute uses
 * mGridView. The task's background step stores the server's map in mFlowMap, and the UI-thread
 * step reads it from there. The grid is filled only when the response code is "0000" and the
 * package list is non-empty. The back key always returns to MainActivity.
 */
package com.bribetor.hfyc.ui.market;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.adapter.ExchangeFlowAdapter;
import com.bribetor.hfyc.client.sys.FlowClient;
import com.bribetor.hfyc.ui.BaseActivity;
import com.bribetor.hfyc.ui.MainActivity;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.Constants;
import com.bribetor.hfyc.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 流量兑换
 */
public class ExchangeFlowActivity extends BaseActivity {
    /** 我的积分 */
    private TextView mScoreTv;
    /** 规则说明 */
    private TextView mRulesTv;
    /** 我的积分 */
    private String myScores = "0";
    /** 兑换项 Gridview */
    private GridView mGridView;
    /** 流量兑换列表 */
    private ExchangeFlowAdapter mExchangeFlowAdapter;
    /**
     * Starts as an empty list and is replaced by the "flowPackageList" value from the response,
     * which may be null.
     */
    private List<Map<String, Object>> sysListMap = new ArrayList<Map<String, Object>>();
    /** 领域层 */
    private FlowClient mFlowClient;
    /**
     * Starts empty so that a failed background call, which leaves this map untouched, leads to the
     * no-data image.
     */
    private Map<String, Object> mFlowMap = new HashMap<String, Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exchange_flow_view);
        activity = this;
        // Must be read before initView, which copies myScores into mScoreTv.
        myScores = Cache.INTEGRAL;
        initView();
        // 加载流量兑换列表数据
        new FlowExchangeAys().execute("");
    }

    /**
     * @Description: 初始化组件
     * @Title: initView
     */
    private void initView() {

        // Hides the right-hand button of the top panel and keeps the normal left-hand one.
        initTopPanel(R.id.topPanel, "流量兑换", Constants.RIGHT_TYPE_HIDDEN, Constants.LEFT_TYPE_NOMAL);
        mScoreTv = (TextView) findViewById(R.id.my_scores_num_tv);  // 积分
        mScoreTv.setText(myScores);     // 用户积分
        // 积分说明，点击跳转到积分兑换详情界面
        mRulesTv = (TextView) findViewById(R.id.my_rules_tv);
        mRulesTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 跳转到积分兑换详情界面
                Intent it = new Intent(activity, ExchangeScoresDetailActivty.class);
                activity.startActivity(it);
            }
        });
        mGridView = (GridView) findViewById(R.id.my_gridview_exchange);
    }

    /**
     * @Description: 加载数据
     */
    class FlowExchangeAys extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground; the finally block in onPostExecute
            // dismisses it.
            progressDialog = CustomProgressDialog.show(activity, "",
                    "正在加载数据,请稍候...", true);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean flag = false;
            try {
                mFlowClient = new FlowClient();
                // Replaces mFlowMap only when the call returns; on an exception flag stays false
                // and the old map is kept.
                mFlowMap = mFlowClient.getFlowPackageList("1", "35","3", Cache.USER_MDN, Cache.USER_ID);
                flag = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return flag;
        }

        @Override
        protected void onPostExecute(Boolean flag){
            super.onPostExecute(flag);
            try {
                // There are three outcomes: an empty map shows the no-data image; "0000" with
                // packages fills the grid; any other or missing resCode changes no view.
                if (!mFlowMap.isEmpty()) {
                    if (mFlowMap.get("resCode") != null && mFlowMap.get("resCode").equals("0000")) {
                        // Casts the "flowPackageList" entry as it arrives. A missing entry shows
                        // the no-data image, as an empty one does.
                        sysListMap = (List<Map<String, Object>>) mFlowMap.get("flowPackageList");

                        // 数据不为空时展示
                        if (sysListMap != null && !sysListMap.isEmpty()) {
                            mExchangeFlowAdapter = new ExchangeFlowAdapter(activity, sysListMap);
                            // The adapter is built over the same list object that the response map
                            // holds.
                            mGridView.setAdapter(mExchangeFlowAdapter);
                        } else {
                            // 数据为空时
                            ImageView hasNoDatasImg = (ImageView) findViewById(R.id.hasNoDatasImg);
                            hasNoDatasImg.setVisibility(View.VISIBLE);
                            mGridView.setVisibility(View.GONE);
                        }
                    }
                }else{
                    // 数据为空时
                    ImageView hasNoDatasImg = (ImageView) findViewById(R.id.hasNoDatasImg);
                    hasNoDatasImg.setVisibility(View.VISIBLE);
                    mGridView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Sits in finally so the dialog is closed even when casting or view lookup throws.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

        }
    }

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back starts MainActivity, finishes this screen and returns false; every other key goes
        // to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, MainActivity.class);
            this.startActivity(intent);
            this.finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
