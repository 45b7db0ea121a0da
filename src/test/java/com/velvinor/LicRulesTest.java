/*
 * Checks the rules the licensing code keeps, under Robolectric: DES round trips under a given key
 * or the device key, the layout and round trips of the custom file cipher, refusal of bad
 * activation codes, and licence parsing. setUp must run before each test. It creates the external
 * storage directory that every file test writes into. It also sets the key generator's static
 * AppContext to the test application before any test asks for a device key. The codes helper and
 * underDeviceKey turn a plain byte record into the hex codes that ActivateTablet takes, so tests
 * can build codes that decrypt on this device.
 */
package com.velvinor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Environment;

import com.velvinor.security.DecryptionUtil;
import com.velvinor.security.EncryptionUtil;
import com.velvinor.security.VelvinorKeyGenerator;
import com.velvinor.security.impl.ContentProviderImpl;
import com.velvinor.security.model.LicenseInfo;
import com.velvinor.security.modes.ChiperModeCustom;
import com.velvinor.security.modes.ChiperModeDES;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Random;

import javax.crypto.BadPaddingException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules the licensing library rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LicRulesTest {

	private Application app;
	private File sd;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Robolectric's external storage directory may not exist yet, so it is created before
		// files are written beneath it.
		sd = Environment.getExternalStorageDirectory();
		sd.mkdirs();
		// This field is static and shared, so every test in the class sees this application
		// through it.
		VelvinorKeyGenerator.AppContext = app;
	}

	/** Splits bytes into the 8-hex-digit codes that ActivateTablet reads. */
	static String[] codes(byte[] bytes) {
		// Integer division drops a trailing one to three bytes, so only whole groups of four
		// become codes; 24 bytes give 6 codes.
		String[] codes = new String[bytes.length / 4];
		// Each byte prints as two uppercase hex digits, and a negative byte prints as its unsigned
		// value (-1 gives FF). The bytes 0x0A, 0x1B, 0x2C, 0x3D give 0A1B2C3D.
		for (int i = 0; i < codes.length; i++)
			codes[i] = String.format("%02X%02X%02X%02X", bytes[4 * i], bytes[4 * i + 1], bytes[4 * i + 2], bytes[4 * i + 3]);
		return codes;
	}

	private byte[] underDeviceKey(byte[] data) throws Exception {
		// Data encrypted here is what the parsing tests at the end read back under the same device
		// key.
		return new ChiperModeDES().encryptData(data, VelvinorKeyGenerator.getDeviceKey());
	}

	@Test
	public void desRoundTripMatchesKeyServiceCipher() throws Exception {
		// DES takes an 8-byte key, and the 11 data bytes pad to the next 8-byte block, so 16 bytes
		// come out.
		byte[] key = "8bytekey".getBytes();
		byte[] data = "eleven char".getBytes();
		ChiperModeDES des = new ChiperModeDES();
		byte[] enc = des.encryptData(data, key);
		assertEquals(16, enc.length);
		// KeyService's own encrypt must give the same bytes, so both paths agree on mode and
		// padding.
		assertArrayEquals(new KeyService().getEncryptData(data, key), enc);
		assertArrayEquals(data, des.decryptData(enc, key));
		try {
			// The test expects a padding failure under the wrong key, not wrong output bytes.
			des.decryptData(enc, "otherkey".getBytes());
			fail("decrypted under a wrong key");
		} catch (BadPaddingException expected) {
		}
	}

	@Test
	public void customModeFileRoundTripKeepsTheHeaderSize() throws Exception {
		// 20000 bytes exceed the 16384-byte header, so the file has both an encrypted header and a
		// rest after it.
		byte[] plain = new byte[20000];
		// A fixed seed gives the same plain bytes on every run.
		new Random(5).nextBytes(plain);
		File in = new File(sd, "in.bin");
		Files.write(in.toPath(), plain);
		File enc = new File(sd, "enc.bin");
		File out = new File(sd, "out.bin");
		byte[] key = "filekey1".getBytes();

		EncryptionUtil eu = new EncryptionUtil();
		eu.EncryptionMode = "custom";
		// The expected length is 16+16392+16+3616+16 = 36056. The header grows by one 8-byte
		// padding block, and the 3616 bytes after it add no overhead.
		eu.encryptFile(in.getPath(), enc.getPath(), key);
		// stub, header of 16384 bytes encrypted to 16384 + 8, stub, the rest, closing stub
		assertEquals(16 + 16392 + 16 + (20000 - 16384) + 16, enc.length());

		DecryptionUtil du = new DecryptionUtil();
		// The two sides name the mode in different ways, a literal on one side and a constant on
		// the other; the round trip passes only if both select the custom cipher.
		du.EncryptionMode = ContentProviderImpl.ENCRYPTION_MODE_CUSTOM;
		du.decryptFile(enc.getPath(), out.getPath(), key);
		assertArrayEquals(plain, Files.readAllBytes(out.toPath()));

		// An empty mode selects the standard cipher, which encrypts the whole file. 20000 is a
		// multiple of 8, so padding adds one full block, giving 20008.
		eu.EncryptionMode = "";
		eu.encryptFile(in.getPath(), enc.getPath(), key);
		assertEquals(20000 + 8, enc.length());
	}

	/**
	 * Writes, encrypts and decrypts the given bytes through in.bin, enc.bin and out.bin with a
	 * fixed key, and returns what came back; each call overwrites the files of the call before.
	 */
	private byte[] customRoundTrip(byte[] plain) throws Exception {
		File in = new File(sd, "in.bin");
		Files.write(in.toPath(), plain);
		File enc = new File(sd, "enc.bin");
		File out = new File(sd, "out.bin");
		EncryptionUtil eu = new EncryptionUtil();
		eu.EncryptionMode = "custom";
		eu.encryptFile(in.getPath(), enc.getPath(), "filekey1".getBytes());
		DecryptionUtil du = new DecryptionUtil();
		du.EncryptionMode = ContentProviderImpl.ENCRYPTION_MODE_CUSTOM;
		du.decryptFile(enc.getPath(), out.getPath(), "filekey1".getBytes());
		return Files.readAllBytes(out.toPath());
	}

	@Test
	public void customModeFileShorterThanTheHeaderComesBackWithoutPadding() throws Exception {
		// These 19 bytes are far below the 16384-byte header, so the whole file is header, and the
		// result must come back with its padding removed.
		byte[] plain = "<p>a short page</p>".getBytes("UTF-8");
		assertArrayEquals(plain, customRoundTrip(plain));
	}

	@Test
	public void customModeFileEndingJustShortOfABlockLosesNoStubBytesIntoTheData() throws Exception {
		// The part after the header is 65530 bytes, six under 65536; the round trip must return
		// exactly the input, with none of the closing marker's bytes added.
		byte[] plain = new byte[16384 + 65530];
		new Random(7).nextBytes(plain);
		assertArrayEquals(plain, customRoundTrip(plain));
	}

	@Test
	public void customModeSetFromAStringBuiltAtRuntimeTakesTheCustomCipher() throws Exception {
		DecryptionUtil du = new DecryptionUtil();
		// The mode is built at runtime, so it is a different String object from any literal and is
		// capitalised. The test expects it to select the custom cipher, which means the mode is
		// matched by content.
		du.EncryptionMode = new StringBuilder("Cus").append("tom").toString();
		// the custom cipher answers a missing file with null, the standard one with FileNotFoundException
		assertNull(du.decrypt(new File(sd, "missing.bin").getPath()));
	}

	@Test
	public void encryptingAMissingFileReportsTheFailure() throws Exception {
		try {
			// The source does not exist, and the failure must reach the caller as
			// FileNotFoundException.
			new EncryptionUtil().encryptFile(new File(sd, "missing.xml").getPath(), new File(sd, "out.xml").getPath(), "filekey1".getBytes());
			fail("a file that could not be encrypted was taken as written");
		} catch (FileNotFoundException expected) {
		}
	}

	@Test
	public void decryptedFolderIsWrittenToTheAppsOwnStorage() throws Exception {
		File page = new File(sd, "book/topicsynopsis.html");
		page.getParentFile().mkdirs();
		Files.write(page.toPath(), "<p>page</p>".getBytes("UTF-8"));
		DecryptionUtil du = new DecryptionUtil();
		du.IsProtected = false;
		String out = du.decryptFolder(page.getPath());
		// The path is also the failure message. The returned folder must exist and lie under the
		// app's cache directory.
		assertTrue(out, out.startsWith(app.getCacheDir().getPath()) && new File(out).exists());
	}

	@Test
	public void copyHelperDropsTheHeadAndTailMarkers() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The 36-byte input is a 16-byte marker, a 4-byte body and another 16-byte marker; only
		// the body may be copied.
		ChiperModeCustom.doCopyWithoutHeadAndTail(new ByteArrayInputStream("0123456789abcdefbody0123456789abcdef".getBytes()), out);
		assertEquals("body", out.toString());
	}

	@Test
	public void activationCodesOfWrongLengthOrRoleAreRefused() throws Exception {
		LicenseManager lm = new LicenseManager(app);
		UserInfo student = new UserInfo();
		student.setSchoolName("Green School");
		student.setUserName("Asha");
		student.setUserType(SalConstants.Licensing_APP_USER_TYPECODE_STUDENT);
		File licence = new File(sd, SalConstants.KEY_FILE_NAME);

		// Three codes are refused for their length alone.
		assertFalse(lm.ActivateTablet(student, new String[] { "0A1B2C3D", "4E5F6071", "8293A4B5" }, SalConstants.APP_ACTIVATION_MODE_OFFLINE));
		// a full-version code for a teacher (role byte 1) with no valid checksum
		byte[] teacher = new byte[24];
		teacher[0] = 2;
		teacher[5] = 1;
		assertFalse(lm.ActivateTablet(student, codes(underDeviceKey(teacher)), SalConstants.APP_ACTIVATION_MODE_OFFLINE));
		// A refused code still leaves its role in the shared static cs.UserRole.
		assertEquals("TT", LicenseManager.cs.UserRole);
		// A refused activation must write no licence file.
		assertFalse(licence.exists());
	}

	@Test
	public void licenceFileThatDoesNotDecryptIsAParsingError() throws Exception {
		KeyGenService kgs = new KeyGenService();
		try {
			// A licence encrypted under another key fails padding while decrypting, and the
			// exception reaches the caller instead of becoming an invalid licence.
			kgs.parseLicnseKey(new ChiperModeDES().encryptData("<ROOT/>".getBytes(), "OTHERTAB".getBytes()));
			fail("a licence of another tablet parsed");
		} catch (BadPaddingException expected) {
		}
		// Bytes that decrypt under the device key but are not a licence do not throw; they give a
		// LicenseInfo that carries a message, sku none and IsValid false.
		LicenseInfo li = kgs.parseLicnseKey(underDeviceKey("not a licence".getBytes()));
		assertNotNull(li.getMessage());
		assertEquals("none", li.getSkuCode());
		assertFalse(li.IsValid());
	}

	@Test
	public void customerIdSurvivesParse() throws Exception {
		String qr = "<Z><A>S1</A><F>0A1B2C3D4E5F6071</F><G><I>Asha</I><O>CUST-42</O></G></Z>";
		LicenseInfo li = new ContentProviderImpl(app).getLicenceDetails(underDeviceKey(qr.getBytes()));
		assertEquals("CUST-42", li.getUserInfo().getVelvinorCustomerId());
		assertEquals("Asha", li.getUserInfo().getUserName());
	}
}
