/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * does not have. It keeps contacts and their phone rows in an in-memory SQLite database, under
 * ContactsContract's column names, and serves the calls that the app makes. The start example and
 * the tests register it; the app's manifest does not.
 */
package phone.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class ContactsProvider extends ContentProvider {

	private static final int CONTACTS = 1;
	private static final int CONTACT = 2;
	private static final int CONTACT_PHOTO = 3;
	private static final int PHONES = 4;
	private static final int PHONE = 5;

	private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sMatcher.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		sMatcher.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT);
		sMatcher.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
		sMatcher.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		sMatcher.addURI(ContactsContract.AUTHORITY, "data/phones/#", PHONE);
	}

	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		// The null name makes the database live in memory, so it is lost with the provider, unlike
		// the phone's, which persists.
		mDb = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("create table contacts (_id integer primary key autoincrement, "
						+ "display_name text, data15 blob)");
				db.execSQL("create table phones (_id integer primary key autoincrement, "
						+ "contact_id integer not null, data1 text, data2 integer, "
						+ "is_primary integer not null default 0, is_super_primary integer not null default 0)");
				db.execSQL("create view contacts_view as select _id, display_name, "
						+ "exists (select 1 from phones where contact_id = contacts._id) as has_phone_number "
						+ "from contacts");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		switch (sMatcher.match(uri)) {
		case CONTACTS:
			return mDb.query("contacts_view", projection, selection, selectionArgs, null, null, sortOrder);
		case CONTACT:
			return mDb.query("contacts_view", projection, byId(selection), idArgs(uri, selectionArgs), null, null, sortOrder);
		case CONTACT_PHOTO:
			return mDb.query("contacts", new String[] { ContactsContract.Contacts.Photo.PHOTO }, "_id = ?",
					new String[] { uri.getPathSegments().get(1) }, null, null, null);
		case PHONES:
			return mDb.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
		case PHONE:
			return mDb.query("phones", projection, byId(selection), idArgs(uri, selectionArgs), null, null, sortOrder);
		}
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		switch (sMatcher.match(uri)) {
		case CONTACTS:
			return ContentUris.withAppendedId(uri, mDb.insert("contacts", null, values));
		case PHONES:
			return ContentUris.withAppendedId(uri, mDb.insert("phones", null, values));
		}
		return null;
	}

	/**
	 * Sets the values given on one phone row. Marking it primary or super-primary first clears
	 * that flag on the other phones of the same contact, as the phone does.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Only single phone rows can be updated here; on the phone, contact URIs and others accept
		// updates too.
		if (sMatcher.match(uri) != PHONE)
			return 0;
		for (String flag : new String[] { Phone.IS_PRIMARY, Phone.IS_SUPER_PRIMARY }) {
			Integer value = values.getAsInteger(flag);
			if (value != null && value != 0)
				mDb.execSQL("update phones set " + flag + " = 0 where contact_id = "
						+ "(select contact_id from phones where _id = ?)", new Object[] { uri.getLastPathSegment() });
		}
		return mDb.update("phones", values, byId(selection), idArgs(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deletes nothing and reports 0, unlike the phone's contacts provider, which deletes the
		// matched rows.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// Gives no MIME type, unlike the phone's provider, which returns the type for contact and
		// phone URIs.
		return null;
	}

	private static String byId(String selection) {
		return selection == null ? "_id = ?" : "_id = ? and (" + selection + ")";
	}

	/** The row's id from the URI, then the arguments given. */
	private static String[] idArgs(Uri uri, String[] selectionArgs) {
		if (selectionArgs == null)
			return new String[] { uri.getLastPathSegment() };
		String[] args = new String[selectionArgs.length + 1];
		args[0] = uri.getLastPathSegment();
		System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
		return args;
	}
}
