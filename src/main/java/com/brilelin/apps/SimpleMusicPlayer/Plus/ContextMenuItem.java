/*
 * A plain record of a menu item's id, display name and playlist id, with -1 and "Unknown" as
 * not-set defaults.
 */
package com.brilelin.apps.SimpleMusicPlayer.Plus;

public class ContextMenuItem {
	public int mItemId;
	public String mItemName;
	public long mPlayListId;
	
	public ContextMenuItem()
	{
		mItemId = -1;
		mItemName = "Unknown";
		mPlayListId = -1;
	}
	
	public ContextMenuItem(int id,long playlistid,String name)
	{
		mItemId = id;
		mPlayListId = playlistid;
		mItemName = name;
	}	
}
