/*
 * Runs the app end to end under Robolectric. It starts HostsProxy to serve content, opens the list
 * screen through AppHost's splash and hand-over steps, and taps the first chapter. It then opens
 * the player from the intent that tap recorded and creates its surface. Each loop pass prints the
 * header and clip labels, then advances the main clock by one clip length and settles, so the
 * player moves on by completion alone. When nothing is playing anymore, it writes a screenshot and
 * checks the clip count and the toolbar.
 */
package com.velvinor.players.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.velvinor.ctslib.R;
import com.velvinor.health.AppHost;
import com.velvinor.health.MainActivity;

import example.HostsProxy;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The player's step of the app: from the splash and the video list (the stand-in hosts), a tap
 * on the first chapter opens the player, which plays the clips from the content stand-in on to
 * the end; prints each clip as it plays and writes target/player.png with the toolbar showing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land", shadows = {PlayerHost.Clock.class, PlayerHost.Surface.class})
public class PlayerRunExample {

	@Test
	public void playsTheChapters() throws Exception {
		// Started first and stopped in finally, so the content host is shut down even when an
		// assertion fails.
		HostsProxy hosts = HostsProxy.start();
		try {
			// Built before any screen opens, so every media player the app creates is recorded.
			PlayerHost host = new PlayerHost();
			Activity list = AppHost.open(AppHost.handOver(AppHost.startSplash()));
			HorizontalListView chapters = (HorizontalListView) list.findViewById(R.id.hlistview);
			// A tap on item 0 of the chapter list; the activity it starts is captured below
			// instead of being launched.
			chapters.performItemClick(chapters.getChildAt(0), 0, 0);
			// Intent the list screen asked Robolectric to start; it carries whatever the list put
			// in it for the player.
			Intent intent = shadowOf(list).getNextStartedActivity();
			// the player's background tasks run on the host's threads (its seek-bar poller never ends)
			ShadowPausedAsyncTask.overrideExecutor(null);
			VideoPlayerActivity player = (VideoPlayerActivity) AppHost.open(intent);
			// The player only loads its first clip after its surface exists, so this comes before
			// the loop.
			host.createSurface(player);
			int played = 0;
			// The loop ends at the first settle that leaves the newest player in any state other
			// than STARTED, normally PLAYBACK_COMPLETED after the last clip.
			while (host.player().getState() == ShadowMediaPlayer.State.STARTED) {
				played++;
				System.out.println("Playing " + text(player, R.id.headerTextView) + " ("
						+ text(player, R.id.headerVideoTextView) + "), clip "
						+ text(player, R.id.res_toolbar_clips_txv) + ": " + host.clip());
				// Advancing exactly CLIP_MS plays the current clip, whose duration PlayerHost set
				// to the same value, through to completion.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PlayerHost.CLIP_MS));
				// The next clip's load and size report finish here, so the loop condition sees the
				// new player's state.
				host.settle();
			}
			System.out.println("Stopped: " + host.player().getState() + ", " + played + " clips played");
			AppHost.writePng(player, new File("target/player.png"));
			// played counts the clips seen in STARTED, one per loop pass, across all the chapters
			// played in sequence.
			assertEquals(6, played);
			assertEquals(View.VISIBLE, player.findViewById(R.id.res_toolbar_main_layout).getVisibility());
		} finally {
			hosts.stop();
			// Clears any default uncaught-exception handler left behind by the run, so it does not
			// carry into later tests in the same JVM.
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
	}

	// The id must name a TextView or the cast throws.
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
