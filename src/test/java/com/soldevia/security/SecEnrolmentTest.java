package com.soldevia.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.soldevia.security.challengeactivities.InitSWHandler;
import com.soldevia.security.db.dao.Audit;
import com.soldevia.security.db.dbhandler.AuditHandler;
import com.soldevia.security.db.dbhandler.FileMigrationHandler;
import com.soldevia.security.db.dbhandler.RetailerKeyHandler;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.impl.ChallengeValidatorImpl;
import com.soldevia.security.impl.ContentMigratorImpl;
import com.soldevia.security.impl.ContentProviderImpl;
import com.soldevia.security.impl.KeyRequesterImpl;
import com.soldevia.security.impl.SecurityLauncherImpl;
import com.soldevia.security.sam.cipher.SAMCipher;
import com.soldevia.security.services.impl.SCService;
import com.soldevia.security.services.impl.WhiteListProcessService;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import keyserver.KeyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.SoapFault;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.simalliance.openmobileapi.SEService;

/** Enrolment, migration and protected content behind the check, in software and hardware mode: each refuses and stores, moves or changes nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecEnrolmentTest {

	private Application app;
	private KeyServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new KeyServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void assertRefused(String message, Callable<?> call) throws Exception {
		try {
			call.call();
			fail("not refused");
		} catch (SecurityException e) {
			assertEquals(message, e.getMessage());
		}
	}

	private void assertNothingStored() {
		RetailerKeyHandler keys = new RetailerKeyHandler(app, "velvinor.db", null, 1);
		assertNull(keys.getRetailerKey());
		assertNull(keys.getServerDate());
		assertNull(keys.getSWFileKeyFromDb());
	}

	@Test
	public void enrolmentIsRefused() throws Exception {
		for (boolean hardware : new boolean[] { false, true }) {
			ChallengeValidatorImpl validator = new ChallengeValidatorImpl(app, hardware);
			assertRefused("Server URL has to be provided.", validator::validate);
			validator.setServerUrl(server.url());
			// No software key file on the device: refused before the server is asked.
			assertRefused("SWKey File Not Found", validator::validate);
			KeyRequesterImpl requester = new KeyRequesterImpl(app, hardware);
			assertRefused("Server URL has to be provided.", requester::retrieveSWFileKey);
			requester.setServerUrl(server.url());
			assertRefused("SWKey File Not Found", requester::retrieveSWFileKey);
		}
		// The file-key request the enrolment makes: the key server refuses it with a SOAP fault.
		assertFalse(new InitSWHandler(app, server.url(), new AuditHandler(app, "velvinor.db", null, 1)).initSWDevice());
		Throwable refusal = ShadowLog.getLogsForTag("InitSWHandler").get(0).throwable;
		assertTrue(refusal instanceof SoapFault);
		assertEquals("soap:Client: Device not licensed (\"http://ws.server.velvinor.java.com/schemas/velvinor/SWFileKeyRequest\")",
				refusal.getMessage());
		assertNothingStored();
	}

	@Test
	public void migrationIsRefusedWithoutRetailerKey() throws Exception {
		File dir = new File(app.getFilesDir(), "migrate");
		dir.mkdirs();
		byte[] content = new byte[40];
		Files.write(new File(dir, "clip.mp4").toPath(), content);
		File whiteList = new File(app.getFilesDir(), "whitelist.dat");
		Files.write(whiteList.toPath(), content);
		for (boolean hardware : new boolean[] { false, true }) {
			ContentMigratorImpl migrator = new ContentMigratorImpl(app, dir.getPath(), hardware);
			migrator.setSharedFolderPath(app.getCacheDir().getPath());
			assertRefused("Retailer key not found.", migrator::startMigration);
			assertRefused("Retailer key not found.", () -> migrator.migrateWhiteListingFile(whiteList.getPath()));
		}
		assertTrue(Arrays.equals(content, Files.readAllBytes(new File(dir, "clip.mp4").toPath())));
		assertTrue(Arrays.equals(content, Files.readAllBytes(whiteList.toPath())));
		assertNothingStored();
		// The migration opened velvinor.db first: its table exists, and no file was recorded.
		assertEquals(0, new FileMigrationHandler(app, "velvinor.db", null, 1).getTotalMigrationCount());
	}

	@Test
	public void protectedContentAndWhiteListFileAreRefused() throws Exception {
		File whiteList = new File(app.getFilesDir(), "whitelist.dat");
		Files.write(whiteList.toPath(), new byte[48]);
		assertRefused("SWKey File Not Found", () -> new ContentProviderImpl(app));
		SecurityLauncherImpl launcher = new SecurityLauncherImpl(app);
		assertRefused("SWKey File Not Found", () -> launcher.checkWhiteListingApps(whiteList.getPath()));
		launcher.startSecurityServices(whiteList.getPath());
		PendingIntent alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation;
		Robolectric.buildIntentService(WhiteListProcessService.class, shadowOf(alarm).getSavedIntent()).create().handleIntent();
		Intent report = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("EXCEPTION_IN_WHITELIST", report.getStringExtra("UnknownProcessRunning0"));
		launcher.shutdownSecurityServices();
		ContentProviderImpl provider = new ContentProviderImpl(app, true);
		provider.setSharedFolderPath(app.getFilesDir().getPath());
		provider.setSharedFolderConstant("content");
		assertRefused("Date not found.", () -> provider.getDecryptedData(whiteList.getPath()));
		assertRefused("Date not found.", () -> provider.getPlayableContent(whiteList.getPath()));
		assertRefused("Date not found.", () -> provider.getHtmlContent(whiteList.getPath()));
		assertRefused("File Not Found.", () -> provider.getPlayableContent(whiteList.getPath() + ".missing"));
	}

	@Test
	public void auditUpdateChangesEveryRowOfTheDevice() {
		AuditHandler audits = new AuditHandler(app, "velvinor.db", null, 1);
		audits.audit(new Audit("first", "imei", "device", "ip"));
		audits.audit(new Audit("second", "imei", "device", "ip"));
		assertEquals(2, audits.updateAudit(new Audit("updated", "imei", "device", "ip")));
	}

	@Test
	public void samErrorStatusIsRefused() throws Exception {
		// The smart-card stand-in answers every command with the status 6D00, "instruction not supported".
		SEService seService = (SEService) SCService.initService(app);
		assertRefused("Unknown SAM response.", () -> new SAMCipher(app, seService).decryptInSAM(new byte[16]));
		Constructor<?> internal = Class.forName("com.soldevia.security.cipher.impl.SAMCipher").getDeclaredConstructor(Context.class, SEService.class);
		Method decrypt = internal.getDeclaringClass().getDeclaredMethod("decryptInSAM", byte[].class);
		internal.setAccessible(true);
		decrypt.setAccessible(true);
		try {
			decrypt.invoke(internal.newInstance(app, seService), new byte[16]);
			fail("not refused");
		} catch (InvocationTargetException e) {
			assertEquals("Unknown SAM response.", e.getCause().getMessage());
		}
		SCService.shutdownService();
	}
}
