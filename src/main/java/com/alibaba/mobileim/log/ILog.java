/*
 * Entries come in through i, d and log, and are read back as text by level and tag, by tag, by
 * pattern or all at once, or as CustomLog entries.
 */
package com.alibaba.mobileim.log;

import java.util.List;

/**
 * Logging backend behind LogHelper: LogQueueCollector keeps entries, TaoLog prints them.
 */
public interface ILog {
	public void i(String tag, String log);

	public void d(String tag, String log);

	public void log(int level, String tag, String log);

	public String getLogSession(int level, String tag);

	public String getLogSession(String tag);

	public String getLogSessionByPattern(String pattern);

	public String getAllLogSession();

	public List<CustomLog> fetchCustomLog(String pattern);
}
