package com.bribetor.hfyc.ui.market;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.gsm.SmsMessage;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.client.sys.FlowClient;
import com.bribetor.hfyc.client.sys.SysClient;
import com.bribetor.hfyc.ui.BaseActivity;
import com.bribetor.hfyc.ui.input.InputPhone;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.Configuration;
import com.bribetor.hfyc.utils.Constants;
import com.bribetor.hfyc.utils.NetworkHelper;
import com.bribetor.hfyc.utils.StringHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ExchangeFlowDetailsActivity extends BaseActivity {

    private Map<String, Object> flowinfo;
    private ImageView flowpackage_imge;// 流量包的商品
    // 倒计时获取验证时间
    private TimeCount time;
    private Button smspassword;// 获取短信验证码的按钮
    private TextView user_mdn;// 用户的手机号
    private EditText message_confirm_code;// 短信验证码
    private Button bt_ok;// 确认按钮
    private int verification_code = 9999;// 程序生成的验证码
    private Timer timermsms;
    private Map<String, Object> smsresInfo = new HashMap<String, Object>();// 验证短信的返回值;
    private RelativeLayout intput_user_mdn;
    private String flowpackage_ID;
    private Map<String, Object> orderInfo = new HashMap<String, Object>();// 点券商品兑换码的返回值
    private Map<String, Object> flowpackageinfo;// 流量包的信息

    private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
    private String smscontent;
    public boolean isSend = false;// 验证短信是否已经接收到的标识;
    DisplayImageOptions optionsDefault = new DisplayImageOptions.Builder().showStubImage(R.drawable.flowpackage).showImageForEmptyUri(R.drawable.flowpackage)
            .showImageOnFail(R.drawable.flowpackage).cacheInMemory(true).cacheOnDisc(true).build();

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    unregisetBroadcast(context);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exchange_flow_details);
        activity = this;
        time = new TimeCount(1000 * 60, 1000);
        smscontent = "";
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (time != null) time.cancel();
    }

    private void initView() {

        initTopPanel(R.id.topPanel, "流量包详情", Constants.RIGHT_TYPE_HIDDEN, Constants.LEFT_TYPE_BACK);

        Intent intent = getIntent();
        Bundle ble = intent.getExtras();// 获得传入参数信息
        if (ble != null) {
            if (ble.getSerializable("flowpackageinfo") != null) {
                Serializable adlistSerializable = intent.getSerializableExtra("flowpackageinfo");
                if (adlistSerializable != null) {
                    flowinfo = (Map<String, Object>) adlistSerializable;
                    initflowinfo();
                }
            }
        }
        if (ble != null) {// 如果是扫描二维码的方式获取
            if (ble.getSerializable("OPENKEY") != null) {
                flowpackage_ID = ble.getSerializable("OPENKEY").toString();
                new GetFlowPackageInfoAsy().execute("");
            }
        }
        user_mdn = (TextView) findViewById(R.id.user_mdn);
        user_mdn.setText(Cache.USER_MDN);
        intput_user_mdn = (RelativeLayout) findViewById(R.id.intput_user_mdn);
        intput_user_mdn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(activity, InputPhone.class);
                    intent.putExtra("req", 1);
                    intent.putExtra("user_mdn", user_mdn.getText().toString());
                    activity.startActivityForResult(intent, 4);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        smspassword = (Button) findViewById(R.id.smsbutton);
        smspassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkHelper.isConnected(activity)) {
                    Getsmspassword();
                } else {
                    showToast("网络连接错误,请检查您的网络是否连接！");
                }

            }
        });
        bt_ok = (Button) findViewById(R.id.bt_ok);
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonsumbmit();
            }
        });
        message_confirm_code = (EditText) findViewById(R.id.message_confirm_code);
        bt_ok.setEnabled(true);
    }

    private void initflowinfo() {
        // 流量包名称
        TextView flowpackage_name = (TextView) findViewById(R.id.flowpackage_name);
        flowpackage_name.setText(flowinfo.get("flowPageageName").toString());
        // 流量包的积分
        TextView flowpackage_price = (TextView) findViewById(R.id.flowpackage_price);
        flowpackage_price.setText(flowinfo.get("flowPageagePoints") + "分");
        // 流量包的图片
        flowpackage_imge = (ImageView) findViewById(R.id.flowpackage_imge);
        flowpackage_imge.setTag(flowinfo.get("thumb").toString());
        loadImage(flowpackage_imge);
        // 流量包的使用说明
        WebView flow_note = (WebView) findViewById(R.id.flow_note);
        flow_note.getSettings().setDefaultTextEncodingName("UTF-8");
        flow_note.setBackgroundColor(getResources().getColor(R.color.transparent));
        flow_note.loadDataWithBaseURL(null, "<font color=\"#f26033\">" + flowinfo.get("flowPageageDes").toString() + "</font>", "text/html", "utf-8", null);

    }

    /**
     * 获取短信验证码的方法
     */
    private void Getsmspassword() {
        if (!checkloading())
            return;
        if (user_mdn.getText() != null && StringHelper.phoneCheck(user_mdn.getText().toString())) {
            if (NetworkHelper.isConnected(activity)) {
                bt_ok.setEnabled(false);
                new GetSMSPasswordAsy().execute("");
            } else {
                showToast("网络连接错误,请检查您的网络是否连接！");
            }
            time.start();
        } else {
            Toast.makeText(activity, "请输入正确的电信号码", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 接收activty返回的数据
     *
     * @param requestCode activity的code
     * @param resultCode  activity的result
     * @param data        返回的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String resvalue = "";
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                resvalue = bundle.getString("res");
            }
        }
        switch (resultCode) {
            case 1:
                user_mdn.setText(resvalue);
                verification_code = 9999;
                break;
            case 91:
                // 点券兑换成功，关闭当前页面
                unregisetBroadcast(context);
                this.finish();
                break;
            case 92:
                // 点券兑换失败，关闭提示窗口即可
                unregisetBroadcast(context);
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 按钮兑换按钮
     */
    private void buttonsumbmit() {
        if (!checkloading()) {
            return;
        }
        if (user_mdn.getText() != null && StringHelper.phoneCheck(user_mdn.getText().toString())) {
            if (NetworkHelper.isConnected(activity)) {
                if (verification_code != 9999 && message_confirm_code.getText().toString().equals(verification_code + "")
                        && !message_confirm_code.getText().toString().equals("")) {
                    new FlowPackageOrder().execute("");
                } else {
                    showToast("输入的验证码不正确,请重新输入！");
                }
            } else {
                showToast("网络连接错误,请检查您的网络是否连接！");
            }
        } else {
            Toast.makeText(activity, "请输入正确的电信号码", Toast.LENGTH_SHORT).show();
        }
    }

    private void regisetBroadcast(Context context) {
        IntentFilter filter = new IntentFilter(ACTION);
        filter.setPriority(1000);
        context.registerReceiver(recevier, filter);
        isregiset = true;
        printLog("=========注册拦截器成功");
    }

    private boolean isregiset = false;

    private void unregisetBroadcast(Context context) {
        try {
            if (recevier != null && isregiset) {
                context.unregisterReceiver(recevier);
                isregiset = false;
                printLog("解注册拦截器成功");
            } else {
                printLog("尚未注册拦截器");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private SmsRecevier recevier = new SmsRecevier();

    /**
     * 广播接收器
     */
    private class SmsRecevier extends BroadcastReceiver {

        public SmsRecevier() {
            printLog("SmsRecevier create");
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            printLog("SmsRecevier onReceive");
            Object[] pdus = (Object[]) intent.getExtras().get("pdus");
            if (pdus == null || pdus.length <= 0) {
                return;
            } else {
                printLog("length=" + pdus.length);
                SmsMessage[] messages = new SmsMessage[pdus.length];
                try {
                    for (int i = 0; i < pdus.length; i++) {
                        byte[] pdu = (byte[]) pdus[i];
                        messages[i] = SmsMessage.createFromPdu(pdu);
                        String sender = messages[i].getOriginatingAddress();
                        if (sender.equals(Configuration.getSMSNum())) {
                            if (messages[i].getMessageBody().contains("验证码：")) {
                                String smsVarCode = messages[i].getMessageBody().substring(messages[i].getMessageBody().indexOf("验证码：") + 4,
                                        messages[i].getMessageBody().indexOf("验证码：") + 4 + (verification_code + "").length());
                                showToast("获取验证码成功！");
                                message_confirm_code.setText(smsVarCode);
                            } else {
                                message_confirm_code.setText("");
                            }
                            isSend = true;
                            printLog("拦截注册短信");
                            // 消灭短信
                            abortBroadcast();
                            unregisetBroadcast(context);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // 定时器线程中不能更新UI，需要通过Handler来处理
            if (!isSend) { // 如果40秒后还未收到短信，注销短信拦截器
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
            timermsms.cancel();
        }
    }

    /**
     * 获取流量包信息
     */
    class GetFlowPackageInfoAsy extends AsyncTask<String, Integer, String> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String res = "";
            try {
                FlowClient flowClient = new FlowClient();
                flowpackageinfo = flowClient.getFlowPackageInfo(flowpackage_ID);
                res = "0000";
            } catch (Exception e) {
                e.printStackTrace();
                res = "0001";
            }
            return res;
        }

        /**
         * 消息处理
         *
         * @param result 返回的结果
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result.equals("0000")) {
                    if (flowpackageinfo != null && "0000".equals(flowpackageinfo.get("resCode"))) {
                        flowinfo = (Map<String, Object>) flowpackageinfo.get("flowPackageDetailInfo");
                        initflowinfo();
                    }
                } else {
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 商品兑换 兑换流量包 获取兑换码
     */
    class FlowPackageOrder extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(activity, "", "流量包订购中,请稍候.....");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                FlowClient flowClient = new FlowClient();
                orderInfo = flowClient.orderExchangeInfo("A", user_mdn.getText().toString(), Cache.USER_ID, flowinfo.get("flowPageageId").toString());
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                if (!orderInfo.isEmpty()) {
                    if (orderInfo.get("resCode") != null && orderInfo.get("resCode").equals("0000")) {
                        bt_ok.setEnabled(false);
                        bt_ok.setEnabled(false);
                        Cache.INTEGRAL = (Integer.parseInt(Cache.INTEGRAL) - Integer.parseInt(flowinfo.get("flowPageagePoints").toString())) + "";
                        Intent intent = new Intent(activity, ExchangeOrderDialogActivity.class);
                        intent.putExtra("req", 91);
                        intent.putExtra("fromflag", "1");
                        intent.putExtra("msg", flowinfo.get("flowPageageName").toString());
                        startActivityForResult(intent, 91);
                    } else {
                        Intent intent = new Intent(activity, ExchangeOrderDialogActivity.class);
                        intent.putExtra("req", 92);
                        intent.putExtra("fromflag", "2");
                        intent.putExtra("msg", "");
                        startActivityForResult(intent, 92);
                    }
                } else {
                    Intent intent = new Intent(activity, ExchangeOrderDialogActivity.class);
                    intent.putExtra("req", 92);
                    intent.putExtra("fromflag", "2");
                    intent.putExtra("msg", "");
                    startActivityForResult(intent, 92);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                progressDialog.dismiss();
            }
        }
    }

    class GetSMSPasswordAsy extends AsyncTask<String, Integer, Boolean> {
        protected void onPreExecute() {
            super.onPreExecute();
            regisetBroadcast(context);
            progressDialog = ProgressDialog.show(activity, "", "正在获取验证码,请稍候.....");
        }

        /**
         * 后台动作
         * <p>
         * args 参数
         */
        @Override
        protected Boolean doInBackground(String... args) {
            try {
                SysClient sysClient = new SysClient();
                // 生成六位验证码
                verification_code = new SecureRandom().nextInt(900000) + 100000;
                smscontent = String.format(getResources().getString(R.string.sms_content), verification_code + "");
                smsresInfo = sysClient.getSMS(user_mdn.getText().toString(), smscontent);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        /**
         * 消息处理
         *
         * @param result 返回的结果
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                if (!smsresInfo.isEmpty()) {
                    if (smsresInfo.get("resCode") != null && smsresInfo.get("resCode").equals("0000")) {
                        bt_ok.setEnabled(true);
                        Map<String, Object> mapsmscode = new HashMap<String, Object>();
                        mapsmscode.put("user_msg_code", verification_code);
                        savaInitParams(mapsmscode);
                        Timer t = new Timer();
                        t.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                removeInitParams("user_msg_code");
                                verification_code = 9999;
                            }
                        }, 300000);
                    } else {
                        showToast("获取短信失败,请稍候重试!");
                    }
                } else {
                    showToast("获取短信失败,请稍候重试!");
                }
            } catch (Exception e) {
                e.printStackTrace();
                unregisetBroadcast(context);
                isSend = false;
            } finally {
                bt_ok.setEnabled(true);
                progressDialog.dismiss();
                timermsms = new Timer();
                timermsms.schedule(new MyTimerTask(), 1000 * 40, 1000);// 40秒后检查是否收到短信
            }
        }
    }

    /**
     * 倒计时计时器类
     */
    class TimeCount extends CountDownTimer {
        /**
         * 构造方法
         *
         * @param millisInFuture    总计时间
         * @param countDownInterval 时间间隔(多少毫秒)
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕
            smspassword.setText("获取验证码");
            smspassword.setTextColor(Color.WHITE);
            smspassword.setEnabled(true);
            smspassword.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程
            smspassword.setClickable(false);
            smspassword.setTextColor(0xFFF2F2F2);
            smspassword.setText("重发密码" + (millisUntilFinished / 1000) + "秒");
        }
    }
}
