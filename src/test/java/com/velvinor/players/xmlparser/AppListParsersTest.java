/*
 * Checks the three list parsers against small XML files written to temporary files, plus one book
 * list served by HostsProxy. Each parser stores its results in shared statics on AppResource:
 * eBookList, videoList, appMode. FileVideoListParse is the one that returns its screens instead.
 * EBookListParser reads records by AppResource.AppStyle: book records under APP_STYLE_EPUB,
 * BookList records under APP_STYLE_EPUB1. The subclassed parsers pass each element name as a new
 * String object, so matching works only if names are compared by value. Two cases check that a
 * failed parse leaves the previous list object in place.
 */
package com.velvinor.players.xmlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.velvinor.players.model.AppResource;
import com.velvinor.players.model.EBookListModel;
import com.velvinor.players.model.VideoListModel;
import com.velvinor.players.model.VideoModuleModel;
import com.velvinor.security.AmazonWebServicesManager;

import example.HostsProxy;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/** The rules the lists rest on: both book-list layouts, SAX and DOM paths, both chapter layouts. */
@RunWith(RobolectricTestRunner.class)
public class AppListParsersTest {

	/**
	 * Set only by the test that needs the content host; tearDown stops it when present.
	 */
	private HostsProxy hosts;

	@After
	public void tearDown() {
		if (hosts != null) hosts.stop();
		// The HTTP prefix set by one test would otherwise carry into later tests, since the field
		// is static.
		AppResource.FileLocationPrefix = AppResource.FILE_LOAD_PREFIX_LOCAL;
	}

	/**
	 * Writes the XML as UTF-8 to a temporary file that is removed when the JVM exits, and returns
	 * its absolute path.
	 */
	private static String file(String xml) throws Exception {
		File f = File.createTempFile("list", ".xml");
		f.deleteOnExit();
		Files.write(f.toPath(), xml.getBytes("UTF-8"));
		return f.getAbsolutePath();
	}

	@Test
	public void epubBookLayoutReadsBookRecordsOverSax() throws Exception {
		AppResource.AppStyle = AppResource.APP_STYLE_EPUB;
		// Two book records; the second carries only a title, and both are still added.
		new EBookListParser().startParsing(file("<books><book><title>T1</title><class>6</class>"
				+ "<subject>Health</subject><backgroundimage>c.png</backgroundimage></book>"
				+ "<book><title>T2</title></book></books>"));
		assertEquals(2, AppResource.eBookList.size());
		EBookListModel book = AppResource.eBookList.get(0);
		// Four fields joined with spaces, from the first record only.
		assertEquals("T1 6 Health c.png", book.getTitle() + " " + book.getClassname() + " "
				+ book.getSubject() + " " + book.getBackgroundimage());
	}

	@Test
	public void bookListLayoutStampsLocationAndSetsAppMode() throws Exception {
		AppResource.AppStyle = AppResource.APP_STYLE_EPUB1;
		AppResource.FileLocation = "/sdcard/books";
		// appmode sits outside the BookList record and still sets AppResource.appMode.
		new EBookListParser().startParsing(file("<root><appmode>demo</appmode><BookList>"
				+ "<label>L1</label><icon>i.png</icon></BookList></root>"));
		assertEquals(1, AppResource.eBookList.size());
		// The file location is not in the XML; it is taken from AppResource.FileLocation when the
		// record is parsed.
		assertEquals("L1 i.png /sdcard/books", AppResource.eBookList.get(0).getLabel() + " "
				+ AppResource.eBookList.get(0).getIcon() + " " + AppResource.eBookList.get(0).getFileLocation());
		assertEquals("demo", AppResource.appMode);
	}

	@Test
	public void httpBookListGoesThroughDomAndMissingListKeepsTheOldOne() throws Exception {
		hosts = HostsProxy.start();
		AppResource.FileLocationPrefix = AppResource.FILE_LOAD_PREFIX_HTTP;
		AppResource.AppStyle = AppResource.APP_STYLE_EPUB1;
		AmazonWebServicesManager signer = new AmazonWebServicesManager();
		// execute runs the task with the list URL, and get() blocks until its result, a String the
		// parser then opens.
		signer.execute("http://content.example/b201306008.xml");
		new EBookListParser().startParsing((String) signer.get());
		// Kept as an object reference so the next parse can be checked for replacing it.
		ArrayList<EBookListModel> loaded = AppResource.eBookList;
		assertEquals("Healthy Living", loaded.get(0).getTitle());
		assertEquals("2013-06-08", loaded.get(0).getUpdatedate());

		new EBookListParser().startParsing("http://content.example/missing.xml"
				+ com.velvinor.SalConstants.amazonServiceDetail.getAmazonRequestString());
		// The missing list leaves the earlier list object in place instead of an empty or new one.
		assertSame(loaded, AppResource.eBookList);
	}

	@Test
	public void chapterListReadsBothRecordLayouts() throws Exception {
		// One record of each layout: EBookResources uses label, msg, icon and folder, while
		// chapter uses title, description, backgroundimage, foldername and duration.
		new TeacherVideoListParser().startParsing(file("<list><EBookResources><sno>1</sno>"
				+ "<label>A</label><msg>m</msg><icon>a.png</icon><folder>fa</folder></EBookResources>"
				+ "<chapter><sno>2</sno><title>B</title><foldername>fb</foldername>"
				+ "<backgroundimage>b.png</backgroundimage><description>d</description>"
				+ "<duration>3 min</duration></chapter></list>"));
		assertEquals(2, AppResource.videoList.size());
		VideoListModel a = AppResource.videoList.get(0), b = AppResource.videoList.get(1);
		assertEquals("A m a.png fa", a.getLabel() + " " + a.getMessage() + " " + a.getIcon() + " " + a.getFolder());
		// For chapter records, title becomes the label, description the message and
		// backgroundimage the icon.
		assertEquals("B d b.png fb 3 min", b.getLabel() + " " + b.getMessage() + " " + b.getIcon() + " "
				+ b.getFolder() + " " + b.getDuration());
		// The EBookResources layout has no duration, so it stays null.
		assertNull(a.getDuration());
	}

	@Test
	public void bookListElementNamesAreComparedByValue() throws Exception {
		AppResource.AppStyle = AppResource.APP_STYLE_EPUB;
		new EBookListParser() {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
				// new String gives an equal name that is a different object, so a comparison with
				// == would not match it.
				super.startElement(uri, localName, new String(qName), attributes);
			}
		}.startParsing(file("<books><book><title>T1</title></book></books>"));
		assertEquals("T1", AppResource.eBookList.get(0).getTitle());
	}

	@Test
	public void chapterListElementNamesAreComparedByValue() throws Exception {
		new TeacherVideoListParser() {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
				super.startElement(uri, localName, new String(qName), attributes);
			}
		}.startParsing(file("<list><chapter><title>B</title></chapter></list>"));
		assertEquals("B", AppResource.videoList.get(0).getLabel());
	}

	@Test
	public void screenListElementNamesAreComparedByValue() throws Exception {
		// Unlike the list parsers, this one returns its screens rather than storing them in
		// AppResource.
		ArrayList<VideoModuleModel> screens = new FileVideoListParse() {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
				super.startElement(uri, localName, new String(qName), attributes);
			}
		}.startParsing(file("<Screens><Screen><FileNo>1</FileNo><ScreenFile>a.mp4</ScreenFile></Screen></Screens>"));
		assertEquals("a.mp4", screens.get(0).getFrameName());
	}

	@Test
	public void malformedChapterListFailsAndKeepsTheOldList() throws Exception {
		// A well-formed list first, so there is an existing list object to compare against.
		new TeacherVideoListParser().startParsing(file("<list><chapter><title>A</title></chapter></list>"));
		ArrayList<VideoListModel> old = AppResource.videoList;
		try {
			// The chapter element is never closed, so the parser throws SAXException.
			new TeacherVideoListParser().startParsing(file("<list><chapter><title>B</title></list>"));
			fail("malformed list parsed");
		} catch (SAXException expected) {
		}
		// The failed parse did not swap in a new list object.
		assertSame(old, AppResource.videoList);
	}
}
