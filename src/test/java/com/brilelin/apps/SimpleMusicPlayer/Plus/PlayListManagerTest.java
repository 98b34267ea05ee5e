/*
 * Tests PlayListManager's create, rename, delete, add and remove against three seeded songs,
 * reading state back through MediaManager. names() and paths() flatten the playlist list and one
 * playlist's song paths into single strings, so each check compares one line.
 */
package com.brilelin.apps.SimpleMusicPlayer.Plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PlayListManagerTest {
	private PlayListManager mPlayLists;
	private MediaManager mManager;
	private ArrayList<Song> mSongs;

	@Before
	public void setUp(){
		MediaStoreFixture.register();
		MediaStoreFixture.addSong("/music/a/1.mp3", "One", "Ann", "First", 1, "2001", 1000);
		MediaStoreFixture.addSong("/music/a/2.mp3", "Two", "Ann", "First", 2, "2001", 2000);
		MediaStoreFixture.addSong("/music/b/3.mp3", "Three", "Bob", "Second", 1, "1999", 3000);
		mPlayLists = new PlayListManager(RuntimeEnvironment.getApplication());
		mManager = new MediaManager(RuntimeEnvironment.getApplication());
		// A copy of all songs in title order: One, Three, Two.
		mSongs = new ArrayList<Song>(mManager.getAllAudioFiles());
	}

	private String names(){
		StringBuilder text = new StringBuilder();
		for (PlayList playList : mManager.getAllPlayLists()){
			// Marks the id -1 entry with "+"; that is the add row, first in the list.
			text.append(playList.mPlayListId == -1 ? "+" : "").append(playList.mPlayListName).append('|');
		}
		return text.toString();
	}

	private String paths(String playListName){
		StringBuilder text = new StringBuilder();
		for (Song song : mManager.getAllSongPlayLists(mPlayLists.getPlayListId(playListName))){
			text.append(song.mSongUrl).append(' ');
		}
		return text.toString().trim();
	}

	@Test
	public void aTakenNameGetsANumberAndTheListStartsWithTheAddRow(){
		mPlayLists.createPlayList("Mix", true);
		// The second "Mix" is stored as "Mix (1)"; names come back sorted after the add row: "+Add
		// new playlist|Car|Mix|Mix (1)|".
		mPlayLists.createPlayList("Mix", true);
		mPlayLists.createPlayList("Car", true);
		assertEquals("+Add new playlist|Car|Mix|Mix (1)|", names());
		long id = mPlayLists.getPlayListId("Mix (1)");
		assertNotEquals(-1, id);
		assertEquals("Mix (1)", mManager.getPlayList("" + id).mPlayListName);
		// An unknown name gives -1.
		assertEquals(-1, mPlayLists.getPlayListId("Bus"));
	}

	@Test
	public void aPlayListCreatedWithSongsHoldsThemInOrder(){
		// Reversing gives Two, Three, One; the playlist keeps that order, so paths read
		// /music/a/2, /music/b/3, /music/a/1, not by title or path.
		Collections.reverse(mSongs);
		mPlayLists.createPlayList("Road", true, mSongs);
		ArrayList<Song> songs = mManager.getAllSongPlayLists(mPlayLists.getPlayListId("Road"));
		assertEquals(3, songs.size());
		assertEquals(mSongs.get(0).mId, songs.get(0).mId);
		assertEquals("Two", songs.get(0).mTitle);
		assertEquals("Ann", songs.get(0).mArtist);
		assertEquals(2000, songs.get(0).mDuration);
		assertEquals("/music/a/2.mp3 /music/b/3.mp3 /music/a/1.mp3", paths("Road"));
	}

	@Test
	public void renameAndDelete(){
		mPlayLists.createPlayList("Mix", true);
		mPlayLists.renamePlayList("Mix", "Car");
		assertEquals("+Add new playlist|Car|", names());
		mPlayLists.deletePlayList("Car");
		assertEquals("+Add new playlist|", names());
	}

	@Test
	public void addSongsRemoveOneByPathAndEmpty(){
		mPlayLists.createPlayList("Mix", true);
		long id = mPlayLists.getPlayListId("Mix");
		mPlayLists.addToPlaylist(id, mSongs);
		// Returns the count removed: 1 for a path in the playlist, 0 for one that is not.
		assertEquals(1, mPlayLists.removeFromPlaylist("/music/b/3.mp3", "Mix"));
		assertEquals("/music/a/1.mp3 /music/a/2.mp3", paths("Mix"));
		assertEquals(0, mPlayLists.removeFromPlaylist("/music/x.mp3", "Mix"));
		// Clears the songs but keeps the playlist itself, as names() shows.
		mPlayLists.emptyPlaylist("Mix");
		assertEquals("", paths("Mix"));
		assertEquals("+Add new playlist|Mix|", names());
	}
}
