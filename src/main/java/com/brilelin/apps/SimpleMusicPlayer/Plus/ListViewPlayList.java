/*
 * Binds a list of playlists to rows of the customlist_oneline_image layout, reusing recycled rows
 * through a ViewHolder kept in each view's tag. Each row shows the playlist name and default art
 * until an AsyncFetchingArtData task, started in getView, loads the real art. Row 0 is a special
 * entry: its art is fetched under the "AddPlayList" key and its context button and sign are
 * hidden. ItemFilter builds a filtered list from originalData, and publishResults swaps it into
 * filteredData, which getCount and getItem read.
 */
package com.brilelin.apps.SimpleMusicPlayer.Plus;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class ListViewPlayList extends ArrayAdapter<PlayList> {
    /**
     * Full list from the constructor; every filter pass reads from it, so an empty constraint
     * brings back every playlist.
     */
    private ArrayList<PlayList> originalData = null;
    /**
     * The list the adapter serves through getCount and getItem; it starts as the same list object
     * as originalData and is replaced by publishResults.
     */
    private ArrayList<PlayList> filteredData = null;
    private ItemFilter mFilter = new ItemFilter();  
    private Activity mActivity 				= null;
    
    public ListViewPlayList(Activity context, ArrayList<PlayList> items) {
    	super(context, R.layout.customlist_oneline_image, items);
    	
    	this.originalData 	= items;
        this.filteredData 	= items;
        this.mActivity 		= context;
    }

    @Override
    public int getCount() {
        return filteredData.size();
    }

    @Override
    public PlayList getItem(int position) {
        return filteredData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the current filtered list, so the same playlist can get a
        // different id after filtering.
        return position;
    }
    
    private static class ViewHolder {
    	ImageView cvrPlayList;
    	Button btnCtxMenu;
    	ImageView imageSign;
    	TextView txtTitle;
    	AsyncFetchingArtData asyncFetchArt;
	}
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	final ViewHolder viewHolder;
    	
    	if (convertView == null) {
    		/* Inflate a new view and setup the view holder for future use */
    		LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.customlist_oneline_image, parent, false);

			viewHolder = new ViewHolder();
			
			viewHolder.cvrPlayList 	= (ImageView)convertView.findViewById(R.id.list_oneline_image_image);
			viewHolder.txtTitle 	= (TextView)convertView.findViewById(R.id.list_oneline_image_title);
			viewHolder.btnCtxMenu 	= (Button)convertView.findViewById(R.id.list_oneline_image_right_button);
			viewHolder.imageSign 	= (ImageView)convertView.findViewById(R.id.list_oneline_image_right_sign);
			
			viewHolder.btnCtxMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the activity's context menu with the clicked button as the view.
					mActivity.openContextMenu(v);
				}
			});
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
			// A recycled row may still have an art fetch running for the playlist it showed
			// before; cancelling it keeps a late result from landing on this row's image.
			viewHolder.asyncFetchArt.cancel(true);
		}
    	
    	PlayList item = getItem(position);
    	
    	// set default bitmap art
		Bitmap albumArt = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.default_album_art);
		
		// The default art shows until the async fetch replaces it.
		viewHolder.cvrPlayList.setImageBitmap(albumArt);
    	
    	if(viewHolder.cvrPlayList != null){
        	// get album art asynchronously
			viewHolder.asyncFetchArt = new AsyncFetchingArtData(viewHolder.cvrPlayList, mActivity);
			
			// Row 0 fetches its art with the "AddPlayList" key and other rows use "PlayList"; the
			// playlist id is passed as a string.
			if (position==0){
				viewHolder.asyncFetchArt.execute(new String[] {String.valueOf(item.mPlayListId), "AddPlayList"});	
			} else {
				viewHolder.asyncFetchArt.execute(new String[] {String.valueOf(item.mPlayListId), "PlayList"});
			}
    	}
        
        // Both views are set back to VISIBLE for other rows because a recycled view may have come
        // from row 0.
        if (position==0){
        	viewHolder.btnCtxMenu.setVisibility(View.GONE);
        	viewHolder.imageSign.setVisibility(View.GONE);
        } else {
        	viewHolder.btnCtxMenu.setVisibility(View.VISIBLE);
        	viewHolder.imageSign.setVisibility(View.VISIBLE);
        }
        
    	viewHolder.txtTitle.setText(item.mPlayListName);
    	
        return convertView;
    }

    @Override
	public Filter getFilter() {
        return mFilter;
    }
    
    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // The constraint must not be null because toString is called on it; matching is
            // case-insensitive in the default locale.
            String filterString = constraint.toString().toLowerCase(Locale.getDefault());

            FilterResults results = new FilterResults();

            final ArrayList<PlayList> list = originalData;

            int count = list.size();
            final ArrayList<PlayList> nlist = new ArrayList<PlayList>(count);

            String filterableString ;
            
            // Row 0 is kept whatever the constraint and the loop starts at 1, so originalData
            // needs at least one entry. Example: rows [row0, "Rock", "Jazz Rock", "Pop"] with
            // constraint "ROCK" give [row0, "Rock", "Jazz Rock"], count 3.
            nlist.add(list.get(0));
            
            for (int i = 1; i < count; i++) {
                filterableString = list.get(i).mPlayListName;
                if (filterableString.toLowerCase(Locale.getDefault()).contains(filterString)) {
                    nlist.add(list.get(i));
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
        	// Only filteredData is replaced, so originalData stays whole for the next pass;
        	// notifyDataSetChanged makes the list ask again for its count and rows.
        	filteredData = (ArrayList<PlayList>) results.values;
            notifyDataSetChanged();
        }

    }
    
}
