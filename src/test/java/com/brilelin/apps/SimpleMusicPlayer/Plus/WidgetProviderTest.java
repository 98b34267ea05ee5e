/*
 * Drives the app widget and the media-button receiver the way the system would, against three
 * songs in the in-memory media store. widgetHost swaps AppWidgetManager's service for a proxy so
 * that a provider-wide update reaches every created widget; the test then reads the shown title,
 * play/pause icon and cover back from the host's views. Service intents that were started are
 * taken from the application's shadow and handed by hand to PlayerService.onStartCommand, followed
 * by a main-looper idle, because Robolectric only records them. PlayerService's static lists and
 * WidgetProvider.appContext are reset before each test.
 */
package com.brilelin.apps.SimpleMusicPlayer.Plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {
	private Application mApp;
	/**
	 * The songs as MediaManager reads them back: "Title 1" to "Title 3" at indices 0 to 2.
	 */
	private ArrayList<Song> mSongs;

	@Before
	public void setUp() {
		MediaStoreFixture.register();
		mApp = RuntimeEnvironment.getApplication();
		for (int i = 1; i <= 3; i++) {
			// Song i gets track i and a duration of i * 1000 ms, so the three songs differ in
			// every field.
			MediaStoreFixture.addSong("/sdcard/Music/song" + i + ".mp3", "Title " + i, "Artist " + i, "Album " + i, i, "2001", i * 1000);
		}
		mSongs = new ArrayList<Song>(new MediaManager(mApp).getAllAudioFiles());
		// statics outlive a test in the same JVM
		PlayerService.getSongs().clear();
		PlayerService.getSongOrder().clear();
		WidgetProvider.appContext = null;
	}

	/** As the system does, hands an update for the whole provider to each of its widgets. */
	private AppWidgetManager widgetHost() throws Exception {
		final AppWidgetManager manager = AppWidgetManager.getInstance(mApp);
		Class<?> service = Class.forName("com.android.internal.appwidget.IAppWidgetService");
		// Replaces the manager's "mService" field through reflection; the proxy answers every call
		// with null.
		ReflectionHelpers.setField(manager, "mService", Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("updateAppWidgetProvider")) {
							// args[0] is the provider and args[1] its views; they are applied to
							// every widget id of that provider, which the shadow renders.
							manager.updateAppWidget(manager.getAppWidgetIds((ComponentName) args[0]), (RemoteViews) args[1]);
						}
						return null;
					}
				}));
		return manager;
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int icon(View widget, int id) {
		// Gives the resource id the drawable was made from, so that icons compare directly with
		// R.drawable ids.
		return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private String title(View widget) {
		return ((TextView) widget.findViewById(R.id.widget_title)).getText().toString();
	}

	/** Clicks a widget button and hands what it started to the service, as the host does. */
	private void click(View widget, int id, String action, PlayerService service) {
		widget.findViewById(id).performClick();
		// getNextStartedService also removes the intent, so each click must start exactly the
		// intent checked here.
		Intent started = shadowOf(mApp).getNextStartedService();
		assertEquals(action, started.getAction());
		// Flags 0 and start id 1, as one delivery from the system would pass them.
		service.onStartCommand(started, 0, 1);
		idle();
	}

	@Test
	public void widgetShowsTheSongAndTheServiceStateAndItsButtonsReachTheService() throws Exception {
		// a song saved by an earlier run, no service running
		ServiceController<PlayerService> earlier = Robolectric.buildService(PlayerService.class).create();
		earlier.get().setPlayListAndPlay(mSongs, 1);
		idle();
		earlier.destroy();
		AppWidgetManager manager = widgetHost();
		int id = shadowOf(manager).createWidget(WidgetProvider.class, R.layout.widget);
		View widget = shadowOf(manager).getViewFor(id);
		assertEquals("Artist 2 - Title 2", title(widget));
		// With no service running, the widget offers play.
		assertEquals(R.drawable.notification_play, icon(widget, R.id.widget_playpause));
		assertTrue(((ImageView) widget.findViewById(R.id.widget_cover)).getDrawable() != null);

		PlayerService service = Robolectric.setupService(PlayerService.class);
		click(widget, R.id.widget_playpause, Defines.WIDGET_ACTION_PLAY_PAUSE_KEY, service);
		// The view is read again after each click so that the checks see the latest update.
		widget = shadowOf(manager).getViewFor(id);
		assertTrue(service.isPlaying());
		assertEquals(R.drawable.notification_pause, icon(widget, R.id.widget_playpause));

		// Next moves from index 1 to 2, and prev below moves back to 1.
		click(widget, R.id.widget_next, Defines.WIDGET_ACTION_NEXT_KEY, service);
		widget = shadowOf(manager).getViewFor(id);
		assertEquals("Artist 3 - Title 3", title(widget));
		click(widget, R.id.widget_prev, Defines.WIDGET_ACTION_PREV_KEY, service);
		widget = shadowOf(manager).getViewFor(id);
		assertEquals("Artist 2 - Title 2", title(widget));
		click(widget, R.id.widget_playpause, Defines.WIDGET_ACTION_PLAY_PAUSE_KEY, service);
		assertFalse(service.isPlaying());

		widget.findViewById(R.id.widget_cover).performClick();
		// A click on the cover opens PlayerActivity.
		assertEquals(PlayerActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
	}

	private void press(int times) {
		// Uses the headset hook, the single button whose press count picks the action.
		press(KeyEvent.KEYCODE_HEADSETHOOK, times);
	}

	private void press(int keyCode, int times) {
		RemoteControlReceiver receiver = new RemoteControlReceiver();
		for (int i = 0; i < times; i++) {
			// Each press is a key-down then a key-up, handed straight to the receiver's onReceive.
			for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
				Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
				intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode));
				receiver.onReceive(mApp, intent);
			}
		}
		// Advances the main looper by 500 ms so that anything the receiver scheduled within that
		// time runs before the started service is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void onePressPlaysOrPausesTwoSkipForwardThreeSkipBackMoreDoNothing() {
		PlayerService service = Robolectric.setupService(PlayerService.class);
		service.setPlayListAndPlay(mSongs, 1);
		idle();
		String[] actions = {Defines.MEDIA_BUTTON_ACTION_PLAY_PAUSE_KEY, Defines.MEDIA_BUTTON_ACTION_NEXT_KEY,
				Defines.MEDIA_BUTTON_ACTION_PREV_KEY};
		// Traced from index 1 while playing: one press pauses at 1, two presses go to 2, three go
		// back to 1; playback stays paused throughout.
		int[] positions = {1, 2, 1};
		for (int presses = 1; presses <= 3; presses++) {
			press(presses);
			Intent started = shadowOf(mApp).getNextStartedService();
			assertEquals(actions[presses - 1], started.getAction());
			service.onStartCommand(started, 0, 1);
			idle();
			assertFalse(service.isPlaying());
			assertEquals(positions[presses - 1], service.currentPosition);
		}

		// Four presses start no service at all.
		press(4);
		assertNull(shadowOf(mApp).getNextStartedService());
	}

	/** Presses a dedicated media key once and hands the service what the receiver starts. */
	private void pressKey(int keyCode, PlayerService service) {
		press(keyCode, 1);
		service.onStartCommand(shadowOf(mApp).getNextStartedService(), 0, 1);
		idle();
	}

	@Test
	public void dedicatedKeysDoWhatTheySayOnEachPress() {
		PlayerService service = Robolectric.setupService(PlayerService.class);
		// Starts at index 0, so two nexts reach 2 and one previous returns to 1.
		service.setPlayListAndPlay(mSongs, 0);
		idle();

		pressKey(KeyEvent.KEYCODE_MEDIA_NEXT, service);
		pressKey(KeyEvent.KEYCODE_MEDIA_NEXT, service);
		assertEquals(2, service.currentPosition);
		pressKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS, service);
		assertEquals(1, service.currentPosition);
		// play and pause leave the state they ask for as it is
		for (int key : new int[]{KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PLAY}) {
			pressKey(key, service);
			assertEquals(key == KeyEvent.KEYCODE_MEDIA_PLAY, service.isPlaying());
		}
		pressKey(KeyEvent.KEYCODE_MEDIA_STOP, service);
		assertFalse(service.isPlaying());
		// The stop press started only the one intent that pressKey already consumed.
		assertNull(shadowOf(mApp).getNextStartedService());
	}
}
