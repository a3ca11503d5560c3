package com.qihoo.appstore.common.utils.notification;

import android.app.Notification;
import android.os.Build;

/**
 * Stand-in for the 360 app-store SDK's notification helper (com.qihoo.appstore.common.utils.notification),
 * a small replacement written for this app: assembles the android.app.Notification from the
 * values a NotificationBuilder collected.
 */
public class NotificationBuilderHelper {

	public static final NotificationBuilderHelper impl = new NotificationBuilderHelper();

	@SuppressWarnings("deprecation")
	public Notification build(NotificationBuilder b) {
		Notification base = b.notification;
		Notification.Builder builder = new Notification.Builder(b.context)
				.setWhen(base.when)
				.setSmallIcon(base.icon)
				.setContentTitle(b.contentTitle)
				.setContentText(b.contentText)
				.setSubText(b.subText)
				.setTicker(b.tickerText)
				.setContentIntent(b.contentIntent)
				.setLargeIcon(b.largeIcon)
				.setNumber(b.number)
				.setPriority(b.priority)
				.setProgress(b.progressMax, b.progress, b.progressIndeterminate)
				.setOngoing((base.flags & Notification.FLAG_ONGOING_EVENT) != 0)
				.setOnlyAlertOnce((base.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
				.setAutoCancel((base.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		if (b.contentView != null) {
			builder.setContent(b.contentView);
		}
		if (b.fullScreenIntent != null) {
			builder.setFullScreenIntent(b.fullScreenIntent, true);
		}
		if (Build.VERSION.SDK_INT >= 17) {
			builder.setShowWhen(b.showWhen);
		}
		if (Build.VERSION.SDK_INT >= 20) {
			for (Object action : b.actions) {
				if (action instanceof Notification.Action) {
					builder.addAction((Notification.Action) action);
				}
			}
		}
		if (b.style != null) {
			b.style.apply(builder);
		}
		Notification notification = builder.build();
		notification.flags |= base.flags;
		notification.audioStreamType = base.audioStreamType;
		return notification;
	}
}
