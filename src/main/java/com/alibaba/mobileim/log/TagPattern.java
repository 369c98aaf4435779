/*
 * Builds a regular expression, either from a pattern the caller supplies or from a level and tag
 * joined by "@". The expression is compiled on the first isMatch call and reused after that.
 */
package com.alibaba.mobileim.log;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Description:匹配log
 */
public class TagPattern {
	private int level;
	private String tag;
	private String customPattern;
	private Pattern pattern;
	private static final String tagSeparator="@";
	/**
	 * Has no effect once isMatch has run, because the compiled pattern is cached and never
	 * rebuilt.
	 */
	public void setCustomPattern(String customPattern) {
		this.customPattern = customPattern;
	}

	public TagPattern(String customPattern){
		this.customPattern=customPattern;
	}

	public TagPattern(int level, String tag) {
		this.level = level;
		this.tag = tag;
	}
	private String getTagPattern() {
		if (!TextUtils.isEmpty(customPattern)) {
			return customPattern;
		}else{
			StringBuffer sb=new StringBuffer();
			// Level 4 with tag "Chat" gives "4@Chat"; level 0 or below gives "[0-9]{1}@Chat". The
			// tag is used as a regex, so its metacharacters keep their meaning.
			if (level>0) {
				sb.append(level).append(tagSeparator);
			}else{//0代表任意等级
				sb.append("[0-9]{1}").append(tagSeparator);
			}
			if (!TextUtils.isEmpty(tag)) {
				sb.append(tag);
			}
			return sb.toString();
		}
	}
	public boolean isMatch(String log) {
		if(pattern==null)
			pattern=Pattern.compile(getTagPattern());
		Matcher matcher =pattern.matcher(log);
		// find looks for a substring, so "4@Chat" also matches text containing "14@Chatter".
		return matcher.find();
	}
}
