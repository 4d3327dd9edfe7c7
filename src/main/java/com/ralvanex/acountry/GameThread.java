/*
 * A named thread that prepares a Looper and a Handler on itself. Other threads call
 * prepare_handler() to wait until the Handler exists, then post_task() to queue Runnables that run
 * here one at a time.
 */
package com.ralvanex.acountry;

import android.os.Handler;
import android.os.Looper;

/**
 * The game's own Looper thread: engine work, timers and callbacks run here in the order posted.
 */
public class GameThread extends Thread
{
    private Handler mHandler = null;

    public GameThread()
    {
        super("GameThread");
    }

    @Override
    public void run()
    {
        Looper.prepare();
        synchronized (this)
        {
            mHandler = new Handler(Looper.myLooper());
            notifyAll();
        }
        Looper.loop();
    }

    // Blocks the caller until run() has made the handler.
    public synchronized void prepare_handler() throws InterruptedException
    {
        while (mHandler == null)
            wait();
    }

    /**
     * Callable only after prepare_handler() has returned; before that, mHandler is null.
     */
    public void post_task(Runnable task)
    {
        mHandler.post(task);
    }
}
