package com.alibaba.tcms;

import android.content.Intent;
import android.text.TextUtils;

/**
 * Reads the push message out of the intents TCMSBroadcastReceiver gets. The client id is the one
 * the last CLIENTID_UPDATE message carried; it is kept in memory only.
 */
public class XPushManager {
	private static final String CLIENTID_UPDATE = "com.alibaba.tcms.CLIENTID_UPDATE";

	private static XPushManager s_Instance = new XPushManager();

	private volatile String clientId;

	public static XPushManager getInstance() {
		return s_Instance;
	}

	/**
	 * The message's data, also remembered as the client id when the message is a CLIENTID_UPDATE.
	 */
	public String getMessage(Intent intent) {
		String data = intent.getStringExtra("xpush_data");
		String type = getMessageType(intent);
		if (CLIENTID_UPDATE.equals(type) && !TextUtils.isEmpty(data)) {
			clientId = data;
		}
		return data;
	}

	public String getMessageType(Intent intent) {
		return intent.getStringExtra("xpush_type");
	}

	public long getMessageId(Intent intent) {
		return intent.getLongExtra("xpush_msg_id", 0);
	}

	/**
	 * Fails while no CLIENTID_UPDATE message has come.
	 */
	public TCMResult<String> getClientId() {
		String id = clientId;
		if (TextUtils.isEmpty(id)) {
			return new TCMResult<String>(false, null);
		}
		return new TCMResult<String>(true, id);
	}
}
