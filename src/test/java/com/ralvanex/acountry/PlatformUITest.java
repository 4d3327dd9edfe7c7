/*
 * Drives PlatformUI, the bridge the game engine calls into, inside a game started under
 * Robolectric, and checks both its answers and the native calls it records. Each test starts a
 * fresh game in start and stops it in stop. Calls the engine would make from its own thread go
 * through onGameThread. GameStart.run lets the main looper deliver posted work before engineCalls
 * is inspected. shown finds the newest view of a type in the activity content, and count tallies
 * exact native-call lines, so a test can assert that a call happened exactly once.
 */
package com.ralvanex.acountry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import com.helpshift.Core;
import com.helpshift.support.Support;
import com.ralvanex.west3dint.AWest3DInt;
import com.ralvanex.west3dint.GameStart;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/** PlatformUI driven as the engine does: from the game thread, while the main looper runs. */
@RunWith(RobolectricTestRunner.class)
public class PlatformUITest {
	/**
	 * The started activity's controller. It is set to null once a test has stopped the game
	 * itself, and stop checks for that.
	 */
	private ActivityController<AWest3DInt> game;
	private PlatformUI ui;

	@Before
	public void start() throws InterruptedException {
		game = GameStart.start();
		// PlatformUI is taken from the started activity, so every test talks to the instance the
		// game itself uses.
		ui = game.get().getPlatformUI();
	}

	@After
	public void stop() throws InterruptedException {
		// The message-box test stops the game on its own and clears the field, so stop is not
		// called twice.
		if (game != null)
			GameStart.stop(game);
	}

	private <T> T onGameThread(Callable<T> work) throws Exception {
		// Runs work on the game's engine thread and hands back its result, so PlatformUI is
		// reached from the thread the engine uses rather than from the test thread.
		return GameStart.onGameThread(game.get(), work);
	}

	private <V extends View> V shown(Class<V> type) {
		// Children are walked from last to first, so the most recently added view of the type
		// wins. When none is found the method returns null, which tests use to assert that a video
		// view was removed.
		ViewGroup content = game.get().findViewById(android.R.id.content);
		for (int i = content.getChildCount() - 1; i >= 0; i--)
			if (type.isInstance(content.getChildAt(i)))
				return type.cast(content.getChildAt(i));
		return null;
	}

	private static long count(String line) {
		// Only exact matches count, so the argument formatting must agree character for character,
		// as in "nativeOnSoftKeyboardHide(1)".
		return GameStart.engineCalls().stream().filter(line::equals).count();
	}

	@Test
	public void setupIdentityAndReferrerReachTheEngine() {
		// The locale sent to the engine during start is the default Locale's country, wrapped in
		// quotes.
		assertTrue(GameStart.engineCalls().contains("nativeSetLocaleExt(\"" + Locale.getDefault().getCountry() + "\")"));

		Context app = game.get().getApplicationContext();
		// The test expects an ID made only of zeros to read back as an empty string, while another
		// ID is returned exactly as stored.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "000000000000000");
		assertEquals("", ui.getAndroidID());
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		assertEquals("9774d56d682e549c", ui.getAndroidID());
		// Each pair is a value for Build.SERIAL and the expected result: "0" and "unknown" give an
		// empty serial, and any other value passes through unchanged.
		String[][] serials = { { "R58M12ABC", "R58M12ABC" }, { "0", "" }, { "unknown", "" } };
		for (String[] serial : serials) {
			// Build.SERIAL is a static final field, so the test can only change it through
			// reflection.
			ReflectionHelpers.setStaticField(Build.class, "SERIAL", serial[0]);
			assertEquals(serial[1], ui.getAndroidSerial());
		}

		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("02:1a:2b:3c:4d:5e");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		// The colons are stripped from the MAC address, so "02:1a:2b:3c:4d:5e" becomes
		// "021a2b3c4d5e".
		assertEquals("021a2b3c4d5e", ui.getMacAddressForWifi());

		app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.example.store.with.a.very.long.name");
		// The installer name is cut to its first 32 characters. The 39-character name loses
		// "ng.name" and ends at "very.lo".
		assertEquals("com.example.store.with.a.very.lo", ui.getAppStoreName());

		// InstallReceiver keeps the utm_*/reward/rsig pairs; the engine gets them once
		new InstallReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source%3Dads%26utm_campaign%3Dspring%26other%3Dx"));
		// The referrer extra arrives URL-encoded. After decoding, the pair other=x is dropped. The
		// order of the kept pairs is not fixed, so they are compared as sets.
		assertEquals(new HashSet<>(Arrays.asList("utm_source=ads", "utm_campaign=spring")),
				new HashSet<>(Arrays.asList(ui.getInstallReferrer().split(";"))));
		assertEquals("", ui.getInstallReferrer());
	}

	@Test
	public void environmentUrlSupportFpsPushModeAndAds() throws Exception {
		ApplicationActivityDirectory dirs = GameMain.instance().getAppActiveDir();
		// The three counts are total, free and available blocks. The expected results use the
		// available count, so true selects the cache directory (10 blocks) and false selects the
		// document directory (30 blocks).
		ShadowStatFs.registerStats(dirs.getCacheDirectory(), 100, 20, 10);
		ShadowStatFs.registerStats(dirs.getDocumentDirectory(), 100, 50, 30);
		assertEquals(10L * ShadowStatFs.BLOCK_SIZE, ui.getFreeDiskSpaceInBytes(true));
		assertEquals(30L * ShadowStatFs.BLOCK_SIZE, ui.getFreeDiskSpaceInBytes(false));

		// Drains the activities started during game start, so the next one read is the one that
		// openUrl starts.
		while (shadowOf(game.get()).getNextStartedActivity() != null)
			;
		assertFalse(ui.openUrl(null));
		assertTrue(ui.openUrl("https://example.com/news?id=3"));
		// A non-null URL starts one ACTION_VIEW activity whose data is the parsed URL, and nothing
		// else is started after it.
		Intent view = shadowOf(game.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://example.com/news?id=3"), view.getData());
		assertNull(shadowOf(game.get()).getNextStartedActivity());

		// Opens a Helpshift conversation with 4 unread messages. The finally block resets it, so
		// the rest of the test sees no active session.
		Support.setConversation(true, 4);
		try {
			assertTrue(ui.isActiveHelpshiftSession());
			assertEquals(4, ui.getHelpshiftNotificationCount());
		} finally {
			Support.setConversation(false, 0);
		}
		// The pay group arrives as an int but is stored in Helpshift's custom metadata as the
		// string "2". The log URL is stored as given.
		assertTrue(ui.openHelpShiftSupportWindow(2, "player", "text", "https://logs.example/1"));
		Map<String, Object> metadata = Support.sShownConfig.customMetadata.data;
		assertEquals("2", metadata.get("pay_group"));
		assertEquals("https://logs.example/1", metadata.get("log_url"));
		// Login passes the identifier and the name to Core's user and sets the language from the
		// default Locale.
		ui.loginHelpshiftWithIdentifier("id7", "Bob");
		assertEquals("id7", Core.sUser.identifier);
		assertEquals("Bob", Core.sUser.name);
		assertEquals(Locale.getDefault().getLanguage(), Core.sLanguage);

		// the local clock's hour is 0 in the hour after midnight
		TimeZone zone = TimeZone.getDefault();
		// Worked example: at 13:xx UTC, utcHour is 13, which is above 12, so the zone becomes
		// GMT+11:00 and local time is 00:xx. At 05:xx UTC the zone becomes GMT-05:00. %+03d always
		// prints a sign and two digits.
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", utcHour <= 12 ? -utcHour : 24 - utcHour)));
		try {
			assertEquals(0, ui.getLocalHour());
		} finally {
			// The default TimeZone is JVM-wide, so it is restored even when the assertion fails.
			TimeZone.setDefault(zone);
		}

		ui.setMaxFPS(12);
		assertEquals(12, ui.getMaxFPS());
		ui.resetFPSToDefault();
		// resetFPSToDefault brings the limit back to 30, whatever was set before.
		assertEquals(30, ui.getMaxFPS());

		// the stored mode is what local notifications read as "sound on"
		AlarmManager alarms = (AlarmManager) game.get().getSystemService(Context.ALARM_SERVICE);
		// For each mode, the test schedules a local notification 60 seconds out and reads the
		// sound flag from the PendingIntent of the next alarm. The default !sound makes a missing
		// extra fail the check.
		for (boolean sound : new boolean[] { false, true }) {
			assertTrue(ui.setSilentPushMode(sound));
			GameMain.instance().getLocalNotificationsMgr().schedule("[{\"text\":\"Come back\",\"time\":60,\"custom_data\":[]}]");
			Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
			assertEquals(sound, alarm.getBooleanExtra(Globals.LOCAL_NOTIFY_SOUND_ON, !sound));
		}

		// The ad manager is started and asked for a video on the game thread, as the engine does.
		// The admob request is reported to the engine as failed, and the video is then not ready.
		onGameThread(() -> {
			ui.startADSMgr();
			ui.requestRewardedVideo("place1", "admob", 0);
			return null;
		});
		assertTrue(GameStart.engineCalls().contains("nativeOnRewardedVideoRequestFailed(\"admob\")"));
		assertFalse(ui.rewardedVideoReady("place1", "admob", 0));
	}

	@Test
	public void typedTextAndCaretReachTheEngineWithinTheVisualLimit() throws Exception {
		long id = onGameThread(() -> {
			// The length limit must be set before showKeyboard. The first box shown in this game
			// is given id 1.
			ui.setMaxLen(5);
			return ui.showKeyboard("Name", 0);
		});
		assertEquals(1, id);
		EditTextBackEvent box = shown(EditTextBackEvent.class);
		// The text passed to showKeyboard becomes the box's hint, not its content.
		assertEquals("Name", box.getHint().toString());
		assertTrue(shadowOf((InputMethodManager) game.get().getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());

		// Each edit reports the box id, the full text and the caret position: after typing "abc"
		// the caret is at 3, and after setSelection(1) it is at 1.
		box.append("abc");
		GameStart.engineCall("nativeOnEditorTextChange(1, \"abc\", 3)");
		box.setSelection(1);
		GameStart.engineCall("nativeOnEditorTextChange(1, \"abc\", 1)");
		// A range selection from 0 to 2 sends no change report with either end as the caret.
		box.setSelection(0, 2);
		GameStart.run(300);
		assertEquals(0, count("nativeOnEditorTextChange(1, \"abc\", 0)") + count("nativeOnEditorTextChange(1, \"abc\", 2)"));

		// over the visual limit the engine is not told, and the box is cut back to the text before
		box.append("xyz");
		// The truncation call carries the text from before the edit and the limit: "abcxyz" is 6
		// characters, which is over 5.
		GameStart.engineCall("nativeVisualTruncation(\"abc\", 5)");
		GameStart.run(300);
		assertEquals("abc", box.getText().toString());
		assertTrue(GameStart.engineCalls().stream().noneMatch(c -> c.startsWith("nativeOnEditorTextChange(1, \"abcxyz\"")));

		// text the engine sets is not echoed back to it
		onGameThread(() -> {
			// The engine sends UTF-8 bytes. "Zoë" is 4 bytes but 3 characters, so the caret is
			// placed at character 3, the end of the text.
			ui.setTextByByteArray("Zo\u00eb".getBytes(StandardCharsets.UTF_8));
			return null;
		});
		GameStart.run(300);
		assertEquals("Zo\u00eb", box.getText().toString());
		assertEquals(3, box.getSelectionEnd());
		assertTrue(GameStart.engineCalls().stream().noneMatch(c -> c.startsWith("nativeOnEditorTextChange(1, \"Zo")));

		box.onEditorAction(EditorInfo.IME_ACTION_DONE);
		GameStart.run(300);
		List<String> calls = GameStart.engineCalls();
		// The enter press must be reported first, with the hide report somewhere after it. The box
		// then ends up GONE.
		int enter = calls.indexOf("nativeOnEditorEnterPressed(1)");
		assertTrue(calls.toString(), enter >= 0 && calls.subList(enter, calls.size()).contains("nativeOnSoftKeyboardHide(1)"));
		assertEquals(View.GONE, box.getVisibility());
	}

	@Test
	public void numericBoxBackAndHideReportTheHideOnce() throws Exception {
		onGameThread(() -> {
			ui.setMaxLen(8);
			ui.showKeyboard("", 0);
			// A second showKeyboard while a box is already shown reuses that box rather than
			// adding another one, as the count below checks. Mode 4 makes the box numeric.
			return ui.showKeyboard("PIN", 4);
		});
		ViewGroup content = game.get().findViewById(android.R.id.content);
		int boxes = 0;
		for (int i = 0; i < content.getChildCount(); i++)
			boxes += content.getChildAt(i) instanceof EditTextBackEvent ? 1 : 0;
		assertEquals(1, boxes);
		EditTextBackEvent box = shown(EditTextBackEvent.class);
		assertEquals(InputType.TYPE_CLASS_NUMBER, box.getInputType());
		box.append("12");
		// The append "3x" is refused as a whole, so even the digit 3 does not get in.
		box.append("3x");
		assertEquals("12", box.getText().toString());

		// Back is caught before the IME, which hides the box and reports one hide. A later
		// hideKeyboard(1) from the engine adds no second report.
		box.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		GameStart.run(300);
		assertEquals(View.GONE, box.getVisibility());
		assertEquals(1, count("nativeOnSoftKeyboardHide(1)"));
		onGameThread(() -> {
			ui.hideKeyboard(1);
			return null;
		});
		GameStart.run(300);
		assertEquals(1, count("nativeOnSoftKeyboardHide(1)"));

		// a box the engine hides itself reports one hide too
		// with no limit set (0), a mail box takes what is typed
		onGameThread(() -> {
			ui.setMaxLen(0);
			// Mode 1 is the mail box, and limit 0 means no length cut is applied.
			return ui.showKeyboard("", 1);
		});
		shown(EditTextBackEvent.class).append("me@west.io");
		assertEquals("me@west.io", shown(EditTextBackEvent.class).getText().toString());
		onGameThread(() -> {
			ui.hideKeyboard(1);
			return null;
		});
		GameStart.run(300);
		// The engine-initiated hide brings the total number of hide reports for id 1 to 2, and the
		// soft keyboard is no longer visible.
		assertEquals(2, count("nativeOnSoftKeyboardHide(1)"));
		assertFalse(shadowOf((InputMethodManager) game.get().getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
	}

	@Test
	public void messageBoxButtonsBackAlertsAndStop() throws Exception {
		HashMap<String, String> buttons = new HashMap<>();
		// Each button label maps to the index, as a string, that is reported when the button is
		// pressed.
		buttons.put("Retry", "0");
		buttons.put("Quit", "1");
		onGameThread(() -> {
			ui.showMessageBox("Network", "Connection lost", buttons);
			return null;
		});
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(box.isShowing());
		// The box is not cancelable, so neither Back nor a touch outside it can dismiss it.
		assertFalse(shadowOf(box).isCancelable());

		// Back goes to the game's back handling; the box stays
		onGameThread(() -> box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		// Back pressed on the box is forwarded to the engine as nativeOnBackPressed instead of
		// closing the box.
		GameStart.engineCall("nativeOnBackPressed()");
		assertTrue(box.isShowing());

		onGameThread(() -> box.getButton(DialogInterface.BUTTON_NEGATIVE).performClick());
		GameStart.run(300);
		List<String> calls = GameStart.engineCalls();
		// Clicking the negative button reports index 1, then reports the close after it, and the
		// dialog is dismissed.
		int pressed = calls.indexOf("nativeMessageBoxButtonPressed(1)");
		assertTrue(calls.toString(), pressed >= 0 && calls.indexOf("nativeMessageBoxClosed()") > pressed);
		assertFalse(box.isShowing());

		onGameThread(() -> {
			ui.showAlertMessage("Saved", "Your progress is saved");
			return null;
		});
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		onGameThread(() -> {
			ui.showMessageBox("Gift", "Take it?", buttons);
			return null;
		});
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		// A plain alert and a message box can be shown at the same time.
		assertTrue(alert.isShowing() && second.isShowing());

		// coming back closes the alerts; stopping the game cancels the message box without a button
		game.pause();
		GameStart.run(300);
		game.resume();
		GameStart.run(300);
		assertFalse(alert.isShowing());
		assertTrue(second.isShowing());
		GameStart.stop(game);
		// Cleared so that stop in @After does not stop the game a second time.
		game = null;
		assertFalse(second.isShowing());
		// The count is still 1, from the earlier button click, so the box cancelled by the stop
		// reports no close.
		assertEquals(1, count("nativeMessageBoxClosed()"));
	}

	@Test
	public void cinemaVideoEndsOnCompletionCloseAndError() throws Exception {
		// Music is lowered before the video opens. The completion checks below expect it to be
		// back to normal afterwards.
		GameMain.instance().getSoundManager().reduceMusicVolume();
		assertTrue(onGameThread(() -> ui.openVideoPlayerDlg("https://cdn.example/intro.mp4", 40)));
		CinemaVideoView video = shown(CinemaVideoView.class);
		// The URL is handed to the VideoView unchanged, and getResourcePath returns an http URL as
		// it is.
		assertEquals("https://cdn.example/intro.mp4", shadowOf(video.vidView).getVideoURIString());
		assertEquals("https://cdn.example/intro.mp4", video.getResourcePath("https://cdn.example/intro.mp4"));
		// Preparing the player starts the countdown held in the private field timer.
		shadowOf(video.vidView).getOnPreparedListener().onPrepared(new MediaPlayer());
		CountDownTimer countdown = ReflectionHelpers.getField(video, "timer");
		assertTrue(shadowOf(countdown).hasStarted());
		onGameThread(() -> {
			ui.hideVideoPlayerWindow();
			return null;
		});
		// hideVideoPlayerWindow pauses playback and makes the view invisible without removing it.
		// continuePlayVideo shows it again and resumes playback.
		assertEquals(View.INVISIBLE, video.getVisibility());
		assertEquals(ShadowVideoView.PAUSE, shadowOf(video.vidView).getCurrentVideoState());
		onGameThread(() -> {
			ui.continuePlayVideo();
			return null;
		});
		assertEquals(View.VISIBLE, video.getVisibility());
		assertTrue(video.vidView.isPlaying());

		shadowOf(video.vidView).getOnCompletionListener().onCompletion(null);
		GameStart.run(300);
		// Completion reports success once, removes the view, cancels the countdown and restores
		// the music volume.
		assertEquals(1, count("nativeOnVideoEnded(true)"));
		assertNull(shown(CinemaVideoView.class));
		assertFalse(shadowOf(countdown).hasStarted());
		assertFalse(GameMain.instance().getSoundManager().isMusicVolumeReduced());
		// With no video open, closeVideoPlayer returns false.
		assertFalse(onGameThread(ui::closeVideoPlayer));

		// close button: "no" keeps playing, "yes" ends the video unsuccessfully
		onGameThread(() -> ui.openVideoPlayerDlg("https://cdn.example/intro.mp4", 40));
		video = shown(CinemaVideoView.class);
		ImageButton close = null;
		// The close button is the ImageButton child of the video view. If there were several, the
		// last one would be taken.
		for (int i = 0; i < video.getChildCount(); i++)
			if (video.getChildAt(i) instanceof ImageButton)
				close = (ImageButton) video.getChildAt(i);
		close.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The negative answer in the confirm dialog leaves the video attached. The positive answer
		// then ends it, reported as not successful.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		GameStart.run(300);
		assertTrue(video.isAttachedToWindow());
		close.performClick();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GameStart.run(300);
		assertEquals(1, count("nativeOnVideoEnded(false)"));
		assertNull(shown(CinemaVideoView.class));

		onGameThread(() -> ui.openVideoPlayerDlg("https://cdn.example/broken.mp4", 40));
		// A player error opens a dialog, and its positive button ends the video as not successful,
		// making the total 2.
		shadowOf(shown(CinemaVideoView.class).vidView).getOnErrorListener().onError(null, 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GameStart.run(300);
		assertEquals(2, count("nativeOnVideoEnded(false)"));
		assertNull(shown(CinemaVideoView.class));
	}

	@Test
	public void preloaderVideoEndsOnCompletionErrorAndPause() throws Exception {
		assertTrue(onGameThread(() -> ui.openPreloaderVideoDlg("file:///data/preloader.mp4", 100)));
		VideoPlayerView video = shown(VideoPlayerView.class);
		// The preloader uses a plain VideoPlayerView, not the cinema view with its close button.
		assertFalse(video instanceof CinemaVideoView);
		shadowOf(video.vidView).getOnCompletionListener().onCompletion(null);
		GameStart.run(300);
		assertEquals(1, count("nativeOnVideoEnded(true)"));
		assertNull(shown(VideoPlayerView.class));

		onGameThread(() -> ui.openPreloaderVideoDlg("file:///data/preloader.mp4", 100));
		// Unlike the cinema video, a preloader error ends the video straight away, with no dialog
		// to answer.
		shadowOf(shown(VideoPlayerView.class).vidView).getOnErrorListener().onError(null, 1, 0);
		GameStart.run(300);
		assertEquals(1, count("nativeOnVideoEnded(false)"));
		assertNull(shown(VideoPlayerView.class));

		// leaving the game closes an open video as not successful
		onGameThread(() -> ui.openPreloaderVideoDlg("file:///data/preloader.mp4", 100));
		game.pause();
		GameStart.run(500);
		// Pausing the activity ends the open preloader as not successful and removes its view. The
		// longer wait gives the pause time to reach the view.
		assertEquals(2, count("nativeOnVideoEnded(false)"));
		assertNull(shown(VideoPlayerView.class));
		game.resume();
		GameStart.run(300);
	}
}
