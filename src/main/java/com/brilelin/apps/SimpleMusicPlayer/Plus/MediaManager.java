/*
 * Reads the device's audio media store through the content resolver and turns cursor rows into
 * Song, Album, Artist, PlayList, Folder and AlbumArtWork objects. It can also set a stored track
 * as the default ringtone. Each query method runs one query built from the selection, projection
 * and sort strings held in the fields, walks the cursor and closes it. The no-argument loaders
 * clear and refill shared static lists and return those same instances, so a list handed out
 * earlier changes on the next call; the keyed methods build fresh lists or objects instead. When
 * no row matches, the single-item methods return an object from the no-argument constructor rather
 * than null.
 */
package com.brilelin.apps.SimpleMusicPlayer.Plus;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;

public class MediaManager{
	/**
	 * Static, so these lists are shared by every MediaManager instance; each is cleared and
	 * refilled in place by its no-argument loader.
	 */
	public static ArrayList<Song> sSongs = new ArrayList<Song>();
	public static ArrayList<Album> sAlbums = new ArrayList<Album>();
	public static ArrayList<Artist> sArtists = new ArrayList<Artist>();
	public static ArrayList<PlayList> sPlayList = new ArrayList<PlayList>();
	public static ArrayList<Folder> sFolder = new ArrayList<Folder>();
	public static ArrayList<AlbumArtWork> sAlbumArts = new ArrayList<AlbumArtWork>();
	public Context mContext = null;
	
	/**
	 * getAllAlbums, getAllArtists and getAllFolders group or scan song rows of this table rather
	 * than querying separate album or artist tables.
	 */
	public Uri mStore = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	public Uri mPlaylist = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
	public Uri mAlbumArt = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;

	public String selectionAll = "is_music != 0";
	
	// The closing parenthesis ends the WHERE clause so that a GROUP BY can be appended
	public String selectionAllAlbum = "is_music != 0) GROUP BY (album_id";
	/**
	 * Has no GROUP BY, so it yields one row per song; getAllAlbumArtist removes repeated album ids
	 * itself.
	 */
	public String selectionAllAlbumArtist = "is_music != 0 AND artist_key == ?";	
	public String selectionAllArtist = "is_music != 0) GROUP BY (artist_id";
	public String selectionAllSongArtist = "is_music != 0 AND artist_key == ?";
	
	public String selectionAllSongAlbum = "is_music != 0 AND album_key == ?";
	public String selectionAllSongPlayList = "_id == ?";	
	public String selectionAllAudioFolder = "_data LIKE ?";	
	
	public String selectionAlbumArt = "_id == ?";
	public String selectionAlbumArtFromAlbumName = "album == ?";
	public String selectionAlbumArtFromAlbumKey = "album_key == ?";
	public String selectionSong = "is_music != 0 AND _id == ?";
	
	public String sortTitle = "title ASC";
	public String sortTrack = "track ASC";
	public String sortAlbum = "album ASC";
	public String sortAlbumYear = "year DESC";
	public String sortArtist = "artist ASC";
	public String sortPlayList = "name ASC";
	public String sortFolder = "_data ASC";
	public String sortAudioFolder = "_display_name ASC";
	
	/**
	 * The loaders read these columns by position, so every Song constructor call depends on this
	 * order: index 0 is the id, 7 and 8 are read as ints for track and duration, and 9 is the file
	 * path.
	 */
	public String[] projectionSong = {
			"_id", "title", "artist", "artist_key",
			"album", "album_key", "year", "track",
			"duration", "_data"};
	/**
	 * Same order as projectionSong, but index 0 is audio_id from a playlist members table, so the
	 * Song id is the track's media id, not the member row id.
	 */
	public String[] projectionSongPlayList = {
			"audio_id", "title", "artist", "artist_key",
			"album", "album_key", "year", "track",
			"duration", "_data"};	
	
	/**
	 * DISTINCT applies to the whole projected row, not to album_id alone.
	 */
	public String[] projectionAlbum = {
			"DISTINCT album_id",
			"album", "album_key",
			"artist", "artist_key", "year"
	};
	
	/**
	 * Together with the GROUP BY in selectionAllArtist, COUNT(*) gives the number of music rows
	 * for each artist and becomes the fourth Artist argument.
	 */
	public String[] projectionArtist = {
			"DISTINCT artist_id",
			"artist", "artist_key",
			"COUNT(*)"
	};
	
	public String[] projectionPlayList = {
			"_id", "name", "_data"
	};
	
	public String[] projectionFolder = {
		"DISTINCT SUBSTR(_data, 0, LENGTH(_data) - LENGTH(_display_name))"
	};
	
	public String[] projectionFolderUgly = {
		"_data"
	};
	
	public String[] projectionAlbumArt = {
			"_id", "album_art", "album"
	};
	
	public String[] projectionAlbumArtKey = {
			"_id", "album_art", "album", "album_key"
	};

	/**
	 * The context supplies the content resolver for every query and the string resource used for
	 * the playlist placeholder.
	 */
	public MediaManager(Context context){
		mContext = context;	
	}
	
	/**
	 * Loads every row flagged as music, sorted by title; a null cursor returns the cleared, empty
	 * shared list.
	 */
	public ArrayList<Song> getAllAudioFiles(){		
		sSongs.clear();
		Cursor cursor = mContext.getContentResolver().query(
				mStore, projectionSong,
				selectionAll,
				null, sortTitle);

		if (cursor == null){
            return sSongs;
        }else{
        	while (cursor.moveToNext()){
        		sSongs.add(new Song(
        				cursor.getLong(0), cursor.getString(1), cursor.getString(2),
        				cursor.getString(3), cursor.getString(4), cursor.getString(5),
        				cursor.getString(6), cursor.getInt(7), cursor.getInt(8), cursor.getString(9)));
        	}  
        	cursor.close();
        	return sSongs;
        }		
	}	
	
	/**
	 * idsong is bound as a query argument against _id; an id with no music row, or a null cursor,
	 * returns a default Song.
	 */
	public Song getAudioFile(String idsong){
		ArrayList<Song> song = new ArrayList<Song>();
		Cursor cursor = mContext.getContentResolver().query(
				mStore, projectionSong,
				selectionSong,
				new String[]{idsong}, null);

		if (cursor == null){
            return new Song();
        }else{
        	while (cursor.moveToNext()){
        		song.add(new Song(
        				cursor.getLong(0), cursor.getString(1), cursor.getString(2),
        				cursor.getString(3), cursor.getString(4), cursor.getString(5),
        				cursor.getString(6), cursor.getInt(7), cursor.getInt(8), cursor.getString(9)));
        	}  
        	cursor.close();
        	return song.size() == 0 ? new Song() : song.get(0);
        }		
	}
	
	
	/**
	 * Relies on the GROUP BY appended through selectionAllAlbum to get one row per album id,
	 * sorted by album name.
	 */
	public ArrayList<Album> getAllAlbums(){
		sAlbums.clear();		
		Cursor cursor = mContext.getContentResolver().query(
				mStore, projectionAlbum,
				selectionAllAlbum, null, sortAlbum);

		if (cursor == null){
            return sAlbums;
        }else{
        	while (cursor.moveToNext()){
        		sAlbums.add(new Album(
        				cursor.getLong(0), cursor.getString(1), cursor.getString(2),
        				cursor.getString(3), cursor.getString(4), cursor.getString(5)));
        	}  
        	cursor.close();
        	return sAlbums;
        }		
	}	
	
	/**
	 * Returns a fresh list of the album's music rows ordered by track number; a null cursor gives
	 * an empty list.
	 */
	public ArrayList<Song> getAllSongAlbums(String albumkey){
		ArrayList<Song> album = new ArrayList<Song>();
		Cursor cursor = mContext.getContentResolver().query(
				mStore, projectionSong,
				selectionAllSongAlbum, new String[]{albumkey}, sortTrack);

		if (cursor != null){
        	while (cursor.moveToNext()){
        		album.add(new Song(
        				cursor.getLong(0), cursor.getString(1), cursor.getString(2),
        				cursor.getString(3), cursor.getString(4), cursor.getString(5),
        				cursor.getString(6), cursor.getInt(7), cursor.getInt(8), cursor.getString(9)));
        	}
        	cursor.close();
        }	
		return album;
	}
	
	/**
	 * One row per artist id through the GROUP BY in selectionAllArtist, sorted by artist name.
	 */
	public ArrayList<Artist> getAllArtists(){
		sArtists.clear();	
		Cursor cursor = mContext.getContentResolver().query(
				mStore, projectionArtist,
				selectionAllArtist, null, sortArtist);

		if (cursor == null){
            return sArtists;
        }else{
        	while (cursor.moveToNext()){
        		sArtists.add(new Artist(
        				cursor.getLong(0), cursor.getString(1), cursor.getString(2),
        				cursor.getInt(3)));
        	}  
        	cursor.close();
        	return sArtists;
        }		
	}
	
	/**
	 * COUNT(*) in the projection with no GROUP BY makes this an aggregate query, so the matching
	 * rows collapse into one whose count is that artist's number of music rows.
	 */
	public Artist getArtist(String artistkey){
		ArrayList<Artist> artist = new ArrayList<Artist>();
		Cursor cursor = mContext.getContentResolver().query(
				mStore, projectionArtist,
				selectionAllSongArtist,
				new String[]{artistkey}, null);

		if (cursor == null){
            return new Artist();
        }else{
        	while (cursor.moveToNext()){
        		artist.add(new Artist(
        				cursor.getLong(0), cursor.getString(1), cursor.getString(2),
        				cursor.getInt(3)));
        	}  
        	cursor.close();
        	return artist.size() == 0 ? new Artist() : artist.get(0);
        }			
	}
	
	public ArrayList<Song> getAllSongArtist(String artistkey){
		ArrayList<Song> artist = new ArrayList<Song>();
		Cursor cursor = mContext.getContentResolver().query(
				mStore, projectionSong,
				selectionAllSongArtist, new String[]{artistkey}, sortTitle);

		if (cursor != null){
        	while (cursor.moveToNext()){
        		artist.add(new Song(
        				cursor.getLong(0), cursor.getString(1), cursor.getString(2),
        				cursor.getString(3), cursor.getString(4), cursor.getString(5),
        				cursor.getString(6), cursor.getInt(7), cursor.getInt(8), cursor.getString(9)));
        	}
        	cursor.close();
        }	
		return artist;
	}
	
	/**
	 * Every song of the artist comes back, sorted newest year first, and only the first row seen
	 * for each album id is kept.
	 */
	public ArrayList<Album> getAllAlbumArtist(String artistkey){
		ArrayList<Album> albums = new ArrayList<Album>();
		Cursor cursor = mContext.getContentResolver().query(
				mStore, projectionAlbum,
				selectionAllAlbumArtist, new String[]{artistkey}, sortAlbumYear);

		if (cursor != null){
        	while (cursor.moveToNext()){
        		boolean isDuplicate = false;
        		// Linear scan of the albums kept so far; for example, three songs from album 7 and
        		// two from album 9 yield two Album entries.
        		for (int i = 0 ; i < albums.size() ; i++){
        			if (albums.get(i).id == cursor.getLong(0)){
        				isDuplicate = true;
        				break;
        			}
        		}
        		if (!isDuplicate){
                	albums.add(new Album(
                			cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                			cursor.getString(3), cursor.getString(4), cursor.getString(5)));        			
        		}
        	}
        	cursor.close();
        }	
		return albums;
	}	
	
	/**
	 * Queries song rows by album key, so only the first row's album fields are returned, or a
	 * default Album when none match.
	 */
	public Album getAlbum(String albumkey){
		ArrayList<Album> album = new ArrayList<Album>();
		Cursor cursor = mContext.getContentResolver().query(
				mStore, projectionAlbum,
				selectionAllSongAlbum,
				new String[]{albumkey}, null);

		if (cursor == null){
            return new Album();
        }else{
        	while (cursor.moveToNext()){
        		album.add(new Album(
        				cursor.getLong(0), cursor.getString(1), cursor.getString(2),
        				cursor.getString(3), cursor.getString(4), cursor.getString(5)));
        	}  
        	cursor.close();
        	return album.size() == 0 ? new Album() : album.get(0);
        }			
	}		
	
	public ArrayList<PlayList> getAllPlayLists(){
		sPlayList.clear();		
		Cursor cursor = mContext.getContentResolver().query(
				mPlaylist, projectionPlayList,
				null, null, sortPlayList);

		if (cursor == null){
            return sPlayList;
        }else{
        	// Only when the query succeeds, a placeholder with id -1 and the add_new_playlist
        	// label goes first, so real playlists start at index 1; a null cursor leaves the list
        	// empty with no placeholder.
        	String newPlaylist = mContext.getString(R.string.add_new_playlist);
        	sPlayList.add(new PlayList(-1, newPlaylist, "Unknown"));        	
        	while (cursor.moveToNext()){
        		sPlayList.add(new PlayList(cursor.getLong(0), cursor.getString(1), cursor.getString(2)));
        	}  
        	cursor.close();		
        	return sPlayList;
        }	
	}
	
	/**
	 * playlistId is matched against the playlist table's _id; no match or a null cursor gives a
	 * default PlayList with id -1.
	 */
	public PlayList getPlayList(String playlistId){
		ArrayList<PlayList> playList = new ArrayList<PlayList>();
		Cursor cursor = mContext.getContentResolver().query(
				mPlaylist, projectionPlayList,
				selectionAllSongPlayList,
				new String[]{playlistId}, null);

		if (cursor == null){
            return new PlayList();
        }else{
        	while (cursor.moveToNext()){
        		playList.add(new PlayList(cursor.getLong(0), cursor.getString(1), cursor.getString(2)));
        	}  
        	cursor.close();
        	return playList.size() == 0 ? new PlayList() : playList.get(0);
        }			
	}	
	
	/**
	 * Reads the members table of one playlist, with no sort order passed to the query.
	 */
	public ArrayList<Song> getAllSongPlayLists(long playlistId){
		ArrayList<Song> song = new ArrayList<Song>();
		Uri uriPlaylistSong = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
		Cursor cursor = mContext.getContentResolver().query(
				uriPlaylistSong, projectionSongPlayList,
				null, null, null);

		if (cursor != null){
        	while (cursor.moveToNext()){
        		song.add(new Song(
        				cursor.getLong(0), cursor.getString(1), cursor.getString(2),
        				cursor.getString(3), cursor.getString(4), cursor.getString(5),
        				cursor.getString(6), cursor.getInt(7), cursor.getInt(8), cursor.getString(9)));
        	}
        	cursor.close();
        }		
		return song;
	}
	
	/**
	 * Lists folder paths by scanning every file path in ascending order and remembering only the
	 * last folder added to skip repeats.
	 */
	public ArrayList<Folder> getAllFolders(){
		sFolder.clear();		
		Cursor cursor = mContext.getContentResolver().query(
				mStore, projectionFolderUgly,
				null, null, sortFolder);

		if (cursor == null){
            return sFolder;
        }else{
            // The sentinel means the first row is never skipped, since no path starts with
            // "Unknown/".
            String lastFolder = "Unknown";
        	while (cursor.moveToNext()){
        		String temp = cursor.getString(0);
        		// A path inside the last added folder, including a file in a subfolder of it, adds
        		// no new entry; a sibling whose name only starts with that folder's name does.
        		if (!temp.startsWith(lastFolder + "/")){
        			// Cut the file name off at the last '/' to get the folder path
        			int posAnchor = temp.length()-1;
        			// The search starts one before the last character, so a trailing '/' is not
        			// taken as the cut point; with no '/' at all, posAnchor stays at length-1 and
        			// only the last character is dropped. For /music/a/x.mp3 (length 14) the last
        			// '/' is at 8, giving /music/a.
        			for (int i = temp.length() -2; i >= 0 ; i--) {
        				if (temp.charAt(i) == '/') {
        					posAnchor = i;
        					break;
        				}
        			}
	        		lastFolder = temp.substring(0, posAnchor);
	        		sFolder.add(new Folder(lastFolder));
        		}
        	}  
        	cursor.close();		
        	return sFolder;
        }	
	}	
	
	/**
	 * LIKE with path + "/%" also matches files in subfolders of path, since % matches '/' too;
	 * results are sorted by file name, not by full path.
	 */
	public ArrayList<Song> getAllAudioFolder(String path){
		ArrayList<Song> song = new ArrayList<Song>();
		Cursor cursor = mContext.getContentResolver().query(
				mStore, projectionSong,
				selectionAllAudioFolder, new String[]{path+"/%"}, sortAudioFolder);

		if (cursor != null){
        	while (cursor.moveToNext()){
        		song.add(new Song(
        				cursor.getLong(0), cursor.getString(1), cursor.getString(2),
        				cursor.getString(3), cursor.getString(4), cursor.getString(5),
        				cursor.getString(6), cursor.getInt(7), cursor.getInt(8), cursor.getString(9)));
        	}
        	cursor.close();
        }			
		return song;
	}	
	
	/**
	 * Reads the albums table, one AlbumArtWork per album built from its id, art path and name as
	 * strings, sorted by album name.
	 */
	public ArrayList<AlbumArtWork> getAllAlbumArts(){
		sAlbumArts.clear();		
		Cursor cursor = mContext.getContentResolver().query(
				mAlbumArt, projectionAlbumArt, null, null, sortAlbum);

		if (cursor == null){
            return sAlbumArts;
        }else{
        	while (cursor.moveToNext()){
        		sAlbumArts.add(new AlbumArtWork(cursor.getString(0), cursor.getString(1), 
        				cursor.getString(2)));
        	}  
        	cursor.close();
        	return sAlbumArts;
        }	
	}
	
	/**
	 * When several rows match, the loop keeps the last; with none or a null cursor the default
	 * AlbumArtWork is returned.
	 */
	public AlbumArtWork getAlbumArtWork(String albumId){
		AlbumArtWork albumart = new AlbumArtWork();
		Cursor cursor = mContext.getContentResolver().query(
				mAlbumArt,
				projectionAlbumArt, 
				selectionAlbumArt, new String[]{albumId}, null);

		if (cursor == null){            
        }else{
        	while (cursor.moveToNext()){
        		albumart = new AlbumArtWork(cursor.getString(0), cursor.getString(1), cursor.getString(2));
        	}  
        	cursor.close();
        }	        
		return albumart;
	}	
	
	/**
	 * projectionAlbumArtKey also fetches album_key, but only the first three columns go into the
	 * result; match handling is as in getAlbumArtWork.
	 */
	public AlbumArtWork getAlbumArtWorkFromAlbumKey(String albumKey){		
		AlbumArtWork albumart = new AlbumArtWork();
		Cursor cursor = mContext.getContentResolver().query(
				mAlbumArt,
				projectionAlbumArtKey, 
				selectionAlbumArtFromAlbumKey, new String[]{albumKey}, null);

		if (cursor == null){            
        }else{
        	while (cursor.moveToNext()){
        		albumart = new AlbumArtWork(cursor.getString(0), cursor.getString(1), cursor.getString(2));
        	}  
        	cursor.close();
        }	        
		return albumart;		
	}	

	/**
	 * Looks up the media id by exact file path, appends it to the media table URI and makes that
	 * URI the default ringtone. A null cursor or a path with no row returns false before any
	 * setting is changed.
	 */
	public boolean SetAsRingtone(String filepath) {
		Cursor cursor = mContext.getContentResolver().query(
				mStore, new String[]{"_id"},
				"_data == ?", new String[]{filepath}, null);

		if (cursor == null){
			return false;
		}
		// Only the first matching row's id is used; -1 marks no match.
		long id = cursor.moveToFirst() ? cursor.getLong(0) : -1;
		cursor.close();
		if (id == -1){
			return false;
		}
		RingtoneManager.setActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_RINGTONE,
				ContentUris.withAppendedId(mStore, id));
		return true;
	}		
}
