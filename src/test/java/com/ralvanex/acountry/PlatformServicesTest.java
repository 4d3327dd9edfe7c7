/*
 * Covers the game activity's links to platform services: push token, Helpshift support, audio
 * focus, email, clipboard and assets, rewarded video events, the game thread, crash handling,
 * Sentry reports, network reachability and surface sizing. Each test creates the game with
 * created, drives it through ACountry, GameMain, PlatformUI or system service shadows, and lets
 * queued work settle with sync or by idling the main looper. Engine calls are read back with at,
 * whose returned position lets later calls be checked in order. Every test ends the game with end,
 * and process-wide state it sets is restored in finally blocks.
 */
package com.ralvanex.acountry;

import static com.ralvanex.acountry.GameLifecycleTest.at;
import static com.ralvanex.acountry.GameLifecycleTest.created;
import static com.ralvanex.acountry.GameLifecycleTest.end;
import static com.ralvanex.acountry.GameLifecycleTest.logged;
import static com.ralvanex.acountry.GameLifecycleTest.sync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.helpshift.Core;
import com.helpshift.support.Support;
import com.ralvanex.west3dint.AWest3DInt;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class PlatformServicesTest {

	@Test
	public void theFcmTokenGoesToHelpshiftAndTheGame() throws InterruptedException {
		Context app = RuntimeEnvironment.getApplication();
		// The token is seeded in the preferences the game reads when it is created; commit writes
		// it before that happens.
		app.getSharedPreferences("firebase_iid", Context.MODE_PRIVATE).edit().putString("token", "push-token-1").commit();
		// Cleared first so the assertion below proves that creation set it.
		Core.sDeviceToken = null;
		ActivityController<AWest3DInt> game = created(null);
		at("nativeGCMSetRegistrationId(\"push-token-1\")", 0);
		assertEquals("push-token-1", Core.sDeviceToken);

		// An empty token leaves the one already handed over in place.
		game.get().setFCMTokenForHelpshift("");
		assertEquals("push-token-1", Core.sDeviceToken);
		end(game);
	}

	@Test
	public void helpshiftLoginAndSupportScreen() throws InterruptedException {
		ActivityController<AWest3DInt> game = created(null);
		PlatformUI ui = game.get().getGameMain().getPlatformUI();
		// Login passes the identifier and name, an empty email, and the language en.
		ui.loginHelpshiftWithIdentifier("player-9", "Anna");
		assertEquals("player-9", Core.sUser.identifier);
		assertEquals("", Core.sUser.email);
		assertEquals("Anna", Core.sUser.name);
		assertEquals("en", Core.sLanguage);

		Support.setConversation(true, 0);
		// isActiveHelpshiftSession follows whatever setConversation last set.
		assertTrue(ui.isActiveHelpshiftSession());
		Support.setConversation(false, 0);
		assertFalse(ui.isActiveHelpshiftSession());

		// The first argument becomes pay_group metadata as a string, the log address becomes
		// log_url, and contact-us is offered only after the FAQs.
		assertTrue(ui.openHelpShiftSupportWindow(3, "en", "", "http://logs.example/9"));
		assertEquals("3", Support.sShownConfig.customMetadata.data.get("pay_group"));
		assertEquals("http://logs.example/9", Support.sShownConfig.customMetadata.data.get("log_url"));
		assertEquals(Support.EnableContactUs.AFTER_VIEWING_FAQS, Support.sShownConfig.enableContactUs);
		assertTrue(ACountry.isHSOpened());
		// The support window counts as open until the game resumes, which resets isHSOpened.
		game.start().resume();
		sync(game.get());
		assertFalse(ACountry.isHSOpened());
		end(game);
	}

	@Test
	public void audioFocusAndScreenStateSetTheSound() throws InterruptedException {
		ActivityController<AWest3DInt> game = created(null).start().resume().visible().windowFocusChanged(true);
		sync(game.get());
		SoundManager sound = game.get().getGameMain().getSoundManager();
		AudioManager audio = (AudioManager) game.get().getSystemService(Context.AUDIO_SERVICE);
		// The listener from the game's last focus request; calling it directly drives the same
		// paths a system focus change would.
		AudioManager.OnAudioFocusChangeListener listener = shadowOf(audio).getLastAudioFocusRequest().listener;

		// A duckable transient loss lowers the music, and regaining focus restores it.
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		assertTrue(sound.isMusicVolumeReduced());
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertFalse(sound.isMusicVolumeReduced());
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		// After a full loss, a pause and resume leaves the music at normal volume.
		game.pause().resume();
		sync(game.get());
		assertFalse(sound.isMusicVolumeReduced());

		// Losing window focus takes sound focus away.
		game.windowFocusChanged(false);
		sync(game.get());
		assertFalse(sound.chekIsSoundFocusGranted());
		KeyguardManager keyguard = (KeyguardManager) game.get().getSystemService(Context.KEYGUARD_SERVICE);
		shadowOf(keyguard).setKeyguardLocked(true);
		// Screen on with the keyguard still locked does not give sound back; idling the main
		// looper delivers the broadcast before the check.
		game.get().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(sound.chekIsSoundFocusGranted());
		shadowOf(keyguard).setKeyguardLocked(false);
		// Only ACTION_USER_PRESENT with the keyguard unlocked grants sound focus again.
		game.get().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(sound.chekIsSoundFocusGranted());
		end(game);
	}

	@Test
	public void sendEmailAttachesTheFileThroughTheFileProvider() throws Exception {
		ActivityController<AWest3DInt> game = created(null);
		GameMain main = game.get().getGameMain();
		main.sendEmail("me@example.com", "support@example.com", "It broke", "Report", "log.txt", "text/plain", "line 1".getBytes());
		// Idling the main looper lets the email work posted there finish before the file and the
		// started activity are checked.
		shadowOf(Looper.getMainLooper()).idle();
		// The attachment bytes are written under files/logs with the given name and shared through
		// the FileProvider content URI.
		File file = new File(game.get().getFilesDir(), "logs/log.txt");
		assertEquals("line 1", new String(Files.readAllBytes(file.toPath())));
		Intent mail = shadowOf(game.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(Uri.parse("content://com.ralvanex.west3dint.fileprovider/files/logs/log.txt"), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Report", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// With null attachment bytes nothing is shared, and the mail opens as ACTION_SENDTO to
		// mailto:.
		main.sendEmail("me@example.com", "support@example.com", "Hi", "No log", "log.txt", "text/plain", null);
		shadowOf(Looper.getMainLooper()).idle();
		mail = shadowOf(game.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:", mail.getDataString());
		end(game);
	}

	@Test
	public void engineQueriesForKeysClipboardAndAssets() throws InterruptedException {
		ActivityController<AWest3DInt> game = created(null);
		GameMain main = game.get().getGameMain();
		// Setting this system property makes the lookup for that network and kind return its
		// value; clearing it in finally keeps later tests from seeing it.
		System.setProperty("aWest3DInt.nativeGetAdvestingKeys.AdMob.init", "ca-app-1");
		try {
			assertEquals("ca-app-1", main.getAdvestingKeys("AdMob", "init"));
			assertTrue(main.isExistsAdvestingKeys("AdMob", "init"));
			// An absent key reads as an empty string and as not existing.
			assertEquals("", main.getAdvestingKeys("AdMob", "banner"));
			assertFalse(main.isExistsAdvestingKeys("AdMob", "banner"));
		} finally {
			System.clearProperty("aWest3DInt.nativeGetAdvestingKeys.AdMob.init");
		}

		assertTrue(main.setToClipboard("WEST-42"));
		ClipboardManager clipboard = (ClipboardManager) game.get().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("WEST-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// A missing asset gives null rather than an exception and logs the path it could not read.
		assertNull(game.get().getAssetFileBuffer("no/such.bin"));
		assertTrue(logged("[ASSETS] unable to read: 'no/such.bin'"));
		end(game);
	}

	@Test
	public void rewardedVideoEventsReachTheEngine() throws InterruptedException {
		ActivityController<AWest3DInt> game = created(null);
		GameMain main = game.get().getGameMain();
		main.onRewardedVideoRequestSuccess("Vungle");
		main.onRewardedVideoRequestFailed("AdMob");
		main.onRewardedVideoStarted("Vungle");
		main.onRewardedVideoClicked("Vungle");
		main.onRewardedVideoSkipped("Unity");
		main.onRewardedVideoFinished("Vungle");
		main.onRewardedVideoFailToShow("Tapjoy");
		game.get().setSkipTerminate(true);
		sync(game.get());
		// Each at call searches from the position the previous one returned, so the chain proves
		// the seven events reached the engine in the order they were raised.
		int i = at("nativeOnRewardedVideoRequestSuccess(\"Vungle\")", 0);
		i = at("nativeOnRewardedVideoRequestFailed(\"AdMob\")", i);
		i = at("nativeOnRewardedVideoStarted(\"Vungle\")", i);
		i = at("nativeOnRewardedVideoClicked(\"Vungle\")", i);
		i = at("nativeOnRewardedVideoSkipped(\"Unity\")", i);
		i = at("nativeOnRewardedVideoFinished(\"Vungle\")", i);
		at("nativeOnRewardedVideoFailToShow(\"Tapjoy\")", i);
		at("nativeSetSkipTerminate(true)", 0);
		end(game);
	}

	@Test
	public void gameThreadHelpersRunInlineOrQueue() throws InterruptedException {
		ActivityController<AWest3DInt> game = created(null);
		ACountry act = game.get();
		List<String> order = Collections.synchronizedList(new ArrayList<String>());
		// Already on the game thread, runOnGameThread and runOnGameThreadWithContext run at once,
		// while postToGameThread queues its task behind the current one, giving inline, inline
		// with context, then queued.
		act.postToGameThread(() -> {
			act.postToGameThread(() -> order.add("queued"));
			act.runOnGameThread(() -> order.add("inline"));
			act.runOnGameThreadWithContext(() -> order.add("inline with context"));
		});
		sync(act);
		// From the test thread, runOnGameThread hands the task to the thread named GameThread, and
		// sync waits for it.
		act.runOnGameThread(() -> order.add(Thread.currentThread().getName()));
		sync(act);
		assertEquals(Arrays.asList("inline", "inline with context", "queued", "GameThread"), order);
		end(game);
	}

	@Test
	public void theCrashHandlerLogsAndHandsOn() throws InterruptedException {
		// The default handler is process-wide, so it is saved here and restored in finally.
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> handedOn = new ArrayList<>();
		// Installed before the game is created, so the game's handler captures it as the one to
		// pass exceptions on to.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
		try {
			ActivityController<AWest3DInt> game = created(null);
			Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
			assertTrue(handler instanceof ACountry.UnhandledExceptionHandler);
			RuntimeException boom = new RuntimeException("boom");
			// The game's handler logs the throwable and then passes the same instance to the
			// handler it replaced.
			handler.uncaughtException(Thread.currentThread(), boom);
			assertEquals(Arrays.asList(boom), handedOn);
			assertTrue(logged("java.lang.RuntimeException: boom"));
			end(game);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}

	@Test
	public void anErrorReachesSentryAsAnEnvelope() throws Exception {
		BlockingQueue<String> envelopes = new LinkedBlockingQueue<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			InputStream body = exchange.getRequestBody();
			// The client may gzip its upload; Content-Encoding tells the handler whether to unwrap
			// it.
			if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding")))
				body = new GZIPInputStream(body);
			envelopes.add(exchange.getRequestURI().getPath() + "\n" + new String(body.readAllBytes(), StandardCharsets.UTF_8));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		// The DSN points at the local server with project 7, so the envelope arrives at
		// /api/7/envelope/.
		System.setProperty("sentry.dsn", "http://key@localhost:" + server.getAddress().getPort() + "/7");
		try {
			ActivityController<AWest3DInt> game = created(null);
			new SentryWrapper().sendError("map failed to load", "user-5", "https://logs.example/5");
			// Sending happens off the test thread, so the queue is polled for up to 10 seconds;
			// null means nothing arrived.
			String envelope = envelopes.poll(10, TimeUnit.SECONDS);
			assertTrue(String.valueOf(envelope), envelope != null && envelope.startsWith("/api/7/envelope/\n"));
			String[] lines = envelope.split("\n");
			// The event JSON is the envelope's last line, after the envelope and item headers.
			JsonObject event = JsonParser.parseString(lines[lines.length - 1]).getAsJsonObject();
			assertEquals("map failed to load", event.getAsJsonObject("message").get("message").getAsString());
			assertEquals("user-5", event.getAsJsonObject("user").get("id").getAsString());
			assertEquals("https://logs.example/5", event.getAsJsonObject("extra").get("log_url").getAsString());
			end(game);
		} finally {
			System.clearProperty("sentry.dsn");
			server.stop(0);
		}
	}

	@Test
	public void reachabilityFollowsTheActiveNetwork() throws InterruptedException {
		ActivityController<AWest3DInt> game = created(null);
		PlatformUI ui = game.get().getGameMain().getPlatformUI();
		ConnectivityManager connectivity = (ConnectivityManager) game.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager telephony = (TelephonyManager) game.get().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);

		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(Reachability.NET_REACHABILITY_WIFY, ui.getNetworkReachability());
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
		shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
		// For a mobile network the answer follows the telephony network type: EDGE gives the EDGE
		// value and HSDPA counts as 3G.
		assertEquals(Reachability.NET_REACHABILITY_EDGE, ui.getNetworkReachability());
		shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_HSDPA);
		assertEquals(Reachability.NET_REACHABILITY_3G, ui.getNetworkReachability());
		shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		// LTE falls into UNKNOWN, as does having no active network at all.
		assertEquals(Reachability.NET_REACHABILITY_UNKNOWN, ui.getNetworkReachability());
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals(Reachability.NET_REACHABILITY_UNKNOWN, ui.getNetworkReachability());
		end(game);
	}

	@Test
	public void theSurfaceSizeGivesTheEngineItsParadigm() throws InterruptedException {
		// Portrait xxhdpi qualifiers fix the device orientation and density before the game is
		// created.
		RuntimeEnvironment.setQualifiers("port-xxhdpi");
		ActivityController<AWest3DInt> game = created(null);
		ACountryView view = game.get().getCountryView();
		// A landscape-sized surface while the device is in portrait is turned upright.
		view.surfaceChanged(view.getHolder(), 0, 1920, 1080);
		sync(game.get());
		int i = at("nativeDeviceInfo(1080, 1920, 1, 1, 1.6875, 480.0, 480.0)", 0);
		at("nativeOnGLResize(1080, 1920)", i);

		// Once landscape is requested, the same surface keeps 1920×1080, and the fourth value of
		// nativeDeviceInfo changes from 1 to 0.
		game.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		view.surfaceChanged(view.getHolder(), 0, 1920, 1080);
		sync(game.get());
		i = at("nativeDeviceInfo(1920, 1080, 1, 0, 1.6875, 480.0, 480.0)", i);
		at("nativeOnGLResize(1920, 1080)", i);
		end(game);
	}
}
