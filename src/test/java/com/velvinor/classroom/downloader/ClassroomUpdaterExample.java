/*
 * Runs the classroom update check end to end against a local UpdateServer and prints each outcome.
 * An older installed version over SSL starts the updater's main activity, and a current version
 * over HTTP starts nothing. The instance compareVersion then fetches the app list over HTTP and
 * starts the updater. Each check is preceded by installedVersion, which clears the static state
 * the check keeps for the process.
 */
package com.velvinor.classroom.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.velvinor.classroom.Util.WebUrls;
import com.velvinor.classroom.model.DownloadNotification;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import updateserver.UpdateServer;

/**
 * The classroom updater against the update-server stand-in: the update check for an installed
 * version older than the server's and for a current one, and the app list download.
 * Run: mvn -B -q test -Dtest=ClassroomUpdaterExample
 */
@RunWith(RobolectricTestRunner.class)
public class ClassroomUpdaterExample {

	@Test
	public void run() throws Exception {
		UpdateServer server = new UpdateServer(new File("stubs/updateserver"));
		try {
			// start returns the HTTP port, and that port forms the base URL written into the
			// config file.
			String baseUrl = "http://127.0.0.1:" + server.start() + "/";
			// the SOAP service over SSL is reached at WebUrls.IpAddress:Port
			WebUrls.IpAddress = "127.0.0.1";
			// startSsl opens a second port for the SSL service.
			WebUrls.Port = String.valueOf(server.startSsl());
			ClassroomUpdaterRun app = new ClassroomUpdaterRun();

			ClassroomUpdaterRun.updateConfig(baseUrl, true);
			DownloadRequestManager.compareVersion(app.installedVersion(1).activity);
			String started = app.finish();
			System.out.println("compareVersion(Activity), installed 1, SSL: " + DownloadNotification.appList
					+ " -> started " + started);
			assertEquals(ClassroomUpdaterRun.UPDATER_MAIN, started);

			ClassroomUpdaterRun.updateConfig(baseUrl, false);
			DownloadRequestManager.compareVersion(app.installedVersion(2).activity);
			started = app.finish();
			System.out.println("compareVersion(Activity), installed 2, HTTP: " + DownloadNotification.appList
					+ " -> started " + started);
			assertNull(started);

			// The config written last is the HTTP one, and the printed line shows the app list
			// path this call is checked against.
			new DownloadRequestManager(app.installedVersion(1).activity).compareVersion();
			started = app.finish();
			System.out.println("compareVersion(), " + baseUrl + "Data/" + app.activity.getPackageName() + ".xml: "
					+ DownloadNotification.appList + " -> started " + started);
			assertEquals(ClassroomUpdaterRun.UPDATER_MAIN, started);
		} finally {
			// Stops both listeners even when an assertion fails.
			server.stop();
		}
	}
}
