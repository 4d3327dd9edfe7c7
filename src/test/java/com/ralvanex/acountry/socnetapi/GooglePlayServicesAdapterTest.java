/*
 * Robolectric tests that drive a GooglePlayServicesAdapter on a started game activity and check
 * the native engine callbacks its results produce. The player who signs in comes from the gpgs.*
 * system properties, which the @After method clears. Play Games screens are opened with
 * startActivityForResult or an intent sender. answer() and answerSignIn() hand the user's result
 * code back to the activity, and the later engine calls show how the adapter read it. The no-login
 * flag links the tests: a cancelled sign-in or a reconnect answer sets it, and calls then fail
 * until it is cleared.
 */
package com.ralvanex.acountry.socnetapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.Signature;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.request.GameRequest;
import com.ralvanex.acountry.GameMain;
import com.ralvanex.west3dint.AWest3DInt;
import com.ralvanex.west3dint.GameStart;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayServicesAdapterTest {
	private ActivityController<AWest3DInt> game;
	private GooglePlayServicesAdapter gps;

	@Before
	public void startGame() throws Exception {
		game = GameStart.start();
		// as on a device, the installed package carries its signing certificate
		shadowOf(game.get().getPackageManager()).getInternalMutablePackageInfo(game.get().getPackageName()).signatures = new Signature[] {new Signature("0a0b")};
		gps = new GooglePlayServicesAdapter(game.get(), GameMain.instance().getNetworkFactory());
	}

	@After
	public void stopGame() throws Exception {
		System.clearProperty("gpgs.playerId");
		System.clearProperty("gpgs.playerName");
		System.clearProperty("gpgs.playerIcon");
		GameStart.stop(game);
	}

	/** Calls the adapter on the game thread, as the engine does, and lets the answers come. */
	private <T> T engine(Callable<T> call) throws Exception {
		T result = GameStart.onGameThread(game.get(), call);
		GameStart.run(100);
		return result;
	}

	private void logIn(String playerId) throws Exception {
		System.setProperty("gpgs.playerId", playerId);
		System.setProperty("gpgs.playerName", "Pat");
		// The icon is given with sz=50, and the login reports it with sz=100 as the avatar.
		System.setProperty("gpgs.playerIcon", "https://img.example/" + playerId + ".png?sz=50");
		assertTrue(engine(() -> gps.login_gt("")));
		GameStart.engineCall("nativeOnLoginRequestComplete(");
	}

	/** What the user's answer in a Play Games screen brings back to the activity. */
	private ShadowActivity.IntentForResult answer(int resultCode) throws InterruptedException {
		// Takes the next screen opened for a result and sends the given result code back to the
		// activity with that same intent and request code.
		ShadowActivity.IntentForResult started = shadowOf(game.get()).getNextStartedActivityForResult();
		shadowOf(game.get()).receiveResult(started.intent, resultCode, null);
		GameStart.run(300);
		return started;
	}

	@Test
	public void loginReportsThePlayerAndLogoutSignsOut() throws Exception {
		logIn("p1");
		String complete = GameStart.engineCall("nativeOnLoginRequestComplete(");
		assertTrue(complete, complete.contains("\"userID\":\"p1\"") && complete.contains("\"userFirstName\":\"Pat\""));
		assertTrue(complete, complete.contains("\"avatar\":\"https:\\/\\/img.example\\/p1.png?sz=100\""));
		assertTrue(complete, complete.endsWith(", null, null, null)"));
		assertTrue(gps.isLogged());

		assertTrue(engine(() -> gps.logout()));
		GameStart.engineCall("nativeOnLogoutComplete()");
		assertFalse(gps.isLogged());
		// a sign-in with no listener to hear of it
		assertTrue(engine(() -> game.get().getGooglePlayServices().login(null)));
		assertTrue(gps.isLogged());
	}

	/** The player's answer in the sign-in screen that the login opened, back at the activity. */
	private ShadowActivity.IntentSenderRequest answerSignIn(int resultCode) throws InterruptedException {
		// A login that needs the sign-in screen opens it through an intent sender with request
		// code RC_RESOLVE, so its result is sent through onActivityResult rather than answer().
		ShadowActivity.IntentSenderRequest signIn = shadowOf(game.get()).getLastIntentSenderRequest();
		assertEquals(GooglePlayServicesDelegate.RC_RESOLVE, signIn.requestCode);
		shadowOf(game.get()).callOnActivityResult(signIn.requestCode, resultCode, null);
		GameStart.run(300);
		return signIn;
	}

	@Test
	public void aPlayerNotSignedInMeetsTheSignInScreen() throws Exception {
		// cancelled there, the login ends with the cancel code, and later logins are off
		assertTrue(engine(() -> gps.login_gt("")));
		ShadowActivity.IntentSenderRequest cancelled = answerSignIn(Activity.RESULT_CANCELED);
		GameStart.engineCall("nativeOnLoginRequestError(-6)");
		// A cancel sets the no-login flag, and while it is set a login fails at once with -3
		// without opening the screen.
		assertTrue(gps.getSocnetNoLoginFlag());
		engine(() -> gps.login_gt(""));
		GameStart.engineCall("nativeOnLoginRequestError(-3)");

		// logins on again: the player signs in there
		assertTrue(engine(() -> gps.setSocnetNoLoginFlag(false)));
		assertTrue(engine(() -> gps.login_gt("")));
		// The player id is set before the OK answer, so the resumed login reports "p5";
		// assertNotSame shows that a new sign-in request was made.
		System.setProperty("gpgs.playerId", "p5");
		assertNotSame(cancelled, answerSignIn(Activity.RESULT_OK));
		String complete = GameStart.engineCall("nativeOnLoginRequestComplete(");
		assertTrue(complete, complete.contains("\"userID\":\"p5\""));
	}

	@Test
	public void inviteDialogReportsCancelAndTheNewRecipients() throws Exception {
		logIn("p2");
		assertTrue(engine(() -> gps.showInviteFriends("u2", "come play")));
		ShadowActivity.IntentForResult started = answer(Activity.RESULT_CANCELED);
		// The invite screen uses request code 10000 and carries the data bytes and the description
		// as extras.
		assertEquals(10000, started.requestCode);
		assertArrayEquals("u2".getBytes(), started.intent.getByteArrayExtra("data"));
		assertEquals("come play", started.intent.getStringExtra("description"));
		GameStart.engineCall("nativeOnShowInviteFriendError(-6)");

		engine(() -> gps.showInviteFriends("u2", "come play"));
		Player me = new Player("p2", "Pat", null);
		// On OK, the recipients of the outgoing request the player sent are reported as JSON, with
		// an empty second argument.
		Games.Requests.addRequest(1, new GameRequest("out-1", GameRequest.TYPE_WISH, me, "u2".getBytes(),
				Arrays.asList(new Player("p7", "Kim", null), new Player("p8", "Lee", null))));
		answer(Activity.RESULT_OK);
		GameStart.engineCall("nativeOnShowInviteFriendComplete(\"{\"recipients\":[\"p7\",\"p8\"]}\", \"\")");
	}

	@Test
	public void anArrivingWishIsAcceptedAndBecomesASocialRequest() throws Exception {
		logIn("p3");
		// An incoming wish is accepted without a call from the test; its data bytes "u9" become
		// the sender of an invite_response.
		Games.Requests.addRequest(0, new GameRequest("in-1", GameRequest.TYPE_WISH, new Player("p9", "Sam", null), "u9".getBytes(),
				Collections.singletonList(new Player("p3", "Pat", null))));
		GameStart.run(500);
		GameStart.engineCall("nativeOnQueryRequestsComplete()");
		assertEquals(Arrays.asList("invite_response", "{\"sender\":\"u9\"}"), Arrays.asList(engine(() -> gps.getSocialRequestString())));
	}

	@Test
	public void screensOpenAndAReconnectAnswerSignsOutLocally() throws Exception {
		logIn("p4");
		assertTrue(engine(() -> gps.syncAchievements("[\"ach-1\",\"ach-2\"]")));
		assertTrue(Games.Achievements.getUnlocked().containsAll(Arrays.asList("ach-1", "ach-2")));

		assertTrue(engine(() -> gps.showAchievments()));
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", answer(Activity.RESULT_OK).intent.getAction());
		assertTrue(engine(() -> gps.showSettings()));
		// Settings and leaderboards use request codes 8743 and 8744.
		assertEquals(8743, answer(Activity.RESULT_OK).requestCode);
		assertTrue(engine(() -> gps.showLeaderboards()));
		// A reconnect-required answer signs the player out locally and sets the no-login flag, so
		// later screens and achievement syncs return false.
		assertEquals(8744, answer(GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED).requestCode);
		assertFalse(gps.isLogged());
		assertTrue(gps.getSocnetNoLoginFlag());
		assertFalse(engine(() -> gps.showLeaderboards()));
		assertFalse(engine(() -> gps.syncAchievements("[\"ach-3\"]")));
	}
}
