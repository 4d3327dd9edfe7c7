/*
 * Runs the engine's ad manager, rewarded-video networks, install trackers and Statistics adapter
 * through one game that all tests share. The first test to run sets the engine answers as system
 * properties, starts the game, writes settings.ini and calls startADSMgr, keeping the log of that
 * start. The last test to finish stops the game. Properties a single test sets through set are
 * cleared after that test. Engine calls go through engine, which waits for callbacks. videos and
 * cycle turn the rewarded-video calls into short strings for comparison.
 */
package com.ralvanex.acountry.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvanex.acountry.PlatformUI;
import com.ralvanex.west3dint.AWest3DInt;
import com.ralvanex.west3dint.GameStart;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The engine's ad manager, ad networks, trackers and statistics, played through one started game:
 * the engine's answers (services available, keys, placements) are set before the start, and the
 * engine's calls run on the game thread. The game stops after the last test.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertisingTest {
	/**
	 * Pairs of an engine query and its answer. Each query is stored as the system property
	 * "aWest3DInt." plus the query.
	 */
	private static final String[] ENGINE = {
			"nativeGetPlacementInitKey.bonus.AdMob", "admob-bonus",
			"nativeGetPlacementInitKey.bonus.AudienceNetwork", "fb-bonus",
			"nativeGetPlacementInitKey.bonus.Applovin", "max-bonus",
			"nativeGetPlacementInitKey.bonus.UnityAds", "rewardedVideo",
			"nativeGetPlacementInitKey.bonus.Vungle", "vungle-bonus",
			"nativeGetPlacementInitKey.bonus.IronSource", "is-bonus",
			"nativeGetPlacementInitKey.bonus.Tapjoy", "tj-bonus",
			"nativeGetAdvestingKeys.UnityAds.init", "unity-game",
			"nativeGetAdvestingKeys.IronSource.init", "is-app",
			"nativeGetAdvestingKeys.Vungle.init", "vungle-app",
			"nativeGetAdvestingKeys.Tapjoy.init", "tj-sdk",
			"nativeGetAdvestingKeys.Adjust.init", "adj-token",
			"nativeGetAdvestingKeys.Adjust.app_secret", "1",
			"nativeGetAdvestingKeys.Adjust.app_secret_info1", "2",
			"nativeGetAdvestingKeys.Adjust.app_secret_info2", "3",
			"nativeGetAdvestingKeys.Adjust.app_secret_info3", "4",
			"nativeGetAdvestingKeys.Adjust.app_secret_info4", "5",
			"nativeGetAdvestingKeys.AppsFlyer.init", "af-dev",
			"nativeGetAdvestingKeys.AppsFlyer.shop", "af_shop",
			"nativeGetAdvestingKeys.AppsFlyer.session_time", "af_session",
			"nativeGetAdvestingKeys.AppsFlyer.level_completed", "sq_level_%s_completed;true",
			"nativeGetAdvestingKeys.AppsFlyer.revenue", "on",
			"nativeGetAdvestingKeys.AppsFlyer.first_payment", "on",
			"nativeGetAdvestingKeys.Facebook.init", "fb-app;fb-dev-app",
			"nativeGetAdvestingKeys.MMAdvertiser.init", "mm-goal",
			"nativeGetAdvestingKeys.InMOBI.init", "inmobi-app",
			"nativeGetAdvestingKeys.AppDriver.init", "42;site-key",
	};
	// The Facebook and InMOBI trackers and AdFonic (HTTP) are not reported available.
	private static final String[] AVAILABLE = {"AdMob", "AudienceNetwork", "Applovin", "UnityAds", "Vungle", "IronSource",
			"Tapjoy", "Adjust", "AppsFlyer", "LineFreeCoins", "AdxTracking", "AdvSmaad", "MMAdvertiser", "AppDriver"};

	private static ActivityController<AWest3DInt> sGame;
	/** What the game's start and the engine's startADSMgr logged, "tag: message". */
	private static List<String> sStartLog;
	private static int sDone;
	/**
	 * Properties set by the running test through set, cleared in stopAfterLast.
	 */
	private final List<String> mSet = new ArrayList<>();

	@Before
	public void startOnce() throws Exception {
		// Only the first test starts the game. The others reuse it.
		if (sGame != null)
			return;
		for (int i = 0; i < ENGINE.length; i += 2)
			System.setProperty("aWest3DInt." + ENGINE[i], ENGINE[i + 1]);
		for (String name : AVAILABLE)
			System.setProperty("aWest3DInt.nativeIsAdvertisingServiceAvailable." + name, "true");
		sGame = GameStart.start();
		String documents = sGame.get().getGameMain().getAppActiveDir().getDocumentDirectory();
		// Written after the start but before startADSMgr, so the Adjust setup below it uses the
		// sandbox environment.
		Files.write(new File(documents, "settings.ini").toPath(), "[adjust]\nuse_sandbox = 1\n".getBytes());
		engine(() -> { ui().startADSMgr(); return null; });
		sStartLog = log();
	}

	@After
	public void stopAfterLast() throws Exception {
		for (String key : mSet)
			System.clearProperty(key);
		// getMethods includes every public @Test method, so the game and the properties are
		// cleared only after the last test. The test count must match the number of tests actually
		// run.
		if (++sDone < Arrays.stream(getClass().getMethods()).filter(m -> m.isAnnotationPresent(Test.class)).count())
			return;
		GameStart.stop(sGame);
		for (int i = 0; i < ENGINE.length; i += 2)
			System.clearProperty("aWest3DInt." + ENGINE[i]);
		for (String name : AVAILABLE)
			System.clearProperty("aWest3DInt.nativeIsAdvertisingServiceAvailable." + name);
	}

	private void set(String key, String value) {
		// The key is recorded so it is cleared after the test, even if an assertion fails midway.
		System.setProperty(key, value);
		mSet.add(key);
	}

	private static PlatformUI ui() {
		return sGame.get().getPlatformUI();
	}

	/** Runs an engine call on the game thread and lets the ad callbacks come back. */
	private static <T> T engine(Callable<T> call) throws Exception {
		T result = GameStart.onGameThread(sGame.get(), call);
		// Waits 300 ms after the call so that ad callbacks posted to the looper can reach the
		// engine.
		GameStart.run(300);
		return result;
	}

	/** The rewarded-video calls that reached the engine since the last look, e.g. "Started admob". */
	private static String videos() {
		// The regex turns a call such as nativeOnRewardedVideoStarted("admob") into "Started
		// admob", and the results are joined with ", ".
		String calls = GameStart.engineCalls().stream().filter(c -> c.startsWith("nativeOnRewardedVideo"))
				.map(c -> c.replaceAll("nativeOnRewardedVideo(\\w+)\\(\"(.*)\"\\)", "$1 $2")).collect(Collectors.joining(", "));
		// ShadowLog is cleared so the next log() holds only what follows.
		ShadowLog.clear();
		return calls;
	}

	private static String request(String place, String content) throws Exception {
		engine(() -> { ui().requestRewardedVideo(place, content, 0); return null; });
		return videos();
	}

	/** Request, readiness and show of place on network content, as the engine runs them. */
	private static String cycle(String place, String content) throws Exception {
		// The result reads like "RequestSuccess admob / ready=true / shown=true / Started admob,
		// Finished admob".
		String requested = request(place, content);
		boolean ready = engine(() -> ui().rewardedVideoReady(place, content, 0));
		boolean shown = engine(() -> ui().showRewardedVideo(place, content, 0));
		return requested + " / ready=" + ready + " / shown=" + shown + " / " + videos();
	}

	private static List<String> log() {
		return ShadowLog.getLogs().stream().map(l -> l.tag + ": " + l.msg).collect(Collectors.toList());
	}

	private static int indexOf(List<String> log, String part) {
		// Returns the first line containing part. A missing part throws an AssertionError listing
		// the whole log, so a bare call works as a presence check.
		for (int i = 0; i < log.size(); i++)
			if (log.get(i).contains(part))
				return i;
		throw new AssertionError(part + " not in " + log);
	}

	private static HashMap<String, String> map(String... pairs) {
		HashMap<String, String> map = new HashMap<>();
		// The arguments are key/value pairs and must be even in number. A later duplicate key
		// overwrites an earlier one.
		for (int i = 0; i < pairs.length; i += 2)
			map.put(pairs[i], pairs[i + 1]);
		return map;
	}

	private static String lastError(String place) throws Exception {
		return engine(() -> ui().getLastErrorCode(place));
	}

	@Test
	public void startADSMgrStartsTheAvailableNetworksAndTrackersWithTheEngineKeys() {
		// Each network and tracker is started with the key the engine gave for it.
		for (String line : new String[] {"UnityAds: initialize unity-game testMode=false", "IronSource: init is-app [REWARDED_VIDEO]",
				"Vungle: init vungle-app", "Tapjoy: connect tj-sdk {TJC_OPTION_ENABLE_LOGGING=true}", "Tapjoy: setUserConsent 1",
				"AppLovin: initializeSdk com.ralvanex.west3dint",
				"Adjust: onCreate appToken=adj-token environment=sandbox logLevel=VERBOSE appSecret=set",
				"AppsFlyer: enableUninstallTracking senderId=gcm-sender-id", "LineTracker: sendInstallEvent com.ralvanex.west3dint #1",
				"AdvSmaad: doConvNetwork com.ralvanex.west3dint check=true checkMobileIdentity=true",
				"AdXConnect: getAdXConnectInstance com.ralvanex.west3dint update=false logLevel=2",
				"Millennial: reportConversionWithGoalId com.ralvanex.west3dint goal=mm-goal",
				"AppDriver: requestAppDriver com.ralvanex.west3dint siteId=42 siteKey=site-key mode=1"})
			assertTrue(line, sStartLog.contains(line));
		assertTrue(sStartLog.stream().anyMatch(l -> l.startsWith("AppsFlyer: start devKey=af-dev")));
		// InMOBI is not listed as available, so nothing is logged for it even though it has a key.
		assertFalse(sStartLog.stream().anyMatch(l -> l.startsWith("InMobi:")));
	}

	@Test
	public void admob() throws Exception {
		assertEquals("RequestSuccess admob / ready=true / shown=true / Started admob, Finished admob, Skipped admob", cycle("bonus", "admob"));
		// A second show with no new request finds no ad and returns false.
		assertFalse(engine(() -> ui().showRewardedVideo("bonus", "admob", 0)));
		set("AdMob.skip", "true");
		assertEquals("RequestSuccess admob / ready=true / shown=true / Started admob, Skipped admob", cycle("bonus", "admob"));
		set("AdMob.showError", "Ad failed to show");
		assertEquals("RequestSuccess admob / ready=true / shown=true / FailToShow admob", cycle("bonus", "admob"));
		assertEquals("Ad failed to show", lastError("bonus"));
		// An empty placement has no AdMob key, so the request fails and the last error under ""
		// explains why.
		assertEquals("RequestFailed admob", request("", "admob"));
		assertEquals("Invalid request: the ad unit id is empty", lastError(""));
	}

	@Test
	public void audienceNetwork() throws Exception {
		assertEquals("RequestSuccess facebook / ready=true / shown=true / Started facebook, Finished facebook", cycle("bonus", "facebook"));
		assertFalse(engine(() -> ui().showRewardedVideo("bonus", "facebook", 0)));
		set("AudienceNetwork.skip", "true");
		set("AudienceNetwork.click", "true");
		assertEquals("RequestSuccess facebook / ready=true / shown=true / Started facebook, Clicked facebook, Skipped facebook",
				cycle("bonus", "facebook"));
		set("AudienceNetwork.showError", "true");
		// Unlike AdMob, an Audience Network show error makes showRewardedVideo return false.
		assertEquals("RequestSuccess facebook / ready=true / shown=false / Started facebook, FailToShow facebook", cycle("bonus", "facebook"));
		assertEquals("RequestFailed facebook", request("", "facebook"));
		assertEquals("No fill: the placement id is empty", lastError(""));
	}

	@Test
	public void applovinLoadsAgainAfterEachShowAndFailedLoad() throws Exception {
		String shown = "RequestSuccess applovin / ready=true / shown=true / Started applovin, Finished applovin";
		assertEquals(shown, cycle("bonus", "applovin"));
		// The second cycle works without extra setup, because AppLovin loads a new ad after each
		// show.
		assertEquals(shown, cycle("bonus", "applovin"));
		set("AppLovin.loadError", "No fill");
		assertEquals("RequestFailed applovin", request("bonus", "applovin"));
		// Cleared by hand so the next cycle loads again. The key stays in mSet and is cleared once
		// more after the test.
		System.clearProperty("AppLovin.loadError");
		assertEquals(shown, cycle("bonus", "applovin"));
		set("AppLovin.skip", "true");
		set("AppLovin.click", "true");
		assertEquals("RequestSuccess applovin / ready=true / shown=true / Started applovin, Clicked applovin, Skipped applovin",
				cycle("bonus", "applovin"));
		set("AppLovin.showError", "Display failed");
		assertEquals("RequestSuccess applovin / ready=true / shown=true / FailToShow applovin", cycle("bonus", "applovin"));
		assertEquals("RequestFailed applovin", request("", "applovin"));
	}

	@Test
	public void unityAds() throws Exception {
		assertEquals("RequestSuccess unity / ready=true / shown=true / Started unity, Finished unity", cycle("bonus", "unity"));
		set("UnityAds.skip", "true");
		assertEquals("RequestSuccess unity / ready=true / shown=true / Started unity, Skipped unity", cycle("bonus", "unity"));
		set("UnityAds.showError", "Video player error");
		assertEquals("RequestSuccess unity / ready=true / shown=true / Started unity, FailToShow unity", cycle("bonus", "unity"));
		assertEquals("Video player error", lastError("bonus"));
		// An empty placement fails the request, leaves nothing ready, shows nothing and sends no
		// further video calls.
		assertEquals("RequestFailed unity / ready=false / shown=false / ", cycle("", "unity"));
	}

	@Test
	public void vungle() throws Exception {
		assertEquals("RequestSuccess vungle / ready=true / shown=true / Started vungle, Finished vungle", cycle("bonus", "vungle"));
		assertFalse(engine(() -> ui().showRewardedVideo("bonus", "vungle", 0)));
		set("Vungle.skip", "true");
		set("Vungle.click", "true");
		assertEquals("RequestSuccess vungle / ready=true / shown=true / Started vungle, Clicked vungle, Skipped vungle", cycle("bonus", "vungle"));
		set("Vungle.showError", "Playback error");
		assertEquals("RequestSuccess vungle / ready=true / shown=true / Started vungle, FailToShow vungle", cycle("bonus", "vungle"));
		assertEquals("RequestFailed vungle", request("", "vungle"));
	}

	@Test
	public void ironSource() throws Exception {
		assertEquals("RequestSuccess ironsource / ready=true / shown=true / Started ironsource, Finished ironsource", cycle("bonus", "ironsource"));
		set("IronSource.skip", "true");
		set("IronSource.click", "true");
		assertEquals("RequestSuccess ironsource / ready=true / shown=true / Started ironsource, Clicked ironsource, Skipped ironsource",
				cycle("bonus", "ironsource"));
		set("IronSource.showError", "Show failed");
		assertEquals("RequestSuccess ironsource / ready=true / shown=true / Started ironsource, FailToShow ironsource", cycle("bonus", "ironsource"));
		assertEquals("Show failed", lastError("bonus"));
	}

	@Test
	public void tapjoy() throws Exception {
		// both the request's success and the content being ready report success
		assertEquals("RequestSuccess tapjoy, RequestSuccess tapjoy / ready=true / shown=true / Started tapjoy, Finished tapjoy",
				cycle("bonus", "tapjoy"));
		assertFalse(engine(() -> ui().showRewardedVideo("bonus", "tapjoy", 0)));
		set("Tapjoy.skip", "true");
		set("Tapjoy.click", "true");
		assertEquals("RequestSuccess tapjoy, RequestSuccess tapjoy / ready=true / shown=true / Started tapjoy, Clicked tapjoy",
				cycle("bonus", "tapjoy"));
		set("Tapjoy.showError", "Video error");
		assertEquals("RequestSuccess tapjoy, RequestSuccess tapjoy / ready=true / shown=true / FailToShow tapjoy", cycle("bonus", "tapjoy"));
		assertEquals("Video error", lastError("bonus"));
		assertEquals("RequestFailed tapjoy", request("", "tapjoy"));
		// a placement the engine has no Tapjoy key for is refused by the SDK
		assertEquals("RequestFailed tapjoy", request("chest", "tapjoy"));
		assertEquals("-1", lastError("chest"));
		// a request before the SDK has connected fails too
		set("Tapjoy.connecting", "true");
		assertEquals("RequestFailed tapjoy", request("bonus", "tapjoy"));
	}

	@Test
	public void contentNamesTheNetworkByIdOrServiceName() throws Exception {
		// "UnityAds" names the same network as "unity", and the engine is told "unity".
		assertEquals("RequestSuccess unity / ready=true / shown=true / Started unity, Finished unity", cycle("bonus", "UnityAds"));
		// An unknown network is reported failed under the name as given. A placement that never
		// failed has "" as its last error.
		assertEquals("RequestFailed Nowhere / ready=false / shown=false / ", cycle("bonus", "Nowhere"));
		assertEquals("", lastError("never"));
	}

	@Test
	public void pauseAndResumeReachTheNetworks() throws Exception {
		sGame.pause();
		GameStart.run(300);
		sGame.resume();
		GameStart.run(300);
		List<String> log = log();
		// Pausing and resuming the activity reaches IronSource and Adjust, in that order for each
		// event.
		for (String line : new String[] {"IronSource: onPause AWest3DInt", "Adjust: onPause appToken=adj-token",
				"IronSource: onResume AWest3DInt", "Adjust: onResume appToken=adj-token"})
			assertTrue(line + " in " + log, log.contains(line));
	}

	@Test
	public void statisticsHandEachEngineCallToEveryService() throws Exception {
		assertTrue(sStartLog.contains("AppsFlyer: init devKey=af-dev"));
		Statistics stats = sGame.get().getGameMain().getStatisticsAdapter();
		// init takes the analytics account and the user. Every event must be logged after all
		// three services have started for that user.
		assertTrue(engine(() -> stats.init("ga-account", "ext", "user7", false, 0L, false)));
		assertTrue(engine(() -> stats.sendCustomEvent("user7",
				map("subtype_1", "shop", "subtype_2", "open", "subtype_3", "sword", "level", "3", "value", "5"))));
		assertTrue(engine(() -> stats.sendEvent("tutorial", map("step", "2"))));
		assertTrue(engine(() -> stats.sendInGameTimeStatistics("user7", map("subtype_1", "pvp", "subtype_2", "10", "subtype_3", "20"))));
		String uid = engine(stats::getSdkUserId);
		engine(() -> { stats.deinit(); return null; });

		List<String> log = log();
		int at = indexOf(log, "AppsFlyer: setCustomerUserId user7");
		at = Math.max(at, indexOf(log, "GoogleAnalytics: startNewSession ga-account"));
		at = Math.max(at, indexOf(log, "AppEvents: activateApp fb-app"));
		assertTrue(indexOf(log, " af_shop {") > at);
		// Worked example: level 3, subtypes shop/open/sword and value 5 become category level_3,
		// action shop_open, label sword and value 5.
		assertTrue(indexOf(log, "GoogleAnalytics: trackEvent account=ga-account category=level_3 action=shop_open label=sword value=5") > at);
		assertTrue(indexOf(log, "AppEvents: flush app=fb-app sent tutorial Bundle[{step=2}]") > at);
		assertTrue(indexOf(log, " af_session {") > at);
		indexOf(log, "GoogleAnalytics: stopSession ga-account");
		indexOf(log, "AppEvents: deactivateApp fb-app");
		// The SDK user id appears in the start log as "uid=" followed by the id.
		assertTrue(uid, sStartLog.stream().anyMatch(l -> l.contains("uid=" + uid)));
	}

	@Test
	public void appsflyerSendsAUniqueLevelEventOnceAndAPurchaseWithArabicDigits() throws Exception {
		Statistics stats = sGame.get().getGameMain().getStatisticsAdapter();
		engine(() -> stats.init("ga-account", "ext", "user9", false, 0L, false));
		HashMap<String, String> level = map("subtype_1", "level", "subtype_2", "completed", "level", "7");
		assertTrue(engine(() -> stats.sendCustomEvent("user9", level)));
		// The same level-completed event is sent only once. The repeat returns false.
		assertFalse(engine(() -> stats.sendCustomEvent("user9", level)));
		assertTrue(engine(() -> stats.sendRevenueTracking("user9", map("transaction", "{\"signedData_signature\":\"sig\",\"signedData\":\"data\"}",
				"real_price", "\u0664.\u0669\u0669", "real_currency", "USD", "product_id", "gems", "is_first_payment", "true", "price", "4.99"))));

		List<String> log = log();
		// Level 7 is padded to "0007" in the sq_level_%s_completed template the engine gave.
		assertEquals(1, log.stream().filter(l -> l.contains(" sq_level_0007_completed {af_customer_user_id=user9}")).count());
		// A first payment logs sq_paying_user before af_purchase, and the purchase carries
		// af_revenue=4.99.
		int paying = indexOf(log, " sq_paying_user null");
		assertTrue(indexOf(log, " af_purchase {") > paying);
		assertTrue(log.get(indexOf(log, " af_purchase {")).contains("af_revenue=4.99"));
		// revenue tracking is not enabled for Google Analytics
		assertFalse(log.stream().anyMatch(l -> l.startsWith("GoogleAnalytics: transaction")));
	}
}
