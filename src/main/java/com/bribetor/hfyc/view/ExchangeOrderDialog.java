/*
 * Shows a result dialog for an exchange order that cannot be dismissed by Back or by tapping
 * outside it. A flag of 1 inflates the success layout and puts the message into its msg2 view; any
 * other value inflates the error layout and ignores the message. Both layouts must contain
 * dialog_button_ok, because onCreate wires that button in either case.
 */
package com.bribetor.hfyc.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.ui.market.ExchangeFlowActivity;

public class ExchangeOrderDialog extends Dialog {

	Context context;
	private String msg;
	
	/**
	 * 1，成功，其他值显示失败布局
	 */
	private int fromflag; 

	public ExchangeOrderDialog(Context context) {
		super(context);
		this.context = context;

	}

	public ExchangeOrderDialog(Context context, int theme, String msg,int fromflag) {
		super(context, theme);
		this.context = context;
		this.msg = msg;
		this.fromflag=fromflag;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
		if(fromflag==1){
			this.setContentView(R.layout.exchange_order_dialog_suc);
			final TextView tvmsg = (TextView) findViewById(R.id.msg2);
			tvmsg.setText(this.msg);
		}else{
			this.setContentView(R.layout.exchange_order_dialog_err);
		}
		

		
		Button dialog_button_ok = (Button) findViewById(R.id.dialog_button_ok);
		dialog_button_ok.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click dismisses the dialog, opens the exchange flow screen and then finishes
				// the host, so the context passed in must be an Activity or the cast throws.
				dismiss();
				Intent it = new Intent(context,ExchangeFlowActivity.class);
				context.startActivity(it);
				((Activity)context).finish();
			}
		});
	}

}
