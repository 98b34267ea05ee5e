/*
 * Holds an album's id, art file path and name as strings and turns them into a Bitmap: it decodes
 * the file when a usable path is set and otherwise uses a bundled default image.
 */
package com.brilelin.apps.SimpleMusicPlayer.Plus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class AlbumArtWork {
	public String mAlbumId;
	public String mAlbumArtPath;
	public String mAlbumName;
	
	public AlbumArtWork()
	{
		mAlbumId = "Unknown";
		mAlbumArtPath = "Unknown";
		mAlbumName = "Unknown";
	}
	
	public AlbumArtWork(String albumid,String albumartpath,String albumname)
	{
		mAlbumId = albumid;
		mAlbumArtPath = albumartpath;
		mAlbumName = albumname;
	}	
	
	/**
	 * A path counts as usable only if it is non-null and is not one of the placeholder values; the
	 * contains check also rejects paths with the placeholder inside them.
	 */
	public boolean HaveAlbumArt()
	{
		return (mAlbumArtPath != null && !mAlbumArtPath.equals("Unknown") && !mAlbumArtPath.equals("") && !mAlbumArtPath.equals("<unknown>") && !mAlbumArtPath.contains("<unknown>"));
	}
	
	public Bitmap GetAlbumArtWorkBitmap(Context ctx)
	{
		Bitmap temp;
		if (!HaveAlbumArt()) {
			temp = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.default_album_art);
		} else {
			// decodeFile returns null for a missing or undecodable file, so that case also gets
			// the default image.
			temp = BitmapFactory.decodeFile(mAlbumArtPath);
			if (temp == null) {
				temp = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.default_album_art);
			}	
		}
		return temp;
	}	
	
	public Bitmap GetBigDefaultAlbumArtWorkBitmap(Context ctx)
	{
		return BitmapFactory.decodeResource(ctx.getResources(), R.drawable.default_album_art_big);
	}	
}
