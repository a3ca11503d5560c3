/*
 * Gathers notification settings through chained setters that each return the builder, and in
 * build() hands itself to NotificationBuilderHelper.impl, which returns the Notification. setWhen,
 * setSmallIcon and the three flag setters write straight into the wrapped Notification; the other
 * setters only store values in fields. The constructor sets when to the current time and the audio
 * stream to the default. Fields are package-private, visible to same-package code such as that
 * helper.
 */
package com.qihoo.appstore.common.utils.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import java.util.ArrayList;

public class NotificationBuilder
{

    Context context;
    /**
     * Created in the constructor and changed in place by the setters that do not keep their value
     * in a field.
     */
    Notification notification;
    CharSequence tickerText;
    RemoteViews contentView;
    CharSequence contentTitle;
    CharSequence contentText;
    CharSequence subText;
    Bitmap largeIcon;
    boolean progressIndeterminate;
    int progressMax;
    int progress;
    int priority;
    boolean showWhen;
    int number;
    PendingIntent contentIntent;
    PendingIntent fullScreenIntent;
    NotificationStyle style;
    /**
     * Raw list, empty after construction.
     */
    ArrayList actions;

    public NotificationBuilder(Context context)
    {
        actions = new ArrayList();
        notification = new Notification();
        this.context = context;
        notification.when = System.currentTimeMillis();
        notification.audioStreamType = Notification.STREAM_DEFAULT;
        number = 0;
    }

    public NotificationBuilder setWhen(long when)
    {
        notification.when = when;
        return this;
    }

    public NotificationBuilder setSmallIcon(int icon)
    {
        notification.icon = icon;
        return this;
    }

    public NotificationBuilder setContentTitle(CharSequence title)
    {
        contentTitle = title;
        return this;
    }

    public NotificationBuilder setContentText(CharSequence text)
    {
        contentText = text;
        return this;
    }

    /**
     * Stores all three values as given, with no check on their range.
     */
    public NotificationBuilder setProgress(int max, int progress, boolean indeterminate)
    {
        progressMax = max;
        this.progress = progress;
        progressIndeterminate = indeterminate;
        return this;
    }

    public NotificationBuilder setContentIntent(PendingIntent intent)
    {
        contentIntent = intent;
        return this;
    }

    public NotificationBuilder setOngoing(boolean flag)
    {
        setFlag(Notification.FLAG_ONGOING_EVENT, flag);
        return this;
    }

    public NotificationBuilder setOnlyAlertOnce(boolean flag)
    {
        setFlag(Notification.FLAG_ONLY_ALERT_ONCE, flag);
        return this;
    }

    public NotificationBuilder setAutoCancel(boolean flag)
    {
        setFlag(Notification.FLAG_AUTO_CANCEL, flag);
        return this;
    }

    /**
     * Sets or clears only the bits in mask. Example: with FLAG_AUTO_CANCEL already set,
     * setOngoing(true) leaves both bits set, and setOngoing(false) then clears only
     * FLAG_ONGOING_EVENT.
     */
    private void setFlag(int mask, boolean flag)
    {
        if (flag)
            notification.flags = notification.flags | mask;
        else
            notification.flags = notification.flags & ~mask;
    }

    /**
     * The result comes wholly from the helper's impl.
     */
    public Notification build()
    {
        return NotificationBuilderHelper.impl.build(this);
    }
}
