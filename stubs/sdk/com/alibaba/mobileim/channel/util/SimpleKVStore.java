/* Stand-in for Alibaba's IM SDK (not served by any registry): its key-value store. Nothing in this program
 * stores a value, so every key reads as "". */
package com.alibaba.mobileim.channel.util;

public class SimpleKVStore {
	public static String getStringPrefs(String key) {
		return "";
	}
}
