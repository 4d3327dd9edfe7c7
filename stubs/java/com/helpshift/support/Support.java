// Stand-in for the Helpshift support SDK's Support (com.helpshift.support): records the FAQ screens shown; conversation state comes from setConversation.
package com.helpshift.support;

import android.app.Activity;
import android.util.Log;

public class Support {
    private static final String TAG = "Helpshift";
    private static final Support sInstance = new Support();
    private static volatile boolean sConversationActive;
    private static volatile int sNotificationCount;
    public static volatile ApiConfig sShownConfig;

    public static class EnableContactUs {
        public static final Integer AFTER_VIEWING_FAQS = 2;
    }

    public static Support getInstance() { return sInstance; }

    public static void setConversation(boolean active, int unreadCount) {
        sConversationActive = active;
        sNotificationCount = unreadCount;
        Log.i(TAG, "conversation active=" + active + " unread=" + unreadCount);
    }

    public static boolean isConversationActive() { return sConversationActive; }

    public static Integer getNotificationCount() { return sNotificationCount; }

    /**
     * Only keeps and logs the config; the Helpshift SDK opens its FAQ screen on the activity.
     */
    public static void showFAQs(Activity activity, ApiConfig config) {
        sShownConfig = config;
        Log.i(TAG, "showFAQs " + config);
    }
}
