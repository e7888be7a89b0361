/*
 * Shows two selectable rows for the user's sex and saves a choice the moment a row is tapped, with
 * no separate confirm step. The current value comes from Cache.USER_SEX: "1" is shown on the male
 * row and "0" on the female row. A tap sets newSex, swaps which icon is visible and starts
 * SaveSexAsyncTask, which sends the value to UpdateUsersClient.updateUsersSex. A non-blank reply
 * in resultMsg commits the value to Cache.USER_SEX and to savaInitParams under user_sex, then
 * closes the screen.
 */
package com.bribetor.hfyc.ui.mine.myinfo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.client.mine.UpdateUsersClient;
import com.bribetor.hfyc.ui.BaseActivity;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.Constants;
import com.bribetor.hfyc.utils.StringHelper;
import com.bribetor.hfyc.view.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class MineSexActivity extends BaseActivity {
	private String newSex;
	private UpdateUsersClient uuc;
	protected static final String TAG = "AddressActivity";
	private String resultMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false)) {
			finish();
		} else {
			setContentView(R.layout.mine_myinfo_sex);
			initTopPanel(R.id.topPanel, "修改性别", Constants.RIGHT_TYPE_HIDDEN, Constants.LEFT_TYPE_NOMAL);
			if (StringHelper.isBlank(Cache.USER_ID)) {
				loadCache();
			}
			final ImageView mine_info_sex_male = (ImageView) findViewById(R.id.mine_info_sex_male);
			final ImageView mine_info_sex_female = (ImageView) findViewById(R.id.mine_info_sex_female);
			// Any value other than "1" or "0", including null, leaves both icons at their layout
			// visibility.
			if ("1".equals(Cache.USER_SEX)) {
				mine_info_sex_male.setVisibility(View.VISIBLE);
			} else if ("0".equals(Cache.USER_SEX)) {
				mine_info_sex_female.setVisibility(View.VISIBLE);
			}
			RelativeLayout mine_info_sex_malelayout = (RelativeLayout) findViewById(R.id.mine_info_sex_malelayout);
			RelativeLayout mine_info_sex_femalelayout = (RelativeLayout) findViewById(R.id.mine_info_sex_femalelayout);
			mine_info_sex_malelayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					newSex = "1";
					// The icons are switched before the request runs, so after a failed save the
					// screen shows the new choice while Cache.USER_SEX still holds the old one.
					mine_info_sex_female.setVisibility(View.INVISIBLE);
					mine_info_sex_male.setVisibility(View.VISIBLE);
					new SaveSexAsyncTask().execute("");
				}
			});
			mine_info_sex_femalelayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					newSex = "0";
					mine_info_sex_male.setVisibility(View.INVISIBLE);
					mine_info_sex_female.setVisibility(View.VISIBLE);
					new SaveSexAsyncTask().execute("");
				}
			});
		}
	}
	class SaveSexAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = CustomProgressDialog.show(activity, "", "正在保存数据,请稍候...", true);
		}

		@Override
		protected String doInBackground(String... params) {
			uuc = new UpdateUsersClient();
			if (StringHelper.isBlank(Cache.USER_ID)) {
				loadCache();
			}
			try {
				// newSex is read here on the worker thread; the tap handler set it before execute
				// was called.
				resultMsg = uuc.updateUsersSex(Cache.USER_ID,newSex);
			} catch (Exception e) {
				showToast("保存失败,请稍后再试");
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "保存性别数据完毕");
			if( progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			if(StringHelper.isBlank(resultMsg)){
				showToast("保存失败,请稍后再试");
			}else{
				// Cache and the saved parameters change only on a non-blank reply.
				Cache.USER_SEX=newSex;
				Map<String,String> map=new HashMap<String,String>();
				map.put("user_sex", newSex);
				savaInitParams(map);
				finish();
			}
		}
	}
}
