/*
 * Runs a full start at a 960x600 dp landscape size with native graphics, so the PNG files show
 * real rendering. It starts HostsProxy, then shows and captures the splash and lets it hand over.
 * It opens the next screen, prints the book name and each chapter title, and captures that screen.
 * The finally block stops the proxy and clears the default uncaught exception handler even when a
 * step fails.
 */
package com.velvinor.health;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.velvinor.ctslib.R;
import com.velvinor.players.views.HorizontalListView;

import example.HostsProxy;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the stand-in hosts, then the app from MainActivity; prints what the screen after the
 * splash shows and writes target/app-splash.png and target/app-video-list.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land")
public class AppStartExample {

	@Test
	public void start() throws Exception {
		HostsProxy hosts = HostsProxy.start();
		try {
			MainActivity splash = AppHost.startSplash();
			// Captured before handOver, while the splash is still the screen.
			AppHost.writePng(splash, new File("target/app-splash.png"));
			Intent next = AppHost.handOver(splash);
			Activity screen = AppHost.open(next);
			System.out.println("Screen: " + screen.getClass().getSimpleName());
			System.out.println("Book: " + ((TextView) screen.findViewById(R.id.bookname)).getText());
			HorizontalListView chapters = (HorizontalListView) screen.findViewById(R.id.hlistview);
			for (int i = 0; i < chapters.getChildCount(); i++) {
				// Chapters print numbered from 1, though children are indexed from 0.
				System.out.println("Chapter " + (i + 1) + ": "
						+ ((TextView) chapters.getChildAt(i).findViewById(R.id.title_video)).getText());
			}
			AppHost.writePng(screen, new File("target/app-video-list.png"));
			assertEquals(3, chapters.getChildCount());
		} finally {
			hosts.stop();
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
	}
}
