/*
 * Reads app settings from a local XML file with SAX. It copies the text of each recognised element
 * (title, home icon, heading, content path, home screen and background) into static fields of
 * AppResource. Nothing is collected or returned; each setting takes effect as its element closes.
 */
package com.velvinor.players.xmlparser;

import com.velvinor.players.model.AppResource;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TeacherVideoSettingParser extends VelvinorXMLParser {

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		temp = "";
		super.startElement(uri, localName, qName, attributes);
	}
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Unknown elements are ignored, and if a tag appears twice, the later text overwrites the
		// earlier one.
		if (qName.equalsIgnoreCase("AppTitle")) {
			AppResource.appTitle = temp;
		} else if (qName.equalsIgnoreCase("HomeIcon")) {
			AppResource.homeIcon = temp;
		} else if (qName.equalsIgnoreCase("HomeHeading")) {
			AppResource.homeHeading = temp;
		} else if (qName.equalsIgnoreCase("ContentPath")) {
			AppResource.ContentPath = temp;
		} else if (qName.equalsIgnoreCase("HomeScreen")) {
			AppResource.homeScreen = temp;
		} else if (qName.equalsIgnoreCase("HomeBackGround")) {
			AppResource.homeBackGround = temp;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		super.characters(ch, start, length);
	}
	public void startParsing(String xmlPath) throws ParserConfigurationException,
			SAXException, IOException {
		super.initialize();
		// Always treated as a local path, whatever AppResource.FileLocationPrefix says.
		saxParser.parse("file://" + xmlPath, this);
	}
	public void endDocument() throws SAXException {
		super.endDocument();
	}
}
