/*
 * Callback contract for starting a task by integer id, with two predefined task ids.
 */
package com.alibaba.mobileim.wxadapter;

public interface ITaskReceiver {
	public static int REFRESH_ONLINE_STATE_TASKID = 1;
	public static int FORWARD_MESSAGE_TASKID = 2;
	
		 /**
		 * 任务开始
		 * @param taskid
		 */
		public void onTaskBegin(int taskid, Object listenObj,Runnable run);
}
