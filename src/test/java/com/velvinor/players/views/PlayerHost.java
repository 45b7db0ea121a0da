/*
 * Stands in for the device side of a player under Robolectric. The constructor installs two things
 * on ShadowMediaPlayer: a media-info provider that checks each data source can actually be opened,
 * and a create listener that records every MediaPlayer in players. Tests then drive the activity
 * through createSurface and settle. settle drains AsyncTask.SERIAL_EXECUTOR, idles the main
 * looper, and reports a fixed 640x360 video size once per prepared load. The Clock and Surface
 * shadows make a background thread's sleep take real time and give the SurfaceView a frame equal
 * to the view's size.
 */
package com.velvinor.players.views;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.velvinor.ctslib.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of a player run under Robolectric, where a device would do it: the media player
 * reads each clip and reports its length and video size (or, for a stalled clip, never finishes
 * loading it), the surface is created with a frame, and
 * a background thread's sleep takes real time. Classes using it add
 * {@code @Config(shadows = {PlayerHost.Clock.class, PlayerHost.Surface.class})}.
 */
public class PlayerHost {

	/**
	 * Duration reported for every readable clip; tests advance the main clock by this amount to
	 * play one clip to its end.
	 */
	public static final int CLIP_MS = 3000;

	/** Every media player created since start(), the latest last. */
	public final List<MediaPlayer> players = new ArrayList<>();
	/** Names of clips whose next load never finishes preparing, as on a failing network. */
	public final Set<String> stalled = new HashSet<>();
	/**
	 * MediaInfo of the last load that already had its size reported; compared by reference so each
	 * new load is sized once.
	 */
	private ShadowMediaPlayer.MediaInfo sized;

	/** A clip that can be read (file path or URL) plays for CLIP_MS; one that can't fails to load. */
	public PlayerHost() {
		// The provider runs each time a data source is set, so every new load of a clip gets a
		// fresh MediaInfo object.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			// The shadow's DataSource key holds the path or URL in its dataSource field, read here
			// by reflection.
			String url = ReflectionHelpers.getField(source, "dataSource");
			try {
				(url.startsWith("http") ? new URL(url).openStream() : new FileInputStream(url)).close();
				// remove is true only if the name was queued, and it takes the entry out, so a
				// stall applies to the next load of that clip only; for "/tmp/r/ch1/b.mp4" the
				// name checked is "b.mp4".
				boolean stall = stalled.remove(url.substring(url.lastIndexOf('/') + 1));
				// In ShadowMediaPlayer the second value is the preparation delay: 0 prepares at
				// once, while -1 leaves the player in PREPARING for good.
				return new ShadowMediaPlayer.MediaInfo(CLIP_MS, stall ? -1 : 0);
			} catch (IOException e) {
				// A source that can't be opened gets no media info, which the shadow treats as a
				// failed load.
				return null;
			}
		});
		// Added in creation order, so the last element is always the newest player.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	/**
	 * Shadow of the newest player; with no player created yet, get(-1) throws.
	 */
	public ShadowMediaPlayer player() {
		return shadowOf(players.get(players.size() - 1));
	}

	/** The clip (path or URL) the latest player was given, or null. */
	public String clip() {
		// Before any setDataSource the shadow has no DataSource, so this returns null rather than
		// failing.
		return player().getDataSource() == null ? null : ReflectionHelpers.getField(player().getDataSource(), "dataSource");
	}

	/** The surface of the player's screen is created. */
	public void createSurface(VideoPlayerActivity activity) {
		// The SurfaceView's holder is the one from the Surface shadow below, so the callbacks
		// registered through getHolder are the ones called here.
		SurfaceView view = activity.findViewById(R.id.surface);
		SurfaceHolder holder = view.getHolder();
		// The loop runs over a copy, so a callback that adds or removes callbacks during
		// surfaceCreated does not disturb the iteration.
		for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		// Creating the surface may queue loading work, so it is settled before the caller checks
		// anything.
		settle();
	}

	/** Lets the tasks queued on the serial executor finish, then runs the main looper; a prepared clip gets its video size reported. */
	public void settle() {
		// The executor is serial, so once this empty task has run, every task queued before it has
		// finished too.
		FutureTask<Void> queued = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(queued);
		try {
			// This blocks the test thread, not the main looper, so background work can run while
			// the test waits.
			queued.get();
		} catch (InterruptedException | ExecutionException e) {
			throw new IllegalStateException(e);
		}
		// Results that background tasks posted to the main thread are delivered here.
		shadowOf(Looper.getMainLooper()).idle();
		MediaPlayer player = players.get(players.size() - 1);
		ShadowMediaPlayer shadow = shadowOf(player);
		// A player still PREPARING, or one whose size was already reported, is skipped.
		if (shadow.getState() == ShadowMediaPlayer.State.PREPARED && shadow.getMediaInfo() != sized) {
			sized = shadow.getMediaInfo();
			// The shadow fields are set first so getVideoWidth and getVideoHeight agree with the
			// callback values.
			ReflectionHelpers.setField(shadow, "videoWidth", 640);
			ReflectionHelpers.setField(shadow, "videoHeight", 360);
			// The listener is taken from the MediaPlayer's own field and called directly, as a
			// device would after preparing.
			MediaPlayer.OnVideoSizeChangedListener listener = ReflectionHelpers.getField(player, "mOnVideoSizeChangedListener");
			listener.onVideoSizeChanged(player, 640, 360);
			// Idles again so any work the size callback posted, such as starting playback, runs
			// before settle returns.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A background thread's sleep waits in real time (the seek-bar poller sleeps in a loop). */
	@Implements(SystemClock.class)
	public static class Clock extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long millis) {
			// On the main looper, the paused clock's sleep only advances Robolectric's fake time.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				ShadowPausedSystemClock.sleep(millis);
				return;
			}
			try {
				// Any other thread waits in real time, so a polling loop there does not spin
				// without pausing.
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				// The interrupt flag is restored so the sleeping thread's loop can still see it.
				Thread.currentThread().interrupt();
			}
		}
	}

	/** A surface whose frame is the view's size. */
	@Implements(SurfaceView.class)
	public static class Surface extends ShadowSurfaceView {
		/**
		 * Robolectric injects the SurfaceView this shadow belongs to.
		 */
		@RealObject
		private SurfaceView view;
		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Rect getSurfaceFrame() {
				// The size is read on each call, so the frame is 0x0 until the view has been laid
				// out.
				return new Rect(0, 0, view.getWidth(), view.getHeight());
			}
		};

		/**
		 * Replaces the real getHolder, so the activity registers its callbacks on this same
		 * holder.
		 */
		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return holder;
		}

		/**
		 * Returns the same holder, so createSurface reaches the callbacks the activity registered
		 * through getHolder.
		 */
		@Override
		public FakeSurfaceHolder getFakeSurfaceHolder() {
			return holder;
		}
	}
}
