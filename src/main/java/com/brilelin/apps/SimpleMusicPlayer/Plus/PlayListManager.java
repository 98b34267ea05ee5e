/*
 * Creates, renames, deletes, fills and empties playlists in the device media store through the
 * content resolver. Name-based methods first resolve the name to an id with getPlayListId; when
 * that gives -1 they do nothing, return 0 or return -1. The id-based overloads do the actual
 * insert, update or delete. Members are added one at a time with a play order equal to the current
 * member count and removed by audio id, and file paths are turned into audio ids by scanning the
 * playlist's members.
 */
package com.brilelin.apps.SimpleMusicPlayer.Plus;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;

public class PlayListManager {
	public Context mContext = null;
	public ContentResolver mResolver = null;
	public Uri mUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
	public String[] projectionPlayList = {
			"_id", "name", "_data"
	};	
	
	/**
	 * audio_id then _data; getAudioId reads them by index 0 and 1.
	 */
	public static String[] playlistSongProjection = new String[] { 
		"audio_id", "_data" };
	

	public PlayListManager(Context context){
		mContext = context;
		mResolver = context.getContentResolver();
	}


	/**
	 * Inserts a playlist row with its name and creation and modification times in milliseconds,
	 * and returns the provider's URI for the new row, which the three-argument overload checks for
	 * null.
	 */
	public Uri createPlayList(String playlistname, boolean checkduplicate){
		if (checkduplicate){
			String selectionPlayList = "name LIKE ?";
			String[] projectionCount = {
				"COUNT(*)", "name"
			};		
			// LIKE with a trailing % counts every playlist whose name starts with playlistname, so
			// "Mix" also matches "Mixtape".
			String[] arguments = new String[]{playlistname+"%"};
			String sort = "name DESC";
			int playlistcount = 0;
			Cursor cursor = mResolver.query(
					mUri,
					projectionCount, 
					selectionPlayList, 
					arguments, 
					sort
					);
			
			if (cursor.moveToNext()){
				playlistcount = cursor.getInt(0);
				String playlistmaxname = cursor.getString(1);
				if (playlistmaxname != null){
					// Next index from the number between the parentheses of "name (n)"
					try{
						// Reads the digits after the last '('. For "Mix (12)" that is 12, giving
						// 13. For "Mix" the text is "Mi", parsing fails, and the row count is used
						// instead.
						playlistcount = Integer.valueOf(
								playlistmaxname.substring(playlistmaxname.lastIndexOf('(') + 1, playlistmaxname.length()-1)
						) + 1;					
					}catch (Exception e){
						playlistcount = cursor.getInt(0);
					}
				}
			}	
			cursor.close();
			// With no match the count stays 0 and the name is used as given; otherwise a suffix is
			// added, so a single existing "Mix" gives "Mix (1)".
			if (playlistcount != 0){
				playlistname = playlistname + " (" + playlistcount + ")";
			}	        	
		}
		
		ContentValues inserts = new ContentValues();
		inserts.put("name", playlistname);
		inserts.put("date_added", System.currentTimeMillis());
		inserts.put("date_modified", System.currentTimeMillis());	
		return mResolver.insert(mUri, inserts);
	}
	
	/**
	 * Creates the playlist, reads its _id back from the returned URI and appends each song in list
	 * order through addToPlaylist; if the URI is null, playlistId stays -1.
	 */
	public void createPlayList(String playlistname, boolean checkduplicate, ArrayList<Song> song){
		Uri playlistcreated = createPlayList(playlistname, checkduplicate);
		long playlistId = -1;
		if (playlistcreated != null){
			Cursor cursor = mResolver.query(
					playlistcreated,
					projectionPlayList, 
					null, 
					null, 
					null
					);			
			if (cursor.moveToNext()){
				playlistId = cursor.getLong(cursor.getColumnIndex("_id"));
			}
			cursor.close();
		}	
		
		for (int i = 0 ; i < song.size() ; i++){
			addToPlaylist(song.get(i).mId, playlistId);
		}
	}	
	
	public void deletePlayList(String playlistname){
		long playlistid = getPlayListId(playlistname);
		if (playlistid != -1){
			deletePlayList(playlistid);
		}
	}
	
	/**
	 * Exact name match; returns the first matching row's id, or -1 when none.
	 */
	public long getPlayListId(String playlistname){
		String selectionPlayList = "name == ?";
    	String[] projectionId = {
    			"_id"
    	};		
    	String[] arguments = new String[]{playlistname};
    	Cursor cursor = mResolver.query(
    			mUri,
    			projectionId, 
    			selectionPlayList, 
    			arguments, 
    			null
    		);
		long playlistid = -1;
		
		if (cursor.moveToNext()){
			playlistid = cursor.getLong(0);
		}	
		cursor.close();
		return playlistid;
	}
		
	/**
	 * Deletes by id only; the name-based overload resolves the name first.
	 */
	public void deletePlayList(long playlistid){
		mResolver.delete(
    			mUri, 
    			"_id == " + playlistid, 
    			null
    		);           
	}
	
	public void renamePlayList(String playlistoldname, String playlistnewname){
		long playlistid = getPlayListId(playlistoldname);
		if (playlistid != -1){
			renamePlayList(playlistid, playlistnewname);
		}
	}	
	
	public void renamePlayList(long playlistid, String playlistnewname){
    	ContentValues update = new ContentValues();
    	update.put("name", playlistnewname);
       	
    	mResolver.update(
    			mUri, 
    			update, 
    			"_id == " + playlistid, 
    			null
    		);          
	}	
	
	/**
	 * play_order is the member count before the insert, so with 3 members the new track gets 3 and
	 * follows positions 0 to 2. Nothing is inserted when the count row cannot be read.
	 */
	public void addToPlaylist(long audioid, long playlistid){
		String[] projection = new String[] { "COUNT(*)" };      
		Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistid);
		Cursor cursor = mResolver.query(uri, projection, null, null, null);
		if (cursor.moveToFirst()) {
			int base = cursor.getInt(0);
			cursor.close();
			ContentValues values = new ContentValues();
			values.put("play_order", base);
			values.put("audio_id", audioid);
			mResolver.insert(uri, values);
		}		
	}	
	
	public void addToPlaylist(long playlistid, ArrayList<Song> song){
		for (int i = 0 ; i < song.size() ; i++){
			addToPlaylist(song.get(i).mId, playlistid);
		}		
	}	
	
	/** Get Audioid **/
	public long getAudioId(String data, long playlistid) {
		// Scans the members in cursor order and returns the audio_id of the first whose _data
		// equals data exactly, or -1.
		long audioid = -1;
		
		Uri uriPlaylistSong = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistid);
		Cursor cursor = mContext.getContentResolver().query(
				uriPlaylistSong,
				playlistSongProjection, 
				null, 
				null, 
				null
				);
		
		while (cursor.moveToNext()){
			if (data.equals(cursor.getString(1))){
				audioid = cursor.getLong(0);
				break;
			}
		}	
		cursor.close();
		return audioid;
	}
	
	public long getAudioId(String data, String playlistname) {
		long audioid = -1;
		
		long playlistid = getPlayListId(playlistname);	
		if (playlistid != -1){
			audioid = getAudioId(data, playlistid);			
		}
		return audioid;
	}	
	
	
	/** Empty playlist **/
	public void emptyPlaylist(String playlistname){
		long playlistid = getPlayListId(playlistname);
		if (playlistid != -1){
			emptyPlaylist(playlistid);			
		}
	}	
	
	/**
	 * Reads the members through MediaManager, then passes each song's mSongUrl to the path-based
	 * removeFromPlaylist, which rescans the members on every call.
	 */
	public void emptyPlaylist(long playlistid){
		MediaManager mediaMgr = new MediaManager(mContext);
		ArrayList<Song> songs = mediaMgr.getAllSongPlayLists(playlistid);		
		
		for (int i = 0 ; i < songs.size() ; i++){
			removeFromPlaylist(songs.get(i).mSongUrl, playlistid);
		}
	}	
	
	
	/** Remove from playlist **/
	public int removeFromPlaylist(int audioid, long playlistid){
		// Deletes every member row with this audio_id, so a track added twice is removed both
		// times; returns the number of rows deleted.
		Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistid);
    	return mResolver.delete(
    			uri, 
    			"audio_id == " + audioid, 
    			null
    		);         
	}
	
	public int removeFromPlaylist(int audioid, String playlistname){
		int result = 0;
		long playlistid = getPlayListId(playlistname);		
		if (playlistid != -1){
			result = removeFromPlaylist(audioid, playlistid);
		}
		return result;
	}	
	
	public int removeFromPlaylist(String data, long playlistid){
		// Turns the path into an audio id first, then deletes as the int overload does.
		long audioid = getAudioId(data, playlistid);
		int result = 0;
		
		if (playlistid != -1){
			Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistid);
			result = mResolver.delete(
	    			uri, 
	    			"audio_id == " + audioid, 
	    			null
	    		);  
		}
		return result;
	}
	
	public int removeFromPlaylist(String data, String playlistname){
		int result = 0;
		long playlistid = getPlayListId(playlistname);		
		if (playlistid != -1){
			result = removeFromPlaylist(data, playlistid);
		}		
		return result;
	}	
}
