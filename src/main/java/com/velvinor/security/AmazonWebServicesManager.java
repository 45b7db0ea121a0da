package com.velvinor.security;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.velvinor.SalConstants;
import com.velvinor.security.model.AmajonWebServiceModel;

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

	public static String serviceurl=URL_SERVICE_ONLINE;
	private int timeStampDuration = 6;	
	private ProgressDialog pdialog;
	private Activity ownerActivity;
	
	public AmazonWebServicesManager() {
		
	}
	
	public AmazonWebServicesManager(Activity act) {
		ownerActivity =act;
	}

	public String getUrl(String u)
	{
		String newu="";
		try
		{
			newu=u;	
			String gethexresult=getURLText(u);
			String hResult=getFromHex(gethexresult);
			newu+="?"+hResult;
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return newu;
	}
	
	// Decodes space-separated hex bytes as a UTF-16LE string
	private static String getFromHex(String inputstr) throws UnsupportedEncodingException
	{
		String[] data=inputstr.split(" ");
		
		byte[] bytedata=new byte[data.length];
		int ctr=0;
		for(String token:data)
		{
			bytedata[ctr++]=Byte.parseByte(token, 16);
		}
		
		String s=new String(bytedata,"UTF-16LE");
		
		return s;
	}
	
	public static String getURLText(String url) throws Exception {
		URL website = new URL( url);
		URLConnection connection = website.openConnection();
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
			pdialog.dismiss();
		}
		
	}
	@Override
	protected Object doInBackground(Object... params) {
		String u = (String) params[0];
		
		Date currentTimeStamp = new Date();
		if(SalConstants.amajonServiceDetail==null || TextUtils.isEmpty(SalConstants.amajonServiceDetail.getAmajonRequestString()) || SalConstants.amajonServiceDetail.getDateTime()==null || SalConstants.amajonServiceDetail.getDateTime().before(currentTimeStamp))
		{
			try {
				String newu=u;	
				String XML=getURLText(serviceurl);
				String hString = getHexaStringfromXML(XML);
				newu+=getFromHex(hString);
				
				// Cache the request string until it expires
				AmajonWebServiceModel amjModel = new AmajonWebServiceModel();
				Calendar cal = Calendar.getInstance();
				cal.setTime(currentTimeStamp);
				cal.add(Calendar.HOUR, timeStampDuration);
				amjModel.setDateTime(cal.getTime());
				amjModel.setAmajonRequestString(getFromHex(hString));
				SalConstants.amajonServiceDetail = amjModel;
				u=newu;
				
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		else
		{
			u+=SalConstants.amajonServiceDetail.getAmajonRequestString();
		}
		 
		return u;
	}

	
	private String getHexaStringfromXML(String _xmlstring)throws ParserConfigurationException, SAXException, IOException {
		
		String s="";
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
        Document doc = docBuilder.parse(new ByteArrayInputStream(_xmlstring.getBytes()));
        NodeList n = doc.getChildNodes().item(0).getChildNodes();
        
        Node nt;
        for(int ctr=0;ctr<n.getLength();ctr++){
               nt = n.item(ctr);
               s=nt.getNodeValue();
        }
        
        return s;
}

}
