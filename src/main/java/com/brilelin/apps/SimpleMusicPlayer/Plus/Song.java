/*
 * Serializable record of one audio track's media-store id, tags, duration and location, plus a
 * seek value and a selection flag.
 */
package com.brilelin.apps.SimpleMusicPlayer.Plus;

import java.io.Serializable;

public class Song implements Serializable {
	private static final long serialVersionUID = 953612816842334946L;
	
	/**
	 * An id, track or duration of -1 and "Unknown" strings mark fields never filled in. The full
	 * constructor sets every field except mSeek and mIsSelected.
	 */
	public long mId = -1;
	public String mTitle = "Unknown";
	public String mArtist = "Unknown";
	public String mArtistKey = "Unknown";
	public String mAlbum = "Unknown";
	public String mAlbumKey = "Unknown";
	public String mYear = "Unknown";
	public int mTrackNo = -1;
	public int mDuration = -1;
	public String mSongUrl = "Unknown";
	public int mSeek = 0;
	
	public boolean mIsSelected = false;
	
	public Song() {
	}
	
	public Song (long id, String title, String artist, String artistkey, String album, String albumkey, String year, int trackno, int duration, String songurl) {
		mId		= id;
		mTitle	= title;
		mArtist	= artist;
		mArtistKey = artistkey;
		mAlbum	= album;
		mAlbumKey = albumkey;
		mYear	= year;
		mTrackNo = trackno;
		mDuration = duration;
		mSongUrl = songurl;		
	}
			
}
