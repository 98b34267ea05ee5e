/*
 * Robolectric tests of QueueActivity opened on top of a running player. The queue is read through
 * PlayerActivity.activeInstance.songs and the current song through the service's currentPosition,
 * so each assertion checks the state shared by the player screen, the service and the list.
 * Context-menu actions are simulated by a long-press on a row followed by the chosen item.
 */
package com.brilelin.apps.SimpleMusicPlayer.Plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class QueueActivityTest {
	private Application mApp;
	private PlayerService mService;
	private QueueActivity mQueue;
	private DragSortListView mList;

	/** Five songs by two artists on three albums, the player showing the queue, then the queue screen. */
	@Before
	public void setUp() {
		MediaStoreFixture.register();
		mApp = RuntimeEnvironment.getApplication();
		Defines.sIsNoMedia = false;
		PlayerService.getSongs().clear();
		PlayerService.getSongOrder().clear();
		// Artist and album per song, with index i giving title "Song i". A has songs 0 to 2 (Red,
		// Red, Blue), and B has songs 3 and 4 (Green).
		String[][] songs = {{"A", "Red"}, {"A", "Red"}, {"A", "Blue"}, {"B", "Green"}, {"B", "Green"}};
		for (int i = 0; i < songs.length; i++) {
			MediaStoreFixture.addSong("/sdcard/Music/q" + i + ".mp3", "Song " + i, songs[i][0], songs[i][1], i + 1, "1999", 180000);
		}
		// The player starts first, so that sPlayerService and activeInstance exist before the
		// queue screen is built.
		MediaStoreFixture.startPlayer(true);
		mService = PlayerService.sPlayerService;
		mQueue = Robolectric.buildActivity(QueueActivity.class).setup().get();
		mList = (DragSortListView) mQueue.findViewById(R.id.my_draggable_list);
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ArrayList<Song> queue() {
		return PlayerActivity.activeInstance.songs;
	}

	private String current() {
		return queue().get(mService.currentPosition).mTitle;
	}

	/** Long-presses a row, then picks an item of its context menu. */
	private void menu(int position, int itemId) {
		// The long-press comes before the item is selected, so the item applies to the row that
		// was pressed.
		mList.getOnItemLongClickListener().onItemLongClick(mList, null, position, position);
		mQueue.onContextItemSelected(new RoboMenuItem(itemId));
		idle();
	}

	@Test
	public void listsTheQueueWithThePlayingSongInBold() {
		mService.playSongAt(2);
		idle();

		assertEquals(5, mList.getAdapter().getCount());
		for (int i = 0; i < 5; i++) {
			TextView title = (TextView) QueueActivity.queueAdapter.getView(i, null, mList).findViewById(R.id.list_twolines_title);
			assertEquals("Song " + i, title.getText().toString());
			// A default-styled row may have a null typeface, which counts as not bold; only the
			// playing row 2 is expected in bold.
			assertEquals(i == 2, title.getTypeface() != null && (title.getTypeface().getStyle() & Typeface.BOLD) != 0);
		}
	}

	@Test
	public void tappingASongPlaysIt() {
		PlayerActivity.activeInstance.findViewById(R.id.button_play_pause).performClick();
		idle();
		mList.performItemClick(null, 3, 3);
		idle();

		assertEquals(3, mService.currentPosition);
		assertTrue(mService.isPlaying());
		assertEquals("Song 3", ((TextView) PlayerActivity.activeInstance.findViewById(R.id.titlesong)).getText().toString());
	}

	@Test
	public void draggingASongMovesItAndKeepsTheCurrentSong() {
		mService.playSongAt(2);
		idle();

		// Moving row 0 to the end shifts the playing song to index 1, but it stays current. Moving
		// the playing row itself from 2 to 4 makes currentPosition follow it to 4.
		mList.moveItem(0, 4);
		assertEquals("Song 0", queue().get(4).mTitle);
		assertEquals("Song 2", current());

		mList.moveItem(4, 0);
		assertEquals("Song 0", queue().get(0).mTitle);
		assertEquals("Song 2", current());

		mList.moveItem(2, 4);
		assertEquals(4, mService.currentPosition);
		assertEquals("Song 2", current());
	}

	@Test
	public void removesASongButNeverThePlayingOne() {
		mService.playSongAt(2);
		idle();

		// Deleting the playing row leaves all five songs and shows the error toast; deleting row 0
		// then removes Song 0 while Song 2 stays current.
		menu(2, R.id.menu_list_delete_queue_queue);
		assertEquals(5, queue().size());
		assertEquals(mApp.getString(R.string.menu_list_action_delete_queue_error), ShadowToast.getTextOfLatestToast());

		menu(0, R.id.menu_list_delete_queue_queue);
		assertEquals(4, queue().size());
		assertEquals("Song 1", queue().get(0).mTitle);
		assertEquals("Song 2", current());
	}

	@Test
	public void addsASongToTheQueueAgain() {
		menu(1, R.id.menu_list_add_to_queue);

		assertEquals(6, queue().size());
		assertEquals("Song 1", queue().get(5).mTitle);
		assertEquals(6, mList.getAdapter().getCount());
	}

	@Test
	public void queuesMoreByTheSongsArtistOrAlbum() {
		// Song 3 is by B, so both B songs (3 and 4) are appended to make seven. Song 0 is on Red,
		// so Song 0 and Song 1 are appended to make nine.
		menu(3, R.id.menu_list_artist_queue);
		assertEquals(7, queue().size());
		assertEquals("Song 3", queue().get(5).mTitle);
		assertEquals("Song 4", queue().get(6).mTitle);

		menu(0, R.id.menu_list_album_queue);
		assertEquals(9, queue().size());
		assertEquals("Song 0", queue().get(7).mTitle);
		assertEquals("Song 1", queue().get(8).mTitle);
	}
}
