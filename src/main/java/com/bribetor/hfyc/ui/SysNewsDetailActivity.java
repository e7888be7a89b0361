/*
 * Shows one message: the newsTitel, newsContent and createTime extras, sent by SysNewsActivity or
 * by SysReceiver for push type 5, are copied into three TextViews.
 */
package com.bribetor.hfyc.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.utils.Constants;

public class SysNewsDetailActivity extends BaseActivity {
	private String sysTitle;
	private String sysContent;
	private String SysCreatTime;
	private TextView sysTitleText;
	private TextView sysConText;
	private TextView sysCreatText;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sys_news_detail);
        activity = this;
        // The extras are read before initViews, because initViews copies these fields into the
        // views.
        sysTitle = getIntent().getStringExtra("newsTitel");
        sysContent = getIntent().getStringExtra("newsContent");
        SysCreatTime = getIntent().getStringExtra("createTime");
        initViews();
    }
    
    private void initViews() {
    	initTopPanel(R.id.topPanel, "消息详情", Constants.RIGHT_TYPE_HIDDEN, Constants.LEFT_TYPE_NOMAL);
    	sysTitleText = (TextView)findViewById(R.id.sys_title_text);
    	sysConText = (TextView)findViewById(R.id.sys_content);
    	sysCreatText = (TextView)findViewById(R.id.sys_time_text);
    	sysTitleText.setText(sysTitle);
    	sysConText.setText(sysContent);
    	sysCreatText.setText(SysCreatTime);
    }
    
    
}
