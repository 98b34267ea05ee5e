/*
 * Lists one artist's songs under a leading "shuffle all" row and hands taps to the running player
 * service. onCreate reads a type and an artist key from the intent; type 0 fills the static
 * shuffleSongs and artistSongs lists from that key. Any other type, or no extras, fills them after
 * the list is built, using the key field's default. Tapping row 0 shuffles shuffleSongs and plays
 * it from the start, and tapping any other row plays artistSongs from that song. In mode 0 a long
 * press copies the song for the context menu's add-to, queue, artist and album actions.
 */
package com.brilelin.apps.SimpleMusicPlayer.Plus;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;

public class AllSongsActivity extends AppCompatActivity {

    public static AllSongsActivity activityInstance;

    public static Song longPressedSong;

    /**
     * Shuffled in place on each shuffle tap, so its order carries over from one tap to the next.
     */
    public static ArrayList<Song> shuffleSongs = new ArrayList<Song>();
    /**
     * Kept in query order so that row positions minus one index into it.
     */
    public static ArrayList<Song> artistSongs = new ArrayList<Song>();

    // Type passed in with the intent; only 0 enables the context menu.
    public static int listMode;

    private MediaManager repository;
    private int openedType = -1;
    private String parcelObjectKey = "Unknown";

    private ArrayList<Song> songList;

    private ListViewSong songsAdapter;

    private int longPressedPosition;

    @Override
    public boolean onContextItemSelected(MenuItem menuitem) {
        // Only mode 0 handles menu items, passing type 2 with the song id as text.
        switch (AllSongsActivity.listMode) {
            case 0:
                switch (menuitem.getItemId()) {
                    case R.id.menu_list_add_to_song:
                        SimpleContextMenu.AddTo(activityInstance, 2, longPressedSong.mId + "");
                        break;
                    case R.id.menu_list_queue_song:
                        SimpleContextMenu.Queue(activityInstance, 2, longPressedSong.mId + "");
                        break;
                    case R.id.menu_list_artist_song:
                        SimpleContextMenu.Artist(activityInstance, longPressedSong.mArtistKey);
                        break;
                    case R.id.menu_list_album_song:
                        SimpleContextMenu.Album(activityInstance, longPressedSong.mAlbumKey);
                        break;
                    default:
                        return super.onContextItemSelected(menuitem);
                }
                return true;
        }
        return super.onContextItemSelected(menuitem);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_all_songs);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        activityInstance = this;
        repository = new MediaManager(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getInt returns 0 for a missing key, so an intent without a type behaves as
            // type 0.
            int openedType = extras.getInt("com.brilelin.apps.SimpleMusicPlayer.PARCEL_TYPE_KEY");
            AllSongsActivity.listMode = openedType;
            switch (openedType) {
                default:
                    break;
                case 0:
                    String parcelObjectKey = extras.getString("com.brilelin.apps.SimpleMusicPlayer.PARCEL_OBJECT_KEY");
                    // Cleared first, so a null key leaves both lists empty.
                    shuffleSongs.clear();
                    artistSongs.clear();
                    if (parcelObjectKey != null) {
                        // Queried twice so each list is its own object; shuffling shuffleSongs
                        // leaves the order of artistSongs as it was.
                        shuffleSongs = repository.getAllSongArtist(parcelObjectKey);
                        artistSongs = repository.getAllSongArtist(parcelObjectKey);
                    }

                    // The title comes from the first song's artist; with no songs the toolbar
                    // keeps its default title.
                    if (shuffleSongs.size() > 0) {
                        getSupportActionBar().setTitle(shuffleSongs.get(0).mArtist);
                    }

                    this.openedType = openedType;
                    this.parcelObjectKey = parcelObjectKey;
                    break;
            }
        }

        ListView listview = (ListView) findViewById(R.id.my_list);

        songList = new ArrayList<Song>();
        // A separate list from the two static ones, so inserting the shuffle row below leaves
        // their indices unchanged.
        songList = repository.getAllSongArtist(parcelObjectKey);
        if (openedType != 0) {
            // Only type 0 loads the shared lists above, so the others load the songs shown here.
            shuffleSongs = repository.getAllSongArtist(parcelObjectKey);
            artistSongs = repository.getAllSongArtist(parcelObjectKey);
        }

        Song fakeShuffleAll = new Song();
        fakeShuffleAll.mTitle = activityInstance.getString(R.string.shuffle_all_song);

        // Position 0 is the shuffle row, so every song row sits one position after its index in
        // artistSongs.
        songList.add(0, fakeShuffleAll);

        songsAdapter = new ListViewSong(activityInstance, songList, Defines.PARCEL_TYPE_SONG_WITH_SHUFFLE);

        listview.setAdapter(songsAdapter);
        if (Build.VERSION.SDK_INT >= 19) {
            final ListView listView = listview;
            ViewTreeObserver vto = listView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    listView.setFastScrollEnabled(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        } else {
            listview.setFastScrollEnabled(true);
        }
        listview.setVerticalFadingEdgeEnabled(false);
        registerForContextMenu(listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                if (position == 0) {
                    Collections.shuffle(shuffleSongs);
                    // Nothing plays when the player service is not running or the list is empty.
                    if (PlayerService.sPlayerService!= null && shuffleSongs.size() > 0) {
                        PlayerService.sPlayerService.setPlayListAndPlay(shuffleSongs, 0);
                    }
                } else {
                    if (PlayerService.sPlayerService!= null) {
                        // Subtracts 1 to skip the shuffle row, e.g. the second row (position 1)
                        // plays artistSongs[0].
                        PlayerService.sPlayerService.setPlayListAndPlay(artistSongs, position-1);
                    }
                }
            }
        });
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterview, View view, int position, long id) {
                // In mode 0 this copies the row's song, including the shuffle row, which
                // onCreateContextMenu then filters out by id.
                longPressedPosition = position;
                switch (AllSongsActivity.listMode) {
                    case 0:
                        Song tempValues = (Song) adapterview.getItemAtPosition(position);
                        longPressedSong = new Song(tempValues.mId, tempValues.mTitle,
                                tempValues.mArtist, tempValues.mArtistKey, tempValues.mAlbum,
                                tempValues.mAlbumKey, tempValues.mYear, tempValues.mTrackNo, tempValues.mDuration, tempValues.mSongUrl);
                        break;
                }
                // Returning false lets the press go on to open the context menu.
                return false;
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo) {
        // The "shuffle all" row has no id and gets no menu
        if (AllSongsActivity.listMode == 0 && longPressedSong.mId != -1L) {
            // An empty title is shown as the "unknown" string.
            if (longPressedSong.mTitle.equals(""))
                contextmenu.setHeaderTitle(R.string.unknown);
            else
                contextmenu.setHeaderTitle(longPressedSong.mTitle);
            super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
            switch (AllSongsActivity.listMode) {
                case 0:
                    if (view.getId() == R.id.my_list) {
                        MenuInflater menuinflater = activityInstance.getMenuInflater();
                        menuinflater.inflate(R.menu.menu_list_song, contextmenu);
                    }
                    break;
            }
        }
    }

}
