/*
 * Base screen fragment that builds shared image-loading options before creation and lets
 * subclasses run setup from afterSetContentView once the view exists. It wires a top panel's left
 * back button and right action or message button, and re-applies the message icon on every resume
 * from Cache.HAS_NEWS. It keeps key/value strings in the "tap_setting_info" SharedPreferences and
 * copies them into static Cache fields for login checks. Lifecycle calls also report page start
 * and end to the Umeng analytics agent.
 */
package com.bribetor.hfyc.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.client.sys.SysClient;
import com.bribetor.hfyc.ui.user.UserLoginActivity;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.Configuration;
import com.bribetor.hfyc.utils.Constants;
import com.bribetor.hfyc.utils.JSONUtil;
import com.bribetor.hfyc.utils.StringHelper;
import com.bribetor.hfyc.utils.ToastUtil;
import com.bribetor.hfyc.view.TopPanel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BaseFragment extends Fragment {

	private String temp_state = "";

	private Map<String, Object> resInfoSysNews = new HashMap<String, Object>();
	private Map<String, Object> resInfoSysState = new HashMap<String, Object>();

	public View contentView;

	public TopPanel topPanel_;

	/** 左侧按钮类型，onResume 刷新消息按钮时沿用 */
	private int leftType_ = 0;

	private SysClient sysClient;
	protected Dialog progressDialog;

	/**
	 * Falls back to 15 only when the configured page size renders as an empty string when
	 * concatenated.
	 */
	public final int PAGE_SIZE = "".equals("" + Configuration.getPageSize()) ? 15
			: Configuration.getPageSize();

	/**
	 * 上一次点击时间
	 */
	private static long lastClickTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so options is built before any later lifecycle step can call
		// loadImage.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		// 是否显示系统消息
		if (Cache.HAS_NEWS) {
			// initTopPanelButtons returns early when topPanel_ is null, so this only has an effect
			// after a subclass has called initTopPanel; leftType_ keeps the left button as the
			// subclass last set it.
			initTopPanelButtons(Constants.RIGHT_TYPE_MESSAGE_UNREAD, leftType_);
		} else {
			initTopPanelButtons(Constants.RIGHT_TYPE_MESSAGE, leftType_);
		}
		super.onResume();
		// 友盟变量:开始页面
		MobclickAgent.onPageStart("MainScreen");
	}

	@Override
	public void onPause() {
		super.onPause();
		// 友盟变量:结束页面
		MobclickAgent.onPageEnd("MainScreen");
	}

	public void init_(Bundle savedInstanceState) {

		// Every placeholder case (loading, empty URI, failure) uses the default avatar, and
		// results are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				// 图片加载中默认图片
				.showStubImage(R.drawable.default_avatar)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.default_avatar)
				// 设置图片加载或解码过程中发生错误显示的图片
				.showImageOnFail(R.drawable.default_avatar)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisc(true).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Fragment's default onCreateView returns null, so contentView stays null unless an
		// override assigns it; findViewById then returns null and initTopPanel leaves topPanel_
		// unset.
		contentView = super.onCreateView(inflater, container, savedInstanceState);
		return contentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		afterSetContentView();
	}

	/**
	 * Empty hook, invoked from onViewCreated once the content view exists, for subclasses to look
	 * up views and call initTopPanel.
	 */
	public void afterSetContentView() {
		return;
	}

	public View findViewById(int id) {
		return contentView == null ? null : contentView.findViewById(id);
	}

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public void initTopPanel(int topPanelId, String title) {
		topPanel_ = (TopPanel) findViewById(topPanelId);
		if (topPanel_ != null) {
			if (StringHelper.isNotBlank(title))
				topPanel_.titleText.setText(title);
			// 显示该界面左右按钮显示
			initTopPanelButtons(Constants.RIGHT_TYPE_HIDDEN, Constants.LEFT_TYPE_HIDDEN);

		}
	}

	public void initTopPanel(int topPanelId, int titleId) {
		topPanel_ = (TopPanel) findViewById(topPanelId);
		if (topPanel_ != null) {
			topPanel_.titleText.setText(titleId);
			// 显示该界面左右按钮显示
			initTopPanelButtons(Constants.RIGHT_TYPE_HIDDEN, Constants.LEFT_TYPE_HIDDEN);
		}
	}

	public void initTopPanel(int topPanelId, String title, int rightType,
			int leftType) {
		topPanel_ = (TopPanel) findViewById(topPanelId);
		if (topPanel_ != null) {
			if (StringHelper.isNotBlank(title))
				topPanel_.titleText.setText(title);
			// 显示该界面左右按钮显示
			initTopPanelButtons(rightType, leftType);

		}
	}

	public void initTopPanel(int topPanelId, int titleId, int rightType,
			int leftType) {
		topPanel_ = (TopPanel) findViewById(topPanelId);
		if (topPanel_ != null) {
			topPanel_.titleText.setText(titleId);
			// 显示该界面左右按钮显示
			initTopPanelButtons(rightType, leftType);
		}
	}

	/**
	 * 初始化顶部按钮 rightType - 右侧按钮 0无按钮，1、2、3 显示按钮(无操作)，
	 * 4.消息按钮(无新消息)，5.消息按钮(有新消息)
	 * 
	 *            leftType 左侧按钮 0无按钮, 1、2 返回按钮
	 */
	public void initTopPanelButtons(int rightType, int leftType) {
		if (topPanel_ == null) {
			return;
		}
		// Stored before the switches so onResume can rebuild the panel with the same left button
		// while only the message icon changes.
		leftType_ = leftType;
		/* ====== 设置左侧返回按钮 ========= */
		switch (leftType) {
		case Constants.LEFT_TYPE_HIDDEN:
			topPanel_.menuBtn.setVisibility(View.GONE);
			break;
		// NOMAL and BACK behave identically: both show the button and finish the host activity on
		// click.
		case Constants.LEFT_TYPE_NOMAL:
			topPanel_.menuBtn.setVisibility(View.VISIBLE);
			topPanel_.menuBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					getActivity().finish();
				}
			});
			break;
		case Constants.LEFT_TYPE_BACK:
			topPanel_.menuBtn.setVisibility(View.VISIBLE);
			topPanel_.menuBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					getActivity().finish();
				}
			});
			break;
		default:
			topPanel_.menuBtn.setVisibility(View.GONE);
			break;
		}

		/* ====== 设置右侧按钮 ========= */
		switch (rightType) {
		case Constants.RIGHT_TYPE_HIDDEN:
			topPanel_.searchBtn.setVisibility(View.GONE);
			break;
		// NOMAL, DELETE and FAV only make the button visible; their click listeners do nothing.
		case Constants.RIGHT_TYPE_NOMAL:
			topPanel_.searchBtn.setVisibility(View.VISIBLE);
			topPanel_.searchBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
			break;
		case Constants.RIGHT_TYPE_DELETE:
			topPanel_.searchBtn.setVisibility(View.VISIBLE);
			topPanel_.searchBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
			break;
		case Constants.RIGHT_TYPE_FAV:
			topPanel_.searchBtn.setVisibility(View.VISIBLE);
			topPanel_.searchBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
			break;
		// Both message types open SysNewsActivity and differ only in the background icon, which is
		// how onResume toggles the unread marker.
		case Constants.RIGHT_TYPE_MESSAGE:
			// 无消息
			topPanel_.searchBtn.setVisibility(View.VISIBLE);
			topPanel_.searchBtn
					.setBackgroundResource(R.drawable.message_no_icon);
			topPanel_.searchBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent it = new Intent(getActivity(),
							SysNewsActivity.class);
					startActivity(it);
				}
			});
			break;
		case Constants.RIGHT_TYPE_MESSAGE_UNREAD:
			// 有消息
			topPanel_.searchBtn.setVisibility(View.VISIBLE);
			topPanel_.searchBtn
					.setBackgroundResource(R.drawable.message_has_icon);
			topPanel_.searchBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent it = new Intent(getActivity(),
							SysNewsActivity.class);
					startActivity(it);
				}
			});
			break;
		default:
			topPanel_.searchBtn.setVisibility(View.GONE);
			break;
		}

	}

	protected void printLog(String msg) {
		if (Constants.DEBUG_LOG.equals("1")) {
			Log.d("tag_log", msg);
		}
	}

	protected void showToast(String message) {
		ToastUtil tt = new ToastUtil(getActivity());
		tt.setText(message);
		tt.showToast(3000);
	}

	protected void showToast(String message, int length) {
		ToastUtil tt = new ToastUtil(getActivity());
		tt.setText(message);
		tt.showToast(length);
	}

	/** 保存初始化数据，在运行过程中，某些常需要使用记住的值信息 */
	protected void savaInitParams(Map map) {
		if (map == null || map.isEmpty()) {
			return;
		}
		// Data goes to a private prefs file shared by every caller of these helpers, so keys from
		// different screens can collide.
		SharedPreferences settings = getActivity().getSharedPreferences(
				"tap_setting_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		if (edit != null) {
			Iterator it = map.entrySet().iterator();// 获取迭代器
			while (it.hasNext()) {
				Map.Entry e = (Map.Entry) it.next();
				// Every value is stored as its toString text and a null value becomes "", so
				// getInitParams always hands back strings for keys written here; keys must be
				// non-null.
				if (e.getValue() != null) {
					edit.putString(e.getKey().toString(), e.getValue()
							.toString());
				} else {
					edit.putString(e.getKey().toString(), "");
				}
			}
			// commit writes synchronously on the calling thread and its boolean result is ignored.
			edit.commit();
		}
	}

	protected void removeInitParams(String key) {
		if (key == null || "".equals(key)) {
			return;
		}
		SharedPreferences settings = getActivity().getSharedPreferences(
				"tap_setting_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.remove(key);
		edit.commit();
	}

	/** 获取初始化数据 */
	protected Map getInitParams() {
		SharedPreferences settings = getActivity().getSharedPreferences(
				"tap_setting_info", Context.MODE_PRIVATE);
		// Returns the whole prefs snapshot; loadCache and isFirstRun both read from it.
		return settings.getAll();
	}

	/**
	 * 判断是否为快速点击
	 * 
	 * @return true 为快速点击
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		boolean fast;
		// Returns true for clicks within 5000 ms of the last accepted click, without moving that
		// mark. Example: accepted at 10000, click at 12000 gives 2000 and is fast; click at 15500
		// gives 5500, is accepted and resets the mark. The first call compares against 0 and is
		// never fast, and a zero or negative gap from a clock change also counts as not fast.
		if (0 < timeD && timeD < 5000) {
			fast = true;
		} else {
			lastClickTime = time;
			fast = false;

		}
		return fast;
	}

	DisplayImageOptions options;

	public void loadImage(ImageView imgView) {
		// The URL is taken from the view's tag, so callers must set the tag to a String before
		// calling.
		String imgUrl=(String) imgView.getTag();
		imageLoader.displayImage(  
				imgUrl, new ViewAware(imgView) {  
					// Drawables handed to this wrapper are dropped; only decoded bitmaps reach the
					// ImageView.
					@Override
					protected void setImageDrawableInto(Drawable drawable,
							View view) {
						
					}
					
					@Override
					protected void setImageBitmapInto(Bitmap bitmap, View view) {
						((ImageView)view).setImageBitmap(bitmap);
					}
				
				
		}, options, null, null);
	}

	// 读取用户信息缓存
	protected void loadCache() {
		Map map = getInitParams();
		if (map != null) {
			// 用户基本信息
			Cache.USER_ID = (String) map.get("user_id");
			Cache.USER_MDN = (String) map.get("user_MDN");
			Cache.USER_FACE = (String) map.get("user_face");
			Cache.USER_SEX = (String) map.get("user_sex");
			Cache.USER_NICK = (String) map.get("user_nick");
			// 用户生日，生日修改次数，奖励时间，排名
			if (map.get("user_birth_day") != null) {
				Cache.USER_BIETH_DAY = (String) map.get("user_birth_day");
			}
			if (map.get("birth_day_edit_num") != null) {
				Cache.BIETH_DAY_EDIT_NUM = (String) map
						.get("birth_day_edit_num");
			}
			if (map.get("reward_time") != null) {
				Cache.REWARD_TIME = (String) map.get("reward_time");
			}
			if (map.get("register_ranking") != null) {
				Cache.REGISTER_RANKING = (String) map.get("register_ranking");
			}
			if (map.get("user_label") != null) {
				Cache.USER_LABEL = (String) map.get("user_label");
			}
			if (map.get("send_type") != null) {
				Cache.SEND_TYPE = (String) map.get("send_type");
			}

			// 当前流量包
			if (map.get("flow_class_list") != null) {
				Cache.flowClassList = JSONUtil.readJsonListMapObject(map
						.get("flow_class_list").toString());
			}

			// 热销流量包
			if (map.get("hot_flow_info") != null
					&& StringHelper.isNotBlank(map.get("hot_flow_info")
							.toString())) {
				Cache.HotFlowInfo = JSONUtil.readJsonMapObject(map.get(
						"hot_flow_info").toString());
			} else {
				Cache.HotFlowInfo = null;
			}

			// 用户分享文本信息缓存
			if (map.get("shareText") != null) {
				Cache.ShareAppText = (String) map.get("shareText");
			}
			if (map.get("smsText") != null) {
				Cache.SMSText = (String) map.get("smsText");
			}

			// 用户账单缓存：流量、金额、积分等信息
			if (map.get("user_bill_info") != null) {
				// Each bill field falls back to "0" when missing or blank, and all five become "0"
				// when no bill info is stored at all.
				Map<String, Object> user_bill_info = JSONUtil.readJsonMapObject(map.get("user_bill_info").toString());
				if (StringHelper.isNotBlank((String) user_bill_info.get("remainingFlow"))) {
					Cache.FLOW_USED = (String) user_bill_info
							.get("remainingFlow");
				} else {
					Cache.FLOW_USED = "0";
				}
				if (StringHelper.isNotBlank((String) user_bill_info.get("totalFlow"))) {
					Cache.FLOW_RESIDUAL = (String) user_bill_info
							.get("totalFlow");
				} else {
					Cache.FLOW_RESIDUAL = "0";
				}
				if (StringHelper.isNotBlank((String) user_bill_info.get("remainingFare"))) {
					Cache.BILL_CURRENT = (String) user_bill_info
							.get("remainingFare");
				} else {
					Cache.BILL_CURRENT = "0";
				}
				if (StringHelper.isNotBlank((String) user_bill_info.get("totalFare"))) {
					Cache.BILL_RESIDUAL = (String) user_bill_info
							.get("totalFare");
				} else {
					Cache.BILL_RESIDUAL = "0";
				}
				if (StringHelper.isNotBlank((String) user_bill_info.get("userJifenAmount"))) {
					Cache.INTEGRAL = (String) user_bill_info
							.get("userJifenAmount");
				} else {
					Cache.INTEGRAL = "0";
				}
			} else {
				Cache.FLOW_USED = "0";
				Cache.FLOW_RESIDUAL = "0";
				Cache.BILL_CURRENT = "0";
				Cache.BILL_RESIDUAL = "0";
				Cache.INTEGRAL = "0";
			}
		}
	}

	/**
	 * 判断是否登录，未登录时打开登录页面。返回
	 * true -已登录 false-未登录
	 */
	protected boolean checkloading() {
		boolean iscz = false;
		// 判断是否登录
		if (Cache.USER_ID == null || Cache.USER_ID.equals("")) {
			// 没有登录则弹出登录页面
			openloginactivity();
		} else {
			iscz = true;
		}
		return iscz;
	}

	/**
	 * 打开登录页面
	 */
	private void openloginactivity() {
		Intent intent = new Intent(getActivity(), UserLoginActivity.class);
		startActivity(intent);
	}

	/**
	 * 是否首次运行系统,通过是否已保存初始化配置参数时，存在userid判断
	 * 
	 * @return
	 */
	protected boolean isFirstRun() {
		// Checks the stored prefs directly rather than Cache, so it stays correct even before
		// loadCache has run.
		Object userId = getInitParams().get("user_id");
		return userId == null || StringHelper.isBlank(userId.toString());
	}

	/**
	 * 用户是否登录
	 * 
	 * @return
	 */
	public boolean isLogin() {
		// Reloads every Cache field from prefs as a side effect before testing the user id.
		loadCache();
		return Cache.USER_ID == null || Cache.USER_ID.equals("") ? false : true;
	}
	/**
	 * 转到登陆/注册页面
	 */
	public void toUserLogin(){
		Intent intent = new Intent();
		intent.setClass(getActivity(), UserLoginActivity.class);
		startActivity(intent);
	}
	/**
	 * 获得设备的宽度
	 * @param activity
	 * @return
	 */
	public static int getEqumentWidth(Activity activity){
		// Returns the default display's width in pixels as reported by DisplayMetrics.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return  dm.widthPixels;
	}
	/**
	 * 获得设备的高度
	 * @param activity
	 * @return
	 */
	public static int getEqumentHeight(Activity activity){
		// Height counterpart of getEqumentWidth, also in pixels from the default display.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
}
