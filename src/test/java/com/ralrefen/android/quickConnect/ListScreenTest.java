/*
 * Drives the saved-contacts screen in Robolectric against the contacts provider that PhoneTest
 * registers. Each test first puts contacts, saved ids or preferences in place, then starts a fresh
 * screen, reads the laid-out rows, and clicks or long-presses the real views. Started intents and
 * dialogs are read back from Robolectric's shadows. Several tests check that the screen rebuilds
 * from the saved order after a move, after a pause and resume, or on return from another screen.
 */
package com.ralrefen.android.quickConnect;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import phone.contacts.ContactsProvider;

/** The saved-contacts screen, MyDoubleButtonList, and its rows. */
public class ListScreenTest extends PhoneTest {

	private MyDoubleButtonList list() {
		return start(MyDoubleButtonList.class, null);
	}

	/**
	 * The first screen starts with nothing saved, so only the empty view and its button show; the
	 * second starts after Zoe and Ann are saved in that order, and it lists them unsorted.
	 */
	@Test
	public void startShowsSavedContactsInSavedOrderOrTheButtonThatOpensThePicker() {
		MyDoubleButtonList empty = list();
		assertEquals(View.VISIBLE, empty.findViewById(android.R.id.empty).getVisibility());
		empty.findViewById(R.id.emptylist_btn).performClick();
		assertEquals(MyCheckBoxList.class.getName(), nextStarted().getComponent().getClassName());

		long ann = contact("Ann", null, "5550101");
		long zoe = contact("Zoe", null, "5550201");
		save(zoe, ann);
		assertEquals(asList("Zoe", "Ann"), rows(list()));
	}

	@Test
	public void callAndTextButtonsUseTheContactsNumber() throws Exception {
		// Registering a Recording under the same authority replaces the provider set up in
		// PhoneTest, and pointing contacts at it makes contact() insert into the one the app now
		// queries.
		Recording recording = Robolectric.setupContentProvider(Recording.class, ContactsContract.AUTHORITY);
		contacts = recording;
		save(contact("Ann", null, "5550101"));
		View row = row(list(), 0);
		row.findViewById(R.id.call).performClick();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550101", call.getDataString());
		row.findViewById(R.id.ok).performClick();
		Intent text = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, text.getAction());
		assertEquals("sms:5550101", text.getDataString());
		// await keeps idling the main looper, so cursors closed by work still pending when the
		// clicks return also count.
		assertTrue(await(() -> recording.cursors.stream().allMatch(Cursor::isClosed)));
	}

	/** The contacts stand-in, keeping each cursor that it hands out. */
	public static class Recording extends ContactsProvider {
		/**
		 * Copy-on-write lets the test thread stream over the list in await while a query on
		 * another thread adds to it, without a ConcurrentModificationException.
		 */
		final List<Cursor> cursors = new CopyOnWriteArrayList<Cursor>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			Cursor cursor = super.query(uri, projection, selection, args, order);
			cursors.add(cursor);
			return cursor;
		}
	}

	@Test
	public void longPressOffersTheMovesThatFitTheRowAndMovesIt() {
		long ann = contact("Ann", null, "1"), bob = contact("Bob", null, "2"), cy = contact("Cy", null, "3");
		save(ann, bob, cy);
		MyDoubleButtonList screen = list();
		// Row 0 has nothing above it, so it gets no Move up; row 2 is last, so it gets no Move
		// down; row 1 gets both.
		row(screen, 0).performLongClick();
		assertEquals(asList("Choose number", "Move down", "Remove contact"), items());
		row(screen, 2).performLongClick();
		assertEquals(asList("Choose number", "Move up", "Remove contact"), items());
		row(screen, 1).performLongClick();
		assertEquals(asList("Choose number", "Move up", "Move down", "Remove contact"), items());
		// Item 2 of the middle row's list is Move down, which swaps Bob with Cy; the screen then
		// starts itself again, and the new instance shows the new order.
		shadowOf(dialog()).clickOnItem(2);
		assertEquals(asList(ann, cy, bob), saved());
		assertEquals(asList("Ann", "Cy", "Bob"), rows(start(MyDoubleButtonList.class, nextStarted())));
	}

	@Test
	public void longPressRemovesTheOnlyContact() {
		save(contact("Ann", null, "1"));
		row(list(), 0).performLongClick();
		assertEquals(asList("Choose number", "Remove contact"), items());
		// With one row neither move is offered, so item 1 is Remove contact.
		shadowOf(dialog()).clickOnItem(1);
		assertTrue(saved().isEmpty());
	}

	@Test
	public void chosenNumberIsTheOneCalled() {
		save(contact("Ann", null, "5550101", "5550102"));
		View row = row(list(), 0);
		row.performLongClick();
		// Choose number opens a second list of Ann's numbers, each labelled by its phone type;
		// picking the work one makes the call button dial it.
		shadowOf(dialog()).clickOnItem(0);
		assertEquals(asList("Mobile - 5550101", "Work - 5550102"), items());
		shadowOf(dialog()).clickOnItem(1);
		row.findViewById(R.id.call).performClick();
		assertEquals("tel:5550102", nextStarted().getDataString());
	}

	@Test
	public void alphabeticalModeSortsByNameAndOffersNoMoves() {
		pref("organizeByAlpha", true);
		long zoe = contact("Zoe", null, "1"), ann = contact("Ann", null, "2");
		save(zoe, ann);
		MyDoubleButtonList screen = list();
		assertEquals(asList("Ann", "Zoe"), rows(screen));
		row(screen, 0).performLongClick();
		// In alphabetical mode a long press gives a message rather than a move list, and its
		// positive button still leads to Choose number.
		assertEquals(screen.getString(R.string.dbtl_lp_cannotorganizealpha), shadowOf(dialog()).getMessage());
		assertEquals("Choose number", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText());
		// The negative button removes the pressed row, Ann, so only Zoe stays saved.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(asList(zoe), saved());

		save(contact(null, null, "3"));
		// A contact saved with no name shows as an empty row and sorts ahead of Zoe.
		assertEquals(asList("", "Zoe"), rows(list()));
	}

	private static final String PHOTO = "res/drawable/call_icon.png";

	@Test
	public void rowsShowContactPhotosAtTheChosenTextSize() throws Exception {
		pref("contactTextSize", "30");
		save(contact("Ann", Files.readAllBytes(Paths.get(PHOTO)), "1"));
		View row = row(list(), 0);
		// The preference is stored as a string, and "30" comes back as the row text's size.
		assertEquals(30f, ((TextView) row.findViewById(R.id.row_entry)).getTextSize(), 0.01);
		// The photo loads after the row is shown, so the badge pixel is polled until it holds the
		// value expected from this picture.
		assertTrue(await(() -> photo(row).getBitmap().getPixel(30, 30) == 0xFF43A047));

		pref("contactPhotoPref", false);
		// With photos turned off the row has no badge view at all, rather than a hidden one.
		assertNull(row(list(), 0).findViewById(R.id.contact_image));
	}

	@Test
	public void flingStopsPhotoFetchingAndIdleFetchesTheMissingOnes() throws Exception {
		save(contact("Ann", Files.readAllBytes(Paths.get(PHOTO)), "1"));
		ActivityController<MyDoubleButtonList> controller = Robolectric.buildActivity(MyDoubleButtonList.class).create();
		AbsListView list = controller.get().getListView();
		AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
		// The list is put in the fling state before the screen resumes, so its rows are built
		// while it is flinging.
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		controller.start().resume().visible();
		View row = row(controller.get(), 0);
		Thread.sleep(300);
		idle();
		// Even after a pause and a drained looper the badge still holds its earlier picture, so
		// nothing was fetched during the fling.
		assertEquals(0xFF8FA3B8, photo(row).getBitmap().getPixel(30, 30));
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(await(() -> photo(row).getBitmap().getPixel(30, 30) == 0xFF43A047));
	}

	@Test
	public void lightAndDarkThemes() {
		save(contact("Ann", null, "1"));
		MyDoubleButtonList dark = list();
		// Without useLightBackground the list and the row text take the dark theme's colours; with
		// it, they take the light theme's.
		assertEquals(0x00888888, ((ColorDrawable) dark.getListView().getBackground()).getColor());
		assertEquals(0xFFFFFFFF, ((TextView) row(dark, 0).findViewById(R.id.row_entry)).getCurrentTextColor());
		pref("useLightBackground", true);
		MyDoubleButtonList light = list();
		assertEquals(0xFFFFFFFF, ((ColorDrawable) light.getListView().getBackground()).getColor());
		assertEquals(0xFF222222, ((TextView) row(light, 0).findViewById(R.id.row_entry)).getCurrentTextColor());
	}

	@Test
	public void settingsOpenFromTheMenuAndApplyOnReturn() {
		save(contact("Zoe", null, "1"), contact("Ann", null, "2"));
		ActivityController<MyDoubleButtonList> controller = Robolectric.buildActivity(MyDoubleButtonList.class).setup();
		shadowOf(controller.get()).clickMenuItem(R.id.menu_pref);
		EditPreferences settings = start(EditPreferences.class, nextStarted());
		((android.preference.CheckBoxPreference) settings.findPreference("organizeByAlpha")).setChecked(true);
		controller.pause().resume();
		idle();
		assertEquals(asList("Ann", "Zoe"), rows(controller.get()));
	}

	@Test
	public void helpShowsTheHelpTextsAndCopyright() {
		MyDoubleButtonList screen = list();
		shadowOf(screen).clickMenuItem(R.id.menu_help);
		assertEquals("Help", shadowOf(dialog()).getTitle());
		String message = shadowOf(dialog()).getMessage().toString();
		assertTrue(message.startsWith(screen.getString(R.string.helpmessage)));
		assertTrue(message.contains(screen.getString(R.string.helpmessage4)));
		assertTrue(message.contains(screen.getString(R.string.copyright)));
	}

	@Test
	public void getProOpensTheStoreSearch() {
		shadowOf(list()).clickMenuItem(R.id.menu_pro);
		// The Get Pro menu item asks first, and its positive button opens the store search for the
		// Pro package.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent store = nextStarted();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://search?q=pname:com.ralrefen.android.quickConnectPro", store.getDataString());
	}

	@Test
	public void addContactsOpensThePickerAndReloadsOnReturn() {
		ActivityController<MyDoubleButtonList> controller = Robolectric.buildActivity(MyDoubleButtonList.class).setup();
		shadowOf(controller.get()).clickMenuItem(R.id.menu_add);
		assertEquals(MyCheckBoxList.class.getName(), nextStarted().getComponent().getClassName());
		save(contact("Ann", null, "1"));
		// Saving while the picker is in front, then pausing and resuming, makes the list reload
		// from the database.
		controller.pause().resume();
		idle();
		assertEquals(asList("Ann"), rows(controller.get()));
	}
}
