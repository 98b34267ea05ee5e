/*
 * Adapts a list of Artist objects to two-line rows showing artwork, the artist name and a song
 * count with a singular or plural label, and filters the rows by a case-insensitive name search.
 * As with the album list, getCount, getItem and getView read filteredData, while the filter always
 * searches originalData and replaces filteredData with a new list. The getFilter override works
 * without an explicit Filterable clause because ArrayAdapter already implements that interface.
 * Each getView cancels the art task left on a recycled row and starts a new one keyed by the
 * artist id.
 */
package com.brilelin.apps.SimpleMusicPlayer.Plus;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class ListViewArtist extends ArrayAdapter<Artist> {
	/**
	 * Full artist list; never modified by filtering, so it stays the source for every search.
	 */
	private ArrayList<Artist> originalData = null;
	/**
	 * List the adapter actually displays; it is the same object as originalData until the first
	 * filter result arrives.
	 */
	private ArrayList<Artist> filteredData = null;
	private ItemFilter mFilter = new ItemFilter();
	private Activity mActivity;
	
    /**
     * Holds the row's child views and its current art task so a recycled row can be rebound
     * without lookups and its stale fetch can be cancelled.
     */
    private static class ViewHolder {
    	ImageView cvrArtist;
        TextView txtName;
        TextView txtSongCount;
        Button btnCtxMenu;
        AsyncFetchingArtData asyncFetchArt;
    }
 
    public ListViewArtist(Activity context, ArrayList<Artist> items) {
        super(context, R.layout.customlist_twolines_image, items);
        originalData = items;
        filteredData = items;
        mActivity = context;
    }

	@Override
	public int getCount() {
		// Reads the filtered list, so the row count follows the current search.
		return filteredData.size();
	}

	@Override
	public Artist getItem(int position) {
		return filteredData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position-based ids shift whenever the filtered list changes.
		return position;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
        	convertView = LayoutInflater.from(getContext()).inflate(R.layout.customlist_twolines_image, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.cvrArtist = (ImageView) convertView.findViewById(R.id.list_twolines_image_image);
            viewHolder.txtName = (TextView) convertView.findViewById(R.id.list_twolines_image_title);
            viewHolder.txtSongCount = (TextView) convertView.findViewById(R.id.list_twolines_image_subtitle);
            viewHolder.btnCtxMenu = (Button) convertView.findViewById(R.id.list_twolines_image_right_button);
            // Set once at inflation; the clicked button is passed to openContextMenu as the menu's
            // anchor view.
            viewHolder.btnCtxMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.openContextMenu(v);
				}
            });
            convertView.setTag(viewHolder);
        } else {
        	// A recycled row already carries the ViewHolder it was given at inflation.
        	viewHolder = (ViewHolder) convertView.getTag();
        	// Cancel the pending art load of the recycled view
        	viewHolder.asyncFetchArt.cancel(true);
        }
        // Get the data item for this position
        Artist item = getItem(position);
        if(viewHolder.cvrArtist != null){
        	// A fresh task per bind, kept in the holder so the next reuse of this row can cancel
        	// it; it gets the artist id as text and the kind "Artist".
        	viewHolder.asyncFetchArt = new AsyncFetchingArtData(viewHolder.cvrArtist, mActivity);
        	viewHolder.asyncFetchArt.execute(String.valueOf(item.mArtistId), "Artist");
        }
        viewHolder.txtName.setText(item.mArtistName);
        String songAttr;
        // Only counts above 1 use the plural label, so 0 and 1 both get the singular one; for
        // example 3 songs show as "3 " followed by the plural string.
        if(item.mArtistSongCount > 1){
        	songAttr = getContext().getString(R.string.customlist_artist_count_multi);
        } else {
			songAttr = getContext().getString(R.string.customlist_artist_count_single);
        }
        viewHolder.txtSongCount.setText(item.mArtistSongCount + " " + songAttr);
        // Return the completed view to render on screen
        return convertView;
    }

	@Override
	public Filter getFilter() {
		return mFilter;
	}
	
	private class ItemFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Device-locale lower-casing on both sides makes the match ignore case; a null
			// constraint is not handled, and an empty one keeps every artist.
			String filterString = constraint.toString().toLowerCase(Locale.getDefault());
	
			FilterResults results = new FilterResults();
	
			// filter list of matching searched string
			final ArrayList<Artist> list = originalData;
	
			int count = list.size();
			final ArrayList<Artist> nlist = new ArrayList<Artist>(count);
	
			String filterableString ;
	
			for (int i = 0; i < count; i++) {
				// Only the artist name is searched, as a substring anywhere in it.
				filterableString = list.get(i).mArtistName;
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
			filteredData = (ArrayList<Artist>) results.values;
			// Redraws the list from the new filteredData.
			notifyDataSetChanged();
		}
	
	}
}
