/*
 * SAX-parses a local config file and writes its AppBaseUrl and IsSSL values into static WebUrls
 * fields. AppInfoParser later uses AppBaseUrl as the prefix for its download and icon URLs.
 */
package com.velvinor.classroom.xmlParser;

import com.velvinor.classroom.Util.WebUrls;
import com.velvinor.players.xmlparser.VelvinorXMLParser;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UpdateConfigParser extends VelvinorXMLParser{


	@Override
	public void startElement(String uri, String localName, String qName,Attributes attributes) throws SAXException {
		temp = "";
		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String nName) throws SAXException {

		if (nName.equalsIgnoreCase("AppBaseUrl")) {
			WebUrls.APP_BASE_URL = temp;
		} 
		else if (nName.equalsIgnoreCase("IsSSL")) {
			// Boolean.parseBoolean gives true only for "true" in any letter case; anything else,
			// including empty text, gives false.
			WebUrls.IsSSL = Boolean.parseBoolean(temp);
		}
	}
	@Override
	public void characters(char[] ch, int start, int length)
	{
		super.characters(ch, start, length);
	}


	/**
	 * Unlike AppInfoParser, this parse collects no objects; its only effect is the static writes
	 * made in endElement.
	 */
	public void startParsing(String localPath) throws ParserConfigurationException, SAXException, IOException{

		super.initialize();
		saxParser.parse("file://"+ localPath, this);

	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
}
