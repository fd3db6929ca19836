/*
 * Drives the contact picker, whose rows list contacts that have a phone number, in name order,
 * with a box ticked for each saved one. It also checks how both screens handle their ad request.
 * Taps go through the list's item click, and the saved table is read back after each tap to
 * confirm the change.
 */
package com.ralrefen.android.quickConnect;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import phone.contacts.ContactsProvider;

/** The contact picker, MyCheckBoxList, and the ad banner on both screens. */
public class PickerTest extends PhoneTest {

	private MyCheckBoxList picker() {
		return start(MyCheckBoxList.class, null);
	}

	private static boolean checked(MyCheckBoxList picker, int position) {
		return ((CheckBox) row(picker, position).findViewById(R.id.check)).isChecked();
	}

	/**
	 * Clicking through the ListView runs the picker's item click handler, not the box's own
	 * listener.
	 */
	private static void tap(MyCheckBoxList picker, int position) {
		ListView list = picker.getListView();
		View row = row(picker, position);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	@Test
	public void pickerListsContactsWithNumbersAndTapsSaveOrRemoveThem() {
		long bob = contact("Bob", null, "1");
		long amy = contact("Amy", null, "2", "3");
		// Nobody has no phone row, so the picker leaves it out.
		contact("Nobody", null);
		save(bob);
		MyCheckBoxList picker = picker();
		assertEquals(asList("Amy", "Bob"), rows(picker));
		assertFalse(checked(picker, 0));
		assertTrue(checked(picker, 1));

		tap(picker, 0);
		assertTrue(checked(picker, 0));
		// A newly ticked contact is saved after those already saved.
		assertEquals(asList(bob, amy), saved());
		tap(picker, 1);
		assertFalse(checked(picker, 1));
		assertEquals(asList(amy), saved());

		// This replaces the provider for the rest of the test; a query that yields no cursor
		// leaves the picker with no rows.
		Robolectric.setupContentProvider(NoAnswer.class, ContactsContract.AUTHORITY);
		assertEquals(0, picker().getListView().getCount());
	}

	/** A contacts provider whose queries give no cursor. */
	public static class NoAnswer extends ContactsProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}
	}

	@Test
	public void typedTextNarrowsTheRowsToNamesThatBeginWithIt() throws Exception {
		contact("Abe", null, "1");
		contact("bob", null, "2");
		contact("Bea", null, "3");
		ListView list = picker().getListView();
		list.setFilterText("B");
		// Filtering runs off the main thread, so the count is polled; "B" matches bob and Bea with
		// case ignored, but not Abe.
		assertTrue(await(() -> list.getCount() == 2));
		list.clearTextFilter();
		assertTrue(await(() -> list.getCount() == 3));
	}

	@Test
	public void clearAllConfirmsRemovesEverySavedContactAndReloadsUnchecked() {
		save(contact("Amy", null, "1"));
		MyCheckBoxList picker = picker();
		// Menu item 1 opens a confirmation; its positive button clears the table and restarts the
		// picker.
		shadowOf(picker).clickMenuItem(1);
		assertEquals(picker.getString(R.string.clearall_dialogtitle), shadowOf(dialog()).getTitle());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(saved().isEmpty());
		Intent reload = nextStarted();
		assertEquals(MyCheckBoxList.class.getName(), reload.getComponent().getClassName());
		assertFalse(checked(start(MyCheckBoxList.class, reload), 0));
	}

	@Test
	public void backShowsTheNewSelection() {
		contact("Amy", null, "1");
		MyCheckBoxList picker = picker();
		tap(picker, 0);
		shadowOf(picker).clickMenuItem(0);
		Intent back = nextStarted();
		// Equality means CLEAR_TOP is the only flag set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
		assertEquals(asList("Amy"), rows(start(MyDoubleButtonList.class, back)));
	}

	@Test
	public void bothScreensAskForAnAdAndOnlyLogTheFailure() {
		picker();
		start(MyDoubleButtonList.class, null);
		for (String screen : new String[] { "MyCheckBoxList", "MyDoubleButtonList" })
			assertTrue(ShadowLog.getLogsForTag(screen).get(0).msg.contains("no ad available"));
	}
}
