/*
 * Checks the screens after the splash against lists loaded through HostsProxy. Tapping or clicking
 * a chapter opens VideoPlayerActivity with its position, and the player's next button moves on to
 * the next chapter's first clip. Images and shelf covers load without holding up their screen,
 * only the book image's loader shows a dialog, and help shows a toast. The home shelf leads
 * through details and chapters to the player. setUp starts the proxy and the splash with inline
 * background tasks, so each test first hands over and opens the screen it needs. tearDown stops
 * the proxy and clears the process-wide crash handler.
 */
package com.velvinor.players.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvinor.ctslib.R;
import com.velvinor.health.AppHost;
import com.velvinor.health.MainActivity;
import com.velvinor.players.adapter.BookIconAdapter;
import com.velvinor.players.model.AppResource;
import com.velvinor.players.model.EBookListModel;

import example.HostsProxy;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The screens after the splash, with the lists loaded from the stand-ins; and the player's next
 * chapter button over http.
 */
@RunWith(RobolectricTestRunner.class)
public class AppVideoListScreensTest {

	private HostsProxy hosts;
	/**
	 * Built in setUp; tests either hand it over at once or install slow tasks first.
	 */
	private MainActivity splash;

	@Before
	public void setUp() throws Exception {
		hosts = HostsProxy.start();
		splash = AppHost.startSplash();
	}

	@After
	public void tearDown() {
		hosts.stop();
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	private static Intent next(Activity activity) {
		// Consumes the next started intent, so each call returns a newer intent or null.
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Sends a down and then an up at the same point, 50 ms apart; the pointer does not move, so
	 * the pair reads as a tap and not a scroll.
	 */
	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void tapOnAChapterOpensThePlayerAtItsPosition() throws Exception {
		Activity list = AppHost.open(AppHost.handOver(splash));
		HorizontalListView chapters = (HorizontalListView) list.findViewById(R.id.hlistview);
		View third = chapters.getChildAt(2);
		// Aimed 5 pixels inside the third child's top-left corner, so the touch lands on that
		// child whatever its size.
		tap(chapters, third.getLeft() + 5, third.getTop() + 5);
		Intent player = next(list);
		assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
		// The default of -1 makes a missing extra fail the check; the expected 2 is the zero-based
		// position of the third chapter.
		assertEquals(2, player.getIntExtra("position", -1));
	}

	@Test
	@Config(shadows = {PlayerHost.Clock.class, PlayerHost.Surface.class})
	public void nextChapterWhileAClipPlaysStartsTheNextChaptersFirstClip() throws Exception {
		PlayerHost host = new PlayerHost();
		Activity list = AppHost.open(AppHost.handOver(splash));
		HorizontalListView chapters = (HorizontalListView) list.findViewById(R.id.hlistview);
		// Item 1 is the second chapter, so the next button should lead to chapter three.
		chapters.performItemClick(chapters.getChildAt(1), 1, 0);
		// the player's background tasks run on the host's threads, as they do on a device
		ShadowPausedAsyncTask.overrideExecutor(null);
		ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, next(list)).setup();
		VideoPlayerActivity player = controller.get();
		host.createSurface(player);
		// The clip URL carries a query after the file name, so the check includes the question
		// mark after the path.
		assertTrue(host.clip(), host.clip().contains("/ch02/clip1.mp4?"));
		assertEquals(ShadowMediaPlayer.State.STARTED, host.player().getState());
		player.findViewById(R.id.res_toolbar_next_resource_btn).performClick();
		host.settle();
		assertTrue(host.clip(), host.clip().contains("/ch03/moving1.mp4?"));
		assertEquals(ShadowMediaPlayer.State.STARTED, host.player().getState());
		// Takes the player through pause, stop and destroy before the test ends.
		controller.pause().stop().destroy();
	}

	@Test
	public void theVideoListOpensBeforeItsImagesAreSignedAndLoaded() throws Exception {
		// Handed over first with inline tasks, so the lists are already loaded before slow tasks
		// are installed.
		Intent intent = AppHost.handOver(splash);
		AtomicInteger started = new AtomicInteger();
		// Only the tasks that the opened list starts are gated.
		CountDownLatch gate = AppHost.slowTasks(started);
		Activity list = AppHost.open(intent);
		// The screen exists with no image task begun, so opening it never waits on signing or
		// loading.
		assertEquals(0, started.get());
		gate.countDown();
		ImageView book = (ImageView) list.findViewById(R.id.imagebook);
		ImageView icon = (ImageView) ((HorizontalListView) list.findViewById(R.id.hlistview)).getChildAt(2).findViewById(R.id.iconVideo);
		// idleUntil does not fail on timeout; a missing image shows up below as a failed cast or a
		// NullPointerException.
		AppHost.idleUntil(() -> book.getDrawable() != null && icon.getDrawable() != null);
		assertNotNull(((BitmapDrawable) book.getDrawable()).getBitmap());
		assertNotNull(((BitmapDrawable) icon.getDrawable()).getBitmap());
	}

	@Test
	public void theChapterIconsShowNoDialogs() throws Exception {
		Intent intent = AppHost.handOver(splash);
		// Counted just before opening, so dialogs shown earlier in the test are left out.
		int shown = ShadowDialog.getShownDialogs().size();
		AppHost.open(intent);
		// the book image's loader alone
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void epubShelfRowsDoNotWaitForTheirCovers() throws Exception {
		AtomicInteger started = new AtomicInteger();
		CountDownLatch gate = AppHost.slowTasks(started);
		// Switches the shared static AppStyle to the epub shelf style before the adapter builds
		// its row.
		AppResource.AppStyle = AppResource.APP_STYLE_EPUB;
		EBookListModel book = new EBookListModel();
		book.setFoldername("b201306008");
		book.setBackgroundimage("cover.png");
		// Built with no parent view; getView must return the row at once while its cover is still
		// loading.
		ImageView cover = (ImageView) new BookIconAdapter(splash, Arrays.asList(book)).getView(0, null, null)
				.findViewById(R.id.imgBookIcon);
		// No task has started, so the row came back without waiting.
		assertEquals(0, started.get());
		gate.countDown();
		// The cover can arrive only after the gate opens and its task runs.
		AppHost.idleUntil(() -> cover.getDrawable() != null);
	}

	@Test
	public void helpButtonShowsHelpMissing() throws Exception {
		Activity list = AppHost.open(AppHost.handOver(splash));
		list.findViewById(R.id.btnHelp).performClick();
		assertEquals(list.getString(R.string.helpMissing), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void homeShelfOpensDetailsWhoseIconOpensTheChapterList() throws Exception {
		// Set before the hand-over, as a string, so the splash leads to the home shelf rather than
		// the video list.
		AppResource.homeScreen = "true";
		Activity home = AppHost.open(AppHost.handOver(splash));
		GridView shelf = (GridView) home.findViewById(R.id.grid_view_bookshelf);
		// The shelf holds one book.
		assertEquals(1, shelf.getChildCount());
		shelf.performItemClick(shelf.getChildAt(0), 0, 0);

		Activity details = AppHost.open(next(home));
		assertEquals("Healthy Living", ((TextView) details.findViewById(R.id.bookname)).getText().toString());
		details.findViewById(R.id.iconVideoLarge).performClick();

		Activity chapters = AppHost.open(next(details));
		assertEquals("Eating well", ((TextView) chapters.findViewById(R.id.tvContentName)).getText().toString());
		ListView list = (ListView) chapters.findViewById(R.id.list);
		// Clicking item 1 changes the shown chapter in place, without starting an activity.
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertEquals("Sleeping well", ((TextView) chapters.findViewById(R.id.tvContentName)).getText().toString());
		chapters.findViewById(R.id.iconVideoLarge).performClick();
		Intent player = next(chapters);
		assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
		// The player gets the chosen chapter's zero-based position.
		assertEquals(1, player.getIntExtra("position", -1));
		// The back button finishes the chapters screen.
		chapters.findViewById(R.id.imageback).performClick();
		assertTrue(chapters.isFinishing());
	}
}
