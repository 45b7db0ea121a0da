/*
 * Downloads a book list XML document from a URL with the DOM parser and turns every book element
 * into an EBookListModel, which it publishes through the static AppResource.eBookList. Each parse
 * call builds a fresh list and reads each known child tag of a book if it is present. Tags that
 * are absent leave that model field unset. External entity resolution is switched off before the
 * builder is made, where the parser supports it. Nothing is returned, so callers see the result
 * only through AppResource.
 */
package com.velvinor.players.xmlparser;

import com.velvinor.players.model.AppResource;
import com.velvinor.players.model.EBookListModel;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EBookListDomParser {

	/**
	 * Rebuilt at the start of each parse call and handed to AppResource as this same object, so
	 * books added later in the loop also show up through AppResource.
	 */
	private ArrayList<EBookListModel> eBookList;
	/**
	 * Reused across iterations; each book gets a new instance before its fields are set, so
	 * entries already added are not overwritten.
	 */
	private EBookListModel bookListModel;
	
		/**
		 * url is opened as a URL. Any failure, such as a bad URL, a network error or malformed XML,
		 * is only printed, and AppResource.eBookList keeps whatever it held before.
		 */
		public void parse(String url){
			
			// The field is replaced before any network access, so a failed download still discards
			// this object's previous list, though AppResource keeps its own.
			try
			{  eBookList = new ArrayList<EBookListModel>();
	            //create a DocumentBuilderFactory
	            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
	            // do not resolve external entities from the downloaded document
	            try {
	                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	            } catch (ParserConfigurationException e) {
	                // feature not supported by this parser
	            }
	            //create a new DocumentBuilder using DocumentBuilderFactory
	            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
	            //parse the xml document into a document
	            InputStream in = new URL(url).openStream();
	            Document doc;
	            try {
	                doc = dBuilder.parse(in);
	            } finally {
	                // Closing in finally releases the network stream even when parsing throws; the
	                // exception still reaches the outer catch.
	                in.close();
	            }
	           // Merges adjacent text nodes so that getTextContent below returns each value as one
	           // string.
	           doc.getDocumentElement().normalize();
	            
	            //get a nodelist of books
	            NodeList nList = doc.getElementsByTagName("book");
	           
	            for(int i = 0; i < nList.getLength(); i++)
	            {
	                Node nNode = nList.item(i);
	                
	                //check if its element node
	                if(nNode.getNodeType() == Node.ELEMENT_NODE)
	                {
	                    //cast that node to element
	                    Element eElement = (Element) nNode;
	                    
	                    //get fields of a book from Element node
	                    bookListModel = new EBookListModel();
	                    // getElementsByTagName searches all descendants, not only direct children,
	                    // so a key nested deeper inside the book also matches, and the first one
	                    // in document order wins. Every tag below is read the same way, and a
	                    // missing tag leaves its setter uncalled.
	                    if(eElement.getElementsByTagName("key").getLength()>0){
	                    	 bookListModel.setKey(eElement.getElementsByTagName("key").item(0).getTextContent());
	                    }
	                    if(eElement.getElementsByTagName("title").getLength()>0){
	                    	 bookListModel.setTitle(eElement.getElementsByTagName("title").item(0).getTextContent());
	                    }
	                    if(eElement.getElementsByTagName("subtitle").getLength()>0){
	                    	 bookListModel.setSubtitle(eElement.getElementsByTagName("subtitle").item(0).getTextContent());
	                    }
	                    if(eElement.getElementsByTagName("foldername").getLength()>0){
	                    	 bookListModel.setFoldername(eElement.getElementsByTagName("foldername").item(0).getTextContent());
	                    }
	                    if(eElement.getElementsByTagName("backgroundimage").getLength()>0){
	                    	 bookListModel.setBackgroundimage(eElement.getElementsByTagName("backgroundimage").item(0).getTextContent());
	                    }
	                    if(eElement.getElementsByTagName("description").getLength()>0){
	                    	 bookListModel.setDescription(eElement.getElementsByTagName("description").item(0).getTextContent());
	                    }
	                    if(eElement.getElementsByTagName("isbn").getLength()>0){
	                    	 bookListModel.setIsbn(eElement.getElementsByTagName("isbn").item(0).getTextContent());
	                    }
	                    if(eElement.getElementsByTagName("class").getLength()>0){
	                    	 bookListModel.setClassname(eElement.getElementsByTagName("class").item(0).getTextContent());
	                    }
	                    if(eElement.getElementsByTagName("subject").getLength()>0){
	                    	 bookListModel.setSubject(eElement.getElementsByTagName("subject").item(0).getTextContent());
	                    	}
	                    if(eElement.getElementsByTagName("tags").getLength()>0){
	                    	 bookListModel.setTags(eElement.getElementsByTagName("tags").item(0).getTextContent());
	                    }
	                    if(eElement.getElementsByTagName("booktype").getLength()>0){
	                    	 bookListModel.setBooktype(eElement.getElementsByTagName("booktype").item(0).getTextContent());
	                    }
	                    if(eElement.getElementsByTagName("version").getLength()>0){
	                    	 bookListModel.setVersion(eElement.getElementsByTagName("version").item(0).getTextContent());
	                    }
	                    if(eElement.getElementsByTagName("duration").getLength()>0){
	                    	 bookListModel.setDuration(eElement.getElementsByTagName("duration").item(0).getTextContent());
	                    }
	                    if(eElement.getElementsByTagName("updatedate").getLength()>0){
	                    	 bookListModel.setUpdatedate(eElement.getElementsByTagName("updatedate").item(0).getTextContent());
	                    }
	                    
	                     
	                    eBookList.add(bookListModel);
	                }
	                // Assigned on every iteration of the loop, so a document with no book elements
	                // leaves AppResource.eBookList as it was, while a single book is enough to
	                // publish the new list.
	                AppResource.eBookList=eBookList;
	            }
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	        }
		}
}
