/*
 * Tests the checks protected content relies on, calling each class directly. ContentValidator
 * judges a file by one flag byte, and FileReader refuses files over a size limit. Several tests
 * open a loopback ServerSocket, connect a client, accept it and hand the accepted socket to
 * HttpServer; the outcome is then seen from the client's stream or from ShadowLog. ContentServer
 * gets its own port and is checked for releasing it.
 */
package com.soldevia.security.provider.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Application;

import com.soldevia.security.exceptions.FileInvalidException;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.server.ContentServer;
import com.soldevia.security.server.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The checks protected content rests on: the migration flag, the size limit and the local server's token. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecContentRulesTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void contentValidatorRefusesUnmigratedAndInvalidFiles() throws Exception {
		File file = new File(app.getFilesDir(), "clip.mp4");
		// Byte 5 of the seven-byte file is the flag: 0 gives Migration not done, 2 gives Invalid
		// File, and the 1 written after the loop passes without an exception.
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
			// 10485761 is one byte over 10 × 1024 × 1024 = 10485760; setLength grows the file to
			// that size without writing content.
			big.setLength(10485761);
		}
		try {
			new FileReader().readBytesFromFile(file.getPath());
			fail("file over the limit read");
		} catch (SecurityException e) {
			assertEquals("Can not decrypt more than 10Mb file.", e.getMessage());
		}
		// Deleted so the roughly 10 MB file does not stay in the app's files directory.
		file.delete();
	}

	@Test
	public void localServerAnswersNothingToAWrongToken() throws Exception {
		File file = new File(app.getFilesDir(), "page.html");
		Files.write(file.toPath(), "<html/>".getBytes(StandardCharsets.US_ASCII));
		String sharedPath = app.getFilesDir().getPath();
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket client = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort())) {
			// The client has already connected, so accept returns at once with its socket.
			Socket accepted = listener.accept();
			// The path starts with wrongtoken followed by the file's absolute path, while the
			// server below expects righttoken.
			client.getOutputStream().write(("GET /wrongtoken" + file.getPath() + " HTTP/1.1\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			// run executes on this thread and has ended before the client reads; -1 means the
			// server closed the connection without sending one byte.
			new HttpServer(app, accepted, "righttoken", null, true, new byte[6], sharedPath, false).run();
			InputStream answer = client.getInputStream();
			assertEquals(-1, answer.read());
		}
	}

	@Test
	public void localServerServesNoFileOutsideTheContentFolder() throws Exception {
		File page = new File(app.getFilesDir(), "page.html");
		File other = new File(app.getCacheDir(), "other.dat");
		Files.write(page.toPath(), new byte[40]);
		Files.write(other.toPath(), new byte[40]);
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket client = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort())) {
			Socket accepted = listener.accept();
			client.getOutputStream().write(("GET /token" + other.getPath() + " HTTP/1.1\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			// The file asked for lies in the cache directory, outside the files/shared path given
			// here, and the first ServerTag log line names it as outside the content folder.
			new HttpServer(app, accepted, "token", page.getPath(), true, new byte[6], app.getFilesDir().getPath() + "/shared", false).run();
			assertEquals(other.getPath() + " is outside the content folder.", ShadowLog.getLogsForTag("ServerTag").get(0).msg);
		}
	}

	@Test
	public void localServerAnswersWhileAnotherClientSendsNothing() throws Exception {
		String sharedPath = app.getFilesDir().getPath();
		// A backlog of 2 lets both sockets connect before either is accepted.
		try (ServerSocket listener = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
				Socket silent = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
				Socket client = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort())) {
			// The first accept takes the silent socket, which connected first; the loop polls
			// until that handler's stack shows it blocked in readLine.
			Thread waiting = new Thread(new HttpServer(app, listener.accept(), "token", null, true, new byte[6], sharedPath, false));
			waiting.start();
			while (!Arrays.toString(waiting.getStackTrace()).contains("readLine")) {
				Thread.sleep(10);
			}
			client.getOutputStream().write("GET /wrongtoken/page.html HTTP/1.1\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			Thread answering = new Thread(new HttpServer(app, listener.accept(), "token", null, true, new byte[6], sharedPath, false));
			answering.start();
			// join waits at most 5000 ms; the second handler must have ended by then although the
			// first one is still blocked reading.
			answering.join(5000);
			assertFalse(answering.isAlive());
		}
	}

	@Test
	public void localServerTakesAClientThatClosesAtOnce() throws Exception {
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket client = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort())) {
			Socket accepted = listener.accept();
			// shutdownOutput sends end of stream with no request line; the server must still
			// return and close the connection, which the client sees as -1.
			client.shutdownOutput();
			new HttpServer(app, accepted, "token", null, true, new byte[6], app.getFilesDir().getPath(), false).run();
			assertEquals(-1, client.getInputStream().read());
		}
	}

	@Test
	public void contentServerFreesItsPortAfterTheConnection() throws Exception {
		int port;
		// A free port is found by binding a probe socket and closing it, then handed to
		// ContentServer.
		try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = probe.getLocalPort();
		}
		Thread server = new Thread(new ContentServer(app, port, "token", new File(app.getFilesDir(), "clip.mp4").getPath(), false));
		server.start();
		Socket client = null;
		// Connection attempts are retried every 10 ms until ContentServer is listening on the
		// port.
		while (client == null) {
			try {
				client = new Socket(InetAddress.getLoopbackAddress(), port);
			} catch (ConnectException e) {
				Thread.sleep(10);
			}
		}
		// join returns once the server's run has ended after this one connection; binding the same
		// port again then works only if the server closed its listening socket.
		server.join();
		new ServerSocket(port, 1, InetAddress.getLoopbackAddress()).close();
		client.close();
	}
}
