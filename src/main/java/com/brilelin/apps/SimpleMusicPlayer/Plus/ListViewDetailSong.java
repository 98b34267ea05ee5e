package com.brilelin.apps.SimpleMusicPlayer.Plus;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter for song rows on a detail screen. What the title shows depends on mModeObject.
 */
public class ListViewDetailSong extends ArrayAdapter<Song> {
	private Activity mActivity;
	private int mModeObject = -1;
	
    private static class ViewHolder {
        TextView txtTitle;
        TextView txtArtist;
        Button btnCtxMenu;
    }
 
    public ListViewDetailSong(Activity context, ArrayList<Song> items, int modeObject) {
        super(context, R.layout.customlist_twolines, items);
        mActivity = context;
        // Mode 3 swaps the title for the file name. Every other value, including the default -1,
        // shows mTitle.
        mModeObject = modeObject;
    }
    
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
        	convertView = LayoutInflater.from(getContext()).inflate(R.layout.customlist_twolines, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.list_twolines_title);
            viewHolder.txtArtist = (TextView) convertView.findViewById(R.id.list_twolines_subtitle);
            viewHolder.btnCtxMenu = (Button) convertView.findViewById(R.id.list_twolines_right_button);
            viewHolder.btnCtxMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.openContextMenu(v);
				}
            });
            convertView.setTag(viewHolder);
        } else {
        	viewHolder = (ViewHolder) convertView.getTag();
        }
        // Get the data item for this position
        Song item = getItem(position);
        // Populate the data into the template view using the data object
        // Mode 3 shows the file name taken from the song path
        if(mModeObject == Defines.PARCEL_TYPE_FOLDER){
	        String displayName = "";
			int urlsize = item.mSongUrl.length();
			// Scans backwards up to the last '/'. For example "/music/a.mp3" gives "a.mp3". Index
			// 0 is never read, so a path with no slash loses its first character, and an empty
			// path gives "".
			for(int i = urlsize-1; i > 0; i--){
				if(item.mSongUrl.charAt(i) == '/') break;
				displayName = item.mSongUrl.charAt(i) + displayName;
			}
			viewHolder.txtTitle.setText(displayName);
        } else viewHolder.txtTitle.setText(item.mTitle);
        viewHolder.txtArtist.setText(item.mArtist);
        // Return the completed view to render on screen
        return convertView;
    }
}
