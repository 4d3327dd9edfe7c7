// Stand-in for the Helpshift support SDK's InstallConfig (com.helpshift): the install options.
package com.helpshift;

public class InstallConfig {
    public final boolean enableInAppNotification;
    public final int notificationIcon, largeNotificationIcon;

    private InstallConfig(boolean inApp, int icon, int largeIcon) {
        enableInAppNotification = inApp;
        notificationIcon = icon;
        largeNotificationIcon = largeIcon;
    }

    @Override
    public String toString() { return "inApp=" + enableInAppNotification + " icon=" + notificationIcon + " largeIcon=" + largeNotificationIcon; }

    public static class Builder {
        private boolean mInApp;
        private int mIcon, mLargeIcon;

        public Builder setEnableInAppNotification(boolean enable) { mInApp = enable; return this; }
        public Builder setNotificationIcon(int icon) { mIcon = icon; return this; }
        public Builder setLargeNotificationIcon(int icon) { mLargeIcon = icon; return this; }

        public InstallConfig build() { return new InstallConfig(mInApp, mIcon, mLargeIcon); }
    }
}
