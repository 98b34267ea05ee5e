/*
 * Runs the library screen's five sections (artists, albums, songs, folders, playlists) under
 * Robolectric, with the section chosen by the PARCEL_TYPE_SECTION extra. setUp resets static state
 * first: the no-media flag, the service queue and order, the recorded dialogs and the cached
 * playlist list. It then adds three songs in two folders and the playlists Mix and Chill. The
 * helpers open a section, tap a row or long-press it and pick a context item through the fragment
 * in the container, type a search into the toolbar's action view, and answer dialogs. Tests that
 * play or queue songs call startPlayer first so that a bound service and
 * PlayerActivity.activeInstance exist.
 */
package com.brilelin.apps.SimpleMusicPlayer.Plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;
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

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ExLibraryActivityTest {
	/**
	 * Indexed by section number, this gives the id of the text view holding a row's title. The
	 * songs section uses a plain two-line row, and the playlists section a one-line row.
	 */
	private static final int[] TITLES = {R.id.list_twolines_image_title, R.id.list_twolines_image_title,
			R.id.list_twolines_title, R.id.list_twolines_image_title, R.id.list_oneline_image_title};
	private Application mApp;
	private MediaManager mManager;
	private PlayerService mService;
	private ExLibraryActivity mActivity;
	private ListView mList;
	/**
	 * Store ids returned by the fixture. They are used to look songs up again for their artist or
	 * album keys.
	 */
	private long mAlpha, mBeta, mGamma;

	/** Three songs by two artists on three albums in two folders, and the playlists Chill (Gamma) and Mix (Alpha). */
	@Before
	public void setUp() {
		MediaStoreFixture.register();
		mApp = RuntimeEnvironment.getApplication();
		Defines.sIsNoMedia = false;
		PlayerService.getSongs().clear();
		PlayerService.getSongOrder().clear();
		ShadowAlertDialog.reset();
		// the playlists section has not been shown yet in this run
		Fragments.sListPlayList = null;
		mAlpha = MediaStoreFixture.addSong("/sdcard/Music/Rock/alpha.mp3", "Alpha", "Ann", "Red", 1, "2001", 200000);
		mBeta = MediaStoreFixture.addSong("/sdcard/Music/Rock/beta.mp3", "Beta", "Ann", "Blue", 1, "2002", 200000);
		mGamma = MediaStoreFixture.addSong("/sdcard/Music/Jazz/gamma.mp3", "Gamma", "Bob", "Green", 1, "1999", 200000);
		mManager = new MediaManager(mApp);
		PlayListManager playlists = new PlayListManager(mApp);
		playlists.createPlayList("Mix", true, songs(mAlpha));
		playlists.createPlayList("Chill", true, songs(mGamma));
	}

	private ArrayList<Song> songs(long id) {
		ArrayList<Song> songs = new ArrayList<Song>();
		// Looks the song up by its id as a string, giving createPlayList a one-song list.
		songs.add(mManager.getAudioFile("" + id));
		return songs;
	}

	/** The player runs with its bound service, as it does when it opens the library. */
	private void startPlayer() {
		MediaStoreFixture.startPlayer(true);
		// Kept so that tests can check the current song and playing state of the service the
		// player bound.
		mService = PlayerService.sPlayerService;
	}

	private void open(int section) {
		Intent intent = new Intent(mApp, ExLibraryActivity.class).putExtra(Defines.PARCEL_TYPE_SECTION, section);
		// The section index also picks the title view id in TITLES and the expected rows in the
		// tests.
		mActivity = Robolectric.buildActivity(ExLibraryActivity.class, intent).setup().get();
		idle();
		mList = (ListView) mActivity.findViewById(R.id.my_list);
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String title(int section, int row) {
		// Inflates a fresh row, without a recycled view, and reads the title view that belongs to
		// this section's row layout.
		return ((TextView) mList.getAdapter().getView(row, null, mList).findViewById(TITLES[section])).getText().toString();
	}

	private Fragment fragment() {
		// The context menu is handled by the fragment in the container, not by the activity, so
		// menu items are sent there.
		return mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/** Long-presses a row, then picks an item of its context menu. */
	private void menu(int row, int itemId) {
		// The long press records which row the later menu item acts on. The row number is passed
		// as both position and id.
		mList.getOnItemLongClickListener().onItemLongClick(mList, null, row, row);
		fragment().onContextItemSelected(new RoboMenuItem(itemId));
		idle();
	}

	private Intent tap(int row) {
		mList.performItemClick(null, row, row);
		idle();
		// Returns null when the tap started no activity, as when a song tap starts playback
		// instead.
		return shadowOf(mActivity).getNextStartedActivity();
	}

	private void search(String text) {
		MenuItem item = ((Toolbar) mActivity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
		item.expandActionView();
		((SearchView) item.getActionView()).setQuery(text, false);
		idle();
	}

	private AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void typeAndConfirm(String text) {
		((EditText) shadowOf(dialog()).getView()).setText(text);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private ArrayList<String> titles(ArrayList<Song> songs) {
		ArrayList<String> titles = new ArrayList<String>();
		for (Song song : songs) {
			titles.add(song.mTitle);
		}
		return titles;
	}

	private String members(String playlist) {
		ArrayList<String> titles = titles(mManager.getAllSongPlayLists(playlist(playlist)));
		// Sorted so the check does not depend on the order in which the songs were added.
		Collections.sort(titles);
		return titles.toString();
	}

	private long playlist(String name) {
		// Returns -1 when no playlist has that name, which the rename and delete checks rely on.
		return new PlayListManager(mApp).getPlayListId(name);
	}

	@Test
	public void eachSectionListsItsItems() {
		// Each section is sorted by name. The playlists section starts with its "add new playlist"
		// row, so it shows three rows for two playlists.
		String[][] shown = {{"Ann", "Bob"}, {"Blue", "Green", "Red"}, {"Alpha", "Beta", "Gamma"},
				{"Jazz", "Rock"}, {mApp.getString(R.string.add_new_playlist), "Chill", "Mix"}};
		for (int section = 0; section < shown.length; section++) {
			open(section);
			assertEquals(shown[section].length, mList.getAdapter().getCount());
			for (int row = 0; row < shown[section].length; row++) {
				assertEquals(shown[section][row], title(section, row));
			}
		}
	}

	@Test
	public void searchNarrowsEachListAndClearingBringsAllBack() {
		String[] query = {"bo", "gre", "gam", "jaz", "chi"};
		int[] all = {2, 3, 3, 2, 3};
		// The matching ignores case ("bo" finds Bob). The playlists section keeps its add row
		// while filtering, so "chi" leaves 2 rows and clearing brings back 3.
		int[] found = {1, 1, 1, 1, 2};
		for (int section = 0; section < query.length; section++) {
			open(section);
			search(query[section]);
			assertTrue(mActivity.mIsSearchExpanded);
			assertEquals(found[section], mList.getAdapter().getCount());
			search("");
			assertEquals(all[section], mList.getAdapter().getCount());
		}
		((Toolbar) mActivity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).collapseActionView();
		assertFalse(mActivity.mIsSearchExpanded);
	}

	@Test
	public void tappingARowOpensItsScreen() {
		open(0);
		// Row 1 of the artists is Bob, so the intent carries Gamma's artist key.
		Intent artist = tap(1);
		assertEquals(AlbumsDetailActivity.class.getName(), artist.getComponent().getClassName());
		assertEquals(Defines.PARCEL_TYPE_ARTIST, artist.getIntExtra(Defines.PARCEL_TYPE_KEY, -1));
		assertEquals(mManager.getAudioFile("" + mGamma).mArtistKey, artist.getStringExtra(Defines.PARCEL_OBJECT_KEY));

		open(1);
		// Row 2 of the albums is Red, Alpha's album.
		Intent album = tap(2);
		assertEquals(SongsDetailActivity.class.getName(), album.getComponent().getClassName());
		assertEquals(Defines.PARCEL_TYPE_ALBUM, album.getIntExtra(Defines.PARCEL_TYPE_KEY, -1));
		assertEquals(mManager.getAudioFile("" + mAlpha).mAlbumKey, album.getStringExtra(Defines.PARCEL_OBJECT_KEY));

		open(3);
		Intent folder = tap(1);
		assertEquals(SongsDetailActivity.class.getName(), folder.getComponent().getClassName());
		assertEquals(Defines.PARCEL_TYPE_FOLDER, folder.getIntExtra(Defines.PARCEL_TYPE_KEY, -1));
		// A folder is passed by its int index (1 for Rock), while a playlist id below is passed as
		// a String.
		assertEquals(1, folder.getIntExtra(Defines.PARCEL_OBJECT_KEY, -1));

		open(4);
		Intent playlist = tap(2);
		assertEquals(SongsDetailActivity.class.getName(), playlist.getComponent().getClassName());
		assertEquals(Defines.PARCEL_TYPE_PLAYLIST, playlist.getIntExtra(Defines.PARCEL_TYPE_KEY, -1));
		assertEquals("" + playlist("Mix"), playlist.getStringExtra(Defines.PARCEL_OBJECT_KEY));
		// Row 0 of the playlists is the add row, and it opens the playlist creator instead of a
		// playlist.
		assertEquals(CreatePlayListActivity.class.getName(), tap(0).getComponent().getClassName());
	}

	@Test
	public void tappingASongPlaysTheSongsListFromIt() {
		startPlayer();
		open(2);
		// Row 1 is Beta. The whole songs list becomes the queue, and playback starts from the
		// tapped song.
		tap(1);

		assertEquals("[Alpha, Beta, Gamma]", titles(PlayerService.getSongs()).toString());
		assertEquals("Beta", mService.currentSong.mTitle);
		assertTrue(mService.isPlaying());
	}

	@Test
	public void aSongTappedWhileSearchingPlaysAlone() {
		startPlayer();
		open(2);
		search("gam");
		// While searching, row 0 is Gamma, and only the rows still shown go into the queue.
		tap(0);

		assertEquals("[Gamma]", titles(PlayerService.getSongs()).toString());
		assertTrue(mService.isPlaying());
	}

	@Test
	public void aSongTappedWhileSearchingBeforeTheServiceIsBoundPlaysNothing() {
		// The player activity is built but not started, so no service is bound. The tapped song
		// then leaves the queue empty.
		Fragments.InitGetPlayerActivityContext(Robolectric.buildActivity(PlayerActivity.class).get());
		open(2);
		search("gam");
		tap(0);

		assertEquals(0, PlayerService.getSongs().size());
	}

	@Test
	public void aFolderTappedWhileSearchingShowsThatFoldersSongs() {
		startPlayer();
		open(3);
		search("roc");
		ListView songs = Robolectric.buildActivity(SongsDetailActivity.class, tap(0)).setup().get().findViewById(R.id.my_list);
		idle();
		// a header row, then the folder's songs by file name
		assertEquals(3, songs.getAdapter().getCount());
		assertEquals("alpha.mp3", ((TextView) songs.getAdapter().getView(1, null, songs).findViewById(R.id.list_twolines_title)).getText().toString());
	}

	@Test
	public void artistMenuShowsTheArtist() {
		open(0);
		// Row 0 of the artists is Ann, so the started screen carries Alpha's artist key.
		menu(0, R.id.menu_list_artist_artist);

		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(AlbumsDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(mManager.getAudioFile("" + mAlpha).mArtistKey, intent.getStringExtra(Defines.PARCEL_OBJECT_KEY));
	}

	@Test
	public void albumMenuAddsToAPlaylistQueuesAndShowsTheArtist() {
		startPlayer();
		open(1);
		menu(1, R.id.menu_list_add_to_album);
		// Row 1 of the albums is Green (Gamma). The dialog lists "new playlist", then Chill and
		// Mix, so item 2 adds Gamma to Mix.
		shadowOf(dialog()).clickOnItem(2);
		idle();
		assertEquals("[Alpha, Gamma]", members("Mix"));

		menu(2, R.id.menu_list_queue_album);
		// startPlayer leaves the three songs in the queue, so album Red (row 2) appends Alpha as a
		// fourth entry.
		assertEquals("[Alpha, Beta, Gamma, Alpha]", titles(PlayerActivity.activeInstance.songs).toString());

		menu(1, R.id.menu_list_artist_album);
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(AlbumsDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(mManager.getAudioFile("" + mGamma).mArtistKey, intent.getStringExtra(Defines.PARCEL_OBJECT_KEY));
	}

	@Test
	public void songMenuAddsToANewPlaylistQueuesAndShowsArtistAndAlbum() {
		startPlayer();
		open(2);
		menu(1, R.id.menu_list_add_to_song);
		// Item 0 of the dialog asks for a new playlist. The name typed next, "Road", creates it
		// holding Beta (row 1).
		shadowOf(dialog()).clickOnItem(0);
		idle();
		typeAndConfirm("Road");
		assertEquals("[Beta]", members("Road"));

		menu(1, R.id.menu_list_queue_song);
		assertEquals("[Alpha, Beta, Gamma, Beta]", titles(PlayerActivity.activeInstance.songs).toString());

		menu(1, R.id.menu_list_artist_song);
		assertEquals(AlbumsDetailActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
		menu(1, R.id.menu_list_album_song);
		Intent album = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(SongsDetailActivity.class.getName(), album.getComponent().getClassName());
		assertEquals(mManager.getAudioFile("" + mBeta).mAlbumKey, album.getStringExtra(Defines.PARCEL_OBJECT_KEY));
	}

	@Test
	public void folderMenuAddsAndQueuesTheFolder() {
		startPlayer();
		open(3);
		menu(1, R.id.menu_list_add_to_folder);
		shadowOf(dialog()).clickOnItem(1);
		idle();
		// Row 1 of the folders is Rock, so Alpha and Beta join Gamma in Chill (item 1).
		assertEquals("[Alpha, Beta, Gamma]", members("Chill"));

		menu(1, R.id.menu_list_queue_folder);
		// Both of Rock's songs are appended after the three already queued.
		assertEquals("[Alpha, Beta, Gamma, Alpha, Beta]", titles(PlayerActivity.activeInstance.songs).toString());
	}

	@Test
	public void playlistMenuQueuesByIdEditsRenamesAndDeletes() {
		startPlayer();
		open(4);
		// Row 2 of the playlists is Mix (after the add row and Chill), so its one song, Alpha, is
		// queued.
		menu(2, R.id.menu_list_queue_playlist);
		assertEquals("[Alpha, Beta, Gamma, Alpha]", titles(PlayerActivity.activeInstance.songs).toString());

		menu(2, R.id.menu_list_edit_playlist);
		Intent edit = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(EditPlayListActivity.class.getName(), edit.getComponent().getClassName());
		// The edit screen receives the playlist id as a long extra, unlike a tap, which passes it
		// as a String.
		assertEquals(playlist("Mix"), edit.getLongExtra(Defines.PARCEL_OBJECT_KEY, -1));

		long id = playlist("Mix");
		menu(2, R.id.menu_list_rename_playlist);
		typeAndConfirm("Party");
		// A rename keeps the same id, and the old name no longer resolves.
		assertEquals(id, playlist("Party"));
		assertEquals(-1, playlist("Mix"));

		menu(2, R.id.menu_list_delete_playlist);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(-1, playlist("Party"));
		// After the delete is confirmed, the list is left with the add row and Chill.
		assertEquals(2, mList.getAdapter().getCount());
	}

	@Test
	public void playlistRowZeroHasNoMenuAndAnEmptyNameShowsUnknown() {
		// An unnamed playlist sorts ahead of Chill, so it lands at row 1.
		new PlayListManager(mApp).createPlayList("", false);
		open(4);

		mList.getOnItemLongClickListener().onItemLongClick(mList, null, 0, 0);
		assertFalse(mList.showContextMenu());
		// The add row opens no context menu, so no dialog has been shown.
		assertNull(dialog());

		mList.getOnItemLongClickListener().onItemLongClick(mList, null, 1, 1);
		assertTrue(mList.showContextMenu());
		// The context menu shows as a dialog whose title is the "unknown" string when the
		// playlist's name is empty.
		assertEquals(mApp.getString(R.string.unknown), shadowOf(dialog()).getTitle().toString());
	}

	@Test
	public void drawerShowsSectionsAfterLoadingAndLeavesForPlayerSettingsAndStore() {
		startPlayer();
		open(2);
		NavigationView nav = (NavigationView) mActivity.findViewById(R.id.nav_view);
		nav.getMenu().performIdentifierAction(R.id.nav_folders, 0);
		mActivity.getSupportFragmentManager().executePendingTransactions();
		// Switching sections shows a loading fragment first, and the folder list replaces it once
		// the posted load runs.
		assertTrue(fragment() instanceof Fragments.LoadingFragment);
		idle();
		assertTrue(fragment() instanceof Fragments.ListViewFolderFragment);

		nav.getMenu().performIdentifierAction(R.id.nav_settings, 0);
		assertEquals(SettingsActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
		nav.getMenu().performIdentifierAction(R.id.nav_rateus, 0);
		assertEquals("market://details?id=" + mApp.getPackageName(), shadowOf(mActivity).getNextStartedActivity().getDataString());
		nav.getMenu().performIdentifierAction(R.id.nav_player, 0);
		// The player item finishes the library screen rather than starting a new one.
		assertTrue(mActivity.isFinishing());
	}
}
