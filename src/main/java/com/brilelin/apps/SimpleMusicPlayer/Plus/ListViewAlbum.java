/*
 * Adapts a list of Album objects to two-line rows showing cover art, title and artist, and narrows
 * the rows by a case-insensitive title search. The adapter holds two list references: originalData
 * is the full list passed in, and filteredData is what getCount, getItem and getView read.
 * ItemFilter builds a new list of matches from originalData, and publishResults swaps that list
 * into filteredData and redraws, so the full list is never changed. Each getView cancels the art
 * task left on a recycled row before it starts a new one for the album now shown.
 */
package com.brilelin.apps.SimpleMusicPlayer.Plus;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class ListViewAlbum extends ArrayAdapter<Album> implements Filterable {
	/**
	 * Full list as given to the constructor; every search starts from it, so an empty search
	 * brings back every album.
	 */
	private ArrayList<Album> originalData = null;
	/**
	 * Subset currently shown; it starts as the same list object as originalData and is later
	 * replaced, never edited, by publishResults.
	 */
	private ArrayList<Album> filteredData = null;
	/**
	 * One filter instance serves every search and is handed out by getFilter.
	 */
	private ItemFilter mFilter = new ItemFilter();
	/**
	 * Kept as an Activity so the row button can open that activity's context menu.
	 */
	private Activity mActivity;
	
    /**
     * Stored in each row's tag so findViewById runs only when a row is first inflated; it also
     * keeps the art task started for that row so a later reuse can cancel it.
     */
    private static class ViewHolder {
    	ImageView cvrAlbum;
        TextView txtTitle;
        TextView txtArtist;
        Button btnCtxMenu;
        AsyncFetchingArtData asyncFetchArt;
    }
 
    public ListViewAlbum(Activity context, ArrayList<Album> items) {
        super(context, R.layout.customlist_twolines_image, items);
        originalData = items;
        filteredData = items;
        mActivity = context;
    }

	@Override
	public int getCount() {
		// Counts the filtered list rather than ArrayAdapter's own list, so the list view shows
		// only matching albums.
		return filteredData.size();
	}

	@Override
	public Album getItem(int position) {
		return filteredData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions in the filtered list, so the same album gets a different id once the
		// search changes.
		return position;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
        	convertView = LayoutInflater.from(getContext()).inflate(R.layout.customlist_twolines_image, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.cvrAlbum = (ImageView) convertView.findViewById(R.id.list_twolines_image_image);
            viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.list_twolines_image_title);
            viewHolder.txtArtist = (TextView) convertView.findViewById(R.id.list_twolines_image_subtitle);
            viewHolder.btnCtxMenu = (Button) convertView.findViewById(R.id.list_twolines_image_right_button);
            // Attached once per inflated row and kept across reuse; the button itself becomes the
            // anchor of the activity's context menu.
            viewHolder.btnCtxMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
            		mActivity.openContextMenu(v);
				}
            });
            convertView.setTag(viewHolder);
        } else {
        	viewHolder = (ViewHolder) convertView.getTag();
        	// Cancel the pending art load of the recycled view
        	viewHolder.asyncFetchArt.cancel(true);
        }
        // Get the data item for this position
        Album item = getItem(position);
        // The default cover is set first so a reused row does not keep showing the previous
        // album's art while the new fetch is pending.
        viewHolder.cvrAlbum.setImageBitmap(BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.default_album_art));
        if(viewHolder.cvrAlbum != null){
        	// A new task is made for each bind and stored in the holder for the next cancel; it
        	// receives the album id as text plus the kind "Album".
        	viewHolder.asyncFetchArt = new AsyncFetchingArtData(viewHolder.cvrAlbum, mActivity);
        	viewHolder.asyncFetchArt.execute(String.valueOf(item.id), "Album");
        }
        viewHolder.txtTitle.setText(item.title);
        viewHolder.txtArtist.setText(item.artist);
        // Return the completed view to render on screen
        return convertView;
    }

	@Override
	public Filter getFilter() {
		return mFilter;
	}
	
	/**
	 * Search filter: performFiltering reads originalData and builds a new list, and publishResults
	 * is the only place filteredData is reassigned.
	 */
	private class ItemFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
		
			// Both sides are lower-cased with the device locale so case is ignored; the constraint
			// must not be null, and an empty one matches every title because every string contains
			// "".
			String filterString = constraint.toString().toLowerCase(Locale.getDefault());
	
			FilterResults results = new FilterResults();
	
			// filter list of matching searched string
			final ArrayList<Album> list = originalData;
	
			int count = list.size();
			// Capacity covers the case where every album matches.
			final ArrayList<Album> nlist = new ArrayList<Album>(count);
	
			String filterableString ;
	
			for (int i = 0; i < count; i++) {
				filterableString = list.get(i).title;
				// Substring match anywhere in the title: the query "Ab" becomes "ab" and keeps "My
				// Abc" ("my abc" contains "ab"), but drops "Ba".
				if (filterableString.toLowerCase(Locale.getDefault()).contains(filterString)) {
					nlist.add(list.get(i));
				}
			}
	
			// store list of matching filter data in results
			results.values = nlist;
			results.count = nlist.size();
	
			return results;
		}
	
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			
			// update data in adapter and refresh the list view on search filter 
			filteredData = (ArrayList<Album>) results.values;
			// Makes the list view call getCount and getView again against the new filteredData.
			notifyDataSetChanged();
		}
	
	}
}
