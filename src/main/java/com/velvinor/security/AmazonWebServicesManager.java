/*
 * Fetches a query string from a remote service and appends it to a caller-supplied URL, caching
 * the fetched string in SalConstants.amazonServiceDetail so later calls reuse it until it expires.
 * As an AsyncTask, execute takes the base URL as its first parameter. onPreExecute shows a
 * progress dialog when an owner Activity was given, doInBackground fetches and caches off the main
 * thread, and onPostExecute dismisses the dialog. The service reply is XML whose text node holds
 * space-separated hex bytes, which getFromHex turns into a UTF-16LE string. getUrl is a blocking
 * variant that treats the whole reply body as hex text and joins it with "?".
 */
package com.velvinor.security;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.velvinor.SalConstants;
import com.velvinor.security.model.AmazonWebServiceModel;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AmazonWebServicesManager extends AsyncTask<Object, Object, Object> {
	
	
	public static final String URL_SERVICE_ONLINE="http://service.example/Books/GetUrl.ashx";
	public static final String URL_SERVICE_LOCAL="http://localhost:9016/Books/GetUrl.ashx";

	/**
	 * Static and mutable, so pointing it at URL_SERVICE_LOCAL changes the next fetch of every
	 * instance.
	 */
	public static String serviceurl=URL_SERVICE_ONLINE;
	/**
	 * Hours a fetched request string stays cached before doInBackground fetches again.
	 */
	private int timeStampDuration = 6;	
	private ProgressDialog pdialog;
	private Activity ownerActivity;
	
	public AmazonWebServicesManager() {
		
	}
	
	/**
	 * With an Activity the task shows and dismisses a progress dialog; the no-argument constructor
	 * skips the dialog.
	 */
	public AmazonWebServicesManager(Activity act) {
		ownerActivity =act;
	}

	/**
	 * Blocks on network I/O, so it must not run on the main thread; if either the fetch or the
	 * decode throws, the exception is printed and the bare url is returned.
	 */
	public String getUrl(String url)
	{
		String signedUrl="";
		try
		{
			signedUrl=url;	
			String hexText=getURLText(url);
			String query=getFromHex(hexText);
			signedUrl+="?"+query;
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return signedUrl;
	}
	
	// Decodes space-separated hex bytes as a UTF-16LE string
	private static String getFromHex(String inputstr) throws UnsupportedEncodingException
	{
		// Each token is parsed as a base-16 Byte, so only "-80" to "7f" are accepted, and an empty
		// input splits into one empty token that throws. Example: "41 00" gives the bytes 0x41,
		// 0x00, which decode as "A".
		String[] data=inputstr.split(" ");
		
		byte[] bytedata=new byte[data.length];
		int ctr=0;
		for(String token:data)
		{
			bytedata[ctr++]=Byte.parseByte(token, 16);
		}
		
		return new String(bytedata,"UTF-16LE");
	}
	
	public static String getURLText(String url) throws Exception {
		URL website = new URL( url);
		URLConnection connection = website.openConnection();
		// Reads the body line by line and drops the line terminators, so a multi-line reply is
		// joined into one string.
		BufferedReader in = new BufferedReader(
				new InputStreamReader(
						connection.getInputStream()));

		StringBuilder response = new StringBuilder();
		String inputLine;

		try {
			while ((inputLine = in.readLine()) != null) 
				response.append(inputLine);
		} finally {
			in.close();
		}

		return  response.toString();
	}

	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(ownerActivity!=null){
			
			pdialog=new ProgressDialog(ownerActivity);
			pdialog.setMessage("Loading...");
			pdialog.show();
		}
		
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if(ownerActivity!=null){
			// pdialog is non-null here because onPreExecute created it under the same
			// ownerActivity check.
			pdialog.dismiss();
		}
		
	}
	@Override
	protected Object doInBackground(Object... params) {
		String url = (String) params[0];
		
		Date currentTimeStamp = new Date();
		// A fresh fetch happens when nothing is cached, the cached string is empty, it has no
		// expiry, or the expiry is already past; otherwise the cached string is appended.
		if(SalConstants.amazonServiceDetail==null || TextUtils.isEmpty(SalConstants.amazonServiceDetail.getAmazonRequestString()) || SalConstants.amazonServiceDetail.getDateTime()==null || SalConstants.amazonServiceDetail.getDateTime().before(currentTimeStamp))
		{
			try {
				String signedUrl=url;	
				String xml=getURLText(serviceurl);
				String hexString = getHexaStringfromXML(xml);
				// The decoded text is appended directly, without the "?" that getUrl adds, so the
				// caller's url must already end where the query belongs.
				signedUrl+=getFromHex(hexString);
				
				// Cache the request string until it expires
				AmazonWebServiceModel serviceDetail = new AmazonWebServiceModel();
				Calendar cal = Calendar.getInstance();
				cal.setTime(currentTimeStamp);
				// Example: a fetch at 10:00 caches until 16:00 with the default six hours.
				cal.add(Calendar.HOUR, timeStampDuration);
				serviceDetail.setDateTime(cal.getTime());
				serviceDetail.setAmazonRequestString(getFromHex(hexString));
				SalConstants.amazonServiceDetail = serviceDetail;
				url=signedUrl;
				
			}catch (Exception e) {
				// If the fetch or decode fails, the cache is left as it was and the original url
				// is returned.
				e.printStackTrace();
			}
		}
		else
		{
			url+=SalConstants.amazonServiceDetail.getAmazonRequestString();
		}
		 
		return url;
	}

	
	private String getHexaStringfromXML(String xml)throws ParserConfigurationException, SAXException, IOException {
		
		String hexString="";
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
        Document doc = docBuilder.parse(new ByteArrayInputStream(xml.getBytes()));
        // Reads the children of the root element; the loop overwrites hexString each time, so the
        // last child's value wins, and an element child yields null. An empty root leaves "".
        NodeList nodes = doc.getChildNodes().item(0).getChildNodes();
        
        Node node;
        for(int ctr=0;ctr<nodes.getLength();ctr++){
               node = nodes.item(ctr);
               hexString=node.getNodeValue();
        }
        
        return hexString;
}

}
