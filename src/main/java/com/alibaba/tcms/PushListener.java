package com.alibaba.tcms;

import android.content.Context;

/**
 * The app's callbacks for push data, service status and client id changes.
 */
public interface PushListener {
	public void onCustomPushData(Context context, String data);

	public void onServiceStatus(boolean enabled);

	public void onClientIdUpdate(String clientId);
}
