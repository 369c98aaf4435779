/* Stand-in for Alibaba's push SDK (not served by any registry): its log helper, writing to android.util.Log. */
package com.alibaba.tcms.utils;

import android.util.Log;

public class PushLog {
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, Throwable tr) {
		Log.e(tag, "", tr);
	}
}
