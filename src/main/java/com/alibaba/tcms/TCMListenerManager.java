/*
 * Process-wide holder of the one PushListener, null until set; volatile so a set on any thread is
 * seen by later gets.
 */
package com.alibaba.tcms;

public class TCMListenerManager {

	private static TCMListenerManager s_Instance = new TCMListenerManager();

	private volatile PushListener mListener;

	public static TCMListenerManager getInstance() {
		return s_Instance;
	}

	public PushListener getTcmListener() {
		return mListener;
	}

	public void setTcmListener(PushListener listener) {
		mListener = listener;
	}
}
