/*
 * Static logging entry point. Each i, d or log call with a non-null tag and text goes to the
 * current ILog backend and then to the optional callback; the query methods only delegate to the
 * backend. The backend starts as an in-memory LogQueueCollector. setDebugMode(true) replaces it
 * with a TaoLog that prints to logcat and returns null from every query, so entries gathered
 * before the switch can no longer be read.
 */
package com.alibaba.mobileim.log;

import android.util.Log;

import java.util.List;

public class LogHelper {

	/**
	 * Shared by all callers and replaced only by setDebugMode(true); setDebugMode(false) leaves
	 * the current backend in place.
	 */
	private static ILog ilog = new LogQueueCollector();
	private static LogCallback logCallback;

	public interface LogCallback {
		void log(int level, String tag, String log);
	}

	public static void setLogCallback(LogCallback callback) {
		logCallback = callback;
	}
	
	public static void setDebugMode(boolean isDebugMode){
		if(isDebugMode){
			TaoLog taoLog = new TaoLog();
			taoLog.setLogSwitcher(true);
			ilog = taoLog;
		}
			
	}

	public static void i(String tag, String log) {
		// A null tag or text is dropped before either the backend or the callback sees it.
		if (log == null || tag == null) {
			return;
		}
		LogHelper.ilog.i(tag, log);
		if (logCallback != null)
			logCallback.log(Log.INFO, tag, log);
	}

	public static void d(String tag, String log) {
		if (log == null || tag == null) {
			return;
		}
		LogHelper.ilog.d(tag, log);
		if (logCallback != null)
			logCallback.log(Log.DEBUG, tag, log);
	}

	public static void log(int level, String tag, String log) {
		if (log == null || tag == null) {
			return;
		}
		LogHelper.ilog.log(level, tag, log);
		if (logCallback != null)
			logCallback.log(level, tag, log);
	}

	/**
	 * Returns null once debug mode has swapped in TaoLog.
	 */
	public static String getLogSession(int level, String tag) {
		return ilog.getLogSession(level, tag);
	}

	public static String getLogSession(String tag) {
		return ilog.getLogSession(tag);
	}

	public static String getLogSessionByPattern(String pattern) {
		return ilog.getLogSessionByPattern(pattern);
	}

	public static String getAllLogSession() {
		return ilog.getAllLogSession();
	}

	/**
	 * Returns null under debug mode, otherwise a new list that the caller may change.
	 */
	public static List<CustomLog> fetchCustomLogs(String pattern) {
		return ilog.fetchCustomLog(pattern);
	}
}
