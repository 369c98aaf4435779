/* Stand-in for Alibaba's push SDK (not served by any registry): its event tracking; the tracking server
 * can't be had, so each event is only written to android.util.Log. */
package com.alibaba.tcms.track;

import android.util.Log;

import java.util.Properties;

public class EventTrackManager {
	private static final String TAG = "EventTrack";

	private static EventTrackManager s_Instance = new EventTrackManager();

	public static EventTrackManager getEventTrack() {
		return s_Instance;
	}

	public void commitEvent(String eventId, String page, String msgId, String arg1, String label,
			Properties properties, boolean ack, String appKey) {
		Log.i(TAG, "event " + eventId + " page=" + page + " msgId=" + msgId + " arg1=" + arg1
				+ " label=" + label + " properties=" + properties + " ack=" + ack + " appKey=" + appKey);
	}
}
