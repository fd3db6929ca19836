package com.ralrefen.android.quickConnect;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ralrefen.android.quickConnect.ContactAbstractionLayer.ContactAbstractionLayer;
import com.millennialmedia.InlineAd;
import com.millennialmedia.MMException;
import com.millennialmedia.MMSDK;

import java.util.ArrayList;

/**
 * Lists every contact with a checkbox. Contacts whose id is already saved in the database start
 * checked.
 */
public class MyCheckBoxList extends ListActivity  {
	
	 	private static final int MENU_ITEM_SAVECHANGES = 0;
	    private static final int MENU_ITEM_CLEARALL = 1;
	    private static final String TAG = "MyCheckBoxList";
	    private CheckBoxifiedTextListAdapter cbla;
	    private ArrayList<CheckBoxifiedText> checkResults;
	    private final ContactAbstractionLayer mContactAbstractionLayer = ContactAbstractionLayer.getInstance();
	    private DBLayer dbl;
	    final int DIP_WIDTH = 320;
		final int DIP_HEIGHT = 53;
		

	    @Override
	    public void onCreate(Bundle icicle) {
	        super.onCreate(icicle);	    
	        
	        // Inflate our UI from its XML layout description.
	        setContentView(R.layout.home);
	        
	        setupAds();
	  
	        dbl = new DBLayer(getApplicationContext());
	        dbl.open();
			Cursor savedContacts = dbl.fetchAllContacts();
			// The array is sized to the row count and count starts at -1, so the first increment
			// gives index 0; three rows fill ids[0] to ids[2].
			String[] ids = new String[savedContacts.getCount()];
			if (savedContacts.moveToFirst()) {
				int count = -1;
				do {	
					count++;
					String id = savedContacts.getString(savedContacts.getColumnIndex("personid"));
					ids[count] = id;
				} while (savedContacts.moveToNext());
			}
			// ids already holds the values it needs, so the cursor is closed right away.
			stopManagingCursor(savedContacts);
			savedContacts.close();
			
			checkResults = new ArrayList<CheckBoxifiedText>();

			// Column 0 holds the display name and column 1 the person id; c may be null, which
			// leaves the list empty.
			Cursor c = mContactAbstractionLayer.getAllContacts(this, getContentResolver());
			startManagingCursor(c);
			
			
			
			int count = -1;
			if ( c != null) {
				// The result of moveToFirst is not checked. The len > 0 test below keeps an empty
				// cursor out of the loop.
				c.moveToFirst();
				int len = c.getCount();
				if (len > 0) {
					do {
						count++;
						// get the readable name
						String firstName = c.getString(0);
						CheckBoxifiedText cbt;
						// pre-check contacts that are already saved
						if(personInList(c.getString(1), ids))
						{
							cbt =new CheckBoxifiedText(firstName, true, c.getLong(1));
						}
						else{
							cbt =new CheckBoxifiedText(firstName, false, c.getLong(1));
						}
							
						// Entries whose text is null are dropped, so the list can be shorter than
						// the cursor.
						if (cbt.getText() != null) {
							checkResults.add(cbt);
						}
					} while (c.moveToNext());
				}
			}
			// Stops management before closing, so the activity will not later requery or close
			// this cursor a second time.
			stopManagingCursor(c);
			if (c != null)
				c.close();
			
	        cbla = new CheckBoxifiedTextListAdapter(this);
	        cbla.setListItems(checkResults);
	        // Closed once the lists are built. clearAllContacts opens it again when it needs it.
	        dbl.close();
	        setListAdapter(cbla);
	        getListView().setTextFilterEnabled(true);
	    }

	    /**
	     * Loads a banner into R.id.layout_ad. If creation fails, the error is only logged and the
	     * rest of the screen works as usual.
	     */
	    private void setupAds() {
			// Initialize the MMSDK, passing it an activity context
			MMSDK.initialize(this);
			try {
				// Create the instance of InlineAd
				InlineAd inlineAd  = InlineAd.createInstance("YOUR_PLACEMENT_ID", (ViewGroup) findViewById(R.id.layout_ad));
				// Associate a listener to receive ad events
				inlineAd.setListener(new InlineAd.InlineListener() {
			    @Override
			    /**
			     * This method is called when the ad successfully loads.
			     * 
			     * @param inlineAd
			     *            The InlineAd instance corresponding to this listener.
			     */
			    public void onRequestSucceeded(InlineAd inlineAd) {
			        Log.i(TAG, "Inline Ad loaded.");
			    }
			
			    @Override
			    /**
			     * This method is called when the ad fails to load.
			     * 
			     * @param inlineAd
			     *            The InlineAd instance corresponding to this listener.
			     */
			    public void onRequestFailed(InlineAd inlineAd, InlineAd.InlineErrorStatus errorStatus) {
			        Log.i(TAG, errorStatus.toString());
			    }
			
			    @Override
			    /**
			     * This method is called when an ad has been clicked. the user will be taken out of the application context.
			     * 
			     * @param inlineAd
			     *            The InlineAd instance corresponding to this listener.
			     */
			    public void onClicked(InlineAd inlineAd) {
			    	Log.i(TAG, "Inline Ad clicked.");
			    }
				
				@Override
				/**
				 * This method is called when an ad resizes, i.e. expands or contracts.
				 * 
				 * @param inlineAd
				 *            The InlineAd instance corresponding to this listener.
				 * @param width
				 *            The target width of the ad.
				 * @param height
				 *            The target height of the ad            
				 */
				public void onResize(InlineAd inlineAd, int width, int height) {
					Log.i(TAG, "Inline Ad starting resize.");
				}
				
				@Override
				/**
				 * This method is called when an ad has been resized, i.e. expanded or contracted.
				 * 
				 * @param inlineAd
				 *            The InlineAd instance corresponding to this listener.
				 * @param width
				 *            The width of the ad.
				 * @param height
				 *            The height of the ad.
				 * @param toOriginalSize
				 * 			  Indicates the size.  If true, the ad has returned to its original size.  If false, the ad has changed size.
				 */
				public void onResized(InlineAd inlineAd, int width, int height,
						boolean toOriginalSize) {
					Log.i(TAG, "Inline Ad resized.");
				}

				@Override
				/**
				 * This method is called when an inlineAd expands.
				 * 
				 * @param inlineAd
				 *            The InlineAd instance corresponding to this listener.
				 */
				public void onExpanded(InlineAd inlineAd) {
					Log.i(TAG, "Inline Ad expanded.");
				}

				@Override
				/**
				 * This method is called when an inlineAd collapses.
				 * 
				 * @param inlineAd
				 *            The InlineAd instance corresponding to this listener.
				 */
				public void onCollapsed(InlineAd inlineAd) {
					Log.i(TAG, "Inline Ad collapsed.");
				}

				/**
				 * This method is called when an ad action will take a user out of an application, such as the device application store or a web browser.
				 * 
				 * @param inlineAd
				 *            The InlineAd instance corresponding to this listener.
				 */
				public void onAdLeftApplication(InlineAd inlineAd) {
					Log.i(TAG, "Inline Ad left application.");
				}
				});
				
				
				if(inlineAd != null) {
					// Set refresh rate
					inlineAd.setRefreshInterval(30000);
					// Request ad
					InlineAd.InlineAdMetadata inlineAdMetadata = new InlineAd.InlineAdMetadata().
							setAdSize(InlineAd.AdSize.BANNER);
					inlineAd.request(inlineAdMetadata);
				}
				} catch (MMException e) {
				// Handle error
				Log.e(TAG, "Error creating inline ad", e);
				}
	    }
	    
	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        super.onCreateOptionsMenu(menu);
	        // This item only returns to the saved-contact screen; nothing is written here.
	        menu.add(0, MENU_ITEM_SAVECHANGES, 0, R.string.btnlabel_back);
	        menu.findItem(MENU_ITEM_SAVECHANGES).setIcon(R.drawable.ic_menu_back);
	        
	        menu.add(1, MENU_ITEM_CLEARALL, 0, R.string.btnlabel_clearall);
	        menu.findItem(MENU_ITEM_CLEARALL).setIcon(R.drawable.ic_menu_delete);
	        return true;
	    }

	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        super.onOptionsItemSelected(item);
	    	
	        switch (item.getItemId()) {
	            case MENU_ITEM_SAVECHANGES:
	            	viewContacts();
	                return true;
	            case MENU_ITEM_CLEARALL:
	            	clearAllContacts();
	            	return true;	            
	            
	        }
	        return false;
	    }
	    
	    public void clearAllContacts(){
	    	AlertDialog confirmDelete = new AlertDialog.Builder(this).create();
	        confirmDelete.setTitle(getApplicationContext().getString(R.string.clearall_dialogtitle));
	        confirmDelete.setMessage(getApplicationContext().getString(R.string.clearall_dialogbody));   
	        // The database is opened only for the clear and closed straight after. The screen is
	        // then relaunched to show the change.
	        confirmDelete.setButton(getApplicationContext().getString(R.string.btnlabel_ok), new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int which) {
	        	  dbl.open();
	        	  dbl.clearAllSelections();
	        	  dbl.close();
	        	  refreshList();
	          }
	        });
	        
	        confirmDelete.setButton2(getApplicationContext().getString(R.string.btnlabel_cancel), new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int which) {
	            
	          }
	        });
	        confirmDelete.show();   
	    }
	    
	    /**
	     * CLEAR_TOP finishes any activities above an existing instance of the target, so this
	     * screen is not left stacked under it.
	     */
	    public void viewContacts(){
	    	Intent i = new Intent(this, MyDoubleButtonList.class);
	    	
			//clear the activity stack
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
	    }
	    
	    /**
	     * The list is rebuilt only by relaunching this screen. onCreate reads the saved ids again,
	     * so every box comes up unchecked after a clear.
	     */
	    public void refreshList(){
	    	Intent i = new Intent(this, MyCheckBoxList.class);
	    	
			//clear the activity stack
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
	    }

	    @Override    
	    protected void onListItemClick(ListView l, View v, int position, long id) {
	        // Forwards a row click to its checkbox, so tapping anywhere on the row toggles it. The
	        // row layout must contain R.id.check.
	        CheckBox ccb = (CheckBox)v.findViewById(R.id.check);
	        ccb.performClick();
	    }

		/**
		 * Scans the whole array and keeps scanning after a match. Checking every contact this way
		 * costs contacts times saved ids, and an empty array gives false.
		 */
		protected boolean personInList(String personId, String[] idList) {
			boolean exists = false;
			for ( String tmp : idList ) {
				if ( tmp.equalsIgnoreCase(personId))
					exists = true;
			}
			return exists;
		}

}
