// Stand-in for the JPush SDK's CustomPushNotificationBuilder (the layout of a push
// notification). Holds what the app sets; the stand-in push service posts nothing itself.
package cn.jpush.android.api;

import android.content.Context;

public class CustomPushNotificationBuilder {

	public int statusBarDrawable;

	public int layoutIconDrawable;

	/**
	 * Ignores every argument; the SDK builds its notification layout from these ids.
	 */
	public CustomPushNotificationBuilder(Context context, int layoutId, int iconId, int titleId, int textId) {
	}
}
