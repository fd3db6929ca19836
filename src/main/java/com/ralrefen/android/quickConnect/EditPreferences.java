/*
 * Shows the settings screen from the preferences XML resource and makes two entries, keyed
 * "viewApps" and "upgradeNow", open market pages. A click starts a view intent for a market URI
 * and closes this screen; if no app can take the intent, the exception is caught and an error
 * alert is shown instead.
 */
package com.ralrefen.android.quickConnect;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class EditPreferences extends PreferenceActivity {
	
	/**
	 * Holds the activity as a Context because inside the anonymous listeners `this` means the
	 * listener, and the alert builder needs the activity.
	 */
	private Context mContext = this;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      addPreferencesFromResource(R.xml.preferences);
      this.setContentView(R.layout.main);
      
      Preference.OnPreferenceClickListener listener;

		// Reassigned later for the second entry; each preference keeps the instance it was given,
		// so reusing the variable is harmless.
		listener = new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// open the publisher's listing in the market, if available
				try{			
			    	 Intent getPro = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://search?q=pub:\"Example Publisher\""));
			    	 startActivity(getPro);
			    	 // Runs only if startActivity did not throw, so the screen stays open behind
			    	 // the error alert.
			    	 finish();
		     	} catch (Exception e){
		     		AlertDialog.Builder proAlert = new AlertDialog.Builder(mContext);
		     		proAlert.setTitle("Market Access Error");
		     		proAlert.setMessage("This device does not have the Android Market installed.");
		     		proAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
		     			public void onClick(DialogInterface dialog, int whichButton){
		     				dialog.cancel();
		     			}
		     		});
		     		AlertDialog proDialog = proAlert.create();
		     		proDialog.show();
		     	}
				// False reports the click as not handled, so the preference's default click
				// handling still runs.
				return false;
			}

			
		};

		// findPreference returns null for a key absent from the XML, so this key must match the
		// resource.
		findPreference("viewApps").setOnPreferenceClickListener(listener);	
		
		listener = new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// open the pro version's page in the market, if available
				try{			
			    	 Intent getPro = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.ralrefen.android.quickConnectPro"));
			    	 startActivity(getPro);
			    	 finish();
		     	} catch (Exception e){
		     		AlertDialog.Builder proAlert = new AlertDialog.Builder(mContext);
		     		proAlert.setTitle("Market Access Error");
		     		proAlert.setMessage("This device does not have the Android Market installed.");
		     		proAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
		     			public void onClick(DialogInterface dialog, int whichButton){
		     				dialog.cancel();
		     			}
		     		});
		     		AlertDialog proDialog = proAlert.create();
		     		proDialog.show();
		     	}
				return false;
			}

			
		};

		findPreference("upgradeNow").setOnPreferenceClickListener(listener);
	}
}
