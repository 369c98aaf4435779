/* Stand-in for Alibaba's push SDK (not served by any registry): told when an app is removed or replaced. */
package com.alibaba.tcms.vconn;

import android.content.Context;

public interface AppInstallListener {
	public void removeApp(Context context, String packageName);

	public void replaceApp(Context context, String packageName);
}
