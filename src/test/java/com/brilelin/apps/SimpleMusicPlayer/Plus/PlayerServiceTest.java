/*
 * Robolectric tests of PlayerService, bound the way the player screen binds it, with playback
 * simulated by ShadowMediaPlayer. setUp puts three songs lasting 1000, 2000 and 3000 ms into the
 * fake media store and clears the static queue. It also registers a local broadcast receiver that
 * records the result code of every callback the service sends. Tests then call service methods or
 * deliver start intents, idle the main looper, and check the current song, whether playback is
 * running, the recorded callbacks, the notification and what is persisted. Idling the looper for a
 * song's length carries playback to that song's end.
 */
package com.brilelin.apps.SimpleMusicPlayer.Plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {
	private Application mApp;
	private ArrayList<Song> mSongs;
	/**
	 * Result codes from SEND_RESULT broadcasts, in arrival order; tests clear the list before a
	 * step so they see only that step's callbacks.
	 */
	private final List<Integer> mResults = new ArrayList<Integer>();

	@Before
	public void setUp() {
		MediaStoreFixture.register();
		mApp = RuntimeEnvironment.getApplication();
		for (int i = 1; i <= 3; i++) {
			// Song i lasts i*1000 ms, so Title 1 ends after 1000 ms and Title 3 after 3000 ms.
			MediaStoreFixture.addSong("/sdcard/Music/song" + i + ".mp3", "Title " + i, "Artist", "Album", i, "2001", i * 1000);
		}
		mSongs = new ArrayList<Song>(new MediaManager(mApp).getAllAudioFiles());
		// the queue is static and outlives a test in the same JVM
		PlayerService.getSongs().clear();
		PlayerService.getSongOrder().clear();
		// Other commands sharing the filter are ignored, and a missing data extra is recorded as
		// -1.
		LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getIntExtra(Defines.MESAGE_COMMAND, -1) == Defines.MESAGE_COMMAND_SEND_RESULT) {
					mResults.add(intent.getIntExtra(Defines.MESAGE_DATA, -1));
				}
			}
		}, new IntentFilter(Defines.MESAGE_FILTER));
	}

	/** Creates the service and binds it as the player screen does. */
	private PlayerService bind(ServiceController<PlayerService> controller) {
		// The service is created before onBind is called, matching the lifecycle order, and the
		// binder is cast to PlayerService.PlayerBinder to reach the service.
		PlayerService.PlayerBinder binder = (PlayerService.PlayerBinder) controller.create().get().onBind(new Intent());
		return binder.getService();
	}

	private PlayerService bind() {
		return bind(Robolectric.buildService(PlayerService.class));
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String title(PlayerService service) {
		return service.currentSong.mTitle;
	}

	@Test
	public void playsTheQueueReportsItAndKeepsANotification() {
		PlayerService service = bind();
		service.setPlayListAndPlay(mSongs, 0);
		idle();
		assertTrue(service.isPlaying());
		assertEquals("Title 1", title(service));
		// 1000 ms is Title 1's length as added in setUp.
		assertEquals(1000, service.duration);
		assertTrue(mResults.contains(Defines.CALLBACK_MEDIA_ON_PREPARED));
		assertTrue(mResults.contains(Defines.CALLBACK_MEDIA_ON_PLAY));

		Notification notification = shadowOf(service).getLastForegroundNotification();
		// Three actions; a later test uses them in the order index 1 for play/pause, 2 for next
		// and 0 for previous.
		assertEquals(3, notification.actions.length);
		assertEquals(PlayerActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// Android 8+ shows it only on a channel that the notification manager holds
		NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(manager.getNotificationChannel(notification.getChannelId()));

		// the song ends: the next one plays
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("Title 2", title(service));
		assertEquals(1, service.currentPosition);
		assertTrue(service.isPlaying());
		assertTrue(mResults.contains(Defines.CALLBACK_MEDIA_ON_COMPLETION));

		// paused, another song only becomes current
		service.playPause();
		// While paused, playSongAt only makes the song current, and its 3000 ms duration is
		// already loaded.
		service.playSongAt(2);
		idle();
		assertFalse(service.isPlaying());
		assertEquals("Title 3", title(service));
		assertEquals(3000, service.duration);
		assertTrue(mResults.contains(Defines.CALLBACK_MEDIA_ON_SONG_MANUALLY_CHANGED));
		service.playPause();
		idle();
		assertTrue(service.isPlaying());
		assertEquals("Title 3", title(service));

		// a list handed in by the library stays a copy
		mSongs.clear();
		assertEquals(3, PlayerService.getSongs().size());
	}

	@Test
	public void nextPreviousAndSongEndsFollowTheRepeatMode() {
		PlayerService service = bind();
		service.setPlayListAndPlay(mSongs, 0);
		idle();
		int[] modes = {Defines.PLAYBACK_REPEAT_ALL, Defines.PLAYBACK_REPEAT_ONE, Defines.PLAYBACK_REPEAT_OFF};
		for (int mode : modes) {
			// The field is set directly, bypassing any preference write.
			service.repeatMode = mode;
			boolean off = mode == Defines.PLAYBACK_REPEAT_OFF;

			// from the last song next goes round, or stops on the first one with repeat off
			service.queueSong(2);
			idle();
			mResults.clear();
			service.next();
			idle();
			assertEquals(0, service.currentPosition);
			assertEquals(!off, service.isPlaying());
			assertEquals(off, mResults.contains(Defines.CALLBACK_MEDIA_ON_COMPLETE_PLAY_LIST));

			// from the first song previous goes round, or stays with repeat off
			service.queueSong(0);
			idle();
			service.previous();
			idle();
			assertEquals(off ? 0 : 2, service.currentPosition);
			assertTrue(service.isPlaying());

			// inside the queue both step by one whatever the mode
			service.queueSong(1);
			idle();
			service.next();
			idle();
			assertEquals(2, service.currentPosition);
			service.previous();
			idle();
			assertEquals(1, service.currentPosition);

			// the end of a song: one plays it again, the others go on
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
			assertEquals(mode == Defines.PLAYBACK_REPEAT_ONE ? 1 : 2, service.currentPosition);

			// the end of the last song: all goes round, off stops on the first one
			service.queueSong(2);
			idle();
			mResults.clear();
			// 3000 ms is the last song's length. Repeat one stays at index 2, while all and off
			// return to index 0, and off also stops and reports the end of the playlist.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
			assertEquals(mode == Defines.PLAYBACK_REPEAT_ONE ? 2 : 0, service.currentPosition);
			assertEquals(!off, service.isPlaying());
			assertEquals(off, mResults.contains(Defines.CALLBACK_MEDIA_ON_COMPLETE_PLAY_LIST));
		}
	}

	@Test
	public void aSongThatCannotPlayIsReported() {
		// Index 1's data source throws on loading. Index 2 loads and plays but raises an error
		// (what 1, extra 0) 500 ms into its 3000 ms length.
		ShadowMediaPlayer.addException(DataSource.toDataSource(mSongs.get(1).mSongUrl), new IOException("unreadable"));
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3000, 0);
		info.scheduleErrorAtOffset(500, 1, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mSongs.get(2).mSongUrl), info);
		PlayerService service = bind();

		service.setPlayListAndPlay(mSongs, 1);
		idle();
		assertFalse(service.isPlaying());
		assertTrue(mResults.contains(Defines.CALLBACK_MEDIA_ON_ERROR));

		mResults.clear();
		service.queueSong(2);
		idle();
		assertTrue(service.isPlaying());
		// 600 ms is past the scheduled 500 ms error.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertFalse(service.isPlaying());
		assertTrue(mResults.contains(Defines.CALLBACK_MEDIA_ON_ERROR));
	}

	@Test
	public void aNewServiceRestoresTheQueueTheSongAndTheModes() {
		ServiceController<PlayerService> controller = Robolectric.buildService(PlayerService.class);
		PlayerService service = bind(controller);
		service.setPlayListAndPlay(mSongs, 2);
		idle();
		// These steps do what the player screen would do before saving: set the shuffle mode,
		// store the repeat mode, reorder the queue and select the first entry.
		service.setShuffleMode(Defines.SHUFFLE_ON);
		// the player screen writes the repeat mode itself
		PreferenceManager.getDefaultSharedPreferences(mApp).edit()
				.putInt(Defines.SERVICE_PREFS_PLAYBACK_MODE_KEY, Defines.PLAYBACK_REPEAT_ONE).apply();
		// the player screen shuffles in place and saves
		PlayerService.getSongOrder().set(0, 2);
		PlayerService.getSongOrder().set(2, 0);
		BitmapUtils.applyOrder(PlayerService.getSongs(), PlayerService.getSongOrder(), false);
		service.setCurrentSongByArrayIdx(0);
		service.savePlayListToFile();
		assertTrue(mResults.contains(Defines.CALLBACK_MEDIA_ON_PLAYLIST_CHANGED));
		// isRunning is true while the service exists and false once it is destroyed.
		assertTrue(PlayerService.isRunning(mApp));
		controller.destroy();
		assertFalse(PlayerService.isRunning(mApp));

		// a new process: the static queue is gone
		PlayerService.getSongs().clear();
		PlayerService.getSongOrder().clear();
		// A fresh bind with an empty static queue has to rebuild queue, order, current song and
		// modes from what was saved.
		service = bind();
		assertEquals(3, PlayerService.getSongs().size());
		assertEquals("Title 3", PlayerService.getSongs().get(0).mTitle);
		assertEquals("Title 1", PlayerService.getSongs().get(2).mTitle);
		assertEquals(2, (int) PlayerService.getSongOrder().get(0));
		assertEquals(0, service.currentPosition);
		assertEquals("Title 3", title(service));
		assertEquals(Defines.SHUFFLE_ON, service.getShuffleMode());
		assertEquals(Defines.PLAYBACK_REPEAT_ONE, service.getRepeatMode());

		// a queue edited in place gets an order that fits it when saved
		PlayerService.getSongs().remove(2);
		service.savePlayListToFile();
		assertEquals(2, PlayerService.getSongOrder().size());
	}

	@Test
	public void startActionsOfWidgetNotificationAndMediaButtonsReachThePlayer() {
		PlayerService service = bind();
		service.setPlayListAndPlay(mSongs, 1);
		idle();
		Notification notification = shadowOf(service).getLastForegroundNotification();
		// Each row lists the play/pause, next and previous actions of one source. The
		// notification's actions are reordered to fit that pattern as indexes 1, 2 and 0.
		String[][] actions = {
				{Defines.WIDGET_ACTION_PLAY_PAUSE_KEY, Defines.WIDGET_ACTION_NEXT_KEY, Defines.WIDGET_ACTION_PREV_KEY},
				{Defines.MEDIA_BUTTON_ACTION_PLAY_PAUSE_KEY, Defines.MEDIA_BUTTON_ACTION_NEXT_KEY, Defines.MEDIA_BUTTON_ACTION_PREV_KEY},
				{shadowOf(notification.actions[1].actionIntent).getSavedIntent().getAction(),
						shadowOf(notification.actions[2].actionIntent).getSavedIntent().getAction(),
						shadowOf(notification.actions[0].actionIntent).getSavedIntent().getAction()}};
		// Each family starts from index 1 while playing: play/pause twice pauses and then resumes,
		// next goes to 2 and previous returns to 1, so the next family starts from the same state.
		for (String[] family : actions) {
			service.onStartCommand(new Intent(family[0]), 0, 1);
			idle();
			assertFalse(service.isPlaying());
			service.onStartCommand(new Intent(family[0]), 0, 1);
			idle();
			assertTrue(service.isPlaying());
			service.onStartCommand(new Intent(family[1]), 0, 1);
			idle();
			assertEquals(2, service.currentPosition);
			service.onStartCommand(new Intent(family[2]), 0, 1);
			idle();
			assertEquals(1, service.currentPosition);
		}

		// the player screen's own start asks it to reload from the service
		mResults.clear();
		// A plain component intent with no action makes the service answer first with SYNCUI.
		service.onStartCommand(new Intent(mApp, PlayerService.class), 0, 1);
		idle();
		assertEquals(Defines.CALLBACK_MEDIA_ON_SYNCUI, (int) mResults.get(0));
	}

	@Test
	public void pausesOnFocusLossAndAppliesTheEffectsSwitchedOn() {
		// The bass booster is switched on with strength 600 before binding, so the service finds
		// the settings when it sets up playback.
		PreferenceManager.getDefaultSharedPreferences(mApp).edit()
				.putBoolean(Defines.PREFS_BASSBOOSTER, true).putInt(Defines.PREFS_BASSBOOSTER_STRENGTH, 600).apply();
		PlayerService service = bind();
		service.setPlayListAndPlay(mSongs, 0);
		idle();

		// sdk 35's AudioEffect escapes ShadowAudioEffect's list, so the effect is read from the service
		BassBoost bass = ReflectionHelpers.getField(service, "mBassBoost");
		assertTrue(bass.getEnabled());
		assertEquals(600, bass.getRoundedStrength());
		// The equalizer was not switched on, so the service holds none.
		assertNull(ReflectionHelpers.getField(service, "mEqualizer"));

		AudioManager audio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
		// Delivers a transient focus loss through the listener of the service's last focus
		// request.
		shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		idle();
		assertFalse(service.isPlaying());
		assertTrue(mResults.contains(Defines.CALLBACK_MEDIA_ON_PAUSE));
	}
}
