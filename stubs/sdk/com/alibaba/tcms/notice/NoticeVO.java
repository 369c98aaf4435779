/* Stand-in for Alibaba's push SDK (not served by any registry): a notice push message, shown by PushNotificationManager. */
package com.alibaba.tcms.notice;

public class NoticeVO {
	public String content;
	public String title;
	public String action;
	public String iconUrl;
	public long notifyTime;
	public boolean vibrate;
	public boolean tip;
	public String appId;
	public long msgId;
	public int ack;
	public String eventId;
}
