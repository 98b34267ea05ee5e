/*
 * Exercises SimpleContextMenu's delete, delete-from-queue, share and set-as-ringtone calls against
 * an in-memory media store that TypedMediaStore registers under the authority "media" before each
 * test. Each test adds songs through MediaStoreFixture and calls the static menu method with a
 * plain Activity. It then checks the files, the list adapter, PlayerService's static song list,
 * the started intents or the system ringtone setting, along with the dialog or toast the call
 * shows.
 */
package com.brilelin.apps.SimpleMusicPlayer.Plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import mediastore.MediaStoreProvider;

/** The calls no menu of the library reaches. */
@RunWith(RobolectricTestRunner.class)
public class SimpleContextMenuTest {
	/**
	 * Gives the delete test real files on disk, removed after each test.
	 */
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();
	private Activity mActivity;
	private MediaManager mManager;

	/** The device's media store answers the type of its audio rows, which RingtoneManager asks for. */
	public static class TypedMediaStore extends MediaStoreProvider {
		@Override
		public String getType(Uri uri) {
			// The same audio type for every Uri, whether or not it names a song.
			return "audio/mpeg";
		}
	}

	@Before
	public void setUp() {
		// Uses the authority "media" so that calls on MediaStore Uris reach this provider.
		Robolectric.buildContentProvider(TypedMediaStore.class).create("media");
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		mManager = new MediaManager(mActivity);
		// Clears the dialogs of an earlier test so that getLatestAlertDialog below sees only this
		// test's dialog.
		ShadowAlertDialog.reset();
	}

	@Test
	public void deleteRemovesTheSongFileAndItsRow() throws Exception {
		File kept = mFolder.newFile("kept.mp3");
		File gone = mFolder.newFile("gone.mp3");
		MediaStoreFixture.addSong(kept.getPath(), "Kept", "Ann", "One", 1, "2001", 1000);
		long id = MediaStoreFixture.addSong(gone.getPath(), "Gone", "Ann", "One", 2, "2001", 1000);
		ListViewSong list = new ListViewSong(mActivity, mManager.getAllAudioFiles(), Defines.PARCEL_TYPE_SONG);

		// The song id goes in as a string; the call only opens a confirmation dialog, and the
		// deletion runs once its positive button is clicked.
		SimpleContextMenu.Delete(mActivity, 2, "" + id, 0, null, list, null, null, null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mActivity.getString(R.string.menu_list_action_delete_song_confirmation), shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted before the results are checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(gone.exists());
		assertTrue(kept.exists());
		// The adapter handed to Delete lost the deleted row, as well as the store.
		assertEquals(1, list.getCount());
		assertEquals("Kept", list.getItem(0).mTitle);
		assertEquals(1, mManager.getAllAudioFiles().size());
		// The expected text fills the resource's #1 and #2 placeholders with 1 and 0.
		assertEquals(mActivity.getString(R.string.menu_list_action_delete_result).replace("#1", "1").replace("#2", "0"),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteFromQueueKeepsThePlayingSongAndItsPlace() {
		for (int i = 0; i < 3; i++) {
			MediaStoreFixture.addSong("/sdcard/Music/q" + i + ".mp3", "Song " + i, "Ann", "One", i + 1, "2001", 1000);
		}
		PlayerService service = Robolectric.setupService(PlayerService.class);
		service.setSongs(mManager.getAllAudioFiles());
		// The songs sit at indices 0 to 2, so "Song 2" is the current song.
		service.setCurrentSongByArrayIdx(2);
		ListViewSong queue = new ListViewSong(mActivity, PlayerService.getSongs(), Defines.PARCEL_TYPE_SONG_DRAGGABLE);

		// Removing the playing song is refused: the queue keeps all 3 rows and an error toast is
		// shown.
		SimpleContextMenu.DeleteFromQueue(mActivity, queue, 2);
		assertEquals(3, queue.getCount());
		assertEquals(mActivity.getString(R.string.menu_list_action_delete_queue_error), ShadowToast.getTextOfLatestToast());

		// Removing index 0, ahead of the current song, moves the current position from 2 to 1, and
		// it still points at "Song 2".
		SimpleContextMenu.DeleteFromQueue(mActivity, queue, 0);
		assertEquals(2, PlayerService.getSongs().size());
		assertEquals(1, service.currentPosition);
		assertEquals("Song 2", PlayerService.getSongs().get(service.currentPosition).mTitle);
	}

	@Test
	public void shareSendsTheSongFile() {
		long id = MediaStoreFixture.addSong("/sdcard/Music/a.mp3", "A", "Ann", "One", 1, "2001", 1000);

		SimpleContextMenu.Share(mActivity, mManager.getAudioFile("" + id));

		// Share starts a chooser that wraps an ACTION_SEND, whose stream is the song's content Uri
		// built from its store id, not its file path.
		Intent chooser = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void setAsRingtoneMakesAStoredSongTheRingtone() {
		long id = MediaStoreFixture.addSong("/sdcard/Music/ring.mp3", "Ring", "Ann", "One", 1, "2001", 1000);

		// A path with no row in the store gives false and leaves RINGTONE unset.
		assertFalse(mManager.SetAsRingtone("/sdcard/Music/none.mp3"));
		assertNull(Settings.System.getString(mActivity.getContentResolver(), Settings.System.RINGTONE));

		// The setting holds the song's content Uri as a string.
		SimpleContextMenu.SetAsRingtone(mActivity, "/sdcard/Music/ring.mp3");
		assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id).toString(),
				Settings.System.getString(mActivity.getContentResolver(), Settings.System.RINGTONE));
	}
}
