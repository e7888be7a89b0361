/*
 * Lets the user change the nickname, prefilled from Cache.USER_NICK, and sends it with the user id
 * to UpdateUsersClient.updateUsersNick on a background task. The click handler trims the text into
 * newNick, which SaveNickAsyncTask reads, and the server reply comes back in resultMsg. A
 * non-blank reply updates Cache.USER_NICK, passes the new value under the key user_nick to
 * savaInitParams and closes the screen. A blank reply shows a failure toast and leaves the cache
 * untouched.
 */
package com.bribetor.hfyc.ui.mine.myinfo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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
 * 修改昵称
 */
public class MineNickActivity extends BaseActivity {
	private String newNick;
	private UpdateUsersClient uuc;
	protected static final String TAG="MineNickActivity";
	private String resultMsg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false)) {
            finish();
        }else{
	        setContentView(R.layout.mine_myinfo_nick);
	        initTopPanel(R.id.topPanel, "修改昵称", Constants.RIGHT_TYPE_HIDDEN, Constants.LEFT_TYPE_NOMAL);
	        initView();
        }
	}
	
	/**
	 * 初始化数据
	 */
	public void initView(){
		// loadCache runs first when Cache.USER_ID is blank, so the nickname shown is read after
		// any reload.
		if(StringHelper.isBlank(Cache.USER_ID)){
			loadCache();
		}
		final EditText mine_myinfo_nicktext=(EditText) findViewById(R.id.mine_myinfo_nicktext);
		mine_myinfo_nicktext.setText(Cache.USER_NICK);
		Button mine_info_nickbnt=(Button) findViewById(R.id.mine_info_nickbnt);
		mine_info_nickbnt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				newNick=mine_myinfo_nicktext.getText().toString().trim();
				// The only check is for a blank value after trimming; unlike the address screen,
				// no length limit is applied here.
				if(StringHelper.isBlank(newNick)){
					showToast("昵称不能为空");
				}else{
					new SaveNickAsyncTask().execute("");
				}
				
			}
		});
	}
	
	class SaveNickAsyncTask extends AsyncTask<String, Integer, String>{
		@Override
		protected void onPreExecute() {
			// Dismisses a dialog left from an earlier save before the field is pointed at a new
			// one.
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
				resultMsg=uuc.updateUsersNick(Cache.USER_ID,newNick);
			} catch (Exception e) {
				showToast("保存失败,请稍后再试");
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "保存数据完毕"+newNick);
			if( progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			// Success is judged only by resultMsg being non-blank; its content is not inspected.
			if(StringHelper.isBlank(resultMsg)){
				showToast("保存失败,请稍后再试");
			}else{
				//更新昵称
				Cache.USER_NICK = newNick;
				//保存到初始化参数中
				Map<String,String> map=new HashMap<String,String>();
				map.put("user_nick", newNick);
				savaInitParams(map);
				finish();
			}
		}
	}

}
