/*
 * Builds the music library's screens as Android fragments: a loading placeholder, an album cover
 * page, and four list tabs for playlists, folders, artists, albums and songs that share one
 * layout. Static fields hold the shared state. One of the two Init methods must run first to set
 * the host activity and create the MediaManager that every fragment queries for its data. Each
 * list tab follows the same cycle: a long press copies the chosen row into a static field, then
 * the context menu is built from that field, and a menu choice acts on it through
 * SimpleContextMenu. A plain tap opens a detail activity or starts playback.
 */
package com.brilelin.apps.SimpleMusicPlayer.Plus;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

public class Fragments {
	
	/**
	 * Created by whichever Init method ran last, so all fragments read from the MediaManager of
	 * that activity. It stays null until one of them has been called.
	 */
	private static MediaManager sSongManager;
	/**
	 * CoverFragment reads this activity for strings and bitmaps, and song taps reach its
	 * playerService, so song taps need it set even when the list lives in the library activity.
	 */
	public static PlayerActivity sPlayerActivity;
	public static ExLibraryActivity sExLibraryPlayerActivity;
	
	/**
	 * The adapter each list tab created most recently, kept in public static fields so code
	 * outside the fragment can reach it. Each onCreateView replaces it.
	 */
	public static ListViewFolder sListFolder;
	public static ListViewPlayList sListPlayList;
	public static ListViewArtist sListArtist;
	public static ListViewAlbum sListAlbum;
	public static ListViewSong sListSong;
	
	/**
	 * The row last long-pressed in each tab. A tab's context menu header and actions read only
	 * this field, so it must be set before the menu opens.
	 */
	public static Folder sFolderFolderFragment;
	public static PlayList sPlaylistPlaylistFragment;
	public static Artist sArtistArtistFragment;
	public static Album sAlbumAlbumFragment;
	public static Song sSongSongFragment;
	
	public Fragments() {
		super();
	}
	
	/**
	 * Replaces any MediaManager built by InitGetExLibraryActivityContext, because both methods
	 * write the same static field.
	 */
	public static void InitGetPlayerActivityContext(PlayerActivity pa) {
		sPlayerActivity = pa;
    	sSongManager = new MediaManager(sPlayerActivity);
	}
	
	/**
	 * Sets the activity that the list tabs use for adapters, intents and menu inflation, and
	 * rebuilds the shared MediaManager against it.
	 */
	public static void InitGetExLibraryActivityContext(ExLibraryActivity ela) {
		sExLibraryPlayerActivity = ela;
		sSongManager = new MediaManager(sExLibraryPlayerActivity);
	}
	
	
	//Loading
	public static class LoadingFragment extends Fragment {
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Inflates a fixed layout and keeps no arguments or shared state.
			View rootView = inflater.inflate(R.layout.fragment_loading, container, false);
			return rootView;
		}
	}
	
	//Cover Flow
	public static class CoverFragment extends Fragment {
		
		private static final String ARG_ALBUM_KEY = "album_key";
		private static final String ARG_ALBUM_NAME = "album_name";
		
		/**
		 * Stores the album name and key in the argument bundle rather than in fields, so a
		 * fragment the system recreates still finds them in onCreateView.
		 */
		public static CoverFragment newInstance(Song song) {
			CoverFragment fragment = new CoverFragment();
			Bundle args = new Bundle();
			args.putString(ARG_ALBUM_NAME, song.mAlbum);
			args.putString(ARG_ALBUM_KEY, song.mAlbumKey);
			fragment.setArguments(args);
			return fragment;
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Both values come from newInstance. A fragment built any other way has no arguments
			// to read here.
			String albumname = getArguments().getString(ARG_ALBUM_NAME);
			String albumkey = getArguments().getString(ARG_ALBUM_KEY);
			View rootView = inflater.inflate(R.layout.fragment_cover, container, false);
			ImageView cover = (ImageView) rootView.findViewById(R.id.corrousel_cover);
	        String nomedia = sPlayerActivity.getString(R.string.nomedia);
	        // Starts from a default artwork object, so the bitmap calls below always have an
	        // object to use even when the album lookup is skipped.
	        AlbumArtWork albumart = new AlbumArtWork();
			// Looks the artwork up by album key only when the key is neither "Unknown" nor empty
			// and the name differs from the localized no-media string.
			if (!nomedia.equals(albumname) && !nomedia.equals("") && !albumkey.equals("Unknown") && !albumkey.equals("")) {
		        albumart = sSongManager.getAlbumArtWorkFromAlbumKey(albumkey);
	        }
	        // Shows a bitmap at once. The background fetch below may then replace it when the
	        // artwork reports real album art.
	        cover.setImageBitmap(albumart.GetAlbumArtWorkBitmap(sPlayerActivity));
	        // Passes the album id as text with the tag "AlbumCover" to the async task. When the
	        // album has no art, the large default bitmap is shown instead.
	        if (albumart.HaveAlbumArt()) {
				// Fetching aAlbumArtWork
	        	new AsyncFetchingArtData(cover, sPlayerActivity).execute(String.valueOf(albumart.mAlbumId), "AlbumCover");
			} else {
				cover.setImageBitmap(albumart.GetBigDefaultAlbumArtWorkBitmap(sPlayerActivity));
			}
	        
			return rootView;
		}
	}
    
	
	//PlayList
	@SuppressLint("NewApi")
	public static class ListViewPlayListFragment extends Fragment {
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, 
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_list, container, false);
			final ListView listView = (ListView) rootView.findViewById(R.id.my_list);
	        // Each view creation asks the MediaManager for the full playlist list again and wraps
	        // it in a new adapter.
	        sListPlayList = new ListViewPlayList(sExLibraryPlayerActivity, sSongManager.getAllPlayLists());
	        listView.setAdapter(sListPlayList);
	        // On API 19 and above, fast scroll is turned on only after the list's first global
	        // layout, and the listener then removes itself so this runs once. Older versions turn
	        // it on at once.
	        if (Build.VERSION.SDK_INT >= 19) {//KitKat
	        	ViewTreeObserver vto = listView.getViewTreeObserver(); 
		        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
		            @SuppressWarnings("deprecation")
		            @Override 
		            public void onGlobalLayout() { 
		                listView.setFastScrollEnabled(true); 
		                if (Build.VERSION.SDK_INT >= 16) {
		                    listView.getViewTreeObserver().removeOnGlobalLayoutListener(this); //Jelly Bean (16) version.
		                } else {
		                    listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		                }
		            } 
		        });
	        } else {
	        	listView.setFastScrollEnabled(true);
	        }
	        // Turns off the fading edge and the scrolling and animation drawing caches for this
	        // list. The same settings appear in every list tab.
	        listView.setVerticalFadingEdgeEnabled(false);
			listView.setScrollingCacheEnabled(false);
			listView.setAnimationCacheEnabled(false);
	        // With the list registered, a long press that is not consumed opens the context menu
	        // built in onCreateContextMenu.
	        registerForContextMenu(listView);
	        listView.setOnItemClickListener(new OnItemClickListener() {
	        	@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					PlayList plsl = (PlayList) parent.getItemAtPosition(position);
			        String plstring = "" + plsl.mPlayListId;
			        // The first row opens CreatePlayListActivity instead of a playlist. Every
			        // other row sends its id as text.
			        if (position == 0) {
	    				Intent i = new Intent(sExLibraryPlayerActivity, CreatePlayListActivity.class);
	    				startActivity(i);
	    			} else {
	    				// Type code 4 tells SongsDetailActivity that the object key is a playlist
	    				// id. For example, a playlist with id 12 is sent as "12".
	    				Intent i = new Intent(sExLibraryPlayerActivity, SongsDetailActivity.class);
		    			i.putExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_TYPE_KEY", 4);
		    			i.putExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_OBJECT_KEY", plstring);
		    			startActivity(i);
	    			}
				}
	        });
	        listView.setOnItemLongClickListener(new OnItemLongClickListener() {
	        	@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
	        		PlayList plsl = (PlayList) parent.getItemAtPosition(position);
	        		// Copies the pressed playlist into the shared selection. Returning false
	        		// leaves the event unconsumed, so the context menu opens next and reads this
	        		// copy.
	        		sPlaylistPlaylistFragment = new PlayList(plsl.mPlayListId, plsl.mPlayListName, plsl.mPlayListData);
					return false;
				}
			});
	        // Lets the list take part in nested scrolling with a parent that supports it, through
	        // the compat helper on every API level.
	        ViewCompat.setNestedScrollingEnabled(listView, true);
			return rootView;
		}
		
		@Override
		public boolean onContextItemSelected(MenuItem item) {
			// Claims only the four playlist menu ids and passes any other item to the superclass.
			// Each action passes the selected playlist's id or name, using type code 4 for
			// queueing.
			boolean handled = false;
			if (item.getItemId() == R.id.menu_list_queue_playlist) {
				SimpleContextMenu.Queue(sExLibraryPlayerActivity, 4, sPlaylistPlaylistFragment.mPlayListId + "");
				handled = true;
			} else if (item.getItemId() == R.id.menu_list_edit_playlist) {
				SimpleContextMenu.Edit(sExLibraryPlayerActivity, sPlaylistPlaylistFragment.mPlayListId);
				handled = true;
			} else if (item.getItemId() == R.id.menu_list_rename_playlist) {
				SimpleContextMenu.Rename(sExLibraryPlayerActivity, sPlaylistPlaylistFragment.mPlayListName);
				handled = true;
			} else if (item.getItemId() == R.id.menu_list_delete_playlist) {
				SimpleContextMenu.DeletePlaylist(sExLibraryPlayerActivity, sPlaylistPlaylistFragment.mPlayListName);
				handled = true;
			}
			if (!handled){
				handled = super.onContextItemSelected(item);
			}
			return handled;
		}
		
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
			// When the long-pressed playlist's id is -1, no header or items are added, so no
			// playlist menu appears for that row.
			if (sPlaylistPlaylistFragment.mPlayListId != -1) {
				// An empty name falls back to the localized "unknown" string. The other tabs use
				// the same fallback for their header.
				if (sPlaylistPlaylistFragment.mPlayListName.equals("")) {
					menu.setHeaderTitle(R.string.unknown);
				} else {
					menu.setHeaderTitle(sPlaylistPlaylistFragment.mPlayListName);
				}
				super.onCreateContextMenu(menu, v, menuInfo);
				// Inflates the playlist menu only for the list view registered above, not for any
				// other registered view.
				if (v.getId() == R.id.my_list) {
		        	sExLibraryPlayerActivity.getMenuInflater().inflate(R.menu.menu_list_playlist, menu);
				}
			}
	    }
	}
	
	
	//Folder
	@SuppressLint("NewApi")
	public static class ListViewFolderFragment extends Fragment {
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, 
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_list, container, false);
			final ListView listView = (ListView) rootView.findViewById(R.id.my_list);
			// Takes the folder list from the MediaManager. A tap then resolves the tapped item
			// against MediaManager.sFolder.
			sListFolder = new ListViewFolder(sExLibraryPlayerActivity, sSongManager.getAllFolders());
			listView.setAdapter(sListFolder);
	        if (Build.VERSION.SDK_INT >= 19) {//KitKat
		        ViewTreeObserver vto = listView.getViewTreeObserver(); 
		        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
		            @SuppressWarnings("deprecation")
		            @Override 
		            public void onGlobalLayout() { 
		                listView.setFastScrollEnabled(true); 
		                if (Build.VERSION.SDK_INT >= 16) {
		                    listView.getViewTreeObserver().removeOnGlobalLayoutListener(this); //Jelly Bean (16) version.
		                } else {
		                    listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		                }
		            } 
		        });
	        } else {
	        	listView.setFastScrollEnabled(true);
	        }
	        listView.setVerticalFadingEdgeEnabled(false);
			listView.setScrollingCacheEnabled(false);
			listView.setAnimationCacheEnabled(false);
	        registerForContextMenu(listView);
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent i = new Intent(sExLibraryPlayerActivity, SongsDetailActivity.class);
					// Type code 3 marks a folder. The extra is its place in MediaManager.sFolder as an int, not a
					// path, so the receiver has to resolve it against the same folder order.
					i.putExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_TYPE_KEY", 3);
					// indexOf returns -1 when the tapped item is not in MediaManager.sFolder.
					i.putExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_OBJECT_KEY", MediaManager.sFolder.indexOf(parent.getItemAtPosition(position)));
    				startActivity(i);
				}
			});
			listView.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent,	View view, int position, long id) {
					Folder folder = (Folder) parent.getItemAtPosition(position);
					// Stores the adapter's own Folder object rather than a copy, unlike the other
					// tabs.
					sFolderFolderFragment = folder;
					return false;
				}
			});
			ViewCompat.setNestedScrollingEnabled(listView, true);
			return rootView;
		}
		
		@Override
		public boolean onContextItemSelected(MenuItem item) {
			boolean handled = false;
			if (item.getItemId() == R.id.menu_list_add_to_folder) {
				// Folder actions pass the full path with type code 3. Add and queue take the same
				// arguments and call different SimpleContextMenu methods.
				SimpleContextMenu.AddTo(sExLibraryPlayerActivity, 3, sFolderFolderFragment.mFullPath);
				handled = true;
			} else if (item.getItemId() == R.id.menu_list_queue_folder) {
				SimpleContextMenu.Queue(sExLibraryPlayerActivity, 3, sFolderFolderFragment.mFullPath);
				handled = true;
            }
            if (!handled){
        		handled = super.onContextItemSelected(item);
            }
            return handled;
		}
		
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
			// The header shows the folder's mUpper value, not its full path, and falls back to
			// "unknown" when it is empty.
			if (sFolderFolderFragment.mUpper.equals("")) {
				menu.setHeaderTitle(R.string.unknown);
			} else {
				menu.setHeaderTitle(sFolderFolderFragment.mUpper);
			}
			super.onCreateContextMenu(menu, v, menuInfo);
			if (v.getId() == R.id.my_list) {
				sExLibraryPlayerActivity.getMenuInflater().inflate(R.menu.menu_list_folder, menu);
			}
	    }
	}
	
	
	//Artist
	@SuppressLint("NewApi")
	public static class ListViewArtistFragment extends Fragment {
		
		ArrayList<Artist> artists;
		int pos;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, 
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_list, container, false);
			final ListView listView = (ListView) rootView.findViewById(R.id.my_list);
			// Keeps the fetched list in a field and hands the same list to the adapter.
			artists = sSongManager.getAllArtists();
			sListArtist = new ListViewArtist(sExLibraryPlayerActivity, artists);
			listView.setAdapter(sListArtist);
	        if (Build.VERSION.SDK_INT >= 19) {//KitKat
	        	ViewTreeObserver vto = listView.getViewTreeObserver(); 
		        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
		            @SuppressWarnings("deprecation")
		            @Override 
		            public void onGlobalLayout() { 
		                listView.setFastScrollEnabled(true); 
		                if (Build.VERSION.SDK_INT >= 16) {
		                    listView.getViewTreeObserver().removeOnGlobalLayoutListener(this); //Jelly Bean (16) version.
		                } else {
		                    listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		                }
		            } 
		        });
	        } else {
	        	listView.setFastScrollEnabled(true);
	        }
	        listView.setVerticalFadingEdgeEnabled(false);
			listView.setScrollingCacheEnabled(false);
			listView.setAnimationCacheEnabled(false);
	        registerForContextMenu(listView);
	        listView.setOnItemClickListener(new OnItemClickListener() {
	        	@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Artist artls = (Artist) parent.getItemAtPosition(position);
					String artString = artls.mArtistKey;
	    			// An artist tap opens AlbumsDetailActivity with type code 0 and the artist
	    			// key, not SongsDetailActivity.
	    			Intent i = new Intent(sExLibraryPlayerActivity, AlbumsDetailActivity.class);
	    			i.putExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_TYPE_KEY", 0);
	    			i.putExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_OBJECT_KEY", artString);
	    			startActivity(i);
				}
	        });
	        listView.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent,	View view, int position, long id) {
					pos = position;
					Artist al = (Artist) parent.getItemAtPosition(position);
					// Builds a new Artist from the pressed row's id, name, key and song count for
					// the context menu to use.
					sArtistArtistFragment = new Artist(al.mArtistId, al.mArtistName, al.mArtistKey, al.mArtistSongCount);
					return false;
				}
			});
	        ViewCompat.setNestedScrollingEnabled(listView, true);
			return rootView;
		}
		
		@Override
		public boolean onContextItemSelected(MenuItem item) {
			boolean handled = false;
			if (item.getItemId() == R.id.menu_list_artist_artist) {
				// The one artist menu item opens the artist through SimpleContextMenu, keyed by
				// the key saved at long press.
				SimpleContextMenu.Artist(sExLibraryPlayerActivity, sArtistArtistFragment.mArtistKey);
				handled = true;
			}
			if (!handled){
				handled = super.onContextItemSelected(item);
			}
			return handled;
		}
		
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
			if (sArtistArtistFragment.mArtistName.equals("")) {
				menu.setHeaderTitle(R.string.unknown);
			} else {
				menu.setHeaderTitle(sArtistArtistFragment.mArtistName);
			}
			super.onCreateContextMenu(menu, v, menuInfo);
			if (v.getId() == R.id.my_list) {
				sExLibraryPlayerActivity.getMenuInflater().inflate(R.menu.menu_list_artist, menu);
			}
	    }
	}
	
	
	//Album
	@SuppressLint("NewApi")
	public static class ListViewAlbumFragment extends Fragment {
		
		ArrayList<Album> mAlbums;
		int pos;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_list, container, false);
			final ListView listView = (ListView) rootView.findViewById(R.id.my_list);
			// Keeps the fetched album list in a field and hands it to the adapter, as the artist
			// tab does.
			mAlbums = sSongManager.getAllAlbums();
			sListAlbum = new ListViewAlbum(sExLibraryPlayerActivity, mAlbums);
			listView.setAdapter(sListAlbum);
	        if (Build.VERSION.SDK_INT >= 19) {//KitKat
		        ViewTreeObserver vto = listView.getViewTreeObserver(); 
		        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
		            @SuppressWarnings("deprecation")
		            @Override 
		            public void onGlobalLayout() { 
		                listView.setFastScrollEnabled(true); 
		                if (Build.VERSION.SDK_INT >= 16) {
		                    listView.getViewTreeObserver().removeOnGlobalLayoutListener(this); //Jelly Bean (16) version.
		                } else {
		                    listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		                }
		            } 
		        });
	        } else {
	        	listView.setFastScrollEnabled(true);
	        }
	        listView.setVerticalFadingEdgeEnabled(false);
			listView.setScrollingCacheEnabled(false);
			listView.setAnimationCacheEnabled(false);
	        registerForContextMenu(listView);
	        listView.setOnItemClickListener(new OnItemClickListener() {
	        	@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Album alsl = (Album) parent.getItemAtPosition(position);
			        // Album taps send the album key with type code 1 to SongsDetailActivity.
			        String alstring = alsl.key;
	    			Intent i = new Intent(sExLibraryPlayerActivity, SongsDetailActivity.class);
	    			i.putExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_TYPE_KEY", 1);
	    			i.putExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_OBJECT_KEY", alstring);
	    			startActivity(i);
				}
	        });
	        listView.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent,	View view, int position, long id) {
					pos = position;
					Album al = (Album) parent.getItemAtPosition(position);
					// Copies id, title, key, artist, artist key and year so the menu can act on
					// both the album and its artist.
					sAlbumAlbumFragment = new Album(al.id, al.title, al.key,
							al.artist, al.artistKey, al.year);
					return false;
				}
			});
	        ViewCompat.setNestedScrollingEnabled(listView, true);
			return rootView;
		}
		
		@Override
		public boolean onContextItemSelected(MenuItem item) {
			boolean handled = false;
			if (item.getItemId() == R.id.menu_list_add_to_album) {
				// Add and queue use the album key with type code 1. The artist item uses the
				// album's artist key.
				SimpleContextMenu.AddTo(sExLibraryPlayerActivity, 1, sAlbumAlbumFragment.key);
				handled = true;
			} else if (item.getItemId() == R.id.menu_list_queue_album) {
            	SimpleContextMenu.Queue(sExLibraryPlayerActivity, 1,sAlbumAlbumFragment.key);
            	handled = true;
            } else if (item.getItemId() == R.id.menu_list_artist_album) {
            	SimpleContextMenu.Artist(sExLibraryPlayerActivity, sAlbumAlbumFragment.artistKey);
            	handled = true;
            }
            if (!handled){
        		handled = super.onContextItemSelected(item);
            }
            return handled;
		}
		
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
			// The album title becomes the menu header, or "unknown" when the title is empty.
			if (sAlbumAlbumFragment.title.equals("")) {
	        	menu.setHeaderTitle(R.string.unknown);
	        } else {
	        	menu.setHeaderTitle(sAlbumAlbumFragment.title);
	        }
	        super.onCreateContextMenu(menu, v, menuInfo);
	        if (v.getId() == R.id.my_list) {
	        	sExLibraryPlayerActivity.getMenuInflater().inflate(R.menu.menu_list_album, menu);
	        }
	    }
	}
	
	
	//Song
	@SuppressLint("NewApi")
	public static class ListViewSongFragment extends Fragment {
		
		ArrayList<Song> songs;
		int pos;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, 
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_list, container, false);
			final ListView listView = (ListView) rootView.findViewById(R.id.my_list);
			// Each view creation reads the full audio list again. The adapter gets the song parcel
			// type so its rows know what they list.
			songs = sSongManager.getAllAudioFiles();
			sListSong = new ListViewSong(sExLibraryPlayerActivity, songs, Defines.PARCEL_TYPE_SONG);
			listView.setAdapter(sListSong);
	        if (Build.VERSION.SDK_INT >= 19) {//KitKat
		        ViewTreeObserver vto = listView.getViewTreeObserver(); 
		        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
		            @SuppressWarnings("deprecation")
		            @Override 
		            public void onGlobalLayout() { 
		                listView.setFastScrollEnabled(true); 
		                if (Build.VERSION.SDK_INT >= 16) {
		                    listView.getViewTreeObserver().removeOnGlobalLayoutListener(this); //Jelly Bean (16) version.
		                } else {
		                    listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		                }
		            } 
		        });
	        } else {
	        	listView.setFastScrollEnabled(true);
	        }
	        listView.setVerticalFadingEdgeEnabled(false);
			listView.setScrollingCacheEnabled(false);
			listView.setAnimationCacheEnabled(false);
	        registerForContextMenu(listView);
	        listView.setOnItemClickListener(new OnItemClickListener() {
	        	@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        		// While search is expanded, a tap builds a one-song list and plays it from
	        		// index 0, so only the tapped song is queued.
	        		if (sExLibraryPlayerActivity.mIsSearchExpanded) {
	        			Song song = (Song) parent.getItemAtPosition(position);
	        			ArrayList<Song> tappedSongs = new ArrayList<Song>();
	        			tappedSongs.add(song);
	        			if (sPlayerActivity.playerService != null) {
	        				sPlayerActivity.playerService.setPlayListAndPlay(tappedSongs, 0);
	        			}
	        		} else {
	        			// With search collapsed, the row position indexes MediaManager.sSongs.
	        			// Tapping row 5, for example, starts that list at index 5.
	        			if (sPlayerActivity.playerService != null 
	        				&& MediaManager.sSongs.size() > 0) {
	        				sPlayerActivity.playerService.setPlayListAndPlay(MediaManager.sSongs, position);
						} else if (sPlayerActivity.playerService != null) {
							sPlayerActivity.playerService.setPlayListAndPlay(sSongManager.getAllAudioFiles(), position);
						}
	        		}
				}
	        });
	        listView.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent,	View view, int position, long id) {
					pos = position;
					Song songl = (Song) parent.getItemAtPosition(position);
					// Copies every song field the menu actions read, including both the artist key
					// and the album key.
					sSongSongFragment = new Song(songl.mId, songl.mTitle, songl.mArtist, songl.mArtistKey,
							songl.mAlbum, songl.mAlbumKey, songl.mYear, songl.mTrackNo, songl.mDuration, songl.mSongUrl);
					return false;
				}
			});
	        ViewCompat.setNestedScrollingEnabled(listView, true);
			return rootView;
		}

		@Override
		public boolean onContextItemSelected(MenuItem item) {
			boolean handled = false;
			if (item.getItemId() == R.id.menu_list_add_to_song) {
				// Add and queue pass the song id as text with type code 2. The artist and album
				// items open those by key.
				SimpleContextMenu.AddTo(sExLibraryPlayerActivity, 2, sSongSongFragment.mId + "");
				handled = true;
			} else if (item.getItemId() == R.id.menu_list_queue_song) {
            	SimpleContextMenu.Queue(sExLibraryPlayerActivity, 2, sSongSongFragment.mId + "");
            	handled = true;
	        } else if (item.getItemId() == R.id.menu_list_artist_song) {
            	SimpleContextMenu.Artist(sExLibraryPlayerActivity, sSongSongFragment.mArtistKey);
            	handled = true;
            } else if (item.getItemId() == R.id.menu_list_album_song) {
            	SimpleContextMenu.Album(sExLibraryPlayerActivity, sSongSongFragment.mAlbumKey);
            	handled = true;
            }
            if (!handled){
        		handled = super.onContextItemSelected(item);
            }
            return handled;
		}
		
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
			// An empty song title shows "unknown" in the menu header. The song menu is inflated
			// only for the registered list.
			if (sSongSongFragment.mTitle.equals("")) {
	        	menu.setHeaderTitle(R.string.unknown);
	        } else {
	        	menu.setHeaderTitle(sSongSongFragment.mTitle);
	        }
	        super.onCreateContextMenu(menu, v, menuInfo);
	        if (v.getId() == R.id.my_list) {
	        	sExLibraryPlayerActivity.getMenuInflater().inflate(R.menu.menu_list_song, menu);
	        }
	    }
	}
	
}
