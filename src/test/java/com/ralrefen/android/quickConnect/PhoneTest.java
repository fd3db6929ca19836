/*
 * Base for the Robolectric tests. Each test gets a freshly registered contacts provider. The
 * helpers put contacts, saved ids or preferences in place, start screens and drain the main
 * looper, and read back rows, dialogs, started intents and the saved-contacts table. The setup
 * helpers must run before the screen under test starts, since start() builds and idles it straight
 * away.
 */
package com.ralrefen.android.quickConnect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import phone.contacts.ContactsProvider;

/** Puts contacts on the phone (the contacts stand-in) and reads what the screens show. */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {
	/**
	 * Subclasses may replace it with another provider registered under the same authority;
	 * contact() inserts into whichever provider it holds.
	 */
	protected ContactsProvider contacts;

	@Before
	public void registerContacts() {
		contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
	}

	/** A contact on the phone; its numbers are mobile, then work. */
	protected long contact(String name, byte[] photo, String... numbers) {
		ContentValues values = new ContentValues();
		values.put(Contacts.DISPLAY_NAME, name);
		// A null name or photo is stored as SQL null.
		values.put(Contacts.Photo.PHOTO, photo);
		// insert returns the new row's URI, and its last segment is the id that the phone rows use
		// and that this method returns.
		long id = Long.parseLong(contacts.insert(Contacts.CONTENT_URI, values).getLastPathSegment());
		for (int i = 0; i < numbers.length; i++) {
			values = new ContentValues();
			values.put(Phone.CONTACT_ID, id);
			values.put(Phone.NUMBER, numbers[i]);
			values.put(Phone.TYPE, i == 0 ? Phone.TYPE_MOBILE : Phone.TYPE_WORK);
			contacts.insert(Phone.CONTENT_URI, values);
		}
		return id;
	}

	protected static DBLayer db() {
		// open() returns the same DBLayer, so callers can chain it, and they must close it.
		return new DBLayer(RuntimeEnvironment.getApplication()).open();
	}

	protected static void save(long... ids) {
		DBLayer dbl = db();
		// Ids are added in argument order, which becomes their saved order.
		for (long id : ids)
			dbl.addContact(id, null);
		dbl.close();
	}

	/** The saved person ids, in saved order. */
	protected static List<Long> saved() {
		List<Long> ids = new ArrayList<Long>();
		DBLayer dbl = db();
		Cursor c = dbl.fetchAllContacts();
		while (c.moveToNext())
			ids.add(c.getLong(c.getColumnIndex(DBLayer.KEY_PERSONID)));
		c.close();
		dbl.close();
		return ids;
	}

	protected static void pref(String key, Object value) {
		android.content.SharedPreferences.Editor e = PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		// Anything that is not a Boolean is cast to String, so other types fail with a
		// ClassCastException.
		if (value instanceof Boolean)
			e.putBoolean(key, (Boolean) value);
		else
			e.putString(key, (String) value);
		// commit writes synchronously, so a screen started next sees the value.
		e.commit();
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// setup runs the screen from create through visible, and idling then runs the work the
		// screen posted, so its rows exist on return.
		idle();
		return activity;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, while background work runs. */
	protected static boolean await(BooleanSupplier condition) throws InterruptedException {
		// The loop runs at most 250 rounds of 20 ms, about five seconds; the last check runs after
		// the loop, so a late success still counts.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		return condition.getAsBoolean();
	}

	protected static View row(Activity screen, int position) {
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		// getChildAt counts from the first visible row, so a position that is not laid out gives
		// null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The names that the rows show. */
	protected static List<String> rows(Activity screen) {
		List<String> names = new ArrayList<String>();
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		// Only laid-out children are read, so rows scrolled out of view are missing.
		for (int i = 0; i < list.getChildCount(); i++)
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.row_entry)).getText().toString());
		return names;
	}

	/** The picture that a row's badge shows over its frame: the photo or the placeholder. */
	protected static BitmapDrawable photo(View row) {
		return (BitmapDrawable) ((LayerDrawable) ((ImageView) row.findViewById(R.id.contact_image)).getDrawable()).getDrawable(1);
	}

	protected static Intent nextStarted() {
		// Each call takes the next started intent off Robolectric's queue, so an intent is
		// returned once, and null comes back when none is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** The entries of the latest dialog's list. */
	protected static List<String> items() {
		List<String> items = new ArrayList<String>();
		for (CharSequence item : shadowOf(dialog()).getItems())
			items.add(item.toString());
		return items;
	}
}
