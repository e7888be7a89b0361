/*
 * Base activity that the app's screens extend, giving them shared lifecycle hooks, title-bar
 * setup, device and telephony lookups, image loading and a login check built on saved preferences.
 * onCreate registers the activity with the CompleteQuit singleton and builds the image options
 * that loadImage depends on, and onDestroy unregisters it. Login state moves from the
 * "tap_setting_info" preferences file into the static Cache fields through loadCache, which
 * checkloading and isLogin call before reading Cache. onResume and onPause report page and session
 * timing to MobclickAgent in matched pairs.
 */
package com.bribetor.hfyc.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.ui.user.UserLoginActivity;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.CompleteQuit;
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class BaseActivity extends Activity {

    /**
     * Falls back to 15 only when the configured page size, turned into a string, is empty;
     * otherwise the value from Configuration is used as it stands.
     */
    public final int PAGE_SIZE = "".equals("" + Configuration.getPageSize())?15: Configuration.getPageSize();

	protected Bundle bundle;
	protected Intent intent;
	protected Dialog progressDialog;
	protected LinearLayout loading;
	protected ProgressBar progress;
	protected boolean result;
	protected String resMsg;
	protected Map<String, Object> resMap;
	protected Activity activity = this;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	public String debugLog = Constants.DEBUG_LOG;

	public Context context = this;
	public LinearLayout.LayoutParams LP_FW = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	public LinearLayout.LayoutParams LP_FF = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	
	public TopPanel topPanel_;//顶部框架
	
	//上次点击时间
	private long lastClickTime;

    /**
     * Built in onCreate, so loadImage must not run before onCreate; all three placeholder cases
     * show default_avatar, and images are cached in memory and on disc.
     */
    DisplayImageOptions options;

	/**
	 * Registering here and removing in onDestroy keeps CompleteQuit's record in step with the
	 * activities that are alive.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CompleteQuit.getInstance().addActivity(this);
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.default_avatar)
                .showImageForEmptyUri(R.drawable.default_avatar)
                .showImageOnFail(R.drawable.default_avatar)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CompleteQuit.getInstance().removeActivity(this);
	}

	/**
	 * Does nothing when no TopPanel has the given id, leaving topPanel_ null; a blank title keeps
	 * the layout's text, and both buttons use the NOMAL type.
	 */
	public void initTopPanel(int view,String titleStr){
		topPanel_ = (TopPanel) findViewById(view);
		if (topPanel_ != null){
			if(StringHelper.isNotBlank(titleStr)){
				topPanel_.titleText.setText(titleStr);
			}
			initTopPanelButtons(Constants.RIGHT_TYPE_NOMAL, Constants.LEFT_TYPE_NOMAL);
		}
	}
	/**
	 * Unlike the String overload, this one always sets the title from the resource id and hides
	 * both buttons.
	 */
	public void initTopPanel(int view,int title)
	{
		topPanel_ = (TopPanel) findViewById(view);
		if (topPanel_ != null){
			topPanel_.titleText.setText(title);
			initTopPanelButtons(Constants.RIGHT_TYPE_HIDDEN, Constants.LEFT_TYPE_HIDDEN);	
		}
	}
	public void initTopPanel(int view,String titleStr,int rightBtnType,int leftBtnType)
	{
		topPanel_ = (TopPanel) findViewById(view);
		if(topPanel_ != null){
			if(StringHelper.isNotBlank(titleStr)){
				topPanel_.titleText.setText(titleStr);
			}
			initTopPanelButtons(rightBtnType, leftBtnType);
		}
	}
	public void initTopPanel(int view,int title,int rightBtnType,int leftBtnType)
	{
		topPanel_ = (TopPanel) findViewById(view);
		if (topPanel_ != null){
			topPanel_.titleText.setText(title);
			initTopPanelButtons(rightBtnType, leftBtnType);
			
		}
		
	}
	/**
	 * 初始化顶部控件
	 * @param rightBtnType 0:不显示右侧按钮  1-3:显示右侧按钮
	 * @param leftBtnType 0:不显示左侧按钮  1、2:显示返回按钮
	 */
	public void initTopPanelButtons(int rightBtnType,int leftBtnType)
	{
		switch (leftBtnType) {
		case Constants.LEFT_TYPE_HIDDEN:
			topPanel_.menuBtn.setVisibility(View.GONE);
			break;
		// NOMAL and BACK act the same: the left button shows and closes this activity.
		case Constants.LEFT_TYPE_NOMAL:
			topPanel_.menuBtn.setVisibility(View.VISIBLE);
			topPanel_.menuBtn.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					finish();
				}
			});
			break;
		case Constants.LEFT_TYPE_BACK:
			topPanel_.menuBtn.setVisibility(View.VISIBLE);
			topPanel_.menuBtn.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					finish();
				}
			});
			break;
		default:
			topPanel_.menuBtn.setVisibility(View.GONE);
			break;
		}
		
		//选择对应的按钮
		switch (rightBtnType) {
		case Constants.RIGHT_TYPE_HIDDEN:
			topPanel_.searchBtn.setVisibility(View.GONE);
			break;
		case Constants.RIGHT_TYPE_NOMAL:
			topPanel_.searchBtn.setVisibility(View.VISIBLE);
			topPanel_.searchBtn.setOnClickListener (new View.OnClickListener(){
				public void onClick(View v) {
	
				}
			});
			break;
		case Constants.RIGHT_TYPE_DELETE:
			topPanel_.searchBtn.setVisibility(View.VISIBLE);
			topPanel_.searchBtn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
				}
			});
			break;
		case Constants.RIGHT_TYPE_FAV:
			topPanel_.searchBtn.setVisibility(View.VISIBLE);
			topPanel_.searchBtn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
				}
			});
			break;
		default:
			topPanel_.searchBtn.setVisibility(View.GONE);
			break;
		}
		
	}
	/**
	 * 是否快速点击2秒内
	 * @return
	 */
	public boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();   
        long timeD = time - lastClickTime;   
        if ( 0 < timeD && timeD < 2000 ) {   
            return true;   
        }     
        lastClickTime = time;   
        return false;   
    }
	
	//生成6位随机数
	public int getRandom(){
	   Random random = new Random();
       String result="";
       for (int i=0;i<6;i++)
       {
       result+=random.nextInt(10);
       }
       return Integer.parseInt(result);
	}
	
	/**
	 * 返回上页
	 */
	protected void goBack() {
		activity.finish();
	}

	protected void printLog(String s) {
		// Logging depends on the DEBUG_LOG constant being exactly "1".
		if (debugLog.equals("1")) {
			Log.d(Constants.DEBUG_LOG, s);
		}
	}
	
	/**
	 * Uses a fixed length of 2000, the same value that the two-argument overload takes as length.
	 */
	protected void showToast(String message) {
		ToastUtil tt = new ToastUtil(context);
		tt.setText(message);
		tt.showToast(2000);
	}
	
	protected void showToast(String message, int length) {
		ToastUtil tt = new ToastUtil(context);
		tt.setText(message);
		tt.showToast(length);
	} 
	
	protected String getIMSI() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Each of these three getters turns a null TelephonyManager value into "", so callers
		// always get a string back.
		return tm.getSubscriberId() != null ? tm.getSubscriberId().toString() : "";
	}
	protected String getIMEI() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId() != null ? tm.getDeviceId().toString() : "";
	}
	protected String getPhoneNumber(){
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getLine1Number() != null ? tm.getLine1Number().toString() : "";
	}
	//移动通信运营商(00中国移动    01中国联通 03中国电信)
	protected String getOperators(){
		String operators = "";
		// Reads the IMSI already held in Cache rather than calling getIMSI. Characters 4–5 of the
		// IMSI follow the 3-digit country code; for example "12301…" gives "01", which maps to
		// "3". Any other code, or an IMSI shorter than 5 characters, gives "".
		if (Cache.IMSI != null && ! Cache.IMSI.equals("") && Cache.IMSI.length() >= 5){
			String num = Cache.IMSI.substring(3,5);
			if(num.equals("00")){
				operators = "2";
			} else if(num.equals("01")){
				operators = "3";
			} else if(num.equals("03")){
				operators = "1";
			}
		}

		return operators;
	}
	/**
	 * 获取当前客户端版本信息
	 */
	protected String getClientVersion(){
		String verName = null;			
		try{
			verName = activity.getPackageManager().getPackageInfo(getPackageName(),0).versionName;
		}catch (PackageManager.NameNotFoundException e){
			e.printStackTrace();
			verName = "1.0.0";
		}
		return verName;
	}
	
	/**
	 * 保存初始化参数到SharedPreferences
	 * @param params
	 */
	protected void savaInitParams(Map params){
		if (null != params && !params.isEmpty()){
			SharedPreferences settings = getSharedPreferences("tap_setting_info",MODE_PRIVATE);
			SharedPreferences.Editor edit = settings.edit();
			if(null != edit){
				for (Iterator it = params.entrySet().iterator(); it.hasNext();){
					Map.Entry e = (Map.Entry)it.next();
					if (e.getValue() != null)
						edit.putString(e.getKey().toString(), e.getValue().toString());
					else
						edit.putString(e.getKey().toString(), "");
		
				}
				edit.commit();
			}
		}
	}
	/*
	 * 删除保存的参数
	 * */
	protected void removeInitParams(String params){
		// A null or empty key is ignored; otherwise only that one entry is removed from the same
		// preferences file that savaInitParams writes.
		if (null != params && !"".equals(params)){
			SharedPreferences settings = getSharedPreferences("tap_setting_info",MODE_PRIVATE);
			SharedPreferences.Editor edit = settings.edit();
	
			edit.remove(params);
			edit.commit();
		}
	}
	
   /**
    * 获取操作系统版本
    */
	public String getOSVer(){
    	return Build.VERSION.RELEASE;
	}
	
	/**
	 * 获取手机品牌及型号
	 */
	public String getPhoneModel(){
    	return Build.MODEL;
	}
	
	protected Map getInitParams(){
		Map<String,String> resultMap = null;
SharedPreferences settings = getSharedPreferences("tap_setting_info",MODE_PRIVATE);
		// getAll() returns every stored entry; the cast to a String map is unchecked, so it relies
		// on savaInitParams having stored only strings.
		resultMap = (Map<String,String>)settings.getAll();
		return resultMap;
	}
	/**
	 * Scans all installed packages in a linear pass, comparing names without regard to case;
	 * returns true on the first match.
	 */
	protected boolean checkApp(String packageName)
    {
        boolean flag = true;
        PackageManager pm =  activity.getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++){
            if (pinfo.get(i).packageName.equalsIgnoreCase(packageName))
                 return flag;
         }
        flag = false;
        return flag;
    }
	
	protected void exit() {
		int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		// The package restart runs only on API level 7 or lower; on every level this activity then
		// finishes.
		if (sdkVersion <= 7) {
			ActivityManager am = (ActivityManager) this
					.getSystemService(ACTIVITY_SERVICE);
			am.restartPackage(this.getPackageName());
		}
		finish();
	}
	
	public void loadImage(ImageView imgView){
		// The image URL comes from the view's tag, so callers must set the tag before calling.
		String imgUrl = (String)imgView.getTag();
		imageLoader.displayImage(imgUrl, new ViewAware(imgView) {
			// Drawables handed to this wrapper are dropped, and only decoded bitmaps are set on
			// the ImageView.
			@Override
			protected void setImageDrawableInto(Drawable drawable, View view) {
			}
			@Override
			protected void setImageBitmapInto(Bitmap bitmap, View view) {
				((ImageView) view).setImageBitmap(bitmap);
			}
		}, options, null, null);
	}

	/**
	 * Copies saved login data from preferences into the static Cache fields. The required keys are
	 * always assigned, so they become null when missing, while the optional keys keep their
	 * current Cache value when absent. Label and flow-class entries are parsed from JSON into
	 * lists.
	 */
	protected void loadCache(){
		Map map = getInitParams();
		if (map != null){
			Cache.USER_ID = (String)map.get("user_id");
			Cache.USER_MDN = (String)map.get("user_MDN");
			Cache.USER_SEX = (String)map.get("user_sex");
			Cache.USER_ADDRESS = (String)map.get("user_address");
			Cache.USER_NICK = (String)map.get("user_nick");
			Cache.USER_FACE = (String)map.get("user_face");
			Cache.USER_NAME = (String)map.get("user_name");
			if(map.get("user_birth_day") != null){
				Cache.USER_BIETH_DAY = (String)map.get("user_birth_day");
			}
			if(map.get("birth_day_edit_num") != null){
				Cache.BIETH_DAY_EDIT_NUM = (String)map.get("birth_day_edit_num");
			}
			if(map.get("reward_time") != null){
				Cache.REWARD_TIME = (String)map.get("reward_time");
			}
			if(map.get("register_ranking") != null){
				Cache.REGISTER_RANKING = (String)map.get("register_ranking");
			}
			if(map.get("user_label") != null){
				Cache.USER_LABEL = (String)map.get("user_label");
				Cache.UserRemarksList = JSONUtil.readJsonListMapObject(Cache.USER_LABEL);
			}
			if(map.get("send_type") != null){
				Cache.SEND_TYPE = (String)map.get("send_type");
			}
			if(map.get("flow_class_list") != null){
				Cache.flowClassList = JSONUtil.readJsonListMapObject(map.get("flow_class_list").toString());
			}
			if(map.get("shareText") != null){
				Cache.ShareAppText = (String)map.get("shareText");
			}
			if(map.get("smsText") != null){
				Cache.SMSText = (String)map.get("smsText");
			}
			if(map.get("user_bill_info") != null){
				// Each blank or missing bill field becomes "0"; for example, a blank "totalFare"
				// sets BILL_RESIDUAL to "0". Note the mapping: remainingFlow goes to FLOW_USED and
				// totalFlow goes to FLOW_RESIDUAL.
				Map<String,Object> user_bill_info = JSONUtil.readJsonMapObject(map.get("user_bill_info").toString());
				if(StringHelper.isNotBlank((String)user_bill_info.get("remainingFlow"))){
					Cache.FLOW_USED = (String)user_bill_info.get("remainingFlow");
				}else{
					Cache.FLOW_USED = "0";
				}
				if(StringHelper.isNotBlank((String)user_bill_info.get("totalFlow"))){
					Cache.FLOW_RESIDUAL = (String)user_bill_info.get("totalFlow");
				}else{
					Cache.FLOW_RESIDUAL = "0";
				}
				if(StringHelper.isNotBlank((String)user_bill_info.get("remainingFare"))){
					Cache.BILL_CURRENT = (String)user_bill_info.get("remainingFare");
				}else{
					Cache.BILL_CURRENT = "0";
				}
				if(StringHelper.isNotBlank((String)user_bill_info.get("totalFare"))){
					Cache.BILL_RESIDUAL = (String)user_bill_info.get("totalFare");
				}else{
					Cache.BILL_RESIDUAL = "0";
				}
				if(StringHelper.isNotBlank((String)user_bill_info.get("userJifenAmount"))){
					Cache.INTEGRAL = (String)user_bill_info.get("userJifenAmount");
				}else{
					Cache.INTEGRAL = "0";
				}
			}else{
				Cache.FLOW_USED = "0";
				Cache.FLOW_RESIDUAL = "0";
				Cache.BILL_CURRENT = "0";
				Cache.BILL_RESIDUAL = "0";
				Cache.INTEGRAL = "0";
			}
		}
	}
	
	
	protected boolean checkloading(){
		boolean bolen = true;
		// Fast path: when Cache already holds both an id and an MDN, preferences are not read.
		if(Cache.USER_ID != null && !Cache.USER_ID.equals("") 
				&& Cache.USER_MDN != null && !Cache.USER_MDN.equals("")){
			return true;
		}
		// Reloads from preferences before deciding. Only if the id or the MDN is still empty does
		// it open the login screen and return false.
		loadCache();
		if(Cache.USER_ID == null || Cache.USER_ID.equals("") 
				|| Cache.USER_MDN == null || Cache.USER_MDN.equals("")){
			bolen =false;
			openloginactivity();
		}
		return bolen;
	}
	
	private void openloginactivity(){
		Intent intent = new Intent(this,UserLoginActivity.class);
		startActivity(intent);
	}
	

	/**
	 * Stores the current version name, so this returns true once for each newly installed version
	 * and false on every later call for that version.
	 */
	protected boolean isFirstRun() {
		boolean flag = true;
		@SuppressWarnings("deprecation")
		SharedPreferences isFirstSharePreFreence = this.getSharedPreferences("isFirstShare",
				MODE_WORLD_READABLE);
		String isFirst = isFirstSharePreFreence.getString("isFirstUse", "");
		if (isFirst.equals(getClientVersion()))
			flag = false;
		else {
			SharedPreferences.Editor editor = isFirstSharePreFreence.edit();
			editor.putString("isFirstUse", getClientVersion());
			editor.commit();
		}
		return flag;

	}
	
	/**
	 * bitmap转为base64
	 * 
	 * @param bitmap
	 * @return
	 */
	public static String bitmapToBase64(Bitmap bitmap) {

		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			// A null bitmap gives a null result. The bitmap is encoded as JPEG at quality 100, and
			// Base64.DEFAULT breaks the output into lines.
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

				baos.flush();
				baos.close();

				byte[] bitmapBytes = baos.toByteArray();
				result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Base64.decode throws IllegalArgumentException on malformed input, and BitmapFactory returns
	 * null when the bytes are not an image.
	 */
	public static Bitmap base64ToBitmap(String base64Data) {
		byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
	
	/**
	 * 判断是否登陆
	 * @return
	 */
	public boolean isLogin(){
		// Always reloads the cache first, and needs only a non-empty user id; checkloading also
		// needs an MDN.
		loadCache();
		boolean bolen = false;
		if(Cache.USER_ID != null && ! Cache.USER_ID.equals("")){
			bolen = true;
		}
		return bolen;
	}
	
	/*
	 * 跳转到登陆页面
	 * 
	 */
	public void toUserLogin(){
		Intent intent = new Intent();
		intent.setClass(context, UserLoginActivity.class);
		startActivity(intent);
	}
	/**
	 * 获取equipmentwidth
	 * @param act
	 * @return
	 */
	public static int getEqumentWidth(Activity act){
		// Both size helpers read the default display's metrics in pixels.
		DisplayMetrics dm = new DisplayMetrics();  
		act.getWindowManager().getDefaultDisplay().getMetrics(dm); 
		return dm.widthPixels;
	}
	/**
	 * 获取equipmentheight
	 * @param act
	 * @return
	 */
	public static int getEqumentHeight(Activity act){
		DisplayMetrics dm = new DisplayMetrics();  
		act.getWindowManager().getDefaultDisplay().getMetrics(dm); 
		return dm.heightPixels;
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every subclass reports under the same page name; the onPageEnd call in onPause closes
		// the page that this call opens.
		MobclickAgent.onPageStart("SplashScreen"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen"); 
		MobclickAgent.onPause(this);
	}
   
	/**
	 * 获取系统版本号
	 * @return
	 */
	public static int getSystemVersion(){ 
		// Returns the numeric API level, unlike getOSVer, which returns the release string.
		int version = android.os.Build.VERSION.SDK_INT;
		return version;
	}	
}
