/* Stand-in for Alibaba's push SDK (not served by any registry): told when a push channel connects or fails to. */
package com.alibaba.tcms.vconn;

public interface ChannelConnectionListener {
	public void channelConnectSuccess();

	public void channelConnectFails();
}
