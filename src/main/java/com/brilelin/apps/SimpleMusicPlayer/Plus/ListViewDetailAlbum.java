/*
 * Shows albums as two-line rows of cover art, title and year, reading ArrayAdapter's own list with
 * no filtering. Each bind clears the image, cancels the art task left on a recycled row and starts
 * a new fetch of kind "Album" for the album id. The row button opens the activity's context menu
 * with the button as anchor.
 */
package com.brilelin.apps.SimpleMusicPlayer.Plus;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ListViewDetailAlbum extends ArrayAdapter<Album> {
	/**
	 * Needed to open the activity's context menu from the row button and to give the art task its
	 * context.
	 */
	private Activity mActivity;
	
    /**
     * Caches the row's views and the art task of its latest bind so the task can be cancelled when
     * the row is reused.
     */
    private static class ViewHolder {
    	ImageView cvrAlbum;
        TextView txtTitle;
        TextView txtYear;
        Button btnCtxMenu;
        AsyncFetchingArtData asyncFetchArt;
    }
 
    public ListViewDetailAlbum(Activity context, ArrayList<Album> items) {
        super(context, R.layout.customlist_twolines_image, items);
        mActivity = context;
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
        	convertView = LayoutInflater.from(getContext()).inflate(R.layout.customlist_twolines_image, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.cvrAlbum = (ImageView) convertView.findViewById(R.id.list_twolines_image_image);
            viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.list_twolines_image_title);
            viewHolder.txtYear = (TextView) convertView.findViewById(R.id.list_twolines_image_subtitle);
            viewHolder.btnCtxMenu = (Button) convertView.findViewById(R.id.list_twolines_image_right_button);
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
        	// Clearing the image here and again below means a row never shows a previous album's
        	// cover while its new fetch is pending.
        	viewHolder.cvrAlbum.setImageBitmap(null);
        }
        // Get the data item for this position
        Album item = getItem(position);
        viewHolder.cvrAlbum.setImageBitmap(null);
        if(viewHolder.cvrAlbum != null){
    		// New task per bind, stored for cancellation on the next reuse; it gets the album id
    		// as text and the kind "Album".
    		viewHolder.asyncFetchArt = new AsyncFetchingArtData(viewHolder.cvrAlbum, mActivity);
    		viewHolder.asyncFetchArt.execute(String.valueOf(item.id), "Album");
        }
        viewHolder.txtTitle.setText(item.title);
        // The subtitle shows the album year instead of the artist used by the plain album list.
        viewHolder.txtYear.setText(item.year);
        // Return the completed view to render on screen
        return convertView;
    }
}
