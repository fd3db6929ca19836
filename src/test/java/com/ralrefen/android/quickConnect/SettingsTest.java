/*
 * Opens the settings screen and clicks its two store entries, first with any activity allowed to
 * start and then with Robolectric refusing the ones that nothing resolves.
 */
package com.ralrefen.android.quickConnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The settings screen's two store entries. */
public class SettingsTest extends PhoneTest {

	private static void click(EditPreferences settings, String key) {
		ListView list = settings.getListView();
		// The preference's order is used as its list position.
		int position = settings.getPreferenceScreen().findPreference(key).getOrder();
		list.performItemClick(null, position, position);
	}

	@Test
	public void storeEntriesOpenTheStoreOrSayThatNoneIsThere() {
		EditPreferences settings = start(EditPreferences.class, null);
		click(settings, "viewApps");
		Intent store = nextStarted();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://search?q=pub:\"Example Publisher\"", store.getDataString());
		assertTrue(settings.isFinishing());

		// With this set, Robolectric throws for an intent that no activity handles, and upgradeNow
		// answers with an error dialog.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		settings = start(EditPreferences.class, null);
		click(settings, "upgradeNow");
		assertEquals("Market Access Error", shadowOf(dialog()).getTitle());
	}
}
