/* Stand-in for Alibaba's push SDK (not served by any registry): holds the channel and app install listeners;
 * callers put and add into the collections it hands out, which are safe to change while they are read. */
package com.alibaba.tcms.vconn;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class VConnListenerManager {
	private static VConnListenerManager s_Instance = new VConnListenerManager();

	private final Map<String, ChannelConnectionListener> tcmConnectedListeners = new ConcurrentHashMap<String, ChannelConnectionListener>();
	private final Collection<AppInstallListener> appInstallListeners = new CopyOnWriteArrayList<AppInstallListener>();

	public static VConnListenerManager getInstance() {
		return s_Instance;
	}

	/**
	 * Keyed by channel key. A null key or listener can't be put.
	 */
	public Map<String, ChannelConnectionListener> getTcmConnectedListeners() {
		return tcmConnectedListeners;
	}

	public Collection<AppInstallListener> getAppInstallListeners() {
		return appInstallListeners;
	}
}
