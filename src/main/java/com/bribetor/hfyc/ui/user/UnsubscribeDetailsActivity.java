/*
 * Lets the user cancel one flow package. The package map arrives as the "flowpackageinfo" extra.
 * The confirm button runs FlowPackageOrder off the UI thread, and its outcome opens
 * UnsubscribeDialogActivity for a result. That dialog returns the "req" value it was given (91 or
 * 92) as the result code, and onActivityResult closes this screen on either. If the extra is
 * missing, flowinfo stays null, the request throws inside its caught block, and the failure dialog
 * is shown.
 */
package com.bribetor.hfyc.ui.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.client.sys.FlowClient;
import com.bribetor.hfyc.ui.BaseActivity;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.Constants;
import com.bribetor.hfyc.utils.NetworkHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能：业务退订界面
 */
public class UnsubscribeDetailsActivity extends BaseActivity{

	private String flowpackage_ID;
	private Button bt_ok;
	private Map<String, Object> flowpackageinfo;

	/**
	 * Package data from the caller; the code reads its "type", "provinceCode", "blocCode" and
	 * "prodOfferName" entries.
	 */
	private Map<String, Object> flowinfo;
	/**
	 * Starts as an empty map, so if the request throws before assigning it, onPostExecute sees
	 * isEmpty() and takes the failure path.
	 */
	private Map<String, Object> orderInfo = new HashMap<String, Object>();


	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unsubscribe_details);
	    activity = this;
	    
	    initView();
	}
	
	@SuppressWarnings("unchecked")
	private void initView() {
		
		initTopPanel(R.id.topPanel, "业务退订", Constants.RIGHT_TYPE_HIDDEN, Constants.LEFT_TYPE_BACK);

	 	Intent intent = getIntent();

		Bundle ble = intent.getExtras();
			// Both the bundle and the entry are checked, so a launch without the package leaves
			// flowinfo null instead of failing here.
			if(ble != null && ble.getSerializable("flowpackageinfo") != null){
				Serializable adlistSerializable = 	intent.getSerializableExtra("flowpackageinfo");

				if(adlistSerializable != null){
					flowinfo =(Map<String, Object>)(adlistSerializable);
					initflowinfo();
				}
       }

	 
		bt_ok=(Button)this.findViewById(R.id.bt_ok);
		bt_ok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				buttonsumbmit();
			}
		});

	}


	private void initflowinfo() {
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {

			Bundle bundle = data.getExtras();
			if (bundle != null) {			
				bundle.getString("res");
			}
		}
		
		// The dialog sets its result code from the "req" extra sent below, so 91 means success and
		// 92 failure. Any other code, such as RESULT_CANCELED (0) from a back press, leaves this
		// screen open.
		switch (resultCode) {
		case 91:		//退订成功
			this.finish();
			break;
		case 92:
			//退订失败
			this.finish();
			break;
		default:
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}




	private void buttonsumbmit() {
		if(!checkloading()){
			return;}
		
		if(!NetworkHelper.isConnected(activity)){
			showToast("网络连接错误,请检查您的网络是否连接！");
			// Leaves the button usable on this early exit so the user can retry once the network
			// is back.
			bt_ok.setEnabled(true);
			return;
		}

		//弹出对话框退订成功OR退订失败
		bt_ok.setEnabled(false);
		(new FlowPackageOrder()).execute("");
	}
	
	/**
	 * onPostExecute decides the outcome from the contents of orderInfo, not from the returned
	 * flag.
	 */
	class FlowPackageOrder extends AsyncTask<String,Integer,Boolean>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(activity, "", "流量包退购中,请稍候.....");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				FlowClient flowClient = new FlowClient();
				
				// Any "type" other than exactly "3G", such as "4G" or "3g", goes to the 4G call. A
				// missing key throws and is caught below.
				if(flowinfo.get("type").toString().equals("3G")){
					orderInfo = flowClient.unorderFlow3G(
								Cache.USER_ID, Cache.USER_MDN,
							 flowinfo.get("provinceCode").toString(),
							 flowinfo.get("blocCode").toString());
				}else {
					orderInfo = flowClient.unorderFlow4G(
							Cache.USER_ID, Cache.USER_MDN,
							flowinfo.get("provinceCode").toString(),
							flowinfo.get("blocCode").toString());
				}

				return true;
			} catch (Exception e) {
				e.printStackTrace();
				// orderInfo keeps its previous value, which is empty on the first run, so the
				// failure dialog follows.
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				Intent intent;
				// There are three outcomes. resCode "0000" gives success: req 91, fromflag "1" and
				// the package name. Any other resCode gives failure with the server's resMsg: req
				// 92, fromflag "2". An empty reply gives failure with an empty message.
				if(!orderInfo.isEmpty()){
					if(orderInfo.get("resCode") != null && orderInfo.get("resCode").equals("0000")){
						 intent = new Intent(activity,
								 UnsubscribeDialogActivity.class);
						 intent.putExtra("req", 91);
						 // fromflag is sent as a String and req as an int; the dialog turns both
						 // back into ints through toString() and parseInt.
						 intent.putExtra("fromflag", "1");
						intent.putExtra("msg", flowinfo.get("prodOfferName").toString());
						startActivityForResult(intent, 91);
					}else{
						 intent = new Intent(activity,
								 UnsubscribeDialogActivity.class);
						 intent.putExtra("req", 92);
						 intent.putExtra("fromflag", "2");
						intent.putExtra("msg", orderInfo.get("resMsg").toString());
						startActivityForResult(intent, 92);
					}
				}else {
					 intent = new Intent(activity,
							 UnsubscribeDialogActivity.class);
					 intent.putExtra("req", 92);
					 intent.putExtra("fromflag", "2");
					intent.putExtra("msg", "");
					startActivityForResult(intent, 92);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				// Runs in finally so the progress dialog closes even if building the intent
				// throws.
				progressDialog.dismiss();
			}
		}
		
	}
}
