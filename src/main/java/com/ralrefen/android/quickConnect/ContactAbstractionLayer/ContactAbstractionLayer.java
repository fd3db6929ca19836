/*
 * Picks one contacts-provider implementation for the running Android version and hands out that
 * single instance, so callers can get a contact's URI, name, number, photo, the list of contacts
 * with numbers, or a number-picker dialog without knowing which provider API serves them. The
 * subclass is loaded by name through reflection, so only the chosen class is loaded.
 */
package com.ralrefen.android.quickConnect.ContactAbstractionLayer;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import com.ralrefen.android.quickConnect.DoubleButtonText;

public abstract class ContactAbstractionLayer {
	
	/**
	 * Cached instance; null until the first successful getInstance call.
	 */
	private static ContactAbstractionLayer sInstance;
    public abstract Uri getContactUri(Long personId);
    public abstract DoubleButtonText getContact(Context prgCtx, ContentResolver contentResolver, Long personId);
    public abstract String getContactNumber(Context prgCtx, ContentResolver contentResolver,Long personId);
    public abstract Bitmap getContactBitmap(Context prgCtx,ContentResolver contentResolver,Long personId);
    //TODO remove usage of cursor directly
    public abstract Cursor getAllContacts(Context prgCtx, ContentResolver contentResolver);
    /**
     * Returns an unshown dialog builder; the caller shows it.
     */
    public abstract AlertDialog.Builder getContactNumbers(Context prgCtx, ContentResolver contentResolver,Long personId);

    public static ContactAbstractionLayer getInstance() {
       if (sInstance == null) {
           final String className;
           // SDK levels below ECLAIR use the older Contacts provider; a device reporting "4" gets
           // the Donut class and one reporting "7" gets the Eclair class.
           if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR) {
               className = "com.ralrefen.android.quickConnect.ContactAbstractionLayer.ContactAbstractionLayer_Donut";
           } else {
               className = "com.ralrefen.android.quickConnect.ContactAbstractionLayer.ContactAbstractionLayer_Eclair";
           }

           try {
               final Class<? extends ContactAbstractionLayer> instantiatedClass =
                   Class.forName(className).asSubclass(ContactAbstractionLayer.class);
               // Needs a public no-argument constructor. Any failure is rethrown as
               // IllegalStateException and leaves sInstance null, so the next call tries again.
               sInstance = instantiatedClass.newInstance();
           } catch (Exception e) {
               throw new IllegalStateException(e);
           }
       }
       return sInstance;
    }
}
