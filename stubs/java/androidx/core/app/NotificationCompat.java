// Stand-in for AndroidX core's NotificationCompat (androidx.core.app): builds the platform Notification.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

public class NotificationCompat {

    public static class Builder {
        private final Notification.Builder mBuilder;

        /**
         * Wraps the platform builder with a channel id, which the platform takes only from API 26,
         * while the library builds on older levels too.
         */
        public Builder(Context context, String channelId) { mBuilder = new Notification.Builder(context, channelId); }

        public Builder setDefaults(int defaults) { mBuilder.setDefaults(defaults); return this; }
        public Builder setDeleteIntent(PendingIntent intent) { mBuilder.setDeleteIntent(intent); return this; }
        public Builder setSmallIcon(int icon, int level) { mBuilder.setSmallIcon(icon, level); return this; }
        public Builder setContentTitle(CharSequence title) { mBuilder.setContentTitle(title); return this; }
        public Builder setTicker(CharSequence ticker) { mBuilder.setTicker(ticker); return this; }
        public Builder setContentText(CharSequence text) { mBuilder.setContentText(text); return this; }
        public Builder setWhen(long when) { mBuilder.setWhen(when); return this; }
        public Builder setContentIntent(PendingIntent intent) { mBuilder.setContentIntent(intent); return this; }
        public Builder setAutoCancel(boolean autoCancel) { mBuilder.setAutoCancel(autoCancel); return this; }
        public Builder setNumber(int number) { mBuilder.setNumber(number); return this; }
        /**
         * A null style throws NullPointerException here, where the library accepts null.
         */
        public Builder setStyle(Style style) { mBuilder.setStyle(style.mStyle); return this; }
        public Builder setLargeIcon(Bitmap icon) { mBuilder.setLargeIcon(icon); return this; }
        public Builder setContent(RemoteViews views) { mBuilder.setCustomContentView(views); return this; }

        public Notification build() { return mBuilder.build(); }
    }

    public abstract static class Style {
        final Notification.Style mStyle;

        Style(Notification.Style style) { mStyle = style; }
    }

    public static class InboxStyle extends Style {
        public InboxStyle() { super(new Notification.InboxStyle()); }

        public InboxStyle addLine(CharSequence line) { ((Notification.InboxStyle) mStyle).addLine(line); return this; }
    }

    public static class BigTextStyle extends Style {
        public BigTextStyle() { super(new Notification.BigTextStyle()); }

        public BigTextStyle bigText(CharSequence text) { ((Notification.BigTextStyle) mStyle).bigText(text); return this; }
    }
}
