/* Stand-in for Alibaba's IM SDK (not served by any registry): the outcome of a processor. */
package com.alibaba.mobileim.channel.flow;

public class ProcessResult {
	public boolean success;
}
