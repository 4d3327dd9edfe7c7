/*
 * Drives a frame loop and a once-a-minute memory callback on the handler's looper thread. Each
 * frame message schedules the next one through a one-shot idle handler. That handler waits until
 * the queue is idle and then posts the next frame after whatever remains of the 1000/maxFPS
 * interval, so queued work runs before the next frame. The memory message posts itself again every
 * 60 seconds until stop removes it.
 */
package com.ralvanex.acountry;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

public class TimerHandler extends Handler{
	
	/**
	 * handleMessage compares these two what values to tell frame ticks from memory ticks.
	 */
	private static final int TIMER_MESSAGE_ID = 74565;
	private static final int TIMER_UPDATE_MEMORY_ID = 1193046;
	private long maxFPS = 30;
	public interface TimerHandlerDelegate
	{
		public void onTimerFire();
		public void onUpdateMemoryFire();
	}
	
	private TimerHandlerDelegate delegate = null;	
	
	TimerHandler(TimerHandlerDelegate _delegate)
	{
		super();
		delegate = _delegate;
	}

	@Override
	public void handleMessage(Message msg) 
	{
		if(msg.what == TIMER_MESSAGE_ID)
		{
			Looper.myQueue().removeIdleHandler(idleHandler);
			// The next wait is armed before onTimerFire runs, so time spent in the callback counts
			// toward the interval. At 30 FPS the interval is 1000/30 = 33 ms, and if the callback
			// takes 20 ms the idle handler posts the next frame 13 ms later. maxFPS must not be
			// zero, since it is the divisor.
			sleep(1000/maxFPS);
			if(delegate != null)
				delegate.onTimerFire();
		}else if(msg.what == TIMER_UPDATE_MEMORY_ID){
			if(delegate != null)
				delegate.onUpdateMemoryFire();
			sendEmptyMessageDelayed(TIMER_UPDATE_MEMORY_ID, 60 * 1000);
		}
	}	

	class EventQueueIdleHandler implements MessageQueue.IdleHandler
	{
		public long start_wait_time = 0;
		public long delay_time = 0;
		
		@Override
		public boolean queueIdle() 
		{
			long curTime = System.currentTimeMillis();
			long elapsed_time = curTime - start_wait_time;
			if(elapsed_time >= delay_time)
				sendEmptyMessage(TIMER_MESSAGE_ID);
			else
				sendEmptyMessageDelayed(TIMER_MESSAGE_ID, delay_time - elapsed_time);

			// Returning false makes the queue drop this idle handler after one run, so it fires
			// once per frame.
			return false;
		}
	}
	
	private EventQueueIdleHandler idleHandler = new EventQueueIdleHandler();
	
	private void sleep(long delay_time)
	{
		// Clearing queued frame messages stops an already pending frame from running alongside the
		// one this wait will post.
		removeMessages(TIMER_MESSAGE_ID);
		idleHandler.start_wait_time = System.currentTimeMillis();
		idleHandler.delay_time = delay_time;
		Looper.myQueue().addIdleHandler(idleHandler);
	}

	/**
	 * Looper.myQueue() is the calling thread's queue, so start and stop reach the idle handler
	 * only when they are called on the thread that created this handler.
	 */
	public void start() 
	{
		Looper.myQueue().removeIdleHandler(idleHandler);
		sendEmptyMessage(TIMER_MESSAGE_ID);
		sendEmptyMessageDelayed(TIMER_UPDATE_MEMORY_ID, 60 * 1000);
	}
	
	public void stop()
	{
		Looper.myQueue().removeIdleHandler(idleHandler);
		removeMessages(TIMER_MESSAGE_ID);
		removeMessages(TIMER_UPDATE_MEMORY_ID);
	}

	public void setMaxFPS(long maxFPS) {
		this.maxFPS = maxFPS;
	}
	
	public void resetFPSToDefault() {
		this.maxFPS = 30;
	}

	public long getMaxFPS() {
		return maxFPS;
	}
}
