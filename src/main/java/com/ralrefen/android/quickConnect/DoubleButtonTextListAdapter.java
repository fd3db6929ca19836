package com.ralrefen.android.quickConnect;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import com.ralrefen.android.quickConnect.ContactAbstractionLayer.ContactAbstractionLayer;

import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <p>A list adapter that displays two Buttons and a TextView<p>
 */
public class DoubleButtonTextListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

	private static final int FETCH_IMAGE_MSG = 1;

	private List<DoubleButtonText> mItems;
	private final LayoutInflater mInflater;
	private ImageFetchHandler mHandler;
	private ImageDbFetcher mImageFetcher;
	private ConcurrentHashMap<Long, SoftReference<LayerDrawable>> mBitmapCache = null;	// written by the pool threads, read on the UI thread
	private HashSet<ImageView> mItemsMissingImages = null;						// used to keep track of images to fetch
	private int mScrollState;
	private SharedPreferences mSettings;
	private LayerDrawable mNoPhotoBitmap;
	private Context mContext;
	/**
	 * Shared by all adapters. Shutting it down in clearImageFetching stops fetching for every
	 * instance, and sendFetchImageMessage recreates it lazily.
	 */
	private static ExecutorService sImageFetchThreadPool;						// backend thread pool used to retrieve images
	/**
	 * These fields are static, so every new adapter overwrites them for all instances. The most
	 * recently constructed adapter decides the layout, photo size, text size, colours and contact
	 * layer.
	 */
	private static int mView; 													// Depending upon preferences, the view the list uses varies
	private static boolean mShowContactPhotos;									// True if we should show the photos of contacts
	private static int mContactPhotoSize;										// size of contact photos (in pixels), adjusted for screen density
	private static int mContactTextSize;										// size of text
	private static ContactAbstractionLayer mContactAbstractionLayer;			// abstract layer that provides support for older versions of the sdk
	private Boolean mOrganizeByAlpha;
	private ContentResolver mContentResolver;
	private Boolean mLightTheme = false;
	
	private static int mListBgDrawable;
	private static int mTextColor;

	/**
	 * <p>The constructor used by the main class to generate a DoubleButtonTextListAdapter.</p>
	 * 
	 * @param context
	 * @param dbtlist List of DoubleButtonText List Rows.
	 * @param contactAbstractionLayer For supporting those that run versions
	 * of the operating system that we can't support directly.
	 * @param organizeByAlpha true if the items are arranged alphabetically
	 * @param lightTheme true if the light theme is used
	 */
	public DoubleButtonTextListAdapter(Context context, List<DoubleButtonText> dbtlist,
			ContactAbstractionLayer contactAbstractionLayer, 
			Boolean organizeByAlpha, Boolean lightTheme) {
		mContext = context;
		// The caller's list is held directly, so the caller and addItem change the same list.
		mItems = dbtlist;

		mSettings = PreferenceManager.getDefaultSharedPreferences(mContext);
		mShowContactPhotos = mSettings.getBoolean("contactPhotoPref", true);		// if true we'll attempt to show the user's contact photos.
		// Integer.parseInt throws NumberFormatException if the stored preference is not a plain
		// integer string. The same applies to contactPhotoSize.
		mContactTextSize = Integer.parseInt(mSettings.getString("contactTextSize","22"));

		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mOrganizeByAlpha = organizeByAlpha;
		mContentResolver = mContext.getContentResolver();

		mLightTheme = lightTheme;
		Log.d("QC","light activity: "+lightTheme);
		if (mShowContactPhotos){ 
			// Initialize photo and cache variables when the view will incorporate
			// contact photos.
			DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
			float DENSITY = displayMetrics.density;
			Log.v("QC", String.valueOf(DENSITY));

			mBitmapCache = new ConcurrentHashMap<Long, SoftReference<LayerDrawable>>();
			mItemsMissingImages = new HashSet<ImageView>();
			mHandler = new ImageFetchHandler();

			mContactPhotoSize = Integer.parseInt(mSettings.getString("contactPhotoSize","65"));
			// Scales the preferred photo size (default 65) by screen density, in three bands. At
			// density 1.0: (1.0 + 0.1) * (65 - 10) = 60. At density 1.5 (not above 1.5): 1.6 * 55
			// = 88. At density 2.0: 3.0 * 55 = 165. At density 3.0: (4.5 + 1) * 65 = 357.
			if (DENSITY > 2.2f) {
				mContactPhotoSize = (int) (((DENSITY * 1.5f) + 1.0f) * 
						mContactPhotoSize);
			} else if (DENSITY > 1.5f) {
				mContactPhotoSize = (int) ((DENSITY + 1.0f) * 
						(mContactPhotoSize - 10));
			} else {
				mContactPhotoSize = (int) ((DENSITY + 0.1f) * 
						(mContactPhotoSize - 10));
			}
			mView = R.layout.contactview;

			// initialize what to display instead of a contact photo.
			Drawable d1 = new BitmapDrawable(
					Bitmap.createScaledBitmap(
							BitmapFactory.decodeResource(
									mContext.getResources(),
									R.drawable.ic_contact_picture), 
									mContactPhotoSize, mContactPhotoSize, true));

			Drawable d2 = mContext.getResources().getDrawable(
					R.drawable.quickcontact_badge_small);
			Drawable[] da = { d2, d1 };
			LayerDrawable ld = new LayerDrawable(da);
			// The photo is layer 1, drawn over the badge frame in layer 0. The insets (left, top,
			// right, bottom) keep the photo inside the frame, with a larger bottom margin.
			ld.setLayerInset(1, 3, 3, 3, 6);  // lef, top, right bottom

			mNoPhotoBitmap = ld;
		}
		else{
			// we choose a view that doesn't include contact photos
			mView = R.layout.contactviewnophoto;
		}
		
		// initialize with parameters for the preferred theme
		if (mLightTheme) {
			mTextColor = Color.parseColor("#222222");
			mListBgDrawable = R.drawable.list_bg_light;			
		} else {
			mTextColor = Color.WHITE;
			mListBgDrawable = R.drawable.list_bg_dark;
		}
		
		// Keep the Abstract Layer object for supporting older versions of the OS.
		mContactAbstractionLayer = contactAbstractionLayer;  
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	public void addItem(DoubleButtonText it) {
		mItems.add(it);
	}
	
	/**
	 * Returns what to display at a specific position in the list.
	 * 
	 * @param position
	 */
	@Override
	public Object getItem(int position) {
        return mItems.get(position);
    }
	
	/**
	 * An accessor function
	 * 
	 */
    public boolean areAllItemsSelectable() {
        return false;
    }
	
	/**
	 * An accessor function
	 * 
	 */
	@Override
    public boolean areAllItemsEnabled() {
        return false;
    }
	
	/**
	 * {@inheritDoc}
	 * Returns the array position as the id.
	 * 
	 * @param position Represents the id.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Note: This does nothing!
	 * 
	 */
	public void OnDownClick() {}
	
	/**
	 * Restarts MyDoubleButtonList so that the list data is reloaded.
	 * 
	 */
	public void restartActivity() {
		// Every reorder or removal writes to the database and then restarts the list activity.
		// mItems itself is never edited. CLEAR_TOP reuses the existing activity instead of
		// stacking a new one.
		Intent i = new Intent(mContext, MyDoubleButtonList.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(i);		
	}
	
	@Override
	public int getCount() {
		return mItems.size();
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder, text size, colour, icons and background are applied only when a row is
		// inflated. Recycled rows keep them.
		if (convertView == null) {
			convertView = mInflater.inflate(mView, null);

			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.row_entry);
			holder.name.setTextSize(mContactTextSize);
			holder.name.setTextColor(mTextColor);
			// When photos are off, holder.photo stays null. It is only read under the same
			// mShowContactPhotos check.
			if (mShowContactPhotos)
				holder.photo = (QuickContactBadge) convertView.findViewById(R.id.contact_image);
			
			
			holder.call = (ImageButton) convertView.findViewById(R.id.call);
			holder.text = (ImageButton) convertView.findViewById(R.id.ok);
			
			if (mLightTheme){
				// Lollipop and later get the black 36dp icons. Only the light theme replaces the
				// layout's icons.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					holder.call.setImageResource(R.drawable.call_icon);
					holder.text.setImageResource(R.drawable.sms_icon);
				} else {
					holder.call.setImageResource(R.drawable.ic_call_black_36dp);
					holder.text.setImageResource(R.drawable.ic_textsms_black_36dp);
				}
			}
			convertView.setBackgroundResource(mListBgDrawable);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Bind the data efficiently with the holder.
		holder.name.setText(mItems.get(position).mName);
		
		// below implements longpresslisteners which are essential for the organization of the doublebuttonlist
		// we use 2 potential lps. One if we are organizing by alphabet and one if we are not.
		if (!mOrganizeByAlpha){
			// Listeners are reattached on every bind because rows are recycled. Each listener
			// captures the position of the row's current item.
			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle(mContext.getString(R.string.dbtl_lp_changeorder));

					builder.setIcon(android.R.drawable.ic_dialog_info);
					CharSequence[] items = {mContext.getString(R.string.dbtl_lp_choosenumber), 
							mContext.getString(R.string.dbtl_lp_moveup), 
							mContext.getString(R.string.dbtl_lp_movedown),
							mContext.getString(R.string.dbtl_lp_removecontact)};

					// count ends up as the last valid index, so 0 means the list holds exactly one
					// contact.
					int count = mItems.size();
					count -= 1;
					if (count == 0) {  // There is only one contact in doublebuttonlist
						CharSequence[] onecontact = {mContext.getString(R.string.dbtl_lp_choosenumber), 										
								mContext.getString(R.string.dbtl_lp_removecontact)};

						builder.setItems(onecontact, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {										
								if (item == 0) {  // Choose a number to call or text
									setContactDefaultNumber(position);

								} else if (item == 1) { // Remove contact
									removeContactFromList(position);
								} 
							}
						});

					} else if ((position == 0) || (position == count)) { 
						if (position == 0) {  // User selected the first contact in list
							CharSequence[] first = {mContext.getString(R.string.dbtl_lp_choosenumber), 										
									mContext.getString(R.string.dbtl_lp_movedown), 	
									mContext.getString(R.string.dbtl_lp_removecontact)};
							builder.setItems(first, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int item) {											
									if (item == 0) {  // Choose a number to call or text
										setContactDefaultNumber(position);
									} else if (item == 1) {  // Move Down option
										if (position != (mItems.size())) {
											String personid=String.valueOf(mItems.get(position).mPersonId); 
											DBLayer dbl = new DBLayer(mContext.getApplicationContext());
											dbl.open();
											// changeOrder with false moves the contact down one
											// place, and with true moves it up.
											dbl.changeOrder(personid,false);
											dbl.close();
											restartActivity();
										}
									} else if (item == 2) {  // Remove contact
										removeContactFromList(position);
									}
								}																			
							});
						} else { // User selected the last contact in list
							CharSequence[] last = {mContext.getString(R.string.dbtl_lp_choosenumber),  										
									mContext.getString(R.string.dbtl_lp_moveup),
									mContext.getString(R.string.dbtl_lp_removecontact)};
							builder.setItems(last, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int item) {											
									if (item == 0) {  // Choose a number to call or text
										setContactDefaultNumber(position);
									} else if (item == 1) {  // Move Up option
										if (position != 0) {
											String personid=String.valueOf(mItems.get(position).mPersonId); 
											DBLayer dbl = new DBLayer(mContext.getApplicationContext());
											dbl.open();
											dbl.changeOrder(personid,true);
											dbl.close();
											restartActivity();
										}
									} else if (item == 2) {  // Remove contact
										removeContactFromList(position);
									}
								}
							});			
						}
					} else { // User selected a contact in other positions
						builder.setItems(items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {											
								if (item == 0) {  // Choose a number to call or text
									setContactDefaultNumber(position);

								} else if (item == 1){ // Change order	
									// Item 1 of the full menu is "move up".
									String personid=String.valueOf(mItems.get(position).mPersonId);			 
									DBLayer dbl = new DBLayer(mContext.getApplicationContext());
									dbl.open();
									dbl.changeOrder(personid,true);
									dbl.close();
									restartActivity();						

								} else if (item == 2){	// Change order
									if (position != (mItems.size())){  // Move Down option
										String personid=String.valueOf(mItems.get(position).mPersonId); 
										DBLayer dbl = new DBLayer(mContext.getApplicationContext());
										dbl.open();
										dbl.changeOrder(personid,false);
										dbl.close();
										restartActivity();	
									}
								}
								else if (item==3){  // Remove contact
									removeContactFromList(position); 
								}		
							}																			
						});	
					}
					builder.setNeutralButton(mContext.getString(R.string.btnlabel_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}  
					});
					AlertDialog dialog = builder.create();
					dialog.show(); 

					return false;
				}
			});
		} else {
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext); 
					builder.setTitle(mContext.getString(R.string.dbtl_lp_changeorder)); 
					// Manual ordering is not offered in alphabetical mode. Only removal and
					// choosing a number are available.
					builder.setMessage(mContext.getString(R.string.dbtl_lp_cannotorganizealpha));  
					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.setNeutralButton(mContext.getString(R.string.btnlabel_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						} 
					});        		 
					builder.setNegativeButton(mContext.getString(R.string.dbtl_lp_removecontact), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							DBLayer dbl = new DBLayer(mContext.getApplicationContext());
							dbl.open();
							dbl.removeContact(mItems.get(position).mPersonId);						
							dbl.close();
							restartActivity();
						}  
					});
					builder.setPositiveButton(mContext.getString(R.string.dbtl_lp_choosenumber), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							setContactDefaultNumber(position);
						}  
					});
					AlertDialog dialog = builder.create();
					dialog.show(); 
					return false;
				}	
			});	
		}

		// on click listener for the "phone" button.
		holder.call.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){

				// ACTION_CALL dials immediately and needs the CALL_PHONE permission. The number
				// comes from the contact layer each time the button is pressed.
				Intent i = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:"+mContactAbstractionLayer.getContactNumber(
								mContext.getApplicationContext(),
								mContentResolver,
								mItems.get(position).mPersonId) ));

				mContext.startActivity(i);
			}
		});
		
		// on click listener for the "text" button.
		holder.text.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				
				// ACTION_SENDTO with an sms: URI opens a messaging app addressed to the contact's
				// number.
				Intent i = new Intent(Intent.ACTION_SENDTO,
						Uri.parse("sms:"+mContactAbstractionLayer.getContactNumber(
								mContext.getApplicationContext(),
								mContentResolver,
								mItems.get(position).mPersonId) ));

				mContext.startActivity(i);
			}
		});

		if (mShowContactPhotos){
			LayerDrawable photo = null;

			QuickContactBadge viewToUse = holder.photo;
			DoubleButtonText dt = mItems.get(position);
			// The badge's tag is the item currently bound to this recycled row. The fetcher and
			// the handler re-read it, so a photo is only applied to whatever contact the view
			// shows at delivery time.
			viewToUse.setTag(dt);

			Long personId = dt.mPersonId;

			viewToUse.assignContactUri(dt.mContactURI);
			viewToUse.setMode(ContactsContract.QuickContact.MODE_MEDIUM);

			// Soft references can be cleared by the garbage collector. A cleared entry is dropped
			// so that the lookup reports a miss and the photo is fetched again.
			SoftReference<LayerDrawable> ref = mBitmapCache.get(personId);
			if (ref != null) {  // return the photoId from the cache
				photo = ref.get();
				if (photo == null) mBitmapCache.remove(personId);
			} 

			if (photo != null) {
				viewToUse.setImageDrawable(photo); 
			} else {
				// show the default image until the photo has been fetched
				viewToUse.setImageDrawable(mNoPhotoBitmap);
				// The view stays in this set until the handler sets its photo. Every time
				// scrolling settles, all views in the set are queued again.
				mItemsMissingImages.add(viewToUse);
				// Kick off the retrieval of the photo on a background 
				// thread so that the UI thread stays snappy.
				if (mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING)
					sendFetchImageMessage(viewToUse);
			}
		}
		return convertView;
	}

	public void clearImageFetching() {
		// stop from fetching any more images in the background
		synchronized (this) {
			if (sImageFetchThreadPool != null) {
				// shutdownNow interrupts running fetchers and discards queued ones. Setting the
				// field to null makes the next fetch create a fresh pool.
				sImageFetchThreadPool.shutdownNow();
				sImageFetchThreadPool = null;
			}
		}

		// remove any hanging FETCH_IMAGE_MSG's that were waiting in the mHandler's queue.
		if (mHandler != null)
			mHandler.clearImageFetching();
	}


	/**
	 * Uses a background thread pool to find images for list rows
	 * that are missing their images.
	 */
	private void processMissingImageItems(AbsListView view) {
		// The handler is created in the constructor, so it delivers on that thread's looper. Its
		// removals from this set happen on that thread between loops, not during this iteration.
		for (ImageView iv : mItemsMissingImages)
			sendFetchImageMessage(iv);
	}

	/**
	 * <p>Queues the retrieval of the image for the contact on the background
	 * thread pool.</p>
	 * 
	 * @param view ImageView of the corresponding contact.
	 *
	 */
	private void sendFetchImageMessage(ImageView view) {
		DoubleButtonText info = (DoubleButtonText) view.getTag();
		if (info != null) {
			long photoId = info.mPersonId;
			// A person id of 0 is treated as having no photo to fetch.
			if (photoId != 0) {
				// The field only ever holds the most recent task. Each submitted task is an
				// independent Runnable.
				mImageFetcher = new ImageDbFetcher(photoId, view);
				synchronized (this) {
					if (sImageFetchThreadPool == null)  {
						// Even though the thread pool is static, we only create the
						// thread pool when there actually is a reason to use it.
						sImageFetchThreadPool = Executors.newFixedThreadPool(3);
					}

					sImageFetchThreadPool.execute(mImageFetcher);
				}
			}
		}
	}

	/**
	 * <p>Enables the background downloading of contact photos</p>
	 * 
	 * @param view
	 * @param scrollState Indicates where the scroll is.
	 *
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A fling cancels all background work. Any other state (idle or touch scrolling) re-queues
		// every view still missing its photo.
		mScrollState = scrollState;
		if (scrollState == SCROLL_STATE_FLING) {
			clearImageFetching();
		} else if (mShowContactPhotos)
			processMissingImageItems(view);
	}

	/**
	 * <p>Required method implementation of ListView.OnScrollListener.  This is a no-op</p>
	 * 
	 * @param view
	 * @param firstVisibleItem First visible item.
	 * @param visibleItemCount Visible item count.
	 * @param totalItemCount Total item count.
	 *
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

	/**
	 * <p>This is called by onLongClick if the user wants to remove a contact from the doublebuttonlist.</p>
	 * 
	 * @param position Of an element in mItems
	 *
	 */
	private void removeContactFromList(int position) {
		DBLayer dbl;
		dbl = new DBLayer(mContext.getApplicationContext());
		dbl.open();
		dbl.removeContact(mItems.get(position).mPersonId);
		dbl.close();
		restartActivity();
	}

	/**
	 * 
	 * <p>This method sets the default number for a particular contact called by 
	 * onLongClick<p>
	 * @param position of an mItems element
	 */
	private void setContactDefaultNumber(int position) {
		// The contact layer builds the number chooser dialog. This method only creates and shows
		// it.
		AlertDialog.Builder builder = mContactAbstractionLayer.getContactNumbers(mContext, mContentResolver, mItems.get(position).mPersonId);
		AlertDialog dialog = builder.create();
		dialog.show(); 
	}

	/**
	 * <p>Facility to download contactphotos in the background.</p>
	 * 
	 *
	 */
	private class ImageDbFetcher implements Runnable {
		long mPhotoId;
		private ImageView mImageView;

		/**
		 * <p>Constructor.</p>
		 * 
		 * @param photoId Id of a contact\'s photo
		 * @param imageView View of a contact\'s photo
		 *
		 */
		public ImageDbFetcher(long photoId, ImageView imageView) {
			mPhotoId = photoId;
			mImageView = imageView;
		}

		/**
		 * <p>Retrieves a contact's photo, caches it and notifies the handler.</p>
		 */
		public void run() {
			// Thread.interrupted() clears the interrupt flag as it tests it. shutdownNow from
			// clearImageFetching interrupts running fetchers, and this check lets them stop before
			// loading.
			if (!Thread.interrupted()) {
				Bitmap photo = null;
				try {
					photo = Bitmap.createScaledBitmap(
							mContactAbstractionLayer.getContactBitmap(
									mContext.getApplicationContext(),
									mContentResolver,
									mPhotoId),
									mContactPhotoSize, mContactPhotoSize,
							false);
				} catch (OutOfMemoryError e) {}  // uses default image when not available

				if (photo != null) { 
					Drawable d1 = new BitmapDrawable(photo);
					Drawable d2 = mContext.getResources().getDrawable(R.drawable.quickcontact_badge_small);
					Drawable[] da = { d2, d1 };
					LayerDrawable ld = new LayerDrawable(da);
					ld.setLayerInset(1, 3, 3, 3, 6);

					// The photo is cached even if the task is interrupted after this point, so a
					// later bind can use it straight from the cache.
					mBitmapCache.put(mPhotoId, new SoftReference<LayerDrawable>(ld));

					// Only notify the UI thread if the task has not been interrupted by
					// shutdownNow in the meantime.
					if (!Thread.interrupted()) {
						Message msg = new Message(); 
						msg.what = FETCH_IMAGE_MSG; 
						msg.obj = mImageView;
						mHandler.sendMessage(msg); 
					}
				}
			}
		}
	}

	/**
	 * <p>A message handler that runs in the UI thread updating the list views whenever an image download completes.</p>
	 */
	private class ImageFetchHandler extends Handler {
		
		/**
		 * <p>Performs the necessary operations when an image has been downloaded and is ready to display.</p>
		 * 
		 * @param message Indicates whether the image should be displayed.
		 */
		public void handleMessage(Message message) { 
			switch(message.what){
			case FETCH_IMAGE_MSG:
				// The message object is the badge from the row's holder, which is why it can be
				// cast to QuickContactBadge.
				QuickContactBadge imageView = (QuickContactBadge) message.obj;
				if (imageView != null) {
					DoubleButtonText info = (DoubleButtonText) imageView.getTag();

					if (info != null) {
						long photoId = info.mPersonId;

						if (photoId != 0) {
							// The lookup uses the id from the view's current tag, not the id that
							// was fetched. If the row was rebound and its new contact is not
							// cached yet, nothing changes and the view stays in
							// mItemsMissingImages.
							SoftReference<LayerDrawable> photoRef = mBitmapCache.get(photoId);
							if (photoRef != null) {
								LayerDrawable photo = photoRef.get();
								if (photo == null)
									mBitmapCache.remove(photoId);
								else {
									imageView.setImageDrawable(photo);
									mItemsMissingImages.remove(imageView);
								}
							}
						}
					}
				}
				break;
			}
		}

		/**
		 *  We need to remove/clear the queue of contact photos when the user is scrolling
		 *  once the user stops scrolling we'll start processing the queue again.
		 */
		public void clearImageFetching() {
			// Only messages still waiting in the queue are removed. A fetcher already past its
			// last interrupt check can still post afterwards.
			removeMessages(FETCH_IMAGE_MSG);
		}
	}


	private static class ViewHolder {
		private TextView name;
		private QuickContactBadge photo;
		private ImageButton call;
		private ImageButton text;
	}
}
