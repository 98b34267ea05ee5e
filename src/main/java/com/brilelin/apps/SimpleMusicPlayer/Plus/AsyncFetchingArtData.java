/*
 * Loads artwork for one list item on a background thread and hands it to an ImageView on the UI
 * thread. The caller passes an id and a mode string to execute. doInBackground picks the image for
 * that mode through MediaManager and the art classes, and records whether the result goes to the
 * view's background or to its image bitmap. onPostExecute reads that record and applies the result
 * only if the view still exists, since the view is held weakly.
 */
package com.brilelin.apps.SimpleMusicPlayer.Plus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

public class AsyncFetchingArtData extends AsyncTask<String, Void, Bitmap> {
    /**
     * Weak, so a pending task does not keep the view alive after its screen is gone.
     */
    private final WeakReference<ImageView> mArtDataReference;
    private Context mContext;
    private MediaManager mSongManager;
    /**
     * Set in doInBackground and read in onPostExecute; AsyncTask runs these in that order, so the
     * flag is final by the time the bitmap arrives.
     */
    private boolean mShouldAnimate = false;

    public AsyncFetchingArtData(ImageView imageview,Context ctx) {
        mArtDataReference = new WeakReference<ImageView>(imageview);
        mContext = ctx; 
        mSongManager = new MediaManager(mContext);
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // params must hold at least two entries, the id first and the mode second; fewer throws
        // ArrayIndexOutOfBoundsException.
        String id = params[0];
        String mode = params[1];
        
        if (mode.equals("Album")) {
        	mShouldAnimate = true;
        	return mSongManager.getAlbumArtWork(id).GetAlbumArtWorkBitmap(mContext);
        } else if (mode.equals("AlbumCover")) {
        	return mSongManager.getAlbumArtWork(id).GetAlbumArtWorkBitmap(mContext);
        }
        else if (mode.equals("PlayList")) {
        	mShouldAnimate = true;
        	ArrayList<Song> songs = new ArrayList<Song>();
        	// The id must parse as a long here, or Long.valueOf throws NumberFormatException.
        	songs = mSongManager.getAllSongPlayLists(Long.valueOf(id));  
            if (songs.size()==0) {
            	return new AlbumArtWork().GetAlbumArtWorkBitmap(mContext);
            }
        	ArrayList<String> albumkeylist = new ArrayList<String>();
        	// Collects the distinct album keys in first-seen order; for example, keys A, B, A, C
        	// give [A, B, C] before the shuffle.
        	albumkeylist.add(songs.get(0).mAlbumKey);
        	//add only unique
           	for (int i=1; i<songs.size(); i++) {
           		if (!albumkeylist.contains(songs.get(i).mAlbumKey)) {
           			albumkeylist.add(songs.get(i).mAlbumKey);
           		}
        	} 
           	//randomize
           	Collections.shuffle(albumkeylist);
           	// Shuffling first means a playlist with more than three albums shows a random three of
           	// them on each load.
           	int albumSize = albumkeylist.size();
           	// The list holds at least one key here, so one, two, or three-or-more albums combine
           	// that many covers; keys from the fourth onward are not used.
           	if (albumSize==1) {
           		AlbumArtWork albumart = mSongManager.getAlbumArtWorkFromAlbumKey(albumkeylist.get(0));
           		return albumart.GetAlbumArtWorkBitmap(mContext);
           	} else if (albumSize == 2) {
           		AlbumArtWork albumart0 = mSongManager.getAlbumArtWorkFromAlbumKey(albumkeylist.get(0));
           		AlbumArtWork albumart1 = mSongManager.getAlbumArtWorkFromAlbumKey(albumkeylist.get(1));
           		return BitmapUtils.combine(albumart0.GetAlbumArtWorkBitmap(mContext),albumart1.GetAlbumArtWorkBitmap(mContext));
           	} else if (albumSize > 2) {
           		AlbumArtWork albumart0 = mSongManager.getAlbumArtWorkFromAlbumKey(albumkeylist.get(0));
           		AlbumArtWork albumart1 = mSongManager.getAlbumArtWorkFromAlbumKey(albumkeylist.get(1));
           		AlbumArtWork albumart2 = mSongManager.getAlbumArtWorkFromAlbumKey(albumkeylist.get(2));
           		return BitmapUtils.combine(albumart0.GetAlbumArtWorkBitmap(mContext),albumart1.GetAlbumArtWorkBitmap(mContext),albumart2.GetAlbumArtWorkBitmap(mContext));
           	}	
        }
        else if (mode.equals("Artist")) {
        	// A default ArtistArtWork has a placeholder path, so this returns the bundled default
        	// artist image.
        	ArtistArtWork artist = new ArtistArtWork();
        	return artist.GetArtistArtWorkBitmap(mContext);
        }
        else if (mode.equals("Folder")) {
        	Folder folder = new Folder();
        	return folder.GetFolderIconBitmap(mContext);
        }          
        else if (mode.equals("AddPlayList")) {
        	return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.add_playist_icon);
        } 
        else if (mode.equals("AddNewSong")) {
        	return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.add_playist_icon);
        }         
        else if (mode.equals("ShuffleAllSong")) {
        	return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.shuffle_all_song_icon);
        }         
        
        
        // Any other mode returns null, and onPostExecute passes that to the view as it is.
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (mArtDataReference != null) {
            final ImageView imageview = mArtDataReference.get();
            if (imageview != null) {
            	// Only the Album and PlayList modes go through the background setter; every other
            	// mode sets the bitmap directly.
            	if (mShouldAnimate) {
            	  Drawable drawableBackground = new BitmapDrawable(mContext.getResources(), result);
            	  BitmapUtils.setPageBackgroundImage(imageview,drawableBackground); 
            	}
            	else
            	  imageview.setImageBitmap(result);	
            }  
        }  
    }
}
