/*
 * Checks the rules beneath the screens directly: DBLayer's ordinals, the picker's id lookup, both
 * row types' compareTo and the null check, and the photo badge's width for each screen density.
 * Most tests call the classes themselves; only the last one starts the list screen.
 */
package com.ralrefen.android.quickConnect;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules under the screens: saved order, id lookup, sorting, the null check and photo size. */
public class RulesTest extends PhoneTest {

	/** Each saved person id followed by its ordinal, in saved order. */
	private static List<Long> ordinals(DBLayer dbl) {
		List<Long> rows = new ArrayList<Long>();
		Cursor c = dbl.fetchAllContacts();
		while (c.moveToNext()) {
			// Columns 1 and 2 of the cursor hold the person id and the ordinal.
			rows.add(c.getLong(1));
			rows.add(c.getLong(2));
		}
		c.close();
		return rows;
	}

	@Test
	public void ordinalsStaySequentialThroughAddRemoveAndChangeOrder() {
		DBLayer dbl = db();
		dbl.addContact(7, null);
		dbl.addContact(8, null);
		dbl.addContact(9, null);
		dbl.addContact(10, null);
		// Ordinals start at 1 and follow the order of adding.
		assertEquals(asList(7L, 1L, 8L, 2L, 9L, 3L, 10L, 4L), ordinals(dbl));
		dbl.removeContact(8);
		// Removing 8, which had ordinal 2, moves each later contact up by one: 9 to 2 and 10 to 3.
		assertEquals(asList(7L, 1L, 9L, 2L, 10L, 3L), ordinals(dbl));
		dbl.changeOrder("10", true);
		// true moves 10 up, swapping ordinals with 9 above it.
		assertEquals(asList(7L, 1L, 10L, 2L, 9L, 3L), ordinals(dbl));
		dbl.changeOrder("7", false);
		// false moves 7 down, swapping it with 10.
		assertEquals(asList(10L, 1L, 7L, 2L, 9L, 3L), ordinals(dbl));
		dbl.addContact(11, null);
		// A new contact gets one more than the current count, so no gap or duplicate appears.
		assertEquals(asList(10L, 1L, 7L, 2L, 9L, 3L, 11L, 4L), ordinals(dbl));
		dbl.close();
	}

	@Test
	public void personInListFindsAnyMatchAndNothingInAnEmptyList() {
		// The picker is built without a lifecycle, and personInList needs none.
		MyCheckBoxList picker = new MyCheckBoxList();
		assertTrue(picker.personInList("3", new String[] { "3", "4" }));
		assertTrue(picker.personInList("4", new String[] { "3", "4" }));
		assertFalse(picker.personInList("5", new String[] { "3", "4" }));
		assertFalse(picker.personInList("3", new String[0]));
	}

	@Test
	public void compareToOrdersByNameWithANamelessContactFirst() {
		Uri uri = Uri.parse("content://com.android.contacts/contacts/1");
		assertTrue(new DoubleButtonText("Ann", null, 1L, uri).compareTo(new DoubleButtonText("Bob", null, 2L, uri)) < 0);
		assertTrue(new DoubleButtonText(null, null, 1L, uri).compareTo(new DoubleButtonText("Bob", null, 2L, uri)) < 0);
		assertTrue(new DoubleButtonText("Bob", null, 2L, uri).compareTo(new DoubleButtonText(null, null, 1L, uri)) > 0);
		// In DoubleButtonText a missing name sorts before any name and two missing names compare
		// equal; CheckBoxifiedText instead throws on a missing name.
		assertEquals(0, new DoubleButtonText(null, null, 1L, uri).compareTo(new DoubleButtonText(null, null, 2L, uri)));
		assertTrue(new CheckBoxifiedText("Ann", false, 1).compareTo(new CheckBoxifiedText("Bob", false, 2)) < 0);
		assertThrows(IllegalArgumentException.class,
				() -> new CheckBoxifiedText(null, false, 1).compareTo(new CheckBoxifiedText("Bob", false, 2)));
	}

	@Test
	public void isNullOnlyWhenNameIdAndNumberAreAllMissing() {
		Uri uri = Uri.parse("content://com.android.contacts/contacts/1");
		assertTrue(new DoubleButtonText(null, null, null, uri).IsNull());
		assertFalse(new DoubleButtonText("Ann", null, null, uri).IsNull());
		assertFalse(new DoubleButtonText(null, null, 1L, uri).IsNull());
		assertFalse(new DoubleButtonText(null, "1", null, uri).IsNull());
	}

	@Test
	public void photoSizeFollowsTheDensityBands() {
		save(contact("Ann", null, "1"));
		String[] qualifiers = { "mdpi", "hdpi", "xhdpi", "xxhdpi" };
		int[] sizes = { 60, 88, 165, 357 };
		for (int i = 0; i < qualifiers.length; i++) {
			// The qualifiers are set before each screen starts, so its photo is sized for that
			// density; the assertion message names the qualifier.
			RuntimeEnvironment.setQualifiers(qualifiers[i]);
			View row = row(start(MyDoubleButtonList.class, null), 0);
			assertEquals(qualifiers[i], sizes[i], photo(row).getBitmap().getWidth());
		}
	}
}
