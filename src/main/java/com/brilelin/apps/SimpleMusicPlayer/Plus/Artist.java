/*
 * A plain record of an artist's id, name, key and song count, with public fields and no logic.
 */
package com.brilelin.apps.SimpleMusicPlayer.Plus;

public class Artist {
	public long mArtistId;
	public String mArtistName;
	public String mArtistKey;
	public int mArtistSongCount;

	/**
	 * The no-arg form uses -1 and "Unknown" as not-set values.
	 */
	public Artist()
	{
		mArtistId = -1;
		mArtistName = "Unknown";
		mArtistKey = "Unknown";
		mArtistSongCount = -1;
	}
	
	public Artist(long artistid,String artistname,String artistKey,int artistsongcount)
	{
		mArtistId = artistid;
		mArtistName = artistname;
		mArtistKey = artistKey;
		mArtistSongCount = artistsongcount;
	}	
}
