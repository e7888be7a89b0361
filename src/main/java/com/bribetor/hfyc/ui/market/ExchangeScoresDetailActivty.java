/*
 * Shows the points rules text. onCreate sets the layout, binds the title and content views, then
 * starts FlowExchangeRulesAys. That task fetches a map from FlowClient.orderExplainInfo("001") off
 * the UI thread, and on the UI thread fills both views when the map's resCode is "0000". A
 * progress dialog covers the request from onPreExecute until onPostExecute's finally block.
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

/**
 * 积分规则说明
 */
public class ExchangeScoresDetailActivty extends BaseActivity{
	
	private FlowClient mFlowClient;
	/**
	 * Starts as an empty map and is replaced only when the fetch returns, so a failed request
	 * leaves it empty and onPostExecute shows the retry toast.
	 */
	private Map<String, Object> mFlowMap = new HashMap<String, Object>();
	private TextView mTvtTitle;
	private TextView flow_note;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_scores_detail);
		activity=this;
		this.initView();
		new FlowExchangeRulesAys().execute("");
	}
	
	private void initView(){
		this.initTopPanel(R.id.topPanel,"积分规则",Constants.RIGHT_TYPE_HIDDEN,Constants.LEFT_TYPE_NOMAL);
		this.mTvtTitle = (TextView)findViewById(R.id.scores_title_text);
		this.flow_note = (TextView)findViewById(R.id.scores_content);
	}
	
	class FlowExchangeRulesAys extends AsyncTask<String, Integer, Boolean>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CustomProgressDialog.show(activity,"","正在加载数据,请稍候...",true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean flag = false;
			try {
				mFlowClient = new FlowClient();
				mFlowMap = mFlowClient.orderExplainInfo("001");
				flag = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				if(!mFlowMap.isEmpty()){
					if(mFlowMap.get("resCode")!=null && mFlowMap.get("resCode").equals("0000")){
						// The keys "titel" and "content" must both be present; a missing one
						// throws on toString, which is caught and leaves the views unchanged, and
						// the dialog is still dismissed in finally.
						mTvtTitle.setText(mFlowMap.get("titel").toString());
						flow_note.setText(mFlowMap.get("content").toString());
					}
				}else{
					showToast("服务器请求失败,请稍候重试!");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}
	}
}
