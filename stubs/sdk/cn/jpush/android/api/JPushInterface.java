// Stand-in for the JPush SDK's JPushInterface (push service), which no registry here serves and
// whose push service can't be reached. Only the members the app calls; the action and extra
// strings are the SDK's, so the manifest declares ui.SysReceiver for the same actions and a push
// arrives as that broadcast. Whether push is stopped is kept in memory.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

	private static final String TAG = "JPush";

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	private static boolean pushStopped = false;

	public static void setDebugMode(boolean debug) {
		Log.d(TAG, "setDebugMode " + debug);
	}

	/**
	 * Only logs here, while the SDK's init starts its push service.
	 */
	public static void init(Context context) {
		Log.d(TAG, "init");
	}

	public static void setPushNotificationBuilder(Integer builderId, CustomPushNotificationBuilder builder) {
		Log.d(TAG, "setPushNotificationBuilder " + builderId);
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static synchronized boolean isPushStopped(Context context) {
		return pushStopped;
	}

	public static synchronized void stopPush(Context context) {
		pushStopped = true;
	}

	public static synchronized void resumePush(Context context) {
		pushStopped = false;
	}

	/** The callback of the SDK's signature; the app passes null. */
	public static void setAlias(Context context, String alias, Object callback) {
		Log.d(TAG, "setAlias " + alias);
	}
}
