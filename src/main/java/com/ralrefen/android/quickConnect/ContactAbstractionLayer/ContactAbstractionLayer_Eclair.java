/*
 * Implements the contact operations on ContactsContract. Contact rows come from the Contacts
 * table, and phone numbers come from the Phone data table linked through CONTACT_ID. Single
 * lookups read the first row and close their cursor in a finally block. getAllContacts returns an
 * open cursor for the caller to close. getContactNumbers builds a picker whose click handler marks
 * the chosen number both primary and super-primary. Because getContactNumber sorts super-primary
 * numbers first, it returns that chosen number afterwards.
 */
package com.ralrefen.android.quickConnect.ContactAbstractionLayer;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.InputStream;

import com.ralrefen.android.quickConnect.DoubleButtonText;
import com.ralrefen.android.quickConnect.R;

public class ContactAbstractionLayer_Eclair extends ContactAbstractionLayer {

	@Override
    public Uri getContactUri(Long personId)
    {
            // The contact's _ID is appended to the Contacts content URI.
            return ContentUris.withAppendedId(
            ContactsContract.Contacts.CONTENT_URI,
            personId); 
    }
    
    @Override
    public DoubleButtonText getContact(
    		Context prgCtx, 
    		ContentResolver contentResolver, 
    		Long personId) {

            Uri contactUri = getContactUri(personId);
            DoubleButtonText dbt = new DoubleButtonText();

            dbt.mContactURI = contactUri;
            // A null projection fetches every column; only _ID and DISPLAY_NAME are read, and no
            // number is set on the result.
            Cursor cur = contentResolver.query(contactUri, null, null, null, null);
            try {
                if (cur.moveToFirst()) {
                	// The id comes from the row, so it keeps its default when no row matches.
                	dbt.mPersonId = cur.getLong(cur.getColumnIndex(ContactsContract.Contacts._ID));
                	dbt.mName =cur.getString(cur.getColumnIndex(
                              ContactsContract.Contacts.DISPLAY_NAME));
                }
            } finally { cur.close(); }
            return dbt;
    }
    
    @Override
    public String getContactNumber(Context prgCtx,ContentResolver contentResolver, Long personId)
    {
    	Uri contactUri = getContactUri(personId);
    	String strNumber = "";
    	
	    contentResolver.query(contactUri, null, null, null, null).close();
	    
		Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
	    // The Long id is written straight into the selection. IS_SUPER_PRIMARY DESC puts the
	    // contact's default number first, so the first row is the one to take.
	    Cursor cur1 = contentResolver.query(phoneUri,
		    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
		    ContactsContract.CommonDataKinds.Phone.CONTACT_ID +"="+personId,
		    null,
		    ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY+ " DESC");
	    
		try {  		    
			if (cur1.moveToFirst()) {
				// Column 0 is the only projected column, NUMBER; strNumber stays empty when the
				// contact has no phone rows.
				strNumber = cur1.getString(0);
			}
	    }
		finally {
			cur1.close();
		}
		
		return strNumber;   	
    	    	
    }

    @Override
    public Bitmap getContactBitmap(Context prgCtx,ContentResolver contentResolver,Long personId)
    {
    	Uri uri = getContactUri(personId);
    	
    	
        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver,uri);
        // If no bitmap is decoded, photo is null and the bundled placeholder drawable is decoded
        // instead, so the caller always gets a bitmap.
        Bitmap photo = BitmapFactory.decodeStream(input);  
        if (photo == null) {
        	Resources res = prgCtx.getResources();
        	photo = BitmapFactory.decodeResource(res, R.drawable.ic_contact_picture);
        }
        return photo;
    }
    
    @Override
    public Cursor getAllContacts(Context prgCtx, ContentResolver contentResolver) {
           
           String[] projection =
                   new String[] {
                           ContactsContract.Contacts.DISPLAY_NAME,
                           ContactsContract.Contacts._ID
                   };
           
           Uri contacts = ContactsContract.Contacts.CONTENT_URI;

       // Only contacts with HAS_PHONE_NUMBER set to 1, sorted by display name; the caller owns the
       // returned cursor.
       Cursor cur = contentResolver.query(contacts,
        projection, // Which columns to return.
        ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1", // WHERE clause.
        		null, // WHERE clause value substitution
        		ContactsContract.Contacts.DISPLAY_NAME);
        return cur;
    }
    
    @Override
    public AlertDialog.Builder getContactNumbers(Context prgCtx, final ContentResolver contentResolver, Long personId) {
           // The contact id is bound through the "?" argument.
           Cursor pCur = contentResolver.query(
             ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
             null,
             ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
             new String[]{String.valueOf(personId)}, null);

           int i = 0;
           // The arrays are parallel, and slot i is dialog item i, so onClick can map the clicked
           // position to phoneNumId. With zero rows every array is empty and the dialog has no
           // items.
           int pCount = pCur.getCount();
           CharSequence[] items = new CharSequence[pCount];
           final String[] phoneNum = new String[pCount];
           final int[] phoneType = new int[pCount];
           final long[] phoneNumId = new long[pCount];

           while (pCur.moveToNext()) {
                  phoneNum[i] = pCur.getString(
                    pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                  phoneType[i] = pCur.getInt(
                    pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

                  phoneNumId[i] = pCur.getLong(
                    pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));

                  CharSequence label = "";
                  // getTypeLabel looks the type code up in the app's resources; the empty label is
                  // used for a custom type.
                  label = ContactsContract.CommonDataKinds.Phone.getTypeLabel(prgCtx.getResources(),phoneType[i],label);
                  items[i] = label + " - " + phoneNum[i];
                  i++;

              } 
           // Closed before the builder is made; the listener reads only the captured arrays.
           pCur.close();

           AlertDialog.Builder builder = new AlertDialog.Builder(prgCtx);
           builder.setTitle("Choose Contact Number");
           builder.setIcon(android.R.drawable.ic_dialog_info);
           builder.setItems(items, new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int item) {

                // Make the chosen number the primary and super-primary one
                ContentValues values = new ContentValues( 1 );
                values.put( ContactsContract.Data.IS_PRIMARY, Integer.valueOf(1) );
                // Super-primary makes this number the contact's default, which getContactNumber's
                // sort then returns first.
                values.put( ContactsContract.Data.IS_SUPER_PRIMARY, Integer.valueOf(1));
                contentResolver.update( 
                      ContentUris.withAppendedId(
              ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
              phoneNumId[item]), 
              values, null, null );
              }
           });



           // Returned unshown; the caller decides when to show the dialog.
           return builder;
    }

}
