/*
 * The start example: starts the player as its users do, with Robolectric as the host. It does the
 * host's part and no more: registers the media-store stand-in (stubs/mediastore) and fills it with
 * the songs of a list file, grants the storage permission, binds PlayerService and hands it its
 * started intents, describes each song's file to Robolectric's MediaPlayer, launches PlayerActivity,
 * presses play and prints what the player screen then shows.
 *
 * The list file has one song a line: path|title|artist|album|track|year|duration (ms).
 * stubs/start/songs.txt is the default; -Dsongs=FILE names another. Run it alone with
 *   mvn -q test -Dtest=PlayerStart -Dsurefire.failIfNoSpecifiedTests=false -Dsongs=stubs/start/songs.txt
 * (its name does not end in Test, so the normal test run leaves it out).
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.brilelin.apps.SimpleMusicPlayer.Plus.MediaStoreFixture;
import com.brilelin.apps.SimpleMusicPlayer.Plus.PlayerActivity;
import com.brilelin.apps.SimpleMusicPlayer.Plus.PlayerService;
import com.brilelin.apps.SimpleMusicPlayer.Plus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerStart {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MediaStoreFixture.register();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("songs", "stubs/start/songs.txt")), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty()) {
				continue;
			}
			String[] fields = line.split("\\|");
			MediaStoreFixture.addSong(fields[0], fields[1], fields[2], fields[3], Integer.parseInt(fields[4].trim()), fields[5], Integer.parseInt(fields[6].trim()));
		}
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

		PlayerService service = Robolectric.setupService(PlayerService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
				service.onBind(new Intent(app, PlayerService.class)));
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
		handStartedIntents(app, service);

		player.findViewById(R.id.button_play_pause).performClick();
		handStartedIntents(app, service);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		System.out.println("Title:  " + text(player, R.id.titlesong));
		System.out.println("Artist: " + text(player, R.id.titleartist));
		System.out.println("Album:  " + text(player, R.id.titlealbum));
		System.out.println("Time:   " + text(player, R.id.text_curr_length) + " / " + text(player, R.id.text_total_length));
		System.out.println("Queued: " + ((ViewPager) player.findViewById(R.id.carrousel_pager)).getAdapter().getCount() + " songs");
	}

	private static void handStartedIntents(Application app, PlayerService service) {
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			service.onStartCommand(started, 0, 1);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(PlayerActivity player, int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}
}
