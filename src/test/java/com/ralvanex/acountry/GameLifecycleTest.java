/*
 * Drives the game activity through its lifecycle under Robolectric and checks the order of
 * recorded engine calls, the wake lock, dialogs and log lines. The game thread and the main looper
 * hand work to each other, so sync runs both until they are quiet before any check. The at helper
 * finds a call at or after an index, and chaining its results proves order. Each test ends with
 * end() so the next one starts without a live game.
 */
package com.ralvanex.acountry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.view.MotionEvent;

import com.ralvanex.west3dint.AWest3DInt;
import com.ralvanex.west3dint.GameStart;
import com.ralvanex.west3dint.R;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class GameLifecycleTest {

	/** Lets the game thread and the main looper work off what they hand each other. */
	static void sync(ACountry act) throws InterruptedException {
		// Three rounds cover work that bounces from the main looper to the game thread and back
		// more than once.
		for (int i = 0; i < 3; i++) {
			CountDownLatch done = new CountDownLatch(1);
			// The latch is counted down only after the game thread runs everything queued before
			// it.
			act.postToGameThread(done::countDown);
			// The main looper is idled while waiting, so game-thread work that waits on the main
			// thread can finish.
			while (!done.await(10, TimeUnit.MILLISECONDS))
				shadowOf(Looper.getMainLooper()).idle();
			// Runs what the game thread posted after the latch fired.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The activity created (game main built and initialised on the game thread). */
	static ActivityController<AWest3DInt> created(Intent intent) throws InterruptedException {
		ActivityController<AWest3DInt> game = Robolectric.buildActivity(AWest3DInt.class, intent).create();
		sync(game.get());
		return game;
	}

	static void end(ActivityController<AWest3DInt> game) throws InterruptedException {
		// sync afterwards lets the destroy reach the game thread and the engine.
		game.pause().stop().destroy();
		sync(game.get());
	}

	/** Index of the first engine call from `from` on that starts with prefix. */
	static int at(String prefix, int from) {
		List<String> calls = GameStart.engineCalls();
		for (int i = from; i < calls.size(); i++)
			if (calls.get(i).startsWith(prefix))
				return i;
		// Fails with the whole call list so the order seen can be read.
		throw new AssertionError(prefix + " did not reach the engine after call " + from + ": " + calls);
	}

	static int count(String prefix) {
		int n = 0;
		for (String call : GameStart.engineCalls())
			if (call.startsWith(prefix))
				n++;
		return n;
	}

	static boolean logged(String text) {
		// Only log lines with the "ACountry" tag are searched.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ACountry"))
			if (item.msg.contains(text))
				return true;
		return false;
	}

	/** 3 GiB available: the engine gets Integer.MAX_VALUE, its int's largest figure. */
	static void moreMemoryThanAnIntHolds() {
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 3L << 30 is 3,221,225,472 bytes, more than 2,147,483,647, so the value the engine gets
		// shows the clamping.
		memory.availMem = 3L << 30;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
	}

	@Test
	public void framesRenderOnlyWhileFocusedAndMemoryIsReportedEveryMinute() throws InterruptedException {
		// Frames are drawn only once the window also has focus.
		ActivityController<AWest3DInt> game = created(null).start().resume().visible().windowFocusChanged(true);
		GameStart.run(300);
		assertTrue(count("nativeGLRender()") > 0);

		int before = GameStart.engineCalls().size();
		moreMemoryThanAnIntHolds();
		// Advancing the main clock by a minute fires the periodic memory report.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		sync(game.get());
		// The inner at finds the clamped memory report after `before`; the outer one requires the
		// update call after it.
		at("nativeUpdateMemoryInfo()", at("nativeSetMemoryInfo(0, 2147483647, ", before));

		game.windowFocusChanged(false);
		sync(game.get());
		int frames = count("nativeGLRender()");
		GameStart.run(300);
		// No frame is drawn in the 300 ms after focus is lost.
		assertEquals(frames, count("nativeGLRender()"));
		end(game);
	}

	@Test
	public void touchesReachTheEngineAsMotions() throws InterruptedException {
		ActivityController<AWest3DInt> game = created(null).start().resume();
		ACountryView view = game.get().getCountryView();
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		props[0].id = 0;
		// Id 5 differs from the pointer's index 1, so the engine calls show ids rather than
		// indices.
		props[1].id = 5;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[0].x = 10;
		coords[0].y = 20;
		coords[1].x = 30;
		coords[1].y = 40;

		assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0)));
		// The index of the pointer going down sits in the action's pointer index bits.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		coords[1].x = 35;
		// Only pointer 5's x changes, from 30 to 35.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		// Cancel with pointer 0 still down must end it as an up.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		sync(game.get());

		// Each at starts from the previous index, so the chain checks that the calls came in this
		// order.
		int i = at("nativeMotionDown(true, 0)", 0);
		i = at("nativeMotionAppendPoint(0, 10.0, 20.0)", i);
		i = at("nativeMotionSend()", i);
		i = at("nativeMotionDown(false, 5)", i);
		i = at("nativeMotionAppendPoint(5, 30.0, 40.0)", i);
		i = at("nativeMotionSend()", i);
		i = at("nativeMotionAppendPoint(5, 35.0, 40.0)", i);
		i = at("nativeMotionMove()", i);
		i = at("nativeMotionUp(5)", i);
		i = at("nativeMotionSend()", i);
		i = at("nativeMotionUp(0)", i);
		at("nativeMotionSend()", i);
		// Exactly one up per pointer: the cancel adds no extra up for pointer 5.
		assertEquals(2, count("nativeMotionUp("));
		end(game);
	}

	@Test
	public void lifecycleEventsReachTheGameAndDestroyEndsIt() throws InterruptedException {
		ActivityController<AWest3DInt> game = created(null).start().resume();
		sync(game.get());
		// The lock taken once the game is resumed.
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());

		game.pause();
		sync(game.get());
		int i = at("nativeOnPause()", 0);
		moreMemoryThanAnIntHolds();
		game.get().onLowMemory();
		sync(game.get());
		// A low-memory event sends a fresh clamped memory report before telling the engine.
		i = at("nativeSetMemoryInfo(0, 2147483647, ", i);
		at("nativeOnLowMemory()", i);

		// RESULT_OK is -1, which the IAP log line prints as "7 -1".
		game.get().onActivityResult(7, Activity.RESULT_OK, null);
		sync(game.get());
		// The activity result reaches the IAP, Play services and Facebook delegates.
		assertTrue(logged("[IAP] onActivityResult: 7 -1"));
		assertTrue(logged("[GooglePlayServices] onActivityResult: requestCode:7"));
		assertTrue(logged("[FACEBOOK DELEGATE] onActivityResult fbres:"));

		game.stop();
		sync(game.get());
		i = at("nativeOnStop()", i);
		// stopped, the game lets the screen dim; started again, it keeps the screen on
		assertFalse(wakeLock.isHeld());
		game.restart();
		sync(game.get());
		assertTrue(wakeLock.isHeld());
		game.stop();
		sync(game.get());
		game.destroy();
		sync(game.get());
		at("nativeDestroy()", i);
		// One stop from the first stop and one from the second after restart.
		assertEquals(2, GameStart.engineCalls().stream().filter("nativeOnStop()"::equals).count());
		assertFalse(wakeLock.isHeld());
		// Destroy also drops the game's global instance.
		assertFalse(GameMain.haveInstance());
	}

	@Test
	public void aNewActivityFinishesThePreviousGameFirst() throws InterruptedException {
		ActivityController<AWest3DInt> first = created(null).start().resume();
		GameMain old = first.get().getGameMain();
		// Creating a second activity while the first lives must end the first game.
		ActivityController<AWest3DInt> second = created(null);

		assertTrue(first.get().isFinishing());
		assertFalse(second.get().isFinishing());
		// The first game is created, stopped and destroyed before the second is created and
		// initialised.
		int i = at("nativeCreate()", 0);
		i = at("nativeOnStop()", i);
		i = at("nativeDestroy()", i);
		i = at("nativeCreate()", i);
		at("nativeInit()", i);
		assertNotSame(old, second.get().getGameMain());
		assertSame(GameMain.instance(), second.get().getGameMain());
		end(second);
	}

	@Test
	public void backKeyAsksTheGameThenOffersToQuit() throws InterruptedException {
		ActivityController<AWest3DInt> game = created(null).start().resume();
		// With this property set, the back press goes to the engine and no dialog is shown;
		// finally clears it so the later press and other tests run without it.
		System.setProperty("aWest3DInt.nativeOnBackPressed", "true");
		try {
			game.get().onBackPressed();
			sync(game.get());
			assertEquals(1, count("nativeOnBackPressed()"));
			assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		} finally {
			System.clearProperty("aWest3DInt.nativeOnBackPressed");
		}

		// Without the property the quit dialog appears and the activity keeps running until it is
		// confirmed.
		game.get().onBackPressed();
		sync(game.get());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(game.get().getString(R.string.quit_alert_text), shadowOf(alert).getMessage().toString());
		assertFalse(game.get().isFinishing());
		// The positive button confirms quitting and finishes the activity.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.get().isFinishing());
		end(game);
	}

	@Test
	public void aDeepLinkReachesTheGameOncePerIntent() throws InterruptedException {
		ActivityController<AWest3DInt> game = created(new Intent(Intent.ACTION_VIEW, Uri.parse("west3d://invite?from=42"))).start();
		sync(game.get());
		// The launch URL reaches the engine after it has started.
		int i = at("nativeOnStart()", 0);
		at("nativeHandleUrl(\"west3d://invite?from=42\")", i);

		game.resume().pause().stop().restart();
		sync(game.get());
		// Restarting with the same intent does not send its URL again.
		assertEquals(1, count("nativeHandleUrl("));

		game.pause().stop();
		sync(game.get());
		// A new intent's URL is sent on the next restart, making two in all.
		game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("west3d://gift"))).restart();
		sync(game.get());
		assertEquals(2, count("nativeHandleUrl("));
		at("nativeHandleUrl(\"west3d://gift\")", 0);
		end(game);
	}
}
