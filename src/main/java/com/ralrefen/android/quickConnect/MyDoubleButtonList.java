package com.ralrefen.android.quickConnect;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralrefen.android.quickConnect.ContactAbstractionLayer.ContactAbstractionLayer;
import com.millennialmedia.InlineAd;
import com.millennialmedia.MMException;
import com.millennialmedia.MMSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyDoubleButtonList extends ListActivity {
	private static final String TAG = "MyDoubleButtonList";
	/**
	 * The static fields outlive any single instance and are overwritten on each init.
	 */
	private static DBLayer dbl;
	private static boolean mUseLightBackground;
	private DoubleButtonTextListAdapter dbla;
	private ArrayList<DoubleButtonText> m_dbtArrayList;
	
	private static List<DoubleButtonText> dbtLst;
	private static final ContactAbstractionLayer mContactAbstractionLayer = ContactAbstractionLayer.getInstance();
	
	private SharedPreferences mSettings;

	private static final int MENU_ITEM_EDITCONTACTS = 0;
	private static final int MENU_ITEM_HELP = 1;
	private static final int MENU_ITEM_PREFS = 2;
	private static final int MENU_ITEM_GETPRO = 3;
	

	private ListView mListViewCache;
	private LinearLayout mAdView;
	private boolean mReload = false;
	
	private Boolean mOrganizeByAlpha = false;
	private int sdkVersion;
	
	{
		// Build.VERSION.SDK is a numeric string, for example "21" gives 21, which is then compared
		// with VERSION_CODES.
		sdkVersion = Integer.parseInt(android.os.Build.VERSION.SDK);
	}
	
	public void init() {
		
		// Preferences are read on every init, so changes made in EditPreferences apply when the
		// screen reloads.
		mOrganizeByAlpha = mSettings.getBoolean("organizeByAlpha", false);
		Log.d("QC", "light: " + mUseLightBackground);
		// setContentView replaces the whole view tree on every init. The button, the ad container
		// and the list are therefore looked up again each time, and setupAds must follow init.
		this.setContentView(R.layout.home);
		final Button emptyBtn = (Button) this.findViewById(R.id.emptylist_btn);
		emptyBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mReload = true;
				manageContacts();
			}
		});
		mAdView = (LinearLayout) findViewById(R.id.layout_ad);
		registerForContextMenu(getListView());
		// The cast holds because getContactInfoFromDb always builds an ArrayList.
		m_dbtArrayList = (ArrayList) getContactInfoFromDb();
		if (mOrganizeByAlpha) {
			// Sorted in place by DoubleButtonText's natural ordering, before the adapter receives
			// the list.
			Collections.sort(m_dbtArrayList);
		}
		
        // Must be read before the adapter and setThemePref run, since both take their colours from
        // this field.
        mUseLightBackground = mSettings.getBoolean("useLightBackground", false);
		dbla = new DoubleButtonTextListAdapter(this, m_dbtArrayList, mContactAbstractionLayer, mOrganizeByAlpha, mUseLightBackground);
		// Runs after setContentView because it needs the list view and R.id.layout_ad to exist.
		setThemePref();
		this.setListAdapter(dbla);
		getListView().setOnScrollListener(dbla);
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

        mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		
		init();
		setupAds(mUseLightBackground);

	}
	
	private void setupAds(Boolean useLightBackground) {

		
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
	protected void onResume() {
		// The rebuild runs only after a visit to the add or preferences screen. The flag is
		// cleared so an ordinary return does not reload the data.
		if (mReload) {
			this.init();
			setupAds(mUseLightBackground);
			mReload = false;
		}

		super.onResume();
	}

	private void setThemePref() {
        mListViewCache = getListView();
        // This local shadows the field but finds the same view by id.
        LinearLayout mAdView = (LinearLayout) findViewById(R.id.layout_ad);
		if (mUseLightBackground) {
			if (sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				setTheme(android.R.style.Theme_Light);
			} else if (sdkVersion < Build.VERSION_CODES.LOLLIPOP) {
				setTheme(android.R.style.Theme_Holo_Light);
			} else {
				setTheme(android.R.style.Theme_Material_Light);
			}


			// Opaque white. The cache hint matches the background, so rows do not flash a
			// different colour while scrolling.
			mListViewCache.setCacheColorHint(0xFFFFFFFF);
			mListViewCache.setBackgroundColor(0xFFFFFFFF);
			// Light grey divider one pixel high. The dark branch uses 0xFF343434.
			mListViewCache.setDivider(new ColorDrawable(0xFFCCCCCC));
			mListViewCache.setDividerHeight(1);		
			mAdView.setBackgroundColor(0xFFFFFFFF);
  		} else {

  			if (sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
  				setTheme(android.R.style.Theme_Black);
  			} else if (sdkVersion < Build.VERSION_CODES.LOLLIPOP) {
  				setTheme(android.R.style.Theme_Holo);
  			} else {
  				setTheme(android.R.style.Theme_Material);
  			}


			// Alpha 00 makes these colours fully transparent, so the grey RGB part has no effect.
			// A transparent cache hint turns off the list's scrolling cache.
			mListViewCache.setCacheColorHint(0x00888888);
			mListViewCache.setBackgroundColor(0x00888888);
			mListViewCache.setDivider(new ColorDrawable(0xFF343434));
			mListViewCache.setDividerHeight(1);		
			mAdView.setBackgroundColor(0x00888888);
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		//add menu items here
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		// Setting mReload before leaving makes onResume rebuild the list on return.
		case R.id.menu_add:
			mReload = true;
			this.manageContacts();
    		break;
    	case R.id.menu_pref:
    		mReload = true;
            Intent i = new Intent(this, EditPreferences.class);
            startActivity(i);
            break;
    	case R.id.menu_help:
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getApplicationContext().getString(R.string.helpmessage) +
         		   "\n\n" + getApplicationContext().getString(R.string.helpmessage1) + " " +
         		   getApplicationContext().getString(R.string.helpmessage2) + "\n\n" +
         		   getApplicationContext().getString(R.string.helpmessage3) +"\n\n" +
         		   getApplicationContext().getString(R.string.helpmessage4) +
         		  "\n\n" +
         		  getApplicationContext().getString(R.string.copyright) + "\n");
            
            builder.setTitle(getApplicationContext().getString( R.string.helpmessagetitle));
            builder.setIcon(android.R.drawable.ic_menu_help);
            AlertDialog dialog = builder.create();
            dialog.show();
    		break;
    	case R.id.menu_pro:
    		AlertDialog.Builder proAlert = new AlertDialog.Builder(this);
            proAlert.setTitle("Get Quick Connect Pro");
            proAlert.setMessage("You can now purchase Quick Connect Pro in the Android Market. This version includes no ads.");
            proAlert.setIcon(android.R.drawable.ic_lock_lock);
            proAlert.setPositiveButton("Go Pro", new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int whichButton){
	         	   	Intent getPro = new Intent(Intent.ACTION_VIEW,
	  			   		Uri.parse("market://search?q=pname:com.ralrefen.android.quickConnectPro"));
	  			   	startActivity(getPro);
	            }
            });
            proAlert.setNeutralButton("Cancel", new DialogInterface.OnClickListener(){
            	public void onClick(DialogInterface dialog, int whichButton){
            		dialog.cancel();
            	}
            });
            AlertDialog proDialog = proAlert.create();
            proDialog.show();
		default:
			return false;
		}
		return true;
	}

	/**
	 * Sets no reload flag itself. Its callers set mReload before calling it.
	 */
	public void manageContacts() {
		Intent i = new Intent(this, MyCheckBoxList.class);
		startActivity(i);
	}

	/**
	 * Resolves each stored personid through the contact layer. Rows that no longer resolve are
	 * left out of the list but stay in the table. An empty table gives an empty list.
	 */
	private List<DoubleButtonText> getContactInfoFromDb() {

		Context con = getApplicationContext();
		ContentResolver cr = getContentResolver();
		dbl = new DBLayer(con);
		dbl.open();

		dbtLst = new ArrayList<DoubleButtonText>();
		Cursor user_contacts = dbl.fetchAllContacts();

		DoubleButtonText nullChecker = new DoubleButtonText();
		if (user_contacts.moveToFirst()) {
			
			// The column index is looked up once, outside the loop.
			int personIdIndex = user_contacts.getColumnIndex("personid");
			do {
				nullChecker = mContactAbstractionLayer.getContact(con, cr, user_contacts.getLong(personIdIndex));
				// skip contacts that no longer resolve
				if ( !nullChecker.IsNull() ) 
					dbtLst.add(nullChecker);

			} while (user_contacts.moveToNext());
		}
		user_contacts.close();

		dbl.close();
		return dbtLst;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

	}
	@Override
	protected void onPause() {
		super.onPause();
	}

}
