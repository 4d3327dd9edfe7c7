/*
 * Delivers GCM and C2DM pushes to the app's push services and checks what reaches the engine and
 * what is posted as a notification. broadcast sends the intent the way the system does and then
 * runs the single service it started, while deliver starts a given IntentService directly.
 * Notifications are expected only while the game is paused. Registration ids reach the engine only
 * from a successful GCM registration. Sound depends on both the push and the stored silent push
 * mode.
 */
package com.ralvanex.acountry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ralvanex.west3dint.AWest3DInt;
import com.ralvanex.west3dint.GameStart;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * The actions the system uses for GCM registration results and incoming messages.
	 */
	private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private ActivityController<AWest3DInt> game;

	@Before
	public void setUp() throws InterruptedException {
		game = GameStart.start();
	}

	@After
	public void tearDown() throws InterruptedException {
		GameStart.stop(game);
	}

	/** Starts the push service with the intent, as the push library's receiver would. */
	private static void deliver(Class<? extends IntentService> service, Intent intent) throws InterruptedException {
		// Creates the service with the intent, runs one start command (flags 0, start id 1), then
		// lets the looper run for 300 ms.
		Robolectric.buildService(service, intent).create().startCommand(0, 1);
		GameStart.run(300);
	}

	/** Sends a GCM broadcast to the app as the system does, then runs the one service that it started, as Android would. */
	private static void broadcast(Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The category and the package aim the broadcast at this app's receivers only.
		app.sendBroadcast(intent.addCategory(app.getPackageName()).setPackage(app.getPackageName()));
		GameStart.run(100);
		Intent started = shadowOf(app).getNextStartedService();
		// Exactly one service must have been started by the broadcast. The second read must come
		// back empty.
		assertNull(shadowOf(app).getNextStartedService());
		deliver(Class.forName(started.getComponent().getClassName()).asSubclass(IntentService.class), started);
	}

	/**
	 * The extras are key/value pairs, so their number must be even.
	 */
	private static Intent push(String action, String... extras) {
		Intent intent = new Intent(action);
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		return intent;
	}

	private List<Notification> posted() {
		return shadowOf((NotificationManager) game.get().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void gcmRegistrationReachesTheEngineAndAMessageIsPostedWhileTheGameIsPaused() throws Exception {
		broadcast(push(REGISTRATION, "registration_id", "reg-42"));
		// The registration id reaches the engine quoted.
		assertTrue(GameStart.engineCalls().contains("nativeGCMSetRegistrationId(\"reg-42\")"));

		game.pause();
		GameStart.run(300);
		// An empty title is replaced by "West". The custom data then maps that title to the
		// message and keeps the other extras.
		broadcast(push(RECEIVE, "title", "", "message", "New gift", "type", "gift", "helpdesk_ticket_id", "7"));
		assertEquals(1, posted().size());
		Notification n = posted().get(0);
		assertEquals("West", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("New gift", n.extras.getString(Notification.EXTRA_TEXT));
		assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
		Map<String, String> data = new HashMap<>();
		data.put("West", "New gift");
		data.put("type", "gift");
		data.put("helpdesk_ticket_id", "7");
		assertEquals(data, shadowOf(n.contentIntent).getSavedIntent().getSerializableExtra(Globals.REMOTE_NOTIFY_CUSTOM_DATA));
	}

	@Test
	public void c2dmMessageIsPostedWhileTheGameIsPaused() throws InterruptedException {
		game.pause();
		GameStart.run(300);
		// A C2DM message is posted with its own title and text, and with the default sound.
		deliver(C2DMReceiver.class, push(RECEIVE, "title", "News", "message", "Hello"));
		assertEquals(1, posted().size());
		Notification n = posted().get(0);
		assertEquals("News", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Hello", n.extras.getString(Notification.EXTRA_TEXT));
		assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
	}

	@Test
	public void pushesThatMustNotNotifyOrReachTheEngineDoNot() throws Exception {
		// while the game runs a push is dropped
		broadcast(push(RECEIVE, "title", "T", "message", "running"));
		deliver(C2DMReceiver.class, push(RECEIVE, "title", "T", "message", "running"));
		assertEquals(0, posted().size());

		game.pause();
		GameStart.run(300);
		int before = GameStart.engineCalls().size();
		// None of these registration results reach the engine: unregistration, errors, and a C2DM
		// registration id. A push missing its message or its title posts nothing.
		broadcast(push(REGISTRATION, "unregistered", "com.ralvanex.west3dint"));
		broadcast(push(REGISTRATION, "error", "SERVICE_NOT_AVAILABLE"));
		broadcast(push(REGISTRATION, "error", "ACCOUNT_MISSING"));
		deliver(C2DMReceiver.class, push(REGISTRATION, "registration_id", "c2dm-id"));
		broadcast(push(RECEIVE, "title", "T"));
		deliver(C2DMReceiver.class, push(RECEIVE, "message", "no title"));
		assertEquals(0, posted().size());
		for (String call : GameStart.engineCalls().subList(before, GameStart.engineCalls().size()))
			assertTrue(call, !call.startsWith("nativeGCMSetRegistrationId"));

		// a push may ask for no sound; the engine's silent push mode setting mutes every push
		Intent quiet = push(RECEIVE, "title", "T", "message", "quiet");
		quiet.putExtra("sound", false);
		// A push with the extra sound=false is posted without the default sound.
		broadcast(quiet);
		game.get().getPlatformUI().setSilentPushMode(false); // stored as 0: only 1 gives sound
		broadcast(push(RECEIVE, "title", "T", "message", "muted"));
		// Both pushes are posted, and neither has the default sound.
		assertEquals(2, posted().size());
		for (Notification n : posted())
			assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);
	}
}
