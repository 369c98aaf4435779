/* Stand-in for Alibaba's IM SDK (not served by any registry): zips a log folder for upload. The log server
 * can't be had, so nothing is sent: the result is a success when the zip was written. */
package com.alibaba.mobileim.channel.flow.processor;

import com.alibaba.mobileim.channel.flow.ProcessResult;
import com.alibaba.mobileim.channel.util.WxLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UploadProcessor {
	private static final String TAG = "UploadProcessor";

	private final String zipPath;
	private final String dir;

	public UploadProcessor(String zipPath, String dir) {
		this.zipPath = zipPath;
		this.dir = dir;
	}

	/**
	 * Zips the files directly in dir (not its subfolders) into zipPath. Fails when dir is missing or
	 * the zip can't be written, e.g. because its folder does not exist.
	 */
	public ProcessResult process() {
		ProcessResult result = new ProcessResult();
		File[] files = new File(dir).listFiles();
		if (files == null) {
			WxLog.w(TAG, new FileNotFoundException(dir));
			return result;
		}
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
			for (File file : files) {
				if (file.isFile()) {
					out.putNextEntry(new ZipEntry(file.getName()));
					out.write(Files.readAllBytes(file.toPath()));
					out.closeEntry();
				}
			}
			result.success = true;
		} catch (IOException e) {
			WxLog.w(TAG, e);
		}
		return result;
	}
}
