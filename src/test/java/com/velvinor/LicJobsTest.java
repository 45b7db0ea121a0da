package com.velvinor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.velvinor.security.DecryptionUtil;
import com.velvinor.security.SalManager;
import com.velvinor.security.VelvinorKeyGenerator;
import com.velvinor.security.impl.ContentProviderImpl;
import com.velvinor.security.modes.ChiperModeDES;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Jobs 5 to 9 of the licensing library, each through its public call. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LicJobsTest {

	private Application app;
	private File sd;
	private LicenseManager lm;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		sd = Environment.getExternalStorageDirectory();
		sd.mkdirs();
		lm = new LicenseManager(app);
		ContentProviderImpl.setIsChecked(false);
		SalManager.setLicense(null);
		VelvinorKeyGenerator.License = null;
	}

	@After
	public void tearDown() {
		ContentProviderImpl.IsProtected = true;
		ContentProviderImpl.setIsChecked(false);
		SalManager.setLicense(null);
	}

	static File write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	@Test
	public void deviceIdentityIsTheDeviceInformationDesEncrypted() throws Exception {
		byte[] passkey = "*ctsapp*".getBytes();
		String info = new String(new ChiperModeDES().decryptData(lm.GetDeviceId(), passkey), "UTF-8");
		assertTrue(info, info.contains("<tabletkey>00000000</tabletkey><MACAddress>02:00:00:00:00:00</MACAddress>"));
		assertTrue(info, info.contains("<IMEI/>"));
		String auth = new String(new ChiperModeDES().decryptData(lm.GetauthenticationInfo().Tabletkey, passkey), "UTF-8");
		assertTrue(auth.startsWith(info.substring(0, info.indexOf("<KeyGenerationDate>"))));
		assertTrue(lm.ValidateAuthResponse(null).Tabletkey.length > 0);
	}

	@Test
	public void activationRefusesWrongAndForeignCodesAndWritesNothing() throws Exception {
		UserInfo user = new UserInfo();
		user.setSchoolName("Green School");
		user.setUserName("Asha");
		user.setUserType(SalConstants.Licensing_APP_USER_TYPECODE_STUDENT);
		File licence = new File(sd, SalConstants.KEY_FILE_NAME);

		assertFalse(lm.ActivateTablet(user, new String[] { "0A1B2C3D", "4E5F6071", "8293A4B5", "C6D7E8F9" },
				SalConstants.APP_ACTIVATION_MODE_OFFLINE));
		// codes made for another tablet: encrypted under another device key
		byte[] foreign = new ChiperModeDES().encryptData(new byte[24], "FOREIGN1".getBytes());
		assertFalse(lm.ActivateTablet(user, LicRulesTest.codes(foreign), SalConstants.APP_ACTIVATION_MODE_OFFLINEQR));
		assertFalse(licence.exists());
		assertNull(SalConstants.licensedProduct);
	}

	@Test
	public void migrationAndWidgetFiles() throws Exception {
		byte[] bytes = { 1, 2, 3, 4, 5 };
		assertTrue(lm.Migrate(bytes));
		assertArrayEquals(bytes, Files.readAllBytes(new File(sd, SalConstants.KEY_FILE_NAME).toPath()));

		String widget = new File(sd, "widgets.xml").getPath();
		byte[] xml = "<widgets><widget>books</widget></widgets>".getBytes("UTF-8");
		lm.GenerateWidgetXML(xml, widget);
		byte[] stored = Files.readAllBytes(new File(widget).toPath());
		assertFalse(new String(stored, "ISO-8859-1").contains("widget"));
		DecryptionUtil du = new DecryptionUtil();
		du.EncryptionMode = "Standardtablet";
		assertArrayEquals(xml, du.decrypt(widget));
	}

	@Test
	public void contentProviderHandsBackPlainContentAndRefusesProtected() throws Exception {
		File clip = write(new File(sd, "book/clip.mp4"), "clip");
		File page = write(new File(sd, "book/topicsynopsis.html"), "<img src=\"/SHARED_DATA/a.png\">");
		ContentProviderImpl cp = new ContentProviderImpl(app);

		ContentProviderImpl.IsProtected = false;
		assertEquals("clip", new String(cp.getDecryptedData(clip.getPath()), "UTF-8"));
		assertEquals(clip.getPath(), cp.getPlayableContent(clip.getPath()));
		cp.setSharedFolderPath("/shared");
		String html = cp.getHtmlContent(page.getPath());
		assertTrue(html, html.startsWith("file://") && html.endsWith("/temp/ts/topicsynopsis.html"));
		assertEquals("<img src=\"file:///shared/a.png\">",
				new String(Files.readAllBytes(new File(html.substring(7)).toPath()), "UTF-8"));
		assertTrue(new File(new File(html.substring(7)).getParentFile(), "clip.mp4").exists());

		ContentProviderImpl.IsProtected = true;
		assertNull(cp.getDecryptedData(page.getPath()));
		assertEquals("", cp.getPlayableContent(clip.getPath()));
		assertEquals("", cp.getHtmlContent(page.getPath()));
		assertFalse(cp.LicenseValidation());
		assertFalse(SalManager.getLicense().IsValid());
	}

	@Test
	public void clientKeyAndSecurityCode() {
		VelvinorKeyGenerator.AppContext = app;
		String[] key = VelvinorKeyGenerator.getClientKey(new String[] { "CB01EN", "CB02EN" });
		assertEquals(3, key.length);
		// MAC 02:00:00:00:00:00, SKU codes 3 and 4, days since 2010 and their checksum
		assertEquals("02000304", key[0]);
		assertTrue(key[1].startsWith("0000") && key[2].startsWith("0000"));
		int days = Integer.parseInt(key[1].substring(4), 16);
		assertEquals(3 + 4 + (days >> 8) + (days & 0xff), Integer.parseInt(key[2].substring(4), 16));

		assertEquals("3030303030303030", VelvinorKeyGenerator.getSecurityCode());
		byte[] k = { 12, -7, 0, 127 };
		assertEquals("12 -7 0 127", VelvinorKeyGenerator.recodeKey(k));
		assertArrayEquals(k, VelvinorKeyGenerator.recodeKey("12 -7 0 127"));
	}
}
