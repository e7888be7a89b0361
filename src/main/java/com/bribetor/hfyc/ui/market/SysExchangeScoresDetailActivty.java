/*
 * Shows the points rules page. After the top bar is set up, an AsyncTask fetches the explanation
 * for code "002" through FlowClient on a worker thread. The worker stores the response map in
 * mFlowMap, and onPostExecute reads that map on the UI thread to fill the title and content views.
 * A progress dialog is shown before the request and dismissed after it.
 */
package com.bribetor.hfyc.ui.market;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.client.sys.FlowClient;
import com.bribetor.hfyc.ui.BaseActivity;
import com.bribetor.hfyc.utils.Constants;
import com.bribetor.hfyc.view.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class SysExchangeScoresDetailActivty extends BaseActivity {

	private TextView mTvtTitle, flow_note;

	private FlowClient mFlowClient;

	/**
	 * Starts empty, so onPostExecute shows the failure toast if the request throws before
	 * assigning a map.
	 */
	private Map<String, Object> mFlowMap = new HashMap<String, Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sysexchange_scores_detail);
		activity = this;
		initView();
		new FlowExchangeRulesAys().execute("");

	}
	
	private void initView() {
		initTopPanel(R.id.topPanel, "积分规则", Constants.RIGHT_TYPE_HIDDEN, Constants.LEFT_TYPE_NOMAL);
		mTvtTitle = (TextView) findViewById(R.id.scores_title_text);
		flow_note = (TextView) findViewById(R.id.scores_content);
	}

	class FlowExchangeRulesAys extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(activity, "",
					"正在加载数据,请稍候...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				mFlowClient = new FlowClient();
				// The Boolean returned here is not used by onPostExecute, which judges the outcome
				// from mFlowMap alone.
				mFlowMap = mFlowClient.orderExplainInfo("002");
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				if (!mFlowMap.isEmpty()) {
					if (mFlowMap.get("resCode") != null) {
						// Only resCode "0000" fills the views. Any other non-empty response leaves
						// them unchanged and shows no toast.
						if (mFlowMap.get("resCode").equals("0000")) {
							mTvtTitle.setText(mFlowMap.get("titel").toString());
							flow_note.setText(mFlowMap.get("content")
									.toString());
						}
					}
				} else {
					showToast("服务器请求失败,请稍候重试!");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The dismissal is in finally, so the dialog closes even when reading titel or
				// content throws.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}

	}

}
