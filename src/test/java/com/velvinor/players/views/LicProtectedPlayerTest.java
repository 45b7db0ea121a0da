/*
 * Builds a one-chapter local content tree in a temporary folder, points AppResource's static
 * settings at it, clears the licence state, and then switches protection on before creating the
 * player activity. The test checks three things: the activity is already finishing after create,
 * no media player was given a clip or is playing, and Util.getDrawableFromURL returns no image for
 * the chapter icon when asked to read it as protected but does return one otherwise. tearDown
 * switches the shared static flag off again.
 */
package com.velvinor.players.views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.velvinor.players.model.AppResource;
import com.velvinor.players.model.VideoListModel;
import com.velvinor.players.util.Util;
import com.velvinor.security.SalManager;
import com.velvinor.security.impl.ContentProviderImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The player's protected path (AppResource.isProtected) with no licence on the device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayerHost.Clock.class, PlayerHost.Surface.class})
public class LicProtectedPlayerTest {

	// A fresh folder is made for each test and removed after it, so AppResource.FileLocation
	// points at a new root every run.
	@Rule
	public TemporaryFolder content = new TemporaryFolder();

	@After
	public void tearDown() {
		// AppResource fields are static and outlive the test in the same JVM; leaving this true
		// would send later player tests down the protected path.
		AppResource.isProtected = false;
	}

	@Test
	public void protectedClipAndImagesAreRefusedAndNothingPlays() throws Exception {
		File dir = content.newFolder("ch1");
		// The clip holds a single byte; PlayerHost only opens and closes a local source, so any
		// readable file is accepted as a clip.
		Files.write(new File(dir, "a.mp4").toPath(), "a".getBytes());
		// One screen, FileNo 1 naming a.mp4, the same layout the chapter lists in the other player
		// tests use.
		Files.write(new File(dir, "start.xml").toPath(),
				"<Screens><Screen><FileNo>1</FileNo><ScreenFile>a.mp4</ScreenFile></Screen></Screens>".getBytes());
		// A real PNG is copied in so that the unprotected read at the end has an image it can
		// decode.
		File icon = new File(Files.copy(new File("stubs/content/b201306008/cover.png").toPath(),
				new File(dir, "icon.png").toPath()).toString());
		// With the local prefix, the chapter folder "ch1/" is resolved under FileLocation, which
		// is the temporary root.
		AppResource.FileLocationPrefix = AppResource.FILE_LOAD_PREFIX_LOCAL;
		AppResource.FileLocation = content.getRoot().getPath();
		AppResource.appTitle = "Health";
		AppResource.videoList = new ArrayList<>();
		VideoListModel model = new VideoListModel();
		model.setLabel("Eating");
		model.setFolder("ch1/");
		AppResource.videoList.add(model);
		// The provider's checked flag and the licence are both cleared, so nothing from an earlier
		// test leaves a licence in place.
		ContentProviderImpl.setIsChecked(false);
		SalManager.setLicense(null);
		// The host is built before the activity, so its create listener records every media player
		// the activity makes.
		PlayerHost host = new PlayerHost();

		// Switched on only after all the content and settings are in place, just before the
		// activity is built.
		AppResource.isProtected = true;

		// the start.xml of the chapter is refused, so the player closes in onCreate (on a device
		// a finish() there skips onStart and onResume) without loading or playing a clip
		ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(
				VideoPlayerActivity.class, new Intent().putExtra("position", 0)).create();
		// create() alone is run, so isFinishing being true shows the refusal happened inside
		// onCreate.
		assertTrue(controller.get().isFinishing());
		// Either no media player was created at all, or the latest one never received a data
		// source.
		assertTrue(host.players.isEmpty() || host.clip() == null);
		assertFalse(host.players.stream().anyMatch(p -> p.isPlaying()));
		// the lists' images, once the player has handed the content provider its context
		assertNull(Util.getDrawableFromURL(icon.getPath(), true));
		// The same file read without the protected flag still yields a drawable, so the null above
		// comes from protection and not from a bad file.
		assertNotNull(Util.getDrawableFromURL(icon.getPath(), false));
		// The finishing activity is still destroyed so it does not linger past the test.
		controller.destroy();
	}
}
