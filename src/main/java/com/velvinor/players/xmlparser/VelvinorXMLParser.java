/*
 * Gives subclasses a SAXParser from the platform's default factory and gathers all character data
 * into one protected string.
 */
package com.velvinor.players.xmlparser;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX base class of the app's parsers: initialize() makes the parser, and characters gathers the
 * text of the current element into temp, which subclasses reset in startElement.
 */
public class VelvinorXMLParser extends DefaultHandler {

	protected String temp = "";
	protected SAXParser saxParser;

	/**
	 * saxParser stays null until this runs.
	 */
	protected void initialize() throws ParserConfigurationException, SAXException {
		saxParser = SAXParserFactory.newInstance().newSAXParser();
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may split one text node across several calls, so the pieces are appended rather than
		// assigned.
		temp = temp + new String(ch, start, length);
	}
}
