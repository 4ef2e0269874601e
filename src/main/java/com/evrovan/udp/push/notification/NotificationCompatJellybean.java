/*
 * Wraps Notification.Builder to rebuild an existing Notification with extra fields and optional
 * expanded styles. The constructor copies the notification's time, icon, content view, ticker,
 * sound, vibration, lights, flags, defaults and delete intent, and takes the remaining values as
 * arguments. addAction and the add…Style methods then change the same builder, and they must run
 * before build.
 */
package com.evrovan.udp.push.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 
 * 类名称：NotificationCompatJellybean<BR>
 */

class NotificationCompatJellybean {
	/**
	 * Shared by every method; each style constructor attaches itself to it, so build applies the
	 * style attached last.
	 */
	private Notification.Builder builder;

	public NotificationCompatJellybean(Context context,
			Notification notification, CharSequence contentTitle,
			CharSequence contentText, CharSequence contentInfo,
			RemoteViews tickerView, int number,
			PendingIntent contentIntent, PendingIntent fullScreenIntent,
			Bitmap largeIcon, int progressMax, int progress,
			boolean progressIndeterminate, boolean useChronometer, int priority,
			CharSequence subText) {
		// Flag bits become booleans by masking, e.g. flags holding FLAG_AUTO_CANCEL give
		// setAutoCancel(true); FLAG_HIGH_PRIORITY sets the full-screen intent's high-priority
		// argument.
		builder = new Notification.Builder(context)
				.setWhen(notification.when)
				.setSmallIcon(notification.icon, notification.iconLevel)
				.setContent(notification.contentView)
				.setTicker(notification.tickerText, tickerView)
				.setSound(notification.sound, notification.audioStreamType)
				.setVibrate(notification.vibrate)
				.setLights(notification.ledARGB, notification.ledOnMS,
						notification.ledOffMS)
				.setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0)
				.setOnlyAlertOnce((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
				.setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0)
				.setDefaults(notification.defaults)
				.setContentTitle(contentTitle).setContentText(contentText)
				.setSubText(subText).setContentInfo(contentInfo)
				.setContentIntent(contentIntent)
				.setDeleteIntent(notification.deleteIntent)
				.setFullScreenIntent(fullScreenIntent,
						(notification.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
				.setLargeIcon(largeIcon).setNumber(number)
				.setUsesChronometer(useChronometer).setPriority(priority)
				.setProgress(progressMax, progress, progressIndeterminate);

	}

	public void addAction(int iconResId, CharSequence title, PendingIntent intent) {
		builder.addAction(iconResId, title, intent);
	}
	
	public void addBigPictureStyle(CharSequence bigContentTitle,
			boolean useSummary, CharSequence summaryText, Bitmap bigPicture,
			Bitmap bigLargeIcon, boolean largeIconSet) {
		Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle(
				builder).setBigContentTitle(bigContentTitle).bigPicture(
				bigPicture);
		// The big large icon and the summary are applied only when their booleans are true;
		// otherwise the style leaves them unset.
		if (largeIconSet) {
			bigPictureStyle.bigLargeIcon(bigLargeIcon);
		}
		if (useSummary) {
			bigPictureStyle.setSummaryText(summaryText);
		}
	}

	public void addBigTextStyle(CharSequence bigContentTitle,
			boolean useSummary, CharSequence summaryText, CharSequence bigText) {
		Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle(
				builder).setBigContentTitle(bigContentTitle).bigText(bigText);
		if (useSummary) {
			bigTextStyle.setSummaryText(summaryText);
		}
	}

	public void addInboxStyle(CharSequence bigContentTitle, boolean useSummary,
			CharSequence summaryText, 
			 ArrayList texts) {
		Notification.InboxStyle inboxStyle = new Notification.InboxStyle(
				builder).setBigContentTitle(bigContentTitle);
		if (useSummary) {
			inboxStyle.setSummaryText(summaryText);
		}
		// texts is a raw list, so every element must be a CharSequence or the loop throws
		// ClassCastException; a null list throws NullPointerException.
		Iterator<CharSequence> it = texts.iterator();
		while (it.hasNext()) {
			inboxStyle.addLine(it.next());
		}
	}

	public Notification build() {
		return builder.build();
	}
}
