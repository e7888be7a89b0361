/*
 * Lets the user edit a delivery address and a name, prefilled from the static Cache fields, and
 * saves them through UpdateUsersClient.updateUsersAddress on a background task. The button handler
 * trims and validates both inputs and copies them into the newAddress and name fields, which
 * SaveAddressAsyncTask then reads. The task reports back through the resultMsg field. Only when
 * that result is non-blank are Cache.USER_ADDRESS and Cache.USER_NAME replaced, the same values
 * passed to savaInitParams, and the screen closed.
 */
package com.bribetor.hfyc.ui.mine.myinfo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.client.mine.UpdateUsersClient;
import com.bribetor.hfyc.ui.BaseActivity;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.Constants;
import com.bribetor.hfyc.utils.StringHelper;
import com.bribetor.hfyc.view.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的地址
 */
public class AddressActivity extends BaseActivity {
	
	private String newAddress;
	private String name;
	private UpdateUsersClient uuc;
	protected static final String TAG="AddressActivity";
	private String resultMsg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // A saved state carrying isConflict set to true makes the activity finish without
        // inflating its layout or wiring the button.
        if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false)) {
            finish();
        }else{
	        setContentView(R.layout.mine_myinfo_address);
	        initTopPanel(R.id.topPanel, "我的地址", Constants.RIGHT_TYPE_HIDDEN, Constants.LEFT_TYPE_NOMAL);
			final EditText mine_myinfo_addtext=(EditText) findViewById(R.id.mine_myinfo_addtext);
			// When Cache.USER_ID is blank, loadCache runs before USER_ADDRESS and USER_NAME are
			// read into the two fields.
			if(StringHelper.isBlank(Cache.USER_ID)){
				loadCache();
			}
			mine_myinfo_addtext.setText(Cache.USER_ADDRESS);
			final EditText mine_myinfo_add_nametext=(EditText) findViewById(R.id.mine_myinfo_add_nametext);
			mine_myinfo_add_nametext.setText(Cache.USER_NAME);
			Button mine_info_addressbnt=(Button) findViewById(R.id.mine_info_addressbnt);
			mine_info_addressbnt.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					newAddress=mine_myinfo_addtext.getText().toString().trim();
					name=mine_myinfo_add_nametext.getText().toString().trim();
					// Checks run in this order and only the first failure is shown: blank address,
					// blank name, address over 128 characters, name over 32 characters. Both
					// values are trimmed first, so input of only spaces counts as blank, and a
					// 129-character address fails the third check.
					if(StringHelper.isBlank(newAddress)){
						showToast("收货地址不能为空");
					}else if(StringHelper.isBlank(name)){
						showToast("姓名不能为空");
					}else if(newAddress.length()>128){
						showToast("地址不能太长");
					}else if(name.length()>32){
						showToast("姓名不能太长");
					}else{
						new SaveAddressAsyncTask().execute("");
					}
				}
			});
        }
	}

	class SaveAddressAsyncTask extends AsyncTask<String, Integer, String>{
		@Override
		protected void onPreExecute() {
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			progressDialog=CustomProgressDialog.show(activity, "", "正在保存数据,请稍候...", true);
		}
		@Override
		protected String doInBackground(String... params) {
			uuc=new UpdateUsersClient();
			if(StringHelper.isBlank(Cache.USER_ID)){
				loadCache();
			}
			try {
				// The outcome reaches onPostExecute only through resultMsg; the method itself
				// returns null.
				resultMsg=uuc.updateUsersAddress(Cache.USER_ID,newAddress,name);
			} catch (Exception e) {
				showToast("保存失败,请稍后再试");
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "保存数据完毕"+newAddress);
			if( progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			if(StringHelper.isBlank(resultMsg)){
				showToast("保存失败,请稍后再试");
			}else{
				Cache.USER_ADDRESS=AddressActivity.this.newAddress;
	            Cache.USER_NAME=AddressActivity.this.name;
	            Map<String,String> map=new HashMap<String,String>();
	            map.put("user_address", newAddress);
	            map.put("user_name", name);
	            savaInitParams(map);
				finish();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		return super.onKeyDown(keyCode, event);
	}
}
