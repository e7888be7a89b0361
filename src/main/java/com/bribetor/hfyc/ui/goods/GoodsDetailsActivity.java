/*
 * Shows one points-mall item passed in the "goodsinfo" extra and lets the user redeem it. initView
 * reads the map and initflowinfo fills the views and wires the button. The button runs
 * GoodsExchange after the loading and network checks. The task calls the flow or phone-fee
 * exchange on GoodsClient according to goodsType and keeps the reply in orderInfo. It then opens
 * GoodsDialogActivity with request 91 on resCode "0000", or 92 otherwise. A result code of 91
 * coming back closes this screen.
 */
package com.bribetor.hfyc.ui.goods;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.client.sys.GoodsClient;
import com.bribetor.hfyc.ui.BaseActivity;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.Constants;
import com.bribetor.hfyc.utils.NetworkHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 *	积分兑换界面
 *
 */
public class GoodsDetailsActivity extends BaseActivity {
	
	/**
	 * Stays null when the intent carries no "goodsinfo" extra; then no view is filled and the
	 * button gets no click handler.
	 */
	private Map<String,Object> goodsinfo;
	private String goodstype="001";
	private String goodsId;
	private Button bt_ok;
	/**
	 * Starts as an empty map, so when no exchange call assigns it, onPostExecute takes the failure
	 * path.
	 */
	private Map<String,Object> orderInfo=new HashMap<String,Object>();
	private Map<String,Object> flowpackageinfo;
	
	DisplayImageOptions optionsDefault = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.default_goods) //设置图片下载期间显示的图片
	.showImageForEmptyUri(R.drawable.default_goods) //设置图片Uri为空或是错误的时候显示的图片
	.showImageOnFail(R.drawable.default_goods) //设置图片加载或解码过程中发生错误显示的图片
	.cacheInMemory(true) //设置下载的图片是否缓存在内存中
	.cacheOnDisc(true) //设置下载的图片是否缓存在SD卡中
	.build();
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.goods_details);
        activity=this;
        initView();
    }

	private void initView() {
		initTopPanel(R.id.topPanel,"商品详情",Constants.RIGHT_TYPE_HIDDEN,Constants.LEFT_TYPE_BACK);
		Intent intent = getIntent();  
		Bundle ble = intent.getExtras();
		// Only a present extra leads on to initflowinfo; without it the layout keeps its defaults.
		if(ble!=null&&ble.getSerializable("goodsinfo")!=null){
			Serializable adlistSerializable=intent.getSerializableExtra("goodsinfo");
			if (adlistSerializable != null) {
				goodsinfo=(Map<String, Object>) adlistSerializable;
				initflowinfo();
			}
		}
	}

	private void initflowinfo() {
		// Each key read here must be present, since toString on a missing value throws and
		// onCreate fails.
		goodstype=goodsinfo.get("goodsType").toString();
		goodsId=goodsinfo.get("goodsId").toString();
		TextView goods_name=(TextView) findViewById(R.id.goods_name);
		goods_name.setText(goodsinfo.get("goodsName").toString());
		TextView goods_jifen=(TextView) findViewById(R.id.goods_jifen);
		goods_jifen.setText(goodsinfo.get("goodsPoints").toString());
		ImageView goods_image=(ImageView) findViewById(R.id.goods_image);
		goods_image.setTag(goodsinfo.get("thumb").toString());
		loadImage(goods_image);
		TextView goods_tips=(TextView) findViewById(R.id.goods_tips);
		goods_tips.setText(goodsinfo.get("goodsDes").toString());
		bt_ok=(Button) findViewById(R.id.bt_ok);
		bt_ok.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				buttonsumbmit();

			}
		}); 
	}
	/**
	 * GoodsDialogActivity returns its req extra as the result code, so 91 (success) closes this
	 * screen and 92 (failure) leaves it open.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if(data!=null){
			Bundle bundle = data.getExtras(); 
			if(bundle != null){
				bundle.getString("res");
			}
		}
		switch (resultCode) {
		case 91:
			this.finish();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void buttonsumbmit() {
		// The exchange starts only when checkloading passes and the device is connected; otherwise
		// a toast is shown.
		if (checkloading()){
			if (NetworkHelper.isConnected(activity)){
				new GoodsExchange().execute("");
			}else{
				showToast("网络连接错误,请检查您的网络是否连接！");
			}
		}

	}
	
	class GoodsExchange extends AsyncTask<String, Integer, Boolean> {
		@Override  
        protected void onPreExecute() {  
            super.onPreExecute();
            progressDialog = ProgressDialog.show(activity, "", "商品兑换中,请稍候.....");
        }  
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				GoodsClient exchangeClient = new GoodsClient();
				// "001" calls the flow exchange and "002" the phone-fee exchange; any other type
				// makes no call and still returns true.
				if(goodsinfo.get("goodsType").toString().equals("001")){
					orderInfo=exchangeClient.flowExchange(Cache.USER_ID, Cache.USER_MDN, goodsinfo.get("goodsId").toString());
				}else if(goodsinfo.get("goodsType").toString().equals("002")){
					orderInfo=exchangeClient.telephoneFeeExchange(Cache.USER_ID, Cache.USER_MDN, goodsinfo.get("goodsId").toString());
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached only after an exception; onPostExecute ignores this value and decides by
			// orderInfo alone.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				// An empty reply is treated the same as a non-"0000" resCode, opening the error
				// dialog with request 92.
				if (!orderInfo.isEmpty()){
					if (orderInfo.get("resCode")!=null&&orderInfo.get("resCode").equals("0000")){
						// Disabled only after a successful redemption, so the same item cannot be
						// sent twice from this screen.
						bt_ok.setEnabled(false);
						Intent intent = new Intent(activity, GoodsDialogActivity.class);
						intent.putExtra("req", 91);// 用来传递的bundle，设置好了在传递过去. 
						intent.putExtra("fromflag", "1");
						intent.putExtra("msg", "");
						startActivityForResult(intent, 91);
					}else{
						Intent intent = new Intent(activity, GoodsDialogActivity.class);
						intent.putExtra("req", 92);// 用来传递的bundle，设置好了在传递过去. 
						intent.putExtra("fromflag", "2");
						intent.putExtra("msg", "");
						startActivityForResult(intent, 92);
					}
				}
				else{
					Intent intent = new Intent(activity, GoodsDialogActivity.class);
					intent.putExtra("req", 92);// 用来传递的bundle，设置好了在传递过去. 
					intent.putExtra("fromflag", "2");
					intent.putExtra("msg", "");
					startActivityForResult(intent, 92);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// Runs even when starting the dialog throws, so the progress dialog never stays on
				// screen.
				progressDialog.dismiss();
			}
		}

	}
}
