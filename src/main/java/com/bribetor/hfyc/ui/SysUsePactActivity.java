/*
 * Shows the usage-agreement screen with its top panel and a version label, and sets
 * Constants.indexStr to "3" when the screen is created.
 */
package com.bribetor.hfyc.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.utils.Constants;

public class SysUsePactActivity extends BaseActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      setContentView(R.layout.sys_use_pact);
      activity = this;
      initView();
      Constants.indexStr = "3";
    }
    
    private void initView(){
    	initTopPanel(R.id.topPanel, "使用协议", Constants.RIGHT_TYPE_HIDDEN, Constants.LEFT_TYPE_NOMAL);
    	TextView sys_version_num = (TextView) this.findViewById(R.id.sys_version_num);
    	TextView sys_version_content = (TextView) this.findViewById(R.id.sys_version_content);
    	// The label is "V" followed by the client version, so version 1.2 shows "V1.2".
    	sys_version_num.setText("V"+this.getClientVersion());
    }
    
}
