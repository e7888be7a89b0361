/*
 * Builds the home screen: it reads the login state from the static Cache, wires tap targets to
 * other activities, and loads three things over the network on worker threads: the banner adverts,
 * the user's bill and flow figures, and the sign-in call. Each worker stores its answer in a field
 * and sends a message, and the matching Handler then reads that field on the Handler's thread,
 * writes Cache and updates the views. Bill answers are also saved through savaInitParams, so a
 * later start can show them before the fresh request answers. Pull-to-refresh reloads banners and
 * bill info.
 */
package com.bribetor.hfyc.ui.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.client.sys.SysClient;
import com.bribetor.hfyc.model.BannerInfo;
import com.bribetor.hfyc.ui.BaseFragment;
import com.bribetor.hfyc.ui.WebAppActivity;
import com.bribetor.hfyc.ui.find.ActListActivity;
import com.bribetor.hfyc.ui.goods.GoodsListActivity;
import com.bribetor.hfyc.ui.market.ExchangeFlowActivity;
import com.bribetor.hfyc.ui.market.FlowActivity;
import com.bribetor.hfyc.ui.market.FlowActivity3G;
import com.bribetor.hfyc.ui.market.FlowActivity4G;
import com.bribetor.hfyc.ui.market.FlowActivityCountry;
import com.bribetor.hfyc.ui.market.FlowActivityDirectional;
import com.bribetor.hfyc.ui.market.FlowActivityProvince;
import com.bribetor.hfyc.ui.mine.CheckFlowInfoActivity;
import com.bribetor.hfyc.ui.user.UserLoginActivity;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.Constants;
import com.bribetor.hfyc.utils.JSONUtil;
import com.bribetor.hfyc.utils.StringHelper;
import com.bribetor.hfyc.view.IndexScrollView;
import com.bribetor.hfyc.view.PullToRefreshView;
import com.bribetor.hfyc.view.ViewPagerBannerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainFragment extends BaseFragment {

	private float width = 0;
	private float height = 0;
	private IndexScrollView indexScrollView;
	private ViewPagerBannerView bannerView;
	private PullToRefreshView scroll;
	private ProgressBar flowProgressBar;
	private TextView progressBarTV;
	private TextView billNumTV;
	private TextView pointsNumTV;
	private TextView accBalanceTV;
	private Button signBtn;
	private RelativeLayout noLoginRL;
	private RelativeLayout centerInfoRL;
	private ImageView loginIV;
	// 广告点击处理
	private ViewPagerBannerView.OnItemClickListener bannerItemClickListener;
	private LayoutInflater mInflater;
	// 服务接口
	private SysClient sysClient = new SysClient();
	/**
	 * Answers written by the worker threads and read by the handlers once the message arrives;
	 * each successful request replaces the whole map.
	 */
	private Map<String, Object> resultBannerMap = new HashMap<String, Object>();
	/**
	 * Banner items in display order; a tapped banner's position is used as an index into this
	 * list, so it is only rebuilt when an answer with an advert list arrives.
	 */
	List<BannerInfo> resultBannerList = new ArrayList<BannerInfo>();
	private Map<String, Object> signMap = new HashMap<String, Object>();
	private Map<String, Object> userBillMap = new HashMap<String, Object>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base class may hand back an existing view; the layout is inflated only when it
		// returns null.
		contentView = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_main,container, false);
		}
		// 初始化框架
		initFragment();
		// 初始化轮播广告
		getIndexBanners();
		return contentView;
	}

	@Override
	public void afterSetContentView() {

		// 初始化顶部控制器
		initTopPanel(R.id.topPanel, R.string.main, Constants.RIGHT_TYPE_MESSAGE, Constants.LEFT_TYPE_HIDDEN);
	}

	private void initFragment() {
		Log.i("IndexFragment", "initFragment");
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		width = (float) wm.getDefaultDisplay().getWidth();
		height = (float) wm.getDefaultDisplay().getHeight(); // 屏幕高（像素，如：480px）

		scroll = (PullToRefreshView) contentView.findViewById(R.id.scrollContainer);

		// 初始化视图
		flowProgressBar = (ProgressBar) contentView.findViewById(R.id.flow_progress_bar);
		progressBarTV = (TextView) contentView.findViewById(R.id.progress_bar_text);
		billNumTV = (TextView) contentView.findViewById(R.id.bill_num_text);
		pointsNumTV = (TextView) contentView.findViewById(R.id.points_num_tv);
		accBalanceTV = (TextView) contentView.findViewById(R.id.acc_balance_tv);
		signBtn = (Button) contentView.findViewById(R.id.sign_btn);
		noLoginRL = (RelativeLayout) contentView.findViewById(R.id.no_login_rl);
		centerInfoRL = (RelativeLayout) contentView.findViewById(R.id.center_info_rl);
		loginIV = (ImageView) contentView.findViewById(R.id.login_iv);

		// 判断是否已登录
		if (Cache.USER_MDN == null || Cache.USER_MDN.equals("")) {
			loadCache();
		}
		// When logged in, the account panel is shown and bill info is fetched; otherwise only the
		// login panel is shown, and it opens UserLoginActivity on tap, as loginIV does.
		if (Cache.USER_MDN != null && !Cache.USER_MDN.equals("")) {
			noLoginRL.setVisibility(View.GONE);
			centerInfoRL.setVisibility(View.VISIBLE);
			getUserInfo();
		} else {
			noLoginRL.setVisibility(View.VISIBLE);
			centerInfoRL.setVisibility(View.GONE);
		}

		loginIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 跳转登录
				Intent intent = new Intent(getActivity(), UserLoginActivity.class);
				startActivity(intent);
			}
		});

		noLoginRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 跳转登录
				Intent intent = new Intent(getActivity(), UserLoginActivity.class);
				startActivity(intent);
			}
		});
		
		signBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				setSignLog();
			}
		});
		
		// 初始化签到按钮状态
		if (Cache.SIGN_FLAG != null && Cache.SIGN_FLAG.equals("0")) {
			signBtn.setBackgroundResource(R.drawable.btn_green);
			signBtn.setText("签到+3");
			signBtn.setClickable(true);
		} else {
			signBtn.setBackgroundResource(R.drawable.btn_gray);
			signBtn.setText("已签到");
			signBtn.setClickable(false);
		}
		
		indexScrollView = (IndexScrollView) contentView.findViewById(R.id.indexScrollView);

		bannerView = (ViewPagerBannerView) contentView.findViewById(R.id.viewBanner);
		bannerView.setVisibility(View.GONE);

		// A pull reloads banners and bill info; only the banner handler calls finishRefresh, so
		// the refresh state ends when the advert answer, or its failure, comes back.
		scroll.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshView view) {
				getIndexBanners();
				getUserInfo();
			}
		});

		// 流量超市各入口
		setEntry(R.id.text1, FlowActivity3G.class);
		setEntry(R.id.text2, FlowActivity4G.class);
		setEntry(R.id.text3, FlowActivityProvince.class);
		setEntry(R.id.text4, FlowActivityCountry.class);
		setEntry(R.id.dire_flow_text, FlowActivityDirectional.class);
		setEntry(R.id.btn_change_flow, ExchangeFlowActivity.class);
		setEntry(R.id.points_text, GoodsListActivity.class);
		setEntry(R.id.btn_rob_flow, AppListActivity.class);
		setEntry(R.id.app_type_tab, AppTypeListActivity.class);
		setEntry(R.id.btn_find, ActListActivity.class);
		setEntry(R.id.flow_text, CheckFlowInfoActivity.class);
		// 流量包分类入口，每个分类一个
		LinearLayout flowClassLL = (LinearLayout) contentView.findViewById(R.id.flow_Info);
		// One button per entry of Cache.flowClassList, in list order; an empty list adds none. The
		// string concatenation turns a missing name or type into the text "null".
		for (final Map<String, Object> flowClass : Cache.flowClassList) {
			Button classBtn = new Button(getActivity());
			classBtn.setText(flowClass.get("flowClassName") + "");
			classBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), FlowActivity.class);
					intent.putExtra("flowclasss", flowClass.get("flowPageageType") + "");
					startActivity(intent);
				}
			});
			flowClassLL.addView(classBtn);
		}
	}

	// 入口点击打开对应页面
	private void setEntry(int id, final Class<?> cls) {
		// The id must exist in the inflated layout, since the result of findViewById is used
		// without a check.
		contentView.findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), cls));
			}
		});
	}

	// 响应首页轮播Banner滚动事件
	private void getIndexBanners() {
		Log.i("IndexFragment", "getIndexBanners");

		bannerView.setBannerClickable(false);
		bannerView.setBannerClickable(true);

		// getBannerInfo only starts the worker; its result is handled by getBannerHandler as a
		// message, which on the main thread is processed after this method returns, so the
		// listener assigned below is already set when setUrlList receives it.
		getBannerInfo();

		bannerItemClickListener = new ViewPagerBannerView.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// position must be a valid index into resultBannerList. Only a bizType of "1"
				// opens WebAppActivity, passing the stored URL and content.
				BannerInfo bannerInfo = resultBannerList.get(position);
				if (bannerInfo != null && bannerInfo.getBizType().equals("1")) {
					if (bannerInfo.getBannerURL() != null
							|| bannerInfo.getBannerContent() != null) {

						Intent intent = new Intent();
						intent.setClass(getActivity(), WebAppActivity.class);
						intent.putExtra("url", bannerInfo.getBannerURL());
						intent.putExtra("content",bannerInfo.getBannerContent());
						startActivity(intent);
					}
				}
			}
		};
	}

	/**
	 * Shows saved figures first, then fetches fresh ones. On a run after the first, the JSON saved
	 * under "user_bill_info" is parsed and each of the five Cache values is taken from its key,
	 * with a blank value replaced by "0" so the number parsing in updateUserBillInfo gets numeric
	 * text. The fresh request is sent only when checkloading() returns true.
	 */
	private void getUserInfo() {
		// 非首次运行时先显示本地保存的账单信息
		if (!isFirstRun()) {
			if (getInitParams().get("user_bill_info") != null) {
				Map<String, Object> init_params = JSONUtil.readJsonMapObject(
						getInitParams().get("user_bill_info").toString());
				// FLOW_RESIDUAL：账户剩余总流量的总数
				if (StringHelper.isNotBlank((String) init_params
						.get("totalFlow"))) {
					Cache.FLOW_RESIDUAL = (String) init_params
							.get("totalFlow");
				} else {
					Cache.FLOW_RESIDUAL = "0";
				}
				// FLOW_USED:账户已使用的流量
				if (StringHelper.isNotBlank((String) init_params
						.get("remainingFlow"))) {
					Cache.FLOW_USED = (String) init_params
							.get("remainingFlow");
				} else {
					Cache.FLOW_USED = "0";
				}
				// BILL_CURRENT:账户未出账当月账单总数
				if (StringHelper.isNotBlank((String) init_params
						.get("remainingFare"))) {
					Cache.BILL_CURRENT = (String) init_params
							.get("remainingFare");
				} else {
					Cache.BILL_CURRENT = "0";
				}
				// BILL_RESIDUAL:账户余额
				if (StringHelper.isNotBlank((String) init_params
						.get("totalFare"))) {
					Cache.BILL_RESIDUAL = (String) init_params
							.get("totalFare");
				} else {
					Cache.BILL_RESIDUAL = "0";
				}
				// INTEGRAL:账户积分
				if (StringHelper.isNotBlank((String) init_params
						.get("userJifenAmount"))) {
					Cache.INTEGRAL = (String) init_params
							.get("userJifenAmount");
				} else {
					Cache.INTEGRAL = "0";
				}
				updateUserBillInfo();
			}
		}
		if (checkloading()) {
			getUserBillInfo();
		}
	}

	// 更新数据
	private void updateUserBillInfo() {
		// 账户剩余总流量
		flowProgressBar.setMax((int) Double.parseDouble(Cache.FLOW_RESIDUAL)/1024);
		// 账户已经使用流量
		flowProgressBar.setProgress((int) Double.parseDouble(Cache.FLOW_USED)/1024);
		// The bar's max and progress above apply the int cast before dividing by 1024, so "1536.7"
		// gives 1536 / 1024 = 1. The three texts below show the Cache strings as they are.
		billNumTV.setText(Cache.BILL_CURRENT);
		pointsNumTV.setText(Cache.INTEGRAL);
		accBalanceTV.setText(Cache.BILL_RESIDUAL);

		// Each figure becomes a label: at least 1024 * 1024 gives G with at most one decimal, at
		// least 1024 gives M, and anything smaller stays an empty string. For example, a used
		// value of 1536 and a total of 2097152 read "1.5 M/2 G"; a used value of 500 leaves the
		// left side empty, as "/2 G".
		String totleVal = "";
		String compeleteSizeVal = "";
		// Float.parseFloat throws on non-numeric text; both callers substitute "0" for blank
		// values before calling this method.
		float totalemp = Float.parseFloat(Cache.FLOW_RESIDUAL);
		float compeleteSizeTemp = Float.parseFloat(Cache.FLOW_USED);

		String parten = "####.#";
		DecimalFormat decimal = new DecimalFormat(parten);
		float totle = 0;
		if ((totalemp / 1024 / 1024) >= 1) {// 大于单位G
			totle = totalemp / 1024 / 1024;
			totleVal = decimal.format(totle) + " G";
		} else if ((totalemp / 1024) >= 1) {// 大于单位M
			totle = totalemp / 1024;
			totleVal = decimal.format(totle) + " M";
		}

		float compeleteSize = 0;
		if ((compeleteSizeTemp / 1024 / 1024) >= 1) {// 大于单位G
			compeleteSize = compeleteSizeTemp / 1024 / 1024;
			compeleteSizeVal = decimal.format(compeleteSize) + " G";
		} else if ((compeleteSizeTemp / 1024) >= 1) {// 大于单位M
			compeleteSize = compeleteSizeTemp / 1024;
			compeleteSizeVal = decimal.format(compeleteSize) + " M";
		}

		progressBarTV.setText(compeleteSizeVal + "/" + totleVal);
	}

	// 获取用户账号信息
	private void getUserBillInfo() {
		// The network call runs off the main thread. The message is obtained first so both
		// outcomes share it, with what 0 for an answer and 1 for any exception; userBillMap is
		// replaced only when the call returns.
		new Thread() {
			public void run() {
				Message msg;
				msg = getFlowHandler.obtainMessage();
				try {
					userBillMap = sysClient.getUserBillInfo(Cache.USER_ID, Cache.USER_MDN);
					msg.what = 0;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				getFlowHandler.sendMessage(msg);
			}
		}.start();
	}

	Handler getFlowHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Only resCode "0000" counts as success, and any other answer is dropped without a
				// toast. The whole answer is saved as JSON under "user_bill_info", the key
				// getUserInfo reads on later runs.
				if (userBillMap.get("resCode") != null
						&& userBillMap.get("resCode").equals("0000")) {
					Map<String, Object> p = new HashMap<String, Object>();
					p.put("user_bill_info", JSONUtil.writeMapJSON(userBillMap));
					savaInitParams(p);

					// FLOW_RESIDUAL：账户剩余总流量
					if (StringHelper.isNotBlank((String) userBillMap
							.get("totalFlow"))) {
						Cache.FLOW_RESIDUAL = (String) userBillMap.get("totalFlow");
					} else {
						Cache.FLOW_RESIDUAL = "0";
					}
					// FLOW_USED:账户已使用的流量
					if (StringHelper.isNotBlank((String) userBillMap
							.get("remainingFlow"))) {
						Cache.FLOW_USED = (String) userBillMap.get("remainingFlow");
					} else {
						Cache.FLOW_USED = "0";
					}
					// BILL_CURRENT:账户未出账当月账单总数
					if (StringHelper.isNotBlank((String) userBillMap.get("remainingFare"))) {
						Cache.BILL_CURRENT = (String) userBillMap.get("remainingFare");
					} else {
						Cache.BILL_CURRENT = "0";
					}
					// BILL_RESIDUAL:账户余额
					if (StringHelper.isNotBlank((String) userBillMap.get("totalFare"))) {
						Cache.BILL_RESIDUAL = (String) userBillMap.get("totalFare");
					} else {
						Cache.BILL_RESIDUAL = "0";
					}
					// INTEGRAL:账户积分
					if (StringHelper.isNotBlank((String) userBillMap.get("userJifenAmount"))) {
						Cache.INTEGRAL = (String) userBillMap.get("userJifenAmount");
					} else {
						Cache.INTEGRAL = "0";
					}
					updateUserBillInfo();
				}
				break;
			// A failed request leaves Cache and the views as they were.
			case 1:
				showToast("获取流量话费信息失败，请稍后再试");
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Same worker-and-message pattern as getUserBillInfo, with signMap holding the answer.
	 */
	private void setSignLog() {
		new Thread() {
			public void run() {
				Message msg;
				msg = signHandler.obtainMessage();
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
				// On resCode "0000" the button is locked and SIGN_FLAG becomes "1", the same state
				// initFragment shows on the next build; getUserInfo then reloads the figures. Any
				// other code changes nothing.
				if (signMap.get("resCode") != null
						&& signMap.get("resCode").equals("0000")) {
					showToast("签到成功!");
					signBtn.setBackgroundResource(R.drawable.btn_gray);
					signBtn.setText("已签到");
					signBtn.setClickable(false);
					Cache.SIGN_FLAG = "1";
					getUserInfo();
					
				}
				break;
			case 1:
				showToast("签到失败，请检查网络");
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Fetches the advert list on a worker thread and reports to getBannerHandler, with what 0 for
	 * an answer and 1 for any exception.
	 */
	private void getBannerInfo() {
		new Thread() {
			public void run() {
				Message msg;
				msg = getBannerHandler.obtainMessage();
				try {
					resultBannerMap = sysClient.getAdavert();
					msg.what = 0;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				getBannerHandler.sendMessage(msg);
			}
		}.start();
	}

	@SuppressWarnings("unchecked")
	Handler getBannerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The finally block ends the pull-to-refresh for every message, including failures,
			// the early break and exceptions while building the list.
			try {
				switch (msg.what) {
				case 0:
					// An answer without "advertList" leaves the list and the banners shown as they
					// are, so a tap still finds its item.
					if (resultBannerMap.get("advertList") == null) {
						break;
					}
					resultBannerList.clear();
					Map<String, Object> mapTemp = null;
					BannerInfo bannerInfo = null;
					List<Map<String, Object>> advertListMap = (List<Map<String, Object>>) resultBannerMap
							.get("advertList");
					// Null entries are skipped, so the list can be shorter than advertListMap, and
					// tap positions follow only the kept items.
					for (Map<String, Object> obj : advertListMap) {
						if (obj != null && !obj.equals("")) {
							mapTemp = obj;
							bannerInfo = new BannerInfo();

							// Each field is built by string concatenation, so a missing key is
							// stored as the text "null" rather than as null.
							bannerInfo.setAdvertId("" + mapTemp.get("advertId"));
							bannerInfo.setBizID("" + mapTemp.get("activityId"));
							bannerInfo.setBizType("" + mapTemp.get("bizType"));

							bannerInfo.setBannerImage(""
									+ mapTemp.get("advertiseImg"));
							bannerInfo.setBannerURL(""
									+ mapTemp.get("advertiseUrl"));
							bannerInfo.setBannerContent(""
									+ mapTemp.get("advertiseContent"));
							resultBannerList.add(bannerInfo);
						}
					}

					Log.d("广告条数===============", resultBannerList.size() + "");

					if ((resultBannerList != null)
							&& (resultBannerList.size() == 0)) {
					}
					// An empty advert list still reaches this point, so the banner view, hidden in
					// initFragment, is made visible even with no items.
					bannerView.setUrlList(resultBannerList,bannerItemClickListener);
					bannerView.notifyChanged(resultBannerList);
					bannerView.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				scroll.finishRefresh();
			}
		}
	};

}
