package com.bribetor.hfyc.ui.market;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class ExchangeOrderDialogActivity extends BaseActivity {
    private int fromflag;
    private String msg;
    private int req = 0;// 其他的信息（主要用于返回处理）

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flow_order_dialog);
        activity = this;
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        Bundle ble = intent.getExtras();// 获得传入参数信息
        fromflag = Integer.parseInt(ble.getSerializable("fromflag").toString());
        msg = ble.getSerializable("msg").toString();
        req = Integer.parseInt(ble.getSerializable("req").toString());

        if (fromflag == 1) {
            setContentView(R.layout.flow_order_dialog);
            TextView tvmsg = (TextView) findViewById(R.id.msg2);
            tvmsg.setText(msg);
        } else {
            setContentView(R.layout.flow_order_dialog_err);
        }
        Button dialog_button_ok = (Button) findViewById(R.id.dialog_button_ok);
        dialog_button_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                activity.setResult(req, intent);
                activity.finish();
            }
        });
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SplashScreen"); // 手动统计页面("SplashScreen"为页面名称)
        MobclickAgent.onResume(this); // 统计时长
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SplashScreen"); // （"SplashScreen"为页面名称）
        MobclickAgent.onPause(this);
    }
}
