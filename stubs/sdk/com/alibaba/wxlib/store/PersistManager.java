/* Stand-in for Alibaba's IM SDK (not served by any registry): stores strings in the app's SharedPreferences. */
package com.alibaba.wxlib.store;

import android.content.Context;

public class PersistManager {
	private static final String PREFS_NAME = "wxlib_persist";

	private static PersistManager s_Instance = new PersistManager();

	public static PersistManager getInstance() {
		return s_Instance;
	}

	public void putString(Context context, String key, String value) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}
}
