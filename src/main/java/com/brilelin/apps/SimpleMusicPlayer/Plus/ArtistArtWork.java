/*
 * Holds an artist's id, art path and name, and loads the artist image as a Bitmap, using a bundled
 * default image when the path is a placeholder or cannot be decoded.
 */
package com.brilelin.apps.SimpleMusicPlayer.Plus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ArtistArtWork {
	public String mArtistId;
	public String mArtistArtWorkPath;
	public String mArtistName;		
	
	public ArtistArtWork()
	{
		mArtistId = "unknown";
		mArtistArtWorkPath = "unknown";
		mArtistName = "unknown";
	}
	
	public ArtistArtWork(String artistid,String path,String artistname)
	{
		mArtistId = artistid;
		mArtistArtWorkPath = path;
		mArtistName = artistname;
	}	
	
	public Bitmap GetArtistArtWorkBitmap(Context ctx)
	{
		Bitmap temp;
		// The path must be non-null, since equals is called on it directly; the placeholders here
		// are lowercase "unknown", matching the no-arg constructor.
		if (mArtistArtWorkPath.equals("unknown") || mArtistArtWorkPath.equals("") || mArtistArtWorkPath.equals("<unknown>") || mArtistArtWorkPath.contains("<unknown>")) {
			temp = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.default_artist_art);
		} else {
			// A null result from decodeFile, for a missing or unreadable file, also falls back to
			// the default.
			temp = BitmapFactory.decodeFile(mArtistArtWorkPath);
			if (temp == null) {
				temp = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.default_artist_art);
			}	
		}
		return temp;	
	}		
}
