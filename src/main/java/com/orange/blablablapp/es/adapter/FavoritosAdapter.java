/*
 * Binds favourite contacts to list rows with name, phone, contact photo and country flag, and
 * passes row taps to the FavoritosActivity as positions. For each bound row getView makes up to
 * two contacts-provider queries. fetchThumbnailId finds a photo id by filtering phone entries on
 * the contact's company name, and fetchThumbnail reads and decodes that photo; either step falls
 * back to a default avatar. Flags are read from the app's assets and resized. An empty list still
 * reports one row, a "No Data" placeholder that is then made invisible.
 */
package com.orange.blablablapp.es.adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.blablablapp.es.FavoritosActivity;
import com.orange.blablablapp.es.R;
import com.orange.blablablapp.es.model.Contact;
import com.orange.blablablapp.es.utils.GraphicsUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * FavoritosAdapter extends BaseAdapter for populating the list with favorite contacts
 * on the Favorites Activity
 * 
 */
public class FavoritosAdapter extends BaseAdapter implements View.OnClickListener {

	private Activity activity;
	private ArrayList data;
	/**
	 * Static, so all instances share it and each constructor call replaces it with the inflater of
	 * the latest activity.
	 */
	private static LayoutInflater inflater=null;
	public Resources res;
	Contact tempValues=null;
	ContentResolver mContentResolver;

    /**
     * Thumbnail data 
     */
    private static final String[] PHOTO_ID_PROJECTION = new String[] {
        ContactsContract.Contacts.PHOTO_ID,
    };

    /**
     * Thumbnail bitmap 
     */
    private static final String[] PHOTO_BITMAP_PROJECTION = new String[] {
        ContactsContract.CommonDataKinds.Photo.PHOTO,
    };

    /**
     * Constructor 
     * @param activity: activity object  
     * @param data: collection of items to be populated into the listview
     * @param resLocal: resources object
     * @param resolver: content resolver for accessing information from contacts content provider
     */
	public FavoritosAdapter(Activity activity, ArrayList data,Resources resLocal, ContentResolver resolver) {
		/********** Take passed values **********/
		this.activity = activity;
		// Kept by reference; every element must be a Contact, because getView casts it.
		this.data = data;
		res = resLocal;
		mContentResolver = resolver;
		inflater = ( LayoutInflater )activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public int getCount() {      
		// One row is reported for an empty list so that the placeholder row gets built; getView
		// hides it.
		if(data.size()<=0)
			return 1;
		return data.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, not the contact; the Contact has to be read from data
		// directly.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder{

        /**
         * Element to display the Contact name
         */
		public TextView text;

        /**
         * Element to display the Phone number
         */
		public TextView text1;

        /**
         * Element to display contact thumbnail
         */
        public ImageView image;

        /**
         * Element to display the related flag
         */
        public ImageView flag;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		ViewHolder holder;

		if(convertView==null){

			vi = inflater.inflate(R.layout.fav_listview_row, null);

			holder = new ViewHolder();
			holder.text = (TextView) vi.findViewById(R.id.text);
			holder.text1 = (TextView) vi.findViewById(R.id.text1);
			holder.image = (ImageView) vi.findViewById(R.id.image);
			holder.flag = (ImageView) vi.findViewById(R.id.bandera);
			vi.setTag(holder);
		}
		else 
			holder=(ViewHolder)vi.getTag();

		if(data.size()<=0)
		{
			holder.text.setText("No Data");

		}
		else
		{
			/******** Get each Model object from Arraylist ********/
			tempValues = ( Contact ) data.get( position );

			/************  Set Model values in Holder elements ***********/
           holder.text.setText( tempValues.getCompanyName() );
            holder.text1.setText(tempValues.getPhone());
            // The company name is the filter text for the provider query; a null id means no
            // matching row, and the default avatar is shown.
            Integer thumbnailId = fetchThumbnailId(tempValues.getCompanyName());
            if (thumbnailId != null) {
                // optionally load the thumbnail
                Bitmap thumbnail = fetchThumbnail(thumbnailId);
                if (thumbnail != null) {
                    holder.image.setImageBitmap(thumbnail);
                } else {
                    holder.image.setImageResource(R.drawable.avatar_24);
                }
            } else {
                holder.image.setImageResource(R.drawable.avatar_24);
            }

            // The flag is bound only when the row layout contains a view with that id, since
            // findViewById returns null otherwise.
            if(null != holder.flag){
                String countryName = tempValues.getFlag();
                // Setting the image resource to national flag
                Bitmap flagthumbnail = null;
                try {
                    // Runs of whitespace in the flag value become hyphens, and the file is then
                    // looked up under flags/ in the assets.
                    String flagImageName = (countryName + ".png").replaceAll("\\s+", "-").replaceAll(" ", "-");
                    try (InputStream ims = activity.getAssets().open("flags/" + flagImageName)) {
                        flagthumbnail = BitmapFactory.decodeStream(ims);
                    }
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                // A missing asset leaves the bitmap null, and so does unreadable data from
                // decodeStream, so both cases show the unknown flag.
                if (flagthumbnail == null){
                    holder.flag.setImageResource(R.drawable.flag_unknown);
                } else {
                    // Width and height come from the same GraphicsUtils call with 48, so the
                    // requested size is square.
                    flagthumbnail = GraphicsUtils.getResizedBitmap(flagthumbnail, GraphicsUtils.getSizeInPixel(activity, 48), GraphicsUtils.getSizeInPixel(activity, 48));
                    holder.flag.setImageBitmap(flagthumbnail);
                }
            }
			// A new listener per bind captures this position and replaces any listener a recycled
			// row still had from an earlier position.
			vi.setOnClickListener(new OnItemClickListener( position ));
		}

		if (data.size()==0){
			vi.setVisibility(View.INVISIBLE);
		} else {
			vi.setVisibility(View.VISIBLE);
		}

		return vi;
	}

	@Override
	public void onClick(View v) {
		Log.v("CustomAdapter", "=====Row button clicked=====");
	}

	/**
	 * Click listener that forwards the row position to the activity
	 */
	private class OnItemClickListener implements View.OnClickListener{           
		private int mPosition;

		OnItemClickListener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View v) {


			// A tap throws ClassCastException unless the adapter was built with a
			// FavoritosActivity.
			FavoritosActivity favoritosActivity = (FavoritosActivity) activity;

			favoritosActivity.onItemClick(mPosition);
		}               
	}

    /**
     * Returns the thumbnail ID from the contact
     * @param lookupUri
     * @return
     */
    private Integer fetchThumbnailId(final String lookupUri) {
        
        Integer thumbnailId = null;
         
        // The name is URI-encoded and appended to the phone filter URI. Matches are sorted by
        // primary display name, and only the first row in that order is used.
        Uri queryUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(lookupUri));

        try (Cursor cursor = mContentResolver.query(
                queryUri,
                PHOTO_ID_PROJECTION,
                null,
                null,
                ContactsContract.Data.DISPLAY_NAME_PRIMARY + " ASC"
        ))
        {
            // No matching row leaves thumbnailId null, which the caller treats as no photo.
            if (cursor.moveToFirst()) {
                final int thumbnailIdIndex = cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID);
                thumbnailId = cursor.getInt(thumbnailIdIndex);
            }

        }
        return thumbnailId;
    }
 
    /**
     * Loads a contact bitmap thumbnail
     * @param thumbnailId
     * @return Bitmap
     */
    final Bitmap fetchThumbnail(final int thumbnailId) {
        // The thumbnail URI
        final Uri thumbnailUri = ContentUris.withAppendedId(
                ContactsContract.Data.CONTENT_URI,
                thumbnailId);
 
        Bitmap thumbnail = null;
        // Appending the id to the Data URI addresses the single data row with that id, and only
        // its photo column is read.
        try (Cursor mCursor = mContentResolver.query(
                thumbnailUri,
                PHOTO_BITMAP_PROJECTION, 
                null, 
                null, null)
        ) {
            if (mCursor.moveToFirst()) {
                // Column 0 is the projection's only column. A null blob or undecodable bytes give
                // a null bitmap, and the caller then shows the avatar.
                final byte[] thumbnailBlob = mCursor.getBlob(0);
                if ( thumbnailBlob != null) {
                    thumbnail = BitmapFactory.decodeByteArray(thumbnailBlob, 0,
                            thumbnailBlob.length);
                }
            }
        }
        return thumbnail;
 
    }
}
