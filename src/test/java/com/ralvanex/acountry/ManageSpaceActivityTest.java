/*
 * Checks the cache clearing of the manage-space screen: every file under the cache directory is
 * deleted while its folders remain, and the files directory is left alone. The confirmation dialog
 * is answered first with the negative button, which must change nothing, then with the positive
 * one.
 */
package com.ralvanex.acountry;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.ralvanex.west3dint.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ManageSpaceActivityTest {

	@Test
	public void clearingTheCacheDeletesItsFilesAndKeepsFolders() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File folder = new File(app.getCacheDir(), "textures");
		File document = new File(app.getFilesDir(), "documents/save.dat");
		folder.mkdirs();
		document.getParentFile().mkdirs();
		File[] cached = { new File(app.getCacheDir(), "index.dat"), new File(folder, "t1.pvr") };
		for (File f : new File[] { cached[0], cached[1], document })
			new FileOutputStream(f).close();

		ManageSpaceActivity screen = Robolectric.buildActivity(ManageSpaceActivity.class).setup().get();
		for (int button : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
			// Checked at the top of each round, so on the second round it proves the negative
			// button deleted nothing.
			assertTrue(cached[0].exists() && cached[1].exists());
			screen.findViewById(R.id.manageSpaceClearCache).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
			// Drains the main looper so anything the button posted has run before the next round
			// or the final checks.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(cached[0].exists() || cached[1].exists());
		assertTrue(folder.isDirectory());
		assertTrue(document.exists());
	}
}
