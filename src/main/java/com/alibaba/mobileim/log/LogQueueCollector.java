/*
 * Keeps recent log entries in memory as CustomLog objects and answers text queries over them.
 * Every write, whether through d, i or log, ends in addLog, which offers a new entry to a
 * LimitQueue sized 5000. Each query builds a TagPattern from a level and tag or from a raw regex,
 * copies the queue into an array, and keeps the entries whose toString text the pattern finds.
 * Results come back either as the matching objects or as one newline-joined string.
 */
package com.alibaba.mobileim.log;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LogQueueCollector implements ILog {
	/**
	 * Capacity given to the LimitQueue, and also the length of the array each query copies it
	 * into.
	 */
	private static final int MAX_QUEUE_SIZE=5000;
	/**
	 * Level 0 makes TagPattern accept any single digit in place of the level.
	 */
	private static final int ALL_LEVEL=0;
	private LimitQueue<CustomLog> logCollectQueue=new LimitQueue<CustomLog>(MAX_QUEUE_SIZE);
	@Override
	public void d(String tag, String log) {
		addLog(Log.DEBUG, tag, log);
	}

	@Override
	public void log(int level, String tag, String log) {
		addLog(level, tag, log);
	}

	@Override
	public void i(String tag, String log) {
		addLog(Log.INFO, tag, log);
	}

	@Override
	public String getLogSession(String tag) {
		TagPattern tagPattern=new TagPattern(ALL_LEVEL,tag);
		return getLogSessionByTagPattern(tagPattern);
	}

	@Override
	public String getAllLogSession() {
		// ".*" finds a match in any string, so every stored entry is returned.
		return getLogSessionByPattern(".*");
	}

	@Override
	public String getLogSession(int level, String tag) {
		TagPattern tagPattern=new TagPattern(level,tag);
		return getLogSessionByTagPattern(tagPattern);
	}

	@Override
	public String getLogSessionByPattern(String pattern) {
		TagPattern tagPattern=new TagPattern(pattern);
		return getLogSessionByTagPattern(tagPattern);
	}

	@Override
	public List<CustomLog> fetchCustomLog(String pattern) {
		TagPattern tagPattern=new TagPattern(pattern);
		return fetchCustomLog(tagPattern);
	}

	public List<CustomLog> fetchCustomLog(TagPattern tagPattern) {
		List<CustomLog> matchedLogs=new ArrayList<CustomLog>();
		// A fresh array whose unused slots stay null; the null check in the loop skips them.
		CustomLog[] array = new  CustomLog[MAX_QUEUE_SIZE];
		array = logCollectQueue.toArray(array);
		for (CustomLog item : array) {
			// Matching runs against the entry's text form, not its fields, and uses find, so the
			// pattern may match anywhere in it.
			if (item != null && tagPattern.isMatch(item.toString())) {
				matchedLogs.add(item);
			}
		}
		return matchedLogs;
	}
	/**
	 * Each matching line ends with a newline; when nothing matches the result is an empty string.
	 */
	public String getLogSessionByTagPattern(TagPattern  tagPattern){
		StringBuffer sb=new StringBuffer();
		List<String> matchedLogs=new ArrayList<String>();
		CustomLog[] array = new  CustomLog[MAX_QUEUE_SIZE];
		array = logCollectQueue.toArray(array);
		for (CustomLog item : array) {
			if (item != null && tagPattern.isMatch(item.toString())) {
				matchedLogs.add(item.toString());
			}
		}
		for (String line : matchedLogs) {
			sb.append(line).append("\n");
		}
		return sb.toString();
	}
	 /**
	  * The only write path; no null check here, since LogHelper filters null tags and text first.
	  */
	 private void addLog(int level,String tag,String log){
		CustomLog customLog=new CustomLog(level, tag, log);
		logCollectQueue.offer(customLog);
	}

}
