/*
 * Drives an app start under Robolectric in steps that a test calls in order. startSplash makes
 * background tasks run inline and shows the splash. handOver advances the main looper's clock past
 * the splash delay and takes the intent the splash started, and open builds the activity named in
 * that intent. slowTasks swaps the inline executor for a gated single thread, and idleUntil then
 * polls the main looper until the awaited result shows. writePng renders an activity's window into
 * a PNG file.
 */
package com.velvinor.health;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The host's part of a start under Robolectric: runs the app's background tasks as they are
 * handed over, lets the splash's delay pass on the main looper, and opens the activity that a
 * screen started.
 */
public class AppHost {

	/** Creates and shows the splash (MainActivity). */
	public static MainActivity startSplash() {
		// Must come before buildActivity, so tasks the splash starts during setup run at once on
		// the calling thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Lets the splash delay pass; returns the intent of the screen the splash hands over to. */
	public static Intent handOver(MainActivity splash) {
		// Advances 3000 ms of looper time at once, running every delayed message that falls due
		// within it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		// Returns null when the splash started nothing, and consumes the intent otherwise.
		return shadowOf(splash).getNextStartedActivity();
	}

	/** Opens the activity that the intent names, as the host does for a started activity. */
	public static Activity open(Intent intent) throws ClassNotFoundException {
		// The class is loaded by name, and asSubclass throws ClassCastException if it is not an
		// activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * The app's background tasks on a slow network: they run one after another on a thread of their
	 * own once the returned gate opens (or 5 seconds have passed); started counts those begun.
	 */
	public static CountDownLatch slowTasks(AtomicInteger started) {
		CountDownLatch gate = new CountDownLatch(1);
		// There is one thread, so tasks begin in the order they are handed over: while the gate is
		// shut, the first one blocks and the rest queue behind it.
		ExecutorService thread = Executors.newSingleThreadExecutor();
		ShadowPausedAsyncTask.overrideExecutor(task -> thread.execute(() -> {
			try {
				// The await result is ignored, so after 5 seconds a task runs even if the gate
				// never opened.
				gate.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// Restores the interrupt flag, then goes on to run the task anyway.
				Thread.currentThread().interrupt();
			}
			// Counted just before the task runs, so a count of zero means no task has got past the
			// gate.
			started.incrementAndGet();
			task.run();
		}));
		return gate;
	}

	/** Runs the main looper until the condition holds (at most 5 seconds). */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// 100 rounds of 50 ms make the 5-second bound; if the condition never holds, this returns
		// without failing and leaves the check to the caller.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static void writePng(Activity activity, File file) throws IOException {
		View root = activity.getWindow().getDecorView();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		// Exact measure specs force the window to the display size before it is laid out and
		// drawn.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
