package com.alibaba.tcms;

import com.alibaba.mobileim.log.LogHelper;

/**
 * Takes the log entries that LOGMONITOR push messages carry and hands them to LogHelper.
 */
public class LogMonitorManager {

	private static LogMonitorManager s_Instance = new LogMonitorManager();

	public static LogMonitorManager getInstance() {
		return s_Instance;
	}

	public void pushLog(int level, String tag, String msg) {
		LogHelper.log(level, tag, msg);
	}
}
