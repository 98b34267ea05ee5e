/*
 * Checks MediaManager's queries against a media provider that setUp fills with four music tracks
 * and one track marked not music: songs, albums, artists, folders and album art. Each test reads
 * lists back and checks their order, their freedom from repeats and their fields. The non-music
 * row shares artist and album with music rows, so song lists, counts and album lists show whether
 * it is left out, while the folder list shows its folder.
 */
package com.brilelin.apps.SimpleMusicPlayer.Plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MediaManagerTest {
	private MediaManager mManager;
	/**
	 * Id returned by the insert for Alpha, compared with the id the manager reads back.
	 */
	private long mAlphaId;

	@Before
	public void setUp(){
		MediaStoreFixture.register();
		// Inserted before Alpha although Alpha has track 1 and sorts first, so the orders checked
		// below come from the queries, not from insertion.
		MediaStoreFixture.addSong("/music/a/1.mp3", "Beta", "Ann", "First", 2, "2001", 1000);
		mAlphaId = MediaStoreFixture.addSong("/music/a/2.mp3", "Alpha", "Ann", "First", 1, "2001", 2000);
		MediaStoreFixture.addSong("/music/b/3.mp3", "Gamma", "Bob", "Second", 1, "1999", 3000);
		MediaStoreFixture.addSong("/music/b/4.mp3", "Delta", "Ann", "Third", 1, "2005", 4000);
		ContentValues ringtone = new ContentValues();
		ringtone.put("_data", "/music/c/ring.ogg");
		ringtone.put("title", "Aaa ring");
		ringtone.put("artist", "Ann");
		ringtone.put("album", "First");
		// is_music 0 marks this row as not music; its title "Aaa ring" would sort first, yet the
		// song list starts with Alpha.
		ringtone.put("is_music", 0);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ringtone);
		mManager = new MediaManager(RuntimeEnvironment.getApplication());
	}

	/**
	 * Joins titles with single spaces; trim drops the trailing one, and an empty list gives "".
	 */
	private static String titles(ArrayList<Song> songs){
		StringBuilder text = new StringBuilder();
		for (Song song : songs){
			text.append(song.mTitle).append(' ');
		}
		return text.toString().trim();
	}

	@Test
	public void songsAreMusicOnlyByTitleAndOneIsFoundById(){
		// Sorted by title, Alpha Beta Delta Gamma, not by insertion, and without "Aaa ring".
		ArrayList<Song> songs = mManager.getAllAudioFiles();
		assertEquals("Alpha Beta Delta Gamma", titles(songs));
		Song alpha = songs.get(0);
		assertEquals(mAlphaId, alpha.mId);
		assertEquals("Ann", alpha.mArtist);
		assertEquals(MediaStore.Audio.keyFor("Ann"), alpha.mArtistKey);
		assertEquals("First", alpha.mAlbum);
		assertEquals(MediaStore.Audio.keyFor("First"), alpha.mAlbumKey);
		assertEquals("2001", alpha.mYear);
		assertEquals(1, alpha.mTrackNo);
		assertEquals(2000, alpha.mDuration);
		assertEquals("/music/a/2.mp3", alpha.mSongUrl);
		assertEquals("/music/a/2.mp3", mManager.getAudioFile("" + mAlphaId).mSongUrl);
		// An unknown id yields a Song whose mId is -1 rather than null.
		assertEquals(-1, mManager.getAudioFile("999").mId);
	}

	@Test
	public void albumsOncePerIdAndTheirSongsByTrack(){
		ArrayList<Album> albums = mManager.getAllAlbums();
		// Three albums although First has two songs and the ringtone also names First: one entry
		// per album.
		assertEquals(3, albums.size());
		Album first = albums.get(0);
		assertEquals("First", first.title);
		assertEquals(MediaStore.Audio.keyFor("First"), first.key);
		assertEquals("Ann", first.artist);
		assertEquals(MediaStore.Audio.keyFor("Ann"), first.artistKey);
		assertEquals("2001", first.year);
		assertEquals("Second", albums.get(1).title);
		assertEquals("Third", albums.get(2).title);
		assertEquals(first.id, mManager.getAlbum(first.key).id);
		// The album's songs come by track, Alpha (1) before Beta (2), though Beta was inserted
		// first.
		assertEquals("Alpha Beta", titles(mManager.getAllSongAlbums(first.key)));
	}

	@Test
	public void artistsWithCountsTheirSongsAndAlbumsWithoutRepeats(){
		ArrayList<Artist> artists = mManager.getAllArtists();
		// Two artists; Ann's count is 3 (Alpha, Beta, Delta), so the ringtone's Ann is not
		// counted.
		assertEquals(2, artists.size());
		assertEquals("Ann", artists.get(0).mArtistName);
		assertEquals(3, artists.get(0).mArtistSongCount);
		assertEquals("Bob", artists.get(1).mArtistName);
		assertEquals(1, artists.get(1).mArtistSongCount);
		String ann = artists.get(0).mArtistKey;
		assertEquals(3, mManager.getArtist(ann).mArtistSongCount);
		assertEquals("Alpha Beta Delta", titles(mManager.getAllSongArtist(ann)));
		// Ann's albums First and Third appear once each though First holds two of her songs; Third
		// is expected first.
		ArrayList<Album> albums = mManager.getAllAlbumArtist(ann);
		assertEquals(2, albums.size());
		assertEquals("Third", albums.get(0).title);
		assertEquals("First", albums.get(1).title);
	}

	@Test
	public void foldersAndAFoldersSongs(){
		// a sibling whose name starts with the folder before it
		MediaStoreFixture.addSong("/music/ab/5.mp3", "Epsilon", "Bob", "Second", 2, "1999", 5000);
		// Four folders: /music/ab is its own entry despite sharing the prefix "/music/a", and
		// /music/c holds only the non-music ringtone, so folders are not limited to music.
		ArrayList<Folder> folders = mManager.getAllFolders();
		assertEquals(4, folders.size());
		assertEquals("/music/a", folders.get(0).mFullPath);
		assertEquals("/music/ab", folders.get(1).mFullPath);
		// mUpper holds the folder's own name, "b" for "/music/b".
		assertEquals("b", folders.get(2).mUpper);
		assertEquals("/music/c", folders.get(3).mFullPath);
		// Gamma comes before Delta, so this list is not in title order.
		assertEquals("Gamma Delta", titles(mManager.getAllAudioFolder("/music/b")));
	}

	@Test
	public void albumArtByIdAndByAlbumKey(){
		Album third = mManager.getAlbum(MediaStore.Audio.keyFor("Third"));
		ContentValues art = new ContentValues();
		art.put("album_art", "/art/third.jpg");
		// Writes album_art straight into the albums row with Third's id.
		RuntimeEnvironment.getApplication().getContentResolver().update(
				MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, art, "_id == ?", new String[]{"" + third.id});
		AlbumArtWork byId = mManager.getAlbumArtWork("" + third.id);
		assertEquals("/art/third.jpg", byId.mAlbumArtPath);
		assertEquals("Third", byId.mAlbumName);
		assertTrue(byId.HaveAlbumArt());
		AlbumArtWork byKey = mManager.getAlbumArtWorkFromAlbumKey(third.key);
		assertEquals("" + third.id, byKey.mAlbumId);
		assertEquals("/art/third.jpg", byKey.mAlbumArtPath);
		// No art was set for First, so HaveAlbumArt is false.
		assertFalse(mManager.getAlbumArtWorkFromAlbumKey(MediaStore.Audio.keyFor("First")).HaveAlbumArt());
		// One entry per album, three in all, with or without art.
		assertEquals(3, mManager.getAllAlbumArts().size());
	}
}
