package com.alibaba.tcms;

import android.content.Context;

/**
 * Handles the push types TCMSBroadcastReceiver does not handle itself (other than 0, 1 and 9).
 */
public interface PushTypeMessageListener {
	public void processPushMessage(Context context, int pushType, String data);
}
