// Stand-in for ShareSDK's ShareSDK (social sharing), which no registry here serves: sharing goes
// through Android's own share sheet (see cn.sharesdk.onekeyshare.OnekeyShare), so there is
// nothing to initialise.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
