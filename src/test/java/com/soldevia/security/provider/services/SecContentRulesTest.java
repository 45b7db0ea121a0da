package com.soldevia.security.provider.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.soldevia.security.exceptions.FileInvalidException;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.server.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The checks protected content rests on: the migration flag, the size limit and the local server's token. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecContentRulesTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void contentValidatorRefusesUnmigratedAndInvalidFiles() throws Exception {
		File file = new File(app.getFilesDir(), "clip.mp4");
		for (byte flag : new byte[] { 0, 2 }) {
			Files.write(file.toPath(), new byte[] { 1, 0, 0, 0, 0, flag, 7 });
			try {
				new ContentValidator().validate(file.getPath());
				fail("flag " + flag + " accepted");
			} catch (FileInvalidException e) {
				assertEquals(flag == 0 ? "Migration not done" : "Invalid File", e.getMessage());
			}
		}
		Files.write(file.toPath(), new byte[] { 1, 0, 0, 0, 0, 1, 7 });
		new ContentValidator().validate(file.getPath());
	}

	@Test
	public void fileReaderRefusesFilesOverTenMegabytes() throws Exception {
		File file = new File(app.getFilesDir(), "big.mp4");
		try (RandomAccessFile big = new RandomAccessFile(file, "rw")) {
			big.setLength(10485761);
		}
		try {
			new FileReader().readBytesFromFile(file.getPath());
			fail("file over the limit read");
		} catch (SecurityException e) {
			assertEquals("Can not decrypt more than 10Mb file.", e.getMessage());
		}
		file.delete();
	}

	@Test
	public void localServerAnswersNothingToAWrongToken() throws Exception {
		File file = new File(app.getFilesDir(), "page.html");
		Files.write(file.toPath(), "<html/>".getBytes(StandardCharsets.US_ASCII));
		String sharedPath = app.getFilesDir().getPath();
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket client = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort())) {
			Socket accepted = listener.accept();
			client.getOutputStream().write(("GET /wrongtoken" + file.getPath() + " HTTP/1.1\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			new HttpServer(app, accepted, "righttoken", null, true, new byte[6], sharedPath, false).run();
			InputStream answer = client.getInputStream();
			assertEquals(-1, answer.read());
		}
	}
}
