/*
 * Builds AppResource.videoList from an XML document with SAX and accepts two record shapes into
 * the same VideoListModel. An EBookResources record uses sno, label, msg, icon and folder. A
 * chapter record uses title, foldername, backgroundimage, subtitle, description and duration. The
 * list is published only when endDocument runs.
 */
package com.velvinor.players.xmlparser;

import com.velvinor.players.model.AppResource;
import com.velvinor.players.model.VideoListModel;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TeacherVideoListParser extends VelvinorXMLParser {

	private ArrayList<VideoListModel> teacherVideosList;
	private VideoListModel videoListModel;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		temp = "";
		super.startElement(uri, localName, qName, attributes);
		if ("EBookResources".equals(qName)) {
			videoListModel = new VideoListModel();
		}
		if ("chapter".equals(qName)) {
			videoListModel = new VideoListModel();
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		
		if (qName.equalsIgnoreCase("EBookResources")) {
			teacherVideosList.add(videoListModel);
		} else if (qName.equalsIgnoreCase("sno")) {
			// sno must be a plain integer, or Integer.parseInt throws and the parse stops.
			videoListModel.setsNo(Integer.parseInt(temp));
		} else if (qName.equalsIgnoreCase("label")) {
			videoListModel.setLabel(temp);
		} else if (qName.equalsIgnoreCase("msg")) {
			videoListModel.setMessage(temp);
		} else if (qName.equalsIgnoreCase("icon")) {
			videoListModel.setIcon(temp);
		} else if (qName.equalsIgnoreCase("folder")) {
			videoListModel.setFolder(temp);
		} else if (qName.equalsIgnoreCase("chapter")) {
			teacherVideosList.add(videoListModel);
		}
		else if (qName.equalsIgnoreCase("title")) {
			// title, foldername, backgroundimage and description reuse the label, folder, icon and
			// message setters, so both record shapes fill the same fields.
			videoListModel.setLabel(temp);
		}
		else if (qName.equalsIgnoreCase("foldername")) {
			videoListModel.setFolder(temp);
		}
		else if (qName.equalsIgnoreCase("backgroundimage")) {
			videoListModel.setIcon(temp);
		}
		else if (qName.equalsIgnoreCase("subtitle")) {
			videoListModel.setSubtitle(temp);
		}
		else if (qName.equalsIgnoreCase("description")) {
			videoListModel.setMessage(temp);
		}
		else if (qName.equalsIgnoreCase("duration")) {
			videoListModel.setDuration(temp);
		}
		
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		super.characters(ch, start, length);
	}

	public void startParsing(String xmlPath) throws ParserConfigurationException,
			SAXException, IOException {
		super.initialize();
		teacherVideosList = new ArrayList<VideoListModel>();

		// parsing call of xmlfile at sd card
		if (AppResource.FileLocationPrefix == AppResource.FILE_LOAD_PREFIX_LOCAL) {
			saxParser.parse("file://" + xmlPath, this);
		} else {
			saxParser.parse(xmlPath, this);
		}
	}
	
	public void endDocument() throws SAXException {
		super.endDocument();
		// Replaces the shared list with the one built since startParsing.
		AppResource.videoList = teacherVideosList;
	}
}
