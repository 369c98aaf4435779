/*
 * Writes a log text into a folder named by timestamp and hands that folder to UploadProcessor
 * along with a zip path beside it. Files go to an openim folder on external storage when it is
 * mounted, otherwise to the app's files directory. The zip name joins the timestamp with the last
 * user id read from SimpleKVStore. It is kept in a static field so getFileName can report the
 * latest name. When the processor reports failure, the zip and the folder are both deleted.
 */
package com.alibaba.mobileim.log;

import android.content.Context;
import android.os.Environment;

import com.alibaba.mobileim.channel.flow.ProcessResult;
import com.alibaba.mobileim.channel.flow.processor.UploadProcessor;
import com.alibaba.mobileim.channel.util.SimpleKVStore;
import com.alibaba.mobileim.channel.util.WXFileTools;
import com.alibaba.mobileim.channel.util.WxLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUpload {
	private static final String TAG = "LogUpload";
	/**
	 * Overwritten by every call that gets past the context check and shared across threads; null
	 * until the first such call.
	 */
	private static String filename;
	/**
	 * Computed once, when the class loads.
	 */
	private static final String OPENIM_MONITOR_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/openim/";

	public static ProcessResult uploadLog(String log, Context context) {
		if (context == null) {
			WxLog.e(TAG, "executeMonitor method context:" + context);
			// A null context gives null, not a failed ProcessResult, so callers must check for
			// null before reading success.
			return null;
		}
		String tempfilename = null;
		// The pattern gives an 18-character name (8 + 1 + 6 + 3), so two uploads in the same
		// millisecond share a folder.
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd_HHmmssSSS",
				Locale.getDefault());
		tempfilename = sf.format(new Date());
		String monitor_dir = OPENIM_MONITOR_DIR;
		String monitor_home = monitor_dir + tempfilename;
		String state = Environment.getExternalStorageState();
		if (state != null && state.equals(Environment.MEDIA_MOUNTED)) {
			File localDir = new File(OPENIM_MONITOR_DIR);
			if (!localDir.exists()) {
				localDir.mkdir();
			}
		} else {
			// With external storage unmounted, the folder and the zip go to the app's files
			// directory.
			monitor_dir = context.getFilesDir().getAbsolutePath() + "/";
			monitor_home = monitor_dir + tempfilename;
		}
		String last_userid = SimpleKVStore.getStringPrefs("last_user_id_for_log");
		// A timestamp T and user id u give T_u_openim_monitor.zip.
		filename = tempfilename
				+ "_"
				+last_userid 
				+ "_"
				+ "openim_monitor.zip";
		// The zip sits beside the folder in the same directory, not inside it.
		String zipFilePath = monitor_dir + filename;
		WxLog.i(TAG, zipFilePath);

		// getBytes uses the platform default charset, and a null log throws here.
		WXFileTools.writeFile(monitor_home, "log_monitor.log", log.getBytes());

		UploadProcessor uploadProcessor = new UploadProcessor(zipFilePath,
				monitor_home);
		ProcessResult result = uploadProcessor.process();
		// On success both the zip and the folder are left on disk.
		if (!result.success) {
			WXFileTools.deleteFile(new File(zipFilePath));
			WXFileTools.deleteFile(new File(monitor_home));
		}
		return result;
	}

	public static String getFileName() {
		return filename;
	}
}
