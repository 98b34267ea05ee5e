/*
 * Drives the playlist screens end to end under Robolectric: CreatePlayListActivity ticks songs and
 * saves them under a typed name, EditPlayListActivity unticks and saves, and
 * EditPlayListAddNewSongActivity adds songs and returns RESULT_OK to the editor. Rows are read and
 * clicked through each screen's my_list ListView, and stored results are checked with
 * MediaManager's playlist queries. Started activities are not launched by Robolectric, so each
 * test takes the started intent and builds the next screen from it.
 */
package com.brilelin.apps.SimpleMusicPlayer.Plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlayListEditTest {

	@Before
	public void setUp() {
		MediaStoreFixture.register();
		// Charlie goes in first, so the rows' Alpha Bravo Charlie order comes from the screens,
		// not from insertion.
		MediaStoreFixture.addSong("/music/c.mp3", "Charlie", "Cat", "Coda", 3, "2003", 3000);
		MediaStoreFixture.addSong("/music/a.mp3", "Alpha", "Ant", "Arc", 1, "2001", 1000);
		MediaStoreFixture.addSong("/music/b.mp3", "Bravo", "Bee", "Arc", 2, "2001", 2000);
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.my_list);
	}

	private static void click(ListView list, int position) {
		// Renders a fresh row for the position and passes it as the clicked view, with the
		// position as id, as a tap would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Title and tick of each row after row 0 when firstRow is 1. */
	private static String rows(ListView list, int firstRow) {
		// Each entry is the title plus "+" if its box is ticked or "-" if not, then a space:
		// "Alpha+ Bravo- ".
		ListAdapter adapter = list.getAdapter();
		StringBuilder shown = new StringBuilder();
		for (int i = firstRow; i < adapter.getCount(); i++) {
			CheckBox box = (CheckBox) adapter.getView(i, null, list).findViewById(R.id.list_twolines_checkbox);
			shown.append(((Song) adapter.getItem(i)).mTitle).append(box.isChecked() ? "+ " : "- ");
		}
		return shown.toString();
	}

	private static String titles(ArrayList<Song> songs) {
		StringBuilder shown = new StringBuilder();
		for (Song song : songs) {
			shown.append(song.mTitle).append(' ');
		}
		// Keeps the trailing space, so expected strings end with one.
		return shown.toString();
	}

	@Test
	public void createSavesTickedSongsUnderTypedNameAndListShowsIt() {
		CreatePlayListActivity activity = Robolectric.buildActivity(CreatePlayListActivity.class).setup().get();
		MediaManager manager = new MediaManager(activity);
		// Static adapter that saving updates; it starts with only the add row, so its count is 1.
		Fragments.sListPlayList = new ListViewPlayList(activity, manager.getAllPlayLists());
		assertEquals(1, Fragments.sListPlayList.getCount());

		ListView list = list(activity);
		assertEquals("Alpha- Bravo- Charlie- ", rows(list, 0));
		// Clicks 2, 0, 1, 1 tick Charlie and Alpha and tick then untick Bravo, since a second
		// click toggles back.
		click(list, 2);
		click(list, 0);
		click(list, 1);
		click(list, 1);
		assertEquals("Alpha+ Bravo- Charlie+ ", rows(list, 0));

		shadowOf(activity).clickMenuItem(R.id.action_save);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("Road");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs work posted by the save before the checks below.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(activity.isFinishing());
		// The add row plus "Road" at position 1, which stores only the ticked Alpha and Charlie.
		assertEquals(2, Fragments.sListPlayList.getCount());
		PlayList created = Fragments.sListPlayList.getItem(1);
		assertEquals("Road", created.mPlayListName);
		assertEquals("Alpha Charlie ", titles(manager.getAllSongPlayLists(created.mPlayListId)));
	}

	@Test
	public void tickingABoxOnARecycledRowSelectsTheSongThatRowShows() {
		// Adds 27 songs, "Song 4" to "Song 30", making 30 rows, more than one screen shows, so row
		// views are recycled.
		for (int i = 4; i <= 30; i++) {
			MediaStoreFixture.addSong("/music/" + i + ".mp3", "Song " + i, "Zed", "Zoo", i, "2004", 1000);
		}
		CreatePlayListActivity activity = Robolectric.buildActivity(CreatePlayListActivity.class).setup().visible().get();
		ListView list = list(activity);
		// Scrolls half a screen at a time until position 29 is on screen; this only advances once
		// the list has a nonzero height.
		while (list.getLastVisiblePosition() < 29) {
			list.scrollListBy(list.getHeight() / 2);
		}

		// Child index is the position minus the first visible position.
		View row = list.getChildAt(29 - list.getFirstVisiblePosition());
		row.findViewById(R.id.list_twolines_checkbox).performClick();

		// Titles sort as strings, so after Alpha, Bravo, Charlie, "Song 10" to "Song 30" and "Song
		// 4" to "Song 8", position 29 is "Song 9"; the tick must select that song, not one the
		// recycled view showed before.
		assertEquals("Song 9 ", titles(CreatePlayListActivity.selectedSongs));
	}

	@Test
	public void saveWithNothingTickedWarnsInsteadOfAskingForName() {
		CreatePlayListActivity activity = Robolectric.buildActivity(CreatePlayListActivity.class).setup().get();
		ListView list = list(activity);
		// Ticking then unticking row 0 leaves nothing selected.
		click(list, 0);
		click(list, 0);

		shadowOf(activity).clickMenuItem(R.id.action_save);

		assertEquals(activity.getString(R.string.playlist_empty_warning), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Only the add row remains; nothing was stored.
		assertEquals(1, new MediaManager(activity).getAllPlayLists().size());
	}

	@Test
	public void editDropsUntickedSongAndAddsSongTickedOnAddScreen() {
		Activity library = Robolectric.buildActivity(Activity.class).setup().get();
		MediaManager manager = new MediaManager(library);
		PlayListManager playlists = new PlayListManager(library);
		// The first two songs by title, Alpha and Bravo.
		playlists.createPlayList("Mix", true, new ArrayList<Song>(manager.getAllAudioFiles().subList(0, 2)));
		long id = playlists.getPlayListId("Mix");

		SimpleContextMenu.Edit(library, id);
		Intent editIntent = shadowOf(library).getNextStartedActivity();
		EditPlayListActivity edit = Robolectric.buildActivity(EditPlayListActivity.class, editIntent).setup().get();
		ListView editList = list(edit);
		// Row 0 of the editor is the add-new-song row, so rows(editList, 1) skips it.
		assertEquals(edit.getString(R.string.add_new_song), ((Song) editList.getAdapter().getItem(0)).mTitle);
		assertEquals("Alpha+ Bravo+ ", rows(editList, 1));

		// Unticking Alpha keeps its row until save, which removes it from the store and then from
		// the list.
		click(editList, 1);
		assertEquals("Alpha- Bravo+ ", rows(editList, 1));
		shadowOf(edit).clickMenuItem(R.id.action_save);
		assertEquals("Bravo ", titles(manager.getAllSongPlayLists(id)));
		assertEquals("Bravo+ ", rows(editList, 1));

		click(editList, 0);
		Intent addIntent = shadowOf(edit).getNextStartedActivity();
		EditPlayListAddNewSongActivity add = Robolectric.buildActivity(EditPlayListAddNewSongActivity.class, addIntent).setup().get();
		ListView addList = list(add);
		// The add screen lists every song, with those already in the playlist, here Bravo, ticked.
		assertEquals("Alpha- Bravo+ Charlie- ", rows(addList, 0));
		click(addList, 2);
		// Saving stores Charlie at once, before the editor hears back.
		shadowOf(add).clickMenuItem(R.id.action_save);

		assertTrue(add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		assertEquals("Bravo Charlie ", titles(manager.getAllSongPlayLists(id)));
		// The editor's rows show Charlie only after it receives the result, and it stays open.
		shadowOf(edit).receiveResult(addIntent, Activity.RESULT_OK, null);
		assertEquals("Bravo+ Charlie+ ", rows(editList, 1));
		assertFalse(edit.isFinishing());
	}
}
