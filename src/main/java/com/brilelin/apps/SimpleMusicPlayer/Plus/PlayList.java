/*
 * Holds one playlist's id, name and data path; the no-argument form keeps id -1 and "Unknown" as
 * the no-match value.
 */
package com.brilelin.apps.SimpleMusicPlayer.Plus;

public class PlayList {
	public long mPlayListId = -1;
	public String mPlayListName = "Unknown";
	public String mPlayListData = "Unknown";
	
	public PlayList(){
		
	}
	
	public PlayList(long playlistid, String playlistname, String playlistdata) {
		mPlayListId = playlistid;
		mPlayListName = playlistname;
		mPlayListData = playlistdata;
	}

	
}
