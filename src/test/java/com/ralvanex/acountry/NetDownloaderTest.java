package com.ralvanex.acountry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;

import com.ralvanex.west3dint.AWest3DInt;
import com.ralvanex.west3dint.GameStart;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetDownloaderTest {

	private HttpServer server;
	/**
	 * Synchronized because the server's handler thread adds to it while the test thread reads it.
	 */
	private final List<String> received = Collections.synchronizedList(new ArrayList<>());
	private ActivityController<AWest3DInt> game;

	@Before
	public void setUp() throws Exception {
		// a local server: /ok answers 200 "hello", anything else 404 "gone"; it notes what it got
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Records method, URI, Content-Type and body of every request; the length given to
		// sendResponseHeaders matches the body, 5 bytes for hello and 4 for gone.
		server.createContext("/", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes());
			received.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " "
					+ ex.getRequestHeaders().getFirst("Content-Type") + " " + body);
			byte[] out = (ex.getRequestURI().getPath().equals("/ok") ? "hello" : "gone").getBytes();
			ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/ok") ? 200 : 404, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		game = GameStart.start();
	}

	@After
	public void tearDown() throws InterruptedException {
		server.stop(0);
		GameStart.stop(game);
	}

	private String url(String path) {
		// The server was bound to port 0, so the real port is read back from its address.
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Test
	public void requestsReachTheServerAndTheirResultsReachTheEngine() throws InterruptedException {
		NetDownloader net = new NetDownloader(game.get());
		// Passing false makes the call finish before it returns: its result, id 1 with a 5-byte
		// body and status 200, is already recorded on the next line.
		net.sendHttpRequest(1, url("/ok?a=1"), "GET", new byte[0], false, "", 5);
		assertTrue(GameStart.engineCalls().contains("onHttpRequestExecute(1, 5, 200)"));

		net.sendHttpRequest(2, url("/ok"), "post", "k=v".getBytes(), true, "", 0);
		net.sendHttpRequest(3, url("/ok"), "Post", new byte[] {1, 2, 3}, true, "application/octet-stream", 0);
		// Requests passing true are still in flight right after the calls, so both count as
		// active; the loop pumps the game for up to 100 × 50 ms until none is left.
		assertEquals(2, net.getActiveRequestsCount());
		for (int i = 0; i < 100 && net.getActiveRequestsCount() > 0; i++)
			GameStart.run(50);
		assertEquals(0, net.getActiveRequestsCount());
		List<String> calls = GameStart.engineCalls();
		assertTrue(calls.toString(), calls.contains("onHttpRequestExecute(2, 5, 200)"));
		assertTrue(calls.contains("onHttpRequestExecute(3, 5, 200)"));
		// The method is sent upper-cased whatever its case in the call; a GET carries no
		// Content-Type, hence null, and an empty body.
		assertEquals("GET /ok?a=1 null ", received.get(0));
		// An empty content type on a POST falls back to application/x-www-form-urlencoded, while a
		// given one is sent as is.
		assertEquals("POST /ok application/x-www-form-urlencoded k=v", received.get(1));
		assertEquals("POST /ok application/octet-stream \1\2\3", received.get(2));
	}

	@Test
	public void failuresGiveTheStatusOrZeroWithoutABody() throws Exception {
		NetDownloader net = new NetDownloader(game.get());
		net.sendHttpRequest(4, url("/missing"), "get", new byte[0], false, "", 0);

		// Binding port 0 and closing the socket gives a port nothing listens on, so request 5
		// fails to connect.
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		net.sendHttpRequest(5, "http://127.0.0.1:" + closedPort + "/ok", "get", new byte[0], false, "", 2);
		net.sendHttpRequest(6, url("/ok"), "put", new byte[0], false, "", 0);

		List<String> calls = GameStart.engineCalls();
		assertTrue(calls.toString(), calls.contains("onHttpRequestExecute(4, 4, 404)"));
		// A refused connection and an unsupported method both report null for the body and 0 for
		// the status.
		assertTrue(calls.contains("onHttpRequestExecute(5, null, 0)"));
		assertTrue(calls.contains("onHttpRequestExecute(6, null, 0)"));
		// Only request 4 reached the server, so the PUT was never sent.
		assertEquals(1, received.size());
	}

	@Test
	public void onlyAConnectedWifiOrMobileNetworkCountsAsAvailable() {
		ConnectivityManager cm = (ConnectivityManager) game.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetDownloader net = new NetDownloader(game.get());
		int[][] cases = { // type, connected, expected
				{ConnectivityManager.TYPE_WIFI, 1, NetDownloader.NET_INTERFACE_WIFI},
				{ConnectivityManager.TYPE_MOBILE, 1, NetDownloader.NET_INTERFACE_WWAN},
				{ConnectivityManager.TYPE_ETHERNET, 1, NetDownloader.NET_INTERFACE_NONE},
				{ConnectivityManager.TYPE_WIFI, 0, NetDownloader.NET_INTERFACE_NONE}};
		for (int[] c : cases) {
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(c[1] == 1 ? DetailedState.CONNECTED
					: DetailedState.DISCONNECTED, c[0], 0, true, c[1] == 1));
			// The host argument does not change the answer here: only a connected wifi or mobile
			// network yields an interface, while ethernet or a disconnected network yields none.
			assertEquals(c[2], net.isHostAvailable("ignored"));
		}
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(NetDownloader.NET_INTERFACE_NONE, net.isHostAvailable("ignored"));
	}
}
