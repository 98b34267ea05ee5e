/*
 * Represents a folder by splitting a path into its last component and its parent part, and
 * supplies a bundled folder icon.
 */
package com.brilelin.apps.SimpleMusicPlayer.Plus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Folder {
	public String mUpper;
	public String mLower;
	public String mFullPath;
	
	public Folder()
	{
		mUpper = "Unknown";
		mLower = "Unknown";
		mFullPath = "Unknown";
	}
	
	public Folder(String fullpath)
	{
		// Scans back from the second-to-last character for the last '/'; for "/music/rock" it
		// finds index 6, giving upper "rock" and lower "/music", while a trailing slash, as in
		// "/music/rock/", stays on upper as "rock/".
		int posAnchor = fullpath.length() - 1;
		
		//find name
		for (int i=fullpath.length()-2; i>=0; i--) {
			if (fullpath.charAt(i) == '/') {
				posAnchor = i;
				break;
		    }
		}			

		mUpper = fullpath.substring(posAnchor+1, fullpath.length());
		mLower = fullpath.substring(0, posAnchor);
		
		mFullPath = fullpath;
	}		
	
	/**
	 * Builds the full path as lower then upper, the way the other constructor splits it.
	 */
	public Folder(String upper,String lower)
	{
		mUpper = upper;
		mLower = lower;
		mFullPath = mLower +"/"+ mUpper;
	}
	
	public Bitmap GetFolderIconBitmap(Context ctx)
	{
		return BitmapFactory.decodeResource(ctx.getResources(), R.drawable.folder_art);
	}	
}
