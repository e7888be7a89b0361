/*
 * Loads a list of share entries from SysClient into a ListView. It also lets a logged-in user
 * share the app download link through the OnekeyShare dialog. getShareList fetches on a background
 * thread and stores the response in resMap. It then posts a message to getContentHandler, which
 * builds the adapter on the main thread. The share image opens the login screen instead when
 * USER_ID is blank. Constants.indexStr is set to "3" on create and before going to login.
 */
package com.bribetor.hfyc.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.adapter.ShareListAdapter;
import com.bribetor.hfyc.client.sys.SysClient;
import com.bribetor.hfyc.ui.BaseActivity;
import com.bribetor.hfyc.ui.user.UserLoginActivity;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.Configuration;
import com.bribetor.hfyc.utils.Constants;
import com.bribetor.hfyc.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShareListActivity extends BaseActivity {

	private SysClient sysClient = new SysClient();

	private List<Map<String, Object>> shareList = new ArrayList<Map<String, Object>>();

	private ShareListAdapter adapter;

	private ListView shareListView;
	
	private ImageView appShareIV;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added. Android throws if
		// requestWindowFeature follows setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_list);
		initLayout();
		getShareList();
		Constants.indexStr = "3";
	}

	private void initLayout() {
		initTopPanel(R.id.topPanel, "客户端分享", Constants.RIGHT_TYPE_HIDDEN,Constants.LEFT_TYPE_NOMAL);
		shareListView = (ListView) findViewById(R.id.share_app_list);
		appShareIV = (ImageView) findViewById(R.id.app_share_iv);
		appShareIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-blank USER_ID counts as logged in.
				if(!StringHelper.isBlank(Cache.USER_ID)){
					showShare(Configuration.getAppDownloadUrl());
				}else{
					Intent intent = new Intent(ShareListActivity.this,UserLoginActivity.class);
					Constants.indexStr = "3";
					startActivity(intent);
				}
			}
		});
	}

	private void getShareList() {
		new Thread() {
			public void run() {
				// what=0 means the call returned, and what=1 means it threw. Either way one
				// message is sent, so the handler always gets a reply.
				Message msg = getContentHandler.obtainMessage();
				try {
					resMap = sysClient.getShareList();
					msg.what = 0;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				getContentHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * the list view.
	 */
	Handler getContentHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Only resCode "0000" fills the list. Any other code leaves the list unchanged
				// with no message shown.
				if (resMap.get("resCode") != null && resMap.get("resCode").equals("0000")) {
					shareList = (List<Map<String, Object>>) resMap.get("shareInfoList");
					// Each successful response replaces shareList and creates a new adapter,
					// rather than updating the old one.
					adapter = new ShareListAdapter(ShareListActivity.this, shareList);
					shareListView.setAdapter(adapter);
				}
				break;
			case 1:
				showToast("获取客户端分享列表信息失败");
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	public void showShare(String ShareUrl) {
		// The SDK is initialised on each share, before the OnekeyShare dialog is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setDialogMode();
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		oks.setTitle(getString(R.string.share));
		// The same URL serves as both the title link and the content link. The text comes from
		// Cache.ShareAppText.
		oks.setTitleUrl(ShareUrl);
		oks.setImageUrl(Configuration.getAppLogoUrl());
		oks.setText(Cache.ShareAppText);
		oks.setUrl(ShareUrl);
		// 启动分享GUI
		oks.setSilent(false);
		oks.show(this);
	}

}
