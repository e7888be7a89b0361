/*
 * Loads the points-mall goods list and shows it in a ListView, or shows a no-data image instead.
 * onCreate copies the cached points into myScores and resets Cache.GoodsTypeClick and
 * Constants.indexStr. initView then starts AsyGetList. The task calls getGoodsSubList("0") off the
 * main thread. onPostExecute binds the "goodsSubList" entry of the reply to a GoodsListAdapter
 * when resCode is "0000". The back key opens MainActivity instead of returning to the previous
 * screen.
 */
package com.bribetor.hfyc.ui.goods;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.adapter.GoodsListAdapter;
import com.bribetor.hfyc.client.sys.FlowClient;
import com.bribetor.hfyc.client.sys.GoodsClient;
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
 * 积分商城列表
 * 
 * 
 */
public class GoodsListActivity extends BaseActivity {
	private GoodsListAdapter myAdapter;
	private FlowClient mFlowClient;
	private LinearLayout list_footer;
	private Map<String, Object> resInfo;
	private ImageView nodata;
	private ListView listContainer;
	private String myScores = "0";
	private List<Map<String, Object>> temp = new ArrayList<Map<String, Object>>();
	/**
	 * Set to true while AsyGetList is loading and cleared in its finally block.
	 */
	private Boolean locked = false;
	private List<Map<String, Object>> sysListMap = new ArrayList<Map<String, Object>>();
	private Map<String, Object> mFlowMap = new HashMap<String, Object>();
	private ArrayList<Map<String, Object>> resList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_list);
		activity = this;
		myScores = Cache.INTEGRAL;
		Cache.GoodsTypeClick = "";
		Constants.indexStr = "0";
		initView();
	}

	private void initView() {
		initTopPanel(R.id.topPanel, "积分商城", Constants.RIGHT_TYPE_HIDDEN, Constants.LEFT_TYPE_NOMAL);
		resList = new ArrayList<Map<String, Object>>();
		nodata = (ImageView) findViewById(R.id.nodata);
		listContainer = (ListView) findViewById(R.id.activityList);
		// The list starts visible and the placeholder hidden; onPostExecute swaps them once a
		// reply arrives.
		nodata.setVisibility(View.GONE);
		listContainer.setVisibility(View.VISIBLE);
		new AsyGetList().execute("");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back starts MainActivity and finishes this screen without calling super, so the default
		// back handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private class AsyGetList extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Any earlier dialog is dismissed first, so two loading dialogs never stack.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = CustomProgressDialog.show(activity, "",
					"正在加载商品信息,请稍候...", true);
			locked = true;
		}

		@Override
		protected String doInBackground(String... params) {
			// "0000" means the call returned and "0001" means it threw; onPostExecute acts only on
			// "0000".
			String sign = "";
			try {
				GoodsClient goodsClient = new GoodsClient();
				resInfo = goodsClient.getGoodsSubList("0");
				sign = "0000";
			} catch (Exception e) {
				e.printStackTrace();
				sign = "0001";
			}
			return sign;

		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result.equals("0000")) {
					if (resInfo != null
							&& "0000".equals(resInfo.get("resCode"))) {
						List<Map<String, Object>> resultList = (List<Map<String, Object>>) resInfo
								.get("goodsSubList");
						// The adapter is built once, from the first result list; on later loads
						// only notifyDataSetChanged is called on it.
						if(myAdapter==null){
							myAdapter = new GoodsListAdapter(context, resultList);
							listContainer.setAdapter(myAdapter);
						}else{
							myAdapter.notifyDataSetChanged();
						}

						// A null or empty list hides the ListView and shows the no-data image.
						if (resultList != null && resultList.size() > 0) {
							nodata.setVisibility(View.GONE);
							listContainer.setVisibility(View.VISIBLE);
						} else {
							nodata.setVisibility(View.VISIBLE);
							listContainer.setVisibility(View.GONE);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on every outcome, including a failed cast of goodsSubList, so the lock and
				// the dialog are always released.
				locked = false;
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}
}
