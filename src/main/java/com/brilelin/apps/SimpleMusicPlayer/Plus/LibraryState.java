/*
 * Shared static state and the fragments that show the music library and the player's cover art.
 * One of initLibrary or initPlayer must run before any fragment builds its view, because every
 * fragment reads the static repository `library`, and each call replaces it. Each list fragment
 * queries or fetches its items and stores its adapter in a static field. A long press copies the
 * chosen row into a static selected* field, which the fragment's context menu builder and menu
 * handler then read. Taps send intents carrying a type code and an object key to detail
 * activities, or start playback through playerActivity's service.
 */
package com.brilelin.apps.SimpleMusicPlayer.Plus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Holder with only static members, so every fragment instance and both activities read and
 * overwrite the same selection, adapter and activity references.
 */
public final class LibraryState {
    /**
     * The selection fields are written by the long-click listeners and read when the context menu
     * is built and handled. Each keeps its value after the menu closes, until the next long press
     * in a list of the same kind.
     */
    public static Album selectedAlbum;
    public static Artist selectedArtist;
    public static Folder selectedFolder;
    public static Song selectedSong;
    public static Playlist selectedPlaylist;

    /**
     * Each adapter field is replaced whenever its fragment builds a new view, so it refers to the
     * list created most recently.
     */
    public static AlbumAdapter albumAdapter;
    public static ArtistAdapter artistAdapter;
    public static QueueAdapter songAdapter;
    public static PlaylistAdapter playlistAdapter;
    public static FolderAdapter folderAdapter;

    /**
     * Repository used for queries, folder, song and playlist lists and cover lookup. It is
     * assigned only in the two init methods, and fragments dereference it without a null check.
     */
    private static MusicRepository library;

    /**
     * Both activity references stay null until the matching init method runs. Fragments use them
     * directly in listeners and in the cover view.
     */
    public static PlayerActivity playerActivity = null;
    public static ExLibraryActivity libraryActivity = null;

    /**
     * Records the library screen and builds a repository on it. A later initPlayer call replaces
     * that repository with one built on the player activity but leaves libraryActivity set.
     */
    public static void initLibrary(ExLibraryActivity activity) {
        libraryActivity = activity;
        library = new MusicRepository(libraryActivity);
    }

    /**
     * Counterpart of initLibrary for the player screen; it overwrites library as well, so the most
     * recent init call decides which context queries run against.
     */
    public static void initPlayer(PlayerActivity a) {
        playerActivity = a;
        library = new MusicRepository(playerActivity);
    }

    @SuppressLint("NewApi")
    public static final class ArtistListFragment extends android.support.v4.app.g {
        /**
         * Row index of the most recent long press in this list.
         */
        int selectedPosition;
        /**
         * Refers to the same object as MusicRepository.artistList, not a copy, so a later clear of
         * that shared list also empties this one and the adapter built on it.
         */
        ArrayList<Artist> items;

        public ArtistListFragment() {
        }

        /**
         * Inflates the shared list layout, fills it, configures scrolling and attaches the click,
         * long-click and context-menu handlers, then returns the inflated root.
         */
        @Override
        public final View a(LayoutInflater inflater,
                            ViewGroup container) {
            final View v = inflater.inflate(R.layout.fragment_list, container, false);
            final ListView myList = (ListView) v.findViewById(R.id.my_list);

            // Query the artists straight into the shared artist list
            MusicRepository.artistList.clear();
            // Columns are read by index, so their positions must follow library.artistProjection:
            // id as a long, then the values passed as name and key, then count as an int.
            Cursor cursor = library.context.getContentResolver().query(library.contentUri,
                    library.artistProjection, library.artistSelection, null, library.artistSortOrder);
            // A null cursor leaves the shared list empty after the clear above, so the adapter
            // shows no rows instead of failing.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    MusicRepository.artistList.add(new Artist(cursor.getLong(0), cursor.getString(1),
                            cursor.getString(2), cursor.getInt(3)));
                }
                cursor.close();
            }
            items = MusicRepository.artistList;
            // The new adapter is stored in the static field, replacing any adapter from an earlier
            // view of this fragment.
            artistAdapter = new ArtistAdapter(libraryActivity, items);
            myList.setAdapter(artistAdapter);

            // On KitKat and later, fast scroll is switched on from a global layout listener, so it
            // happens after the list has been laid out. Older versions enable it straight away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                myList.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // The listener removes itself after the first layout pass, so fast
                                // scroll is set once rather than on every layout.
                                myList.setFastScrollEnabled(true);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    myList.getViewTreeObserver().removeOnGlobalLayoutListener(
                                            this);
                                } else {
                                    myList.getViewTreeObserver().removeGlobalOnLayoutListener(
                                            this);
                                }
                            }
                        });
            } else {
                myList.setFastScrollEnabled(true);
            }
            // Turns off the vertical edge fade and the scrolling and animation caches for this
            // list.
            myList.setVerticalFadingEdgeEnabled(false);
            myList.setScrollingCacheEnabled(false);
            myList.setAnimationCacheEnabled(false);

            // Registering the fragment makes a long press on a row build the menu through
            // onCreateContextMenu below.
            myList.setOnCreateContextMenuListener(this);
            myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // A tap opens AlbumsDetailActivity with type code 0 and the artist's key. The
                // other fragments use the same two extra names with codes 1, 3 and 4.
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3) {
                    Artist item = (Artist) arg0
                            .getItemAtPosition(position);
                    String artistKey = item.key;
                    Intent intent = new Intent(libraryActivity,
                            AlbumsDetailActivity.class);
                    intent.putExtra("com.example.apps.SimpleMusicPlayer.PARCEL_TYPE_KEY", 0);
                    intent.putExtra("com.example.apps.SimpleMusicPlayer.PARCEL_OBJECT_KEY", artistKey);
                    // The intent is passed to the fragment's a method rather than to
                    // libraryActivity.
                    a(intent);
                }
            });
            myList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                               int position, long arg3) {
                    // Returning false from this listener lets the list go on to show the context
                    // menu. That order guarantees selectedArtist is written before
                    // onCreateContextMenu reads it for the same press.
                    selectedPosition = position;
                    Artist item = (Artist) arg0
                            .getItemAtPosition(position);
                    // A new Artist is built from the row's four fields, so the selection holds its
                    // own object rather than the list element.
                    selectedArtist = new Artist(item.id, item.name, item.key,
                            item.count);
                    return false;
                }
            });
            // On Lollipop and later the list is passed to q.u and no scroll listener is installed.
            // Older versions get the throttled listener below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                android.support.v4.view.q.u(myList);
            } else {
                myList.setOnScrollListener(new AbsListView.OnScrollListener() {
                    // Because lastScrollTime starts at 0, the first change of the top row always
                    // passes the 100 ms check.
                    long lastScrollTime = 0;
                    int previousFirstVisibleItem = 0;

                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {
                    }

                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {

                        // When the top row index grows (scrolling down), headerBar.a gets false as
                        // its first argument; when it shrinks it gets true; an unchanged index
                        // calls nothing. Calls are limited to one per 100 ms. For example, a call
                        // at t=1000 ms sets lastScrollTime to 1000, a move at 1050 is dropped, and
                        // a move at 1120 goes through.
                        if (firstVisibleItem > previousFirstVisibleItem) {
                            long time = System.currentTimeMillis();
                            boolean check = false;
                            if (time - lastScrollTime > 100) {
                                lastScrollTime = time;
                                check = true;
                            }
                            if (check) {
                                libraryActivity.headerBar.a(false, true, true);
                            }
                        } else if (firstVisibleItem < previousFirstVisibleItem) {
                            long time = System.currentTimeMillis();
                            boolean check = false;
                            if (time - lastScrollTime > 100) {
                                lastScrollTime = time;
                                check = true;
                            }
                            if (check) {
                                libraryActivity.headerBar.a(true, true, true);
                            }
                        }
                        // The previous index is updated on every callback, even when the call was
                        // dropped. A dropped change of direction is therefore not retried until
                        // the top row moves again.
                        previousFirstVisibleItem = firstVisibleItem;
                    }
                });
            }
            return v;
        }

        @Override
        public final boolean a(MenuItem item) {
            boolean done = false;
            if (item.getItemId() == R.id.menu_list_artist_artist) {
                PlaybackMenuHelper.showArtist(libraryActivity,
                        selectedArtist.key);
                done = true;
            } else {
                done = super.a(item);
            }
            return done;
        }

        public final void onCreateContextMenu(ContextMenu menu, View v,
                                              ContextMenu.ContextMenuInfo menuInfo) {
            // An empty artist name gets the unknown string as its header. selectedArtist must
            // already have been set by the long-click listener, because it is dereferenced without
            // a check.
            if (selectedArtist.name.equals("")) {
                menu.setHeaderTitle(R.string.unknown);
            } else {
                menu.setHeaderTitle(selectedArtist.name);
            }
            super.onCreateContextMenu(menu, v, menuInfo);
            int viewId = v.getId();
            // Menu items are added only when the menu was requested by the list view itself.
            if (viewId == R.id.my_list) {
                libraryActivity.getMenuInflater().inflate(
                        R.menu.menu_list_artist, menu);
            }
        }
    }

    @SuppressLint("NewApi")
    public static final class AlbumListFragment extends android.support.v4.app.g {
        int selectedPosition;
        ArrayList<Album> items;

        public AlbumListFragment() {
        }

        @Override
        public final View a(LayoutInflater inflater,
                            ViewGroup container) {
            final View v = inflater.inflate(R.layout.fragment_list, container, false);
            final ListView myList = (ListView) v.findViewById(R.id.my_list);

            // Query the albums straight into the shared album list
            MusicRepository.albumList.clear();
            Cursor cursor = library.context.getContentResolver().query(library.contentUri,
                    library.albumProjection, library.albumSelection, null, library.albumSortOrder);
            // As in the artist list, a null cursor leaves the freshly cleared shared album list
            // empty.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // The indices follow library.albumProjection: id, title, key, artist, artistKey,
                    // year.
                    MusicRepository.albumList.add(new Album(cursor.getLong(0), cursor.getString(1),
                            cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5)));
                }
                cursor.close();
            }
            // Shares MusicRepository.albumList rather than copying it, so any other code that
            // clears or refills that list changes what this adapter shows.
            items = MusicRepository.albumList;
            albumAdapter = new AlbumAdapter(libraryActivity, items);
            myList.setAdapter(albumAdapter);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                myList.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                myList.setFastScrollEnabled(true);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    myList.getViewTreeObserver().removeOnGlobalLayoutListener(
                                            this);
                                } else {
                                    myList.getViewTreeObserver().removeGlobalOnLayoutListener(
                                            this);
                                }
                            }
                        });
            } else {
                myList.setFastScrollEnabled(true);
            }
            myList.setVerticalFadingEdgeEnabled(false);
            myList.setScrollingCacheEnabled(false);
            myList.setAnimationCacheEnabled(false);

            myList.setOnCreateContextMenuListener(this);
            myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3) {
                    Album item = (Album) arg0.getItemAtPosition(position);
                    String albumKey = item.key;
                    Intent intent = new Intent(libraryActivity,
                            SongsDetailActivity.class);
                    // Code 1 marks the object key as an album key, the same code the menu handler
                    // below passes to PlaybackMenuHelper.
                    intent.putExtra("com.example.apps.SimpleMusicPlayer.PARCEL_TYPE_KEY", 1);
                    intent.putExtra("com.example.apps.SimpleMusicPlayer.PARCEL_OBJECT_KEY", albumKey);
                    a(intent);
                }
            });
            myList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                               int position, long arg3) {
                    // Returns false further down, so the context menu follows and reads the
                    // selectedAlbum written here.
                    selectedPosition = position;
                    Album item = (Album) arg0
                            .getItemAtPosition(position);
                    // Copies all six fields into a new Album, so the selection does not depend on
                    // the list element staying unchanged.
                    selectedAlbum = new Album(item.id, item.title,
                            item.key, item.artist, item.artistKey, item.year);
                    return false;
                }
            });
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                android.support.v4.view.q.u(myList);
            } else {
                myList.setOnScrollListener(new AbsListView.OnScrollListener() {
                    long lastScrollTime = 0;
                    int previousFirstVisibleItem = 0;

                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {
                    }

                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {

                        // Same direction rule and 100 ms throttle as the artist list's scroll
                        // listener, with its own timestamp and previous index.
                        if (firstVisibleItem > previousFirstVisibleItem) {
                            long time = System.currentTimeMillis();
                            boolean check = false;
                            if (time - lastScrollTime > 100) {
                                lastScrollTime = time;
                                check = true;
                            }
                            if (check) {
                                libraryActivity.headerBar.a(false, true, true);
                            }
                        } else if (firstVisibleItem < previousFirstVisibleItem) {
                            long time = System.currentTimeMillis();
                            boolean check = false;
                            if (time - lastScrollTime > 100) {
                                lastScrollTime = time;
                                check = true;
                            }
                            if (check) {
                                libraryActivity.headerBar.a(true, true, true);
                            }
                        }
                        previousFirstVisibleItem = firstVisibleItem;
                    }
                });
            }
            return v;
        }

        @Override
        public final boolean a(MenuItem item) {
            // done starts as true, so each item handled here reports the event as consumed. Only
            // unmatched ids take their result from super.a.
            boolean done = true;

            int itemID = item.getItemId();
            if (itemID == R.id.menu_list_add_to_album) {
                // Adding to a playlist and queueing both send code 1 with the album key, so
                // PlaybackMenuHelper resolves the key as an album.
                PlaybackMenuHelper.addToPlaylist(libraryActivity, 1,
                        selectedAlbum.key);
            } else if (itemID == R.id.menu_list_queue_album) {
                PlaybackMenuHelper.queue(libraryActivity, 1,
                        selectedAlbum.key);
            } else if (itemID == R.id.menu_list_artist_album) {
                // The album's artistKey field is passed where the other fragments pass an artist key.
                PlaybackMenuHelper.showArtist(libraryActivity,
                        selectedAlbum.artistKey);
            } else {
                done = super.a(item);
            }
            return done;
        }

        public final void onCreateContextMenu(ContextMenu menu, View v,
                                              ContextMenu.ContextMenuInfo menuInfo) {
            // Same header rule as the other lists: an empty album title shows the unknown string
            // instead.
            if (selectedAlbum.title.equals("")) {
                menu.setHeaderTitle(R.string.unknown);
            } else {
                menu.setHeaderTitle(selectedAlbum.title);
            }
            super.onCreateContextMenu(menu, v, menuInfo);
            int viewId = v.getId();
            if (viewId == R.id.my_list) {
                libraryActivity.getMenuInflater().inflate(
                        R.menu.menu_list_album, menu);
            }
        }
    }

    /**
     * Shows one song's album art. newInstance packs the song's details into a bundle, and the view
     * method reads them back and chooses how the cover is loaded.
     */
    public static final class CoverFragment extends android.support.v4.app.g {

        public CoverFragment() {
        }

        /**
         * Stores the album name, album key and file path under three fixed keys and passes the
         * bundle to f.a. The view method reads those exact keys, so the names must stay identical
         * in both places.
         */
        public static CoverFragment newInstance(Song song) {
            CoverFragment f = new CoverFragment();
            Bundle args = new Bundle();
            args.putString("album_name", song.album);
            args.putString("album_key", song.albumKey);
            args.putString("song_path", song.path);
            f.a(args);
            return f;
        }

        @Override
        public final View a(LayoutInflater inflater,
                            ViewGroup container) {
            String album = g_2.getString("album_name");
            String aLBUM_KEY = g_2.getString("album_key");
            String sONG_PATH = g_2.getString("song_path");

            final View v = inflater.inflate(R.layout.fragment_cover, container, false);
            ImageView imageView = (ImageView) v.findViewById(R.id.corrousel_cover);
            // playerActivity must be set by initPlayer before this runs, because both the no-media
            // string and the default cover are taken from it.
            String nomedia = playerActivity.getString(R.string.nomedia);

            // Starts from a freshly built CoverArt, so the hasAlbumCover check below has an object
            // to work with even when no lookup is made.
            CoverArt cover = new CoverArt();
            // A repository lookup is made only when the album name is not the no-media string and
            // the album key is neither "Unknown" nor empty.
            if (!nomedia.equals(album) && !nomedia.equals("") && !aLBUM_KEY.equals("Unknown")
                    && !aLBUM_KEY.equals("")) {
                cover = library.getCoverArt(aLBUM_KEY);
            }

            // The default cover is set before the loader is started, so the view has an image
            // before the loader runs.
            imageView.setImageBitmap(CoverArt.createDefaultCover(playerActivity));
            // If an album cover is found, the loader gets the cover id as a string together with
            // "AlbumCover". Otherwise it gets the song's file path together with
            // "AlbumCoverEmbeddedBig".
            if (cover.hasAlbumCover()) {
                new CoverLoaderTask(imageView, playerActivity)
                        .execute(String.valueOf(cover.id), "AlbumCover");
            } else {
                new CoverLoaderTask(imageView, playerActivity)
                        .execute(sONG_PATH, "AlbumCoverEmbeddedBig");
            }
            return v;
        }
    }

    /**
     * Folder list. Folders come from library.getFolders(); a tap opens their songs using the row
     * position, and a long press selects a folder for the add and queue actions, which work by
     * path.
     */
    public static final class FolderListFragment extends android.support.v4.app.g {

        @SuppressWarnings("deprecation")
        @SuppressLint("NewApi")
        @Override
        public final View a(LayoutInflater inflater,
                            ViewGroup container) {
            final View v = inflater.inflate(R.layout.fragment_list, container, false);
            final ListView myList = (ListView) v.findViewById(R.id.my_list);

            // Unlike the artist and album lists, the items come from a repository method rather
            // than a query run here, and no shared list is cleared first.
            folderAdapter = new FolderAdapter(libraryActivity, library.getFolders());
            myList.setAdapter(folderAdapter);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                myList.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                myList.setFastScrollEnabled(true);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    myList.getViewTreeObserver().removeOnGlobalLayoutListener(
                                            this);
                                } else {
                                    myList.getViewTreeObserver().removeGlobalOnLayoutListener(
                                            this);
                                }
                            }
                        });
            } else {
                myList.setFastScrollEnabled(true);
            }
            myList.setVerticalFadingEdgeEnabled(false);
            myList.setScrollingCacheEnabled(false);
            myList.setAnimationCacheEnabled(false);
            myList.setOnCreateContextMenuListener(this);

            myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3) {
                    Intent intent = new Intent(libraryActivity,
                            SongsDetailActivity.class);
                    intent.putExtra("com.example.apps.SimpleMusicPlayer.PARCEL_TYPE_KEY", 3);
                    // The object extra is the int row position rather than a string key, so it
                    // identifies a folder only relative to the order getFolders returns.
                    intent.putExtra("com.example.apps.SimpleMusicPlayer.PARCEL_OBJECT_KEY", position);
                    a(intent);
                }
            });

            myList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                               int position, long arg3) {
                    // Stores the row object itself rather than a copy, unlike the other lists.
                    // Returning false lets the context menu follow.
                    selectedFolder = (Folder) arg0.getItemAtPosition(position);
                    return false;
                }
            });
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                android.support.v4.view.q.u(myList);
            } else {
                myList.setOnScrollListener(new AbsListView.OnScrollListener() {
                    long lastScrollTime = 0;
                    int previousFirstVisibleItem = 0;

                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {
                    }

                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                        if (firstVisibleItem > previousFirstVisibleItem) {
                            long time = System.currentTimeMillis();
                            boolean check = false;
                            if (time - lastScrollTime > 100) {
                                lastScrollTime = time;
                                check = true;
                            }
                            if (check) {
                                libraryActivity.headerBar.a(false, true, true);
                            }
                        } else if (firstVisibleItem < previousFirstVisibleItem) {
                            long time = System.currentTimeMillis();
                            boolean check = false;
                            if (time - lastScrollTime > 100) {
                                lastScrollTime = time;
                                check = true;
                            }
                            if (check) {
                                libraryActivity.headerBar.a(true, true, true);
                            }
                        }
                        previousFirstVisibleItem = firstVisibleItem;
                    }
                });
            }
            return v;
        }

        @Override
        public final boolean a(MenuItem item) {
            boolean done = true;
            int itemID = item.getItemId();
            // Both folder actions send code 3 with the folder's path.
            if (itemID == R.id.menu_list_add_to_folder) {
                PlaybackMenuHelper.addToPlaylist(libraryActivity, 3,
                        selectedFolder.path);
            } else if (itemID == R.id.menu_list_queue_folder) {
                PlaybackMenuHelper.queue(libraryActivity, 3,
                        selectedFolder.path);
            } else {
                done = super.a(item);
            }
            return done;
        }

        public final void onCreateContextMenu(ContextMenu menu, View v,
                                              ContextMenu.ContextMenuInfo menuInfo) {
            // Shows the unknown string for an empty folder name; selectedFolder must have been set
            // by a long press first.
            if (selectedFolder.name.equals("")) {
                menu.setHeaderTitle(R.string.unknown);
            } else {
                menu.setHeaderTitle(selectedFolder.name);
            }
            super.onCreateContextMenu(menu, v, menuInfo);
            int viewId = v.getId();
            if (viewId == R.id.my_list) {
                libraryActivity.getMenuInflater().inflate(
                        R.menu.menu_list_folder, menu);
            }
        }
    }

    @SuppressLint("NewApi")
    public static final class SongListFragment extends android.support.v4.app.g {
        int selectedPosition;
        ArrayList<Song> items;

        @Override
        public final View a(LayoutInflater inflater,
                            ViewGroup container) {
            final View v = inflater.inflate(R.layout.fragment_list, container, false);
            final ListView myList = (ListView) v.findViewById(R.id.my_list);

            // The shown list comes from library.getSongs(), and the adapter is stored in the
            // static songAdapter field with 2 as its third argument.
            items = library.getSongs();
            songAdapter = new QueueAdapter(libraryActivity, items, 2);
            myList.setAdapter(songAdapter);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                myList.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                myList.setFastScrollEnabled(true);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    myList.getViewTreeObserver().removeOnGlobalLayoutListener(
                                            this);
                                } else {
                                    myList.getViewTreeObserver().removeGlobalOnLayoutListener(
                                            this);
                                }
                            }
                        });
            } else {
                myList.setFastScrollEnabled(true);
            }
            myList.setVerticalFadingEdgeEnabled(false);
            myList.setScrollingCacheEnabled(false);
            myList.setAnimationCacheEnabled(false);

            myList.setOnCreateContextMenuListener(this);

            myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3) {
                    // In single-song mode a one-element list is played from index 0, so only the
                    // tapped song is queued.
                    if (libraryActivity.singleSongMode) {
                        Song item = (Song) arg0
                                .getItemAtPosition(position);
                        ArrayList<Song> songList = new ArrayList<Song>();
                        songList.add(item);
                        // Both branches do nothing when playerService is null. playerActivity
                        // itself is dereferenced, so initPlayer must have run before a tap.
                        if (playerActivity.playerService != null) {
                            playerActivity.playerService.play(songList, 0);
                        }
                    } else {
                        if (playerActivity.playerService != null) {
                            // Otherwise the tapped row position is used as the start index into
                            // the shared MusicRepository.songList when that list is not empty, or
                            // else into a fresh getSongs result. For example, position 5 starts
                            // the sixth entry of whichever list is passed.
                            if (MusicRepository.songList.size() > 0) {
                                playerActivity.playerService
                                        .play(MusicRepository.songList,
                                                position);
                            } else {
                                playerActivity.playerService
                                        .play(library.getSongs(), position);
                            }
                        }
                    }
                }
            });
            myList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                               int position, long arg3) {

                    selectedPosition = position;
                    Song item = (Song) arg0
                            .getItemAtPosition(position);
                    // Copies all ten song fields into a new Song for the context menu to use.
                    selectedSong = new Song(item.id, item.title, item.artist,
                            item.artistKey, item.album, item.albumKey, item.duration,
                            item.track, item.year, item.path);
                    return false;
                }
            });
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                android.support.v4.view.q.u(myList);
            } else {
                myList.setOnScrollListener(new AbsListView.OnScrollListener() {
                    long lastScrollTime = 0;
                    int previousFirstVisibleItem = 0;

                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {
                    }

                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                        if (firstVisibleItem > previousFirstVisibleItem) {
                            long time = System.currentTimeMillis();
                            boolean check = false;
                            if (time - lastScrollTime > 100) {
                                lastScrollTime = time;
                                check = true;
                            }
                            if (check) {
                                libraryActivity.headerBar.a(false, true, true);
                            }
                        } else if (firstVisibleItem < previousFirstVisibleItem) {
                            long time = System.currentTimeMillis();
                            boolean check = false;
                            if (time - lastScrollTime > 100) {
                                lastScrollTime = time;
                                check = true;
                            }
                            if (check) {
                                libraryActivity.headerBar.a(true, true, true);
                            }
                        }
                        previousFirstVisibleItem = firstVisibleItem;
                    }
                });
            }
            return v;
        }

        @Override
        public final boolean a(MenuItem item) {
            boolean done = true;

            int itemID = item.getItemId();
            if (itemID == R.id.menu_list_add_to_song) {
                // Songs are sent to PlaybackMenuHelper with code 2 and their numeric id turned
                // into a string, whereas albums and folders send keys and paths.
                PlaybackMenuHelper.addToPlaylist(libraryActivity, 2,
                        selectedSong.id + "");
            } else if (itemID == R.id.menu_list_queue_song) {
                PlaybackMenuHelper.queue(libraryActivity, 2,
                        selectedSong.id + "");
            } else if (itemID == R.id.menu_list_artist_song) {
                // The show-artist and show-album actions use the artist and album keys stored on
                // the selected song.
                PlaybackMenuHelper.showArtist(libraryActivity,
                        selectedSong.artistKey);
            } else if (itemID == R.id.menu_list_album_song) {
                PlaybackMenuHelper.showAlbum(libraryActivity,
                        selectedSong.albumKey);
            } else {
                done = super.a(item);
            }
            return done;
        }

        public final void onCreateContextMenu(ContextMenu menu, View v,
                                              ContextMenu.ContextMenuInfo menuInfo) {
            // Shows the unknown string for an empty title; selectedSong is dereferenced without a
            // check.
            if (selectedSong.title.equals("")) {
                menu.setHeaderTitle(R.string.unknown);
            } else {
                menu.setHeaderTitle(selectedSong.title);
            }
            super.onCreateContextMenu(menu, v, menuInfo);
            int viewId = v.getId();
            if (viewId == R.id.my_list) {
                libraryActivity.getMenuInflater().inflate(
                        R.menu.menu_list_song, menu);
            }
        }
    }

    @SuppressLint("NewApi")
    public static final class PlaylistListFragment extends android.support.v4.app.g {

        @Override
        public final View a(LayoutInflater inflater,
                            ViewGroup container) {
            final View v = inflater.inflate(R.layout.fragment_list, container, false);
            final ListView myList = (ListView) v.findViewById(R.id.my_list);

            // Items come from library.getPlaylists(), and the adapter is stored in the static
            // playlistAdapter field.
            playlistAdapter = new PlaylistAdapter(libraryActivity, library.getPlaylists());
            myList.setAdapter(playlistAdapter);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                myList.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                myList.setFastScrollEnabled(true);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    myList.getViewTreeObserver().removeOnGlobalLayoutListener(
                                            this);
                                } else {
                                    myList.getViewTreeObserver().removeGlobalOnLayoutListener(
                                            this);
                                }
                            }
                        });
            } else {
                myList.setFastScrollEnabled(true);
            }
            myList.setVerticalFadingEdgeEnabled(false);
            myList.setScrollingCacheEnabled(false);
            myList.setAnimationCacheEnabled(false);

            myList.setOnCreateContextMenuListener(this);
            myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0,
                                        View arg1, int position, long arg3) {
                    Playlist item = (Playlist) arg0
                            .getItemAtPosition(position);
                    String pLId = item.id + "";
                    // Row 0 always opens CreatePlayListActivity, whatever playlist object sits
                    // there. Other rows open SongsDetailActivity with code 4 and the playlist id
                    // as a string.
                    if (position == 0) {
                        Intent intent = new Intent(
                                libraryActivity,
                                CreatePlayListActivity.class);
                        a(intent);
                    } else {
                        Intent intent = new Intent(
                                libraryActivity,
                                SongsDetailActivity.class);
                        intent.putExtra("com.example.apps.SimpleMusicPlayer.PARCEL_TYPE_KEY", 4);
                        intent.putExtra("com.example.apps.SimpleMusicPlayer.PARCEL_OBJECT_KEY",
                                pLId);
                        a(intent);
                    }
                }
            });
            myList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                               int position, long arg3) {
                    Playlist item = (Playlist) arg0
                            .getItemAtPosition(position);
                    // Copies id, name and count into a new Playlist. Returning false lets the
                    // context menu read it next.
                    selectedPlaylist = new Playlist(item.id,
                            item.name, item.count);
                    return false;
                }
            });
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                android.support.v4.view.q.u(myList);
            } else {
                myList.setOnScrollListener(new AbsListView.OnScrollListener() {
                    long lastScrollTime = 0;
                    int previousFirstVisibleItem = 0;

                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {
                    }

                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                        if (firstVisibleItem > previousFirstVisibleItem) {
                            long time = System.currentTimeMillis();
                            boolean check = false;
                            if (time - lastScrollTime > 100) {
                                lastScrollTime = time;
                                check = true;
                            }
                            if (check) {
                                libraryActivity.headerBar.a(false, true, true);
                            }
                        } else if (firstVisibleItem < previousFirstVisibleItem) {
                            long time = System.currentTimeMillis();
                            boolean check = false;
                            if (time - lastScrollTime > 100) {
                                lastScrollTime = time;
                                check = true;
                            }
                            if (check) {
                                libraryActivity.headerBar.a(true, true, true);
                            }
                        }
                        previousFirstVisibleItem = firstVisibleItem;
                    }
                });
            }
            return v;
        }

        @Override
        public final boolean a(MenuItem item) {
            boolean done = true;
            int itemID = item.getItemId();

            if (itemID == R.id.menu_list_queue_playlist) {
                // Queueing sends code 4 with the id converted to a string, matching the tap
                // intent's object key.
                PlaybackMenuHelper.queue(libraryActivity, 4,
                        selectedPlaylist.id + "");
            } else if (itemID == R.id.menu_list_edit_playlist) {
                Activity activity = libraryActivity;
                long playlistId = selectedPlaylist.id;
                Intent intent = new Intent(activity, EditPlayListActivity.class);
                // Edit sends the id as a long, with no type extra, and starts the activity through
                // libraryActivity directly rather than through a.
                intent.putExtra("com.example.apps.SimpleMusicPlayer.PARCEL_OBJECT_KEY", playlistId);
                activity.startActivity(intent);
            } else if (itemID == R.id.menu_list_rename_playlist) {
                Activity activity = libraryActivity;
                // The old name is captured before the dialog opens, so the rename targets the
                // playlist chosen for this menu even if selectedPlaylist changes while the dialog
                // is shown.
                final String playlistName = selectedPlaylist.name;
                final PlaylistManager playlistManager = new PlaylistManager(activity);
                // Also replaces the static PlaybackMenuHelper.library with a new repository built
                // on the library activity.
                PlaybackMenuHelper.library = new MusicRepository(activity);
                String title = activity.getString(R.string.playlist_rename) + " " + playlistName;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(title);
                final EditText input = new EditText(activity);
                // The rename field takes plain text.
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                builder.setView(input);
                builder.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The rename runs only on OK. It passes the old name and the typed text
                        // exactly as entered, including an empty string.
                        playlistManager.renamePlaylist(playlistName, input.getText().toString());
                    }
                });
                builder.setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only dismisses the dialog; nothing is renamed or deleted.
                        dialog.cancel();
                    }
                });
                builder.show();
            } else if (itemID == R.id.menu_list_delete_playlist) {
                Activity activity = libraryActivity;
                final String playlistName = selectedPlaylist.name;
                final PlaylistManager playlistManager = new PlaylistManager(activity);
                PlaybackMenuHelper.library = new MusicRepository(activity);
                // The confirmation title is the delete string, the playlist name and a question
                // mark.
                String title = activity.getString(R.string.playlist_delete) + " " + playlistName
                        + "?";
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(title);
                builder.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The playlist is deleted by name, and only when OK is pressed.
                        playlistManager.deletePlaylist(playlistName);
                    }
                });
                builder.setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            } else {
                done = super.a(item);
            }
            return done;
        }

        public final void onCreateContextMenu(ContextMenu menu, View v,
                                              ContextMenu.ContextMenuInfo menuInfo) {
            // A playlist whose id is -1 gets no header and no menu items.
            if (selectedPlaylist.id != -1) {
                if (selectedPlaylist.name.equals("")) {
                    menu.setHeaderTitle(R.string.unknown);
                } else {
                    menu.setHeaderTitle(selectedPlaylist.name);
                }
                super.onCreateContextMenu(menu, v, menuInfo);
                int viewId = v.getId();
                if (viewId == R.id.my_list) {
                    libraryActivity.getMenuInflater().inflate(
                            R.menu.menu_list_playlist, menu);
                }
            }
        }
    }

    /**
     * Placeholder fragment that only inflates the loading layout, with no data, adapter or
     * listeners.
     */
    public static final class LoadingFragment extends android.support.v4.app.g {
        @Override
        public final View a(LayoutInflater inflater,
                            ViewGroup container) {
            View v = inflater.inflate(R.layout.fragment_loading, container, false);
            return v;
        }
    }
}
