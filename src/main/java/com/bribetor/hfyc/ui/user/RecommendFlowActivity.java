/*
 * Shows a recommended data package for the ID passed under the OPENKEY extra and tells the user
 * whether the month's remaining data will last. initView reads the extra and starts
 * GetFlowPackageInfoAsy, which fetches the package in the background. Only a "0000" reply fills
 * flowinfo and calls initflowinfo; any other reply finishes the activity. initflowinfo projects
 * month-end usage from the cached used and residual figures, and its button forwards flowinfo to
 * FlowDetailsActivity. FlowPackageOrder sends an unsubscribe request and opens
 * UnsubscribeDialogActivity, and a returned result code of 91 closes this screen.
 */
package com.bribetor.hfyc.ui.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.client.sys.FlowClient;
import com.bribetor.hfyc.ui.BaseActivity;
import com.bribetor.hfyc.ui.market.FlowDetailsActivity;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.Constants;
import com.bribetor.hfyc.utils.StringHelper;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class RecommendFlowActivity extends BaseActivity{
	
	/**
	 * Raw reply from getFlowPackageInfo, written on the background thread and read in
	 * onPostExecute on the UI thread.
	 */
	private Map<String, Object> flowpackageinfo;
	private String flowpackage_ID;
	/**
	 * Starts empty so FlowPackageOrder.onPostExecute can call isEmpty even when the request threw
	 * before assigning it.
	 */
	private Map<String, Object> orderInfo = new HashMap<String, Object>();
	/**
	 * The flowPackageDetailInfo sub-map, null until GetFlowPackageInfoAsy succeeds; every view and
	 * both tasks read package fields from it.
	 */
	private Map<String, Object> flowinfo;
	private Button bt_ok;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_flow_details);
		activity = this;
		initView();
	}
	
	private void initView() {
		super.initTopPanel(R.id.topPanel, "推荐", Constants.RIGHT_TYPE_HIDDEN, Constants.LEFT_TYPE_BACK);
		// initflowinfo parses both cached strings with Double.parseDouble, so loadCache is called
		// here whenever either one is blank.
		if(StringHelper.isBlank(Cache.FLOW_RESIDUAL) || StringHelper.isBlank(Cache.FLOW_USED)){
			loadCache();
		}
		
		Intent intent=getIntent();
		Bundle ble = intent.getExtras();
		if(ble != null){
			if(ble.getSerializable("OPENKEY") != null){
				// Any serializable extra becomes the ID through toString; without the extra no
				// fetch starts and the views stay unfilled.
				this.flowpackage_ID = ble.getSerializable("OPENKEY").toString();
				new GetFlowPackageInfoAsy().execute("");
			}
		}
	}
	
	private void initflowinfo(){
		
		TextView flow_size = (TextView)findViewById(R.id.flow_size);
		flow_size.setText(flowinfo.get("flowSize").toString());
		
		TextView flow_package_name = (TextView)findViewById(R.id.flow_package_name);
		// "1" selects the nationwide label; any other value selects the provincial one.
		if(flowinfo.get("flowAreaType").toString().equals("1")){
			flow_package_name.setText("国内流量"+flowinfo.get("flowSize").toString());
		}
		else{
			flow_package_name.setText("省内流量"+flowinfo.get("flowSize").toString());
		}
		
		TextView flow_package_money = (TextView)findViewById(R.id.flow_package_money);
		flow_package_money.setText(flowinfo.get("flowPageagePrice").toString());
		
		TextView tips_msg = (TextView)findViewById(R.id.tips_msg);
		TextView tips_msg1 = (TextView)findViewById(R.id.tips_msg1);
		TextView tips_day = (TextView)findViewById(R.id.tips_day);
		WebView flow_msg = (WebView)findViewById(R.id.flow_msg);
		
		// Example: residual 1000 and used 600 on day 10 of a 30-day month give usedAverage 60,
		// useday = ceil(400/60) = 7 and flow_chazhi = 30*60-1000 = 800, so the shortage branch
		// shows 7 days.
		double totalemp = Double.parseDouble(Cache.FLOW_RESIDUAL);
		double compeleteSizeTemp = Double.parseDouble(Cache.FLOW_USED);
		Calendar calendar = Calendar.getInstance();
		int days = calendar.get(Calendar.DAY_OF_MONTH);
		// The day of the month is at least 1, so this divisor is never zero.
		double usedAverage = compeleteSizeTemp/ days;
		int maxdays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// A negative result (used above residual) is clamped to 0 below. With nothing used,
		// usedAverage is 0: a positive numerator gives infinity, which the int cast turns into
		// Integer.MAX_VALUE, and a zero numerator gives NaN, which becomes 0.
		int useday = (int)Math.ceil((totalemp-compeleteSizeTemp)/usedAverage);
		if(useday<1){
			useday = 0;
		}
		String usedAverage_s = StringHelper.getFlowValue(usedAverage);
		// Projected full-month use minus the residual; only a positive value takes the shortage
		// branch. With used 300 in the example above it is 30*30-1000 = -100, so the plentiful
		// message shows.
		double flow_chazhi = maxdays*usedAverage-totalemp;

		if(flow_chazhi>0){
			String flow_chazhi_s = StringHelper.getFlowValue(flow_chazhi);
			tips_msg.setText("流量紧张，还能坚持");
			tips_msg1.setText("天");
			tips_day.setText(useday+"");
			flow_msg.setVisibility(View.VISIBLE);
			
			// Built as HTML so FONT tags can color the figures, then loaded with UTF-8 so the
			// Chinese text renders.
			String msg = "您日均使用流量<FONT color = #ffcc00>"+usedAverage_s+"</FONT>," +
					"预计月底缺口<FONT color = #ffcc00>"+flow_chazhi_s+"</FONT>,会产生" +
					"<FONT color = #ff6633>"+GetMoneyByFlow(flow_chazhi)+
					"</FONT>的额外费用,推荐您订购<FONT color = #ff6633>【"+flowinfo.get("flowPageageName").toString()+"】</FONT>。";
			flow_msg.getSettings().setDefaultTextEncodingName("UTF-8");
			flow_msg.loadDataWithBaseURL(null, msg, "text/html", "UTF-8", null);
		}
		else{
			tips_msg.setText("流量充裕,请尽情使用吧！");
			tips_msg1.setVisibility(View.GONE);
			tips_day.setVisibility(View.GONE);
			flow_msg.setVisibility(View.GONE);
		}
		
		TextView flow_note =  (TextView)findViewById(R.id.flow_note);
		if(flowinfo.get("flowPageageDes") != null){
			flow_note.setText(flowinfo.get("flowPageageDes").toString());
		}
		else{
			flow_note.setVisibility(View.GONE);
		}
		
		bt_ok = (Button) findViewById(R.id.bt_ok);
		bt_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The whole detail map travels under the key flowpackageinfo; the Serializable
				// cast depends on the map type returned by the client.
				Intent intent = new Intent(context, FlowDetailsActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("flowpackageinfo",(Serializable)flowinfo);
				intent.putExtras(mBundle);
				context.startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		
		if (data != null) {
			Bundle b = data.getExtras();
			if(b != null){
				b.getString("res");
			}
		}

		// Only resultCode 91 finishes this screen; requestCode is not checked, so any returning
		// activity with that code closes it.
		switch (resultCode) {
			case 91:{
				finish();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Multiplies the shortfall by 0.3 and divides by 1024, formatting with at most two fraction
	 * digits and no trailing zeros: 800 gives 0.234375, shown as "0.23元".
	 */
	private String GetMoneyByFlow(double flow_chazhi){
		String parten = "####.##";
		DecimalFormat decimal = new DecimalFormat(parten);	
		
		return decimal.format(flow_chazhi*0.3/1024)+"元";
	}
	
	/**
	 * Unsubscribes the package held in flowinfo through FlowClient and reports the outcome through
	 * UnsubscribeDialogActivity.
	 */
	class FlowPackageOrder extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(activity, "",
					"流量包退购中,请稍候.....");
		}

		@Override
		protected Boolean doInBackground(String... params) {

			try {

				FlowClient flowClient = new FlowClient();

				// A type of "3G" picks the 3G call; any other value uses the 4G call, both with
				// the cached user ID and number plus province and bloc codes from flowinfo.
				if(flowinfo.get("type").toString().equals("3G")){
					orderInfo = flowClient.unorderFlow3G(Cache.USER_ID,Cache.USER_MDN,flowinfo.get("provinceCode").toString(), flowinfo.get("blocCode").toString());
				}
				else{
					orderInfo = flowClient.unorderFlow4G(Cache.USER_ID,Cache.USER_MDN,flowinfo.get("provinceCode").toString(), flowinfo.get("blocCode").toString());					
				}
				// true only means no exception; onPostExecute ignores the flag and inspects
				// orderInfo instead.
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				// An empty map and a non-"0000" code both open the dialog with request 92; only
				// success uses 91 and disables bt_ok against a repeat request.
				if (!orderInfo.isEmpty()) {
					if ( orderInfo.get("resCode")!=null && orderInfo.get("resCode").equals("0000")) {
						bt_ok.setEnabled(false);
						Intent intent = new Intent(activity, UnsubscribeDialogActivity.class);
						intent.putExtra("req", 91);
						intent.putExtra("fromflag", "1");
						intent.putExtra("msg", flowinfo.get("flowPageageName").toString());
						startActivityForResult(intent,91);
					} else {
						Intent intent = new Intent(activity, UnsubscribeDialogActivity.class);
						intent.putExtra("req", 92);
						intent.putExtra("fromflag", "2");
						intent.putExtra("msg", orderInfo.get("resMsg").toString());
						startActivityForResult(intent,92);
					}
				}
				else{
					Intent intent = new Intent(activity, UnsubscribeDialogActivity.class);
					intent.putExtra("req", 92);
					intent.putExtra("fromflag", "2");
					intent.putExtra("msg", "");
					startActivityForResult(intent,92);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Dismisses the progress dialog even when building an intent throws, for example
				// on a missing resMsg.
				progressDialog.dismiss();
			}
		}
	}
	
	class GetFlowPackageInfoAsy extends
			AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String resCode = "";
			try {
				FlowClient flowClient = new FlowClient();
				flowpackageinfo = flowClient.getFlowPackageInfo(flowpackage_ID);
				resCode = "0000";
			} catch (Exception e) {
				e.printStackTrace();
				resCode = "0001";
			}
			return resCode;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			try {
				// The first "0000" is this task's own marker for "no exception"; the second check
				// is the server's resCode inside the reply.
				if (result.equals("0000")) {
					if (flowpackageinfo !=null && "0000".equals( flowpackageinfo.get("resCode"))) {
						// A failed cast or a missing field inside initflowinfo is caught below and
						// only logged, so the activity stays open with partly filled views.
						flowinfo = (Map<String, Object>) flowpackageinfo.get("flowPackageDetailInfo");
						initflowinfo();
					}
					else{
						finish();
					}
				}
				else{
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
