/*
 * An ILog backend that writes to Android logcat, adding an "im@" prefix to each tag. A switch that
 * starts off gates all output, so nothing prints until setLogSwitcher(true) is called, as
 * LogHelper.setDebugMode does. log sends a numeric level to the matching level method. Entries are
 * never kept, so each query method returns null.
 */
package com.alibaba.mobileim.log;

import android.util.Log;

import java.util.List;

/**
 * 操作类
 */
public final class TaoLog implements ILog {
	private boolean isPrintLog = false;
	private static final String TAG_PREFIX = "im@";

	public boolean getLogStatus() {
		return isPrintLog;
	}

	/**
	 * 打开/关闭log日志开关
	 * 
	 * @param isOpenLog
	 */
	public void setLogSwitcher(boolean isOpenLog) {
		this.isPrintLog = isOpenLog;
	}
	
	/**
	 * A level outside VERBOSE to ERROR, such as ASSERT, matches no branch and is dropped silently.
	 */
	public  void log(int logLevel, String tag, String contentStr) {
		if(Log.VERBOSE==logLevel){
			v(tag, contentStr);
		}else if(Log.DEBUG==logLevel){
			d(tag, contentStr);
		}else if(Log.INFO==logLevel){
			i(tag, contentStr);
		}else if(Log.WARN==logLevel){
			w(tag, contentStr);
		}else if(Log.ERROR==logLevel){
			e(tag, contentStr);
		}
	}

	public  void d(String tag, String contentStr) {
		if (isPrintLog) {
			if (tag != null && contentStr != null) {
				// Tag "Chat" appears in logcat as "im@Chat".
				Log.d(TAG_PREFIX+tag, contentStr);
			}
		}
	}

	public  void e(String tag, String contentStr) {
		if (isPrintLog) {
			if (tag != null && contentStr != null) {
				Log.e(TAG_PREFIX+tag, contentStr);
			}
		}
	}

	public  void i(String tag, String contentStr) {
		if (isPrintLog) {
			if (tag != null && contentStr != null) {
				Log.i(TAG_PREFIX+tag, contentStr);
			}
		}
	}

	public  void v(String tag, String contentStr) {
		if (isPrintLog) {
			if (tag != null && contentStr != null) {
				Log.v(TAG_PREFIX+tag, contentStr);
			}
		}
	}
	

	public  void w(String tag, String contentStr) {
		if (isPrintLog) {
			if (tag != null && contentStr != null) {
				Log.w(TAG_PREFIX+tag, contentStr);
			}
		}
	}
	

	public  String getLogSession(int level, String tag) {
		// Returns null, not an empty string; LogHelper passes this straight to its caller.
		return null;
	}

	public  String getLogSession(String tag) {
		return null;
	}
	
	public  String getLogSessionByPattern(String pattern) {
		return null;
	}
	
	public  String getAllLogSession() {
		return null;
	}
	
	public List<CustomLog> fetchCustomLog(String pattern){
		return null;
	}
	

}
