package com.brilelin.apps.SimpleMusicPlayer.Plus;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;

/**
 * Plays the queue with one MediaPlayer and tells the screens, the widget and the notification what
 * happened. The queue and its order are static and shared: the screens edit them in place and
 * then call savePlayListToFile.
 */
public class PlayerService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioManager.OnAudioFocusChangeListener {
	public static PlayerService sPlayerService = null;
	private static final String sChannelId = "playback";
	private static ArrayList<Song> sSongs = new ArrayList<Song>();
	/**
	 * sSongOrder.get(i) is the place the song now at i had before shuffling.
	 */
	private static ArrayList<Integer> sSongOrder = new ArrayList<Integer>();
	/**
	 * Set when a change is announced while no player screen is visible.
	 */
	private static boolean sPendingUpdate = false;

	public boolean activityVisible = false;
	public int duration = 0;
	public int repeatMode = Defines.PLAYBACK_REPEAT_ALL;
	public Song currentSong = null;
	public int currentPosition = 0;
	/**
	 * One of Defines.PLAYER_STATE_*.
	 */
	public int state = Defines.PLAYER_STATE_IDLE;

	private int mShuffleMode = Defines.SHUFFLE_OFF;
	private MediaPlayer mMediaPlayer;
	private AudioManager mAudioManager;
	private SettingPreferences mSetting;
	private Equalizer mEqualizer;
	private BassBoost mBassBoost;
	private Virtualizer mVirtualizer;
	private PresetReverb mPresetReverb;
	private final IBinder mBinder = new PlayerBinder();

	public class PlayerBinder extends Binder {
		public PlayerService getService() {
			return PlayerService.this;
		}
	}

	public static ArrayList<Song> getSongs() {
		return sSongs;
	}

	public static ArrayList<Integer> getSongOrder() {
		return sSongOrder;
	}

	public static boolean isRunning(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(Defines.SERVICE_PREFS_ISRUNNING_KEY, false);
	}

	public static boolean takePendingUpdate(Context context) {
		boolean pending = sPendingUpdate;
		sPendingUpdate = false;
		return pending;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onCreate() {
		super.onCreate();
		sPlayerService = this;
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.registerMediaButtonEventReceiver(new ComponentName(this, RemoteControlReceiver.class));
		mSetting = new SettingPreferences(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
					new NotificationChannel(sChannelId, getString(R.string.notification_channel), NotificationManager.IMPORTANCE_LOW));
		}

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		repeatMode = pref.getInt(Defines.SERVICE_PREFS_PLAYBACK_MODE_KEY, Defines.PLAYBACK_REPEAT_ALL);
		mShuffleMode = pref.getInt(Defines.SERVICE_PREFS_SHUFFLE_MODE_KEY, Defines.SHUFFLE_OFF);
		currentPosition = pref.getInt(Defines.SERVICE_PREFS_CURRENT_SONG_INDEX_KEY, 0);
		pref.edit().putBoolean(Defines.SERVICE_PREFS_ISRUNNING_KEY, true).apply();

		ArrayList<Song> songs = (ArrayList<Song>) BitmapUtils.loadObject(this, Defines.sPlayListName);
		if (songs != null) {
			setSongs(songs);
			sSongOrder.clear();
			sSongOrder.addAll((ArrayList<Integer>) BitmapUtils.loadObject(this, Defines.sPlayListNameIndex));
		}
		currentSong = (Song) BitmapUtils.loadObject(this, Defines.sCurrentSongName);
		if (currentSong != null) {
			duration = currentSong.mDuration;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * The player screen starts the service without an action and reloads its queue on the sync
	 * message; the widget, the notification and the media buttons send their actions.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		if (action == null) {
			sendResult(Defines.CALLBACK_MEDIA_ON_SYNCUI);
		} else if (currentSong != null) {
			if (action.equals(Defines.WIDGET_ACTION_PLAY_PAUSE_KEY) || action.equals(Defines.NOTIF_ACTION_PAUSE_KEY)
					|| action.equals(Defines.MEDIA_BUTTON_ACTION_PLAY_PAUSE_KEY)) {
				playPause();
			} else if (action.equals(Defines.WIDGET_ACTION_NEXT_KEY) || action.equals(Defines.NOTIF_ACTION_NEXT_KEY)
					|| action.equals(Defines.MEDIA_BUTTON_ACTION_NEXT_KEY)) {
				next();
			} else if (action.equals(Defines.WIDGET_ACTION_PREV_KEY) || action.equals(Defines.NOTIF_ACTION_PREV_KEY)
					|| action.equals(Defines.MEDIA_BUTTON_ACTION_PREV_KEY)) {
				previous();
			} else if ((action.equals(Defines.MEDIA_BUTTON_ACTION_PLAY_KEY) && !isPlaying())
					|| (action.equals(Defines.MEDIA_BUTTON_ACTION_PAUSE_KEY) && isPlaying())) {
				playPause();
			} else if (action.equals(Defines.MEDIA_BUTTON_ACTION_STOP_KEY)) {
				stopPlayback(false);
				announce(Defines.CALLBACK_MEDIA_ON_PAUSE);
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		mMediaPlayer.release();
		mAudioManager.abandonAudioFocus(this);
		mAudioManager.unregisterMediaButtonEventReceiver(new ComponentName(this, RemoteControlReceiver.class));
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(Defines.sNotifId);
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(Defines.SERVICE_PREFS_ISRUNNING_KEY, false).apply();
		sPlayerService = null;
		WidgetProvider.updateWidget(this, currentSong);
		super.onDestroy();
	}

	/**
	 * Keeps its own copy of the list, so the shared lists of MediaManager, which every query
	 * refills, never change the queue. The order starts over unshuffled.
	 */
	public void setSongs(ArrayList<Song> songs) {
		ArrayList<Song> copy = new ArrayList<Song>(songs);
		sSongs.clear();
		sSongs.addAll(copy);
		rebuildOrder(sSongs.size());
	}

	public void rebuildOrder(int count) {
		sSongOrder.clear();
		for (int i = 0; i < count; i++) {
			sSongOrder.add(i);
		}
	}

	public void setPlayListAndPlay(ArrayList<Song> songs, int idx) {
		setSongs(songs);
		setCurrentSongByArrayIdx(idx);
		playCurrentSong();
		savePlayListToFile();
	}

	/**
	 * Moves the current song without touching playback; the index is saved at once.
	 */
	public void setCurrentSongByArrayIdx(int idx) {
		currentPosition = idx;
		currentSong = sSongs.get(idx);
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(Defines.SERVICE_PREFS_CURRENT_SONG_INDEX_KEY, idx).apply();
		BitmapUtils.saveObject(this, Defines.sCurrentSongName, currentSong);
	}

	/**
	 * Saves the queue, its order, the current song and its index, and tells the screens the queue
	 * changed. An order shorter than the queue gets the appended songs' own places; a longer one
	 * starts over from the queue as it stands.
	 */
	public void savePlayListToFile() {
		if (sSongOrder.size() > sSongs.size()) {
			rebuildOrder(sSongs.size());
		}
		while (sSongOrder.size() < sSongs.size()) {
			sSongOrder.add(sSongOrder.size());
		}
		BitmapUtils.saveObject(this, Defines.sPlayListName, sSongs);
		BitmapUtils.saveObject(this, Defines.sPlayListNameIndex, sSongOrder);
		BitmapUtils.saveObject(this, Defines.sCurrentSongName, currentSong);
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(Defines.SERVICE_PREFS_CURRENT_SONG_INDEX_KEY, currentPosition).apply();
		sendResult(Defines.CALLBACK_MEDIA_ON_PLAYLIST_CHANGED);
	}

	/**
	 * Makes song idx current; it plays when playback is on, otherwise it waits for playPause.
	 */
	public void playSongAt(int idx) {
		if (isPlaying()) {
			queueSong(idx);
		} else {
			stopAt(idx);
		}
		announce(Defines.CALLBACK_MEDIA_ON_SONG_MANUALLY_CHANGED);
	}

	/**
	 * Switches to song idx and plays it.
	 */
	public void queueSong(int idx) {
		setCurrentSongByArrayIdx(idx);
		playCurrentSong();
	}

	/**
	 * At the ends of the queue repeat off stops, the other modes go round.
	 */
	public void next() {
		if (currentPosition + 1 < sSongs.size()) {
			playSongAt(currentPosition + 1);
		} else if (repeatMode == Defines.PLAYBACK_REPEAT_OFF) {
			stopAt(0);
			announce(Defines.CALLBACK_MEDIA_ON_COMPLETE_PLAY_LIST);
		} else {
			playSongAt(0);
		}
	}

	public void previous() {
		if (currentPosition > 0) {
			playSongAt(currentPosition - 1);
		} else if (repeatMode == Defines.PLAYBACK_REPEAT_OFF) {
			playSongAt(0);
		} else {
			playSongAt(sSongs.size() - 1);
		}
	}

	public void playPause() {
		if (state == Defines.PLAYER_STATE_PLAY) {
			mMediaPlayer.pause();
			state = Defines.PLAYER_STATE_PAUSE;
			announce(Defines.CALLBACK_MEDIA_ON_PAUSE);
		} else if (state == Defines.PLAYER_STATE_PAUSE) {
			mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			mMediaPlayer.start();
			state = Defines.PLAYER_STATE_PLAY;
			announce(Defines.CALLBACK_MEDIA_ON_PLAY);
		} else {
			playCurrentSong();
		}
	}

	/**
	 * Ends playback; with stopService the service ends too once no screen is bound.
	 */
	public void stopPlayback(boolean stopService) {
		mMediaPlayer.reset();
		state = Defines.PLAYER_STATE_STOP;
		mAudioManager.abandonAudioFocus(this);
		stopForeground(true);
		if (stopService) {
			stopSelf();
		}
	}

	public boolean isPlaying() {
		return state == Defines.PLAYER_STATE_PLAY;
	}

	public int getPosition() {
		return mMediaPlayer.getCurrentPosition();
	}

	/**
	 * Only a prepared song can seek; the screens get a progress tick either way.
	 */
	public void seekTo(int position) {
		if (state == Defines.PLAYER_STATE_PLAY || state == Defines.PLAYER_STATE_PAUSE) {
			mMediaPlayer.seekTo(position);
		}
		Intent intent = new Intent(Defines.MESAGE_FILTER);
		intent.putExtra(Defines.MESAGE_COMMAND, Defines.MESAGE_COMMAND_UPDATE_PROGRESS);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	public int getRepeatMode() {
		return repeatMode;
	}

	public int getShuffleMode() {
		return mShuffleMode;
	}

	/**
	 * Only keeps the mode; the player screen permutes the queue through getSongOrder.
	 */
	public void setShuffleMode(int mode) {
		mShuffleMode = mode;
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(Defines.SERVICE_PREFS_SHUFFLE_MODE_KEY, mode).apply();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		duration = mp.getDuration();
		applyEffects();
		mp.start();
		state = Defines.PLAYER_STATE_PLAY;
		sendResult(Defines.CALLBACK_MEDIA_ON_PREPARED);
		announce(Defines.CALLBACK_MEDIA_ON_PLAY);
	}

	/**
	 * Repeat one plays the song again, repeat all goes round, repeat off stops after the last song
	 * on the first one.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		sendResult(Defines.CALLBACK_MEDIA_ON_COMPLETION);
		if (repeatMode == Defines.PLAYBACK_REPEAT_ONE) {
			queueSong(currentPosition);
		} else if (currentPosition + 1 < sSongs.size()) {
			queueSong(currentPosition + 1);
		} else if (repeatMode == Defines.PLAYBACK_REPEAT_ALL) {
			queueSong(0);
		} else {
			stopAt(0);
			announce(Defines.CALLBACK_MEDIA_ON_COMPLETE_PLAY_LIST);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mMediaPlayer.reset();
		state = Defines.PLAYER_STATE_STOP;
		announce(Defines.CALLBACK_MEDIA_ON_ERROR);
		return true;
	}

	/**
	 * Every loss of focus, short or long, has a negative code.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		if (focusChange < 0 && isPlaying()) {
			playPause();
		}
	}

	private void playCurrentSong() {
		mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		mMediaPlayer.reset();
		duration = currentSong.mDuration;
		state = Defines.PLAYER_STATE_PREPARE;
		try {
			mMediaPlayer.setDataSource(currentSong.mSongUrl);
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	private void stopAt(int idx) {
		setCurrentSongByArrayIdx(idx);
		mMediaPlayer.reset();
		duration = currentSong.mDuration;
		state = Defines.PLAYER_STATE_STOP;
	}

	private void applyEffects() {
		int session = mMediaPlayer.getAudioSessionId();
		mSetting.LoadSetting();
		if (mSetting.mIsEqualizerOn && mEqualizer == null) {
			mEqualizer = new Equalizer(0, session);
		}
		if (mEqualizer != null) {
			mSetting.LoadEqualizerSetting(mEqualizer);
			mEqualizer.setEnabled(mSetting.mIsEqualizerOn);
		}
		if (mSetting.mIsBassBoostOn && mBassBoost == null) {
			mBassBoost = new BassBoost(0, session);
		}
		if (mBassBoost != null) {
			mSetting.LoadBassBoosterSetting(mBassBoost);
			mBassBoost.setEnabled(mSetting.mIsBassBoostOn);
		}
		if (mSetting.mIsVirtualizerOn && mVirtualizer == null) {
			mVirtualizer = new Virtualizer(0, session);
		}
		if (mVirtualizer != null) {
			mSetting.LoadVirtualizerSetting(mVirtualizer);
			mVirtualizer.setEnabled(mSetting.mIsVirtualizerOn);
		}
		if (mSetting.mIsPresetReverbOn && mPresetReverb == null) {
			mPresetReverb = new PresetReverb(0, session);
		}
		if (mPresetReverb != null) {
			mSetting.LoadPresetReverbSetting(mPresetReverb);
			mPresetReverb.setEnabled(mSetting.mIsPresetReverbOn);
		}
	}

	/**
	 * Tells the screens, and brings the notification and the widget up to date.
	 */
	private void announce(int callback) {
		sendResult(callback);
		Notification notification = buildNotification();
		if (isPlaying()) {
			startForeground(Defines.sNotifId, notification);
		} else {
			stopForeground(false);
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(Defines.sNotifId, notification);
		}
		WidgetProvider.updateWidget(this, currentSong);
	}

	private Notification buildNotification() {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, sChannelId);
		builder.setSmallIcon(R.drawable.notification_play);
		builder.setContentTitle(currentSong.mTitle);
		builder.setContentText(currentSong.mArtist);
		builder.setOngoing(isPlaying());
		builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, PlayerActivity.class), 0));
		builder.addAction(R.drawable.button_prev, getString(R.string.player_prev), actionIntent(Defines.NOTIF_ACTION_PREV_KEY));
		builder.addAction(isPlaying() ? R.drawable.button_pause : R.drawable.button_play, getString(R.string.player_play_pause),
				actionIntent(Defines.NOTIF_ACTION_PAUSE_KEY));
		builder.addAction(R.drawable.button_next, getString(R.string.player_next), actionIntent(Defines.NOTIF_ACTION_NEXT_KEY));
		return builder.build();
	}

	private PendingIntent actionIntent(String action) {
		Intent intent = new Intent(this, PlayerService.class);
		intent.setAction(action);
		return PendingIntent.getService(this, 0, intent, 0);
	}

	private void sendResult(int callback) {
		if (!activityVisible) {
			sPendingUpdate = true;
		}
		Intent intent = new Intent(Defines.MESAGE_FILTER);
		intent.putExtra(Defines.MESAGE_COMMAND, Defines.MESAGE_COMMAND_SEND_RESULT);
		intent.putExtra(Defines.MESAGE_DATA, callback);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
}
