package com.brilelin.apps.SimpleMusicPlayer.Plus;

/**
 * Plain holder for album fields; every text field defaults to "Unknown" and the id to -1 when not
 * found.
 */
public final class Album {
	public long id = -1;
	public String title = "Unknown";
	public String key = "Unknown";
	public String year = "Unknown";
	public String artist = "Unknown";
	public String artistKey = "Unknown";

	public Album() {
	}

	/**
	 * Argument order differs from field order: artist and artistKey come before year.
	 */
	public Album(long id, String title, String key, String artist, String artistKey, String year) {
		this.id = id;
		this.title = title;
		this.key = key;
		this.year = year;
		this.artist = artist;
		this.artistKey = artistKey;
	}
}
