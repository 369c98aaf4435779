package com.alibaba.mobileim.log;

/**
 * One log entry. toString gives "level@tag: log", the form TagPattern matches against.
 */
public class CustomLog {
	private final int level;
	private final String tag;
	private final String log;

	public CustomLog(int level, String tag, String log) {
		this.level = level;
		this.tag = tag;
		this.log = log;
	}

	@Override
	public String toString() {
		return level + "@" + tag + ": " + log;
	}
}
