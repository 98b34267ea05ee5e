/*
 * Runs the main player screen. It starts and binds PlayerService, shows the service's song list,
 * current song and play state in its views, and turns button presses, seek bar drags and page
 * swipes into service commands. The service reports back through a local broadcast receiver,
 * registered between onStart and onStop, whose command codes choose which view refresh runs. While
 * a song plays, a handler-posted runnable polls the position every 100 ms. loadSongs fills the
 * list from the media library and handles the storage permission, falling back to one placeholder
 * song and Defines.sIsNoMedia when nothing can be listed. A ViewPager backed by CarrouselAdapter
 * shows one cover page per song.
 */
package com.brilelin.apps.SimpleMusicPlayer.Plus;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

/**
 * onCreate registers this activity as its own drawer listener, so navigation clicks arrive in
 * onNavigationItemSelected.
 */
public class PlayerActivity extends android.support.v7.app.AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Assigned near the end of onCreate. bindService is called after that point, so every path
     * that needs a bound service (loadSongs, updateNowPlaying with a song) sees it set to this
     * activity.
     */
    public static PlayerActivity activeInstance;

    /**
     * Holds the player container once onCreate assigns it. While it is still null, setupCarrousel
     * returns without building a pager.
     */
    public View playerView;
    /**
     * contentParent and navView get padding from applyWindowInsets; onResume also casts navView to
     * NavigationView to re-check the player item.
     */
    private View playerContainer;
    private View contentParent;

    private View navView;

    ImageButton playPauseButton;
    ImageButton nextButton;
    ImageButton prevButton;
    ImageButton queueButton;
    ImageButton repeatButton;
    ImageButton shuffleButton;
    SeekBar seekBar;
    TextView currentTimeText;
    private TextView totalTimeText;
    /**
     * Created in onCreate and used only to post and remove seekUpdater, so every tick runs on the
     * main thread.
     */
    private Handler handler;

    private TextView titleText;
    TextView artistText;
    TextView albumText;

    private BitmapUtils utils;

    private CarrouselAdapter pagerAdapter;
    /**
     * Used by bindService in onCreate and by startService in onStart; onStart always follows
     * onCreate, so it is set by then.
     */
    public Intent serviceIntent;
    public PlayerService playerService;
    public boolean serviceBound = false;
    /**
     * Set from PlayerService.takePendingUpdate in onCreate; when true, onServiceConnected pulls
     * the full state through refreshFromService.
     */
    public boolean pendingUpdate = false;
    public MediaManager library;
    public PlayListManager activityHelper;

    public LinearLayout backgroundLayout;
    /**
     * URL of the song whose artwork was last requested; updateNowPlaying compares it so the
     * background is reloaded only when the path changes.
     */
    private String lastPath = "";
    /**
     * True while seekUpdater is posted; onDestroy reads it to decide whether to cancel the
     * polling.
     */
    private boolean seekUpdating = false;
    /**
     * Set when a swipe queues a song during playback; updatePlayPauseButton returns early until
     * the ON_PLAY callback clears it, so the button image holds during the switch.
     */
    private boolean suppressButtonUpdate = false;

    /**
     * Local copies of the service modes. updateRepeatButton and updateShuffleButton overwrite them
     * from the service, and the click handlers advance them modulo their counts.
     */
    int repeatMode = Defines.PLAYBACK_REPEAT_ALL;
    int shuffleMode = Defines.SHUFFLE_OFF;

    /**
     * Lists taken from PlayerService's static getters; the shuffle handler reorders them in place,
     * and loadSongs replaces them after setSongs.
     */
    public ArrayList<Song> songs;
    public ArrayList<Integer> songOrder;
    public Song currentSong;
    /**
     * Index of the current song in songs. It also serves as the carrousel page index.
     */
    public int currentPosition;
    /**
     * Limits the permission request to one prompt at a time; onRequestPermissionsResult resets it.
     */
    private boolean permissionRequested = false;
    /**
     * Page the carrousel last reported as selected. The page listener compares new pages with it
     * to detect a real change, and it is the index handed to the service after a drag.
     */
    private int pageIndex = 0;

    public ViewPager carrouselPager;
    int lastPagerPosition = -1;

    boolean stopped = false;

    /**
     * Moves the labels and the seek bar to the live position, then re-posts itself every 100 ms
     * until stopSeekUpdates removes it. startSeekUpdates does not remove an earlier post, so
     * callers that may already be polling stop first.
     */
    private Runnable seekUpdater = new Runnable() {
        @Override
        public final void run() {
            updateTimeLabels(true, false);
            handler.postDelayed(this, 100);
        }
    };

    /**
     * Binding callbacks are delivered on the main thread after onCreate returns, so the views and
     * pendingUpdate are already set when onServiceConnected runs.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            PlayerService.PlayerBinder playerBinder = (PlayerService.PlayerBinder) iBinder;
            playerService = playerBinder.getService();
            serviceBound = true;
            // Marks the service as visible here too, because onResume may run before the binding
            // completes and then finds playerService still null.
            playerService.activityVisible = true;

            if (pendingUpdate) {
                refreshFromService();
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            playerService.stopPlayback(true);
            serviceBound = false;
        }
    };

    /**
     * Commands come from a LocalBroadcastManager filter. UPDATE_PROGRESS refreshes the labels
     * without moving the seek bar. SEND_RESULT carries a callback code in MESSAGE_DATA. Cases that
     * return skip the trailing updateNowPlaying; SONG_MANUALLY_CHANGED and PLAYLIST_CHANGED break
     * out to it instead.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The sender must put extras on the broadcast, because both codes are read straight
            // from this bundle.
            Bundle messageData = intent.getExtras();
            switch (messageData.getInt("com.brilelin.apps.SimpleMusicPlayer.MESSAGE_COMMAND", -1)) {
                case Defines.MESAGE_COMMAND_UPDATE_PROGRESS:
                    updateTimeLabels(false, false);
                    break;
                case Defines.MESAGE_COMMAND_SEND_RESULT:
                    switch (messageData.getInt("com.brilelin.apps.SimpleMusicPlayer.MESSAGE_DATA", -1)) {
                        case Defines.CALLBACK_MEDIA_ON_PREPARED:
                            updatePlayPauseButton();
                            return;
                        case Defines.CALLBACK_MEDIA_ON_ERROR:
                            Toast.makeText(getApplicationContext(),
                                    getApplicationContext().getString(R.string.error_cannot_play_song),
                                    Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        case Defines.CALLBACK_MEDIA_ON_COMPLETION:
                            updateNowPlaying();
                            return;
                        // At the end of the play list, polling stops and the bar returns to 0. The
                        // pager then scrolls to whatever index the service now reports.
                        case Defines.CALLBACK_MEDIA_ON_COMPLETE_PLAY_LIST:
                            updatePlayPauseButton();
                            stopSeekUpdates();
                            seekBar.setProgress(0);
                            scrollToCurrentSong();
                            return;
                        case Defines.CALLBACK_MEDIA_ON_PLAY:
                            startSeekUpdates();
                            updatePlayPauseButton();
                            // updatePlayPauseButton runs before the flag is cleared. After a
                            // swipe-queued song, it therefore returns early here, and the image
                            // changes on a later update.
                            suppressButtonUpdate = false;
                            scrollToCurrentSong();
                            return;
                        case Defines.CALLBACK_MEDIA_ON_PAUSE:
                            stopSeekUpdates();
                            updatePlayPauseButton();
                            return;
                        case Defines.CALLBACK_MEDIA_ON_SYNCUI:
                            loadSongs();
                            updatePlayPauseButton();
                            return;
                        case Defines.CALLBACK_MEDIA_ON_SONG_MANUALLY_CHANGED:
                            // Handled here only while the service is paused. The labels then show
                            // the new song's length and the bar jumps to match. During playback
                            // the ON_PLAY path restarts polling instead.
                            if (playerService != null && !playerService.isPlaying()) {
                                stopSeekUpdates();
                                updateTimeLabels(false, true);
                                updateNowPlaying();
                                scrollToCurrentSong();
                            }
                            break;
                        case Defines.CALLBACK_MEDIA_ON_PLAYLIST_CHANGED:
                            break;
                        default:
                            return;
                    }
                    // data 9 and 10 also refresh the now-playing info
                    updateNowPlaying();
                    break;
                default:
                    break;
            }
        }
    };
    public static boolean permissionDialogShown = false;

    /**
     * Builds a fresh adapter over the current songs list on every call, so it must run again
     * whenever the list or its order changes. pageIndex is synced to currentPosition first, so the
     * onPageSelected fired by the final setCurrentItem(i) does not count as a change when i equals
     * currentPosition.
     */
    private void setupCarrousel(View view, int i) {
        if (view == null) {
            return;
        }
        pagerAdapter = new CarrouselAdapter(getSupportFragmentManager(), songs);
        pageIndex = currentPosition;
        carrouselPager = (ViewPager) view.findViewById(R.id.carrousel_pager);
        carrouselPager.setAdapter(pagerAdapter);
        carrouselPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Per-pager state: dragging records that the user started a drag, and pageChanged
            // records that the drag landed on a different page.
            boolean dragging = false;
            boolean pageChanged = false;

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public final void onPageScrollStateChanged(int state) {

                // 1 and 0 are ViewPager's SCROLL_STATE_DRAGGING and SCROLL_STATE_IDLE.
                if (state == 1) {

                    dragging = true;
                }

                // Only a user drag that settles on a new page changes the song. setCurrentItem
                // calls from scrollToCurrentSong never set dragging, so they do not trigger
                // playback. Example: on page 3 the user drags to 4; state 1 sets dragging,
                // onPageSelected(4) sets pageChanged and pageIndex to 4, and the idle state then
                // calls playSongAt(4), or queueSong(4) while playing.
                if (state == 0 && dragging && pageChanged) {
                    if (playerService != null) {
                        boolean wasPlaying = playerService.isPlaying();

                        if (!wasPlaying) {
                            seekBar.setProgress(0);
                        }
                        if (wasPlaying) {
                            suppressButtonUpdate = true;

                            playerService.queueSong(pageIndex);
                        } else {

                            playerService.playSongAt(pageIndex);
                        }
                        updateNowPlaying();
                    }
                }

                // Both flags reset on every idle state, so a drag that springs back to the same
                // page leaves nothing pending.
                if (state == 0) {
                    dragging = false;
                    pageChanged = false;
                }
            }

            @Override
            public final void onPageSelected(int position) {

                pageChanged = (pageIndex != position);
                pageIndex = position;
            }
        });

        carrouselPager.setCurrentItem(i);
    }

    /**
     * Without showSongLength, it shows the live position against the service duration. With
     * showSongLength, it shows currentSong.mDuration as the position and moves the seek bar to match.
     * With moveSeekBar set, the seek bar is also moved to the live ratio.
     */
    private void updateTimeLabels(boolean moveSeekBar, boolean showSongLength) {
        // Without a service, both values stay 0 and both labels show formatTime(0).
        long total = 0;
        long position = 0;

        if (showSongLength) {
            if (playerService != null) {
                total = playerService.duration;
                if (currentSong != null) {
                    position = currentSong.mDuration;
                }
                // The seek bar position comes from BitmapUtils.progressFor over the same pair;
                // when moveSeekBar is also true, it is set again to the same value below.
                int progress = BitmapUtils.progressFor(position, total);
                seekBar.setProgress(progress);
            }
        } else if (playerService != null) {
            position = playerService.getPosition();
            total = playerService.duration;
        }
        totalTimeText.setText(BitmapUtils.formatTime(total));
        currentTimeText.setText(BitmapUtils.formatTime(position));

        if (moveSeekBar) {
            int progress = BitmapUtils.progressFor(position, total);
            seekBar.setProgress(progress);
        }
    }

    /**
     * Compares on-screen rectangles built from getLocationOnScreen and measured sizes.
     * Rect.intersect needs strict overlap, so touching edges don't count. Example: a 100x50 view
     * at (0,0) and one at (100,0) give right 100 and left 100, and 100 < 100 fails, so the result
     * is false. A null view gives false.
     */
    public static boolean viewsIntersect(View v1, View v2) {
        boolean flag = false;
        if (v1 == null || v2 == null) {
            return false;
        }
        int[] i = new int[2];
        int[] j = new int[2];
        v1.getLocationOnScreen(i);
        v2.getLocationOnScreen(j);
        Rect r1 = new Rect(i[0], i[1], i[0] + v1.getMeasuredWidth(), i[1] + v1.getMeasuredHeight());
        Rect r2 = new Rect(j[0], j[1], j[0] + v2.getMeasuredWidth(), j[1] + v2.getMeasuredHeight());
        if (r1.intersect(r2)) {
            flag = true;
        }
        return flag;
    }

    /**
     * Reads the mode from the service rather than trusting repeatMode, and writes it back into the
     * field. A value matching no case leaves the image as it is. Without a service nothing
     * changes.
     */
    final void updateRepeatButton(boolean showToast) {
        if (playerService != null) {
            repeatMode = playerService.getRepeatMode();
            switch (repeatMode) {
                case Defines.PLAYBACK_REPEAT_ALL:
                    repeatButton.setImageResource(R.drawable.button_repeat_all);
                    if (showToast) {
                        Toast.makeText(getApplicationContext(),
                                getApplicationContext().getString(R.string.playmode_repeat_all),
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                case Defines.PLAYBACK_REPEAT_ONE:
                    repeatButton.setImageResource(R.drawable.button_repeat_one);
                    if (showToast) {
                        Toast.makeText(getApplicationContext(),
                                getApplicationContext().getString(R.string.playmode_repeat_one),
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                case Defines.PLAYBACK_REPEAT_OFF:
                    repeatButton.setImageResource(R.drawable.button_repeat_off);
                    if (showToast) {
                        Toast.makeText(getApplicationContext(),
                                getApplicationContext().getString(R.string.playmode_repeat_off),
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
            }
        }
    }

    /**
     * Same pattern as updateRepeatButton: shuffleMode is refreshed from the service, and only the
     * two known modes change the image.
     */
    final void updateShuffleButton(boolean showToast) {
        if (playerService != null) {
            shuffleMode = playerService.getShuffleMode();
            switch (shuffleMode) {
                case Defines.SHUFFLE_ON:
                    shuffleButton.setImageResource(R.drawable.button_shuffle);
                    if (showToast) {
                        Toast.makeText(getApplicationContext(),
                                getApplicationContext().getString(R.string.shuffle_on),
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                case Defines.SHUFFLE_OFF:
                    shuffleButton.setImageResource(R.drawable.button_shuffle_off);
                    if (showToast) {
                        Toast.makeText(getApplicationContext(),
                                getApplicationContext().getString(R.string.shuffle_off),
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
            }
        }
    }

    /**
     * Polling starts only while the service is playing, and the first tick comes 100 ms later
     * rather than immediately.
     */
    final void startSeekUpdates() {
        if (playerService == null || !playerService.isPlaying()) {
            return;
        }
        handler.postDelayed(seekUpdater, 100);
        seekUpdating = true;
    }

    final void stopSeekUpdates() {
        handler.removeCallbacks(seekUpdater);
        seekUpdating = false;
    }

    /**
     * Takes the service's lists, decides whether they must be rebuilt from the media library, and
     * makes sure the service has a current song. It then refreshes the text, the carrousel and the
     * labels. The permission check comes before the rebuild, because a missing grant forces an
     * empty list.
     */
    private void loadSongs() {

        if (playerService != null) {
            songs = PlayerService.getSongs();
            songOrder = PlayerService.getSongOrder();
            boolean placeholder = false;

            // A one-song list whose album is the nomedia string is the placeholder from an earlier
            // load. On API 23 and above it is flagged, so the library is queried again.
            if (songs.size() == 1) {
                Song song = songs.get(0);
                String nomedia = activeInstance.getString(R.string.nomedia);
                if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.M) {
                    if (nomedia.equals(song.mAlbum)) {
                        placeholder = true;
                    }
                }
            }

            boolean permissionGranted = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Gates on the write-storage permission. A denied permission is requested only once until
                // onRequestPermissionsResult clears permissionRequested.
                int writeStorage = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissionGranted = (writeStorage == PackageManager.PERMISSION_GRANTED);
                if (!permissionGranted) {
                    placeholder = true;

                    if (!permissionRequested) {
                        permissionRequested = true;
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Defines.REQUEST_CODE_ASK_PERMISSIONS);
                    }
                }
            }

            // In this branch the service's current song is cleared so that playSongAt(0) below
            // picks a new one from the rebuilt list. Without the permission, the library is not
            // queried and the list is emptied.
            if (songs.size() == 0 || placeholder) {
                playerService.currentSong = null;
                if (permissionGranted) {
                    songs = library.getAllAudioFiles();
                } else {
                    songs.clear();
                }

                // Defines.sIsNoMedia disables every playback, queue and library action
                // while the single placeholder song is listed.
                if (songs.size() == 0) {
                    Defines.sIsNoMedia = true;
                    final Song ph = new Song();
                    String noMedia = activeInstance.getString(R.string.nomedia);
                    ph.mAlbum = noMedia;
                    ph.mArtist = noMedia;
                    ph.mTitle = noMedia;
                    songs.add(ph);
                    if (permissionGranted) {
                        Toast.makeText(getApplicationContext(),
                                getApplicationContext().getString(R.string.nomedia),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getApplicationContext().getString(R.string.permission_denial),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Defines.sIsNoMedia = false;
                }

                // The rebuilt list is handed to the service and read back, so the activity holds
                // the service's own lists from then on.
                playerService.setSongs(songs);
                songs = PlayerService.getSongs();
                songOrder = PlayerService.getSongOrder();

            } else if (songOrder.size() == 0) {
                playerService.rebuildOrder(songs.size());
            }

            // Only when the service has no current song is index 0 chosen through playSongAt;
            // otherwise the service's choice stands.
            if (playerService.currentSong == null) {
                playerService.playSongAt(0);
            }
            currentSong = playerService.currentSong;
            currentPosition = playerService.currentPosition;

            updateNowPlaying();
            if (!playerService.isPlaying()) {
                // The next playPause starts the current song; it is set only when the service is
                // not playing.
                playerService.state = Defines.PLAYER_STATE_WILL_PLAY;
            }
            setupCarrousel(playerView, currentPosition);
        }
        // Runs even without a service and then shows zeros; with a service it shows the current
        // song's length.
        updateTimeLabels(false, true);
    }

    /**
     * Called from onCreate before binding, when only the view refreshes take effect, and from
     * onServiceConnected when pendingUpdate is set. Polling is stopped before restarting so a
     * single seekUpdater stays posted.
     */
    private void refreshFromService() {
        if (playerService != null) {
            songs = PlayerService.getSongs();
            songOrder = PlayerService.getSongOrder();
            currentSong = playerService.currentSong;
            currentPosition = playerService.currentPosition;
            setupCarrousel(playerView, currentPosition);
        }
        updateNowPlaying();
        updatePlayPauseButton();
        stopSeekUpdates();
        startSeekUpdates();
    }

    /**
     * Besides play/pause, it refreshes the repeat and shuffle images without toasts, so one call
     * resyncs all three mode buttons.
     */
    private void updatePlayPauseButton() {
        if (suppressButtonUpdate) {
            return;
        }
        if (playerService != null && playerService.isPlaying()) {
            playPauseButton.setImageResource(R.drawable.button_pause);
        } else {
            playPauseButton.setImageResource(R.drawable.button_play);
        }
        updateRepeatButton(false);
        updateShuffleButton(false);
    }

    /**
     * Updates the text on every call, but reloads artwork only when the song path changes.
     * Placeholders and paths equal to "Unknown" skip the local cover lookup.
     */
    private void updateNowPlaying() {
        if (playerService != null) {
            currentSong = playerService.currentSong;
            if (currentSong != null) {
                titleText.setText(currentSong.mTitle);
                artistText.setText(currentSong.mArtist);
                albumText.setText(currentSong.mAlbum);

                titleText.setSelected(true);
                artistText.setSelected(true);
                albumText.setSelected(true);

                if (!lastPath.equals(currentSong.mSongUrl)) {
                    lastPath = currentSong.mSongUrl;

                    String noMedia = activeInstance.getString(R.string.nomedia);

                    // The default AlbumArtWork stands for the placeholder song and for URLs equal
                    // to "Unknown". Its bitmap goes, together with backgroundLayout, to
                    // AsyncFetchingArtDataBackgroundBitmapAnimated.
                    AlbumArtWork albumArt   = new AlbumArtWork();

                    if (!noMedia.equals(currentSong.mAlbum) && !(currentSong.mSongUrl.equals("Unknown"))) {
                        albumArt = library.getAlbumArtWorkFromAlbumKey(currentSong.mAlbumKey);
                    }
                    new AsyncFetchingArtDataBackgroundBitmapAnimated(this, backgroundLayout).execute(albumArt.GetAlbumArtWorkBitmap(this));
                }
            }
        }
    }

    /**
     * The position is read when called, while the pager is read 100 ms later, so it targets
     * whatever pager setupCarrousel built last. The page listener never sees a drag here, so no
     * playback is started.
     */
    private void scrollToCurrentSong() {
        if (playerService == null) {
            return;
        }
        final int position = playerService.currentPosition;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (carrouselPager != null) {
                    carrouselPager.setCurrentItem(position);
                }
            }
        }, 100);
    }

    /**
     * Starts at -1 and is set from the resources in onCreate. onConfigurationChanged reapplies
     * insets only when the orientation value actually changes.
     */
    int orientation = -1;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation;
            applyWindowInsets(activeInstance);
        }
    }

    /**
     * Applied only on KitKat and above, the same versions for which onCreate sets
     * FLAG_LAYOUT_NO_LIMITS. The content gets the false variant and the drawer the true one.
     */
    private void applyWindowInsets(PlayerActivity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            BitmapUtils.applyInsets(context, contentParent, false);
            BitmapUtils.applyInsets(context, navView, true);
        }
    }

    /**
     * Library items map to sections 0 to 4 (artists, albums, songs, folders, playlists), passed as
     * the PARCEL_TYPE_SECTION extra. They are ignored while sIsNoMedia is set. Settings opens the
     * general preference fragment without headers. Rate-us tries the store app and falls back to
     * the web page when no activity handles the first intent. The drawer is always closed and true
     * is returned.
     */
    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        boolean openLibrary = false;
        int which = 0;

        // The player item only closes the drawer, since this activity is already showing.
        if (id == R.id.nav_player) {
        } else if (id == R.id.nav_artists) {
            openLibrary = true;
            which = 0;
        } else if (id == R.id.nav_albums) {
            openLibrary = true;
            which = 1;
        } else if (id == R.id.nav_songs) {
            openLibrary = true;
            which = 2;
        } else if (id == R.id.nav_folders) {
            openLibrary = true;
            which = 3;
        } else if (id == R.id.nav_playlists) {
            openLibrary = true;
            which = 4;
        } else if (id == R.id.nav_settings) {
            Intent settings = new Intent(activeInstance, SettingsActivity.class);
            settings.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsActivity.GeneralPreferenceFragment.class.getName());
            settings.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
            startActivity(settings);
        } else if (id == R.id.nav_rateus) {
            final String appPackageName = activeInstance.getPackageName();
            try {
                startActivity(new Intent(
                        Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }
        if (openLibrary && !Defines.sIsNoMedia) {
            Intent intent = new Intent(activeInstance, ExLibraryActivity.class);
            intent.putExtra("com.brilelin.apps.SimpleMusicPlayer.PARCEL_TYPE_SECTION", which);
            startActivity(intent);
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Back closes an open drawer first and leaves the activity only when the drawer is already
     * closed.
     */
    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        android.support.v7.app.ActionBarDrawerToggle toggle = new android.support.v7.app.ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // sync the drawer indicator with the current drawer state
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setCheckedItem(R.id.nav_player);

        // Recorded here so the first onConfigurationChanged can tell whether the orientation
        // really changed.
        orientation = getResources().getConfiguration().orientation;

        playerContainer = findViewById(R.id.player_container);
        View contentView = playerContainer;
        handler = new Handler();

        playPauseButton = (ImageButton) contentView.findViewById(R.id.button_play_pause);
        nextButton = (ImageButton) contentView.findViewById(R.id.button_next);
        prevButton = (ImageButton) contentView.findViewById(R.id.button_prev);
        queueButton = (ImageButton) contentView.findViewById(R.id.button_queue);
        repeatButton = (ImageButton) contentView.findViewById(R.id.button_repeat);
        shuffleButton = (ImageButton) contentView.findViewById(R.id.button_shuffle);

        currentTimeText = (TextView) contentView.findViewById(R.id.text_curr_length);
        totalTimeText = (TextView) contentView.findViewById(R.id.text_total_length);

        titleText = (TextView) contentView.findViewById(R.id.titlesong);
        artistText = (TextView) contentView.findViewById(R.id.titleartist);
        albumText = (TextView) contentView.findViewById(R.id.titlealbum);

        utils = new BitmapUtils();

        seekBar = (SeekBar) contentView.findViewById(R.id.seekbar);
        // During a drag, the current-time label follows the bar through BitmapUtils.positionFor,
        // while seeking waits until the touch ends. Polling is stopped when the touch starts so
        // seekUpdater doesn't pull the bar back.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (playerService != null) {
                    int total = playerService.duration;
                    int i= BitmapUtils.positionFor(seekBar.getProgress(), total);
                    currentTimeText.setText(BitmapUtils.formatTime(i));
                }
            }

            @Override
            public final void onStartTrackingTouch(final SeekBar seekBar) {

                stopSeekUpdates();

            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {

                // The service seeks only when the finger lifts; polling restarts afterwards, and
                // startSeekUpdates ignores the call if the service is paused.
                stopSeekUpdates();
                if (playerService != null) {
                    int total = playerService.duration;
                    int i = BitmapUtils.positionFor(seekBar.getProgress(), total);
                    playerService.seekTo(i);
                    startSeekUpdates();
                }
            }
        });
        // SEEK_BAR_MAX is the scale that progressFor and positionFor convert against.
        seekBar.setProgress(0);
        seekBar.setMax(Defines.SEEK_BAR_MAX);

        // No service is bound yet at this point, so these calls show the play image and zero
        // times.
        updatePlayPauseButton();
        updateTimeLabels(false, true);

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                // Every playback and queue control is inert while sIsNoMedia is set or the service
                // is unbound.
                if (!Defines.sIsNoMedia && playerService != null) {
                    playerService.playPause();
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                if (!Defines.sIsNoMedia && playerService != null) {
                    playerService.next();
                }
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                if (Defines.sIsNoMedia || playerService == null) {
                } else {
                    // Past 5000 ms of a playing track, previous restarts the current track;
                    // otherwise it goes to the previous song.
                    if (playerService.isPlaying() && playerService.getPosition() > 5000) {
                        playerService.seekTo(0);
                    } else {
                        playerService.previous();
                        // When previous leaves the service paused, the bar is reset, since no
                        // polling will move it.
                        if (!playerService.isPlaying()) {
                            seekBar.setProgress(0);
                        }
                    }
                }
            }
        });

        queueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                if (!Defines.sIsNoMedia) {
                    Intent intent = new Intent(PlayerActivity.activeInstance, QueueActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Advances the local mode and wraps to 0 after the last value. The mode is saved under the
        // service's preference key and written to the service field. updateRepeatButton then reads
        // it back from the service and shows a toast. Assumes the service is bound.
        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                if (!Defines.sIsNoMedia) {
                    repeatMode = (repeatMode + 1) % Defines.PLAYBACK_REPEAT_COUNT;
                    SharedPreferences.Editor editor = PreferenceManager
                            .getDefaultSharedPreferences(playerService.getApplicationContext()).edit();
                    editor.putInt("com.brilelin.apps.SimpleMusicPlayer.SERVICE_PREFS_PLAYBACK_MODE_KEY", repeatMode);
                    editor.apply();
                    playerService.repeatMode = repeatMode;
                    updateRepeatButton(true);
                }
            }
        });

        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                if (!Defines.sIsNoMedia) {
                    // The new mode goes to the service first; the list is then reordered here, in
                    // the lists shared with the service.
                    shuffleMode = (shuffleMode + 1) % Defines.SHUFFLE_COUNT;
                    playerService.setShuffleMode(shuffleMode);

                    Song song = playerService.currentSong;

                    switch (shuffleMode) {
                        case Defines.SHUFFLE_ON:
                            // The order is shuffled before being applied to songs. When turning
                            // shuffle off, songs are restored from the current, unsorted order
                            // first, and only then is the order sorted.
                            Collections.shuffle(songOrder);
                            BitmapUtils.applyOrder(songs, songOrder, false);
                            break;
                        case Defines.SHUFFLE_OFF:
                            BitmapUtils.applyOrder(songs, songOrder, true);
                            Collections.sort(songOrder);

                            break;
                    }

                    // Finds the song that was current before the reorder by mId and selects its
                    // new index, so the same song stays current. If no id matches, nothing is
                    // selected and the service keeps its old position.
                    for (int i = 0; i < songs.size(); i++) {
                        Song song1 = songs.get(i);
                        if (song1.mId == song.mId) {

                            playerService.playSongAt(i);
                            break;
                        }
                    }
                    // The carrousel is rebuilt because its pages follow list positions, which the
                    // reorder has changed; the new order is then saved by the service.
                    currentPosition = playerService.currentPosition;
                    setupCarrousel(playerView, currentPosition);

                    playerService.savePlayListToFile();

                    updateShuffleButton(true);
                }
            }
        });

        lastPagerPosition = 0;
        playerView = contentView;

        // Each layout pass makes the optional controls visible again before testing overlaps, so a
        // larger layout brings them back. INVISIBLE keeps a view's size, so later checks still see
        // it. Shuffle hides if it overlaps prev, next or play/pause. Repeat overlapping prev hides
        // prev. Overlapping next hides prev and next. Overlapping play/pause also hides repeat.
        contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                repeatButton.setVisibility(View.VISIBLE);
                shuffleButton.setVisibility(View.VISIBLE);
                if (viewsIntersect(shuffleButton, prevButton) ||
                        viewsIntersect(shuffleButton, nextButton) ||
                        viewsIntersect(shuffleButton, playPauseButton)) {
                    shuffleButton.setVisibility(View.INVISIBLE);
                }

                if (viewsIntersect(repeatButton, prevButton)) {
                    prevButton.setVisibility(View.INVISIBLE);
                } else if (viewsIntersect(repeatButton, nextButton)) {
                    prevButton.setVisibility(View.INVISIBLE);
                    nextButton.setVisibility(View.INVISIBLE);
                } else if (viewsIntersect(repeatButton, playPauseButton)) {
                    prevButton.setVisibility(View.INVISIBLE);
                    nextButton.setVisibility(View.INVISIBLE);
                    repeatButton.setVisibility(View.INVISIBLE);
                }

                artistText.setVisibility(View.VISIBLE);
                albumText.setVisibility(View.VISIBLE);
                queueButton.setVisibility(View.VISIBLE);

                // The queue button yields to play/pause. The album line yields to repeat first,
                // and if the artist line still overlaps, both lines go.
                if (viewsIntersect(queueButton, playPauseButton)) {
                    queueButton.setVisibility(View.INVISIBLE);
                }
                if (viewsIntersect(albumText, repeatButton)) {
                    albumText.setVisibility(View.INVISIBLE);
                } else if (viewsIntersect(artistText, repeatButton)) {
                    artistText.setVisibility(View.INVISIBLE);
                    albumText.setVisibility(View.INVISIBLE);
                }

            }
        });

        // playerService is still null here, so this only sets default views; the real state
        // arrives through onServiceConnected.
        refreshFromService();
        getSupportActionBar().setTitle("");

        // Lets the window extend under the system bars, which is why applyWindowInsets pads
        // contentParent and navView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        contentParent = findViewById(R.id.content_player_parent);
        navView = findViewById(R.id.nav_view);
        applyWindowInsets(this);

        activeInstance = this;

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        serviceIntent = new Intent(activeInstance, PlayerService.class);
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);

        // Read after the bind call but before its callback can run, so onServiceConnected sees the
        // final value.
        pendingUpdate = PlayerService.takePendingUpdate(this);
        library = new MediaManager(this);
        activityHelper = new PlayListManager(this);
        backgroundLayout = (LinearLayout) findViewById(R.id.player_background);

        Fragments.InitGetPlayerActivityContext(activeInstance);
    }

    /**
     * Cancels polling and unbinds. Playback is stopped only when the service is idle, so a playing
     * service, started in onStart, keeps running. Exceptions are printed, and super.onDestroy is
     * always called.
     */
    @Override
    protected void onDestroy() {
        try {
            if (seekUpdating) {
                stopSeekUpdates();
            }
            unbindService(serviceConnection);
            if (playerService != null && !playerService.isPlaying()) {
                playerService.stopPlayback(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);

        // Multi-window changes the available area, so the insets are reapplied.
        applyWindowInsets(activeInstance);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Reset for every result, so the next loadSongs may ask again.
        permissionRequested = false;

        switch (requestCode) {
            case Defines.REQUEST_CODE_ASK_PERMISSIONS:
                // An interrupted request gives an empty result array, handled as a refusal. When
                // the permission is granted, the list is cleared so loadSongs treats it as empty
                // and queries the library.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    songs.clear();
                    loadSongs();
                } else {
                    // Static, so at most one explanation dialog is open across instances. Either
                    // button clears it, and setCancelable(false) forces a choice. sIsNoMedia is
                    // set so library and playback actions stay disabled.
                    if (!permissionDialogShown) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.permission_required_title);
                        builder.setMessage(R.string.permission_required_storage_message_plus);
                        builder.setNegativeButton(R.string.permission_required_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                permissionDialogShown = false;
                                dialog.dismiss();
                            }
                        });
                        builder.setPositiveButton(R.string.permission_required_setting, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                permissionDialogShown = false;
                                // Opens this app's details page in system settings as a new task,
                                // where the user can grant the permission by hand.
                                Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                i.setData(uri);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();
                        permissionDialogShown = true;
                        Defines.sIsNoMedia = true;
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Marks the service visible again and refreshes the now-playing text, because broadcasts sent
     * while stopped were not received.
     */
    @Override
    protected void onResume() {
        stopped = false;
        if (playerService != null) {
            playerService.activityVisible = true;
        }
        updateNowPlaying();
        if (navView != null) {
            NavigationView nv = (NavigationView) navView;
            nv.setCheckedItem(R.id.nav_player);
        }
        super.onResume();
    }

    /**
     * Runs before the receiver is registered, and onCreate has already set serviceIntent and
     * activeInstance.
     */
    @Override
    protected void onStart() {
        try {
            // Starts the service as well as binding it, so it outlives unbinding in onDestroy. The
            // receiver is registered here and removed in onStop.
            startService(serviceIntent);
            android.support.v4.content.LocalBroadcastManager.getInstance(activeInstance).registerReceiver(messageReceiver,
                    new IntentFilter("com.brilelin.apps.SimpleMusicPlayer.MESSAGE_FILTER"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        // The receiver is removed here, so the screen gets no broadcasts while stopped and catches
        // up in onResume.
        stopped = true;
        if (playerService != null) {
            playerService.activityVisible = false;
        }
        try {
            android.support.v4.content.LocalBroadcastManager.getInstance(activeInstance).unregisterReceiver(messageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Holds a reference to the list it was given, so size changes made in place show up in
     * getCount. Reordering instead calls for setupCarrousel to build a new adapter.
     */
    public static final class CarrouselAdapter extends android.support.v4.app.FragmentPagerAdapter {

        private android.support.v4.app.FragmentManager fragmentManager;
        private ArrayList<Song> songList;

        /**
         * The fragment manager is kept so getItem can look up fragments already attached.
         */
        public CarrouselAdapter(android.support.v4.app.FragmentManager fm, ArrayList<Song> songs) {
            super(fm);
            fragmentManager = fm;
            songList = songs;
        }

        @Override
        public final android.support.v4.app.Fragment getItem(int position) {
            // reuse a fragment the pager has already attached under its default tag
            String tag = "android:switcher:" + R.id.carrousel_pager + ":" + getItemId(position);
            android.support.v4.app.Fragment frag = fragmentManager.findFragmentByTag(tag);
            // A new CoverFragment is made only when no fragment is attached under that tag.
            return frag == null ? Fragments.CoverFragment.newInstance(songList.get(position)) : frag;
        }

        @Override
        public final int getCount() {
            return songList.size();
        }

        /**
         * One id per song, so after a reorder each page finds the fragment made for its own song.
         */
        @Override
        public long getItemId(int position) {
            return System.identityHashCode(songList.get(position));
        }
    }
}
