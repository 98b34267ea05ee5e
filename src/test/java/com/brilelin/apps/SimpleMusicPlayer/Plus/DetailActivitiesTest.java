/*
 * Drives the artist, album, folder, playlist and all-songs screens under Robolectric against four
 * songs by Ann on three albums, with a PlayerService created before any screen opens. Each test
 * builds a launch intent with a type and object key, opens the screen through a full lifecycle and
 * drains the main looper. It then reads the screens' static header views, list rows and started
 * intents, and the service's static queue, current song and playing state. Some tests also set
 * static fields of other screens, such as PlayerActivity.activeInstance or
 * AllSongsActivity.longPressedSong. Those statics stay shared between screens, so each test opens
 * screens in the order its checks need.
 */
package com.brilelin.apps.SimpleMusicPlayer.Plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class DetailActivitiesTest {
	private Application mApp;
	private MediaManager mManager;
	private String mArtistKey;
	private String mAlbumKey;

	@Before
	public void setUp() {
		MediaStoreFixture.register();
		mApp = RuntimeEnvironment.getApplication();
		// The manager reads from the same store the fixture fills, so songs added below are
		// visible to it and to the screens.
		mManager = new MediaManager(mApp);
		// Ann has three albums, "One" holds two songs
		long first = MediaStoreFixture.addSong("/music/ann/one/a.mp3", "Alpha", "Ann", "One", 1, "2001", 1000);
		MediaStoreFixture.addSong("/music/ann/one/b.mp3", "Beta", "Ann", "One", 2, "2001", 1000);
		MediaStoreFixture.addSong("/music/ann/two/c.mp3", "Gamma", "Ann", "Two", 1, "2002", 1000);
		MediaStoreFixture.addSong("/music/ann/three/d.mp3", "Delta", "Ann", "Three", 1, "2003", 1000);
		// Ann and album "One" keys are taken from the stored row, not built by hand, so the tests
		// pass whatever keys the store derives.
		Song song = mManager.getAudioFile(first + "");
		mArtistKey = song.mArtistKey;
		mAlbumKey = song.mAlbumKey;
		// The tests read PlayerService.sPlayerService even when nothing has played, as in the
		// header-row test, so the service is created here before any screen opens.
		Robolectric.buildService(PlayerService.class).create();
	}

	private static void idle() {
		// Runs the work posted to the main looper, such as list loading or a play request, so that
		// later checks see its effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent detailIntent(Class<? extends Activity> screen, int type, Object object) {
		Intent intent = new Intent(mApp, screen);
		intent.putExtra(Defines.PARCEL_TYPE_KEY, type);
		// A folder is passed by its Integer index, and artist, album and playlist keys as Strings.
		// Any other object type fails the String cast with a ClassCastException.
		if (object instanceof Integer)
			intent.putExtra(Defines.PARCEL_OBJECT_KEY, (Integer) object);
		else
			intent.putExtra(Defines.PARCEL_OBJECT_KEY, (String) object);
		return intent;
	}

	private <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() takes the activity through create, start and resume, and the idle afterwards
		// lets posted loading finish before the test looks at the views.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	private static String text(TextView view) {
		return view.getText().toString();
	}

	/** The title of list row position, as the adapter draws it. */
	private static String rowTitle(ListView list, int position) {
		// Passing null as the recycled view makes the adapter inflate a fresh row. Row 0 is the
		// header, so songs start at position 1.
		return text((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.list_twolines_title));
	}

	private static void assertCover(Activity activity, int id) {
		ImageView cover = activity.findViewById(id);
		// Fails if the cover view holds no BitmapDrawable, or if that drawable has no bitmap.
		assertNotNull(((BitmapDrawable) cover.getDrawable()).getBitmap());
	}

	private static HashSet<String> titles(ArrayList<Song> songs) {
		HashSet<String> titles = new HashSet<String>();
		for (Song song : songs)
			titles.add(song.mTitle);
		return titles;
	}

	/** The service plays a queue of these titles, from the song titled current. */
	private static void assertPlays(String current, String... queue) {
		// Playback is requested through posted work, so the looper is drained before the queue is
		// read. The queue is compared as a set, so a shuffled order still matches.
		idle();
		assertEquals(new HashSet<String>(Arrays.asList(queue)), titles(PlayerService.getSongs()));
		assertEquals(current, PlayerService.sPlayerService.currentSong.mTitle);
		assertTrue(PlayerService.sPlayerService.isPlaying());
	}

	private String songsLabel(int count) {
		// Counts above 1 use the plural string, so both 0 and 1 take the singular one. For
		// example, songsLabel(0) is "0 " plus the single label.
		return count + " " + mApp.getString(count > 1 ? R.string.customlist_artist_count_multi : R.string.customlist_artist_count_single);
	}

	/** Presses the list's header row as a finger does, held for a long press when hold is set. */
	private static void pressHeader(ListView list, boolean hold) {
		// Child 0 is the header row, and the touch lands at its centre so the list hit-tests it
		// the way it would a real finger.
		View header = list.getChildAt(0);
		float x = header.getWidth() / 2f;
		float y = header.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding 1000 ms is meant to outlast the long-press timeout, while 10 ms stays well under
		// it so the release reads as a tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold ? 1000 : 10));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// After the release, the clock moves on 500 ms so that any click or long click the list
		// posts gets to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private AlbumsDetailActivity openArtist() {
		return open(AlbumsDetailActivity.class, detailIntent(AlbumsDetailActivity.class, Defines.PARCEL_TYPE_ARTIST, mArtistKey));
	}

	@Test
	public void artistShowsItsNameAlbumCountCoverAndAlbums() {
		AlbumsDetailActivity activity = openArtist();

		assertEquals("Ann", text(AlbumsDetailActivity.albumTitleView));
		assertEquals("Ann", activity.getSupportActionBar().getTitle().toString());
		assertEquals("3 " + mApp.getString(R.string.customlist_artist_album_count_multi), text(AlbumsDetailActivity.albumSubtitleView));
		assertCover(activity, R.id.detail_album_cover);
		ListView list = activity.findViewById(R.id.my_list);
		// the header, then the albums newest first
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Three", ((Album) list.getItemAtPosition(1)).title);
		assertEquals("One", ((Album) list.getItemAtPosition(3)).title);
	}

	@Test
	public void anArtistAlbumOrFolderWithNoSongsOpensEmpty() {
		open(AlbumsDetailActivity.class, detailIntent(AlbumsDetailActivity.class, Defines.PARCEL_TYPE_ARTIST, "nobody"));
		// An artist key with no songs still fills the header, showing 0 with the singular album
		// label.
		assertEquals("0 " + mApp.getString(R.string.customlist_artist_album_count_single), text(AlbumsDetailActivity.albumSubtitleView));

		open(SongsDetailActivity.class, detailIntent(SongsDetailActivity.class, Defines.PARCEL_TYPE_ALBUM, "nothing"));
		assertEquals(songsLabel(0), text(SongsDetailActivity.detailSubsubtitle));

		// Folder index 99 points past the end of the folder list, and the screen still opens and
		// shows a count of 0.
		open(SongsDetailActivity.class, detailIntent(SongsDetailActivity.class, Defines.PARCEL_TYPE_FOLDER, 99));
		assertEquals(songsLabel(0), text(SongsDetailActivity.detailSubsubtitle));
	}

	@Test
	public void tappingOrHoldingTheHeaderRowOpensAndPlaysNothing() {
		AlbumsDetailActivity artist = openArtist();
		ListView albums = artist.findViewById(R.id.my_list);
		pressHeader(albums, false);
		pressHeader(albums, true);
		// Both the tap and the long press on the header must start nothing. The album check below
		// then ensures neither of them starts playback.
		assertNull(shadowOf(artist).getNextStartedActivity());

		SongsDetailActivity album = open(SongsDetailActivity.class, detailIntent(SongsDetailActivity.class, Defines.PARCEL_TYPE_ALBUM, mAlbumKey));
		ListView songs = album.findViewById(R.id.my_list);
		pressHeader(songs, false);
		pressHeader(songs, true);
		assertFalse(PlayerService.sPlayerService.isPlaying());
	}

	@Test
	public void albumOfArtistOpensItsSongsAndUpGoesBack() {
		AlbumsDetailActivity artist = openArtist();
		ListView albums = artist.findViewById(R.id.my_list);
		// Position 3 is album "One", the oldest, and the intent it starts is opened as the next
		// screen.
		albums.performItemClick(null, 3, 0);
		Intent next = shadowOf(artist).getNextStartedActivity();
		assertEquals(SongsDetailActivity.class.getName(), next.getComponent().getClassName());

		SongsDetailActivity album = open(SongsDetailActivity.class, next);
		assertEquals("One", text(SongsDetailActivity.detailTitle));
		assertEquals("Ann", text(SongsDetailActivity.detailSubtitle));
		assertEquals(songsLabel(2), text(SongsDetailActivity.detailSubsubtitle));
		assertCover(album, R.id.detail_cover);
		ListView songs = album.findViewById(R.id.my_list);
		assertEquals("Alpha", rowTitle(songs, 1));
		// The album's songs are in track order, so Alpha (track 1) comes before Beta (track 2).
		assertEquals("Beta", rowTitle(songs, 2));

		// The toolbar's home item has to finish the screen.
		shadowOf(album).clickMenuItem(android.R.id.home);
		assertTrue(album.isFinishing());
	}

	@Test
	public void floatingButtonOpensAllArtistSongsThatShuffleOrPlayFromTheTappedOne() {
		AlbumsDetailActivity artist = openArtist();
		artist.findViewById(R.id.fab).performClick();
		Intent next = shadowOf(artist).getNextStartedActivity();
		assertEquals(AllSongsActivity.class.getName(), next.getComponent().getClassName());

		AllSongsActivity all = open(AllSongsActivity.class, next);
		assertEquals("Ann", all.getSupportActionBar().getTitle().toString());
		ListView list = all.findViewById(R.id.my_list);
		// Five rows: a shuffle row at 0, then Ann's four songs sorted by title.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals(mApp.getString(R.string.shuffle_all_song), ((Song) list.getItemAtPosition(0)).mTitle);

		// rows by title: Alpha, Beta, Delta, Gamma
		list.performItemClick(null, 2, 0);
		assertPlays("Beta", "Alpha", "Beta", "Delta", "Gamma");
		// The queue keeps the list's title order rather than being shuffled, so Beta stays at
		// queue index 1.
		assertEquals("Beta", PlayerService.getSongs().get(1).mTitle);

		list.performItemClick(null, 0, 0);
		// Row 0 shuffles the artist's songs and starts from the head of the new queue, which is
		// why the expected current title is read from queue index 0.
		assertPlays(PlayerService.getSongs().get(0).mTitle, "Alpha", "Beta", "Delta", "Gamma");
		assertEquals(0, PlayerService.sPlayerService.currentPosition);
	}

	@Test
	public void allSongsOfAnotherTypeShowsNoneOfTheLastArtistsSongsAndNoMenu() {
		open(AllSongsActivity.class, detailIntent(AllSongsActivity.class, Defines.PARCEL_TYPE_ARTIST, mArtistKey));
		// Clears the song that a long press on the earlier screen could have left in this static,
		// so the menu check below starts from nothing.
		AllSongsActivity.longPressedSong = null;
		// An album-type screen given an artist key matches no album, and it must not show the
		// artist songs loaded by the screen opened just before.
		AllSongsActivity other = open(AllSongsActivity.class, detailIntent(AllSongsActivity.class, Defines.PARCEL_TYPE_ALBUM, mArtistKey));
		ListView list = other.findViewById(R.id.my_list);

		list.performItemClick(null, 0, 0);
		idle();
		assertFalse(PlayerService.sPlayerService.isPlaying());
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// With no row picked by the long press, no context menu opens.
		assertFalse(list.showContextMenu());
	}

	@Test
	public void albumSongTappedPlaysFromItAndFloatingButtonShufflesTheAlbum() {
		SongsDetailActivity album = open(SongsDetailActivity.class, detailIntent(SongsDetailActivity.class, Defines.PARCEL_TYPE_ALBUM, mAlbumKey));
		assertEquals("One", album.getSupportActionBar().getTitle().toString());
		ListView songs = album.findViewById(R.id.my_list);

		// Position 2 is Beta because row 0 is the header. Beta sits at queue index 1, one less
		// than its row.
		songs.performItemClick(null, 2, 0);
		assertPlays("Beta", "Alpha", "Beta");
		assertEquals(1, PlayerService.sPlayerService.currentPosition);

		album.findViewById(R.id.fab).performClick();
		// The floating button shuffles only this album's two songs and starts at queue position 0.
		assertPlays(PlayerService.getSongs().get(0).mTitle, "Alpha", "Beta");
		assertEquals(0, PlayerService.sPlayerService.currentPosition);
	}

	@Test
	public void folderShowsItsSongsByFileName() {
		// the folder list reads the shared folders only while the player exists
		PlayerActivity.activeInstance = Robolectric.buildActivity(PlayerActivity.class).get();
		// Folder index 0 is /music/ann/one, which is the index the intent below passes.
		assertEquals("/music/ann/one", mManager.getAllFolders().get(0).mFullPath);

		SongsDetailActivity folder = open(SongsDetailActivity.class, detailIntent(SongsDetailActivity.class, Defines.PARCEL_TYPE_FOLDER, 0));
		// A folder's title is its last path segment, its subtitle is the parent path, and its rows
		// show file names rather than song titles.
		assertEquals("one", text(SongsDetailActivity.detailTitle));
		assertEquals("/music/ann", text(SongsDetailActivity.detailSubtitle));
		assertEquals(songsLabel(2), text(SongsDetailActivity.detailSubsubtitle));
		ListView songs = folder.findViewById(R.id.my_list);
		assertEquals("a.mp3", rowTitle(songs, 1));
		assertEquals("b.mp3", rowTitle(songs, 2));
	}

	@Test
	public void playlistOfOneAlbumShowsCoverAndRemovingASongUpdatesTheCount() {
		PlayListManager playlists = new PlayListManager(mApp);
		// The playlist is filled with album "One", so it holds Alpha and Beta, and both share the
		// cover checked below.
		playlists.createPlayList("Mix", true, mManager.getAllSongAlbums(mAlbumKey));
		long id = playlists.getPlayListId("Mix");

		SongsDetailActivity playlist = open(SongsDetailActivity.class, detailIntent(SongsDetailActivity.class, Defines.PARCEL_TYPE_PLAYLIST, id + ""));
		assertEquals("Mix", text(SongsDetailActivity.detailTitle));
		assertEquals(songsLabel(2), text(SongsDetailActivity.detailSubtitle));
		// For a playlist, the song count moves up to the subtitle and the third header line stays
		// empty.
		assertEquals("", text(SongsDetailActivity.detailSubsubtitle));
		assertCover(playlist, R.id.detail_cover);

		ListView songs = playlist.findViewById(R.id.my_list);
		// Row 1 is Alpha. The long press records it, and the delete item that follows removes it
		// both from the list and from the stored playlist.
		songs.getOnItemLongClickListener().onItemLongClick(songs, null, 1, 0);
		playlist.onContextItemSelected(new RoboMenuItem(R.id.menu_list_delete_from_playlist_song_album));
		assertEquals(songsLabel(1), text(SongsDetailActivity.detailSubtitle));
		assertEquals("Beta", rowTitle(songs, 1));
		assertEquals(1, mManager.getAllSongPlayLists(id).size());
		assertEquals("Beta", mManager.getAllSongPlayLists(id).get(0).mTitle);
	}

	@Test
	public void songMenuAddsToPlaylistQueuesAndShowsArtistOrAlbum() {
		new PlayListManager(mApp).createPlayList("Mix", true);
		long id = new PlayListManager(mApp).getPlayListId("Mix");
		PlayerActivity.activeInstance = Robolectric.buildActivity(PlayerActivity.class).get();
		// the player shows the service's queue
		PlayerActivity.activeInstance.songs = PlayerService.getSongs();
		SongsDetailActivity album = open(SongsDetailActivity.class, detailIntent(SongsDetailActivity.class, Defines.PARCEL_TYPE_ALBUM, mAlbumKey));
		ListView songs = album.findViewById(R.id.my_list);
		// Row 2 is Beta, and every menu item below acts on that long-pressed song.
		songs.getOnItemLongClickListener().onItemLongClick(songs, null, 2, 0);

		album.onContextItemSelected(new RoboMenuItem(R.id.menu_list_add_to_song_album));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// row 0 makes a new playlist, row 1 is "Mix"
		shadowOf(dialog).clickOnItem(1);
		assertEquals("Beta", mManager.getAllSongPlayLists(id).get(0).mTitle);

		album.onContextItemSelected(new RoboMenuItem(R.id.menu_list_queue_song_album));
		// Queueing appends to the end of the service's queue.
		assertEquals("Beta", PlayerService.getSongs().get(PlayerService.getSongs().size() - 1).mTitle);

		album.onContextItemSelected(new RoboMenuItem(R.id.menu_list_artist_song_album));
		Intent next = shadowOf(album).getNextStartedActivity();
		assertEquals(AlbumsDetailActivity.class.getName(), next.getComponent().getClassName());
		// Showing the artist passes the song's artist key as a String extra.
		assertEquals(mArtistKey, next.getStringExtra(Defines.PARCEL_OBJECT_KEY));

		album.onContextItemSelected(new RoboMenuItem(R.id.menu_list_album_song_album));
		next = shadowOf(album).getNextStartedActivity();
		assertEquals(SongsDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Defines.PARCEL_TYPE_ALBUM, next.getIntExtra(Defines.PARCEL_TYPE_KEY, -1));
		assertEquals(mAlbumKey, next.getStringExtra(Defines.PARCEL_OBJECT_KEY));
	}
}
