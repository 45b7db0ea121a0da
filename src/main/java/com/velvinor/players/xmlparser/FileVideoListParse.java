/*
 * Reads screen entries from an XML document with SAX and returns them as a list of
 * VideoModuleModel, one per Screen element, each holding its file name and number. The document
 * comes from a local path, a remote path or an in-memory byte array, and each entry point creates
 * a fresh list before parsing. Unlike the sibling parsers, it stores nothing in AppResource.
 */
package com.velvinor.players.xmlparser;

import com.velvinor.players.model.AppResource;
import com.velvinor.players.model.VideoModuleModel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FileVideoListParse extends VelvinorXMLParser {

	private VideoModuleModel moduleModel;
	private ArrayList<VideoModuleModel> videoFrameList;

	public void startElement(String uri, String localName, String qName,	Attributes attributes) throws SAXException {

		temp = "";
		if ("Screen".equals(qName)) {
			moduleModel = new VideoModuleModel();
		}
		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		super.characters(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)	throws SAXException {
		
			if (qName.equalsIgnoreCase("Screen")) {
				videoFrameList.add(moduleModel);
			} else if (qName.equalsIgnoreCase("ScreenFile")) {
				moduleModel.setFrameName(temp);
			} else if (qName.equalsIgnoreCase("FileNo")) {
				// A FileNo whose text is not a plain integer throws NumberFormatException out of
				// the parse call.
				moduleModel.setFileNo(Integer.parseInt(temp));
			}
		
	}

	public void endDocument() throws SAXException {

		super.endDocument();
	}

	
	// parses the xml file and returns the screens found in it
	public ArrayList<VideoModuleModel> startParsing(String xmlPath) throws ParserConfigurationException, SAXException, IOException {
		
		super.initialize();
		videoFrameList = new ArrayList<VideoModuleModel>();
		
		// parsing call of xmlfile at sd card
		if (AppResource.FileLocationPrefix == AppResource.FILE_LOAD_PREFIX_LOCAL) {
			saxParser.parse("file://" + xmlPath, this);
		} 
		else {
			saxParser.parse(xmlPath, this);
		}
		
		return videoFrameList;	
		
	}
	
	public ArrayList<VideoModuleModel> startParsingEncrypted(byte[] xml) throws ParserConfigurationException, SAXException, IOException {
		super.initialize();
		videoFrameList = new ArrayList<VideoModuleModel>();
		saxParser.parse(new ByteArrayInputStream(xml), this);
		return videoFrameList;	
	}
}
