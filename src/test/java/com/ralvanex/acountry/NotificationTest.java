/*
 * Follows a notification from posting into the game: generateNotification posts it on a channel
 * with the message and custom data, and tapping it opens the game activity, which hands the data
 * to the engine as JSON with a flag that is true for remote messages. The lifecycle helpers
 * created, sync, at, count and end come from GameLifecycleTest.
 */
package com.ralvanex.acountry;

import static com.ralvanex.acountry.GameLifecycleTest.at;
import static com.ralvanex.acountry.GameLifecycleTest.count;
import static com.ralvanex.acountry.GameLifecycleTest.created;
import static com.ralvanex.acountry.GameLifecycleTest.end;
import static com.ralvanex.acountry.GameLifecycleTest.sync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ralvanex.west3dint.AWest3DInt;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	private static Notification post(String message, String key, String value, boolean remote) {
		Context app = RuntimeEnvironment.getApplication();
		HashMap<String, String> data = new HashMap<>();
		data.put(key, value);
		ACountry.generateNotification(app, "West", message, data, remote, true);
		// Each post stores the id it used under notifications_last_id, which is how the helper
		// finds the notification it just posted.
		int id = app.getSharedPreferences(GameConfig.getPackageName(), Context.MODE_MULTI_PROCESS).getInt("notifications_last_id", 0);
		return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
	}

	@Test
	public void aTappedNotificationHandsItsDataToTheGameOnce() throws InterruptedException {
		Notification quest = post("Quest ready", "quest", "3", false);
		assertEquals("com.ralvanex.west3d.notifications.channel", quest.getChannelId());
		assertEquals("Quest ready", quest.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue((quest.defaults & Notification.DEFAULT_SOUND) != 0);
		Notification news = post("News", "news", "1", false);
		// The second post adds a notification instead of replacing the first.
		assertEquals(2, shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).size());
		Intent tap = shadowOf(news.contentIntent).getSavedIntent();
		assertEquals(AWest3DInt.class.getName(), tap.getComponent().getClassName());

		// Creating the game with the tapped intent delivers its data once the game has synced;
		// false marks a local notification.
		ActivityController<AWest3DInt> game = created(tap).start();
		sync(game.get());
		at("nativeSetNotificationCustomData(\"{\"data\":[{\"key\":\"news\",\"value\":\"1\"}]}\", false)", 0);

		// A push message tapped while the game is in the background.
		game.resume().pause().stop();
		sync(game.get());
		Notification gift = post("A gift is waiting", "gift", "7", true);
		// A tap while the game is stopped arrives through newIntent, and restart brings the game
		// back so the data is passed, this time flagged true as remote.
		game.newIntent(shadowOf(gift.contentIntent).getSavedIntent()).restart();
		sync(game.get());
		at("nativeSetNotificationCustomData(\"{\"data\":[{\"key\":\"gift\",\"value\":\"7\"}]}\", true)", 0);

		game.resume().pause().stop().restart();
		sync(game.get());
		// Coming back again without a new tap passes nothing, so each tap's data reaches the
		// engine exactly once.
		assertEquals(2, count("nativeSetNotificationCustomData("));
		end(game);
	}
}
