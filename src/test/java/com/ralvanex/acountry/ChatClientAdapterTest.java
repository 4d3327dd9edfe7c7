package com.ralvanex.acountry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvanex.west3dint.AWest3DInt;
import com.ralvanex.west3dint.GameStart;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChatClientAdapterTest {

	private ActivityController<AWest3DInt> game;
	private ChatClientAdapter chat;
	/**
	 * Index into the recorded engine calls up to which earlier steps have been checked.
	 */
	private int seen;

	@Before
	public void setUp() throws InterruptedException {
		game = GameStart.start();
		chat = GameMain.instance().getChatClientAdapter();
	}

	@After
	public void tearDown() throws InterruptedException {
		chat.disconnect(); // the engine's login flag ends with the connection
		// Lets the disconnect reach the engine before the activity is stopped.
		GameStart.run(300);
		GameStart.stop(game);
	}

	/** The engine calls since the last look, after the chat events have reached the game thread. */
	private List<String> newCalls() throws InterruptedException {
		GameStart.run(300);
		List<String> calls = GameStart.engineCalls();
		// A view of the recorded calls past seen; moving seen forward means the next look starts
		// after these.
		List<String> fresh = calls.subList(seen, calls.size());
		seen = calls.size();
		return fresh;
	}

	@Test
	public void theEngineChatsThroughTheServer() throws InterruptedException {
		// Connection completion is checked both as the engine callback and as the adapter's own
		// state.
		chat.connect("127.0.0.1", 9933);
		assertTrue(newCalls().contains("handleConnectionCompleted()"));
		assertTrue(chat.isConnectionCompleted());

		long before = System.currentTimeMillis();
		chat.login("bob", "pw", "West");
		List<String> calls = newCalls();
		// Exactly one login callback, with the call list as the failure message.
		assertEquals(calls.toString(), 1, calls.stream().filter(c -> c.startsWith("handleLoginCompleted(")).count());
		String login = calls.stream().filter(c -> c.startsWith("handleLoginCompleted(")).findFirst().get();
		// The callback text ends in "(<time>)", so the number is read between the first '(' and
		// the last character.
		long serverTime = Long.parseLong(login.substring(login.indexOf('(') + 1, login.length() - 1));
		// The server time must fall between the local clock before login and after the callback,
		// so it is taken as milliseconds.
		assertTrue(login, serverTime >= before && serverTime <= System.currentTimeMillis());

		// The timestamp suffix gives each run a fresh room name.
		String room = "lobby-" + before;
		chat.createChat(room);
		// Creating a room reports the join with two empty strings.
		assertTrue(newCalls().contains("handleChatJoinCompleted(\"\", \"\")"));
		chat.sendMessage("hello");
		assertTrue(newCalls().contains("handleMessageReceived(\"bob\", \"hello\")"));
		chat.joinChat(room, "");
		// Joining the same room after a message was sent reports "hello" in both fields.
		assertTrue(newCalls().contains("handleChatJoinCompleted(\"hello\", \"hello\")"));
		assertTrue(chat.getRoomId() != 0);

		// The command name sent comes back in the engine callback.
		chat.sendExtensionRequest("getTop", new SFSObject());
		assertTrue(newCalls().contains("handleCommandMessageReceived(\"getTop\")"));

		chat.logout();
		chat.disconnect();
		assertTrue(newCalls().contains("handleConnectionLost()"));
		assertFalse(chat.isConnectionCompleted());
	}

	@Test
	public void failedConnectionUnknownRoomAndASecondLoginGoNoFurther() throws InterruptedException {
		// An empty host fails at once and leaves the adapter unconnected.
		chat.connect("", 9933);
		assertTrue(newCalls().contains("handleConnectionFailed()"));
		assertFalse(chat.isConnectionCompleted());

		chat.connect("127.0.0.1", 9933);
		// Drops the connection callbacks so the next look holds only the login.
		newCalls();
		chat.login("ann", "pw", "West");
		assertTrue(newCalls().stream().anyMatch(c -> c.startsWith("handleLoginCompleted(")));
		chat.joinChat("nowhere", "");
		// The failure text names the missing room.
		assertTrue(newCalls().contains("handleChatJoinFailed(\"Room not found: nowhere\")"));
		assertFalse(chat.isChatJoinCompleted());

		// while the engine counts the user as logged in, another login sends nothing
		chat.login_with_token("ann", "token", "West");
		List<String> calls = newCalls();
		// Only the absence of a failed login is checked, not the absence of every callback.
		assertFalse(calls.toString(), calls.contains("handleLoginFailed()"));
	}
}
