/*
 * Tests the player activity against three chapters written to a temporary folder before each test,
 * driving it as the lists would: an intent with a "position" extra. open builds the activity,
 * keeps its controller for tearDown, and creates the surface through PlayerHost. play advances the
 * main clock and then settles, so clips progress and complete without real time passing. The tests
 * cover the header and toolbar texts, clip and chapter navigation by buttons and swipes, pause and
 * resume, the full-screen preference, completion across chapters, reloading after errors, a
 * chapter list that arrives late, a missing start.xml, and the volume slider.
 */
package com.velvinor.players.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velvinor.ctslib.R;
import com.velvinor.health.AppHost;
import com.velvinor.players.model.AppResource;
import com.velvinor.players.model.VideoListModel;
import com.velvinor.players.persistence.AppSharedPreferences;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/**
 * The player as the lists open it, on local content (AppResource.FileLocationPrefix "file://"):
 * chapter 1 has clips a and b, chapter 2 has c, d and e, chapter 3 has f.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayerHost.Clock.class, PlayerHost.Surface.class})
public class PlayerVideoPlayerActivityTest {

	// Each test gets a new root, so deleting a file in one test has no effect on another.
	@Rule
	public TemporaryFolder content = new TemporaryFolder();

	// Made anew in setUp, after the chapters, so the ShadowMediaPlayer provider and create
	// listener belong to this test.
	private PlayerHost host;
	// Every activity opened in a test; entries are removed when a test tears one down itself.
	private final List<ActivityController<VideoPlayerActivity>> controllers = new ArrayList<>();

	@Before
	public void setUp() throws IOException {
		// All these statics are shared by the whole JVM, so each test sets them again rather than
		// relying on earlier values.
		AppResource.FileLocationPrefix = AppResource.FILE_LOAD_PREFIX_LOCAL;
		AppResource.FileLocation = content.getRoot().getPath();
		AppResource.isProtected = false;
		// Kept true for every test, since the completion test depends on the player moving on by
		// itself.
		AppResource.MediaPlayerAutoNextFrame = true;
		AppResource.appTitle = "Health";
		AppResource.videoList = new ArrayList<>();
		// Order matters: chapters take list positions 0, 1 and 2, which are the positions passed
		// to open.
		chapter("Eating", "ch1", "a", "b");
		chapter("Sleeping", "ch2", "c", "d", "e");
		chapter("Moving", "ch3", "f");
		host = new PlayerHost();
	}

	@After
	public void tearDown() {
		for (ActivityController<VideoPlayerActivity> controller : controllers) {
			// Each activity goes through pause, stop and destroy so none stays alive into the next
			// test.
			controller.pause().stop().destroy();
		}
	}

	// For example, chapter("Sleeping", "ch2", "c", "d", "e") writes c.mp4, d.mp4 and e.mp4 (each
	// holding its own letter), writes a start.xml numbering them FileNo 1 to 3 in that order, and
	// appends a model labelled Sleeping with folder "ch2/".
	private void chapter(String label, String folder, String... clips) throws IOException {
		File dir = content.newFolder(folder);
		StringBuilder xml = new StringBuilder("<Screens>");
		for (int i = 0; i < clips.length; i++) {
			Files.write(new File(dir, clips[i] + ".mp4").toPath(), clips[i].getBytes());
			xml.append("<Screen><FileNo>").append(i + 1).append("</FileNo><ScreenFile>")
					.append(clips[i]).append(".mp4</ScreenFile></Screen>");
		}
		Files.write(new File(dir, "start.xml").toPath(), (xml + "</Screens>").getBytes());
		VideoListModel model = new VideoListModel();
		model.setLabel(label);
		// The folder keeps its trailing slash, just as in the protected-player test.
		model.setFolder(folder + "/");
		AppResource.videoList.add(model);
	}

	/** Opens the player as the lists do, and gives it its surface. */
	private VideoPlayerActivity open(int position) {
		ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(
				VideoPlayerActivity.class, new Intent().putExtra("position", position)).setup();
		controllers.add(controller);
		// The surface is created last, and it also settles, so the first clip is already playing
		// when open returns.
		host.createSurface(controller.get());
		return controller.get();
	}

	private void play(long millis) {
		// Advancing the main clock advances the shadow player's position by the same amount while
		// it is STARTED.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		host.settle();
	}

	private ShadowMediaPlayer player() {
		return host.player();
	}

	private int position() {
		// Position of the newest MediaPlayer, in milliseconds.
		return host.players.get(host.players.size() - 1).getCurrentPosition();
	}

	private String clip() {
		// Only the file name is kept, so "/tmp/junit1/ch2/c.mp4" becomes "c.mp4"; it is null
		// before any clip is set.
		return host.clip() == null ? null : new File(host.clip()).getName();
	}

	private static String text(VideoPlayerActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int shown(VideoPlayerActivity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	private static void click(VideoPlayerActivity activity, int id) {
		activity.findViewById(id).performClick();
	}

	@Test
	public void opensTheChosenChapterAndPlaysItsFirstClip() {
		// Position 1 is Sleeping, the second of three chapters, and its first clip is c.
		VideoPlayerActivity activity = open(1);
		assertEquals("c.mp4", clip());
		assertEquals(State.STARTED, player().getState());
		// The header is appTitle, then "- ", then the chapter label.
		assertEquals("Health- Sleeping", text(activity, R.id.headerTextView));
		assertEquals("2 of 3", text(activity, R.id.headerVideoTextView));
		// The clip counter is 1-based: first of the three clips c, d and e.
		assertEquals("1 of 3", text(activity, R.id.res_toolbar_clips_txv));
		assertEquals(View.GONE, shown(activity, R.id.progressArea));
	}

	@Test
	public void clipAndChapterButtonsMoveAndUpdateTheToolbar() {
		VideoPlayerActivity activity = open(0);
		// On the first clip of the first chapter there is nothing earlier, so both back buttons
		// are hidden.
		assertEquals(View.INVISIBLE, shown(activity, R.id.res_toolbar_prev_clip_btn));
		assertEquals(View.INVISIBLE, shown(activity, R.id.res_toolbar_prev_resource_btn));
		click(activity, R.id.res_toolbar_next_clip_btn);
		host.settle();
		assertEquals("b.mp4", clip());
		assertEquals(State.STARTED, player().getState());
		// b is the last of chapter 1's two clips, so the next-clip button is hidden below.
		assertEquals("2 of 2", text(activity, R.id.res_toolbar_clips_txv));
		assertEquals(View.VISIBLE, shown(activity, R.id.res_toolbar_prev_clip_btn));
		assertEquals(View.INVISIBLE, shown(activity, R.id.res_toolbar_next_clip_btn));
		click(activity, R.id.res_toolbar_next_resource_btn);
		host.settle();
		// Moving to the next chapter starts at its first clip and resets the counter to 1.
		assertEquals("c.mp4", clip());
		assertEquals("2 of 3", text(activity, R.id.headerVideoTextView));
		assertEquals("Health- Sleeping", text(activity, R.id.headerTextView));
		assertEquals("1 of 3", text(activity, R.id.res_toolbar_clips_txv));
		assertEquals(View.VISIBLE, shown(activity, R.id.res_toolbar_prev_resource_btn));
		click(activity, R.id.res_toolbar_next_clip_btn);
		// Two clicks and a single settle: the player ends back on c, the chapter's first clip.
		click(activity, R.id.res_toolbar_prev_clip_btn);
		host.settle();
		assertEquals("c.mp4", clip());
		click(activity, R.id.res_toolbar_prev_resource_btn);
		host.settle();
		// Going back a chapter starts chapter 1 at its first clip a, not at b, the clip last shown
		// there.
		assertEquals("a.mp4", clip());
		assertEquals(State.STARTED, player().getState());
		assertEquals("1 of 3", text(activity, R.id.headerVideoTextView));
	}

	@Test
	public void playPauseKeepsThePosition() {
		VideoPlayerActivity activity = open(0);
		// Plays one second of clip a, well short of its 3000 ms end.
		play(1000);
		click(activity, R.id.res_toolbar_play_pause_btn);
		assertEquals(State.PAUSED, player().getState());
		int paused = position();
		// At least 1000 because the clock moved 1000 ms while the clip was STARTED.
		assertTrue(paused >= 1000);
		play(1500);
		// While PAUSED, 1500 more ms of clock time leave the position unchanged.
		assertEquals(paused, position());
		click(activity, R.id.res_toolbar_play_pause_btn);
		assertEquals(State.STARTED, player().getState());
		// Resuming continues from where it paused; less than 100 ms of slack is allowed.
		assertTrue(position() >= paused && position() < paused + 100);
		assertEquals("a.mp4", clip());
	}

	@Test
	public void fullScreenHidesTheTopBarAndIsRememberedForTheNextStart() {
		VideoPlayerActivity activity = open(0);
		assertEquals(View.VISIBLE, shown(activity, R.id.topBar));
		click(activity, R.id.res_toolbar_full_screen_btn);
		assertEquals(View.GONE, shown(activity, R.id.topBar));
		// Removed from the list before being destroyed, so tearDown does not destroy it a second
		// time.
		controllers.remove(0).pause().stop().destroy();
		activity = open(0);
		assertEquals(State.STARTED, player().getState());
		// The new activity reads the stored preference, so it opens with the top bar already
		// hidden.
		assertEquals(View.GONE, shown(activity, R.id.topBar));
		click(activity, R.id.res_toolbar_full_screen_btn);
		assertEquals(View.VISIBLE, shown(activity, R.id.topBar));
		// Leaving full screen stores "normal" in the player preference.
		assertEquals("normal", AppSharedPreferences.getPlayerPref(activity));
	}

	@Test
	public void completionPlaysOnAndStopsAfterTheLastClipOfTheLastChapter() {
		// Starts at c, so completions run through d and e and then cross into chapter 3.
		VideoPlayerActivity activity = open(1);
		for (String next : new String[] {"d.mp4", "e.mp4", "f.mp4"}) {
			// Exactly one clip length each time, so every pass completes one clip and the next one
			// starts.
			play(PlayerHost.CLIP_MS);
			assertEquals(next, clip());
			assertEquals(State.STARTED, player().getState());
		}
		// Reaching f moved the player to chapter 3 of 3.
		assertEquals("3 of 3", text(activity, R.id.headerVideoTextView));
		play(PlayerHost.CLIP_MS);
		assertEquals("f.mp4", clip());
		// f is the last clip of the last chapter, so completion leaves the player in
		// PLAYBACK_COMPLETED and nothing more is loaded.
		assertEquals(State.PLAYBACK_COMPLETED, player().getState());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.res_toolbar_main_layout).getVisibility());
	}

	// Synthetic drag at height 200 over 40 ms: down at fromX, a move at the midpoint, up at toX.
	private static void swipe(VideoPlayerActivity activity, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	@Test
	public void swipesMoveLikeTheButtons() {
		VideoPlayerActivity activity = open(0);
		// 250 to 50 moves leftward, which acts like the next-clip button: a to b.
		swipe(activity, 250, 50);
		host.settle();
		assertEquals("b.mp4", clip());
		swipe(activity, 250, 50);
		host.settle();
		// From b, the last clip of chapter 1, a further left swipe goes on to chapter 2's first
		// clip.
		assertEquals("c.mp4", clip());
		assertEquals("2 of 3", text(activity, R.id.headerVideoTextView));
		swipe(activity, 50, 250);
		host.settle();
		// A rightward swipe from c, the first clip of chapter 2, goes back a chapter and starts at
		// a, as the back-chapter button does.
		assertEquals("a.mp4", clip());
		assertEquals(State.STARTED, player().getState());
	}

	@Test
	public void aClipErrorLoadsTheClipAgain() {
		VideoPlayerActivity activity = open(0);
		// Only the next load of b stalls, so b stays in PREPARING after the click.
		host.stalled.add("b.mp4");
		click(activity, R.id.res_toolbar_next_clip_btn);
		host.settle();
		assertEquals(State.PREPARING, player().getState());
		// The error arrives while b is PREPARING; the player reloads it, and since the stall entry
		// was used up this load prepares.
		player().invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		host.settle();
		assertEquals("b.mp4", clip());
		assertEquals(State.STARTED, player().getState());
	}

	@Test
	public void aClipThatKeepsFailingIsLoadedAgainOnlyOnce() {
		VideoPlayerActivity activity = open(0);
		host.stalled.add("b.mp4");
		click(activity, R.id.res_toolbar_next_clip_btn);
		host.settle();
		// Queued again after the first load used up the entry, so the reload after the first error
		// stalls too.
		host.stalled.add("b.mp4");
		player().invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		host.settle();
		// The first error led to one reload, which is now stalled in PREPARING.
		assertEquals(State.PREPARING, player().getState());
		player().invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		host.settle();
		// A second error on the same clip is not retried and the player stays in ERROR.
		assertEquals(State.ERROR, player().getState());
	}

	@Test
	public void aChapterListThatComesLateOverTheNetworkIsPlayed() throws Exception {
		// The chapter list is now fetched over HTTP with the local URL type, not read straight
		// from disk.
		AppResource.FileLocationPrefix = AppResource.FILE_LOAD_PREFIX_HTTP;
		AppResource.UrlTYPE = AppResource.URL_TYPE_LOCAL;
		AtomicInteger started = new AtomicInteger();
		// The gate is still closed while open(1) runs, so the player is already up before the list
		// can arrive.
		CountDownLatch gate = AppHost.slowTasks(started);
		VideoPlayerActivity activity = open(1);
		gate.countDown();
		// Waits until the newest player has been given a clip, which can only happen after the
		// gate opens.
		AppHost.idleUntil(() -> host.clip() != null);
		host.settle();
		assertEquals("c.mp4", clip());
		assertEquals("1 of 3", text(activity, R.id.res_toolbar_clips_txv));
	}

	@Test
	public void aChapterWithOneClipOrNoStartXml() throws IOException {
		// Position 2 is Moving, the last chapter, holding only clip f.
		VideoPlayerActivity activity = open(2);
		assertEquals("1 of 1", text(activity, R.id.res_toolbar_clips_txv));
		assertEquals(View.INVISIBLE, shown(activity, R.id.res_toolbar_prev_clip_btn));
		assertEquals(View.INVISIBLE, shown(activity, R.id.res_toolbar_next_clip_btn));
		// There is no chapter after Moving, so the next-chapter button is hidden too.
		assertEquals(View.INVISIBLE, shown(activity, R.id.res_toolbar_next_resource_btn));
		// Without its start.xml, Sleeping has no clip list to load.
		Files.delete(new File(content.getRoot(), "ch2/start.xml").toPath());
		click(activity, R.id.res_toolbar_prev_resource_btn);
		host.settle();
		// The player is left IDLE without a clip and the progress area stays visible; the activity
		// stays open, unlike a refused list under protection.
		assertEquals(State.IDLE, player().getState());
		assertEquals(View.VISIBLE, shown(activity, R.id.progressArea));
		assertEquals(View.VISIBLE, shown(activity, R.id.res_toolbar_next_resource_btn));
		assertFalse(activity.isFinishing());
		// Moving on from the empty chapter returns to Moving and plays f.
		click(activity, R.id.res_toolbar_next_resource_btn);
		host.settle();
		assertEquals("f.mp4", clip());
		assertEquals(State.STARTED, player().getState());
	}

	@Test
	public void theVolumeSliderFollowsTheVolumeKeys() {
		VideoPlayerActivity activity = open(0);
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		VerticalSeekBar slider = activity.findViewById(R.id.res_toolbar_volume_seekbar);
		// The slider's range is the music stream's range, so progress equals the volume index.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), slider.getMax());
		// the system sets the volume as a volume key goes down; the player reads it as the key goes up
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(0, slider.getProgress());
		// dragging the slider while muted snaps it back; near its top it sets the top volume
		long t = SystemClock.uptimeMillis();
		// Touch near the top of the vertical slider (y=2) while the volume is 0.
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 2, 0));
		assertEquals(0, slider.getProgress());
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		// After the volume is set to 3, a volume-key release makes the slider show 3.
		assertEquals(3, slider.getProgress());
		// A touch at y=0, the very top, sets the stream to its maximum volume.
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 0, 0));
		assertEquals(slider.getMax(), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void noPositionLoadsNothing() {
		// -1 is not a chapter index, so no clip is ever set, and the activity still does not
		// finish.
		VideoPlayerActivity activity = open(-1);
		assertNull(host.clip());
		assertFalse(activity.isFinishing());
	}
}
