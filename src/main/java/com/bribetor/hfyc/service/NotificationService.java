/*
 * Keeps an ongoing status-bar notification that shows the user's used and remaining mobile data,
 * and refreshes it on a background timer. onCreate loads the last saved bill JSON from the
 * "tap_setting_info" preferences through setValue, which turns the raw numbers into display
 * strings and units. onStartCommand then posts the notification and starts the timer once. Each
 * tick of RefreshTimeTask either blanks the figures on days 1 to 3 of the month, or fetches fresh
 * bill data and hands it to the handler, which saves it, reruns setValue and rewrites the same
 * notification. These steps share state through instance fields, the static Cache fields and the
 * preferences file.
 */
package com.bribetor.hfyc.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.client.sys.SysClient;
import com.bribetor.hfyc.ui.SplashActivity;
import com.bribetor.hfyc.utils.Cache;
import com.bribetor.hfyc.utils.JSONUtil;
import com.bribetor.hfyc.utils.NetworkHelper;
import com.bribetor.hfyc.utils.StringHelper;
import com.bribetor.hfyc.utils.TimeHelper;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class NotificationService extends Service{
    
	/**
	 * Assigned on every createExpandableNotification call and then used by the timer task, the
	 * handler and onDestroy to repost or cancel.
	 */
	private static NotificationManager mNotificationManager;
	private Timer timer;
	/**
	 * 1000 * 60 * 30 = 1,800,000 ms between timer ticks.
	 */
	private int rereshtimes = 1000 * 60 * 30;// 设置定时间隔 半个小时
	/**
	 * Holds the last built notification; its contentView is changed in place and reposted, so it
	 * must be built before the first tick reads it.
	 */
	private Notification notify;
	/**
	 * Reusing one id makes each notify call replace the earlier notification instead of adding
	 * another, and lets onDestroy cancel it.
	 */
	private final static int CUSTOM_VIEW_ID = 200;
	/**
	 * These display strings are filled by setValue and read when the view is built or refreshed;
	 * they stay empty until a bill has been saved.
	 */
	private String userUesdFlow = "";
	private String userRemainFlow = "";
	private String userUesdFlowUnit = "";
	private String userRemainFlowUnit = "";
	/**
	 * Set once at construction from characters at index 10 to 15 of TimeHelper's time string; the
	 * reset branch and the handler later replace it.
	 */
	private String currentTime = TimeHelper.getCurrentTime().substring(10, 16);
	private String tabStr = "0";
	private SysClient sysClient = new SysClient();
	/**
	 * Written on the timer thread by getUserBillInfo and read by the handler after the message
	 * arrives.
	 */
	private Map<String, Object> userBillMap = new HashMap<String, Object>();
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	 @Override
    public void onCreate() {
    	super.onCreate();
    	setValue();
    	
    }

	/**
	 * Reads the preferences rather than Cache, so with no saved "user_bill_info" the display
	 * fields keep their old values. totalFlow ends up as the remaining figure and remainingFlow as
	 * the used figure.
	 */
	private void setValue(){
    	if (getInitParams().get("user_bill_info") != null) {
    		Map<String, Object> dataMap = JSONUtil.readJsonMapObject(getInitParams().get("user_bill_info").toString());
    		// A missing or blank key falls back to "0".
    		if(StringHelper.isNotBlank((String)dataMap.get("totalFlow"))){
    			Cache.FLOW_RESIDUAL = (String) dataMap.get("totalFlow");
    		}else{
    			Cache.FLOW_RESIDUAL = "0";
    		}
    		if(StringHelper.isNotBlank((String)dataMap.get("remainingFlow"))){
    			Cache.FLOW_USED =  (String) dataMap.get("remainingFlow");
    		}else{
    			Cache.FLOW_USED = "0";
    		}
    		 //流量处理
			float totalemp = Float.parseFloat(Cache.FLOW_RESIDUAL);
			// Float.parseFloat throws NumberFormatException on non-numeric text, and nothing on
			// the onCreate path catches it.
			float compeleteSizeTemp = Float.parseFloat(Cache.FLOW_USED);
			String parten = "####.##";
			// The "####.##" pattern keeps at most two decimals and drops trailing zeros, so 1.50
			// prints as "1.5" and 2.0 as "2".
			DecimalFormat decimal = new DecimalFormat(parten);
			String totleVal = "0",compeleteSizeVal="0",usedUnit="M",totalUnit="M";
			// Example: 2097152 / 1024 / 1024 = 2.0 gives "2" "G"; 1536 / 1024 = 1.5 gives "1.5"
			// "M"; 512 gives "512" "K". Values below 1, including 0, keep "0" with the default
			// unit "M".
			if(totalemp/1024.0f/1024.0f>=1.0f){
				totalemp = totalemp/1024.0f/1024.0f;
				totleVal = decimal.format(totalemp);
				totalUnit="G";
			}else if(totalemp/1024.0f>=1.0f){
				totalemp = totalemp/1024.0f;
				totleVal = decimal.format(totalemp);
				totalUnit="M";
			}else if(totalemp>=1.0f){
				totleVal = decimal.format(totalemp);
				totalUnit="K";
			}
			if(compeleteSizeTemp/1024.0f/1024.0f>=1.0f){
				// These two steps divide by 1024 twice, the same scaling as the total branch.
				compeleteSizeTemp = compeleteSizeTemp/1024.0F;
				compeleteSizeTemp = compeleteSizeTemp/1024.0F;
				compeleteSizeVal = decimal.format(compeleteSizeTemp);
				usedUnit = "G";
			}else if(compeleteSizeTemp/1024.0f>=1.0f){
				compeleteSizeTemp = compeleteSizeTemp/1024.0f;
				compeleteSizeVal = decimal.format(compeleteSizeTemp);
				usedUnit = "M";
			}else if(compeleteSizeTemp>=1.0f){
				compeleteSizeVal = decimal.format(compeleteSizeTemp);
				usedUnit = "K";
			}
			
    		userUesdFlow = compeleteSizeVal;
    		userRemainFlow = totleVal;
    		userUesdFlowUnit = usedUnit;
    		userRemainFlowUnit = totalUnit;
    	}
    	
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Runs on every start command, so a repeated start rebuilds the view from the current
		// fields.
		createExpandableNotification(this);
		if(timer == null){
			timer = new Timer();
			// The null check keeps a single timer across repeated starts. The first tick comes 5 s
			// later, then one every 30 minutes at a fixed rate.
			timer.scheduleAtFixedRate(new RefreshTimeTask(), 5 * 1000,rereshtimes);
		}
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	/**
	 * Builds the ongoing notification with the custom flow view
	 * @param context
	 */
	public void createExpandableNotification(Context context) {
		mNotificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context);
		mBuilder.setSmallIcon(R.drawable.ic_launcher);
		mBuilder.setContentText("话费易查");
		mBuilder.setContentTitle("话费易查提醒您,你的流量快要超了！");
		RemoteViews mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.activity_notification_view);
		mRemoteViews.setImageViewResource(R.id.mine_flow_level_img, R.drawable.ic_launcher);
		mRemoteViews.setTextViewText(R.id.mine_flow_used,userUesdFlow);
		mRemoteViews.setTextViewText(R.id.mine_flow_used_unit,userUesdFlowUnit);
		mRemoteViews.setTextViewText(R.id.mine_flow_remian,userRemainFlow);
		mRemoteViews.setTextViewText(R.id.mine_flow_remian_unit,userRemainFlowUnit);
		mRemoteViews.setTextViewText(R.id.mine_flow_update,currentTime);
		Intent intent = new Intent(context, SplashActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("NOTIFICATION_MAIN", "1");
		// An uptime-based request code differs on each build, so each rebuild creates a fresh
		// PendingIntent for the "1" extra instead of updating an older one.
		int requestCode = (int) SystemClock.uptimeMillis();		
		PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mRemoteViews.setOnClickPendingIntent(R.id.flow_alread_add, pendingIntent);
		
		Intent home = new Intent(context, SplashActivity.class);
		home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		home.putExtra("NOTIFICATION_MAIN", "0");
		// The two request codes differ, so these remain two separate PendingIntents for the same
		// intent. FLAG_UPDATE_CURRENT refreshes the extras of a matching existing one.
		PendingIntent pendingIntent1 = PendingIntent.getActivity(context, 0x5B, home, PendingIntent.FLAG_UPDATE_CURRENT);
		mRemoteViews.setOnClickPendingIntent(R.id.used_layout, pendingIntent1);
		PendingIntent pendingIntent2 = PendingIntent.getActivity(context, 0x5C, home, PendingIntent.FLAG_UPDATE_CURRENT);
		mRemoteViews.setOnClickPendingIntent(R.id.current_layout, pendingIntent2);
		
		mBuilder.setContent(mRemoteViews);
		notify = mBuilder.build();
		notify.defaults |= Notification.DEFAULT_LIGHTS;//设置通知的默认参数
		// FLAG_ONGOING_EVENT stops the user from clearing the notification, so only the cancel in
		// onDestroy removes it.
		notify.flags|= Notification.FLAG_ONGOING_EVENT;//设置通知常驻
		mNotificationManager.notify(CUSTOM_VIEW_ID, notify);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops further ticks before the notification is cancelled, so no tick reposts it
		// afterwards.
		timer.cancel();
		timer = null;
		mNotificationManager.cancel(CUSTOM_VIEW_ID);
	}
	class RefreshTimeTask extends TimerTask{
		@Override
		public void run() {
			// Runs on the Timer thread. With no connection the whole tick is skipped, including
			// the month-start reset.
			if(!NetworkHelper.isConnected(getApplicationContext()))
				return;
			int date = Calendar.getInstance().get(Calendar.DATE);
			// On days 1 to 3 the cached flow is zeroed and dashes are shown, with no network
			// request. This repeats on every tick during those days.
			if (date < 4) {// 小于4号为清零时间
				Cache.FLOW_RESIDUAL = "0";
				Cache.FLOW_USED = "0";
				String updateTime = TimeHelper.getCurrentTime();//通知栏当前时间
				currentTime = updateTime.substring(10, 16);
				Cache.USER_INFO_UPDATE_TIME = updateTime;//上次更新时间
				
				RemoteViews mRemoteViews = notify.contentView;
				mRemoteViews.setTextViewText(R.id.mine_flow_used,"--");
				mRemoteViews.setTextViewText(R.id.mine_flow_remian,"--");
				mRemoteViews.setTextViewText(R.id.mine_flow_update,currentTime);
				mNotificationManager.notify(CUSTOM_VIEW_ID, notify);
			}
			else
			{
				// Missing user id or number is reloaded from preferences; if still missing, the
				// tick does nothing.
				if(Cache.USER_ID == null || Cache.USER_ID.equals("") || Cache.USER_MDN==null || Cache.USER_MDN.equals("")){
					loadCache(getApplicationContext());
					if(Cache.USER_ID == null || Cache.USER_ID.equals("") || Cache.USER_MDN==null || Cache.USER_MDN.equals(""))
						return;
				}
				// A fetch happens only when no update time exists or TimeHelper.getDateMinune
				// reports a gap greater than 5. The update time is set only after a successful
				// reply.
				if(Cache.USER_INFO_UPDATE_TIME == null || TimeHelper.getDateMinune(Cache.USER_INFO_UPDATE_TIME,TimeHelper.getCurrentTime()) > 5){
					//请求话费信息
					Message msg = handler.obtainMessage();
					try {
						// The network call runs on the timer thread; if it throws, no message is
						// sent and the old figures stay on screen.
						userBillMap = sysClient.getUserBillInfo(Cache.USER_ID, Cache.USER_MDN);
						msg.what = 0;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				
				}
			}
		}
	}
	/**
	 * A Handler built without a Looper binds to the thread constructing the service, which for an
	 * Android Service is the main thread, so handleMessage runs there.
	 */
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
	            case 0:
	            	try {
	            		// Only resCode "0000" is accepted. Any other reply leaves everything
	            		// unchanged, including the update time, so the next tick tries again.
	            		if(userBillMap.get("resCode")!=null &&userBillMap.get("resCode").equals("0000")){
	    					Map<String,Object> m = new HashMap<String,Object>();
	    					m.put("user_bill_info", JSONUtil.writeMapJSON(userBillMap));
	    					// Saving must come before setValue, because setValue reads the
	    					// preferences; reversing the order would show the previous bill.
	    					savaInitParams(m);
	    					if(StringHelper.isNotBlank((String)userBillMap.get("totalFlow"))){
	    		    			Cache.FLOW_RESIDUAL = (String) userBillMap.get("totalFlow");
	    		    		}else{
	    		    			Cache.FLOW_RESIDUAL = "0";
	    		    		}
	    		    		if(StringHelper.isNotBlank((String)userBillMap.get("remainingFlow"))){
	    		    			Cache.FLOW_USED =  (String) userBillMap.get("remainingFlow");
	    		    		}else{
	    		    			Cache.FLOW_USED = "0";
	    		    		}
	    		    		setValue();
	    		    		String updateTime = TimeHelper.getCurrentTime();
	    		    		currentTime = updateTime.substring(10, 16);
	    		    		tabStr = "1";
	    					Cache.USER_INFO_UPDATE_TIME = updateTime;
	    					RemoteViews mRemoteViews = notify.contentView;
	    					mRemoteViews.setTextViewText(R.id.mine_flow_used,userUesdFlow);
	    					mRemoteViews.setTextViewText(R.id.mine_flow_used_unit,userUesdFlowUnit);
	    					mRemoteViews.setTextViewText(R.id.mine_flow_remian,userRemainFlow);
	    					mRemoteViews.setTextViewText(R.id.mine_flow_remian_unit,userRemainFlowUnit);
	    					mRemoteViews.setTextViewText(R.id.mine_flow_update,currentTime);
	    					mNotificationManager.notify(CUSTOM_VIEW_ID, notify);
	    				}
	            	}catch(Exception e) {
	            		e.printStackTrace();
	    			}
                    break;
	            default:
                    break;
            }
        }
    };
    
    /**
     * Returns every key in the "tap_setting_info" preferences as a map.
     */
    protected Map getInitParams() {
		SharedPreferences settings = this.getSharedPreferences("tap_setting_info", MODE_PRIVATE);
		return settings.getAll();
	}
	
	protected void savaInitParams(Map map) {
		// A null or empty map writes nothing.
		if (map == null || (map != null && map.isEmpty())) {
			return;
		}
		SharedPreferences settings = this.getSharedPreferences("tap_setting_info", MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		if (edit != null) {
			Set set = map.entrySet();
			Iterator ite = set.iterator();
			while (ite.hasNext()) {
				Map.Entry e = (Map.Entry) ite.next();
				if(e.getValue() != null){
					// Each value is stored as a String through toString, and a null value is
					// stored as "".
					edit.putString(e.getKey().toString(), e.getValue().toString());
				}else{
					edit.putString(e.getKey().toString(), "");
				}
			}
			// commit writes synchronously, so setValue called right after sees the new JSON.
			edit.commit();
		}
	}
	/**
	 * Static, so the timer task can call it. user_id, user_MDN, user_face, user_sex and user_nick
	 * always overwrite Cache, even with null, while the other keys only overwrite when present.
	 */
	protected static void loadCache(Context context) {

		Map map = getInitParams(context);
		if (map != null) {
			Cache.USER_ID = (String) map.get("user_id");
			Cache.USER_MDN = (String) map.get("user_MDN");
			Cache.USER_FACE = (String) map.get("user_face");
			Cache.USER_SEX = (String) map.get("user_sex");
			Cache.USER_NICK = (String) map.get("user_nick");
			if(map.get("user_birth_day")!=null){
				Cache.USER_BIETH_DAY = (String) map.get("user_birth_day");
			}
			if(map.get("birth_day_edit_num")!=null){
				Cache.BIETH_DAY_EDIT_NUM = (String) map.get("birth_day_edit_num");
			}
			if(map.get("reward_time")!=null){
				Cache.REWARD_TIME = (String) map.get("reward_time");
			}
			if(map.get("register_ranking")!=null){
				Cache.REGISTER_RANKING = (String) map.get("register_ranking");
			}
			if(map.get("user_label")!= null){
				Cache.USER_LABEL = (String) map.get("user_label");
			}
			if(map.get("send_type")!= null){
				Cache.SEND_TYPE = (String) map.get("send_type");
			}
			if(map.get("flow_class_list")!= null){
				Cache.flowClassList = JSONUtil.readJsonListMapObject(map.get("flow_class_list").toString());
			}
			if(map.get("shareText") != null){
				Cache.ShareAppText = (String)(map.get("shareText"));
			}
			if(map.get("smsText") != null){
				Cache.SMSText = (String)(map.get("smsText"));
			}
			if(map.get("user_bill_info")!=null){// 余额 流量  积分 
				Map<String, Object> user_bill_info = JSONUtil.readJsonMapObject(map.get("user_bill_info").toString());
				if(StringHelper.isNotBlank((String)user_bill_info.get("remainingFlow"))){
					Cache.FLOW_USED = (String) user_bill_info.get("remainingFlow");
	    		}else{
	    			Cache.FLOW_USED = "0";
	    		}
		    	if(StringHelper.isNotBlank((String)user_bill_info.get("totalFlow"))){
					Cache.FLOW_RESIDUAL =  (String) user_bill_info.get("totalFlow");
	    		}else{
	    			Cache.FLOW_RESIDUAL = "0";
	    		}
		    	if(StringHelper.isNotBlank((String)user_bill_info.get("remainingFare"))){
					Cache.BILL_CURRENT = (String) user_bill_info.get("remainingFare");
	    		}else{
	    			Cache.BILL_CURRENT= "0";
	    		}
		    	if(StringHelper.isNotBlank((String)user_bill_info.get("totalFare"))){
					Cache.BILL_RESIDUAL =  (String) user_bill_info.get("totalFare");
	    		}else{
	    			Cache.BILL_RESIDUAL = "0";
	    		}
		    	if(StringHelper.isNotBlank((String)user_bill_info.get("userJifenAmount"))){
					Cache.INTEGRAL =  (String) user_bill_info.get("userJifenAmount");
	    		}else{
	    			Cache.INTEGRAL = "0";
	    		}
			}else{
				// With no saved bill, all five flow and bill figures are reset to "0".
				Cache.FLOW_USED ="0";
				Cache.FLOW_RESIDUAL ="0";
				Cache.BILL_CURRENT ="0";
				Cache.BILL_RESIDUAL ="0";
				Cache.INTEGRAL ="0";
			}
			
		}
	}
	
	/**
	 * Static counterpart of getInitParams for callers that only have a Context; it reads the same
	 * preferences file, so both see the same data.
	 */
	protected static Map getInitParams(Context context) {
		SharedPreferences settings = context.getSharedPreferences("tap_setting_info", Context.MODE_PRIVATE);
		return settings.getAll();
	}
}
