package com.evrovan.udp.push.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

/**
 * Builds the push notifications through NotificationCompatJellybean.
 */
public class NotificationCompat {

	public static class Builder {
		private final Context mContext;
		/**
		 * Icon, ticker, defaults, content view and time are set directly on this Notification; the
		 * rest goes through NotificationCompatJellybean in build().
		 */
		private final Notification mNotification = new Notification();
		private CharSequence mContentTitle;
		private CharSequence mContentText;
		private PendingIntent mContentIntent;
		private Bitmap mLargeIcon;
		private int mPriority;
		private BigTextStyle mStyle;

		public Builder(Context context) {
			mContext = context;
			// Defaults to the time the builder was created; setWhen() overrides it.
			mNotification.when = System.currentTimeMillis();
		}

		public Builder setSmallIcon(int icon) {
			mNotification.icon = icon;
			return this;
		}

		public Builder setContentIntent(PendingIntent intent) {
			mContentIntent = intent;
			return this;
		}

		public Builder setContentTitle(CharSequence title) {
			mContentTitle = title;
			return this;
		}

		public Builder setContentText(CharSequence text) {
			mContentText = text;
			return this;
		}

		public Builder setTicker(CharSequence tickerText) {
			mNotification.tickerText = tickerText;
			return this;
		}

		public Builder setPriority(int priority) {
			mPriority = priority;
			return this;
		}

		public Builder setDefaults(int defaults) {
			mNotification.defaults = defaults;
			return this;
		}

		public Builder setContent(RemoteViews views) {
			mNotification.contentView = views;
			return this;
		}

		public Builder setLargeIcon(Bitmap icon) {
			mLargeIcon = icon;
			return this;
		}

		public Builder setWhen(long when) {
			mNotification.when = when;
			return this;
		}

		public Builder setStyle(BigTextStyle style) {
			mStyle = style;
			return this;
		}

		public Notification build() {
			NotificationCompatJellybean builder = new NotificationCompatJellybean(mContext,
					mNotification, mContentTitle, mContentText, null, null, 0, mContentIntent,
					null, mLargeIcon, 0, 0, false, false, mPriority, null);
			// Without a style, no big-text style is added.
			if (mStyle != null) {
				builder.addBigTextStyle(mStyle.mBigContentTitle, false, null, mStyle.mBigText);
			}
			return builder.build();
		}
	}

	public static class BigTextStyle {
		private CharSequence mBigContentTitle;
		private CharSequence mBigText;

		public BigTextStyle setBigContentTitle(CharSequence title) {
			mBigContentTitle = title;
			return this;
		}

		public BigTextStyle bigText(CharSequence text) {
			mBigText = text;
			return this;
		}
	}
}
