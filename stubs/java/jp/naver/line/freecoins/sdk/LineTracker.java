// Stand-in for the LINE Free Coins tracker SDK (jp.naver.line.freecoins.sdk): keeps and logs the install event.
package jp.naver.line.freecoins.sdk;

import android.content.Context;
import android.util.Log;

public class LineTracker {
    private static boolean sShowLog;
    private static LineTracker sInstance;
    private final String mPackageName;
    private int mInstallEvents;

    private LineTracker(Context context) {
        mPackageName = context.getPackageName();
    }

    public static void showLog(boolean show) {
        sShowLog = show;
    }

    public static void startTracker(Context context) {
        sInstance = new LineTracker(context);
        Log.i("LineTracker", "startTracker " + sInstance.mPackageName + " showLog=" + sShowLog);
    }

    public static LineTracker getInstance() {
        return sInstance;
    }

    public void sendInstallEvent() {
        mInstallEvents++;
        Log.i("LineTracker", "sendInstallEvent " + mPackageName + " #" + mInstallEvents);
    }
}
