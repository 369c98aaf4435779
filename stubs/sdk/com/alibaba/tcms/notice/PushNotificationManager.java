/* Stand-in for Alibaba's push SDK (not served by any registry): posts a notice as an Android notification
 * with its title and content; tapping it opens the notice's action, when it has one. */
package com.alibaba.tcms.notice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

public class PushNotificationManager {
	private static final String CHANNEL_ID = "tcms_push";

	private static PushNotificationManager s_Instance;

	private final Context context;

	private PushNotificationManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized PushNotificationManager getInstance(Context context) {
		if (s_Instance == null) {
			s_Instance = new PushNotificationManager(context);
		}
		return s_Instance;
	}

	/**
	 * The notification id is the message id, so a message shown twice replaces itself.
	 */
	@SuppressWarnings("deprecation")
	public void showNotification(NoticeVO vo) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager == null) {
			return;
		}
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		int id = (int) vo.msgId;
		builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(vo.title)
				.setContentText(vo.content)
				.setAutoCancel(true);
		if (!TextUtils.isEmpty(vo.action)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(vo.action));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			builder.setContentIntent(PendingIntent.getActivity(context, id, intent,
					PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		}
		manager.notify(id, builder.build());
	}
}
