package com.brilelin.apps.SimpleMusicPlayer.Plus;

/**
 * Plain holder for album fields; every text field defaults to "Unknown" and the id to -1 when not
 * found.
 */
public final class Album {
	public long id = -1;
	public String title = "Unknown";
	public String key = "Unknown";
	public String subtitle = "Unknown";
	public String artist = "Unknown";
	public String extra = "Unknown";

	public Album() {
	}

	/**
	 * Argument order differs from field order: artist and extra come before subtitle.
	 */
	public Album(long id, String title, String key, String artist, String extra, String subtitle) {
		this.id = id;
		this.title = title;
		this.key = key;
		this.subtitle = subtitle;
		this.artist = artist;
		this.extra = extra;
	}
}
