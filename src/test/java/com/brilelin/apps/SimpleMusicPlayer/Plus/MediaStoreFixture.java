package com.brilelin.apps.SimpleMusicPlayer.Plus;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import mediastore.MediaStoreProvider;

/**
 * Fills the media-store stand-in (stubs/mediastore) for tests, and starts the player on it.
 */
public class MediaStoreFixture {

	/** Registers the stand-in under the authority "media"; call it in @Before, before starting activities. */
	public static void register(){
		// The support LocalBroadcastManager is a static that outlives each test's application:
		// a screen left started by an earlier test would still receive the service's messages.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
	}

	/** Inserts a song as the media scanner would and lets ShadowMediaPlayer play its path; returns its _id. */
	public static long addSong(String path, String title, String artist, String album, int track, String year, int duration){
		ContentValues values = new ContentValues();
		values.put("_data", path);
		values.put("title", title);
		values.put("artist", artist);
		values.put("album", album);
		values.put("track", track);
		values.put("year", year);
		values.put("duration", duration);
		Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
		return ContentUris.parseId(uri);
	}

	/** Does for the player what the system does: the storage permission, the bound service and its started intents; the service is PlayerService.sPlayerService. */
	public static ActivityController<PlayerActivity> startPlayer(boolean granted){
		Application app = RuntimeEnvironment.getApplication();
		if (granted) {
			shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		} else {
			shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		PlayerService service = Robolectric.setupService(PlayerService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
				service.onBind(new Intent(app, PlayerService.class)));
		ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class).setup();
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			service.onStartCommand(started, 0, 1);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}
}
