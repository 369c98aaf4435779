/* Stand-in for Alibaba's IM SDK (not served by any registry): its log helper, writing to android.util.Log. */
package com.alibaba.mobileim.channel.util;

import android.util.Log;

public class WxLog {
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void w(String tag, Throwable tr) {
		Log.w(tag, tr);
	}
}
