/*
 * Checks the start path. The splash loads its lists through HostsProxy and hands over to the video
 * list, which shows the book and three chapters with images. With slow background tasks, the
 * hand-over waits for the data without blocking the main thread. An uncaught exception opens
 * ErrorActivity, and its close button finishes it. Each test starts and stops its own HostsProxy.
 * tearDown clears the process-wide uncaught exception handler that the app installs, so later
 * tests do not reach it.
 */
package com.velvinor.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvinor.ctslib.R;
import com.velvinor.players.model.AppResource;
import com.velvinor.players.views.ErrorActivity;
import com.velvinor.players.views.HorizontalListView;
import com.velvinor.players.views.VideoListActivityEpub1;

import example.HostsProxy;

import java.security.Permission;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The splash loads the lists from the stand-ins and hands over; a crash shows ErrorActivity. */
@RunWith(RobolectricTestRunner.class)
public class AppMainActivityTest {

	private HostsProxy hosts;

	@Before
	public void setUp() throws Exception {
		hosts = HostsProxy.start();
	}

	@After
	public void tearDown() {
		hosts.stop();
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	@Test
	public void splashLoadsTheListsAndOpensTheVideoList() throws Exception {
		MainActivity splash = AppHost.startSplash();
		Intent next = AppHost.handOver(splash);
		assertEquals(VideoListActivityEpub1.class.getName(), next.getComponent().getClassName());
		// The splash finishes itself once it has handed over.
		assertTrue(splash.isFinishing());

		Activity list = AppHost.open(next);
		assertEquals("Healthy Living", ((TextView) list.findViewById(R.id.bookname)).getText().toString());
		assertEquals("Class 6, Health, 2013-06-08",
				((TextView) list.findViewById(R.id.tvCategoreyValue)).getText().toString());
		HorizontalListView chapters = (HorizontalListView) list.findViewById(R.id.hlistview);
		// The three chapters come from the video list, and the second child is checked for its
		// title and its loaded icon.
		assertEquals(3, chapters.getChildCount());
		assertEquals("Sleeping well", ((TextView) chapters.getChildAt(1).findViewById(R.id.title_video))
				.getText().toString());
		assertNotNull(((ImageView) chapters.getChildAt(1).findViewById(R.id.iconVideo)).getDrawable());
		assertNotNull(((ImageView) list.findViewById(R.id.imagebook)).getDrawable());
	}

	@Test
	public void splashHandsOverWhenItsListsHaveLoadedWithoutWaitingOnTheMainThread() throws Exception {
		AtomicInteger started = new AtomicInteger();
		// Installed before the splash is built, so the tasks the splash starts wait behind the
		// closed gate.
		CountDownLatch gate = AppHost.slowTasks(started);
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The whole splash delay passes with no task begun, and the splash must not hand over
		// before its lists are in.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(0, started.get());
		assertNull(shadowOf(splash).getNextStartedActivity());
		// Opening the gate lets the tasks run on their own thread, while the main looper is
		// polled, not blocked.
		gate.countDown();
		AppHost.idleUntil(() -> splash.isFinishing());
		assertEquals(VideoListActivityEpub1.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// The loaded data ends up in AppResource's static lists.
		assertEquals(3, AppResource.videoList.size());
		assertEquals("Healthy Living", AppResource.eBookList.get(0).getTitle());
	}

	@Test
	public void uncaughtExceptionOpensErrorActivityWhichCloses() throws Exception {
		MainActivity splash = AppHost.startSplash();
		// Turns the process exit the handler attempts into a SecurityException, so the test
		// survives it; only exitVM permissions are refused.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
				if (perm.getName().startsWith("exitVM")) {
					throw new SecurityException("exit");
				}
			}
		});
		try {
			// Calls the app's handler directly on the test thread, as an uncaught crash would.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
					new IllegalStateException("crash"));
			fail("the handler returned without ending the process");
		} catch (SecurityException exit) {
		} finally {
			// Removed in finally, so no later code has its exits refused.
			System.setSecurityManager(null);
		}
		// The handler started ErrorActivity from the splash before it tried to exit.
		Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
		assertEquals(ErrorActivity.class.getName(), next.getComponent().getClassName());
		Activity error = AppHost.open(next);
		error.findViewById(R.id.buttonclose).performClick();
		assertTrue(error.isFinishing());
	}
}
