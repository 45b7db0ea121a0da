/*
 * Parses a book list with SAX when loading locally and hands remote loading to EBookListDomParser;
 * both paths set AppResource.eBookList. AppResource.AppStyle picks the schema. In the EPUB style
 * each book element is one record with many metadata tags. Otherwise each BookList element is one
 * record with a label, a display name, an icon and a content flag, plus a global appmode value.
 * startElement resets the text buffer and opens a record, endElement copies the buffered text into
 * the open record, and endDocument publishes the list.
 */
package com.velvinor.players.xmlparser;

import android.util.Log;

import com.velvinor.players.model.AppResource;
import com.velvinor.players.model.EBookListModel;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class EBookListParser extends VelvinorXMLParser {

	private ArrayList<EBookListModel> eBookList;
	private EBookListModel bookListModel;
		
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		// Cleared before each element so that endElement sees only the text gathered since the
		// latest start tag.
		temp = "";
		super.startElement(uri, localName, qName, attributes);
		if(AppResource.AppStyle == AppResource.APP_STYLE_EPUB){
			if("book".equals(qName)){
				bookListModel = new EBookListModel();
			}
		}
		else{
		if("BookList".equals(qName)){
			bookListModel = new EBookListModel();
		}
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		if(AppResource.AppStyle != AppResource.APP_STYLE_EPUB){
			if (qName.equalsIgnoreCase("BookList")) {
				// Each non-EPUB record is stamped with the current AppResource.FileLocation when
				// it closes.
				bookListModel.setFileLocation(AppResource.FileLocation);
				eBookList.add(bookListModel);
			} else if (qName.equalsIgnoreCase("label")) {
				bookListModel.setLabel(temp);
			} else if (qName.equalsIgnoreCase("DisplayName")) {
				bookListModel.setDisplayName(temp);
			} else if (qName.equalsIgnoreCase("icon")) {
				bookListModel.setIcon(temp);
			} else if (qName.equalsIgnoreCase("hasContent")) {
				bookListModel.setHasContent(Boolean.parseBoolean(temp));
			} 
			// A separate if, so appmode is read whatever the chain above matched; it sets shared
			// state rather than a record field.
			if (qName.equalsIgnoreCase("appmode")) {
				AppResource.appMode = temp;
			}
		}else{
		if (qName.equalsIgnoreCase("book")) {
			eBookList.add(bookListModel);
		} 
		if (qName.equalsIgnoreCase("key")) {
			bookListModel.setKey(temp);
		} 
		if (qName.equalsIgnoreCase("title")) {
			bookListModel.setTitle(temp);
		}
		if (qName.equalsIgnoreCase("subtitle")) {
			bookListModel.setSubtitle(temp);
		}
		if (qName.equalsIgnoreCase("foldername")) {
			bookListModel.setFoldername(temp);
		}
		if (qName.equalsIgnoreCase("backgroundimage")) {
			bookListModel.setBackgroundimage(temp);
		}
		if (qName.equalsIgnoreCase("description")) {
			bookListModel.setDescription(temp);
		}
		if (qName.equalsIgnoreCase("isbn")) {
			bookListModel.setIsbn(temp);
		} 
		if (qName.equalsIgnoreCase("class")) {
			bookListModel.setClassname(temp);
		} 
		if (qName.equalsIgnoreCase("subject")) {
			bookListModel.setSubject(temp);
		} 
		if (qName.equalsIgnoreCase("tags")) {
			bookListModel.setTags(temp);
		} 
		if (qName.equalsIgnoreCase("booktype")) {
			bookListModel.setBooktype(temp);
		} 
		if (qName.equalsIgnoreCase("version")) {
			bookListModel.setVersion(temp);
		} 
		if (qName.equalsIgnoreCase("duration")) {
			bookListModel.setDuration(temp);
		} 
		if (qName.equalsIgnoreCase("updatedate")) {
			bookListModel.setUpdatedate(temp);
		} 
		}
	}


	@Override
	public void characters(char[] ch, int start, int length) {
		super.characters(ch, start, length);
	}

	public void startParsing(String xmlPath)
			throws ParserConfigurationException, SAXException, IOException {
		super.initialize();
		eBookList = new ArrayList<EBookListModel>();
	// Only the local path uses this SAX handler. The remote path builds its own list in the DOM
	// parser, so the list made above stays empty and endDocument here is not reached.
	if(AppResource.FileLocationPrefix == AppResource.FILE_LOAD_PREFIX_LOCAL){
		
		saxParser.parse("file://" + xmlPath, this);
	}else{
		
		EBookListDomParser domParser= new EBookListDomParser();
		domParser.parse(xmlPath);
		
	}	
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		AppResource.eBookList = eBookList;
		Log.i("Ebook List Parser", "App resource loaded: "
				+ AppResource.eBookList.size());
	}
	
}
