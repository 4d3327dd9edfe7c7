/*
 * Checks the order of engine calls in a normal start and stop. Each expected call is searched for
 * from the index of the one before it, so a missing or out-of-order call fails with the full call
 * list.
 */
package com.ralvanex.west3dint;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

	/**
	 * Returns the first match at or after from, so a search that starts at the last index can
	 * match that same entry again.
	 */
	private static int indexOf(List<String> calls, String prefix, int from) {
		for (int i = from; i < calls.size(); i++)
			if (calls.get(i).startsWith(prefix))
				return i;
		throw new AssertionError(prefix + " did not reach the engine after call " + from + ": " + calls);
	}

	@Test
	public void theGameStartsAndRenders() throws InterruptedException {
		ActivityController<AWest3DInt> game = GameStart.start();
		List<String> calls = GameStart.engineCalls();
		Context app = RuntimeEnvironment.getApplication();

		int at = indexOf(calls, "nativeCreate()", 0);
		at = indexOf(calls, "nativeSetPaths(", at);
		String paths = calls.get(at);
		// Both folders must appear in double quotes: the documents folder under the files dir, and
		// the cache dir.
		assertTrue(paths, paths.contains("\"" + app.getFilesDir().getPath() + "/documents\""));
		assertTrue(paths, paths.contains("\"" + app.getCacheDir().getPath() + "\""));
		at = indexOf(calls, "nativeSetPlatformInfo(\"android\"", at);
		at = indexOf(calls, "nativeInit()", at);
		View view = game.get().getCountryView();
		// This index is not kept, so GL init only has to come after nativeInit and may fall before
		// or after nativeOnStart and nativeOnResume.
		indexOf(calls, "nativeOnGLInit(" + view.getWidth() + ", " + view.getHeight() + ")", at);
		at = indexOf(calls, "nativeOnStart()", at);
		at = indexOf(calls, "nativeOnResume()", at);
		indexOf(calls, "nativeGLRender()", at);

		GameStart.stop(game);
		calls = GameStart.engineCalls();
		// Searches the whole log again from index 0, and nativeDestroy must come after
		// nativeOnGLDeinit.
		indexOf(calls, "nativeDestroy()", indexOf(calls, "nativeOnGLDeinit()", 0));
	}
}
