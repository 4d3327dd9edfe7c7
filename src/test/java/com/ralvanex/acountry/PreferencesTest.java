/*
 * Checks that Preferences stores ints, strings, booleans and longs under a tag plus a key, that a
 * second instance on the same Context reads them back, and that getters return their defaults for
 * missing keys or values stored under another type.
 */
package com.ralvanex.acountry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	@Test
	public void valuesSetUnderTagAndKeyAreReadBackByANewInstance() {
		Context context = RuntimeEnvironment.getApplication();
		Preferences prefs = new Preferences(context);
		// setInt reports success with true.
		assertTrue(prefs.setInt("Application", "SilentPushMode", 0));
		prefs.setString("Application", "Name", "west");
		prefs.setBool("Other", "Name", true);

		// A new instance reads the same values, so stored values outlive the instance that wrote
		// them.
		Preferences again = new Preferences(context);
		assertEquals(0, again.getInt("Application", "SilentPushMode", 1));
		assertEquals("west", again.getString("Application", "Name", null));
		assertTrue(again.getBool("Other", "Name", false));
		assertTrue(again.contains("Application", "Name"));
		// contains is scoped to the tag: a key set under "Application" is not found under "Other".
		assertFalse(again.contains("Other", "SilentPushMode"));
	}

	@Test
	public void gettersFallBackToTheirDefault() {
		Preferences prefs = new Preferences(RuntimeEnvironment.getApplication());
		assertEquals(7, prefs.getInt("Never", "Set", 7));
		assertEquals(9L, prefs.getLong("Never", "Set", 9L));

		// a value stored under another type gives the default, not an exception
		prefs.setInt("Typed", "Key", 3);
		// Reading an int as a string or a long returns the given default.
		assertEquals("def", prefs.getString("Typed", "Key", "def"));
		assertEquals(5L, prefs.getLong("Typed", "Key", 5L));
	}
}
