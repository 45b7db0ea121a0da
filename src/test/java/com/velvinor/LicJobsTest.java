/*
 * Tests each public licensing call against one fixed device: setUp gives Robolectric's Wi-Fi and
 * telephony shadows a set MAC address and IMEI. Most of the library's state is static, so setUp
 * and tearDown reset the protection switch, the checked flag and the licence around every test.
 * deviceInformation decrypts a device id, so tests can look into the tagged text it carries. write
 * creates files with any missing parent folders.
 */
package com.velvinor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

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
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** The licensing library's calls (device id, activation, migration and widget files, content provider, client key), each through its public call. */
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
		// Clears the key generator's static licence so no earlier test's licence is visible.
		VelvinorKeyGenerator.License = null;
		// the device of these tests: its MAC address and IMEI (the key generator keeps what it read)
		ReflectionHelpers.setStaticField(VelvinorKeyGenerator.class, "wifi_address", "");
		ReflectionHelpers.setStaticField(VelvinorKeyGenerator.class, "securitycode", "");
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("3c:5a:b4:01:7e:9f");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
	}

	@After
	public void tearDown() {
		ContentProviderImpl.IsProtected = true;
		ContentProviderImpl.setIsChecked(false);
		SalManager.setLicense(null);
		ReflectionHelpers.setStaticField(VelvinorKeyGenerator.class, "wifi_address", "");
		ReflectionHelpers.setStaticField(VelvinorKeyGenerator.class, "securitycode", "");
	}

	/**
	 * Creates missing parent folders, so a nested path such as book/clip.mp4 takes one call.
	 */
	static File write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	private static String deviceInformation(byte[] encrypted) throws Exception {
		// Decrypts with ChiperModeDES under this fixed eight-character key and decodes the plain
		// bytes as UTF-8.
		return new String(new ChiperModeDES().decryptData(encrypted, "*ctsapp*".getBytes()), "UTF-8");
	}

	@Test
	public void deviceIdentityIsTheDeviceInformationDesEncrypted() throws Exception {
		String info = deviceInformation(lm.GetDeviceId());
		// the device key is the MAC's last eight hex digits
		assertTrue(info, info.contains("<tabletkey>b4017e9f</tabletkey><MACAddress>3c:5a:b4:01:7e:9f</MACAddress>"));
		assertTrue(info, info.contains("<IMEI>356938035643809</IMEI>"));
		// Only the text before KeyGenerationDate is compared, so the three ids must agree on the
		// device fields and may differ from the date on.
		String device = info.substring(0, info.indexOf("<KeyGenerationDate>"));
		assertTrue(deviceInformation(lm.GetauthenticationInfo().Tabletkey).startsWith(device));
		// ValidateAuthResponse with a null response still returns an identity for this device.
		assertTrue(deviceInformation(lm.ValidateAuthResponse(null).Tabletkey).startsWith(device));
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
		// The foreign block is tried in offline-QR mode; like the wrong codes it is refused, with
		// no licence file and no licensed product left behind.
		assertFalse(lm.ActivateTablet(user, LicRulesTest.codes(foreign), SalConstants.APP_ACTIVATION_MODE_OFFLINEQR));
		assertFalse(licence.exists());
		assertNull(SalConstants.licensedProduct);
	}

	@Test
	public void migrationAndWidgetFiles() throws Exception {
		byte[] bytes = { 1, 2, 3, 4, 5 };
		assertTrue(lm.Migrate(bytes));
		// Migrate returns true and stores exactly the given bytes as the licence file.
		assertArrayEquals(bytes, Files.readAllBytes(new File(sd, SalConstants.KEY_FILE_NAME).toPath()));

		String widget = new File(sd, "widgets.xml").getPath();
		byte[] xml = "<widgets><widget>books</widget></widgets>".getBytes("UTF-8");
		lm.GenerateWidgetXML(xml, widget);
		byte[] stored = Files.readAllBytes(new File(widget).toPath());
		// ISO-8859-1 maps each byte to one character, so this checks the raw file for the word
		// anywhere.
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
		// The clip next to the page was copied into the same temp folder.
		assertTrue(new File(new File(html.substring(7)).getParentFile(), "clip.mp4").exists());

		ContentProviderImpl.IsProtected = true;
		// With protection on and no licence, data comes back null and both paths come back empty
		// instead of throwing.
		assertNull(cp.getDecryptedData(page.getPath()));
		assertEquals("", cp.getPlayableContent(clip.getPath()));
		assertEquals("", cp.getHtmlContent(page.getPath()));
		assertFalse(cp.LicenseValidation());
		assertFalse(SalManager.getLicense().IsValid());
	}

	@Test
	public void clientKeyAndSecurityCode() {
		// AppContext is set first, since getClientKey reads the device's MAC address through it.
		VelvinorKeyGenerator.AppContext = app;
		String[] key = VelvinorKeyGenerator.getClientKey(new String[] { "CB01EN", "CB02EN" });
		assertEquals(3, key.length);
		// MAC 3C5AB4017E9F in three parts, SKU codes 3 and 4, days since 2010 and their checksum
		assertEquals("3C5A0304", key[0]);
		assertTrue(key[1].startsWith("B401") && key[2].startsWith("7E9F"));
		// key[1] ends in the day count as hex and key[2] in the checksum; with 1000 days = 0x03E8
		// the checksum is 3 + 4 + 3 + 232 = 242.
		int days = Integer.parseInt(key[1].substring(4), 16);
		assertEquals(3 + 4 + (days >> 8) + (days & 0xff), Integer.parseInt(key[2].substring(4), 16));

		// the device key B4017E9F (the MAC's last eight hex digits), its characters in hex
		assertEquals("4234303137453946", VelvinorKeyGenerator.getSecurityCode());
		// recodeKey writes bytes as space-separated signed decimals and parses them back, so
		// negative values survive the round trip.
		byte[] k = { 12, -7, 0, 127 };
		assertEquals("12 -7 0 127", VelvinorKeyGenerator.recodeKey(k));
		assertArrayEquals(k, VelvinorKeyGenerator.recodeKey("12 -7 0 127"));
	}
}
