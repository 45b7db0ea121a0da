/*
 * Runs the licensing calls once in the order a user would make them, printing each result, with
 * files on Robolectric's external storage. The static licence state is reset first, so a licence
 * or check result left by another test in the same process does not change these results. Only the
 * migrated bytes, the refused activation and the null protected read are asserted.
 */
package com.velvinor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import com.velvinor.security.DecryptionUtil;
import com.velvinor.security.SalManager;
import com.velvinor.security.VelvinorKeyGenerator;
import com.velvinor.security.impl.ContentProviderImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The licensing library's README example: each call once, printing its result. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LicExample {

	@Test
	public void example() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File sd = Environment.getExternalStorageDirectory();
		sd.mkdirs();
		LicenseManager lm = new LicenseManager(app);
		ContentProviderImpl.setIsChecked(false);
		SalManager.setLicense(null);

		byte[] deviceId = lm.GetDeviceId();
		System.out.println("GetDeviceId: " + deviceId.length + " DES-encrypted bytes");

		String widget = new File(sd, "widget.xml").getPath();
		// The widget XML is written encrypted; DecryptionUtil in Standardtablet mode reads it back
		// to the plain text.
		lm.GenerateWidgetXML("<widgets><widget>books</widget></widgets>".getBytes("UTF-8"), widget);
		DecryptionUtil du = new DecryptionUtil();
		du.EncryptionMode = "Standardtablet";
		System.out.println("GenerateWidgetXML, read back: " + new String(du.decrypt(widget), "UTF-8"));

		byte[] migrated = "licence bytes from the old tablet".getBytes("UTF-8");
		// Migrate stores the bytes unchanged as the licence file, which is deleted right away so
		// the later activation and protected read find no licence.
		lm.Migrate(migrated);
		File licence = new File(sd, SalConstants.KEY_FILE_NAME);
		assertArrayEquals(migrated, Files.readAllBytes(licence.toPath()));
		System.out.println("Migrate: wrote " + licence.length() + " bytes to " + licence.getName());
		licence.delete();

		String[] clientKey = VelvinorKeyGenerator.getClientKey(new String[] { "CB01EN", "CB02EN" });
		System.out.println("getClientKey(CB01EN, CB02EN): " + Arrays.toString(clientKey));

		File plain = new File(sd, "chapter1.html");
		FileOutputStream out = new FileOutputStream(plain);
		out.write("<p>chapter one</p>".getBytes("UTF-8"));
		out.close();
		ContentProviderImpl cp = new ContentProviderImpl(app);
		// IsProtected is static; with it false, getDecryptedData returns the file's bytes as they
		// are.
		ContentProviderImpl.IsProtected = false;
		System.out.println("getDecryptedData (IsProtected=false): " + new String(cp.getDecryptedData(plain.getPath()), "UTF-8"));

		UserInfo user = new UserInfo();
		user.setSchoolName("School");
		user.setUserName("Student");
		user.setUserType(SalConstants.Licensing_APP_USER_TYPECODE_STUDENT);
		// These four codes were not made for this device, so activation returns false and no
		// licence file appears.
		boolean activated = lm.ActivateTablet(user, new String[] { "0A1B2C3D", "4E5F6071", "8293A4B5", "C6D7E8F9" },
				SalConstants.APP_ACTIVATION_MODE_OFFLINE);
		System.out.println("ActivateTablet (wrong code): " + activated + ", licence file: " + licence.exists());
		assertFalse(activated);

		ContentProviderImpl.IsProtected = true;
		// With protection on and no licence, getDecryptedData returns null instead of throwing.
		byte[] protectedData = cp.getDecryptedData(plain.getPath());
		System.out.println("getDecryptedData (protected, no licence): " + protectedData);
		assertNull(protectedData);
		assertNotNull(deviceId);
	}
}
