/*
 * Shows the home screen's account summary: total and used traffic, a bill amount and a circular
 * percentage gauge, plus login, daily sign-in and a featured package link. Figures come from a
 * cached JSON string in the init params whenever the fragment resumes, and from a background
 * SysClient request. That request's result reaches getFlowHandler, which copies it into the static
 * Cache fields and calls updateUserBillInfo. That method formats the figures and starts a Timer
 * that moves the gauge one step per tick on the UI thread. loadingLock is set before a request and
 * cleared when the animation ends, so requests do not overlap; isRefresh tells the handler to
 * close the pull-to-refresh header.
 */
package com.bribetor.hfyc.ui.index;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.client.sys.SysClient;
import com.bribetor.hfyc.model.BannerInfo;
import com.bribetor.hfyc.ui.BaseFragment;
import com.bribetor.hfyc.ui.market.FlowDetailsActivity;
import com.bribetor.hfyc.ui.mine.CheckHuaFeiActivity;
import com.bribetor.hfyc.ui.user.UserLoginActivity;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.Constants;
import com.bribetor.hfyc.utils.JSONUtil;
import com.bribetor.hfyc.utils.NetworkHelper;
import com.bribetor.hfyc.utils.StringHelper;
import com.bribetor.hfyc.utils.TimeHelper;
import com.bribetor.hfyc.view.CircleProgress;
import com.bribetor.hfyc.view.IndexScrollView;
import com.bribetor.hfyc.view.PullToRefreshView;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Worker threads write userBillMap and signMap, and the handlers read them once the thread's
 * message arrives. The timer tasks read pressionNum, loadingLock and timer on the UI thread.
 */
public class IndexFragment extends BaseFragment {
    private PullToRefreshView scroll;
    private ImageView usermobileImage;
    private float width = 0;
    private float height = 0;
    /**
     * Set when a pull-to-refresh or a days 1-3 request is in flight. The handler then calls
     * finishRefresh and clears it.
     */
    private boolean isRefresh = false;
    /**
     * True from the start of getUserBillInfo until the gauge animation reaches its target or an
     * update throws. While it is set, getUserBillInfo returns without a request.
     */
    private boolean loadingLock = false;
    private TextView userMdnTV;
    //apiClient
    private SysClient sysClient = new SysClient();
    private Map<String, Object> resultBannerMap = new HashMap<String, Object>();
    List<BannerInfo> resultBannerList = new ArrayList<BannerInfo>();
    /**
     * Holds at most one live animation. Every path that starts a new one cancels and nulls the
     * previous timer first.
     */
    private Timer timer;
    private RelativeLayout loginRL;
    private RelativeLayout signRl;
    private TextView signTextTV;
    private TextView currentFlowNumTV;
    private TextView currentFlowUnitTv;
    private TextView usedFlowNumTV;
    private TextView usedFlowunitTV;
    private TextView direFlowNumTV;
    private TextView direFlowUnitTV;


    //查询按钮
    private Button serachFlowBTN;
    //转圈的进度条
    private CircleProgress circleProgress;
    //展示信息的RealLayout
    private RelativeLayout progressInfoRL;
    //自定义组建
    private IndexScrollView indexScrollView;
    private TextView billNumTv;


    /**
     * Response of the last sign-in request, replaced by the worker thread before signHandler reads
     * it.
     */
    private Map<String, Object> signMap = new HashMap<String, Object>();
    /**
     * Response of the last bill request. It keeps its old contents when a request is skipped
     * within the six-minute window.
     */
    private Map<String, Object> userBillMap = new HashMap<String, Object>();


    /**
     * Time in milliseconds of the last accepted sign-in tap, used for the two-second guard.
     */
    private long signlastClick = 0;

    /**
     * Target percentage for the gauge animation, from 0 upward. Each tick compares the current
     * progress against it.
     */
    private int pressionNum;

    private LayoutInflater mInflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may hand back an existing view. Inflation happens only when it does not,
        // but initFragment runs on every call, so listeners are bound again each time.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_index, container, false);

        }
        initFragment();
        return contentView;
    }


    @Override
    public void afterSetContentView() {
        // Sets the title bar, then draws any cached figures at once. A live request follows only
        // when a phone number is cached, so a logged-out user sees no network toast here.
        initTopPanel(R.id.topPanel, R.string.main, Constants.RIGHT_TYPE_MESSAGE, Constants.LEFT_TYPE_HIDDEN);
        getUserInfo();
        if (Cache.USER_MDN != null && !Cache.USER_MDN.equals("")) {
            getUserBillInfo();
        }
    }


    private void initFragment() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(
                getActivity().WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();

        scroll = (PullToRefreshView) contentView.findViewById(R.id.scrollContainer);
        usermobileImage = (ImageView) contentView.findViewById(R.id.icon_mobile_iv);
        userMdnTV = (TextView) contentView.findViewById(R.id.user_mdn_tv);
        serachFlowBTN = (Button) findViewById(R.id.serach_flow_btn);

        circleProgress = (CircleProgress) contentView.findViewById(R.id.circle_progress);
        progressInfoRL = (RelativeLayout) contentView.findViewById(R.id.progress_info_rl);

        // Before opening the bill screen, the button checks connectivity, then the day of the
        // month, then login.
        serachFlowBTN.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkHelper.isConnected(getActivity())) {
                    showToast("请检查网络连接~~");
                    return;
                }
                // From day 4 onward, a logged-in user goes to CheckHuaFeiActivity and a logged-out
                // user goes to login. On days 1-3 only the notice shows.
                if (Calendar.getInstance().get(Calendar.DATE) > 3) {
                    if (isLogin()) {
                        Intent intent = new Intent(getActivity(), CheckHuaFeiActivity.class);
                        startActivity(intent);
                    } else {
                        toUserLogin();
                    }
                } else {
                    showToast("尊敬的用户，每月1-3日为账单出账期，话费易查暂时无法查询您的套餐信息，请在3日出账结束后进行查询！", 5000);
                    return;
                }

            }
        });


        // The gauge text is one tenth of the width reported by getEqumentWidth.
        circleProgress.setTextSize(getEqumentWidth(getActivity()) / 10);
        circleProgress.setFinishedColor(0xFF4ED132);
        circleProgress.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap during a load or animation does nothing more. The toast shows only when
                // isFastDoubleClick reports true.
                if (loadingLock) {
                    if (isFastDoubleClick())
                        showToast("正在获取数据，请等等哦~~");
                    return;
                }
                // The gauge resets to empty and green before the request. If getUserBillInfo
                // returns early, for no network or no login, it stays at zero.
                circleProgress.setProgress(0);
                progressInfoRL.setBackgroundResource(R.drawable.circle_progress_bg_green);
                getUserBillInfo();
                // This stops the running animation now. A new one starts only when the handler
                // later calls an update method.
                if (timer != null)
                    timer.cancel();
                timer = null;


            }
        });

        signRl = (RelativeLayout) contentView.findViewById(R.id.sign_rl);
        signTextTV = (TextView) contentView.findViewById(R.id.sign_text_tv);
        //登陆注册
        loginRL = (RelativeLayout) contentView.findViewById(R.id.login_rl);

        //余额部分
        currentFlowNumTV = (TextView) contentView.findViewById(R.id.current_flow_num_tv);
        currentFlowUnitTv = (TextView) contentView.findViewById(R.id.current_flow_unit_tv);

        usedFlowNumTV = (TextView) contentView.findViewById(R.id.used_flow_num_tv);
        usedFlowunitTV = (TextView) contentView.findViewById(R.id.used_flow_unit_tv);

        direFlowNumTV = (TextView) contentView.findViewById(R.id.dire_flow_num_tv);
        direFlowUnitTV = (TextView) contentView.findViewById(R.id.dire_flow_unit_tv);

        //账单部分
        billNumTv = (TextView) contentView.findViewById(R.id.bill_num_tv);


        // When no number is cached yet, loadCache runs here, before onStart reads Cache.USER_MDN
        // to choose between the login and sign-in panels.
        if (Cache.USER_MDN == null || Cache.USER_MDN.equals("")) {
            loadCache();
        }


//跳转到登录页面
        loginRL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserLoginActivity.class);
                startActivity(intent);
            }
        });
        signRl.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                // Taps within 2000 ms of the last accepted tap are refused. A refused tap does not
                // move signlastClick, so the window is measured from the accepted one.
                if (System.currentTimeMillis() - signlastClick <= 2000) {
                    showToast("不要着急哦!");
                    return;
                }
                signlastClick = System.currentTimeMillis();

                // SIGN_FLAG "1" means today's sign-in is done. Any other value, including null,
                // lets the request go ahead.
                if (Cache.SIGN_FLAG != null && Cache.SIGN_FLAG.equals("1")) {
                    showToast("您已经签到啦~~");
                } else {
                    // A missing user id, the literal text "null" or a missing number makes it
                    // reload the cache before the sign request uses them.
                    if (Cache.USER_ID == null || Cache.USER_MDN == null || Cache.USER_ID.equals("null")) {
                        loadCache();
                    }
                    setSignLog();
                }

            }
        });

        indexScrollView = (IndexScrollView) contentView.findViewById(R.id.indexScrollView);

        scroll.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshView view) {
                //网络检测
                if (!NetworkHelper.isConnected(getActivity())) {
                    showToast("请检查网络连接~~");
                    scroll.finishRefresh();
                    return;
                }

                // Each early return calls finishRefresh itself, because no handler message will
                // follow to close the header.
                if (!isLogin()) {
                    showToast("您还没有登录哦~~");
                    scroll.finishRefresh();
                    return;
                }

                circleProgress.setProgress(0);
                progressInfoRL.setBackgroundResource(R.drawable.circle_progress_bg_green);
                // While a load or animation holds the lock, or no number is held, no request
                // follows, so the header is closed here.
                if (!loadingLock && Cache.USER_MDN != null && !Cache.USER_MDN.equals("")) {
                    getUserBillInfo();
                    // The handler runs on this thread after onRefresh returns, so it sees the flag
                    // and closes the refresh header.
                    isRefresh = true;
                    if (timer != null)
                        timer.cancel();
                    timer = null;
                } else {
                    scroll.finishRefresh();
                }
            }
        });
    }


    @Override
    public void onStart() {
        // A cached number shows the sign-in panel and hides login; no number does the reverse.
        if (Cache.USER_MDN != null && !(Cache.USER_MDN).equals("")) {
            userMdnTV.setText(Cache.USER_MDN);
            loginRL.setVisibility(View.GONE);
            signRl.setVisibility(View.VISIBLE);
        } else {
            signRl.setVisibility(View.GONE);
            loginRL.setVisibility(View.VISIBLE);
        }
        // Only SIGN_FLAG "0" shows the active button. Null or any other value shows the gray
        // "already signed" state.
        if (Cache.SIGN_FLAG != null && Cache.SIGN_FLAG.equals("0")) {
            signRl.setBackgroundResource(R.drawable.btn_sign_bg);
            signTextTV.setText("签到");
        } else {
            signRl.setBackgroundResource(R.drawable.btn_gray);
            signTextTV.setText("已签到");
        }
        // This runs after the number is set above, so a featured package replaces the number with
        // its title in red. Tapping the title opens its details.
        if (Cache.HotFlowInfo != null) {
            userMdnTV.setText(Cache.HotFlowInfo.get("hotTitle").toString());
            userMdnTV.setTextColor(Color.parseColor("#eb2d2d"));
            usermobileImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_hot));

            userMdnTV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkHelper.isConnected(getActivity())) {
                        showToast("请检查网络连接~~");
                        return;
                    }
                    if (!isLogin()) {
                        showToast("您还没有登录哦~~");
                        return;
                    }


                    Constants.indexStr = "0";
                    Intent intent = new Intent(getActivity(), FlowDetailsActivity.class);
                    Bundle mBundle = new Bundle();
                    // The whole Cache.HotFlowInfo map goes as a Serializable extra under
                    // "flowpackageinfo", with "bigtype" set to "3G".
                    mBundle.putSerializable("flowpackageinfo", (Serializable) Cache.HotFlowInfo);
                    intent.putExtras(mBundle);
                    intent.putExtra("bigtype", "3G");
                    getActivity().startActivity(intent);
                }
            });
        } else {
            // Without a featured package, only the color and icon are reset. The text keeps
            // whatever the login check above set.
            userMdnTV.setTextColor(Color.parseColor("#777777"));
            usermobileImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_mobile));
        }
        super.onStart();
    }

    @Override
    public void onResume() {
        // Each resume redraws from the cached JSON, which cancels any running animation and starts
        // it again from zero.
        getUserInfo();
        super.onResume();
    }


    /**
     * 获取用户缓存信息
     */
    private void getUserInfo() {
        try {
            //验证是否是第一次运行
            if (isFirstRun() || Calendar.getInstance().get(Calendar.DATE) < 4) return;
            //获取缓存中的数据
            if (getInitParams().get("user_bill_info") != null) {
                // Key mapping: totalFlow goes to FLOW_RESIDUAL (gauge total), remainingFlow to
                // FLOW_USED (gauge amount), totalFare to BILL_RESIDUAL (shown bill), remainingFare
                // to BILL_CURRENT and userJifenAmount to INTEGRAL. A blank or missing value
                // becomes "0", and a non-string value throws into the catch below.
                Map<String, Object> dataMap = JSONUtil.readJsonMapObject(getInitParams().get("user_bill_info").toString());
                if (StringHelper.isNotBlank((String) dataMap.get("totalFlow")))
                    Cache.FLOW_RESIDUAL = (String) dataMap.get("totalFlow");
                else
                    Cache.FLOW_RESIDUAL = "0";
                if (StringHelper.isNotBlank((String) dataMap.get("remainingFlow")))
                    Cache.FLOW_USED = (String) dataMap.get("remainingFlow");
                else
                    Cache.FLOW_USED = "0";
                if (StringHelper.isNotBlank((String) dataMap.get("remainingFare")))
                    Cache.BILL_CURRENT = (String) dataMap.get("remainingFare");
                else
                    Cache.BILL_CURRENT = "0";
                if (StringHelper.isNotBlank((String) dataMap.get("totalFare")))
                    Cache.BILL_RESIDUAL = (String) dataMap.get("totalFare");
                else
                    Cache.BILL_RESIDUAL = "0";
                if (StringHelper.isNotBlank((String) dataMap.get("userJifenAmount")))
                    Cache.INTEGRAL = (String) dataMap.get("userJifenAmount");
                else
                    Cache.INTEGRAL = "0";
                //更新页面UI
                updateUserBillInfo();
            } else {
                // With no cached JSON, the view shows dashes instead of figures.
                updateUserBillInfoErr();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateUserBillInfo() {
        try {
            //显示在线缴费数据
            billNumTv.setText(Cache.BILL_RESIDUAL);

            // Non-numeric text makes parseFloat throw before the timer is scheduled. The catch
            // then clears loadingLock, and the flow views keep their old text.
            float totalemp = Float.parseFloat(Cache.FLOW_RESIDUAL);
            float compeleteSizeTemp = Float.parseFloat(Cache.FLOW_USED);
            //百分比，四舍五入取整
            pressionNum = totalemp > 0 ? (int) ((compeleteSizeTemp * 100 / totalemp * 10) + 5) / 10 : 0;
            //显示流量数据
            String parten = "####.##";
            DecimalFormat decimal = new DecimalFormat(parten);
            String totleVal = "0";
            String compeleteSizeVal = "0";
            String usedUnit = "M";
            String totalUnit = "M";

            // Values are treated as kilobytes. 3145728 becomes "3" with G, 1536 becomes "1.5" with
            // M, and 512 becomes "512" with K. Anything below 1 keeps "0" with M. The pattern
            // prints at most two decimals and drops trailing zeros.
            if (totalemp / 1024 / 1024 >= 1) {
                float totle = totalemp / 1024 / 1024;
                totleVal = decimal.format(totle);
                totalUnit = "G";
            } else if (totalemp / 1024 >= 1) {
                float totle = totalemp / 1024;
                totleVal = decimal.format(totle);
                totalUnit = "M";
            } else if (totalemp >= 1) {
                float totle = totalemp;
                totleVal = decimal.format(totle);
                totalUnit = "K";
            }
            if (compeleteSizeTemp / 1024 / 1024 >= 1) {
                compeleteSizeVal = decimal.format(compeleteSizeTemp / 1024 / 1024);
                usedUnit = "G";

            } else if (compeleteSizeTemp / 1024 >= 1) {
                compeleteSizeVal = decimal.format(compeleteSizeTemp / 1024);
                usedUnit = "M";
            } else if (compeleteSizeTemp >= 1) {
                float compeleteSize = compeleteSizeTemp;
                compeleteSizeVal = decimal.format(compeleteSize);
                usedUnit = "K";
            }
            usedFlowNumTV.setText(compeleteSizeVal);
            usedFlowunitTV.setText(usedUnit);
            currentFlowNumTV.setText(totleVal);
            currentFlowUnitTv.setText(totalUnit);

            // Each update animates from empty up to pressionNum rather than from the previous
            // value.
            circleProgress.setProgress(0);
            // A timer still running from an earlier update is cancelled before the new one is
            // created, so only one task advances the progress view.
            if (timer != null)
                timer.cancel();
            timer = null;

            if (timer == null) {
                timer = new Timer();
            }
            // The first tick comes after 800 ms, then one every 50 ms, each adding one percent. A
            // target of 25 finishes near 2050 ms, and the next tick cancels the timer and clears
            // loadingLock.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The Timer thread cannot touch views, so each tick posts its work to the UI
                    // thread. It cancels itself once the fragment has no activity.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                // pressionNum is read at tick time, so a later update that changes
                                // it also changes where a still-running animation stops.
                                if (circleProgress.getProgress() >= pressionNum) {
                                    if (timer != null)
                                        timer.cancel();
                                    loadingLock = false;
                                } else {
                                    circleProgress.setProgress(circleProgress.getProgress() + 1);
                                    // Colour bands are checked from the top: 100 or more is red,
                                    // 80 to 99 is orange, and anything lower is green.
                                    if (circleProgress.getProgress() >= 100) {
                                        progressInfoRL.setBackgroundResource(R.drawable.circle_progress_bg_red);
                                        circleProgress.setFinishedColor(0xFFFE4536);
                                    } else if (circleProgress.getProgress() >= 80) {
                                        progressInfoRL.setBackgroundResource(R.drawable.circle_progress_bg_orange);
                                        circleProgress.setFinishedColor(0xFFFD9E34);
                                    } else {
                                        progressInfoRL.setBackgroundResource(R.drawable.circle_progress_bg_green);
                                        circleProgress.setFinishedColor(0xFF4ED132);
                                    }
                                }
                            }
                        });
                    } else {
                        timer.cancel();
                    }
                }
            }, 800, 50);
        } catch (Exception e) {
            e.printStackTrace();
            loadingLock = false;
        }
    }

    /**
     * 请求数据异常
     */
    private void updateUserBillInfoErr() {
        try {
            billNumTv.setText("--");

            // With a target of 0, the first tick finds progress already at the target, so it
            // cancels the timer and clears loadingLock. Here the timer only releases the lock
            // after about 800 ms.
            pressionNum = 0;

            usedFlowNumTV.setText("--");
            usedFlowunitTV.setText("M");
            currentFlowNumTV.setText("--");
            currentFlowUnitTv.setText("M");

            circleProgress.setProgress(0);
            if (timer != null)
                timer.cancel();
            timer = null;

            if (timer == null) {
                timer = new Timer();
            }
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                if (circleProgress.getProgress() >= pressionNum) {
                                    if (timer != null)
                                        timer.cancel();
                                    loadingLock = false;
                                } else {
                                    circleProgress.setProgress(circleProgress.getProgress() + 1);
                                    if (circleProgress.getProgress() >= 100) {
                                        progressInfoRL.setBackgroundResource(R.drawable.circle_progress_bg_red);
                                        circleProgress.setFinishedColor(0xFFFE4536);
                                    } else if (circleProgress.getProgress() >= 80) {
                                        progressInfoRL.setBackgroundResource(R.drawable.circle_progress_bg_orange);
                                        circleProgress.setFinishedColor(0xFFFD9E34);
                                    } else {
                                        progressInfoRL.setBackgroundResource(R.drawable.circle_progress_bg_green);
                                        circleProgress.setFinishedColor(0xFF4ED132);
                                    }
                                }
                            }
                        });
                    } else {
                        timer.cancel();
                    }
                }
            }, 800, 50);
        } catch (Exception e) {
            e.printStackTrace();
            loadingLock = false;
        }
    }

    /**
     * 获取账户余额、账单、流量
     */
    private void getUserBillInfo() {
        //网络检测
        if (!NetworkHelper.isConnected(getActivity())) {
            showToast("请检查网络连接~~");
            return;
        }

        //判断是否登录，未登录之间返回
        if (!isLogin()) {
            showToast("您还没有登录哦~~");
            return;
        }
        //验证是否已经正在请求服务器
        if (loadingLock) {
            // A second call while one is running returns silently, with no toast.
            return;
        }
        // loadingLock is set on the UI thread and cleared only by the progress timer or by the
        // catch blocks in the update methods and in getFlowHandler. If the flow is cut off before
        // those run, the lock stays set.
        loadingLock = true;
        new Thread() {
            public void run() {
                // Exactly one message is always sent: 2 for days 1-3, 0 for reused or fetched
                // data, and 1 when anything throws.
                Message msg = getFlowHandler.obtainMessage();
                try {
                    if (Calendar.getInstance().get(Calendar.DATE) < 4) {
                        // isRefresh is set for the days 1-3 case even when the call did not come
                        // from a pull, so the handler closes the header either way.
                        isRefresh = true;
                        msg.what = 2;
                    } else if (Cache.USER_INFO_UPDATE_TIME != null
                            && TimeHelper.getDateMinune(Cache.USER_INFO_UPDATE_TIME, TimeHelper.getCurrentTime()) < 6) {
                        //距上次更新不足6分钟，沿用已有数据
                        msg.what = 0;
                    } else {
                        // The request runs only on day 4 or later and when the last update is at
                        // least six minutes old or unknown.
                        userBillMap = sysClient.getUserBillInfo(Cache.USER_ID, Cache.USER_MDN);
                        msg.what = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 1;
                }
                getFlowHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * A Handler built with no looper argument binds to the looper of the thread that creates the
     * fragment. handleMessage runs there and updates the views directly.
     */
    Handler getFlowHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        // Only the success code "0000" caches the response and refreshes the view.
                        if (userBillMap.get("resCode") != null && userBillMap.get("resCode").equals("0000")) {
                            Map<String, Object> m = new HashMap<String, Object>();
                            // The whole response is saved as JSON under "user_bill_info", the key
                            // that getUserInfo and the sign handler read back.
                            m.put("user_bill_info", JSONUtil.writeMapJSON(userBillMap));
                            savaInitParams(m);

                            // A missing or blank key falls back to "0".
                            if (StringHelper.isNotBlank((String) userBillMap.get("totalFlow")))
                                Cache.FLOW_RESIDUAL = (String) userBillMap.get("totalFlow");
                            else
                                Cache.FLOW_RESIDUAL = "0";
                            if (StringHelper.isNotBlank((String) userBillMap.get("remainingFlow")))
                                Cache.FLOW_USED = (String) userBillMap.get("remainingFlow");
                            else
                                Cache.FLOW_USED = "0";
                            if (StringHelper.isNotBlank((String) userBillMap.get("remainingFare")))
                                Cache.BILL_CURRENT = (String) userBillMap.get("remainingFare");
                            else
                                Cache.BILL_CURRENT = "0";
                            if (StringHelper.isNotBlank((String) userBillMap.get("totalFare")))
                                Cache.BILL_RESIDUAL = (String) userBillMap.get("totalFare");
                            else
                                Cache.BILL_RESIDUAL = "0";
                            if (StringHelper.isNotBlank((String) userBillMap.get("userJifenAmount")))
                                Cache.INTEGRAL = (String) userBillMap.get("userJifenAmount");
                            else
                                Cache.INTEGRAL = "0";
                            updateUserBillInfo();

                        } else {
                            // On any other code the figures already in Cache are shown again, and
                            // the timer releases loadingLock.
                            updateUserBillInfo();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadingLock = false;
                    } finally {
                        // The refresh header closes on success and also after an exception in the
                        // update.
                        if (isRefresh) {
                            scroll.finishRefresh();
                            isRefresh = false;
                        }
                    }
                    break;
                case 1:
                    showToast("获取流量话费信息失败，请稍后再试");
                    if (isRefresh) {
                        scroll.finishRefresh();
                        isRefresh = false;
                    }
                    // A failed request still redraws from the figures already in Cache. That
                    // starts the timer that releases loadingLock.
                    updateUserBillInfo();
                    break;
                case 2:
                    showToast("尊敬的用户，每月1-3日为账单出账期，话费易查暂时无法查询您的套餐信息，请在3日出账结束后进行查询！", 4000);
                    if (isRefresh) {
                        scroll.finishRefresh();
                        isRefresh = false;
                    }
                    // With the total at "0", a later updateUserBillInfo gives a 0% target, because
                    // the total is not above zero.
                    Cache.FLOW_RESIDUAL = "0";
                    updateUserBillInfoErr();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 签到动作执行方法
     */
    private void setSignLog() {
        // The sign request runs off the UI thread. Its result is kept in signMap, and signHandler
        // reads it after the message arrives.
        new Thread() {
            public void run() {
                Message msg = signHandler.obtainMessage();
                try {
                    signMap = sysClient.setSignLog();
                    msg.what = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 1;
                }
                signHandler.sendMessage(msg);
            }
        }.start();
    }

    Handler signHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:

                    // Only "0000" changes anything; any other code leaves the button and SIGN_FLAG
                    // as they are, with no message.
                    if (signMap.get("resCode") != null && signMap.get("resCode").equals("0000")) {
                        signRl.setBackgroundResource(R.drawable.btn_gray);
                        signTextTV.setText("已签到");
                        Cache.SIGN_FLAG = "1";

                        // Joining with "" turns a missing value into the text "null" rather than
                        // throwing.
                        Cache.INTEGRAL = signMap.get("userJifenAmount") + "";
                        Cache.SIGN_JIFEN = signMap.get("signJifen") + "";
                        Cache.SIGN_MSG = signMap.get("signMsg") + "";

                        String signDraw = signMap.get("signDraw") + "";

                        // The new points total is also written into the saved JSON, so the next
                        // getUserInfo shows it without a request.
                        Map map = getInitParams();
                        if (map != null && map.get("user_bill_info") != null) {
                            Map<String, Object> dataMap = JSONUtil.readJsonMapObject((String) map.get("user_bill_info"));
                            dataMap.put("userJifenAmount", signMap.get("userJifenAmount"));
                            map.put("user_bill_info", JSONUtil.writeMapJSON(dataMap));
                            IndexFragment.this.savaInitParams(map);
                        }
                        // The dialog receives the points earned, the message and the signDraw
                        // value, with "req" set to 92.
                        Intent intent = new Intent(getActivity(), SignDialogActivity.class);
                        intent.putExtra("req", 92);
                        intent.putExtra("jifen", Cache.SIGN_JIFEN);
                        intent.putExtra("msg", Cache.SIGN_MSG);
                        intent.putExtra("signDraw", signDraw);
                        startActivity(intent);

                    }
                    break;
                case 1:
                    // Only an exception from the request shows this toast; a non-success code
                    // shows nothing.
                    showToast("签到失败，请检查网络");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
