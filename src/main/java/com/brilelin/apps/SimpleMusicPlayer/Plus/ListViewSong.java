/*
 * Binds a list of songs to rows whose layout and bound fields depend on listmode, which is fixed
 * by the constructor. In the selectable modes, checkbox clicks set each song's mIsSelected and add
 * it to, or remove it from, static song lists held by CreatePlayListActivity,
 * EditPlayListAddNewSongActivity and EditPlayListActivity. In the draggable mode, the row whose
 * position equals PlayerService's currentPosition is drawn bold italic. The shuffle and
 * add-new-song modes treat row 0 as a special entry with its own layout and async art. ItemFilter
 * narrows the rows by title and publishResults swaps the result into filteredData.
 */
package com.brilelin.apps.SimpleMusicPlayer.Plus;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class ListViewSong extends ArrayAdapter<Song> {
	/**
	 * Display mode; getView uses it to choose the layout, the bound fields and the listeners, and
	 * ItemFilter uses it to decide whether row 0 is kept.
	 */
	int listmode = Defines.PARCEL_TYPE_SONG;
	
    private ArrayList<Song> originalData = null;
    /**
     * The list getCount and getItem read; it starts as the constructor's list and is replaced by
     * each filter result.
     */
    private ArrayList<Song> filteredData = null;
    private ArrayList<Song> mItems;
    private ItemFilter mFilter = new ItemFilter();  
    private Activity mActivity = null;
    
    public ListViewSong(Activity context, ArrayList<Song> items, int mode) {
    	super(context, R.layout.customlist_twolines, items);
    	
    	this.listmode 		= mode;
    	this.mItems 		= items;
    	this.originalData 	= items;
        this.filteredData 	= items;
        this.mActivity 		= context;
    }

    @Override
    public int getCount() {
        return filteredData.size();
    }

    @Override
    public Song getItem(int position) {
        return filteredData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the filtered list, not a song id.
        return position;
    }
    
    private static class ViewHolder {
    	TextView txtTitle;
    	TextView txtArtist;
    	Button btnCtxMenu;
    	CheckBox checkBox;
    	
    	ImageView cvrList;
    	ImageView imageSign;
    	AsyncFetchingArtData asyncFetchArt;
	}
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	final ViewHolder viewHolder;
    	
    	// In the shuffle and add-new-song modes a fresh view is inflated on every call, because
    	// row 0 uses a different layout from the other rows. A recycled view is therefore never
    	// bound to a row of the other layout, and listeners that capture their position stay
    	// correct.
    	if (convertView == null || listmode==Defines.PARCEL_TYPE_SONG_WITH_SHUFFLE || listmode==Defines.PARCEL_TYPE_SONG_SELECTABLE_WITH_ADD_NEW_SONG){
    		/* Inflate a new view and setup the view holder for future use */
    		LayoutInflater inflater = LayoutInflater.from(getContext());
    		
    		if(listmode == Defines.PARCEL_TYPE_SONG_DRAGGABLE) {
    			convertView = inflater.inflate(R.layout.customlist_twolines_draggable, parent, false);
    		} else if(listmode == Defines.PARCEL_TYPE_SONG_SELECTABLE) {
    			convertView = inflater.inflate(R.layout.customlist_twolines_selectable, parent, false);
    		} else if(listmode == Defines.PARCEL_TYPE_SONG_WITH_SHUFFLE && position == 0) {
    			convertView = inflater.inflate(R.layout.customlist_oneline_image, parent, false);
    		} else if(listmode == Defines.PARCEL_TYPE_SONG_SELECTABLE_WITH_ADD_NEW_SONG) {
    			if (position==0){
    				convertView = inflater.inflate(R.layout.customlist_oneline_image, parent, false);
    			} else {
    				convertView = inflater.inflate(R.layout.customlist_twolines_selectable, parent, false);
    			}
    		} else {
    			convertView = inflater.inflate(R.layout.customlist_twolines, parent, false);
    		}
    		
			viewHolder = new ViewHolder();

			viewHolder.txtTitle 	= (TextView)convertView.findViewById(R.id.list_twolines_title);
			viewHolder.txtArtist 	= (TextView)convertView.findViewById(R.id.list_twolines_subtitle);

			if (listmode == Defines.PARCEL_TYPE_SONG_SELECTABLE) {
				
				viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.list_twolines_checkbox);
				
    	    	final CheckBox checkbox = viewHolder.checkBox;

    	    	viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
    	    	    @Override
    	    	    public void onClick(View v) {
    	        	    // The position comes from the checkbox tag set at bind time, so a recycled
    	        	    // view acts on the row it currently shows. The tag is a position in
    	        	    // filteredData, matching getItem.
    	        	    int pos = (Integer) v.getTag();
    	        	    Song item = getItem(pos);
    	        	    item.mIsSelected = checkbox.isChecked();

    	        		// Unchecking removes only the first entry with the same mId from each
    	        		// static list. Checking appends the song to both lists.
    	        		if(item.mIsSelected == false){
    	        			for (int i = 0; i < CreatePlayListActivity.selectedSongs.size(); i++) {
    	            			if (CreatePlayListActivity.selectedSongs.get(i).mId == item.mId) {
    	            				CreatePlayListActivity.selectedSongs.remove(i);
    	            				break;
    	            			}
    	            		}
    	        			
    	        			for (int i = 0; i < EditPlayListAddNewSongActivity.sSongsPlaylist.size(); i++) {
    	            			if (EditPlayListAddNewSongActivity.sSongsPlaylist.get(i).mId == item.mId) {
    	            				EditPlayListAddNewSongActivity.sSongsPlaylist.remove(i);
    	            				return;
    	            			}
    	            		}
    	        		} else {
    	        			CreatePlayListActivity.selectedSongs.add(item);
    	        			EditPlayListAddNewSongActivity.sSongsPlaylist.add(item);
    	        		}
    	    	    }
    	    	});

			} else if (listmode == Defines.PARCEL_TYPE_SONG_SELECTABLE_WITH_ADD_NEW_SONG) {
				if (position==0){
					viewHolder.cvrList 		= (ImageView) convertView.findViewById(R.id.list_oneline_image_image);
					viewHolder.txtTitle 	= (TextView) convertView.findViewById(R.id.list_oneline_image_title);
					viewHolder.btnCtxMenu 	= (Button) convertView.findViewById(R.id.list_oneline_image_right_button);
					viewHolder.imageSign 	= (ImageView) convertView.findViewById(R.id.list_oneline_image_right_sign);
				} else {
					// Capturing the position is safe only because views in this mode are never
					// recycled.
					final int pos = position;
					
					viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.list_twolines_checkbox);
					
					final CheckBox checkbox = viewHolder.checkBox;
					
					viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
    	    	    
    	    			@Override
    	    		    public void onClick(View v) {
    	    			    Song item = getItem(pos);
    	    			    item.mIsSelected = checkbox.isChecked();
    
    	    				if(item.mIsSelected == false){
    	    					// Unchecking removes the first song with a matching mId from
    	    					// EditPlayListActivity.sSongsPlaylist; checking appends to it.
    	    					for (int i = 0; i < EditPlayListActivity.sSongsPlaylist.size(); i++) {
    	    						if (EditPlayListActivity.sSongsPlaylist.get(i).mId == item.mId) {
    	    							EditPlayListActivity.sSongsPlaylist.remove(i);
    	    							return;
    	    						}
    	    					}
    	    				} else {
    	    					EditPlayListActivity.sSongsPlaylist.add(item);
    	    				}
    	    		    }
	    	    	});
				}
				
			} else if (listmode == Defines.PARCEL_TYPE_SONG_WITH_SHUFFLE && position == 0){
				viewHolder.cvrList 		= (ImageView) convertView.findViewById(R.id.list_oneline_image_image);
				viewHolder.txtTitle 	= (TextView) convertView.findViewById(R.id.list_oneline_image_title);
				viewHolder.btnCtxMenu 	= (Button) convertView.findViewById(R.id.list_oneline_image_right_button);
				viewHolder.imageSign 	= (ImageView) convertView.findViewById(R.id.list_oneline_image_right_sign);
				
			} else {
				// Every other mode and row uses the two-line right button, which opens the
				// activity's context menu.
				viewHolder.btnCtxMenu	= (Button)convertView.findViewById(R.id.list_twolines_right_button);
				viewHolder.btnCtxMenu.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
    					mActivity.openContextMenu(v);
					}
				});
			}
			
			convertView.setTag(viewHolder);
		} else {
			// Recycled views are reached only in modes other than shuffle and add-new-song, and
			// they reuse the holder stored by setTag.
			viewHolder = (ViewHolder)convertView.getTag();
			if (listmode == Defines.PARCEL_TYPE_SONG_WITH_SHUFFLE && position == 0){
				viewHolder.asyncFetchArt.cancel(true);
				viewHolder.cvrList.setImageBitmap(null);
			} else if (listmode == Defines.PARCEL_TYPE_SONG_SELECTABLE_WITH_ADD_NEW_SONG && position == 0){
				viewHolder.asyncFetchArt.cancel(true);
				viewHolder.cvrList.setImageBitmap(null);
			}
		}
    	
    	Song item = getItem(position);
    	
        viewHolder.txtTitle.setText(item.mTitle);
        
        if(listmode == Defines.PARCEL_TYPE_SONG_DRAGGABLE){
        	// The typeface is reset to NORMAL first because a recycled view may still be bold
        	// italic from the row that was playing.
        	viewHolder.txtTitle.setTypeface(null, Typeface.NORMAL);
        	viewHolder.txtArtist.setTypeface(null, Typeface.NORMAL);
        	viewHolder.txtArtist.setText(item.mArtist);
        	
        	if(PlayerService.sPlayerService != null){
        		// The row index is compared directly with the service's currentPosition; this
        		// check is skipped while sPlayerService is null.
        		int songidx = PlayerService.sPlayerService.currentPosition;
        		
        		if(position == songidx){
        			viewHolder.txtTitle.setTypeface(null, Typeface.BOLD_ITALIC);
        			viewHolder.txtArtist.setTypeface(null, Typeface.BOLD_ITALIC);
        		}
        	}
        } else if(listmode == Defines.PARCEL_TYPE_SONG || listmode == Defines.PARCEL_TYPE_SONG_SELECTABLE) {
        	viewHolder.txtArtist.setText(item.mArtist);
        } else if(listmode == Defines.PARCEL_TYPE_SONG_SELECTABLE_WITH_ADD_NEW_SONG && position==0){
        	if (position==0){
        		// clear any previous art
        		viewHolder.cvrList.setImageBitmap(null);
        		
        		if(viewHolder.cvrList != null){
	            	// get album art asynchronously
        			viewHolder.asyncFetchArt = new AsyncFetchingArtData(viewHolder.cvrList, mActivity);
        			// Row 0's art is fetched under the "AddNewSong" key, using that item's mId as
        			// a string.
        			viewHolder.asyncFetchArt.execute(new String[] {String.valueOf(item.mId), "AddNewSong"});
	        	}
            	
            	viewHolder.txtTitle.setText(item.mTitle);
                // The special first row has no context button or sign.
                viewHolder.btnCtxMenu.setVisibility(View.GONE);
                viewHolder.imageSign.setVisibility(View.GONE);
        	} else {
            	viewHolder.txtArtist.setText(item.mArtist);
        	}
        } else if(listmode == Defines.PARCEL_TYPE_SONG_WITH_SHUFFLE && position==0){
        	// clear any previous art
    		viewHolder.cvrList.setImageBitmap(null);
    		
    		if(viewHolder.cvrList != null){
            	// get album art asynchronously
    			viewHolder.asyncFetchArt = new AsyncFetchingArtData(viewHolder.cvrList, mActivity);
    			// Shuffle mode's first row fetches its art under the "ShuffleAllSong" key.
    			viewHolder.asyncFetchArt.execute(new String[] {String.valueOf(item.mId), "ShuffleAllSong"});
        	}
        	
        	viewHolder.txtTitle.setText(item.mTitle);
            viewHolder.btnCtxMenu.setVisibility(View.GONE);
            viewHolder.imageSign.setVisibility(View.GONE);
        } else {
        	viewHolder.txtArtist.setText(item.mAlbum);
        }
        
        if(listmode == Defines.PARCEL_TYPE_SONG_SELECTABLE || (listmode == Defines.PARCEL_TYPE_SONG_SELECTABLE_WITH_ADD_NEW_SONG && position!=0)){
        	// The check state is restored from the song's mIsSelected. The tag is refreshed so the
        	// click listener reads this row's position.
        	viewHolder.checkBox.setChecked(item.mIsSelected);
        	viewHolder.checkBox.setTag(position);
        }
        
        return convertView;
    }

    @Override
	public Filter getFilter() {
        return mFilter;
    }
    
    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // The constraint must not be null because toString is called on it; case is ignored
            // using the default locale.
            String filterString = constraint.toString().toLowerCase(Locale.getDefault());

            FilterResults results = new FilterResults();

            final ArrayList<Song> list = originalData;

            int count = list.size();
            final ArrayList<Song> nlist = new ArrayList<Song>(count);

            String filterableString ;
            
            // As in the playlist filter, modes 9 and 10 keep their special first row whatever the
            // constraint, so no song takes position 0.
            int first = 0;
            if (listmode == Defines.PARCEL_TYPE_SONG_WITH_SHUFFLE || listmode == Defines.PARCEL_TYPE_SONG_SELECTABLE_WITH_ADD_NEW_SONG) {
                nlist.add(list.get(0));
                first = 1;
            }
            for (int i = first; i < count; i++) {
                // Only the title is matched, as a substring. Example in plain song mode: titles
                // ["Hello", "Yellow", "Blue"] with constraint "ELLO" become "ello" and keep
                // "Hello" and "Yellow", count 2.
                filterableString = list.get(i).mTitle;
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
        	// originalData is left untouched, so each new constraint filters the full list again
        	// rather than the previous result.
        	filteredData = (ArrayList<Song>) results.values;
            notifyDataSetChanged();
        }

    }
    
}
