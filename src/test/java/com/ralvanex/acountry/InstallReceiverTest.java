/*
 * Checks how install-referrer broadcasts are parsed and stored: the receiver keeps only expected,
 * well-formed key=value pairs from the URL-encoded referrer extra, and the game later reads them
 * once through PlatformUI.getInstallReferrer.
 */
package com.ralvanex.acountry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.ralvanex.west3dint.AWest3DInt;
import com.ralvanex.west3dint.GameStart;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {

	private static Intent referrer(String action, String referrer) throws Exception {
		Intent intent = new Intent(action);
		if (referrer != null)
			intent.putExtra("referrer", URLEncoder.encode(referrer, "UTF-8"));
		return intent;
	}

	@Test
	public void theInstallReferrerReachesTheEngineOnce() throws Exception {
		ActivityController<AWest3DInt> game = GameStart.start();
		try {
			game.get().sendBroadcast(referrer("com.android.vending.INSTALL_REFERRER",
					"utm_source=google&utm_medium=cpc&utm_campaign=spring sale"));
			// Gives the game time to handle the broadcast before the result is read.
			GameStart.run(100);

			PlatformUI platform = game.get().getPlatformUI();
			assertEquals(new HashSet<>(Arrays.asList("utm_source=google", "utm_medium=cpc", "utm_campaign=spring sale")),
					new HashSet<>(Arrays.asList(platform.getInstallReferrer().split(";"))));
			// A second read gives an empty string, so the referrer is handed over only once.
			assertEquals("", platform.getInstallReferrer());
		} finally {
			GameStart.stop(game);
		}
	}

	@Test
	public void onlyWellFormedExpectedParamsOfAReferrerIntentAreStored() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		InstallReceiver receiver = new InstallReceiver();
		receiver.onReceive(context, referrer("other.ACTION", "utm_source=other"));
		receiver.onReceive(context, referrer("com.android.vending.INSTALL_REFERRER", null));
		assertTrue(InstallReceiver.retrieveReferralParams(context).isEmpty());

		receiver.onReceive(context, referrer("com.android.vending.INSTALL_REFERRER",
				"utm_source=a=b&utm_medium&reward=10&unknown=1&rsig=s"));
		Map<String, String> expected = new HashMap<>();
		expected.put("reward", "10");
		expected.put("rsig", "s");
		assertEquals(expected, InstallReceiver.retrieveReferralParams(context));
	}
}
