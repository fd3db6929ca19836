/*
 * Stores the user's chosen contacts as person ids in one SQLite table, each with an ordinal that
 * sets display order. Callers build it with a Context, call open() before any query and close()
 * when done; open() fills the db handle every other method uses. Adding places a contact after the
 * highest ordinal, removing closes the gap, and changeOrder swaps neighbours, so ordinals stay
 * consecutive.
 */
package com.ralrefen.android.quickConnect;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBLayer 
{
	private static final String DATABASE_NAME = "qc";
	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_TABLE = "savedcontacts";
	private SQLiteDatabase db;
	private Context mCtx = null;

	public static final String KEY_ROWID = "_id";
	public static final String KEY_PERSONID = "personid";
	public static final String KEY_ORDINAL = "ordinal"; // Used to define in what order elements appear

	private static final String DATABASE_CREATE =
		"create table savedcontacts ( " +
		"_id integer primary key autoincrement, " +
		"personid interger not null, " +
		"ordinal integer not null);";

	private static class DatabaseHelper extends SQLiteOpenHelper{
		DatabaseHelper(Context context){
			super(context, DATABASE_NAME, null,
					DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		/**
		 * Any version change drops the table and recreates it empty, so saved contacts are lost on
		 * upgrade.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, 
				int newVersion){
			db.execSQL("DROP TABLE " + DATABASE_TABLE);
			onCreate(db);
		}

	}
	private DatabaseHelper dbHelper;
	public DBLayer(Context ctx) {
		mCtx = ctx;
	}

	public DBLayer open() throws SQLException      {
		dbHelper =  new DatabaseHelper(mCtx);
		db = dbHelper.getWritableDatabase();
		return this;
	}
	public void close()                            {
		dbHelper.close();
	}                    

	/**
	 * Returns every row sorted by ordinal ascending, or null when the query throws, in which case
	 * the error is only logged.
	 */
	public Cursor fetchAllContacts() {
		Cursor ret = null;
		try { 
			ret = db.query(DATABASE_TABLE, new String[] {
					KEY_ROWID,		KEY_PERSONID,		KEY_ORDINAL}, null, null, null, null, KEY_ORDINAL + " asc");
		} 
		catch (Exception ex) {
			Log.e("Failed to load QuickConnect DB.", ex.getMessage());
		}
		return ret;
	}

	/**
	 * The new row's ordinal is one past the current highest: with ordinals 1, 2, 3 it gets 4.
	 * Returns the new row id from insert, which is -1 when the insert fails.
	 */
	public long addContact(long p_id, String ordinal){
		ContentValues vals = new ContentValues();
		vals.put(KEY_PERSONID, p_id);

		Cursor maxval = db.rawQuery("select max(ordinal) from savedcontacts", null);
		maxval.moveToFirst();
		vals.put(KEY_ORDINAL, maxval.getInt(maxval.getColumnIndex("max(ordinal)")) + 1);
		maxval.close();
		return db.insert( DATABASE_TABLE , null, vals); 
	}

	/**
	 * Returns true only when at least one row was deleted. Example: removing the contact at
	 * ordinal 2 of 1 to 4 leaves 1, 3, 4, which the update turns into 1, 2, 3.
	 */
	public boolean removeContact(long p_id){
		// Keep the ordinals in order and sequential, by looking at the 
		// ordinal of this contact, and then reducing the ordinal of the
		// ones greater than it by 1, after deleting
		Cursor ordinal = db.rawQuery("select " + KEY_ORDINAL + " from " + DATABASE_TABLE + " where " + KEY_PERSONID + "=" + p_id + ";", null);
		ordinal.moveToFirst();
		int origOrdinal = ordinal.getInt(ordinal.getColumnIndex(KEY_ORDINAL));
		ordinal.close();

		boolean ret = db.delete(DATABASE_TABLE, KEY_PERSONID + "=" + p_id, null) > 0;

		db.execSQL("update savedcontacts set ordinal = ordinal - 1 where ordinal > " + origOrdinal + ";");
		return ret;
	}

	/**
	 * Matches the argument against the row id column _id, not personid, and moves the cursor to
	 * its first row before returning it.
	 */
	public Cursor fetchContact(long p_id) throws SQLException { 
		Cursor ret = db.query(DATABASE_TABLE, new String[] { KEY_PERSONID, KEY_ORDINAL, KEY_ROWID },  KEY_ROWID + "=" + p_id, null, null, null, null);  
		if (ret != null) {   
			ret.moveToFirst(); 
		} 
		return ret; 
	}
 
	/**
	 * Swaps this contact with its neighbour: moving up from ordinal 3, the row holding 2 is first
	 * set to 3, then this contact is set to 2.
	 */
	public void changeOrder(String p_id, boolean moveUp) {
		Cursor ordinal = db.rawQuery("select " + KEY_ORDINAL + " from " + DATABASE_TABLE + " where " + KEY_PERSONID + " = ?;", new String[] { p_id });
		ordinal.moveToFirst();
		int colval = ordinal.getColumnIndex(KEY_ORDINAL);
		int origOrdinal = ordinal.getInt(colval);
		ordinal.close();
		int newOrdinal;
		if(moveUp)
			newOrdinal = origOrdinal - 1;
		else 
			newOrdinal = origOrdinal + 1;
		
		// This update must run first; run after the second, it would also catch the moved contact,
		// now holding newOrdinal, and send it back.
		db.execSQL("update " + DATABASE_TABLE + " set " + KEY_ORDINAL + " = " + String.valueOf(origOrdinal) + " where " + KEY_ORDINAL + " = " + String.valueOf(newOrdinal) + ";");
		db.execSQL("update " + DATABASE_TABLE + " set " + KEY_ORDINAL + " = " + String.valueOf(newOrdinal) + " where " + KEY_PERSONID + " = ?;", new Object[] { p_id });
    }
	
	public void clearAllSelections()
	{
		//delete all rows
		db.execSQL("delete from " + DATABASE_TABLE + ";");
	}
}
