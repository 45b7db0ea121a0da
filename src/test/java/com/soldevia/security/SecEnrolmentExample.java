/*
 * Runs each enrolment, migration, content and white-list call once under Robolectric against a
 * local KeyServer, printing each result or refusal rather than asserting it. Every step goes
 * through show, so an expected refusal becomes a printed line and the run goes on to the next
 * step. Files are prepared first in the app's files directory. The server is stopped in the
 * finally block whichever step fails.
 */
package com.soldevia.security;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;

import com.soldevia.security.challengeactivities.InitSWHandler;
import com.soldevia.security.db.dbhandler.AuditHandler;
import com.soldevia.security.impl.ChallengeValidatorImpl;
import com.soldevia.security.impl.ContentMigratorImpl;
import com.soldevia.security.impl.ContentProviderImpl;
import com.soldevia.security.impl.KeyRequesterImpl;
import com.soldevia.security.impl.SecurityLauncherImpl;
import com.soldevia.security.services.impl.WhiteListProcessService;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import keyserver.KeyServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The content-security library's enrolment, migration and protected-content jobs, each once in software mode against the refusing key server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecEnrolmentExample {

	@Test
	public void example() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		KeyServer server = new KeyServer();
		try {
			// Zero-filled files of 64 and 48 bytes give the later calls paths that exist; their
			// contents are never checked here.
			File dir = new File(app.getFilesDir(), "content");
			dir.mkdirs();
			File clip = new File(dir, "clip.mp4");
			Files.write(clip.toPath(), new byte[64]);
			File whiteList = new File(app.getFilesDir(), "whitelist.dat");
			Files.write(whiteList.toPath(), new byte[48]);
			ChallengeValidatorImpl validator = new ChallengeValidatorImpl(app);
			validator.setServerUrl(server.url());
			// The URL is set before validate, so the refusal printed comes from the key-file check
			// and not from the missing-URL check.
			show("validate()", validator::validate);
			KeyRequesterImpl requester = new KeyRequesterImpl(app);
			requester.setServerUrl(server.url());
			show("retrieveSWFileKey()", requester::retrieveSWFileKey);
			// Both stop at the missing software key file; the file-key request they would make next:
			show("key server, file-key request (InitSWHandler)", () -> new InitSWHandler(app, server.url(),
					new AuditHandler(app, "velvinor.db", null, 1)).initSWDevice());
			// the refusal is the key server's SOAP fault
			assertTrue(ShadowLog.getLogsForTag("InitSWHandler").get(0).throwable.getMessage().contains("Device not licensed"));
			// The shared folder path is set before either migration call, and it points to a
			// folder that is not the content folder.
			ContentMigratorImpl migrator = new ContentMigratorImpl(app, dir.getPath());
			migrator.setSharedFolderPath(new File(app.getFilesDir(), "shared").getPath());
			show("startMigration()", migrator::startMigration);
			show("migrateWhiteListingFile()", () -> migrator.migrateWhiteListingFile(whiteList.getPath()));
			// Without enrolment the provider refuses already when built, before any content is asked.
			show("new ContentProviderImpl(context)", () -> {
				// If the constructor throws, the three content calls below are never made and show
				// prints the refusal message.
				ContentProviderImpl provider = new ContentProviderImpl(app);
				return provider.getDecryptedData(clip.getPath()).length + " bytes, " + provider.getPlayableContent(clip.getPath())
						+ ", " + provider.getHtmlContent(clip.getPath());
			});
			SecurityLauncherImpl launcher = new SecurityLauncherImpl(app);
			show("checkWhiteListingApps(file)", () -> launcher.checkWhiteListingApps(whiteList.getPath()));
			// startSecurityServices only schedules an alarm, and Robolectric does not fire alarms
			// by itself, so the service is built and run by hand from the intent saved in that
			// alarm.
			show("startSecurityServices(file)", () -> {
				launcher.startSecurityServices(whiteList.getPath());
				PendingIntent alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation;
				Robolectric.buildIntentService(WhiteListProcessService.class, shadowOf(alarm).getSavedIntent()).create().handleIntent();
				launcher.shutdownSecurityServices();
				// The step's printed result is the UnknownProcessRunning0 extra of the first
				// broadcast the service sent.
				return "the service broadcast: " + shadowOf(app).getBroadcastIntents().get(0).getStringExtra("UnknownProcessRunning0");
			});
			// Lists whatever names remain in the content folder after the refused migration and
			// content calls.
			System.out.println("content files left in place: " + String.join(", ", dir.list()));
		} finally {
			server.stop();
		}
	}

	/**
	 * Byte-array results print as their length and other results through string concatenation, so
	 * null prints as null; only the library's own SecurityException, not java.lang's, counts as a
	 * refusal, and any other exception becomes an AssertionError naming the step.
	 */
	private static void show(String step, Callable<Object> call) {
		try {
			Object result = call.call();
			System.out.println(step + " -> " + (result instanceof byte[] ? ((byte[]) result).length + " bytes" : result));
		} catch (com.soldevia.security.exceptions.SecurityException e) {
			System.out.println(step + " -> refused: " + e.getMessage());
		} catch (Exception e) {
			throw new AssertionError(step + " crashed", e);
		}
	}
}
