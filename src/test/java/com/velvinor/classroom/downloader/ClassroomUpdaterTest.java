/*
 * Checks the outcomes of the update check against a local UpdateServer. An older installed version
 * starts the updater, while a current version or a SOAP fault starts nothing. A missing config
 * leaves WebUrls as set, and the app list parses with icon and download URLs under the base URL.
 * An unreachable server leaves neither a list nor a file, and a partial app XML is still compared.
 * setUp gives each test a fresh server and a helper at version 1; the WebUrls, AppResource and
 * DownloadNotification values are statics, so each test sets the ones it relies on.
 */
package com.velvinor.classroom.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velvinor.classroom.Util.WebUrls;
import com.velvinor.classroom.model.AppResource;
import com.velvinor.classroom.model.DownloadNotification;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class ClassroomUpdaterTest {
	private UpdateServer server;
	private String baseUrl;
	private ClassroomUpdaterRun app;

	@Before
	public void setUp() throws Exception {
		// started in the test's sandbox, so that server and client take the same TLS provider
		server = new UpdateServer(new File("stubs/updateserver"));
		baseUrl = "http://127.0.0.1:" + server.start() + "/";
		WebUrls.IpAddress = "127.0.0.1";
		WebUrls.Port = String.valueOf(server.startSsl());
		// Version 1 is below the server's version 2 that the first test asserts.
		app = new ClassroomUpdaterRun().installedVersion(1);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void updateCheckOverSslStartsUpdaterForOlderVersion() throws Exception {
		ClassroomUpdaterRun.updateConfig(baseUrl, true);
		DownloadRequestManager.compareVersion(app.activity);
		assertEquals(ClassroomUpdaterRun.UPDATER_MAIN, app.finish());
		// The version 2 in the first entry is what made installed version 1 out of date.
		assertEquals("2", DownloadNotification.appList.get(0).getVersion());
		assertTrue(DownloadNotification.appList.get(0).toString().contains("iconUrl=" + baseUrl + "Icons/"));
	}

	@Test
	public void updateCheckStartsNothingForCurrentVersion() throws Exception {
		ClassroomUpdaterRun.updateConfig(baseUrl, false);
		// Version 2 equals the server's, so the comparison runs but flags no update.
		DownloadRequestManager.compareVersion(app.installedVersion(2).activity);
		assertNull(app.finish());
		assertTrue(DownloadNotification.isVersionCompared);
		assertFalse(DownloadNotification.isAppUpdated);
	}

	@Test
	public void missingUpdateConfigKeepsTheBuiltInSettings() throws Exception {
		ClassroomUpdaterRun.updateConfig(null, false);
		// These are set by hand so the test can see that a missing config file overwrites neither
		// value.
		WebUrls.IsSSL = true;
		WebUrls.APP_BASE_URL = "https://updates.invalid/";
		DownloadRequestManager.compareVersion(app.activity);
		assertEquals("https://updates.invalid/", WebUrls.APP_BASE_URL);
		// the SSL service at IpAddress:Port still answers
		assertEquals(ClassroomUpdaterRun.UPDATER_MAIN, app.finish());
	}

	@Test
	public void soapFaultStartsNothing() throws Exception {
		ClassroomUpdaterRun.updateConfig(baseUrl, false);
		// The unknown role R9 brings a SOAP fault, and the check must end on it without a list or
		// a download.
		AppResource.USER_ROLE = "R9";
		DownloadRequestManager.compareVersion(app.activity);
		assertNull(app.finish());
		assertFalse(DownloadNotification.isDownloaded);
		assertNull(DownloadNotification.appList);
	}

	@Test
	public void appListDownloadIsParsedAndCompared() throws Exception {
		ClassroomUpdaterRun.updateConfig(baseUrl, false);
		// Reads the config just written, so the instance compareVersion uses the HTTP base URL.
		DownloadRequestManager.parseUpdateConfigFile();
		new DownloadRequestManager(app.activity).compareVersion();
		assertEquals(ClassroomUpdaterRun.UPDATER_MAIN, app.finish());
		// The server's list holds two apps.
		assertEquals(2, DownloadNotification.appList.size());
		assertTrue(DownloadNotification.appList.get(0).toString().contains("downloadUrl=" + baseUrl + "ISBN"));
	}

	@Test
	public void unreachableServerLeavesNoAppList() throws Exception {
		// Binding port 0 takes a free port, and closing the socket leaves that port with no
		// listener, so the connection is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			WebUrls.APP_BASE_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		}
		new DownloadRequestManager(app.activity).compareVersion();
		assertNull(app.finish());
		assertFalse(DownloadNotification.isDownloaded);
		// A failed fetch must leave no downloaded file under DOWNLOAD_DIR.
		assertFalse(new File(DownloadRequestManager.DOWNLOAD_DIR + app.activity.getPackageName() + ".xml").exists());
	}

	@Test
	public void appXmlWithMissingFieldsStillComparesVersion() throws Exception {
		// fileName is a private static; pointing it at partial.xml makes parseAppXMLFile read the
		// file written below.
		Field fileName = DownloadRequestManager.class.getDeclaredField("fileName");
		fileName.setAccessible(true);
		fileName.set(null, "partial.xml");
		File file = new File(DownloadRequestManager.DOWNLOAD_DIR + "partial.xml");
		file.getParentFile().mkdirs();
		try (FileWriter out = new FileWriter(file)) {
			out.write("<AppList><App><PackageName>p</PackageName><Version>5</Version></App></AppList>");
		}
		// The constructor runs before the static parse; the object itself is not kept.
		new DownloadRequestManager(app.activity);
		DownloadRequestManager.parseAppXMLFile();
		assertEquals(ClassroomUpdaterRun.UPDATER_MAIN, app.finish());
		// The missing AppName and DownloadUrl elements come through as null fields instead of
		// stopping the parse.
		assertTrue(DownloadNotification.appList.get(0).toString().contains("appName=null"));
		assertTrue(DownloadNotification.appList.get(0).toString().contains("downloadUrl=null"));
	}
}
