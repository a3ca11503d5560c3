package com.qihoo.appstore.common.utils.notification;

import android.app.Notification;

/**
 * Stand-in for the 360 app-store SDK's notification style (com.qihoo.appstore.common.utils.notification),
 * a small replacement written for this app: an expanded look that NotificationBuilderHelper puts
 * on the notification it assembles.
 */
public abstract class NotificationStyle {

	/** Applies this look to the platform builder that assembles the notification. */
	abstract void apply(Notification.Builder builder);
}
