/*
 * Shows the outcome of a redemption and reports back to the caller. The "fromflag" extra picks the
 * success layout (1) or the error layout. Tapping the message area returns the "req" extra as the
 * result code and closes the screen.
 */
package com.bribetor.hfyc.ui.goods;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 *	积分兑换界面
 *
 */
public class GoodsDialogActivity extends BaseActivity {
	private int fromflag;
	private String msg;
	private int req=0;
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.goods_exchange_dialog);
        activity=this;
        initView();
    }

	private void initView() {
		Intent intent = getIntent();  
		Bundle ble = intent.getExtras();
		// All three extras must be present, and fromflag and req must parse as integers; otherwise
		// initView throws during onCreate.
		fromflag=Integer.parseInt(ble.getSerializable("fromflag").toString());
		msg=ble.getSerializable("msg").toString();
		req=Integer.parseInt(ble.getSerializable("req").toString());
		if(fromflag==1){
			// Replaces the layout set in onCreate, so the findViewById below binds to the chosen
			// layout.
			setContentView(R.layout.goods_exchange_dialog);
		}else{
			setContentView(R.layout.goods_exchange_dialog_err);
		}
		RelativeLayout msglayout=(RelativeLayout) findViewById(R.id.msglayout);
		msglayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();      
				// For example, req 91 after a success makes GoodsDetailsActivity finish itself.
				activity.setResult(req, intent); 
				activity.finish(); 
			}
		});
	}
	
	public void onResume() {
	    super.onResume();
	    // Page tracking is paired with onPageEnd in onPause, under the same page name.
	    MobclickAgent.onPageStart( "SplashScreen" ); //手动统计页面("SplashScreen"为页面名称，可自定义)
	    MobclickAgent.onResume(this);          //统计时长
	}
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd( "SplashScreen"); 
	    MobclickAgent.onPause(this);
	}
}
