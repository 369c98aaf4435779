/* Stand-in for Alibaba's push SDK (not served by any registry): reads the app's manifest meta-data. */
package com.alibaba.tcms.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class SDKUtils {
	/**
	 * The application's meta-data value for key, as a string (a numeric value such as an app key
	 * is stored as a number), or null when there is none.
	 */
	@SuppressWarnings("deprecation")
	public static String getAppMeta(Context context, String key) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			if (metaData == null) {
				return null;
			}
			Object value = metaData.get(key);
			return value == null ? null : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
