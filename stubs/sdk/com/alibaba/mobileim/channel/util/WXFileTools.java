/* Stand-in for Alibaba's IM SDK (not served by any registry): writes and deletes files. */
package com.alibaba.mobileim.channel.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class WXFileTools {
	private static final String TAG = "WXFileTools";

	/**
	 * Writes bytes to dir/name, creating dir first. Returns false, and logs, when that fails.
	 */
	public static boolean writeFile(String dir, String name, byte[] bytes) {
		File folder = new File(dir);
		folder.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
			out.write(bytes);
			return true;
		} catch (IOException e) {
			WxLog.w(TAG, e);
			return false;
		}
	}

	/**
	 * Deletes a file, or a folder with everything in it. Returns whether file is gone.
	 */
	public static boolean deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		return file.delete() || !file.exists();
	}
}
