/*
 * Implements the contact operations on the older Contacts.People and Contacts.Phones provider.
 * Each lookup builds the person URI with getContactUri, queries it, reads at most the first row
 * and closes the cursor in a finally block. getAllContacts instead returns its cursor still open,
 * and the caller must close it. getContactNumbers loads all of a person's phone rows into parallel
 * arrays and returns a dialog builder whose click handler marks the chosen row primary. getContact
 * and getContactNumber sort primary numbers first, so they pick up that choice later.
 */
package com.ralrefen.android.quickConnect.ContactAbstractionLayer;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Contacts;

import com.ralrefen.android.quickConnect.DoubleButtonText;
import com.ralrefen.android.quickConnect.R;

public class ContactAbstractionLayer_Donut extends ContactAbstractionLayer {

	@Override
	public Uri getContactUri(Long personId)
	{
		// For example, personId 42 gives the People content URI with "/42" appended. A null
		// personId fails when it is unboxed to long.
		return ContentUris.withAppendedId(Contacts.People.CONTENT_URI, personId);		
	}

    @Override
    public DoubleButtonText getContact( Context prgCtx, ContentResolver contentResolver,Long personId )
    {
    	Uri contactUri = getContactUri(personId);
    	// Returned even if the query finds no row; then only mContactURI is set and the other
    	// fields keep their defaults.
    	DoubleButtonText theContact = new DoubleButtonText();
    	theContact.mContactURI = contactUri;
    	
    	String[] projection =
			new String[] {
				Contacts.People.DISPLAY_NAME,
				Contacts.People.Phones.NUMBER
    	};

		// Make the query.
		Cursor cur = contentResolver.query(contactUri,
			projection, // Which columns to return
			null,  // Which rows to return (all rows)
			null,  // Selection arguments (none)
			// Primary number first
			Contacts.People.Phones.ISPRIMARY + " DESC");
		try {  		    
			// Column indexes follow the projection: 0 is the name and 1 is the number. Because of
			// the ISPRIMARY DESC order, the first row carries the primary number.
			if (cur.moveToFirst()) {
				theContact.setName(cur.getString(0));
				theContact.setNumber(cur.getString(1));
				theContact.mPersonId = personId;
			}
	    }
		finally {
			cur.close();
		}
		return theContact;
    }
    
    @Override
    public String getContactNumber(Context prgCtx,ContentResolver contentResolver,Long personId )
    {
    	Uri contactUri = getContactUri(personId);
    	// Stays empty when the person has no row.
    	String strNumber = "";
    	
    	String[] projection =
			new String[] {
				Contacts.People.DISPLAY_NAME,
				Contacts.People.Phones.NUMBER
    	};

		// Make the query.
		//TODO use default calling number, currently just takes the primary number
		Cursor cur = contentResolver.query(contactUri,
			projection, // Which columns to return
			null,  // Which rows to return (all rows)
			null,  // Selection arguments (none)
			// Primary number first
			Contacts.People.Phones.ISPRIMARY + " DESC");
		try {  		    
			if (cur.moveToFirst()) {
				strNumber = cur.getString(1);
			}
	    }
		finally {
			cur.close();
		}
		
		return strNumber;
    }

    @Override
    public Bitmap getContactBitmap(Context prgCtx,ContentResolver contentResolver,Long personId)
    {
    	Uri contactUri = getContactUri(personId);
        // When the person has no photo, the bundled ic_contact_picture drawable is used instead.
        return Contacts.People.loadContactPhoto(prgCtx, contactUri, R.drawable.ic_contact_picture, null);
    }
    
    @Override
    public Cursor getAllContacts(Context prgCtx, ContentResolver contentResolver)  {
        	
            String[] projection =
                new String[] {
                    Contacts.People.NAME,
                    Contacts.People._ID
            };

			// Only people with a number, sorted by name; the cursor is handed back open.
			Uri contacts = Contacts.People.CONTENT_URI; 
			Cursor cur = contentResolver.query(contacts,
			    projection,
			    Contacts.People.NUMBER + " IS NOT NULL",
			    null,
			    Contacts.People.NAME);
			return cur;
    }
    
    @Override
    public  AlertDialog.Builder getContactNumbers(Context prgCtx, final ContentResolver contentResolver, Long personId)
    {
    	Cursor pCur = contentResolver.query( 
        		Contacts.Phones.CONTENT_URI, 
        		null, 
        		Contacts.Phones.PERSON_ID +" = ?", 
        		new String[]{String.valueOf(personId)}, null); 
    	
    	int i = 0;
        // Every array has one slot per phone row, and slot i matches dialog item i, so the index
        // passed to onClick selects the right phone _ID. With no rows the dialog has no items.
        int pCount = pCur.getCount();
        CharSequence[] items = new CharSequence[pCount];
        final String[] phoneNum = new String[pCount];
        final int[] phoneType = new int[pCount];
        final long[] phoneNumId = new long[pCount];
        
        while (pCur.moveToNext()) { 
           phoneNum[i] = pCur.getString(
        		   pCur.getColumnIndex(Contacts.Phones.NUMBER));
           
           
           phoneType[i] = pCur.getInt(
        		   pCur.getColumnIndex(Contacts.Phones.TYPE));
           
           phoneNumId[i] = pCur.getLong(
        		   pCur.getColumnIndex(Contacts.Phones._ID));
          
           CharSequence label = "";
           // Turns the type code into a display label; the empty label is what a custom type
           // shows. The item reads like "Mobile - 5551234".
           label = Contacts.Phones.getDisplayLabel(prgCtx,phoneType[i],label);
           items[i] = label + " - " + phoneNum[i];
           i++;
           
     	} 
        // The cursor is closed here; the listener only needs the captured arrays.
        pCur.close();
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(prgCtx);
    	builder.setTitle("Choose Contact Number");
    	builder.setIcon(android.R.drawable.ic_dialog_info);
    	builder.setItems(items, new DialogInterface.OnClickListener() {
    	    @Override
    	    public void onClick(DialogInterface dialog, int item) {
    	    	
    	       // Make the chosen number the primary one
    	       ContentValues values = new ContentValues( 1 );
    	       values.put( Contacts.Phones.ISPRIMARY, Integer.valueOf(1) );
    	       // Updates only the chosen phone row, found by its _ID.
    	       contentResolver.update( 
    	    		 ContentUris.withAppendedId(Contacts.Phones.CONTENT_URI, phoneNumId[item]), 
    	    		 values, null, null );
    	    }
    	});
    	

    	
    	return builder;
    }
}
