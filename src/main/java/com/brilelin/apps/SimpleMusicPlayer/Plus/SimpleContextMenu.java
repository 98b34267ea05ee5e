/*
 * Static helpers behind list context-menu actions. Most of them gather the songs for an artist,
 * album, song, folder or playlist key through a MediaManager. The songs are then added to a
 * playlist, appended to the play queue or deleted from storage; other helpers open a share chooser
 * or a detail screen. Creating, renaming and deleting playlists, and deleting files, all run
 * behind AlertDialogs whose button callbacks do the work later. Those callbacks then refresh
 * adapters held in static fields of Fragments, QueueActivity, AlbumsDetailActivity and
 * SongsDetailActivity.
 */
package com.brilelin.apps.SimpleMusicPlayer.Plus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

public class SimpleContextMenu {
	/**
	 * Several entry points replace this with a new manager for the calling activity. Dialog
	 * callbacks read it when the button is pressed, so a pending dialog uses whichever manager was
	 * created last.
	 */
	private static MediaManager sSongManager;
	
	/**
	 * Asks for a name in a text dialog and, on OK, creates the playlist holding the given songs,
	 * refreshes the playlist adapter and shows a toast. Nothing is created until the user
	 * confirms, and cancel only closes the dialog.
	 */
	private static void createNewPlayList(final Activity activity, final ArrayList<Song> songs) {
		final Activity dialogActivity 		= activity;
		final PlayListManager playlistmgr 	= new PlayListManager(activity);
		final ArrayList<Song> songsForPlaylist = songs;
		sSongManager 				= new MediaManager(activity);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.add_new_playlist);

		final EditText input = new EditText(activity);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		builder.setView(input);

		builder.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() { 
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	// Get text and create playlist
		    	String playlistname	= input.getText().toString();
		    	// The name is passed exactly as typed, so an empty field still reaches
		    	// createPlayList.
		    	playlistmgr.createPlayList(playlistname, true, songsForPlaylist);
		    	
		    	dialog.dismiss();
		    	
		    	// Refresh playlist list
		    	sSongManager.getAllPlayLists();
		    	if (Fragments.sListPlayList != null) {
		    		Fragments.sListPlayList.notifyDataSetChanged();
		    	}
		    	// The "#1" placeholder in the localized text is replaced by the typed name, so the
		    	// name "Road" yields the message with "Road" in that spot.
		    	String message		= dialogActivity.getString(R.string.created_new_playlist).replace("#1", playlistname);
		    	Toast.makeText(dialogActivity, message, Toast.LENGTH_SHORT).show();
		    }
		});
		
		builder.setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        dialog.cancel();
		    }
		});
		
		builder.show();
		
	}
	
	/**
	 * Collects songs for an album key (mode 1), a single song key (mode 2) or a folder key (mode
	 * 3), then lists the playlists for the user to pick from. Picking one appends the songs to it,
	 * while the new-playlist row opens the naming dialog instead. Any other mode leaves the song
	 * list empty.
	 */
	public static void AddTo(final Activity activity, final int mode, final String key) {
		/* Mode
		 * 1 = Album
		 * 2 = Song
		 * 3 = Folder
		 */
		ArrayList<Song> songs = new ArrayList<Song>();
		sSongManager			= new MediaManager(activity);
		
		switch (mode) {
			case 1:
				songs = sSongManager.getAllSongAlbums(key);
				break;
				
			case 2:
				Song song = sSongManager.getAudioFile(key);
				songs.add(song);
				break;
				
			case 3:
				songs = sSongManager.getAllAudioFolder(key);
				break;
		}
		
		String title = activity.getString(R.string.menu_list_action_add_to);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		
		ArrayList<ContextMenuItem> items = new ArrayList<ContextMenuItem>();
		ArrayList<PlayList> playlists	= new ArrayList<PlayList>();
		playlists						= sSongManager.getAllPlayLists();

		for (int i = 0; i < playlists.size(); i++) {
			// The first argument is the row index, so adapter position i maps to playlists.get(i),
			// carrying that playlist's id and name.
			items.add(new ContextMenuItem(i, playlists.get(i).mPlayListId, playlists.get(i).mPlayListName));
		}
		
		final ListViewContextMenu listview	= new ListViewContextMenu(activity, items);
		final Activity dialogActivity 		= activity;
		final ArrayList<Song> songsToAdd 	= songs;
		
		builder.setAdapter(listview, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	ContextMenuItem item = listview.getItem(which);
		    	
		    	// New playlist
		    	if (which == 0&& item.mPlayListId == -1) {
		    		if (songsToAdd.size() > 0) {
		    			createNewPlayList(dialogActivity, songsToAdd);
		    		}
		    	} 
		    	// Add to playlist
		    	else {
		    		PlayListManager playlistmgr = new PlayListManager(dialogActivity);
			    	// Songs go into the playlist whose id is on the tapped row, after which the
			    	// adapter is notified and the playlist name is toasted.
			    	playlistmgr.addToPlaylist(item.mPlayListId, songsToAdd);
			    	// Refresh playlist list
		        	if (Fragments.sListPlayList != null) {
		        		Fragments.sListPlayList.notifyDataSetChanged();
		        	}
		        	
		        	String message = dialogActivity.getString(R.string.added_to_playlist) + " " + item.mItemName;
		        	Toast.makeText(dialogActivity, message, Toast.LENGTH_SHORT).show();
		    	}
		    }
		});
		
		builder.show();
	}
	
	/**
	 * Appends the songs for the key to the active player's song list, behind whatever is already
	 * queued. It then has the running service save its playlist file and the queue screen redraw.
	 * Mode 4 parses the key with Long.valueOf, which throws NumberFormatException for text that is
	 * not a number.
	 */
	public static void Queue(final Activity activity, final int mode, final String key) {
		/* Mode
		 * 0 = Artist
		 * 1 = Album
		 * 2 = Song
		 * 3 = Folder
		 * 4 = Playlist
		 */
		
		ArrayList<Song> songs 	= new ArrayList<Song>();
		sSongManager			= new MediaManager(activity);
		
		// A mode outside 0-4 leaves the list empty, so nothing is queued but the file is still
		// saved and the list refreshed.
		switch (mode) {
			case 0:
				songs = sSongManager.getAllSongArtist(key);
				break;
				
			case 1:
				songs = sSongManager.getAllSongAlbums(key);
				break;
				
			case 2:
				Song song = sSongManager.getAudioFile(key);
				songs.add(song);
				break;
				
			case 3:
				songs = sSongManager.getAllAudioFolder(key);
				break;
				
			case 4:
				long playlistid = Long.valueOf(key);
				songs = sSongManager.getAllSongPlayLists(playlistid);
				break;
		}
			
		// Add to queue
		PlayerActivity.activeInstance.songs.addAll(songs);
		
		// Update playlist file
		if (PlayerService.sPlayerService != null) {
			// Saving comes after the append so that the file includes the new songs. It is skipped
			// when no service instance exists.
			PlayerService.sPlayerService.savePlayListToFile();
		}
		
		// Refresh queue list
		if (QueueActivity.queueAdapter != null) {
			QueueActivity.queueAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Only builds a fresh manager and hands it the file path; the ringtone work happens in
	 * MediaManager.SetAsRingtone.
	 */
	public static void SetAsRingtone(final Activity activity, final String filepath) {
		sSongManager			= new MediaManager(activity);
		sSongManager.SetAsRingtone(filepath);
	}
	
	public static void Share(final Activity activity, final Song song) {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		// The content URI is formed from the song's MediaStore id under external audio. For
		// example, id 42 gives the external audio URI with "/42" appended.
		Uri fileuri	 		 = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.mId);
		// The MIME type is fixed to audio/mp3 whatever the file's real format.
		sharingIntent.setType("audio/mp3");
		sharingIntent.putExtra(Intent.EXTRA_STREAM, fileuri);
		activity.startActivity(Intent.createChooser(sharingIntent, activity.getString(R.string.share_using)));
	}
	
	/**
	 * Asks for confirmation, then deletes the files for an artist (mode 0), album (mode 1) or song
	 * (mode 2). If at least one file went, it removes the row at position from the non-null
	 * adapters for that mode and rewrites the detail screen's count. Mode 0 touches the artist
	 * adapter, mode 1 the album and detail-album adapters, and mode 2 the song and detail-song
	 * adapters.
	 */
	public static void Delete(final Activity activity, final int mode, final String key, final int position, 
			ListViewAlbum listAlbum, ListViewSong listSong, 
			ListViewArtist listArtist, ListViewDetailAlbum listDetailAlbum, 
			ListViewDetailSong listDetailSong) {
		/* Mode
		 * 0 = Artist
		 * 1 = Album
		 * 2 = Song
		 */
		final int itemPosition 				= position;
		final ListViewAlbum albumListView	= listAlbum;
		final ListViewSong songListView		= listSong;
		final ListViewArtist artistListView = listArtist;
		final ListViewDetailAlbum detailAlbumListView 		= listDetailAlbum;
		final ListViewDetailSong detailSongListView			= listDetailSong;
		final int listMode 				= mode;
				
		ArrayList<Song> songs 	= new ArrayList<Song>();
		// For a mode outside 0-2 the title stays empty and no songs are collected.
		String title			= "";
		sSongManager			= new MediaManager(activity);
		
		switch (mode) {
			case 0:
				title 	= activity.getString(R.string.menu_list_action_delete_artist_confirmation);
				songs	= sSongManager.getAllSongArtist(key);
				break;
				
			case 1:
				title = activity.getString(R.string.menu_list_action_delete_album_confirmation);
				songs = sSongManager.getAllSongAlbums(key);
				break;
				
			case 2:
				title = activity.getString(R.string.menu_list_action_delete_song_confirmation);
				Song song = sSongManager.getAudioFile(key);
				songs.add(song);
				break;
		}
		
		final ArrayList<Song> songsToRemove = songs;
		final Activity dialogActivity 		= activity;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		
		builder.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() { 
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	// Delete files
		    	int success	= BitmapUtils.deleteFile(dialogActivity, songsToRemove);
		    	// deleteFile returns how many files it removed, and every other song counts as a
		    	// failure. Example: 3 songs with 2 removed put 2 in place of "#1" and 1 in place
		    	// of "#2".
		    	int fail		= songsToRemove.size() - success;
		    	String result	= dialogActivity.getString(R.string.menu_list_action_delete_result);
		    	result = result.replace("#1", "" + success);
		    	result = result.replace("#2", "" + fail);
		    	
		    	// When nothing was deleted the lists stay as they are and only the result toast
		    	// appears.
		    	if (success > 0) {
		    		
		    		// Update list
		    		switch (listMode) {
		    			// Artist
		    			case 0:
		    				Artist artist = artistListView.getItem(itemPosition);
			    			artistListView.remove(artist);
			    			artistListView.notifyDataSetChanged();
		    				break;
		    			// Album
		    			case 1:
			    			// Main list
			    			if (albumListView != null) {
			    				// The same position is used in each adapter, so it has to index
			    				// the tapped row in every list that is passed.
			    				Album album = albumListView.getItem(itemPosition);
				    			albumListView.remove(album);
				    			albumListView.notifyDataSetChanged();
			    			}
		    				// Detail album
			    			if (detailAlbumListView != null) {
			    				Album album = detailAlbumListView.getItem(itemPosition);
				    			detailAlbumListView.remove(album);
				    			detailAlbumListView.notifyDataSetChanged();
				    			
				    			if (AlbumsDetailActivity.albumSubtitleView != null) {
				    				// Get album total
				    				int size = detailAlbumListView.getCount();
				    				
				    				// Get 'album' label
				    	        	String attr = "";
				    	        	// The plural label is used only for more than one album, so a
				    	        	// count of 0 or 1 gets the singular, e.g. "1 " plus the single
				    	        	// label.
				    	        	if (size > 1) {
				    	        		attr = dialogActivity.getString(R.string.customlist_artist_album_count_multi);
				    	        	} else {
				    					attr = dialogActivity.getString(R.string.customlist_artist_album_count_single);
				    	        	}
				    	        	
				    	        	AlbumsDetailActivity.albumSubtitleView.setText(size + " " + attr);
				    			}
			    			}
		    				break;
		    				
		    			// Song
		    			case 2:
		    				// Main list
			    			if (songListView != null) {
			    				Song song = songListView.getItem(itemPosition);
				    			songListView.remove(song);
				    			songListView.notifyDataSetChanged();
			    			}
		    				// Detail song
			    			if (detailSongListView != null) {
			    				Song song = detailSongListView.getItem(itemPosition);
				    			detailSongListView.remove(song);
				    			detailSongListView.notifyDataSetChanged();
				    			
				    			if (SongsDetailActivity.detailSubtitle != null && SongsDetailActivity.detailSubsubtitle != null) {
				    				// An empty sub-subtitle means the count is shown in the
				    				// subtitle line. Otherwise the count overwrites the
				    				// sub-subtitle text.
				    				if (SongsDetailActivity.detailSubsubtitle.getText().equals("")) {
				    					// Get song total
					    				int size = detailSongListView.getCount();
					    				
					    				// Get 'song' label
					    	        	String attr = "";
					    	        	if (size > 1) {
					    	        		attr = dialogActivity.getString(R.string.customlist_artist_count_multi);
					    	        	} else {
					    					attr = dialogActivity.getString(R.string.customlist_artist_count_single);
					    	        	}
					    	        	
					    	        	SongsDetailActivity.detailSubtitle.setText(size + " " + attr);
					    	        	
				    				} else {
				    					// Get song total
					    				int size = detailSongListView.getCount();
					    				
					    				// Get 'song' label
					    	        	String attr = "";
					    	        	if (size > 1) {
					    	        		attr = dialogActivity.getString(R.string.customlist_artist_count_multi);
					    	        	} else {
					    					attr = dialogActivity.getString(R.string.customlist_artist_count_single);
					    	        	}
					    	        	
					    	        	SongsDetailActivity.detailSubsubtitle.setText(size + " " + attr);
				    				}
				    			}			    			
			    			}
		    				break;
		    		}
		    	}
		    	
		    	// The dialog is closed and the toast is shown whether or not any deletion
		    	// succeeded.
		    	dialog.dismiss();
		    	
		    	Toast.makeText(dialogActivity, result, Toast.LENGTH_SHORT).show();
		    }
		});
		
		builder.setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        dialog.cancel();
		    }
		});
		
		builder.show();
	}
	
	/**
	 * Removes one queue row unless it is the song currently playing. It saves the queue file and
	 * moves the service's current index so it keeps pointing at the same song.
	 */
	public static void DeleteFromQueue(final Activity activity, final ListViewSong queue, final int pos) {
		// Get current song index & check
		int songIdx = 0;
		// With no running service the index stays 0, so deleting the first row is then refused.
		if (PlayerService.sPlayerService != null) {
			songIdx = PlayerService.sPlayerService.currentPosition;
		}
		if (pos == songIdx) {
			Toast.makeText(activity, activity.getString(R.string.menu_list_action_delete_queue_error), Toast.LENGTH_SHORT).show();
		} else {
			// Delete item
			Song item = queue.getItem(pos);
			queue.remove(item);
			// Save playlist file & update current song index
			if (PlayerService.sPlayerService != null) {
				PlayerService.sPlayerService.savePlayListToFile();
				songIdx	= PlayerService.sPlayerService.currentPosition;
				// If item to delete is before current song, then update current song index 
				if (pos < songIdx) {
					// Removing an earlier row moves every later song up one place. Example:
					// playing index 5 and deleting index 2 sets the current index to 4, while
					// deleting index 7 leaves it at 5.
					PlayerService.sPlayerService.setCurrentSongByArrayIdx(songIdx - 1);
				}
			}
			// The adapter is notified only after the index is adjusted, so the redraw sees the
			// corrected current song.
			queue.notifyDataSetChanged();
		}
	}
	
	/**
	 * Removes the song with the given data path from the named playlist through PlayListManager.
	 * Only when that reports a count above zero does it drop the row at pos from the detail
	 * adapter and rewrite the song count.
	 */
	public static void DeleteFromPlaylist(final Activity activity, final String playlistname, final String audiodata, final int pos, ListViewDetailSong listDetailSong) {
		PlayListManager playlistmgr = new PlayListManager(activity);
		int result = playlistmgr.removeFromPlaylist(audiodata, playlistname);
		if (result > 0) {
			Song song = listDetailSong.getItem(pos);
			listDetailSong.remove(song);
			listDetailSong.notifyDataSetChanged();
			
			if (SongsDetailActivity.detailSubtitle != null && SongsDetailActivity.detailSubsubtitle != null) {
				// The count goes to the same line Delete uses: the subtitle when the sub-subtitle
				// is empty, otherwise the sub-subtitle.
				if (SongsDetailActivity.detailSubsubtitle.getText().equals("")) {
					// Get song total
    				int size = listDetailSong.getCount();
    				
    				// Get 'song' label
    	        	String attr = "";
    	        	// More than one song takes the plural label, and 0 or 1 takes the singular.
    	        	if (size > 1) {
    	        		attr = activity.getString(R.string.customlist_artist_count_multi);
    	        	} else {
    					attr = activity.getString(R.string.customlist_artist_count_single);
    	        	}
    	        	
    	        	SongsDetailActivity.detailSubtitle.setText(size + " " + attr);
    	        	
				} else {
					// Get song total
    				int size = listDetailSong.getCount();
    				
    				// Get 'song' label
    	        	String attr = "";
    	        	if (size > 1) {
    	        		attr = activity.getString(R.string.customlist_artist_count_multi);
    	        	} else {
    					attr = activity.getString(R.string.customlist_artist_count_single);
    	        	}
    	        	
    	        	SongsDetailActivity.detailSubsubtitle.setText(size + " " + attr);
				}
			}	
		}
	}
	
	/**
	 * Asks for confirmation, then deletes the playlist by name and notifies the playlist adapter.
	 */
	public static void DeletePlaylist(final Activity activity, final String playlistname) {
		final PlayListManager playlistmgr 	= new PlayListManager(activity);
		final String playlistNameToDelete	= playlistname;
		sSongManager 				= new MediaManager(activity);
		
		// For a playlist named "Road" the title is the delete label, a space, then "Road?".
		String title		= activity.getString(R.string.playlist_delete) + " "+ playlistNameToDelete + "?";
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		
		builder.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() { 
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	// Delete playlist
		    	playlistmgr.deletePlayList(playlistNameToDelete);
		    	
		    	dialog.dismiss();
		    	
		    	// Refresh playlist list
		    	sSongManager.getAllPlayLists();
		    	Fragments.sListPlayList.notifyDataSetChanged(); 	
		    }
		});
		
		builder.setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        dialog.cancel();
		    }
		});
		
		builder.show();
		
	}
	
	/**
	 * The numeric playlist id travels under the object-key extra for the editor screen to read.
	 */
	public static void Edit(final Activity activity, final long playlistid) {
		Intent intent = new Intent(activity, EditPlayListActivity.class);
		intent.putExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_OBJECT_KEY", playlistid);
		activity.startActivity(intent);
	}
	
	/**
	 * Shows a text field prefilled with nothing. On OK it renames the old playlist to the text as
	 * typed and notifies the playlist adapter; cancel leaves the name unchanged.
	 */
	public static void Rename(final Activity activity, final String oldname) {
		// Init variables
		final PlayListManager playlistmgr 	= new PlayListManager(activity);
		final String oldPlaylistName		= oldname;
		sSongManager 				= new MediaManager(activity);
		
		String title		= activity.getString(R.string.playlist_rename) + " "+ oldname;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);

		final EditText input = new EditText(activity);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		builder.setView(input);

		builder.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() { 
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	// Get text and rename playlist
		    	String playlistname	= input.getText().toString();
		    	playlistmgr.renamePlayList(oldPlaylistName, playlistname);
		    	
		    	dialog.dismiss();
		    	
		    	// Refresh playlist list
		    	sSongManager.getAllPlayLists();
		    	Fragments.sListPlayList.notifyDataSetChanged(); 	
		    }
		});
		
		builder.setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        dialog.cancel();
		    }
		});
		
		builder.show();		
	}
	
	public static void Artist(final Activity activity, final String artistkey) {
		// Open artist detail
		Intent intent = new Intent(activity, AlbumsDetailActivity.class);
		// Type 0 tells AlbumsDetailActivity that the object extra holds an artist key.
		intent.putExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_TYPE_KEY", 0);
		intent.putExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_OBJECT_KEY", artistkey);
		activity.startActivity(intent);
	}
		
	public static void Album(final Activity activity, final String albumkey) {
		// Open albums detail
		Intent intent = new Intent(activity, SongsDetailActivity.class);
		// Type 1 tells SongsDetailActivity that the object extra holds an album key.
		intent.putExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_TYPE_KEY", 1);
		intent.putExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_OBJECT_KEY", albumkey);
		activity.startActivity(intent);
	}
}
