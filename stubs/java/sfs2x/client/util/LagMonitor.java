// Stand-in for the SmartFoxServer 2X Java client's LagMonitor (sfs2x.client.util): average of the last pings.
package sfs2x.client.util;

import java.util.ArrayDeque;

public class LagMonitor {
    private final int mQueueSize;
    private final ArrayDeque<Integer> mValues = new ArrayDeque<>();

    public LagMonitor(int queueSize) { mQueueSize = queueSize; }

    /**
     * Lag comes from the caller; the library times its own pings.
     */
    public synchronized int onPingPong(int lag) {
        mValues.addLast(lag);
        while (mValues.size() > Math.max(mQueueSize, 1)) mValues.removeFirst();
        return getAveragePingTime();
    }

    public synchronized int getAveragePingTime() {
        if (mValues.isEmpty()) return 0;
        int sum = 0;
        for (int v : mValues) sum += v;
        return sum / mValues.size();
    }
}
