/*
 * Runs the AWest3DInt activity under Robolectric through a whole life, and gives tests helpers to
 * watch what reaches the engine. start takes the controller from create to window focus and then
 * shows the view's surface, and stop takes it back down in reverse. Time moves only through run,
 * which takes turns idling the main looper and sleeping the real thread, so both posted
 * main-thread work and the game thread advance. Engine calls are read back from the log under the
 * aWest3DInt tag, which is the state every helper shares.
 */
package com.ralvanex.west3dint;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.ACountryView;

/**
 * The start (README): runs the game as Android would, printing the program's log and the engine
 * stand-in's lines. Left out of `mvn test`; run it with -Dtest=GameStart.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

	/** Lets the main looper and the game thread run for the given time. */
	public static void run(long millis) throws InterruptedException {
		// Runs in steps of 20 ms, so a time that is not a multiple of 20 rounds up. For example,
		// run(50) steps at t = 0, 20 and 40, which is 60 ms, and zero or less runs nothing.
		for (long t = 0; t < millis; t += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** What reached the engine stand-in so far in this test, one line a call. */
	public static List<String> engineCalls() {
		List<String> calls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("aWest3DInt"))
			calls.add(item.msg);
		return calls;
	}

	/** Makes a call on the game thread, as the engine does, and waits for it while the main looper runs. */
	public static <T> T onGameThread(ACountry game, Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		game.postToGameThread(task);
		while (!task.isDone())
			run(20);
		// The loop has no time limit and ends only when the task is done. Any exception thrown by
		// the call comes back here wrapped in ExecutionException.
		return task.get();
	}

	/** The first engine call with this start, waited for up to 5 s. */
	public static String engineCall(String prefix) throws InterruptedException {
		// The first check happens before any waiting, and a run(50) follows each of the 100
		// checks. Since run(50) lasts 60 ms, the full wait is about 6 s.
		for (int t = 0; t < 100; t++, run(50))
			for (String call : engineCalls())
				if (call.startsWith(prefix))
					return call;
		throw new AssertionError(prefix + " did not reach the engine: " + engineCalls());
	}

	/** The host's part of the game view's surface: created, then changed to the view's size, or destroyed. */
	public static void surface(ActivityController<AWest3DInt> game, boolean shown) {
		ACountryView view = game.get().getCountryView();
		SurfaceHolder holder = view.getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
			if (shown) {
				callback.surfaceCreated(holder);
				// Created is always followed at once by changed, with the view's width and height,
				// and these are the sizes the start test expects in nativeOnGLInit.
				callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
			} else
				callback.surfaceDestroyed(holder);
	}

	public static ActivityController<AWest3DInt> start() throws InterruptedException {
		ActivityController<AWest3DInt> game = Robolectric.buildActivity(AWest3DInt.class)
				.create().start().resume().visible().windowFocusChanged(true);
		// The surface is shown only after the activity is resumed and focused. The 3 s run that
		// follows gives init and the first frames time to happen.
		surface(game, true);
		run(3000);
		return game;
	}

	public static void stop(ActivityController<AWest3DInt> game) throws InterruptedException {
		// Losing focus and pausing come before the surface is destroyed, and the surface is
		// destroyed before stop. Each step gets 500 ms for the game thread to react.
		game.windowFocusChanged(false);
		game.pause();
		surface(game, false);
		run(500);
		game.stop();
		run(500);
		game.destroy();
		run(500);
	}

	@Test
	public void run() throws InterruptedException {
		// Set before start, so the whole run is printed to standard output.
		ShadowLog.stream = System.out;
		stop(start());
	}
}
