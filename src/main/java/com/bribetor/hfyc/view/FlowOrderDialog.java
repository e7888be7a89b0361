/*
 * Shows the result of a data-plan order: a flag of 1 inflates the success layout and puts the
 * message into its msg2 view, and any other value inflates the error layout and ignores the
 * message. Unlike the exchange dialog, it stays cancellable and its OK button only dismisses it,
 * so the host screen is left as it was.
 */
package com.bribetor.hfyc.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bribetor.hfyc.R;

/**
 * 
 *流量办理结果 Dialog
 */
public class FlowOrderDialog extends Dialog {

	Context context;
	private String msg;
	
	/**
	 * 1，成功，其他值显示失败布局
	 */
	private int fromflag; 

	public FlowOrderDialog(Context context) {
		super(context);
		this.context = context;

	}

	public FlowOrderDialog(Context context, int theme, String msg,int fromflag) {
		super(context, theme);
		this.context = context;
		this.msg = msg;
		this.fromflag=fromflag;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(fromflag==1){
			this.setContentView(R.layout.flow_order_dialog);
			final TextView tvmsg = (TextView) findViewById(R.id.msg2);
			tvmsg.setText(this.msg);
		}else{
			this.setContentView(R.layout.flow_order_dialog_err);
		}
		

		
		// Both layouts must define dialog_button_ok, since this lookup runs on either branch.
		Button dialog_button_ok = (Button) findViewById(R.id.dialog_button_ok);
		dialog_button_ok.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();

			}
		});
	}

}
