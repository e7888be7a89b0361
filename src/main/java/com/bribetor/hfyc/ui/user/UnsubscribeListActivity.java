/*
 * Loads the packages the current user can cancel and shows them in a list. onCreate writes shared
 * static values in Cache and Constants, then starts AsyGetList. That task shows a progress dialog,
 * fetches the list for Cache.USER_MDN off the UI thread, and fills the ListView on success. The
 * back key leads to MainActivity instead of the previous screen.
 */
package com.bribetor.hfyc.ui.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.adapter.UnsubscribeAdapter;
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
 *业务退订
 */
public class UnsubscribeListActivity extends BaseActivity{
	
	private Map<String, Object> resInfo;
	private ArrayList<Map<String, Object>> resList;
	private String myScores = "0";

	private LinearLayout list_footer;
	private ListView listContainer;

	private ImageView nodata;
	/**
	 * Set to true while AsyGetList runs and cleared in its finally block.
	 */
	private Boolean locked = false;

	private FlowClient mFlowClient;
	private List<Map<String, Object>> sysListMap = new ArrayList<Map<String, Object>>();
	private Map<String, Object> mFlowMap = new HashMap<String, Object>();
	private List<Map<String, Object>> temp = new ArrayList<Map<String, Object>>();

    private UnsubscribeAdapter myAdapter;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.unsubscribe_list);
		activity = this;
		myScores = Cache.INTEGRAL;
		// These static writes happen before loading, so code that reads Cache.GoodsTypeClick or
		// Constants.indexStr sees "" and "3" once this screen is created.
		Cache.GoodsTypeClick = "";
		Constants.indexStr="3";
		initView();
	}

	private void initView() {
		initTopPanel(R.id.topPanel, "退订套餐", Constants.RIGHT_TYPE_HIDDEN, Constants.LEFT_TYPE_NOMAL);
		
		resList = new ArrayList<Map<String, Object>>();
		nodata = (ImageView)this.findViewById(R.id.nodata);
		listContainer = (ListView) findViewById(R.id.activityList);
		nodata.setVisibility(View.GONE);
		listContainer.setVisibility(View.VISIBLE);
		(new AsyGetList()).execute("");
		
	}

	/**
	 * 功能：异步加载可退订的业务列表
	  */
	private class AsyGetList extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Closes any dialog still showing before the reference is replaced, so the old one is
			// not left on screen.
			if (progressDialog != null)
			progressDialog.dismiss();
			progressDialog = CustomProgressDialog.show(activity, "",
					"正在加载业务信息,请稍候...", true);
			//加锁
			locked = true;
		}

		@Override
		protected String doInBackground(String... params) {
			String report = null;
			try {
				FlowClient flowClient = new FlowClient();
				resInfo = flowClient.unsubscribeInfoList(Cache.USER_MDN);
				
				report = "0000";
			} catch (Exception e) {
				e.printStackTrace();
				// The report only tells whether the call threw; "0000" still needs the reply's own
				// resCode checked in onPostExecute.
				report = "0001";
			}			
			return report;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// The list is shown only if the call did not throw, a reply came back and its
				// resCode is "0000". Otherwise the screen keeps what it showed before and only the
				// dialog closes.
				if (result.equals("0000")&&resInfo!=null) {
					if("0000".equals(resInfo.get("resCode"))){
						List<Map<String, Object>> resultList= (List<Map<String, Object>>) resInfo.get("packageList");
						// The first successful load builds the adapter from the reply's
						// "packageList"; later loads only call notifyDataSetChanged on it.
						if (myAdapter== null) {
							myAdapter = new UnsubscribeAdapter(context, resultList);
							listContainer.setAdapter(myAdapter);
						} else {
							myAdapter.notifyDataSetChanged();// 动态显示列表
						}
						listContainer.setVisibility(View.VISIBLE);
						nodata.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				locked = false;
				if (progressDialog != null)
					progressDialog.dismiss();
			}
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// super.onKeyDown is not called for the back key, so the default back handling is
			// skipped.
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
