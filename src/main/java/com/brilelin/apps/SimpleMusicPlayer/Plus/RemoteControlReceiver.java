/*
 * Turns hardware media-button broadcasts into action intents started on PlayerService. Dedicated
 * play, pause, stop, next and previous keys send their command on key-down. The headset hook and
 * play/pause keys are counted over a 500 ms window instead: the first press schedules a check, and
 * any further presses only raise the shared counter. Each handled key, whether down or up, aborts
 * an ordered broadcast.
 */
package com.brilelin.apps.SimpleMusicPlayer.Plus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;

public class RemoteControlReceiver extends BroadcastReceiver {
	/**
	 * Static so the count lasts across onReceive calls, which may run on different receiver
	 * instances.
	 */
	private static int pressCount = 0;
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		final String intentAction = intent.getAction();
		if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction))
			return;
		
		final KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		if (event == null)
			return;
		
		int keycode = event.getKeyCode();
		int action = event.getAction();
		
		String command = null;
		// Keys not listed leave command null, and the broadcast is then ignored without being
		// aborted.
		switch (keycode) {
			case KeyEvent.KEYCODE_MEDIA_PLAY:
				command = Defines.MEDIA_BUTTON_ACTION_PLAY_KEY;
			break;
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				command = Defines.MEDIA_BUTTON_ACTION_PAUSE_KEY;
			break;
			case KeyEvent.KEYCODE_MEDIA_STOP:
				command = Defines.MEDIA_BUTTON_ACTION_STOP_KEY;
			break;
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				command = Defines.MEDIA_BUTTON_ACTION_PLAY_PAUSE_KEY;
			break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				command = Defines.MEDIA_BUTTON_ACTION_NEXT_KEY;
			break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				command = Defines.MEDIA_BUTTON_ACTION_PREV_KEY;
			break;
		}
		
		if (command != null) {
			if (action == KeyEvent.ACTION_DOWN && !command.equals(Defines.MEDIA_BUTTON_ACTION_PLAY_PAUSE_KEY)) {
				// A dedicated key sends its own command at once; only the play/pause and headset
				// keys count presses.
				Intent i = new Intent(context, PlayerService.class);
				i.setAction(command);
				context.startService(i);
			} else if (action == KeyEvent.ACTION_DOWN) {
				pressCount++;
				
				// Presses within the delay are counted: one toggles playback, two skip forward, three skip back
				final Handler handler = new Handler();
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						if (pressCount == 1) {
							Intent i = new Intent(context, PlayerService.class);
							i.setAction(Defines.MEDIA_BUTTON_ACTION_PLAY_PAUSE_KEY);
							context.startService(i);
						}
						if (pressCount == 2) {
							Intent i = new Intent(context, PlayerService.class);
							i.setAction(Defines.MEDIA_BUTTON_ACTION_NEXT_KEY);
							context.startService(i);
						}
						if (pressCount == 3) {
							Intent i = new Intent(context, PlayerService.class);
							i.setAction(Defines.MEDIA_BUTTON_ACTION_PREV_KEY);
							context.startService(i);
						}
						pressCount = 0;
					}
				};
			
				// Only the first press schedules the check, and later presses within 500 ms only
				// increment the count. At the check, one press toggles, two skip next, three skip
				// previous, four or more do nothing, and the count is always reset to 0.
				if (pressCount == 1) handler.postDelayed(runnable, 500L);
			}
			// Applies to key-up events as well, so other receivers of an ordered broadcast do not
			// see a key handled here.
			if (isOrderedBroadcast())
				abortBroadcast();
		}
	}
}
