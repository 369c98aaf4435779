/*
 * Process-wide holder of the one PushTypeMessageListener. It is null until set, and volatile so a
 * listener set on one thread is seen by gets on any other.
 */
package com.alibaba.tcms;

public class PushTypeMessageListenerManager {

	private static PushTypeMessageListenerManager s_Instance = new PushTypeMessageListenerManager();

	private volatile PushTypeMessageListener mListener;

	public static PushTypeMessageListenerManager getInstance() {
		return s_Instance;
	}

	public PushTypeMessageListener getPushTypeMessageListener() {
		return mListener;
	}

	public void setPushTypeMessageListener(PushTypeMessageListener listener) {
		mListener = listener;
	}
}
