/*
 * Process-wide singleton that forwards task starts to one replaceable ITaskReceiver; beginTask
 * does nothing until setTaskReceiver has supplied a non-null receiver.
 */
package com.alibaba.mobileim.wxadapter;

public class TaskReceiverMgr{

	private static TaskReceiverMgr s_Instance = new TaskReceiverMgr();
	

	public static TaskReceiverMgr getInstance() {
		return s_Instance;
	}
	
	public void beginTask(int taskid,Object listenObj,Runnable run){
		if(mReceiver!=null){
			mReceiver.onTaskBegin(taskid, listenObj,run);
		}
	}

	private ITaskReceiver mReceiver;

	public void setTaskReceiver(ITaskReceiver receiver) {
		mReceiver = receiver;
	}

}
