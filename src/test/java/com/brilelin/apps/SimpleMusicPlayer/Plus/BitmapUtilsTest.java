/*
 * Checks BitmapUtils helpers in isolation: seek-bar and time conversion, reordering a song list by
 * a shuffle order and back, tiling covers into one bitmap, deleting song files together with their
 * store rows, and saving the queue to app storage and reading it back. Each test builds its own
 * songs, covers or temporary files, and the fixture is registered before every test so that the
 * store-backed tests can add songs through it.
 */
package com.brilelin.apps.SimpleMusicPlayer.Plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();
	private Context mContext;

	@Before
	public void setUp(){
		MediaStoreFixture.register();
		mContext = RuntimeEnvironment.getApplication();
	}

	@Test
	public void seekBarAndTimeConversionsAtTheirEdges(){
		// The start of a 240000 ms song maps to progress 0, the end to SEEK_BAR_MAX, and halfway
		// through (120000) to 500.
		assertEquals(0, BitmapUtils.progressFor(0, 240000));
		assertEquals(Defines.SEEK_BAR_MAX, BitmapUtils.progressFor(240000, 240000));
		assertEquals(500, BitmapUtils.progressFor(120000, 240000));
		// no duration yet: the bar stays at the start
		assertEquals(0, BitmapUtils.progressFor(5000, 0));
		assertEquals(0, BitmapUtils.positionFor(0, 240000));
		assertEquals(240000, BitmapUtils.positionFor(Defines.SEEK_BAR_MAX, 240000));
		// a three-hour recording does not overflow
		assertEquals(10800000, BitmapUtils.positionFor(Defines.SEEK_BAR_MAX, 10800000));
		assertEquals("0:00", BitmapUtils.formatTime(0));
		// The seconds are truncated, not rounded: 59999 ms is 59.999 s, which shows as 0:59.
		assertEquals("0:59", BitmapUtils.formatTime(59999));
		assertEquals("1:00", BitmapUtils.formatTime(60000));
		// Minutes do not roll over into hours: 3725000 ms is 3725 s, which is 62 minutes and 5
		// seconds, so "62:05".
		assertEquals("62:05", BitmapUtils.formatTime(3725000));
	}

	@Test
	public void shuffleOrderIsAppliedAndRestored(){
		ArrayList<Song> songs = new ArrayList<Song>();
		for (String title : new String[] {"A", "B", "C", "D"}) {
			Song song = new Song();
			song.mTitle = title;
			songs.add(song);
		}
		ArrayList<Integer> order = new ArrayList<Integer>(Arrays.asList(2, 0, 3, 1));
		// Position i takes the song at index order[i]. Position 0 takes index 2 (C), then 0 (A), 3
		// (D) and 1 (B), which gives CADB. Passing true with the same order puts the songs back as
		// ABCD.
		BitmapUtils.applyOrder(songs, order, false);
		assertEquals("CADB", titles(songs));
		BitmapUtils.applyOrder(songs, order, true);
		assertEquals("ABCD", titles(songs));
	}

	@Test
	public void combinePutsEachCoverInItsPart(){
		Bitmap red = cover(Color.RED, 100);
		// covers of another size are cut and scaled into their part
		Bitmap green = cover(Color.GREEN, 40);
		Bitmap blue = cover(Color.BLUE, 300);
		// With two covers, the first fills the left half and the second the right half. The result
		// is 100 by 100 here, the size of the red cover.
		Bitmap two = BitmapUtils.combine(red, green);
		assertEquals(100, two.getWidth());
		assertEquals(100, two.getHeight());
		assertEquals(Color.RED, two.getPixel(10, 50));
		assertEquals(Color.GREEN, two.getPixel(90, 50));
		// With three covers, the first sits at the bottom left, the second at the top right and
		// the third at the bottom right. The green and blue covers are each scaled from their own
		// size into their part.
		Bitmap three = BitmapUtils.combine(red, green, blue);
		assertEquals(Color.RED, three.getPixel(10, 90));
		assertEquals(Color.GREEN, three.getPixel(90, 10));
		assertEquals(Color.BLUE, three.getPixel(90, 90));
	}

	@Test
	public void deleteFileCountsTheSongsWhoseFilesWent() throws Exception {
		File first = mFolder.newFile("first.mp3");
		File second = mFolder.newFile("second.mp3");
		String missing = new File(mFolder.getRoot(), "missing.mp3").getPath();
		MediaStoreFixture.addSong(first.getPath(), "First", "Ann", "One", 1, "2001", 1000);
		MediaStoreFixture.addSong(second.getPath(), "Second", "Ann", "One", 2, "2001", 1000);
		MediaStoreFixture.addSong(missing, "Third", "Ann", "One", 3, "2001", 1000);
		MediaManager manager = new MediaManager(mContext);

		// The third song points at a file that was never created, so only the two real files count
		// toward the returned 2.
		assertEquals(2, BitmapUtils.deleteFile(mContext, manager.getAllAudioFiles()));

		assertFalse(first.exists());
		assertFalse(second.exists());
		// only the song whose file could not go keeps its row
		ArrayList<Song> left = manager.getAllAudioFiles();
		assertEquals(1, left.size());
		assertEquals(missing, left.get(0).mSongUrl);
	}

	@Test
	public void savedQueueReadsBack(){
		ArrayList<Song> queue = new ArrayList<Song>();
		queue.add(new Song(7, "Title", "Ann", "ann", "One", "one", "2001", 1, 1000, "/music/a.mp3"));
		// The queue goes to a file named sPlayListName under getFilesDir, which the check below
		// confirms.
		BitmapUtils.saveObject(mContext, Defines.sPlayListName, queue);

		@SuppressWarnings("unchecked")
		ArrayList<Song> read = (ArrayList<Song>) BitmapUtils.loadObject(mContext, Defines.sPlayListName);
		assertEquals(1, read.size());
		assertEquals(7, read.get(0).mId);
		assertEquals("/music/a.mp3", read.get(0).mSongUrl);
		assertTrue(new File(mContext.getFilesDir(), Defines.sPlayListName).exists());
		// Loading a name that was never saved gives null rather than throwing.
		assertNull(BitmapUtils.loadObject(mContext, Defines.sCurrentSongName));
	}

	private static Bitmap cover(int color, int size){
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/**
	 * Joins the titles in list order, so "CADB" records both which songs are present and the order
	 * they are in.
	 */
	private static String titles(ArrayList<Song> songs){
		String titles = "";
		for (Song song : songs) {
			titles += song.mTitle;
		}
		return titles;
	}
}
