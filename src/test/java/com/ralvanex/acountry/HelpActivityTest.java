/*
 * Drives the help screen under Robolectric: every test builds it with a page address, a header
 * title and a clear-cache flag, then checks the embedded web view, the header buttons and the file
 * chooser offered by its chrome client. The support button's visibility depends on whether the
 * package manager can resolve a mailto: send intent, so the first test opens the screen once
 * before and once after registering a mail app. Engine calls are read back through
 * GameStart.engineCalls.
 */
package com.ralvanex.acountry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralvanex.west3dint.GameStart;
import com.ralvanex.west3dint.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
	private static final String URL = "https://help.example/faq";

	@Before
	public void loadEngine() throws ClassNotFoundException {
		// Forces static initialization of the game activity class before each test; Class.forName
		// throws ClassNotFoundException if it cannot be loaded, which fails the test early.
		Class.forName("com.ralvanex.west3dint.AWest3DInt");
	}

	private static HelpActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class)
				.putExtra(HelpActivity.HELP_DATA_URL, URL).putExtra(HelpActivity.HELP_DATA_STRING_HELP, "Help")
				.putExtra(HelpActivity.HELP_DATA_CLEAR_CACHE, true);
		// setup() runs the activity through create, start, resume and visible, so the page is
		// loaded and the header filled in by the time the caller gets it.
		return Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
	}

	@Test
	public void pageTitleCloseAndSupportEmail() {
		// Nothing resolves ACTION_SENDTO with a mailto: address yet, so the support button is
		// hidden.
		assertEquals(View.GONE, open().findViewById(R.id.header_right_group).getVisibility());

		Context app = RuntimeEnvironment.getApplication();
		ResolveInfo mailApp = new ResolveInfo();
		mailApp.activityInfo = new ActivityInfo();
		mailApp.activityInfo.packageName = "com.example.mail";
		mailApp.activityInfo.name = "com.example.mail.Compose";
		// A resolver registered for exactly this intent is enough for the next screen to show the
		// support button.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
		HelpActivity help = open();
		WebView web = help.findViewById(R.id.help_dlg_web_view);
		assertEquals(URL, shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).wasClearCacheCalled());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertEquals("Help", ((TextView) help.findViewById(R.id.header_title)).getText().toString());

		View support = help.findViewById(R.id.header_right_group);
		assertEquals(View.VISIBLE, support.getVisibility());
		// The tap is checked through the engine call it records, not through a started activity.
		support.performClick();
		assertTrue(GameStart.engineCalls().contains("nativeSendSupportEmail()"));
		help.findViewById(R.id.header_left_group).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void aNewFileChooserAnswersThePendingOneWithNothing() {
		HelpActivity help = open();
		WebView web = help.findViewById(R.id.help_dlg_web_view);
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
			public int getMode() { return MODE_OPEN; }
			public String[] getAcceptTypes() { return new String[] { "image/*" }; }
			public boolean isCaptureEnabled() { return false; }
			public CharSequence getTitle() { return null; }
			public String getFilenameHint() { return null; }
			public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
		};
		List<Uri[]> first = new ArrayList<>();
		// The callback collects whatever the chooser answers; true means the screen took over the
		// request and started a picker for result with its own request code.
		assertTrue(chrome.onShowFileChooser(web, first::add, params));
		ShadowActivity.IntentForResult pick = shadowOf(help).getNextStartedActivityForResult();
		assertEquals(HelpActivity.REQUEST_SELECT_FILE, pick.requestCode);
		assertEquals("image/*", pick.intent.getType());
		assertTrue(first.isEmpty());

		// (the picked result itself goes through FileChooserParams.parseResult, which needs the
		// device's WebView provider)
		assertTrue(chrome.onShowFileChooser(web, v -> { }, params));
		assertEquals(1, first.size());
		assertNull(first.get(0));
	}
}
