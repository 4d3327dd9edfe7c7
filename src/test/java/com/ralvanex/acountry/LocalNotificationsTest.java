/*
 * Tests local notifications end to end: the engine's manager takes a JSON array of entries with
 * text, a delay in seconds and custom_data, sets one RTC_WAKEUP alarm per entry and keeps the
 * alarm ids in shared preferences. Firing an alarm through the Robolectric alarm shadow makes the
 * app post the notification, and clearBackgroundNotifications reads the stored ids to cancel the
 * alarms. Each test starts a fresh game in setUp and stops it in tearDown.
 */
package com.ralvanex.acountry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.ralvanex.west3dint.AWest3DInt;
import com.ralvanex.west3dint.GameStart;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsTest {

	private ActivityController<AWest3DInt> game;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() throws InterruptedException {
		game = GameStart.start();
		alarms = shadowOf((AlarmManager) game.get().getSystemService(Context.ALARM_SERVICE));
	}

	@After
	public void tearDown() throws InterruptedException {
		GameStart.stop(game);
	}

	/** Fires the alarm as Android would and gives the notification it posted. */
	private Notification fire(ScheduledAlarm alarm) throws InterruptedException {
		// fireAlarm delivers the alarm's pending intent, and run(200) lets the resulting work
		// finish before the notification manager is read; exactly one posted notification is
		// expected.
		alarms.fireAlarm(alarm);
		GameStart.run(200);
		List<Notification> posted = shadowOf((NotificationManager) game.get()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, posted.size());
		return posted.get(0);
	}

	@Test
	public void scheduledNotificationsArePostedWhenDueAndClearedAtTheNextStart() throws InterruptedException {
		long now = System.currentTimeMillis();
		GameMain.instance().getLocalNotificationsMgr().schedule("[{\"text\":\"Come back\",\"time\":60,\"bage_count\":2,"
				+ "\"custom_data\":[{\"gift\":\"5\"},{\"day\":\"2\"}]}, {\"text\":\"Later\",\"time\":3600,\"custom_data\":[]}]");

		List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(2, scheduled.size());
		ScheduledAlarm first = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, first.getType());
		// A delay of 60 seconds should trigger about 60000 ms after now; the 5000 ms margin covers
		// the time spent scheduling.
		assertTrue(Math.abs(first.getTriggerAtMs() - now - 60000) < 5000);
		String ids = game.get().getSharedPrefs().getString(Globals.LOCAL_NOTIFY_PREF, Globals.LOCAL_NOTIFY_IDS, "");
		// One id per scheduled alarm, separated by spaces; the stored string doubles as the
		// failure message.
		assertEquals(ids, 2, ids.split(" ").length);

		Notification n = fire(first);
		assertEquals("West", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back", n.extras.getString(Notification.EXTRA_TEXT));
		assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
		Map<String, String> data = new HashMap<>();
		data.put("gift", "5");
		data.put("day", "2");
		// The custom_data list of one-key objects arrives merged into a single map, here gift=5
		// and day=2, in the content intent's extras.
		assertEquals(data, shadowOf(n.contentIntent).getSavedIntent().getSerializableExtra(Globals.LOCAL_NOTIFY_CUSTOM_DATA));

		// GameMain.init clears what an earlier run scheduled, read from the prefs
		new LocalNotifications(game.get()).clearBackgroundNotifications();
		// Clearing cancels both alarms and leaves an empty string, not a missing value, under the
		// ids key.
		assertEquals(0, alarms.getScheduledAlarms().size());
		assertEquals("", game.get().getSharedPrefs().getString(Globals.LOCAL_NOTIFY_PREF, Globals.LOCAL_NOTIFY_IDS, null));
	}

	@Test
	public void silentModeMutesAndAnEntryWithoutCustomDataEndsTheSchedule() throws InterruptedException {
		game.get().getPlatformUI().setSilentPushMode(false); // stored as 0: only 1 gives sound
		// Entry b has no custom_data, so only a is scheduled and c is never reached.
		GameMain.instance().getLocalNotificationsMgr().schedule("[{\"text\":\"a\",\"time\":10,\"custom_data\":[]},"
				+ "{\"text\":\"b\",\"time\":20}, {\"text\":\"c\",\"time\":30,\"custom_data\":[]}]");
		// This call's lone entry holds an empty object in custom_data and adds no alarm either,
		// leaving one in total.
		GameMain.instance().getLocalNotificationsMgr().schedule("[{\"text\":\"d\",\"time\":40,\"custom_data\":[{}]}]");

		assertEquals(1, alarms.getScheduledAlarms().size());
		Notification n = fire(alarms.peekNextScheduledAlarm());
		assertEquals("a", n.extras.getString(Notification.EXTRA_TEXT));
		// With silent push mode off, the posted notification carries no default sound.
		assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);
	}
}
