package com.bribetor.hfyc.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.client.sys.SysClient;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.JSONUtil;
import com.bribetor.hfyc.utils.StringHelper;
import com.bribetor.hfyc.utils.TimeHelper;
import com.bribetor.hfyc.view.FloatWindowBigView;

import java.util.Map;

/**
 * 桌面悬浮窗管理：小悬浮窗显示流量使用百分比，点击打开大悬浮窗（已用/总流量及快捷入口）。
 * 流量数值单位为K，FLOW_USED为已用流量，FLOW_RESIDUAL为总流量。
 */
public class FloatingWindowManager {

	/**
	 * 小悬浮窗
	 */
	private static LinearLayout smallWindow;

	/**
	 * 大悬浮窗
	 */
	private static FloatWindowBigView bigWindow;

	/**
	 * The params are built once and reused, so the screen size is read only at first creation and
	 * later windows reappear at the same place.
	 */
	private static WindowManager.LayoutParams smallWindowParams;

	private static WindowManager.LayoutParams bigWindowParams;

	/**
	 * 创建小悬浮窗，位于屏幕右侧中间。
	 */
	public static void createSmallWindow(Context context) {
		WindowManager windowManager = getWindowManager(context);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		// Windows are static, so there is at most one of each; calling this while the small window
		// is shown only refreshes the percentage.
		if (smallWindow == null) {
			smallWindow = new LinearLayout(context);
			LayoutInflater.from(context).inflate(R.layout.floating_window_small, smallWindow);
			View view = smallWindow.findViewById(R.id.small_window_layout);
			// 点击小悬浮窗打开大悬浮窗(先建大窗再移除小窗，定时检测不会碰到无悬浮窗的间隙而再建小窗)
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Context ctx = v.getContext();
					createBigWindow(ctx);
					removeSmallWindow(ctx);
				}
			});
			if (smallWindowParams == null) {
				smallWindowParams = new WindowManager.LayoutParams();
				// TYPE_PHONE places the window above other apps, which needs the overlay
				// permission.
				smallWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
				smallWindowParams.format = PixelFormat.RGBA_8888;
				// Not focusable and not touch-modal, so keys and touches outside the window reach
				// the app underneath.
				smallWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				// With LEFT|TOP, x and y are offsets from the screen's top-left corner.
				smallWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
				// small_window_layout must use fixed pixel sizes; MATCH_PARENT or WRAP_CONTENT are
				// negative and would put x past the screen edge.
				smallWindowParams.width = view.getLayoutParams().width;
				smallWindowParams.height = view.getLayoutParams().height;
				smallWindowParams.x = screenWidth - smallWindowParams.width;
				// The window's top edge sits at half the screen height.
				smallWindowParams.y = screenHeight / 2;
			}
			windowManager.addView(smallWindow, smallWindowParams);
		}
		updateUsedPercent(context);
	}

	/**
	 * 移除小悬浮窗
	 */
	public static void removeSmallWindow(Context context) {
		if (smallWindow != null) {
			getWindowManager(context).removeView(smallWindow);
			// Cleared so the next create builds a new window and isWindowShowing turns false.
			smallWindow = null;
		}
	}

	/**
	 * 创建大悬浮窗，位于屏幕中间。
	 */
	public static void createBigWindow(Context context) {
		WindowManager windowManager = getWindowManager(context);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		if (bigWindow == null) {
			bigWindow = new FloatWindowBigView(context);
			if (bigWindowParams == null) {
				bigWindowParams = new WindowManager.LayoutParams();
				bigWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
				bigWindowParams.format = PixelFormat.RGBA_8888;
				// 大悬浮窗可获得焦点，返回键收起为小悬浮窗
				bigWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
				bigWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
				bigWindowParams.width = FloatWindowBigView.viewWidth;
				bigWindowParams.height = FloatWindowBigView.viewHeight;
				// Integer division centres the window to within a pixel.
				bigWindowParams.x = (screenWidth - FloatWindowBigView.viewWidth) / 2;
				bigWindowParams.y = (screenHeight - FloatWindowBigView.viewHeight) / 2;
			}
			windowManager.addView(bigWindow, bigWindowParams);
		}
	}

	/**
	 * 移除大悬浮窗
	 */
	public static void removeBigWindow(Context context) {
		if (bigWindow != null) {
			getWindowManager(context).removeView(bigWindow);
			bigWindow = null;
		}
	}

	/**
	 * 更新小悬浮窗上的流量使用百分比
	 */
	public static void updateUsedPercent(Context context) {
		if (smallWindow != null) {
			TextView percentView = (TextView) smallWindow.findViewById(R.id.percent);
			percentView.setText(getUserFlowPercentageByCache(context) + "%");
		}
	}

	/**
	 * 是否有悬浮窗(包括小悬浮窗和大悬浮窗)显示在屏幕上
	 */
	public static boolean isWindowShowing() {
		// Stays true between createBigWindow and removeSmallWindow in the click handler.
		return smallWindow != null || bigWindow != null;
	}

	/**
	 * 已用流量占总流量的百分比，四舍五入取整；总流量为0时为0
	 */
	public static int getUserFlowPercentageByCache(Context context) {
		float total = getUserFlowAllValueByCache(context);
		float used = getUserFlowUsedValueByCache(context);
		// A zero or negative total gives 0 instead of dividing by it.
		if (total <= 0) {
			return 0;
		}
		// Rounds half up to a whole percent: used 3367 of 10000 gives 336.7 + 5 = 341.7, cast to
		// 341, divided by 10 gives 34. Used above total gives more than 100.
		return (int) ((used * 100 / total * 10) + 5) / 10;
	}

	/**
	 * 已用流量(K)
	 */
	public static float getUserFlowUsedValueByCache(Context context) {
		loadFlowCache(context);
		// parseFloat throws NumberFormatException if the cached value is not a number.
		return Float.parseFloat(Cache.FLOW_USED);
	}

	/**
	 * 总流量(K)
	 */
	public static float getUserFlowAllValueByCache(Context context) {
		loadFlowCache(context);
		return Float.parseFloat(Cache.FLOW_RESIDUAL);
	}

	/**
	 * 从服务器刷新用户流量话费信息，保存到本地并刷新内存数据
	 */
	public void RefreshCach(Context context) throws Exception {
		SysClient sysClient = new SysClient();
		Map<String, Object> userBillMap = sysClient.getUserBillInfo(Cache.USER_ID, Cache.USER_MDN);
		if (userBillMap != null && "0000".equals(userBillMap.get("resCode"))) {
			SharedPreferences settings = context.getSharedPreferences("tap_setting_info", Context.MODE_PRIVATE);
			settings.edit().putString("user_bill_info", JSONUtil.writeMapJSON(userBillMap)).commit();
			setFlowCache(userBillMap);
			// Blank fields are stored as "0" so later parsing never sees an empty value.
			if (StringHelper.isNotBlank(StringHelper.convertToString(userBillMap.get("remainingFare")))) {
				Cache.BILL_CURRENT = StringHelper.convertToString(userBillMap.get("remainingFare"));
			} else {
				Cache.BILL_CURRENT = "0";
			}
			if (StringHelper.isNotBlank(StringHelper.convertToString(userBillMap.get("totalFare")))) {
				Cache.BILL_RESIDUAL = StringHelper.convertToString(userBillMap.get("totalFare"));
			} else {
				Cache.BILL_RESIDUAL = "0";
			}
			if (StringHelper.isNotBlank(StringHelper.convertToString(userBillMap.get("userJifenAmount")))) {
				Cache.INTEGRAL = StringHelper.convertToString(userBillMap.get("userJifenAmount"));
			} else {
				Cache.INTEGRAL = "0";
			}
			Cache.USER_INFO_UPDATE_TIME = TimeHelper.getCurrentTime();
		}
	}

	/**
	 * 内存中没有流量数据时(如开机启动悬浮窗服务)，从本地保存的账单信息读取
	 */
	private static void loadFlowCache(Context context) {
		// Reads prefs only while either value is blank; once both are set, the stored info is not
		// read again. With no stored info, both become "0" and the percentage shows 0.
		if (StringHelper.isBlank(Cache.FLOW_USED) || StringHelper.isBlank(Cache.FLOW_RESIDUAL)) {
			SharedPreferences settings = context.getSharedPreferences("tap_setting_info", Context.MODE_PRIVATE);
			String billInfo = settings.getString("user_bill_info", null);
			if (StringHelper.isNotBlank(billInfo)) {
				setFlowCache(JSONUtil.readJsonMapObject(billInfo));
			} else {
				Cache.FLOW_USED = "0";
				Cache.FLOW_RESIDUAL = "0";
			}
		}
	}

	/**
	 * totalFlow为总流量，remainingFlow为已用流量(与其他界面一致)
	 */
	private static void setFlowCache(Map<String, Object> billMap) {
		// Missing or blank values are stored as "0".
		if (StringHelper.isNotBlank(StringHelper.convertToString(billMap.get("totalFlow")))) {
			Cache.FLOW_RESIDUAL = StringHelper.convertToString(billMap.get("totalFlow"));
		} else {
			Cache.FLOW_RESIDUAL = "0";
		}
		if (StringHelper.isNotBlank(StringHelper.convertToString(billMap.get("remainingFlow")))) {
			Cache.FLOW_USED = StringHelper.convertToString(billMap.get("remainingFlow"));
		} else {
			Cache.FLOW_USED = "0";
		}
	}

	private static WindowManager getWindowManager(Context context) {
		return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}
}
