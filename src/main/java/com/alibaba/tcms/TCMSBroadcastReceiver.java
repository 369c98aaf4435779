/*
 * Handles push broadcasts. For the TCMS receiver action, it reads the message type, payload and id
 * through XPushManager and dispatches on the type string. Package-removed and package-replaced
 * broadcasts go to every registered AppInstallListener instead. Notice payloads are parsed as JSON
 * and handled on a new thread, where the numeric push type chooses between forwarding to the
 * PushListener, a system notification, an echo event, or the PushTypeMessageListener. Notice,
 * data, URL and clear messages commit a tracking event through EventTrackManager with the app key
 * from the manifest meta-data. Status, channel, device and client-id messages update stored ids in
 * shared preferences or call listeners fetched from the listener manager singletons.
 */
package com.alibaba.tcms;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.tcms.notice.NoticeVO;
import com.alibaba.tcms.notice.PushNotificationManager;
import com.alibaba.tcms.track.EventTrackManager;
import com.alibaba.tcms.utils.PushLog;
import com.alibaba.tcms.utils.SDKUtils;
import com.alibaba.tcms.vconn.AppInstallListener;
import com.alibaba.tcms.vconn.ChannelConnectionListener;
import com.alibaba.tcms.vconn.VConnListenerManager;
import com.alibaba.wxlib.store.PersistManager;

import java.util.Collection;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class TCMSBroadcastReceiver extends BroadcastReceiver {
	protected static final String TAG = TCMSBroadcastReceiver.class.getSimpleName();

	@Override
	public void onReceive(final Context context, Intent intent)
	{
		String action = intent.getAction();
		// Intents with no action are ignored before any other work is done.
		if(TextUtils.isEmpty(action)){
			return;
		}
		// Read once per broadcast and passed to every tracking event committed below, including
		// those committed from the worker thread.
		String appkey=SDKUtils.getAppMeta(context, "appkey");
		//统计用户事件
		Properties paras = new Properties();
		// Only this action carries push messages; the two package actions at the end carry an
		// installed package's URI instead.
		if (action.equals("com.alibaba.tcms.TCMSRECEIVER"))
		{
			final String data = XPushManager.getInstance().getMessage(intent);
			final String type = XPushManager.getInstance().getMessageType(intent);
			final long msgId = XPushManager.getInstance().getMessageId(intent);

			// A missing type is only logged; no type branch matches, so handling of the broadcast
			// ends here.
			if (TextUtils.isEmpty(type)) {
				PushLog.i(TAG, "receive type is empty!");
			}
			else if (type.equals("NOTICE_TYPE")) {
				{
					PushLog.d(TAG, "begin---NOTICE_TYPE---data:"+data);
					// Empty payloads stop here, so no tracking event is committed for them.
					if (TextUtils.isEmpty(data)) {
						PushLog.i(TAG, "data is empty!");
						return;
					}else{
						final String pushData;
						final int pushType;
						final Integer ack;
						final String tteventid;
						try {
							// The payload must be a JSON object with an integer "type"; a missing
							// or non-integer type throws, and handling ends after logging with no
							// event committed.
							JSONObject jsonRoot = new JSONObject(data);
							pushType = jsonRoot.getInt("type");
							// Optional fields stay null when absent, and these temporaries let
							// each final below, which the Runnable captures, be assigned exactly
							// once after parsing succeeds.
							String tmpData = null;
							Integer tmpAck = null;
							String tmpEventId = null;
							if (jsonRoot.has("data")){
								tmpData = jsonRoot.getString("data");
							}
							if(jsonRoot.has("ack")){
								tmpAck = jsonRoot.getInt("ack");
							}
							if(jsonRoot.has("eventid")){
								tmpEventId = jsonRoot.getString("eventid");
							}
							pushData = tmpData;
							ack = tmpAck;
							tteventid = tmpEventId;
						} catch(JSONException je){
							PushLog.e(TAG, je);
							return;
						}
						// paras is shared across branches, so it is cleared before the app name is
						// set.
						paras.clear();

						paras.setProperty("appname", context.getPackageName());
						// Event "3" is committed on this thread before dispatch; the last flag is
						// true only when ack is present and positive, e.g. ack 1 gives true, while
						// ack 0 or absent gives false.
						EventTrackManager.getEventTrack().commitEvent("3", null /*page*/, ""+msgId, tteventid /*arg1*/, null /*label*/, paras, ack!=null&&ack>0,appkey);
						
						
						// Dispatch runs on a new thread, so onReceive returns without waiting for
						// listener calls or notification building.
						new Thread(new Runnable(){
							@Override
							public void run() {

								switch(pushType){
									// Type 0 forwards the raw data string to the PushListener via
									// processPushData, on this worker thread.
									case 0:
										EventTrackManager.getEventTrack().commitEvent("13", null /*page*/, ""+msgId, tteventid, null /*label*/, null /*paras*/, ack!=null&&ack>0,appkey);
										processPushData(context, pushData);
										break;
									case 1:
										//关于展示方式可以进行更多自定义.
										Properties paras = new Properties();
										paras.setProperty("appname", context.getPackageName());
										EventTrackManager.getEventTrack().commitEvent("14", null /*page*/, ""+msgId, tteventid, null /*label*/, paras, ack!=null&&ack>0,appkey);
										// convert2Obj returns null when data is not JSON or lacks
										// "content", and then no notification is shown.
										NoticeVO vo = convert2Obj(pushData);
										if (vo == null) {
											return;
										}else{
											// Envelope values override the parsed notice: the app
											// id is this package, and ack and eventid are copied
											// only when present.
											vo.appId = context.getPackageName();
											vo.msgId = msgId;
											if (ack != null) vo.ack = ack;
											if (tteventid!= null) vo.eventId = tteventid;
											PushNotificationManager.getInstance(context).showNotification(vo);
										}
										break;
									// Echo messages commit event "15" with no event id and the
									// flag forced to true, and do nothing else.
									case 9:
										// echo消息
										EventTrackManager.getEventTrack().commitEvent("15", null /*page*/, ""+msgId, null, null /*label*/, null /*paras*/, true,appkey);
										Log.i(TAG, "echo msg------");
										break;
									// Any other type, e.g. 5, goes to processPushTypeMessage with
									// the raw data string.
									default:
										// 其他类型交给processPushTypeMessage()处理
										Log.i(TAG, "processPush msg:"+pushType);
										processPushTypeMessage(context, pushType, pushData);
										break;
								}

							}
						}).start();
					}
				}
			} 
			else if(type.equals("DATA_TYPE")){
				{
					PushLog.d(TAG, "begin---DATA_TYPE---data:"+data);
					if (TextUtils.isEmpty(data)) {
						PushLog.i(TAG, "data is empty!");
						return;
					}else{
						//如果需要统计，那么先进行发送，然后展示进行展示或者转发
						String tmpEventId = intent.getStringExtra("xpush_event_id");
						int tmpAck = intent.getIntExtra("xpush_ack", 0);
						paras.clear();
						paras.setProperty("appname", context.getPackageName());
						EventTrackManager.getEventTrack().commitEvent("4", null /*page*/, ""+msgId, tmpEventId /*arg1*/, null /*label*/, paras,tmpAck>0,appkey);


						// Unlike type-0 notices, data messages reach the PushListener
						// synchronously on onReceive's own thread.
						processPushData(context, data);
					}
				}
			}
			else if(type.equals("URL_VIEW_TYPE")){
				{
					PushLog.d(TAG, "begin---URL_VIEW_TYPE---data:"+data);
					if (TextUtils.isEmpty(data)) {
						PushLog.i(TAG, "data is empty!");
						return;
					}else{
						//先发送统计
						String tmpEventId = intent.getStringExtra("xpush_event_id");
						int tmpAck = intent.getIntExtra("xpush_ack", 0);
						EventTrackManager.getEventTrack().commitEvent("4", null /*page*/, ""+msgId, tmpEventId /*arg1*/, null /*label*/, null /*paras*/,tmpAck>0,appkey);
						// The payload is opened as a URI; FLAG_ACTIVITY_NEW_TASK is required when
						// starting an activity from a receiver's non-Activity context.
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							context.startActivity(i);
						} catch (ActivityNotFoundException e) {
							PushLog.e(TAG, e);
						}
					}
				}
			}else if (type.equals("XPUSH_NOTICE_CLEAR")){
				PushLog.d(TAG, "begin---XPUSH_NOTICE_CLEAR");
				String appName = intent.getStringExtra("xpush_app_name");
				// Clear messages without a package name, or addressed to another package, are
				// dropped before any event is committed.
				if(TextUtils.isEmpty(appName)||!context.getPackageName().equals(appName)){
					return;
				}
				//先发送统计
				String tmpEventId = intent.getStringExtra("xpush_event_id");
				int tmpAck = intent.getIntExtra("xpush_ack", 0);
				// Only the tracking event "18" is committed in this branch.
				EventTrackManager.getEventTrack().commitEvent("18", null /*page*/, ""+msgId, tmpEventId /*arg1*/, null /*label*/, null /*paras*/,tmpAck>0,appkey);
			}else if(type.equals("com.alibaba.tcms.status.DISABLE")){
				PushLog.d(TAG, "begin---com.alibaba.tcms.status.DISABLE");
				// Calls onServiceStatus(false) on the PushListener if one is registered; otherwise
				// the call is only logged.
				notifyServiceDisable();
				//这个地方回调用户的接口函数
			}else if(type.equals("com.alibaba.tcms.status.ENABLE")){
				PushLog.d(TAG, "begin---com.alibaba.tcms.status.ENABLE");
				// Besides reporting true to the PushListener, enabling also fetches and reports
				// the current client id.
				notifyServiceEnable();
				//这个地方回调用户的接口函数
			}else if (type.equals("com.alibaba.tcms.channel.CONNECTIONED")) {
				String tmpChannelKey = intent.getStringExtra("push_channel_key");
				PushLog.d(TAG, "begin---com.alibaba.tcms.channel.CONNECTIONED---with channel key:"+tmpChannelKey);
				
				// An empty channel key notifies nobody; "ALL" notifies every registered connection
				// listener, and any other key notifies only the listener stored under it.
				if(!TextUtils.isEmpty(tmpChannelKey)){
					Map<String,ChannelConnectionListener> connectedListeners = VConnListenerManager.getInstance().getTcmConnectedListeners();
					if("ALL".equals(tmpChannelKey)){
						Collection<ChannelConnectionListener> listenerValues = connectedListeners.values();
						if(listenerValues!=null&&!listenerValues.isEmpty()){
							for(ChannelConnectionListener listener:listenerValues){
								// Null values in the listener map are skipped.
								if(listener!=null){
									listener.channelConnectSuccess();
								}
							}
						}
					}
					else{
						ChannelConnectionListener listener = connectedListeners.get(tmpChannelKey);
						if(listener!=null){
							listener.channelConnectSuccess();
						}
					}
				}
			}else if (type.equals("com.alibaba.tcms.channel.CONNECTIONFAILS")){
				String tmpChannelKey = intent.getStringExtra("push_channel_key");
				PushLog.d(TAG, "begin---com.alibaba.tcms.channel.CONNECTIONFAILS---with channel key:"+tmpChannelKey);
				// The same key rules as the connected case apply, but channelConnectFails is
				// called instead.
				if(!TextUtils.isEmpty(tmpChannelKey)){
					Map<String,ChannelConnectionListener> connectedListeners = VConnListenerManager.getInstance().getTcmConnectedListeners();
					if("ALL".equals(tmpChannelKey)){
						Collection<ChannelConnectionListener> listenerValues = connectedListeners.values();
						if(listenerValues!=null&&!listenerValues.isEmpty()){
							for(ChannelConnectionListener listener:listenerValues){
								if(listener!=null){
									listener.channelConnectFails();
								}
							}
						}
					}
					else{
						ChannelConnectionListener listener = connectedListeners.get(tmpChannelKey);
						if(listener!=null){
							listener.channelConnectFails();
						}
					}
				}
			}else if(type.equals("com.alibaba.tcms.DEVICE_INVALID")){
				PushLog.d(TAG, "begin---com.alibaba.tcms.DEVICE_INVALID");
				//清除本地的deviceID缓存
				PersistManager.getInstance().putString(context.getApplicationContext(), "push_device_id_key_v1", "");
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString("push_client_id_key", "");
				editor.commit();
				
				notifyDeviceIdInvalid();

			}else if(type.equals("com.alibaba.tcms.CLIENTID_UPDATE")){
				PushLog.d(TAG, "begin---com.alibaba.tcms.CLIENTID_UPDATE---clientID:"+data);
				if (TextUtils.isEmpty(data)) {
					PushLog.i(TAG, "data is empty!");
					return;
				}else{
					// The new client id is stored here, and stored again by notifyClientIdUpdate
					// when a listener exists; event "19" is committed with the flag forced to
					// true.
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
					SharedPreferences.Editor editor = sharedPrefs.edit();
					editor.putString("push_client_id_key", data);
					editor.commit();
					EventTrackManager.getEventTrack().commitEvent("19", null /*page*/, ""+msgId, null /*arg1*/, null /*label*/, null /*paras*/,true,appkey);
					notifyClientIdUpdate(context,data);
				}
			} else if (type.equals("com.alibaba.mobileim.LOGMONITOR")){
				// A missing level extra defaults to 0; tag and msg may be null and are passed on
				// as they are.
				int level = intent.getIntExtra("level", 0);
				String tag = intent.getStringExtra("tag");
				String msg = intent.getStringExtra("msg");
				LogMonitorManager.getInstance().pushLog(level, tag, msg);				
			}
		}else if(action.equals(Intent.ACTION_PACKAGE_FULLY_REMOVED)){
			// The data string has the form "package:<name>", e.g. "package:com.example.app"
			// becomes "com.example.app" after the prefix is stripped.
			String tmpDataStr = intent.getDataString();
			PushLog.i(TAG, "remove app:"+tmpDataStr);
			if (!TextUtils.isEmpty(tmpDataStr)) {
				String packageName = tmpDataStr.replace("package:", "");
				if (!TextUtils.isEmpty(packageName)) {
					Collection<AppInstallListener> tcmListeners = VConnListenerManager.getInstance().getAppInstallListeners();
					// Every registered AppInstallListener gets removeApp; a null or empty
					// collection means nothing is done.
					if(tcmListeners!=null&&!tcmListeners.isEmpty()){
						for(AppInstallListener tcmListener : tcmListeners){
							tcmListener.removeApp(context, packageName);
						}
					}
				}
			}
		}else if(action.equals(Intent.ACTION_PACKAGE_REPLACED)){
			String tmpDataStr = intent.getDataString();
			PushLog.i(TAG, "replaced app:"+tmpDataStr);
			if (!TextUtils.isEmpty(tmpDataStr)) {
				// Unlike the removal branch, the stripped name is not checked for emptiness before
				// replaceApp is called on each listener.
				String packageName = tmpDataStr.replace("package:", "");
				Collection<AppInstallListener> tcmListeners = VConnListenerManager.getInstance().getAppInstallListeners();
				if(tcmListeners!=null&&!tcmListeners.isEmpty()){
					for(AppInstallListener tcmListener : tcmListeners){
						tcmListener.replaceApp(context, packageName);
					}
				}
			}
		}
	}

	/**
	 * Parses a notice body in which "content" is required and the rest is optional. vibrate and
	 * tong map any non-zero integer to true, e.g. 2 gives true and 0 gives false. Any JSON error,
	 * including a missing content, yields null rather than a partly filled object.
	 */
	private NoticeVO convert2Obj(String data) {
		NoticeVO vo = null;
		try 
		{
			JSONObject jsonRoot = new JSONObject(data);
			vo = new NoticeVO();
			
			vo.content = jsonRoot.getString("content");

			if (jsonRoot.has("title"))
				vo.title = jsonRoot.getString("title");
			if (jsonRoot.has("action"))
				vo.action = jsonRoot.getString("action");
			if (jsonRoot.has("icon"))
				vo.iconUrl = jsonRoot.getString("icon");
			if (jsonRoot.has("notifyTime"))
				vo.notifyTime = jsonRoot.getLong("notifyTime");
			if (jsonRoot.has("vibrate"))
				vo.vibrate = jsonRoot.getInt("vibrate")==0?false:true;
			if (jsonRoot.has("tong"))
				vo.tip = jsonRoot.getInt("tong")==0?false:true;
		} catch(JSONException je){
			vo = null;
		}
		return vo;
	}
	
	
	/**
	 * Hands the raw data to the PushListener from TCMListenerManager on the caller's thread; with
	 * no listener, the data is only logged as undelivered.
	 */
	protected void processPushData(final Context context, final String data){
		Log.i(TAG, "begin---onCustomPushData---");
		PushListener listener = TCMListenerManager.getInstance().getTcmListener();
		if (listener != null) {
			listener.onCustomPushData(context, data);
		}else{
			Log.i(TAG, "push listener is empty. pls check!");
		}
	}
	
	/**
	 * onServiceStatus(true) is called synchronously; the client id lookup then runs on a new
	 * thread and is reported only if it succeeds with a non-empty id.
	 */
	protected void notifyServiceEnable(){
		PushLog.d(TAG, "notifyServiceEnable------");
		final PushListener listener = TCMListenerManager.getInstance().getTcmListener();
		if(listener!=null){
			listener.onServiceStatus(true);
			new Thread(new Runnable() {
				@Override
				public void run() {
					TCMResult<String> tcmR = XPushManager.getInstance().getClientId();
					if(tcmR.isSuccess()){
						String clientId= tcmR.getData();
						if(!TextUtils.isEmpty(clientId)){
							listener.onClientIdUpdate(clientId);
						}
					}
				}
			}).start();
		}else{
			PushLog.d(TAG, "notifyServiceDisable listener is empty");
		}
	}

	protected void notifyServiceDisable(){
		PushLog.d(TAG, "notifyServiceDisable------");
		PushListener listener = TCMListenerManager.getInstance().getTcmListener();
		if(listener!=null){
			listener.onServiceStatus(false);
		}else{
			PushLog.d(TAG, "notifyServiceDisable listener is empty");
		}
	}

	/**
	 * 如果发生ID无法使用的错误回调这个方法，可以通知用户更新ID映射；
	 */
	protected void notifyDeviceIdInvalid(){
		
	};
	
	
	/**
	 * 当clientId更新后，会回调这个方法；
	 * 如果用户想在clientId更新后，立即获取到最新的id，可以在这个回调方法中进行设置；
	 */
	protected void notifyClientIdUpdate(Context context,String clientId){
		// Stores the id and notifies only when a PushListener exists and the id is non-empty;
		// otherwise nothing is saved here.
		PushListener listener = TCMListenerManager.getInstance().getTcmListener();
		if(listener!=null&&!TextUtils.isEmpty(clientId)){
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putString("push_client_id_key", clientId);
			editor.commit();
			listener.onClientIdUpdate(clientId);
		}
	}

	/**
	 * 处理非预设的push数据类型的回调函数；
	 * 此处默认采用同步方法；
	 * @param context
	 * @param pushType 非0，1，9的其他push类型
	 * @param data 具体的数据
	 */
	protected void processPushTypeMessage(Context context, int pushType, final String data){
		// With no PushTypeMessageListener registered, the message is dropped without logging; the
		// call runs on whichever thread invoked this method, which is the worker thread for
		// notices.
		PushTypeMessageListener pushTypeMessageListner = PushTypeMessageListenerManager.getInstance().getPushTypeMessageListener();
		if(pushTypeMessageListner != null){
			pushTypeMessageListner.processPushMessage(context, pushType, data);
		}
	}
}
