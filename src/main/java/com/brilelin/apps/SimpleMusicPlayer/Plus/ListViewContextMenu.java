/*
 * Builds single-line rows for ContextMenuItem entries, each showing artwork and the item name,
 * with the row's right-hand button and sign image hidden. The first row fetches art of kind
 * "AddPlayList" and every other row uses "PlayList", both keyed by the item's mPlayListId. There
 * is no filtering and no click handling, and counting and getItem use ArrayAdapter's own list.
 */
package com.brilelin.apps.SimpleMusicPlayer.Plus;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ListViewContextMenu extends ArrayAdapter <ContextMenuItem> {
	/**
	 * Only used for resources when loading the default artwork and to build art tasks.
	 */
	private Context mContext;
	
	/**
	 * Caches the row's views and its current art task; the button and sign are looked up only so
	 * they can be hidden.
	 */
	private static class ViewHolder {
		ImageView cvrPlayList;
		TextView txtTitle;
        Button btnCtxMenu;
        ImageView imageSign;
        AsyncFetchingArtData asyncFetchArt;
	}
	
    public ListViewContextMenu(Context context, ArrayList<ContextMenuItem> items) {
        super(context, R.layout.customlist_oneline_image, items);
        mContext = context;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
        	convertView = LayoutInflater.from(getContext()).inflate(R.layout.customlist_oneline_image, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.cvrPlayList = (ImageView) convertView.findViewById(R.id.list_oneline_image_image);
            viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.list_oneline_image_title);
            viewHolder.btnCtxMenu = (Button) convertView.findViewById(R.id.list_oneline_image_right_button);
            viewHolder.imageSign = (ImageView) convertView.findViewById(R.id.list_oneline_image_right_sign);
            convertView.setTag(viewHolder);
        } else {
        	viewHolder = (ViewHolder) convertView.getTag();
        	// Stops the art load still pending from the item this row showed before.
        	viewHolder.asyncFetchArt.cancel(true);
        }
        ContextMenuItem item = getItem(position);
        // Default art is shown until the fetch task replaces it.
        viewHolder.cvrPlayList.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_album_art));
        if(viewHolder.cvrPlayList != null){
			viewHolder.asyncFetchArt = new AsyncFetchingArtData(viewHolder.cvrPlayList, mContext);
			// The art kind depends on the position, not on the item: whatever entry sits first
			// gets "AddPlayList" art.
			if(position == 0) {
				viewHolder.asyncFetchArt.execute(String.valueOf(item.mPlayListId), "AddPlayList");
			} else viewHolder.asyncFetchArt.execute(String.valueOf(item.mPlayListId), "PlayList");
        }
        viewHolder.txtTitle.setText(item.mItemName);
        // Both are hidden on every bind, since a recycled row is always rebound through this same
        // path.
        viewHolder.btnCtxMenu.setVisibility(View.GONE);
        viewHolder.imageSign.setVisibility(View.GONE);
        // Return the completed view to render on screen
        return convertView;
    }
}
