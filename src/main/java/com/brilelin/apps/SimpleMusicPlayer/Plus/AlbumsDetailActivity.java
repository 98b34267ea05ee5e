/*
 * Shows one artist's albums under a header with the artist name, album count and a cover built
 * from up to three album images. onCreate reads the artist key from the intent, looks up the
 * artist row, fills the header, lists the albums and wires the listeners. Tapping an album opens
 * its songs, long-pressing copies it for the context menu, and the floating button opens all of
 * the artist's songs. A scroll listener moves the floating button by where the header's bottom
 * anchor sits and lifts it by the full header height once the header leaves the top. onResume
 * queries the albums again by the static artistKey and refreshes the count and, for a single
 * album, the cover.
 */
package com.brilelin.apps.SimpleMusicPlayer.Plus;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The static fields expose the latest instance, its adapter, album list and header views to other
 * classes, and each onCreate overwrites them.
 */
public class AlbumsDetailActivity extends AppCompatActivity {

    /**
     * Set in onCreate before any listener runs, and used by the listeners as their context.
     */
    public static AlbumsDetailActivity activityInstance;
    public static ListViewDetailAlbum albumsAdapter;
    public static ArrayList<Album> albums;
    /**
     * Set on each album tap to the row's album, whose key is passed to the songs screen.
     */
    public static Album clickedAlbum;
    /**
     * A copy made by the long-press listener, which runs before onCreateContextMenu and
     * onContextItemSelected read it.
     */
    public static Album longPressedAlbum;

    public static TextView albumTitleView;
    public static TextView albumSubtitleView;
    public static TextView albumSubsubtitleView;

    /**
     * Stays "Unknown" until an intent with extras replaces it. Because it is static, a launch
     * without extras queries with whatever key is already stored. Both onCreate and onResume load
     * the albums by this key.
     */
    public static String artistKey = "Unknown";

    private FloatingActionButton fab;
    private ImageView coverView;
    private RelativeLayout topBackground;

    private MediaManager repository;

    // ListView header and metrics used for the scrolling/hiding the FAB.
    private View headerView;
    private View headerAnchor;
    /**
     * Fallback header height in pixels, used by the scroll listener before the real header is
     * measured.
     */
    private int headerHeight;

    // List of albums of selected artist
    public ArrayList<Album> artistAlbums;

    private int longPressedPosition;

    private Artist currentArtist;
    /**
     * True when at least one album image picked for the header has art; when it is false, the
     * cover is rebuilt from song covers.
     */
    private boolean hasCustomCover = false;

    public AlbumsDetailActivity() {
        artistAlbums = new ArrayList<Album>();
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuitem) {
        switch (menuitem.getItemId()) {
            case R.id.menu_list_add_to_artist_album:
                SimpleContextMenu.AddTo(activityInstance, 1, longPressedAlbum.key);
                break;
            case R.id.menu_list_queue_artist_album:
                SimpleContextMenu.Queue(activityInstance, 1, longPressedAlbum.key);
                break;
            default:
                return super.onContextItemSelected(menuitem);
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_albums_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (albums.size() > 0 && activityInstance.currentArtist != null) {
                    Intent intent = new Intent(activityInstance, AllSongsActivity.class);
                    intent.putExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_TYPE_KEY", 0);
                    intent.putExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_OBJECT_KEY", activityInstance.currentArtist.mArtistKey);
                    startActivity(intent);
                }
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        activityInstance = this;
        repository = new MediaManager(this);

        headerView = LayoutInflater.from(this).inflate(R.layout.header_albums_detail, null);
        headerAnchor = headerView.findViewById(R.id.header_bottom_anchor);
        albumTitleView = (TextView) headerView.findViewById(R.id.detail_album_title);
        albumSubtitleView = (TextView) headerView.findViewById(R.id.detail_album_subtitle);
        albumSubsubtitleView = (TextView) headerView.findViewById(R.id.detail_album_subsubtitle);
        coverView = (ImageView) headerView.findViewById(R.id.detail_album_cover);
        topBackground = (RelativeLayout) headerView.findViewById(R.id.detail_album_background_top);

        int headerHeightDp = 180;
        // applyDimension multiplies by the screen density, so at density 2.0 this gives 360 px.
        headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, headerHeightDp,
                getResources().getDisplayMetrics());

        this.fab = fab;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String passedArtistKey = extras.getString("com.brilelin.apps.SimpleMusicPlayer.PARCEL_OBJECT_KEY");

            // Look up the record for the passed key; fall back to an empty record
            ArrayList<Artist> records = new ArrayList<Artist>();
            String[] selectionArgs = {passedArtistKey};
            // Takes at most the first matching row; a null cursor or no match gives an empty
            // Artist.
            Cursor cursor = repository.mContext.getContentResolver().query(repository.mStore,
                    repository.projectionArtist, repository.selectionAllSongArtist, selectionArgs, null);
            Artist record;
            if (cursor == null) {
                record = new Artist();
            } else {
                while (cursor.moveToNext()) {
                    records.add(new Artist(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                            cursor.getInt(3)));
                }
                cursor.close();
                // A first row whose key is null counts as not found, just like an empty result,
                // and gives an empty Artist.
                record = records.size() == 0 || records.get(0).mArtistKey == null ? new Artist() : records.get(0);
            }
            currentArtist = record;
            artistAlbums.clear();
            // This replaces the list that was just cleared. If the query returns no albums, no
            // cover is picked.
            artistAlbums = repository.getAllAlbumArtist(currentArtist.mArtistKey);
            int artistAlbumCount = artistAlbums.size();

            getSupportActionBar().setTitle(currentArtist.mArtistName);

            albumTitleView.setText(currentArtist.mArtistName);
            String countSuffix;
            // Zero or one album takes the singular string; for example, 3 albums give "3 "
            // followed by the plural string.
            if (artistAlbumCount > 1)
                countSuffix= getString(R.string.customlist_artist_album_count_multi);
            else
                countSuffix = getString(R.string.customlist_artist_album_count_single);

            albumSubtitleView.setText(artistAlbumCount + " " + countSuffix);
            albumSubsubtitleView.setText("");
            artistKey = currentArtist.mArtistKey;

            // These build lists of distinct album ids and keys. The first album is added outright
            // and later ones only if they are absent, so ids 7, 7, 9 give [7, 9].
            ArrayList<String> artistAlbumIdsForCover = new ArrayList<String>();
            ArrayList<String> artistAlbumKeysForCover = new ArrayList<String>();
            if (artistAlbumCount > 0) {
                artistAlbumIdsForCover.add("" + artistAlbums.get(0).id);
                artistAlbumKeysForCover.add(artistAlbums.get(0).key);
            }
            for (int i = 1; i < artistAlbumCount; i++) {
                if (!artistAlbumIdsForCover.contains("" + artistAlbums.get(i).id)) {
                    artistAlbumIdsForCover.add("" + artistAlbums.get(i).id);
                }
                if (!artistAlbumKeysForCover.contains(artistAlbums.get(i).key)) {
                    artistAlbumKeysForCover.add(artistAlbums.get(i).key);
                }
            }

            // Shuffling the ids lets each opening show different albums when there are more than
            // three.
            Collections.shuffle(artistAlbumIdsForCover);

            // The branch follows the number of albums returned. One album uses its own image, two
            // or three are merged by BitmapUtils.combine, and more than three use the first three
            // shuffled ids.
            if (artistAlbumCount == 1) {
                AlbumArtWork artistCover = repository.getAlbumArtWork(artistAlbumIdsForCover.get(0));
                coverView.setImageBitmap(artistCover.GetAlbumArtWorkBitmap(activityInstance));
                hasCustomCover = artistCover.HaveAlbumArt();
            } else if (artistAlbumCount == 2) {
                AlbumArtWork artistCover0 = repository.getAlbumArtWork(artistAlbumIdsForCover.get(0));
                AlbumArtWork artistCover1 = repository.getAlbumArtWork(artistAlbumIdsForCover.get(1));
                coverView.setImageBitmap(BitmapUtils.combine(
                        artistCover0.GetAlbumArtWorkBitmap(activityInstance),
                        artistCover1.GetAlbumArtWorkBitmap(activityInstance)
                ));
                hasCustomCover = artistCover0.HaveAlbumArt() || artistCover1.HaveAlbumArt();
            } else if (artistAlbumCount > 2) {
                AlbumArtWork artistCover0 = repository.getAlbumArtWork(artistAlbumIdsForCover.get(0));
                AlbumArtWork artistCover1 = repository.getAlbumArtWork(artistAlbumIdsForCover.get(1));
                AlbumArtWork artistCover2 = repository.getAlbumArtWork(artistAlbumIdsForCover.get(2));
                coverView.setImageBitmap(BitmapUtils.combine(
                        artistCover0.GetAlbumArtWorkBitmap(activityInstance),
                        artistCover1.GetAlbumArtWorkBitmap(activityInstance),
                        artistCover2.GetAlbumArtWorkBitmap(activityInstance)
                ));
                hasCustomCover = artistCover0.HaveAlbumArt() || artistCover1.HaveAlbumArt() || artistCover2.HaveAlbumArt();
            }

            // When none of the chosen images has art, the cover is built from the first song of up
            // to three shuffled albums at size 256.
            if (!hasCustomCover) {
                Collections.shuffle(artistAlbumKeysForCover);

                switch (artistAlbumKeysForCover.size()) {
                    case 1:
                        // Takes the first song of the album, so it relies on each listed album
                        // holding at least one song.
                        Song song1 = repository.getAllSongAlbums(artistAlbumKeysForCover.get(0)).get(0);
                        coverView.setImageBitmap(
                                BitmapUtils.getSongCover(activityInstance, song1, 256, true)
                        );
                        break;
                    case 2:
                        coverView.setImageBitmap(BitmapUtils.combine(
                                BitmapUtils.getSongCover(activityInstance,
                                        repository.getAllSongAlbums(artistAlbumKeysForCover.get(0)).get(0), 256, true),
                                BitmapUtils.getSongCover(activityInstance,
                                        repository.getAllSongAlbums(artistAlbumKeysForCover.get(1)).get(0), 256, true)
                        ));
                        break;
                    default:
                        // An empty key list also lands in this default branch and leaves the cover
                        // unchanged.
                        if (artistAlbumKeysForCover.size() > 2) {
                            coverView.setImageBitmap(BitmapUtils.combine(
                                    BitmapUtils.getSongCover(activityInstance,
                                            repository.getAllSongAlbums(artistAlbumKeysForCover.get(0)).get(0), 256, true),
                                    BitmapUtils.getSongCover(activityInstance,
                                            repository.getAllSongAlbums(artistAlbumKeysForCover.get(1)).get(0), 256, true),
                                    BitmapUtils.getSongCover(activityInstance,
                                            repository.getAllSongAlbums(artistAlbumKeysForCover.get(2)).get(0), 256, true)
                            ));
                        }
                }
            }
        }

        ListView listview = (ListView) findViewById(R.id.my_list);

        // A separate query from artistAlbums, stored in the static albums list that the floating
        // button and onResume use.
        albums = repository.getAllAlbumArtist(artistKey);
        albumsAdapter = new ListViewDetailAlbum(activityInstance, albums);
        // Added before setAdapter, which older platforms require. The header is not selectable,
        // so tapping or long-pressing it opens nothing.
        listview.addHeaderView(headerView, null, false);
        listview.setAdapter(albumsAdapter);

        // From API 19 on, fast scroll is enabled on the first layout pass. The listener then
        // removes itself, so it runs only once.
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
        // Registering for a context menu makes a long press call onCreateContextMenu after the
        // long-click listener returns false.
        registerForContextMenu(listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Position counts the header row, and getItemAtPosition accounts for it, so the
                // album matches the tapped row.
                clickedAlbum = (Album) parent.getItemAtPosition(position);

                Intent intent = new Intent(activityInstance, SongsDetailActivity.class);
                intent.putExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_TYPE_KEY", 0);
                intent.putExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_OBJECT_KEY", clickedAlbum.key);
                startActivity(intent);
            }
        });
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterview, View view, int position, long id) {
                longPressedPosition = position;
                Album tempAlbumItem = (Album) adapterview.getItemAtPosition(position);
                // A separate Album built from the row's fields, so the context menu keeps this
                // album's values even when the adapter is refilled.
                longPressedAlbum = new Album(tempAlbumItem.id, tempAlbumItem.title,
                        tempAlbumItem.key, tempAlbumItem.artist, tempAlbumItem.artistKey, tempAlbumItem.year);
                // Returning false lets the long press go on to open the context menu.
                return false;
            }
        });
        // Keeps its measurements across calls; onScroll fills them in as the header, action bar
        // and status bar report sizes.
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            // True once the header anchor is seen at a positive y, or once the action bar reports
            // a height.
            private boolean headerPassed = false;
            private boolean scrolledDown = false;
            // The anchor's window y at first sight, later reset to header height plus action bar
            // plus status bar.
            private int headerBottom = 0;
            // The anchor's current window y, updated on every scroll callback.
            private int fabBottomAnchor = 0;
            // Header height in pixels, and the furthest the button is moved upward.
            private int fabHeight = 0;
            private boolean firstScroll = true;
            // Set when the fallback metrics are used, so the button is hidden once on the next
            // scrolled-down callback.
            private boolean pendingFabAnimation = false;
            private int actionBarHeight = 0;
            private int statusBarHeight = 0;

            @Override
            public void onScroll(AbsListView listView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Whether the list is scrolled past its first row
                scrolledDown = listView.getFirstVisiblePosition() > 0;

                // Track the header's bottom anchor on screen; its first positive
                // position marks the header as laid out
                int[] headerAnchorLoc = new int[2];
                // getLocationInWindow fills [x, y], and only y is used.
                headerAnchor.getLocationInWindow(headerAnchorLoc);
                fabBottomAnchor = headerAnchorLoc[1];
                if (!headerPassed && fabBottomAnchor > 0) {
                    headerPassed = true;
                    headerBottom = fabBottomAnchor;
                    fabHeight = headerView.getHeight();
                }

                // If the header was not measured yet, fall back to the fixed header
                // height plus action bar and status bar heights
                if (actionBarHeight == 0) {
                    // Reads 0 until the toolbar is laid out, so it is queried again on each
                    // callback until it is nonzero.
                    actionBarHeight = getSupportActionBar().getHeight();
                    if (!headerPassed && actionBarHeight > 0) {
                        headerPassed = true;
                    }
                }
                if (statusBarHeight == 0) {
                    statusBarHeight = BitmapUtils.getStatusBarHeight(getResources());
                }
                if (headerPassed && (fabHeight == 0 || headerBottom == 0)) {
                    pendingFabAnimation = true;
                    fabHeight = headerHeight;
                    // For example, a 360 px header with a 112 px action bar and a 48 px status bar
                    // gives 520.
                    headerBottom = headerHeight + actionBarHeight + statusBarHeight;
                    fabBottomAnchor = headerBottom;
                }
                if (pendingFabAnimation && scrolledDown && fabHeight > 0 && headerBottom > 0) {
                    pendingFabAnimation = false;
                    // Moves the button up by the whole header height, since the list is already
                    // past the header.
                    int newY = -fabHeight;
                    if (newY <= 0 && newY >= -fabHeight) {
                        fab.animate().translationY(newY);
                    }
                }

                // This runs once, when the measured bottom differs from the computed sum. It
                // resets headerBottom to that sum and places the button by the anchor's offset
                // from it.
                if (firstScroll && headerBottom > 0 &&
                        headerBottom != fabHeight + actionBarHeight + statusBarHeight) {
                    firstScroll = false;
                    headerBottom = fabHeight + actionBarHeight + statusBarHeight;

                    // For example, an anchor at 300 with headerBottom 520 gives -220, which moves
                    // the button up 220 px.
                    int newY = fabBottomAnchor - headerBottom;
                    if (scrolledDown) {
                        newY = -fabHeight;
                    }
                    // Moves the button only for offsets in [-fabHeight, 0]. An anchor below
                    // headerBottom gives a positive value and leaves the button where it is.
                    if (newY <= 0 && newY >= -fabHeight) {
                        fab.animate().translationY(newY);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
                // Outside the two one-time cases above, the button is only repositioned here, when
                // scrolling comes to rest.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    int newY = fabBottomAnchor - headerBottom;
                    if (scrolledDown) {
                        newY = -fabHeight;
                    }
                    if (newY <= 0 && newY >= -fabHeight) {
                        fab.animate().translationY(newY);
                    }
                }
            }
        });
        // Manually make texts scroll (marquee/ticker effect)
        albumTitleView.setSelected(true);
        albumSubtitleView.setSelected(true);
        albumSubsubtitleView.setSelected(true);
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo) {
        // An album with an empty title gets the "unknown" string as the menu header.
        if (longPressedAlbum.title.equals(""))
            contextmenu.setHeaderTitle(R.string.unknown);
        else
            contextmenu.setHeaderTitle(longPressedAlbum.title);
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);

        // Only the album list inflates menu items; any other view gets just the header title.
        switch (view.getId()) {
            default:
                if (view.getId() == R.id.my_list) {
                    MenuInflater menuinflater = activityInstance.getMenuInflater();
                    menuinflater.inflate(R.menu.menu_list_artist_album, contextmenu);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so the first resume repeats the query. Later
        // resumes pick up changes made while another screen was open.
        artistAlbums = repository.getAllAlbumArtist(artistKey);
        albums = repository.getAllAlbumArtist(artistKey);
        albumsAdapter.clear();
        albumsAdapter.addAll(albums);
        albumsAdapter.notifyDataSetChanged();

        String countSuffix;
        int size = albums.size();
        if (size > 1)
            countSuffix = getString(R.string.customlist_artist_album_count_multi);
        else
            countSuffix = getString(R.string.customlist_artist_album_count_single);

        // Uses the same suffix rule as onCreate.
        albumSubtitleView.setText(size + " " + countSuffix);

        // Only the single-album case redraws the cover here. It uses the album's image if it has
        // one, otherwise its first song's cover, so covers for several albums stay as onCreate
        // drew them.
        if (size == 1) {
            AlbumArtWork artistCover = repository.getAlbumArtWork(albums.get(0).id + "");

            if (artistCover.HaveAlbumArt()) {
                coverView.setImageBitmap(artistCover.GetAlbumArtWorkBitmap(activityInstance));
            } else {
                Song song1 = repository.getAllSongAlbums(albums.get(0).key).get(0);
                coverView.setImageBitmap(
                        BitmapUtils.getSongCover(activityInstance, song1, 256, true)
                );
            }
        }
        super.onResume();
    }

}
