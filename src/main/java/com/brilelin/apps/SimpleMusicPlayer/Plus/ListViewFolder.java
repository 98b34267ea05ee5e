/*
 * Adapts a list of Folder objects to two-line rows showing a folder image and the item's mUpper
 * and mLower text, and filters the rows by a case-insensitive search on mUpper. getCount, getItem
 * and getView read filteredData, while ItemFilter always searches originalData and publishResults
 * replaces filteredData with the new list and redraws. Each getView shows the folder image,
 * cancels the art task left on a recycled row and starts a new one of kind "Folder".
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
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class ListViewFolder extends ArrayAdapter<Folder> {
	/**
	 * Complete folder list; filtering only reads it, so clearing the search restores every folder.
	 */
	private ArrayList<Folder> originalData = null;
	/**
	 * Displayed subset, initially the same list object as originalData and later swapped for each
	 * filter result.
	 */
	private ArrayList<Folder> filteredData = null;
	private ItemFilter mFilter = new ItemFilter();
	private Activity mActivity;
	
    /**
     * Keeps the row's views and its current art task so reuse skips lookups and can cancel a stale
     * fetch.
     */
    private static class ViewHolder {
    	ImageView folImage;
        TextView txtUpperTitle;
        TextView txtLowerTitle;
        Button btnCtxMenu;
        AsyncFetchingArtData asyncFetchArt;
    }
 
    public ListViewFolder(Activity context, ArrayList<Folder> items) {
        super(context, R.layout.customlist_twolines_image, items);
        originalData = items;
        filteredData = items;
        mActivity = context;
    }

	@Override
	public int getCount() {
		// Counts the filtered list, so the list view shows only folders whose upper title matches.
		return filteredData.size();
	}

	@Override
	public Folder getItem(int position) {
		return filteredData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions in the filtered list and change whenever the search does.
		return position;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.customlist_twolines_image, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.folImage = (ImageView) convertView.findViewById(R.id.list_twolines_image_image);
            viewHolder.txtUpperTitle = (TextView) convertView.findViewById(R.id.list_twolines_image_title);
            viewHolder.txtLowerTitle = (TextView) convertView.findViewById(R.id.list_twolines_image_subtitle);
            viewHolder.btnCtxMenu = (Button) convertView.findViewById(R.id.list_twolines_image_right_button);
            // Set up once per inflated row; the clicked button is the anchor for the activity's
            // context menu.
            viewHolder.btnCtxMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
            		mActivity.openContextMenu(v);
				}
            });
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // Cancels the fetch begun when this row last showed a different folder.
            viewHolder.asyncFetchArt.cancel(true);
        }
        // Get the data item for this position
        Folder item = getItem(position);
        // The folder image is shown first so the row has a picture while the task runs.
        viewHolder.folImage.setImageBitmap(BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.folder_art));
        if(viewHolder.folImage != null){
        	// The task is stored in the holder so the next reuse can cancel it; unlike the other
        	// lists it is passed an empty id, with only the kind "Folder".
        	viewHolder.asyncFetchArt = new AsyncFetchingArtData(viewHolder.folImage, mActivity);
        	viewHolder.asyncFetchArt.execute("", "Folder");
        }
        viewHolder.txtUpperTitle.setText(item.mUpper);
        viewHolder.txtLowerTitle.setText(item.mLower);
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
			// Case is ignored by lower-casing both sides with the device locale; the constraint
			// must be non-null, and an empty one keeps every folder.
			String filterString = constraint.toString().toLowerCase(Locale.getDefault());
	
			FilterResults results = new FilterResults();
	
			// filter list of matching searched string
			final ArrayList<Folder> list = originalData;
	
			int count = list.size();
			final ArrayList<Folder> nlist = new ArrayList<Folder>(count);
	
			String filterableString ;
	
			for (int i = 0; i < count; i++) {
				// Only mUpper is searched; mLower never affects which folders match.
				filterableString = list.get(i).mUpper;
				// Substring match: the query "Mu" becomes "mu" and keeps a folder whose upper
				// title is "My Music", since "my music" contains "mu".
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
			filteredData = (ArrayList<Folder>) results.values;
			// Redraws the list from the new filteredData.
			notifyDataSetChanged();
		}
	
	}
}
