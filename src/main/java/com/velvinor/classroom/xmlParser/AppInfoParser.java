/*
 * Reads app descriptions from XML in two ways. startParsing runs a SAX pass over a local file. In
 * that pass, startElement creates an AppInfo at each App tag, endElement fills it from the text
 * gathered in the inherited temp field, and the closing App tag appends it to the list.
 * endDocument then publishes the finished list to DownloadNotification.appList. parseAppList
 * instead DOM-parses a byte array that describes one app. Url and IconUrl values are prefixed with
 * WebUrls.APP_BASE_URL as read at that moment, so that value must already be set, for example by
 * UpdateConfigParser.
 */
package com.velvinor.classroom.xmlParser;

import com.velvinor.classroom.Util.WebUrls;
import com.velvinor.players.xmlparser.VelvinorXMLParser;
import com.velvinor.classroom.model.AppInfo;
import com.velvinor.classroom.model.DownloadNotification;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AppInfoParser extends VelvinorXMLParser{

	private ArrayList<AppInfo> appList;
	private AppInfo appInfo;

	@Override
	public void startElement(String uri, String localName, String qName,	Attributes attributes) throws SAXException {
		// Reset so that text from the previous element does not carry into this element's value.
		temp = "";
		super.startElement(uri, localName, qName, attributes);
		if(qName.equalsIgnoreCase("App"))
			appInfo = new AppInfo();
	}

	@Override
	public void endElement(String uri, String localName, String nName) throws SAXException {

		if (nName.equalsIgnoreCase("App")) {
			// The object is added only when its closing tag arrives, after its child tags have set
			// its fields.
			appList.add(appInfo);
		} 
		else if (nName.equalsIgnoreCase("AppName")) {
			appInfo.setAppName(temp);
		}
		else if (nName.equalsIgnoreCase("PackageName")) {
			appInfo.setPackageName(temp);
		}
		else if (nName.equalsIgnoreCase("Version")) {
			appInfo.setVersion(temp);
		}
		else if (nName.equalsIgnoreCase("Url")) {
			appInfo.setDownloadUrl(WebUrls.APP_BASE_URL + temp);
		}
		else if (nName.equalsIgnoreCase("IconUrl")) {
			appInfo.setIconUrl(WebUrls.APP_BASE_URL + temp);
		}
		else if (nName.equalsIgnoreCase("AppId")) {
			appInfo.setAppId(temp);
		}
	}
	@Override
	public void characters(char[] ch, int start, int length)
	{
		super.characters(ch, start, length);
	}


	public void startParsing(String localPath) throws ParserConfigurationException, SAXException, IOException{

		super.initialize();
		// A fresh list on each call, so a second parse does not mix in the apps from the previous
		// file.
		appList = new ArrayList<AppInfo>();
		saxParser.parse("file://"+ localPath, this);

	}
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		DownloadNotification.appList = appList;
	}



	public AppInfo parseAppList(byte[] xmlData) {

		AppInfo appInfo = new AppInfo();

		DocumentBuilderFactory domfactory=DocumentBuilderFactory.newInstance();
		try {
			// Rejects DOCTYPE declarations where the parser supports this feature; if it does not,
			// parsing goes on with the parser's defaults.
			domfactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser; its defaults apply
		}
		domfactory.setExpandEntityReferences(false);
		DocumentBuilder db;
		try {
			db = domfactory.newDocumentBuilder();

			Document doc=	db.parse(new ByteArrayInputStream(xmlData));

			NodeList documentNodes= doc.getChildNodes();

			// Only the root element's direct children are scanned. For example,
			// <App><AppName>X</AppName></App> yields appName X, while deeper or other tags are
			// ignored.
			Node firstNode=	documentNodes.item(0);

			NodeList children =firstNode.getChildNodes();

			for(int i = 0; i< children.getLength(); i++){


				Node child=	children.item(i);

				String nName = child.getNodeName().toLowerCase();
				if (nName.equalsIgnoreCase("AppName")) {
					appInfo.setAppName(child.getTextContent());
				}
				if (nName.equalsIgnoreCase("PackageName")) {
					appInfo.setPackageName(child.getTextContent());
				}
				if (nName.equalsIgnoreCase("Version")) {
					appInfo.setVersion(child.getTextContent());
				}

			}
			return appInfo;

		} catch (ParserConfigurationException e) {

			e.printStackTrace();
		} catch (SAXException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
		// After a parse error the caller gets null.
		return null;
	}

}
