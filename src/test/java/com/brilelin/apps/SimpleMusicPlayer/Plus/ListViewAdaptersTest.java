/*
 * Exercises each list adapter under Robolectric: it builds an adapter over a few hand-made model
 * objects, renders rows through getView into a shared ListView, and reads back title and subtitle
 * text, button visibility or item counts. Search goes through each adapter's Filter, and the
 * filter helper waits for results by pumping the main looper until the publish callback fires. The
 * last test also checks that ticking a checkbox after filtering edits the static selection lists
 * kept by the playlist screens, so it assigns those statics before each use.
 */
package com.brilelin.apps.SimpleMusicPlayer.Plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ListViewAdaptersTest {
	/**
	 * Built fresh in setUp for every test; it is the context every adapter and row inflates from.
	 */
	private Activity mActivity;
	/**
	 * Parent passed to getView so rows inflate against a list; row() also attaches the adapter
	 * under test to it.
	 */
	private ListView mList;

	@Before
	public void setUp(){
		// Runs before the activity is built, as register() asks, so the media provider exists and
		// no broadcast receiver lingers from an earlier test.
		MediaStoreFixture.register();
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		mList = new ListView(mActivity);
	}

	@Test
	public void albumRowsShowTitleAndArtistAndSearchByTitle() throws Exception {
		ListViewAlbum adapter = new ListViewAlbum(mActivity, new ArrayList<Album>(Arrays.asList(
				new Album(1, "Rock Hits", "rock", "Ann", "ann", "2001"),
				new Album(2, "Jazz", "jazz", "Bob", "bob", "1999"))));
		assertEquals("Rock Hits|Ann", row(adapter, 0, R.id.list_twolines_image_title, R.id.list_twolines_image_subtitle));
		// "JA" keeps only Jazz although the title reads "Jazz", so the search ignores case and
		// looks at the title, not the artist "Bob".
		filter(adapter, "JA");
		assertEquals(1, adapter.getCount());
		assertEquals("Jazz|Bob", row(adapter, 0, R.id.list_twolines_image_title, R.id.list_twolines_image_subtitle));
	}

	@Test
	public void artistRowsCountSongsAndSearchByName() throws Exception {
		ListViewArtist adapter = new ListViewArtist(mActivity, new ArrayList<Artist>(Arrays.asList(
				new Artist(1, "Ann", "ann", 12), new Artist(2, "Bob", "bob", 1))));
		// The subtitle pluralises the song count: 12 gives "12 songs" while 1 gives "1 song".
		assertEquals("Ann|12 songs", row(adapter, 0, R.id.list_twolines_image_title, R.id.list_twolines_image_subtitle));
		assertEquals("Bob|1 song", row(adapter, 1, R.id.list_twolines_image_title, R.id.list_twolines_image_subtitle));
		// "bo" matches only "Bob", again without regard to case.
		filter(adapter, "bo");
		assertEquals(1, adapter.getCount());
		assertEquals("Bob", adapter.getItem(0).mArtistName);
	}

	@Test
	public void folderRowsShowNameAndParentAndSearchTheNameOnly() throws Exception {
		ListViewFolder adapter = new ListViewFolder(mActivity, new ArrayList<Folder>(Arrays.asList(
				new Folder("/music/rock"), new Folder("/rock/jazz"))));
		// The title is the last path segment and the subtitle its parent: "/music/rock" shows
		// "rock" over "/music".
		assertEquals("rock|/music", row(adapter, 0, R.id.list_twolines_image_title, R.id.list_twolines_image_subtitle));
		// Only the folder name is searched: "/rock/jazz" has "rock" in its parent but its name is
		// "jazz", so one row is left.
		filter(adapter, "rock");
		assertEquals(1, adapter.getCount());
		assertEquals("/music/rock", adapter.getItem(0).mFullPath);
	}

	@Test
	public void playListFilterKeepsTheAddRowAndOnlyItHidesItsMenu() throws Exception {
		ListViewPlayList adapter = new ListViewPlayList(mActivity, new ArrayList<PlayList>(Arrays.asList(
				new PlayList(-1, "Add new playlist", ""), new PlayList(5, "Morning", ""), new PlayList(6, "Evening", ""))));
		// Row 0 has id -1, the add row; these rows are rendered without attaching the adapter to
		// mList.
		View add = adapter.getView(0, null, mList);
		View morning = adapter.getView(1, null, mList);
		assertEquals("Add new playlist", text(add, R.id.list_oneline_image_title));
		assertEquals(View.GONE, add.findViewById(R.id.list_oneline_image_right_button).getVisibility());
		assertEquals("Morning", text(morning, R.id.list_oneline_image_title));
		assertEquals(View.VISIBLE, morning.findViewById(R.id.list_oneline_image_right_button).getVisibility());
		// "even" matches only Evening, yet the count is 2 because the add row at position 0
		// survives the filter.
		filter(adapter, "even");
		assertEquals(2, adapter.getCount());
		assertEquals("Add new playlist", adapter.getItem(0).mPlayListName);
		assertEquals("Evening", adapter.getItem(1).mPlayListName);
	}

	@Test
	public void contextMenuRowsShowNamesWithoutTheirMenu(){
		ListViewContextMenu adapter = new ListViewContextMenu(mActivity, new ArrayList<ContextMenuItem>(Arrays.asList(
				new ContextMenuItem(0, -1, "Add new playlist"), new ContextMenuItem(1, 5, "Morning"))));
		// Same one-line row as the playlist list, but the right button stays hidden even for a
		// real playlist (id 5).
		View row = adapter.getView(1, null, mList);
		assertEquals("Morning", text(row, R.id.list_oneline_image_title));
		assertEquals(View.GONE, row.findViewById(R.id.list_oneline_image_right_button).getVisibility());
	}

	@Test
	public void detailAlbumRowsShowTitleAndYear(){
		ListViewDetailAlbum adapter = new ListViewDetailAlbum(mActivity, new ArrayList<Album>(Arrays.asList(
				new Album(1, "Rock Hits", "rock", "Ann", "ann", "2001"))));
		// Here the subtitle is the album year, where the album list shows the artist.
		assertEquals("Rock Hits|2001", row(adapter, 0, R.id.list_twolines_image_title, R.id.list_twolines_image_subtitle));
	}

	@Test
	public void detailSongRowsShowFileNamesInFolderModeAndTitlesElse(){
		ArrayList<Song> songs = new ArrayList<Song>(Arrays.asList(
				new Song(1, "Intro", "Ann", "ann", "One", "one", "2001", 1, 1000, "/music/one/01 intro.mp3")));
		// One song list backs both adapters; only the parcel type differs, choosing between the
		// file name from the path ("01 intro.mp3") and the song title ("Intro").
		ListViewDetailSong folder = new ListViewDetailSong(mActivity, songs, Defines.PARCEL_TYPE_FOLDER);
		ListViewDetailSong album = new ListViewDetailSong(mActivity, songs, Defines.PARCEL_TYPE_ALBUM);
		assertEquals("01 intro.mp3|Ann", row(folder, 0, R.id.list_twolines_title, R.id.list_twolines_subtitle));
		assertEquals("Intro|Ann", row(album, 0, R.id.list_twolines_title, R.id.list_twolines_subtitle));
	}

	@Test
	public void songSearchKeepsTheSpecialFirstRowAndUntickingDropsTheShownSong() throws Exception {
		Song alpha = new Song(1, "Alpha", "Ann", "ann", "One", "one", "2001", 1, 1000, "/a.mp3");
		Song beta = new Song(2, "Beta", "Ann", "ann", "One", "one", "2001", 2, 1000, "/b.mp3");
		// A song built with no arguments serves as the special first row; only its title is set.
		Song first = new Song();
		first.mTitle = "Shuffle all";
		ListViewSong shuffle = new ListViewSong(mActivity, new ArrayList<Song>(Arrays.asList(first, alpha, beta)), Defines.PARCEL_TYPE_SONG_WITH_SHUFFLE);
		// "bet" matches Beta; the shuffle row at position 0 stays, giving a count of 2.
		filter(shuffle, "bet");
		assertEquals(2, shuffle.getCount());
		assertEquals("Shuffle all", shuffle.getItem(0).mTitle);

		// Both songs start ticked and present in both static lists, so unticking has something to
		// remove.
		alpha.mIsSelected = beta.mIsSelected = true;
		CreatePlayListActivity.selectedSongs = new ArrayList<Song>(Arrays.asList(alpha, beta));
		EditPlayListAddNewSongActivity.sSongsPlaylist = new ArrayList<Song>(Arrays.asList(alpha, beta));
		ListViewSong selectable = new ListViewSong(mActivity, new ArrayList<Song>(Arrays.asList(alpha, beta)), Defines.PARCEL_TYPE_SONG_SELECTABLE);
		filter(selectable, "bet");
		// After filtering, position 0 shows Beta, not Alpha; clicking its box must untick Beta,
		// the song shown, leaving only alpha in both lists.
		selectable.getView(0, null, mList).findViewById(R.id.list_twolines_checkbox).performClick();
		assertEquals(Arrays.asList(alpha), CreatePlayListActivity.selectedSongs);
		assertEquals(Arrays.asList(alpha), EditPlayListAddNewSongActivity.sSongsPlaylist);

		beta.mIsSelected = true;
		EditPlayListActivity.sSongsPlaylist = new ArrayList<Song>(Arrays.asList(alpha, beta));
		// With the add-new-song row first, the filtered Beta sits at position 1, and unticking it
		// updates EditPlayListActivity's list.
		ListViewSong playlist = new ListViewSong(mActivity, new ArrayList<Song>(Arrays.asList(first, alpha, beta)), Defines.PARCEL_TYPE_SONG_SELECTABLE_WITH_ADD_NEW_SONG);
		filter(playlist, "bet");
		playlist.getView(1, null, mList).findViewById(R.id.list_twolines_checkbox).performClick();
		assertEquals(Arrays.asList(alpha), EditPlayListActivity.sSongsPlaylist);
	}

	/**
	 * Attaches the adapter, renders a fresh row (null convertView) and joins its two texts with
	 * "|" so one assertEquals checks both.
	 */
	private String row(ArrayAdapter<?> adapter, int position, int titleId, int subtitleId){
		mList.setAdapter(adapter);
		View row = adapter.getView(position, null, mList);
		return text(row, titleId) + "|" + text(row, subtitleId);
	}

	private static String text(View row, int id){
		// If the row has no view with this id, findViewById gives null and getText throws
		// NullPointerException.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Filters run on their own thread and publish on the main looper. */
	private static void filter(ArrayAdapter<?> adapter, String text) throws InterruptedException {
		// Counted down by the FilterListener once the results are published.
		final CountDownLatch published = new CountDownLatch(1);
		adapter.getFilter().filter(text, count -> published.countDown());
		// Up to 500 rounds of a 10 ms wait plus a main-looper idle, about 5 seconds in all;
		// results reach the adapter through the main looper, which only runs when idled here.
		for (int i = 0; i < 500 && published.getCount() > 0; i++) {
			published.await(10, TimeUnit.MILLISECONDS);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails the test if the filter never published within those rounds.
		assertTrue(published.getCount() == 0);
	}
}
