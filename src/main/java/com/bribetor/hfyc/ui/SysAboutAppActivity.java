/*
 * Shows the about screen: it sets the shared tab index to "3" and titles the top panel with the
 * right button hidden. It then prints the client version prefixed with "V" and shows the
 * "clientInfoDes" text from the init params. When that text is null or blank, a bundled string
 * resource is shown instead.
 */
package com.bribetor.hfyc.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.utils.Constants;
import com.bribetor.hfyc.utils.StringHelper;

/**
 * 关于我们
 */
public class SysAboutAppActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_about_us);
		activity =this;
		Constants.indexStr="3";
		initView();
	}

	private void initView(){
		//top资源编码设置
		initTopPanel(R.id.topPanel, "关于我们",Constants.RIGHT_TYPE_HIDDEN,Constants.LEFT_TYPE_NOMAL);
		
		TextView sys_version_num=(TextView)findViewById(R.id.sys_version_num);
		TextView sys_version_content=(TextView)findViewById(R.id.sys_version_content);
		
		sys_version_num.setText("V"+getClientVersion());		
		String clientVerDesc= StringHelper.convertToString(this.getInitParams().get("clientInfoDes"));
		if(clientVerDesc!=null && StringHelper.isNotBlank(clientVerDesc)){
			sys_version_content.setText(clientVerDesc);
		}else{
			sys_version_content.setText(R.string.aboutAppText);
		}
	}
	
	
}
