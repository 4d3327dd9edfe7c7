/*
 * Robolectric tests that drive a FacebookAdapter built on a started game activity and check what
 * the native engine hears back through GameStart.engineCall. Each adapter call runs on the game
 * thread through engine(), which then gives the asynchronous Graph answers time to arrive. Graph
 * answers are preset per path with GraphRequest.setGraphResponse. The user who logs in and their
 * token come from the facebook.userId and facebook.token system properties, which logIn sets and
 * the @After method clears. Every test starts with no current access token and a reset login
 * state, so a login from one test cannot carry into the next.
 */
package com.ralvanex.acountry.socnetapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.ralvanex.acountry.GameMain;
import com.ralvanex.west3dint.AWest3DInt;
import com.ralvanex.west3dint.GameStart;

import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAccountManager;

@RunWith(RobolectricTestRunner.class)
public class FacebookAdapterTest {
	/**
	 * Controller of the game activity made by GameStart.start; the adapter is built on its
	 * activity, and stopGame hands it back to GameStart.stop.
	 */
	private ActivityController<AWest3DInt> game;
	private FacebookAdapter fb;

	@Before
	public void startGame() throws Exception {
		// Both resets come before the game starts, so the adapter is built while no token or
		// earlier login is known.
		AccessToken.setCurrentAccessToken(null);
		FacebookDelegate.resetLastLoginState();
		game = GameStart.start();
		// The adapter shares the network factory of the running GameMain instance rather than
		// making its own.
		fb = new FacebookAdapter(game.get(), GameMain.instance().getNetworkFactory());
	}

	@After
	public void stopGame() throws Exception {
		// System properties are process-wide, so they are cleared here to keep one test's user out
		// of the next test's login.
		System.clearProperty("facebook.userId");
		System.clearProperty("facebook.token");
		GameStart.stop(game);
	}

	/** Calls the adapter on the game thread, as the engine does, and lets the answers come. */
	private <T> T engine(Callable<T> call) throws Exception {
		// The result is taken on the game thread first; GameStart.run(100) then lets queued
		// callbacks and Graph answers complete before the caller checks engine calls.
		T result = GameStart.onGameThread(game.get(), call);
		GameStart.run(100);
		return result;
	}

	private void logIn(String userId) throws Exception {
		System.setProperty("facebook.userId", userId);
		// The token is derived from the id: logIn("1001") gives "tok-1001", which the login
		// completion carries as its token argument.
		System.setProperty("facebook.token", "tok-" + userId);
		GraphRequest.setGraphResponse("me", "{\"id\":\"" + userId + "\",\"first_name\":\"Ann\",\"email\":\"ann@example.com\"}");
		assertTrue(engine(() -> fb.login_gt("https://auth.example")));
		// This confirms the login completed; callers can look the same call up again by its prefix
		// to read its arguments.
		GameStart.engineCall("nativeOnLoginRequestComplete(");
	}

	@Test
	public void loginReportsProfileAndTokenAndLogoutEndsIt() throws Exception {
		// Both paths must be answered before logIn, because the login reads them: location.name
		// becomes "country" ("Oslo") and the third-party id becomes "trackingID" ("tp9").
		GraphRequest.setGraphResponse("1001", "{\"location\":{\"name\":\"Oslo\"}}");
		GraphRequest.setGraphResponse("facebook-app-id/custom_audience_third_party_id", "{\"custom_audience_third_party_id\":\"tp9\"}");
		logIn("1001");
		String complete = GameStart.engineCall("nativeOnLoginRequestComplete(");
		assertTrue(complete, complete.contains("\"userID\":\"1001\""));
		assertTrue(complete, complete.contains("\"country\":\"Oslo\""));
		assertTrue(complete, complete.contains("\"trackingID\":\"tp9\""));
		assertTrue(complete, complete.contains("\"email\":\"ann@example.com\""));
		assertTrue(complete, complete.endsWith(", \"tok-1001\", null, null)"));
		assertTrue(fb.isLogged());
		// the engine reports no production build, so the login asks for the location too
		assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("user_location"));

		// After a completed logout, a second logout is reported to the engine as error -1.
		assertTrue(engine(() -> fb.logout()));
		GameStart.engineCall("nativeOnLogoutComplete()");
		assertFalse(fb.isLogged());
		engine(() -> fb.logout());
		GameStart.engineCall("nativeOnLogoutError(-1)");
	}

	@Test
	public void loginErrorsReachTheEngineAndAnExpiredTokenLogsInAgain() throws Exception {
		// No facebook.userId is set yet, so no user logs in and the engine gets -6, the cancel
		// code.
		assertTrue(engine(() -> fb.login_gt("https://auth.example")));
		GameStart.engineCall("nativeOnLoginRequestError(-6)");

		// the user logs in, but the Graph has no "me": an error of category OTHER
		System.setProperty("facebook.userId", "1002");
		System.setProperty("facebook.token", "tok");
		// A null answer means the Graph has no "me"; the adapter reports this OTHER-category
		// failure as -22.
		GraphRequest.setGraphResponse("me", null);
		engine(() -> fb.login_gt("https://auth.example"));
		GameStart.engineCall("nativeOnLoginRequestError(-22)");

		// the Graph refuses an expired token: the friends query gives way to a new login
		AccessToken.setCurrentAccessToken(new AccessToken("old", "facebook-app-id", "1002", Arrays.asList("user_friends"), 0));
		GraphRequest.setGraphResponse("me", "{\"id\":\"1002\"}");
		engine(() -> fb.queryFriends());
		assertTrue(GameStart.engineCall("nativeOnLoginRequestComplete(").endsWith(", \"tok\", null, null)"));
		// Not even a friends error may reach the engine once the query has turned into a login.
		assertFalse(GameStart.engineCalls().toString(), GameStart.engineCalls().toString().contains("nativeOnFriendsRequest"));
	}

	@Test
	public void friendsFollowTheNextPagesAndAreServedInPages() throws Exception {
		// The first answer's paging.next names "friends-p2", which the adapter follows, so ids 11
		// to 14 end up together and fit into a single page.
		GraphRequest.setGraphResponse("me/friends", "{\"data\":[{\"id\":\"11\"},{\"id\":\"12\"}],\"paging\":{\"next\":\"friends-p2\"}}");
		GraphRequest.setGraphResponse("friends-p2", "{\"data\":[{\"id\":\"13\"},{\"id\":\"x14\"}]}");
		assertTrue(engine(() -> fb.queryFriends()));
		GameStart.engineCall("nativeOnFriendsRequestComplete()");
		assertEquals(1, (int) engine(() -> fb.getFriendsPageCount()));
		JSONArray page = new JSONArray(engine(() -> fb.getFriendsPage(0)));
		assertEquals(4, page.length());
		assertEquals("13", page.getJSONObject(2).getString("userID"));
		assertFalse(page.getJSONObject(2).getBoolean("isTemporaryUserID"));
		// an id that is no Facebook number is temporary and gets an invite token
		assertTrue(page.getJSONObject(3).getBoolean("isTemporaryUserID"));
		// The invite token for the temporary id "x14" is 64 characters long.
		assertEquals(64, page.getJSONObject(3).getString("inviteID").length());
		// a page past the last one gives ""
		assertEquals("", engine(() -> fb.getFriendsPage(2)));

		// a next page the Graph does not have ends the query with an error
		GraphRequest.setGraphResponse("friends-p2", null);
		engine(() -> fb.queryFriends());
		GameStart.engineCall("nativeOnFriendsRequestError(-22)");
	}

	@Test
	public void profilesByIdComeBackUnderTheQueryId() throws Exception {
		logIn("1003");
		GraphRequest.setGraphResponse("21", "{\"first_name\":\"Bo\"}");
		GraphRequest.setGraphResponse("22", "{\"first_name\":\"Cy\"}");
		// The ids are one comma-separated string; the query id 77 comes back as the last argument
		// of the completion.
		assertTrue(engine(() -> fb.requestUsersProfiles("21,22", 77)));
		String complete = GameStart.engineCall("nativeOnUsersProfilesRequestComplete(");
		// Each profile comes from its own Graph path, "21" and "22", and both are joined into one
		// completion.
		assertTrue(complete, complete.contains("\"userID\":\"21\"") && complete.contains("\"userFirstName\":\"Cy\""));
		assertTrue(complete, complete.endsWith(", 77)"));

		// "29" has no Graph answer, so the whole query fails with 803 and keeps its query id 78.
		engine(() -> fb.requestUsersProfiles("21,29", 78));
		GameStart.engineCall("nativeOnUsersProfilesRequestError(803, 78)");
	}

	@Test
	public void appRequestsOfThisAppAreListedAndRemoved() throws Exception {
		logIn("1004");
		// r2 belongs to another app and is dropped; r1 and r3 share sender 31 and are both kept.
		// Each entry becomes an array of one-key objects: user_id, type, name, id, the "client"
		// value as "data", an empty object, and kt_u when the link has it.
		GraphRequest.setGraphResponse("me/apprequests", "{\"data\":["
				+ "{\"id\":\"r1\",\"application\":{\"id\":\"facebook-app-id\"},\"from\":{\"id\":\"31\"},\"data\":\"?type=gift&name=gold&client=c1&kt_u=u1\"},"
				+ "{\"id\":\"r2\",\"application\":{\"id\":\"other-app\"},\"from\":{\"id\":\"32\"},\"data\":\"?type=gift&name=gold\"},"
				+ "{\"id\":\"r3\",\"application\":{\"id\":\"facebook-app-id\"},\"from\":{\"id\":\"31\"},\"data\":\"?type=gift&name=gold&client=c3\"}]}");
		GraphRequest.setGraphResponse("r1", "{\"id\":\"r1\"}");
		assertTrue(engine(() -> fb.queryRequests()));
		GameStart.engineCall("nativeOnQueryRequestsComplete()");
		// each request of a sender is listed
		String requests = engine(() -> fb.getRequests());
		assertEquals(requests, 2, new JSONArray(requests).length());
		assertTrue(requests, requests.contains("[{\"user_id\":\"31\"},{\"type\":\"gift\"},{\"name\":\"gold\"},{\"id\":\"r1\"},{\"data\":\"c1\"},{},{\"kt_u\":\"u1\"}]"));
		assertTrue(requests, requests.contains("[{\"user_id\":\"31\"},{\"type\":\"gift\"},{\"name\":\"gold\"},{\"id\":\"r3\"},{\"data\":\"c3\"},{},{}]"));

		HashMap<String, String> request = new HashMap<>();
		request.put("user_id", "31");
		request.put("type", "gift");
		request.put("name", "gold");
		request.put("id", "r1");
		// The request is matched by its id, and its removal is the last recorded Graph call, a
		// DELETE of "r1".
		assertTrue(engine(() -> fb.removeSocialRequest(request)));
		assertTrue(GraphRequest.getRecorded().toString(), GraphRequest.getRecorded().get(GraphRequest.getRecorded().size() - 1).startsWith("DELETE r1 "));
	}

	@Test
	public void inviteIsPostedToTheFeedAndAnErrorInTheAnswerIsReported() throws Exception {
		logIn("1005");
		// A null answer on "feed" counts as a successful post.
		GraphRequest.setGraphResponse("feed", null);
		assertTrue(engine(() -> fb.inviteFriend("41", "join me")));
		GameStart.engineCall("nativeOnInviteFriendComplete()");
		String post = GraphRequest.getRecorded().get(GraphRequest.getRecorded().size() - 1);
		assertTrue(post, post.startsWith("POST feed ") && post.contains("id=41") && post.contains("message=join me"));

		// An error object inside the answer is reported by its error_code, 4201; the path is then
		// reset to a null answer.
		GraphRequest.setGraphResponse("feed", "{\"error\":{\"error_code\":4201}}");
		engine(() -> fb.inviteFriend("41", "join me"));
		GameStart.engineCall("nativeOnInviteFriendError(4201)");
		GraphRequest.setGraphResponse("feed", null);
	}

	@Test
	public void userFriendsPermissionIsCheckedOnTheTokenAndAskedForThroughLogin() throws Exception {
		// With no one logged in, the check reports error 0.
		engine(() -> fb.checkUserFriendsPermission());
		GameStart.engineCall("nativeOnCheckUserFriendsPermissionError(0)");
		// asked without a user to log in: cancelled with no token
		engine(() -> fb.queryUserFriendsPermission());
		GameStart.engineCall("nativeOnQueryUserFriendsPermissionError(-6)");

		System.setProperty("facebook.userId", "1006");
		System.setProperty("facebook.token", "tok");
		// With a user available, asking for the permission logs in, and the check on the new token
		// then succeeds.
		assertTrue(engine(() -> fb.queryUserFriendsPermission()));
		GameStart.engineCall("nativeOnQueryUserFriendsPermissionComplete()");
		engine(() -> fb.checkUserFriendsPermission());
		GameStart.engineCall("nativeOnCheckUserFriendsPermissionComplete()");
	}

	@Test
	public void aFacebookAccountWithAnEmailNameIsRecommended() throws Exception {
		ShadowAccountManager accounts = shadowOf(AccountManager.get(game.get()));
		// Only an account of type com.facebook.auth.login whose name is an email is recommended:
		// "ann" has no email, and the Google account has the wrong type.
		accounts.addAccount(new Account("ann", "com.facebook.auth.login"));
		accounts.addAccount(new Account("ann@example.com", "com.google"));
		assertFalse(engine(() -> fb.getRecommended()));
		accounts.addAccount(new Account("ann@example.com", "com.facebook.auth.login"));
		assertTrue(engine(() -> fb.getRecommended()));
	}

	@Test
	public void launchLinksBecomeSocialRequestsOnStart() throws Exception {
		// an App Link with request_ids, launched by the Facebook app
		Bundle appLink = new Bundle();
		appLink.putString("target_url", "https://apps.facebook.com/west/?request_ids=5&action=gift&sender=55");
		// The action carries the app id, and the App Link's target_url sits in the al_applink_data
		// bundle.
		game.get().setIntent(new Intent("com.facebook.application.facebook-app-id").putExtra("al_applink_data", appLink));
		// The activity is taken through stop and restart so that its new intent is read on start.
		game.pause().stop().restart().resume();
		GameStart.run(300);
		assertEquals(2, GameStart.engineCalls().stream().filter(c -> c.equals("nativeRegisterExternLaunchNetworkFb()")).count());
		assertEquals("https://apps.facebook.com/west/?request_ids=5&action=gift&sender=55", engine(() -> fb.getTargetUrl()));
		// The social request is handed out once: the next read gives an empty array.
		assertEquals(Arrays.asList("action", "show_personal"), Arrays.asList(engine(() -> fb.getSocialRequestString())));
		assertEquals(0, engine(() -> fb.getSocialRequestString()).length);

		// a link from a friend's post, then a reward link
		game.get().setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.facebook.com/west/?action=gift&sender=55&item_id=9")));
		game.pause().stop().restart().resume();
		GameStart.run(300);
		HashMap<String, String> request = engine(() -> fb.getSocialRequest(true));
		// The query parameters of a plain VIEW link become the request map; the TreeMap only
		// orders the keys for comparison.
		assertEquals("{action=gift, item_id=9, sender=55}", new TreeMap<>(request).toString());
		game.get().setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.facebook.com/west/?reward=gold'5&rsig=ab")));
		game.pause().stop().restart().resume();
		GameStart.run(300);
		// A reward link is saved to the "links" preferences as a quoted command, with the quote
		// inside "gold'5" escaped, and it produces no social request.
		assertEquals("{ 'reward': 'gold\\'5', 'rsig': 'ab' }", GameMain.instance().getSharedPrefs().getString("links", "command", null));
		assertTrue(fb.getSocialRequest(false).isEmpty());
	}
}
