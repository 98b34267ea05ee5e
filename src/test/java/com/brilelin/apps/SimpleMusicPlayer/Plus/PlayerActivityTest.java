/*
 * Robolectric tests that drive PlayerActivity against a fake media store and check what the screen
 * and the bound PlayerService show afterwards. Each test first adds songs through
 * MediaStoreFixture. It then calls start(), which launches the player with storage permission
 * granted or refused. Next it clicks views or calls service methods, and finally idles the main
 * looper before reading texts, icon resources and service state. setUp resets the app's static
 * queue and flags, because they would otherwise leak from one test into the next.
 */
package com.brilelin.apps.SimpleMusicPlayer.Plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
	/**
	 * Set by start() and null before it, so every helper that touches views or the service needs
	 * start() to run first.
	 */
	private Application mApp;
	private PlayerService mService;
	private ActivityController<PlayerActivity> mController;
	private PlayerActivity mActivity;

	@Before
	public void setUp() {
		// Registered before anything can query media, so the activity's library scan sees only
		// songs added by the test.
		MediaStoreFixture.register();
		mApp = RuntimeEnvironment.getApplication();
		// the app keeps these in statics, which outlive a test in the same JVM
		Defines.sIsNoMedia = false;
		// Reset so that the refused-permission tests can expect their dialog again after an
		// earlier test has shown it.
		PlayerActivity.permissionDialogShown = false;
		PlayerService.getSongs().clear();
		PlayerService.getSongOrder().clear();
	}

	/**
	 * Song i gets title, artist and album suffix i, track number i and a duration of 200000 +
	 * i*1000 ms. For example, song 1 lasts 201000 ms, which is the duration the seek-bar test
	 * relies on.
	 */
	private void addSongs(int count) {
		for (int i = 1; i <= count; i++) {
			MediaStoreFixture.addSong("/sdcard/Music/song" + i + ".mp3", "Title " + i, "Artist " + i, "Album " + i, i, "2001", 200000 + i * 1000);
		}
	}

	/**
	 * The service is read from its static only after startPlayer returns, because that launch is
	 * what creates and binds it.
	 */
	private void start(boolean granted) {
		mController = MediaStoreFixture.startPlayer(granted);
		mActivity = mController.get();
		mService = PlayerService.sPlayerService;
	}

	/**
	 * Runs every task posted to the main looper, so UI updates that the activity or service posts
	 * become visible to the assertions.
	 */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idles after the click so that assertions see the posted effects of the handler, not just its
	 * synchronous part.
	 */
	private void click(int id) {
		mActivity.findViewById(id).performClick();
		idle();
	}

	private String text(int id) {
		return ((TextView) mActivity.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the resource id the button's drawable was inflated from, so it can be compared
	 * directly with R.drawable ids.
	 */
	private int icon(int id) {
		return shadowOf(((ImageButton) mActivity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Joins the queue's titles in order with a trailing ';', for example "Title 1;Title 2;Title
	 * 3;", so two whole queue orders can be compared as one string.
	 */
	private String titles() {
		StringBuilder titles = new StringBuilder();
		for (Song song : mActivity.songs) {
			titles.append(song.mTitle).append(';');
		}
		return titles.toString();
	}

	private ViewPager pager() {
		return (ViewPager) mActivity.findViewById(R.id.carrousel_pager);
	}

	/** The album key of the cover fragment that the carrousel shows at page position. */
	private String coverAlbum(int position) {
		PagerAdapter adapter = pager().getAdapter();
		// startUpdate and finishUpdate bracket instantiateItem as PagerAdapter's contract
		// requires, and they yield the fragment the pager holds for that position.
		adapter.startUpdate(pager());
		Fragment page = (Fragment) adapter.instantiateItem(pager(), position);
		adapter.finishUpdate(pager());
		return page.getArguments().getString("album_key");
	}

	@Test
	public void firstStartQueuesTheLibraryAndShowsItAsCarrousel() {
		addSongs(3);
		start(true);

		// One carrousel page per queued song.
		assertEquals(3, pager().getAdapter().getCount());
		assertEquals("Title 1", text(R.id.titlesong));
		assertEquals("Artist 1", text(R.id.titleartist));
		assertEquals("Album 1", text(R.id.titlealbum));
		assertFalse(Defines.sIsNoMedia);
	}

	@Test
	public void laterStartsQueueTheSavedQueue() {
		addSongs(3);
		start(true);
		// Shuffling makes the saved queue order differ from library order, so the final comparison
		// shows that the saved queue, and not a fresh library scan, was restored.
		click(R.id.button_shuffle);
		String saved = titles();
		// The activity is torn down fully, and the service's onDestroy is called directly so it
		// can save the queue before the simulated restart.
		mController.pause().stop().destroy();
		mService.onDestroy();
		// a new process: the static queue is gone, the library has grown
		PlayerService.getSongs().clear();
		PlayerService.getSongOrder().clear();
		// A fourth library song means a library reload would give four pages; the expected count
		// of three proves that the saved queue was used.
		MediaStoreFixture.addSong("/sdcard/Music/song4.mp3", "Title 4", "Artist 4", "Album 4", 4, "2001", 204000);
		start(true);

		assertEquals(3, pager().getAdapter().getCount());
		assertEquals(saved, titles());
	}

	@Test
	public void playPauseSwitchesPlaybackAndIcon() {
		addSongs(2);
		start(true);

		click(R.id.button_play_pause);
		assertTrue(mService.isPlaying());
		assertEquals(R.drawable.button_pause, icon(R.id.button_play_pause));

		click(R.id.button_play_pause);
		assertFalse(mService.isPlaying());
		assertEquals(R.drawable.button_play, icon(R.id.button_play_pause));
	}

	@Test
	public void nextAndPreviousChangeTheSongAndPreviousRestartsPastFiveSeconds() {
		addSongs(3);
		start(true);

		click(R.id.button_next);
		assertEquals("Title 2", text(R.id.titlesong));

		// Playback is started and the position moved to 6000 ms, beyond the 5000 ms threshold, so
		// the first previous restarts the song instead of changing it.
		click(R.id.button_play_pause);
		mService.seekTo(6000);
		idle();
		click(R.id.button_prev);
		assertEquals("Title 2", text(R.id.titlesong));
		assertTrue(mService.getPosition() < 5000);

		// The position is now under 5000 ms, so this previous really steps back to the first song.
		click(R.id.button_prev);
		assertEquals("Title 1", text(R.id.titlesong));
	}

	@Test
	public void seekBarSeeksAndTimesFollow() {
		addSongs(1);
		start(true);
		click(R.id.button_play_pause);

		SeekBar seekBar = (SeekBar) mActivity.findViewById(R.id.seekbar);
		// The touch callbacks are called by hand around setProgress so that the activity sees a
		// full user drag to progress 500.
		SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(seekBar);
		seekBar.setProgress(500);
		listener.onStopTrackingTouch(seekBar);
		// Playback advances during these 100 ms, which is why the position and progress checks
		// allow tolerances of 200 ms and 2 steps.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));

		// Song 1 lasts 201000 ms, so positionFor converts progress 500 into a position within that
		// duration.
		assertEquals(BitmapUtils.positionFor(500, 201000), mService.getPosition(), 200);
		assertEquals(BitmapUtils.formatTime(201000), text(R.id.text_total_length));
		assertEquals(BitmapUtils.formatTime(mService.getPosition()), text(R.id.text_curr_length));
		assertEquals(500, seekBar.getProgress(), 2);
	}

	@Test
	public void repeatButtonCyclesAllOneOffWithIconAndToast() {
		addSongs(2);
		start(true);
		int[] icons = {R.drawable.button_repeat_all, R.drawable.button_repeat_one, R.drawable.button_repeat_off};
		int[] toasts = {R.string.playmode_repeat_all, R.string.playmode_repeat_one, R.string.playmode_repeat_off};
		int mode = mService.getRepeatMode();

		for (int i = 1; i <= 3; i++) {
			click(R.id.button_repeat);
			// The mode wraps modulo PLAYBACK_REPEAT_COUNT, and both arrays are indexed by the mode
			// value, so their order has to follow the mode constants.
			int expected = (mode + i) % Defines.PLAYBACK_REPEAT_COUNT;
			assertEquals(expected, mService.getRepeatMode());
			assertEquals(icons[expected], icon(R.id.button_repeat));
			assertEquals(mApp.getString(toasts[expected]), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void shuffleButtonShufflesKeepingTheSongAndRestoresTheOrder() {
		addSongs(8);
		start(true);
		// Moving to the second song first checks that shuffling keeps the current song when it is
		// not at index 0.
		click(R.id.button_next);

		click(R.id.button_shuffle);
		assertEquals(Defines.SHUFFLE_ON, mService.getShuffleMode());
		assertEquals(R.drawable.button_shuffle, icon(R.id.button_shuffle));
		assertEquals(mApp.getString(R.string.shuffle_on), ShadowToast.getTextOfLatestToast());
		assertEquals("Title 2", text(R.id.titlesong));
		assertEquals("Title 2", mActivity.songs.get(mService.currentPosition).mTitle);
		// the pages shown before the shuffle show their new songs' covers
		for (int i = 0; i < 3; i++) {
			assertEquals(mActivity.songs.get(i).mAlbumKey, coverAlbum(i));
		}
		// a song queued while shuffled comes last when the order is restored
		SimpleContextMenu.Queue(mActivity, 2, "" + MediaStoreFixture.addSong("/sdcard/Music/song9.mp3", "Title 9", "Artist 9", "Album 9", 9, "2001", 209000));

		click(R.id.button_shuffle);
		assertEquals(Defines.SHUFFLE_OFF, mService.getShuffleMode());
		assertEquals(R.drawable.button_shuffle_off, icon(R.id.button_shuffle));
		assertEquals(mApp.getString(R.string.shuffle_off), ShadowToast.getTextOfLatestToast());
		// After shuffle off, the library order Title 1 to Title 8 is back, followed by the queued
		// Title 9, and the current song Title 2 is again at index 1.
		for (int i = 0; i < 9; i++) {
			assertEquals("Title " + (i + 1), mActivity.songs.get(i).mTitle);
		}
		assertEquals(1, mService.currentPosition);
	}

	@Test
	public void aPlaybackErrorIsToldOnce() {
		addSongs(1);
		start(true);
		// Comparing against the earlier count proves that exactly one toast was added by the
		// error.
		int shown = ShadowToast.shownToastCount();
		mService.onError(null, 0, 0);
		idle();

		assertEquals(shown + 1, ShadowToast.shownToastCount());
		assertEquals(mApp.getString(R.string.error_cannot_play_song), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void swipingTheCarrouselChangesTheSong() {
		addSongs(3);
		start(true);

		ViewPager pager = pager();
		// The page change happens between beginFakeDrag and endFakeDrag, so the pager is in a
		// dragging state when the page switches.
		pager.beginFakeDrag();
		pager.setCurrentItem(1, false);
		pager.endFakeDrag();
		idle();

		assertEquals(1, mService.currentPosition);
		assertEquals("Title 2", text(R.id.titlesong));
	}

	@Test
	public void drawerOpensLibrarySectionsSettingsAndStore() {
		addSongs(1);
		start(true);
		NavigationView nav = (NavigationView) mActivity.findViewById(R.id.nav_view);

		nav.getMenu().performIdentifierAction(R.id.nav_albums, 0);
		// getNextStartedActivity removes the intent it returns, so each menu action is checked
		// against its own start.
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(ExLibraryActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Defines.PARCEL_TYPE_ALBUM, intent.getIntExtra(Defines.PARCEL_TYPE_SECTION, -1));

		nav.getMenu().performIdentifierAction(R.id.nav_playlists, 0);
		assertEquals(Defines.PARCEL_TYPE_PLAYLIST, shadowOf(mActivity).getNextStartedActivity().getIntExtra(Defines.PARCEL_TYPE_SECTION, -1));

		nav.getMenu().performIdentifierAction(R.id.nav_settings, 0);
		assertEquals(SettingsActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());

		nav.getMenu().performIdentifierAction(R.id.nav_rateus, 0);
		intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=" + mApp.getPackageName(), intent.getDataString());
	}

	@Test
	public void withNoSongsThePlaceholderStandsAloneAndControlsDoNothing() {
		// No songs are added, so the library is empty.
		start(true);

		assertTrue(Defines.sIsNoMedia);
		// A single placeholder page stands in for the empty queue.
		assertEquals(1, pager().getAdapter().getCount());
		assertEquals(mApp.getString(R.string.nomedia), text(R.id.titlesong));
		assertEquals(mApp.getString(R.string.nomedia), ShadowToast.getTextOfLatestToast());

		int repeat = mService.getRepeatMode();
		click(R.id.button_play_pause);
		click(R.id.button_next);
		click(R.id.button_repeat);
		click(R.id.button_queue);
		((NavigationView) mActivity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_songs, 0);
		assertFalse(mService.isPlaying());
		assertEquals(repeat, mService.getRepeatMode());
		assertEquals(mApp.getString(R.string.nomedia), text(R.id.titlesong));
		// Null means that the songs entry in the drawer started no activity either.
		assertNull(shadowOf(mActivity).getNextStartedActivity());
	}

	@Test
	public void refusedStoragePermissionShowsItsDialog() {
		addSongs(2);
		start(false);

		// Starting with the permission refused makes the activity ask for it; the test then
		// delivers the denial by hand.
		assertEquals(Defines.REQUEST_CODE_ASK_PERMISSIONS, shadowOf(mActivity).getLastRequestedPermission().requestCode);
		mActivity.onRequestPermissionsResult(Defines.REQUEST_CODE_ASK_PERMISSIONS,
				new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
		idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(mApp.getString(R.string.permission_required_title), shadowOf(dialog).getTitle().toString());
		assertTrue(Defines.sIsNoMedia);
		assertEquals(1, pager().getAdapter().getCount());
		assertEquals(mApp.getString(R.string.nomedia), text(R.id.titlesong));
	}

	@Test
	public void anInterruptedPermissionRequestCountsAsRefused() {
		addSongs(2);
		start(false);
		// Empty permission and result arrays are what arrives when the request is interrupted, and
		// the same dialog is expected as for a denial.
		mActivity.onRequestPermissionsResult(Defines.REQUEST_CODE_ASK_PERMISSIONS, new String[0], new int[0]);
		idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(mApp.getString(R.string.permission_required_title), shadowOf(dialog).getTitle().toString());
	}
}
