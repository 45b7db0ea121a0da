/*
 * Builds, encrypts and reads back XML license keys for a school app. getLicenseKey assembles a
 * ROOT document from the caller's arguments and the UserInfo, helped by getInfoNode, getSkuNodes
 * and getProducts, then DES-encrypts the serialized text with the client key. parseLicnseKey
 * decrypts with the device key and walks the same tag names into a LicenseInfo, which it also
 * stores in VelvinorKeyGenerator.License. preParseQRData handles a compact QR form: it expands
 * one-letter tags, turns a day number into the key generation date, and derives class, section and
 * user type from hex activation codes. setKey must run before getLicenseKey because the LicenceKey
 * tag is derived from the bytes it stores.
 */
package com.velvinor;

import android.util.Log;

import com.velvinor.security.VelvinorKeyGenerator;
import com.velvinor.security.model.LicenseInfo;
import com.velvinor.security.modes.ChiperModeDES;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class KeyGenService{
	
	/**
	 * Raw key bytes supplied through setKey; getLicenseKey passes them through
	 * VelvinorKeyGenerator.recodeKey to produce the LicenceKey text.
	 */
	byte[] k2;
	/**
	 * Encryption key for getLicenseKey; every call overwrites it with pClientKey before using it,
	 * so its initial value never reaches encryptData.
	 */
	String key = "CHANGE_ME";
	String MasterKey = "";
	String inputFileName = "";
	String outPutFileName = "";
	/**
	 * Holds the recoded form of k2 from the most recent getLicenseKey call. Like key, it is an
	 * instance field, so concurrent calls on one instance share it.
	 */
	String EncryptionKey = "";

	/**
	 * Returns the DES-encrypted license XML, or null if any step throws. Tags are appended in a
	 * fixed order that ends with Info, skus and products; the parser matches tags by name, so the
	 * order matters only to readers of the raw XML. info must be non-null here because getBoardID
	 * is called on it directly, even though getInfoNode tolerates null.
	 */
	public byte[] getLicenseKey(String pClientKey, String pSchoolId, Date pExpiryDate, Boolean pShowWarning, 
			ArrayList<String> pProduct, int pClassId, ArrayList<String> skus, UserInfo info, 
			String licenseMode, int activationMode, Boolean enableSidePanel, SalConstants.License_Device_Type deviceType)
	{
		try
		{			
			// Kept in a field rather than a local; it is read again at the encryption step at the
			// end of this method.
			key = pClientKey;
			// Depends on setKey having been called first; k2 is never assigned anywhere else in
			// this class.
			EncryptionKey = VelvinorKeyGenerator.recodeKey(k2);
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder;
			docBuilder = docFactory.newDocumentBuilder();
			Document doc = docBuilder.newDocument();		
			Element rootElement = doc.createElement("ROOT");
			doc.appendChild(rootElement);										
			Element schoolid = doc.createElement("SchoolID");
			// In offline QR mode the school ID comes from the UserInfo and pSchoolId is ignored;
			// every other mode writes pSchoolId.
			if(activationMode == SalConstants.APP_ACTIVATION_MODE_OFFLINEQR)
				schoolid.appendChild(doc.createTextNode(info.getSchoolID()));
			else
				schoolid.appendChild(doc.createTextNode(pSchoolId));			
			rootElement.appendChild(schoolid);			
			Element licensekey = doc.createElement("LicenceKey");
			licensekey.appendChild(doc.createTextNode(EncryptionKey));			
			rootElement.appendChild(licensekey);						
			// Same pattern that parseLicnseKey uses to read SystemExpiryDate and
			// KeyGenerationDate; changing one side alone makes df.parse throw ParseException on
			// the reader.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Element expirydate = doc.createElement("SystemExpiryDate");
			expirydate.appendChild(doc.createTextNode(df.format(pExpiryDate)));			
			rootElement.appendChild(expirydate);			
			Element keygenerationdate = doc.createElement("KeyGenerationDate");
			keygenerationdate.appendChild(doc.createTextNode(df.format(new Date())));			
			rootElement.appendChild(keygenerationdate);			
			Element showwarning = doc.createElement("ShowWarning");
			showwarning.appendChild(doc.createTextNode(pShowWarning.toString()));			
			rootElement.appendChild(showwarning);			
			Element product = doc.createElement("Product");
			// Only the first product name goes into this single Product tag; the full list is
			// written later by getProducts. An empty list throws here, is caught below, and the
			// method returns null.
			product.appendChild(doc.createTextNode(pProduct.get(0)));			
			rootElement.appendChild(product);
			Element nodelicenseMode = doc.createElement("LicenceMode");
			nodelicenseMode.appendChild(doc.createTextNode(licenseMode));			
			rootElement.appendChild(nodelicenseMode);
			Element systemusages = doc.createElement("AllowSystemUsage");
			systemusages.appendChild(doc.createTextNode("No"));
			rootElement.appendChild(systemusages);
			Element enablesidepanel = doc.createElement("EnableSidePanel");
			enablesidepanel.appendChild(doc.createTextNode(enableSidePanel + ""));
			rootElement.appendChild(enablesidepanel);
			Element DeviceType = doc.createElement("DeviceType");
			// A null device type defaults to "tablet"; otherwise the enum's toString text is
			// written.
			DeviceType.appendChild(doc.createTextNode(deviceType==null?"tablet":deviceType.toString()));
			rootElement.appendChild(DeviceType);
			Element keyGenerationCount = doc.createElement("KeyGenerationCount");
			keyGenerationCount.appendChild(doc.createTextNode(""));
			rootElement.appendChild(keyGenerationCount);
			
			// Offline QR keys carry Version 8 and offline keys Version 7; any other activation
			// mode writes no Version tag. The parser runs Integer.parseInt on this text.
			if(activationMode == SalConstants.APP_ACTIVATION_MODE_OFFLINEQR){
				Element version = doc.createElement("Version");
				version.appendChild(doc.createTextNode("8"));
				rootElement.appendChild(version);
			}else if(activationMode == SalConstants.APP_ACTIVATION_MODE_OFFLINE){
				Element version = doc.createElement("Version");
				version.appendChild(doc.createTextNode("7"));
				rootElement.appendChild(version);
			}
			
			Element board = doc.createElement("BoardID");
			board.appendChild(doc.createTextNode(info.getBoardID()==null?"":info.getBoardID()));
			rootElement.appendChild(board);
			Element classid = doc.createElement("Classid");
			// For the Nigeria board the class ID is always blank. Otherwise a class ID of 0 is
			// also written as blank, so 0 and "no class" look the same to the reader.
			if(SalConstants.licenseBoard != null && SalConstants.licenseBoard.equals(SalConstants.Board.Nigeria))
				classid.appendChild(doc.createTextNode(""));
			else
				classid.appendChild(doc.createTextNode(Integer.toString(pClassId).equals("0") ? "": Integer.toString(pClassId)));
			rootElement.appendChild(classid);
			
			rootElement.appendChild(getInfoNode(doc,info, activationMode));
			rootElement.appendChild(getSkuNodes(doc, skus));
			// Every product gets the same expiry date as SystemExpiryDate above.
			rootElement.appendChild(getProducts(doc, pProduct, pExpiryDate));						
			
			// An identity Transformer with no output properties set serializes the DOM to a
			// string.
			DOMSource domSource = new DOMSource(doc);
			StringWriter writer = new StringWriter();
			StreamResult result = new StreamResult(writer);
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer;
			transformer = tf.newTransformer();
			transformer.transform(domSource, result);		
			ChiperModeDES des = new ChiperModeDES();
			// Both the XML text and the key are turned into bytes with the platform default
			// charset. parseLicnseKey decrypts with VelvinorKeyGenerator.getDeviceKey instead, so
			// whether a generated key can be read back depends on those two keys pairing up.
			return des.encryptData(writer.toString().getBytes(), key.getBytes());					
		} catch (ParserConfigurationException e) {
			e.printStackTrace();			
		} catch (TransformerException e) {
			e.printStackTrace();			
		} catch(Throwable e){
			e.printStackTrace();			
		}
		return null;
	}
	
	/**
	 * A null sku list still yields an empty skus element, so the parser always finds the tag and
	 * simply adds no codes.
	 */
	private Node getSkuNodes(Document doc, ArrayList<String> skus) {
		 Element rootElement = doc.createElement("skus");
		 if(skus != null){
			 for(String p: skus)
			 {
				 rootElement.appendChild(getNode(doc, "skucode", p));
			 }
		 }
		return rootElement;
	}

	/**
	 * Each product becomes a product element holding name and SystemExpiryDate, the two child tags
	 * the parsers read. Duplicate names are written as they come.
	 */
	private Node getProducts(Document doc, ArrayList<String> pProduct, Date pExpiryDate) {
		 Element rootElement = doc.createElement("products");
		 if(pProduct != null){
			 DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			 // The date is formatted once and shared by every product entry.
			 String formatedDate = df.format(pExpiryDate);
			 for(String p: pProduct)
			 {
				 Element productElement = doc.createElement("product");
				 productElement.appendChild(getNode(doc, "name", p));
				 productElement.appendChild(getNode(doc, "SystemExpiryDate", formatedDate));
				 rootElement.appendChild(productElement);
			 }
		 }
		return rootElement;
	}
	
	
	/**
	 * Returns an empty Info element for a null info. Null getters become empty text, because
	 * createTextNode would otherwise receive null.
	 */
	private Node getInfoNode(Document doc, UserInfo info, int activationMode){
		 Element rootElement = doc.createElement("Info");
		 if(info != null){
			 // Contact and enrollment fields are written only for offline QR activation; UserName,
			 // SchoolName, ClassID and userType are written in every mode.
			 if(activationMode == SalConstants.APP_ACTIVATION_MODE_OFFLINEQR){
				 String s = info.getStream();
				 rootElement.appendChild(getNode(doc, "StudentId", info.getUserId()==null?"":info.getUserId()));
				 rootElement.appendChild(getNode(doc, "CTSStudentId", info.getCTSStudentId()==null?"":info.getCTSStudentId()));
				 rootElement.appendChild(getNode(doc, "ClassSection", info.getClassSection()==null?"":info.getClassSection()));
				 rootElement.appendChild(getNode(doc, "TabletId", info.getTabletId()==null?"":info.getTabletId()));
				 rootElement.appendChild(getNode(doc, "VelvinorCustomerID", info.getVelvinorCustomerId()==null?"":info.getVelvinorCustomerId()));
				 // ClassDisplayName is added only for the Nigeria board, which is also the board
				 // whose ClassID is forced blank below.
				 if(SalConstants.licenseBoard != null && SalConstants.licenseBoard.equals(SalConstants.Board.Nigeria))
					 rootElement.appendChild(getNode(doc, "ClassDisplayName", info.getClassDisplayName()==null?"":info.getClassDisplayName()));
				 
				 
				 rootElement.appendChild(getNode(doc, "Stream", s==null?"":s));
				 rootElement.appendChild(getNode(doc, "MobileNumber", info.getMobileNo()==null?"":info.getMobileNo()));
				 rootElement.appendChild(getNode(doc, "EmailAddress", info.getEmailAddress()==null?"":info.getEmailAddress()));
				 rootElement.appendChild(getNode(doc, "EnrollmentNo", info.getEnrollmentNo()==null?"":info.getEnrollmentNo()));
			 }
			 rootElement.appendChild(getNode(doc, "UserName", info.getUserName()==null?"":info.getUserName()));
			 rootElement.appendChild(getNode(doc, "SchoolName", info.getSchoolName()==null?"":info.getSchoolName()));
			 // Follows the same rule as the top-level Classid: blank for Nigeria and for a class
			 // ID of "0". Here the check is a string comparison on getClassId, so "00" would be
			 // kept.
			 if(SalConstants.licenseBoard != null && SalConstants.licenseBoard.equals(SalConstants.Board.Nigeria))
				 rootElement.appendChild(getNode(doc, "ClassID", ""));
			 else
				 rootElement.appendChild(getNode(doc, "ClassID", (info.getClassId()==null || info.getClassId().equals("0")) ? "" : info.getClassId()));				 
			 rootElement.appendChild(getNode(doc, "userType", info.getUserType()==null?"":info.getUserType()));
		 }
		return rootElement;
	}
	
	/**
	 * Wraps one text value in a named element. Callers convert null values to empty strings before
	 * calling.
	 */
	private Node getNode(Document doc,String nodeName, String nodeValue)
	{
		Element childNode = doc.createElement(nodeName);
		childNode.appendChild(doc.createTextNode(nodeValue));
		return childNode;
	}
	
	/**
	 * Decrypts a license key with the device key and maps its tags into a LicenseInfo. Tag names
	 * are compared case-insensitively, so Classid and ClassID both match. Crypto exceptions from
	 * decryptData propagate to the caller. XML, IO and date parse errors instead produce a
	 * fallback LicenseInfo carrying the error message. A non-numeric Version throws
	 * NumberFormatException, which is not caught.
	 */
	public LicenseInfo parseLicnseKey(byte[] data) 
		throws 	InvalidKeyException, NoSuchAlgorithmException, 
				NoSuchPaddingException, InvalidKeySpecException, 
				InvalidAlgorithmParameterException, IllegalBlockSizeException, 
				BadPaddingException
	{
		LicenseInfo licenseInfo = null;
		String failedText=null;
		// An empty device key skips decryption entirely and goes straight to the fallback result
		// with a fixed message.
		byte[] devicekey = VelvinorKeyGenerator.getDeviceKey();		
		if(devicekey.length > 0 ){
			ChiperModeDES des = new ChiperModeDES();
			byte[] decrypted = des.decryptData(data, devicekey);
			
			try {
				DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
				Document doc = docBuilder.parse(new ByteArrayInputStream(decrypted));
				licenseInfo = new LicenseInfo();
				NodeList nl = doc.getChildNodes();
				// Item 0 of the document's children is taken as the ROOT element; only its direct
				// children are examined here, and nested lists are walked separately.
				NodeList n = nl.item(0).getChildNodes();
				for(int ctr=0; ctr < n.getLength(); ctr++){
					Node nt = n.item(ctr);
					String nName = nt.getNodeName().toLowerCase();
					Log.i("License Parser :", nName);
					if(nName.equalsIgnoreCase("product")){
						licenseInfo.Product = nt.getTextContent();
					}
					if(nName.equalsIgnoreCase("classid")){
						licenseInfo.setClassID(nt.getTextContent());
					}
					// parseInt throws on the empty or missing-digit case; a key with no Version
					// tag leaves the version at LicenseInfo's default.
					if(nName.equalsIgnoreCase("Version")){
						licenseInfo.setLicenseVersion(Integer.parseInt(nt.getTextContent()));
					}
					if(nName.equalsIgnoreCase("EnableSidePanel")){
						licenseInfo.setEnableSidePanel(nt.getTextContent());
					}
					if(nName.equalsIgnoreCase("DeviceType")){
						licenseInfo.setDeviceType(nt.getTextContent());
					}
					// The stored time is replaced by 23:59 so the license stays valid through the
					// last day; seconds keep whatever the text held.
					if(nName.equalsIgnoreCase("systemexpirydate")){
						String dtValue = nt.getTextContent();
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						licenseInfo.ExpiryDate =  df.parse(dtValue);						
						licenseInfo.ExpiryDate.setHours(23);
						licenseInfo.ExpiryDate.setMinutes(59);						
					}
					if(nName.equalsIgnoreCase("KeyGenerationDate")){
						String dtValue = nt.getTextContent();
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						licenseInfo.LicenseGenerationDate =  df.parse(dtValue);
						// The generation date is moved to 00:00 of its day, so for a key made at
						// 2015-03-04 14:20:00 the stored value starts at 2015-03-04 00:00.
						licenseInfo.LicenseGenerationDate.setHours(0);
						licenseInfo.LicenseGenerationDate.setMinutes(0);
						
					}
					if(nName.equalsIgnoreCase("schoolid")){
						licenseInfo.SchoolID = nt.getTextContent(); 
					}
					// The text is passed through recodeKey again, the same call getLicenseKey used
					// to produce it from k2.
					if(nName.equalsIgnoreCase("LicenceKey")){
						licenseInfo.Key = VelvinorKeyGenerator.recodeKey(nt.getTextContent()); 
					}
					if(nName.equalsIgnoreCase("LicenceMode")){
						licenseInfo.setLicenseMode(nt.getTextContent());
					}
					if(nName.equalsIgnoreCase("skus")){
						NodeList nskus = nt.getChildNodes();
						for(int ctr_sku=0; ctr_sku < nskus.getLength(); ctr_sku++){
							Node nsku = nskus.item(ctr_sku);
							String nName_sku = nsku.getNodeName().toLowerCase();
							if(nName_sku.equalsIgnoreCase("skucode")){
								licenseInfo.addSkuCode(nsku.getTextContent());
							}
						}						
					}
					// Only the tags tested below are copied into userInfo; others, such as
					// SchoolName or MobileNumber, are logged and dropped.
					if(nName.equalsIgnoreCase("info")){
						NodeList nUserInfos = nt.getChildNodes();
						UserInfo userInfo = new UserInfo();
						for(int ctr_info = 0; ctr_info < nUserInfos.getLength(); ctr_info++){
							Node info = nUserInfos.item(ctr_info);
							String nName_info = info.getNodeName().toLowerCase();
							if(nName_info.equalsIgnoreCase("studentid")){
								userInfo.setUserId(info.getTextContent());								
							}
							if(nName_info.equalsIgnoreCase("classid")){
								userInfo.setClassId(info.getTextContent());
							}
							if(nName_info.equalsIgnoreCase("classsection")){
								userInfo.setClassSection(info.getTextContent());
							}
							if(nName_info.equalsIgnoreCase("tabletid")){
								userInfo.setTabletId(info.getTextContent());
							}
							if(nName_info.equalsIgnoreCase("usertype")){
								userInfo.setUserType(info.getTextContent());
							}
							if(nName_info.equalsIgnoreCase("velvinorcustomerid")){
								userInfo.setVelvinorCustomerId(info.getTextContent());
							}
							if(nName_info.equalsIgnoreCase("ctsstudentid")){
								userInfo.setCTSStudentId(info.getTextContent());
							}
							if(nName_info.equalsIgnoreCase("username")){
								userInfo.setUserName(info.getTextContent());
							}
							if(nName_info.equalsIgnoreCase("classdisplayname")){
								userInfo.setClassDisplayName(info.getTextContent());
							}
							Log.i("student info License parser: ", nName_info);							
						}
						licenseInfo.setUserInfo(userInfo);
					}
					if(nName.equalsIgnoreCase("products")){
						NodeList nskus = nt.getChildNodes();
						for(int ctr_sku=0; ctr_sku < nskus.getLength(); ctr_sku++){
							Node nsku = nskus.item(ctr_sku);
							String nName_sku = nsku.getNodeName().toLowerCase();
							if(nName_sku.equalsIgnoreCase("product")){
								NodeList nlproducts = nsku.getChildNodes();
								String appname = "";
								// Default for a product entry without a SystemExpiryDate: the
								// deprecated Date constructor counts years from 1900 and months
								// from 0, giving 1 February 2000, a date already past.
								Date appexpiry = new Date(100,1,1);
								for(int ctr_p = 0; ctr_p < nlproducts.getLength(); ctr_p ++){
									Node np = nlproducts.item(ctr_p);
									String nName_p = np.getNodeName().toLowerCase();
									if(nName_p.equalsIgnoreCase("name")){
										appname = np.getTextContent();
									}
									if(nName_p.equalsIgnoreCase("SystemExpiryDate")){
										String dtValue = np.getTextContent();
										SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										appexpiry = df.parse(dtValue);		
										appexpiry.setHours(23);
										appexpiry.setMinutes(59);
									}
								}
								licenseInfo.addValidApp(appname,appexpiry);
							}
						}						
					}
				}			
				// Shared state: the parsed license is published as a static on
				// VelvinorKeyGenerator. The fallback path below does not touch it, so an earlier
				// license stays there after a failed parse.
				VelvinorKeyGenerator.License = licenseInfo;
				return licenseInfo;
				
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				failedText = e.getMessage();
			} catch (SAXException e) {
				e.printStackTrace();
				failedText = e.getMessage();
			} catch (IOException e) {
				e.printStackTrace();	
				failedText = e.getMessage();
			} catch (ParseException e) {
				e.printStackTrace();
				failedText = e.getMessage();
			}
		}else{
			failedText = "Unable to get device key.";
		}
		// Fallback result: carries the failure text, a sku code of "none" and an expiry date
		// already in the past.
		licenseInfo = new LicenseInfo();
		licenseInfo.setMessage(failedText);
		Date d = new Date(100,1,1);
		licenseInfo.setSkuCode("none");
		licenseInfo.ExpiryDate = d;
		return licenseInfo;
	}

	/**
	 * Must be called before getLicenseKey; the bytes are kept as given and recoded on each call.
	 */
	public void setKey(byte[] key) {
		this.k2 = key;
	}
	
	/**
	 * this function is responsible for parsing QR Offline data.
	 * @param data
	 * @return LicenseInfo
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeySpecException
	 * @throws InvalidAlgorithmParameterException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 */
	public LicenseInfo preParseQRData(byte[] data) 
		throws 	InvalidKeyException, NoSuchAlgorithmException, 
				NoSuchPaddingException, InvalidKeySpecException, 
				InvalidAlgorithmParameterException, IllegalBlockSizeException, 
				BadPaddingException
	{
		LicenseInfo li = null;
		String failedText=null;
		byte[] devicekey = VelvinorKeyGenerator.getDeviceKey();
		li = new LicenseInfo();
		UserInfo userInfo = new UserInfo();
		// li and userInfo are created before this check, but the userInfo is attached only on the
		// success path; a failure returns a fresh LicenseInfo instead.
		if(devicekey.length > 0 ){
			ChiperModeDES des = new ChiperModeDES();
			byte[] decrypted = des.decryptData(data, devicekey);
			// The decrypted bytes are read with the platform default charset. The expansion below
			// works on this text before any XML parsing.
			String s = new String(decrypted);
			Log.i("Data Values", s);
			/*Data Key for reducing long data in QR Code to short
			 * A->  SchoolID  
			B->  KeyGenerationDate  
			C->  KeyGenerationCount  
			D-> Version  
			E-> BoardId  
			F->  ActCode  
			G-> Info 
			H-> StudentId  
			I-> UserName  
			J-> CTSStudentId  
			K-> ClassID  
			L-> ClassSection  
			M-> TabletId  
			N-> userType 
			O-> VelvinorCustomerID
			P-> ClassDisplayName
			Q-> Stream
			R-> SchoolName
			S-> MobileNumber
			T-> EmailAddress
			U-> EnrollmentNo
			Z-> Root
			**/
			s = s.replace("<A>", "<SchoolID>").replace("</A>","</SchoolID>")
					.replace("<B>","<KeyGenerationDate>").replace("</B>","</KeyGenerationDate>")
					.replace("<C>","<KeyGenerationCount>").replace("</C>","</KeyGenerationCount>")
					.replace("<D>","<Version>").replace("</D>","</Version>")
					.replace("<E>","<BoardId>").replace("</E>","</BoardId>")
					.replace("<F>", "<ActCode>").replace("</F>","</ActCode>")
					.replace("<G>", "<Info>").replace("</G>","</Info>")
					.replace("<H>","<StudentId>").replace("</H>","</StudentId>")
					.replace("<I>","<UserName>").replace("</I>","</UserName>")
					.replace("<J>","<CTSStudentId>").replace("</J>","</CTSStudentId>")
					.replace("<K>", "<ClassID>").replace("</K>", "</ClassID>")
					.replace("<L>","<ClassSection>").replace("</L>","</ClassSection>")
					.replace("<M>","<TabletId>").replace("</M>","</TabletId>")
					.replace("<N>","<userType>").replace("</N>","</userType>")
					.replace("<O>","<VelvinorCustomerID>").replace("</O>","</VelvinorCustomerID>")
					.replace("<P>", "<ClassDisplayName>").replace("</P>","</ClassDisplayName>")
					.replace("<Q>","<Stream>").replace("</Q>","</Stream>")
					.replace("<R>","<SchoolName>").replace("</R>","</SchoolName>")
					.replace("<S>","<MobileNumber>").replace("</S>","</MobileNumber>")
					.replace("<T>", "<EmailAddress>").replace("</T>","</EmailAddress>")
					.replace("<U>", "<EnrollmentNo>").replace("</U>","</EnrollmentNo>")
					.replace("<Z>","<Root>").replace("</Z>","</Root>");
			// s now uses full tag names. Each one-letter tag from the table above, for example
			// <A>12</A>, has become <SchoolID>12</SchoolID>. Only bare tags with no attributes or
			// spaces are rewritten. Z becomes Root, and because item 0 is read by position, the
			// root's name is never checked.
			Log.i("Data Values", s);
			try {
				DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
				Document doc = docBuilder.parse(new ByteArrayInputStream(s.getBytes()));
				NodeList nl = doc.getChildNodes();
				// Unlike parseLicnseKey, this walk also reads BoardId and ActCode.
				// KeyGenerationDate is a day count here, not a formatted date.
				NodeList n = nl.item(0).getChildNodes();
				for(int ctr=0; ctr < n.getLength(); ctr++){
					Node nt = n.item(ctr);
					String nName = nt.getNodeName().toLowerCase();
					Log.i("License Parser :", nName);
					if(nName.equalsIgnoreCase("product")){
						li.Product = nt.getTextContent();
					}
					if(nName.equalsIgnoreCase("classid")){
						li.setClassID(nt.getTextContent());
					}
					if(nName.equalsIgnoreCase("Version")){
						li.setLicenseVersion(Integer.parseInt(nt.getTextContent()));
					}
					if(nName.equalsIgnoreCase("BoardId")){
						li.setBoardID(nt.getTextContent());
					}
					if(nName.equalsIgnoreCase("systemexpirydate")){
						String dtValue = nt.getTextContent();
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						li.ExpiryDate =  df.parse(dtValue);						
						li.ExpiryDate.setHours(23);
						li.ExpiryDate.setMinutes(59);						
					}
					if(nName.equalsIgnoreCase("KeyGenerationDate")){
						String dtValue = nt.getTextContent();
						// The tag holds a day offset. With text "0", getDateFromInt returns
						// midnight on 1 January 2010. Its toString text is parsed by sdf,
						// reformatted as 2010-01-01 00:00:00 and parsed again by df.
						dtValue = getDateFromInt(Integer.parseInt(dtValue)) + "";
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy");
					    Date d = sdf.parse(dtValue);
					    sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
					    dtValue = sdf.format(d);
						li.LicenseGenerationDate =  df.parse(dtValue);
						li.LicenseGenerationDate.setHours(0);
						li.LicenseGenerationDate.setMinutes(0);
					}
					if(nName.equalsIgnoreCase("schoolid")){
						li.SchoolID = nt.getTextContent(); 
					}
					if(nName.equalsIgnoreCase("LicenceKey")){
						li.Key = VelvinorKeyGenerator.recodeKey(nt.getTextContent()); 
					}
					if(nName.equalsIgnoreCase("LicenceMode")){
						li.setLicenseMode(nt.getTextContent());
					}
					if(nName.equalsIgnoreCase("ActCode")){
						// Line breaks are stripped so the code string splits into exact
						// 8-character chunks below.
						li.setActivationCodes(nt.getTextContent().replace("\n", "").replace("\r", ""));
					}
					if(nName.equalsIgnoreCase("skus")){
						NodeList nskus = nt.getChildNodes();
						for(int ctr_sku=0; ctr_sku < nskus.getLength(); ctr_sku++){
							Node nsku = nskus.item(ctr_sku);
							String nName_sku = nsku.getNodeName().toLowerCase();
							if(nName_sku.equalsIgnoreCase("skucode")){
								li.addSkuCode(nsku.getTextContent());
							}
						}						
					}
					if(nName.equalsIgnoreCase("info")){
						NodeList nUserInfos = nt.getChildNodes();
						for(int ctr_info = 0; ctr_info < nUserInfos.getLength(); ctr_info++){
							Node info = nUserInfos.item(ctr_info);
							String nName_info = info.getNodeName().toLowerCase();
							if(nName_info.equalsIgnoreCase("studentid")){
								userInfo.setUserId(info.getTextContent());								
							}
							if(nName_info.equalsIgnoreCase("classid")){
								userInfo.setClassId(info.getTextContent());
							}
							if(nName_info.equalsIgnoreCase("classsection")){
								userInfo.setClassSection(info.getTextContent());
							}
							if(nName_info.equalsIgnoreCase("tabletid")){
								userInfo.setTabletId(info.getTextContent());
							}
							if(nName_info.equalsIgnoreCase("usertype")){
								userInfo.setUserType(info.getTextContent());
							}
							if(nName_info.equalsIgnoreCase("velvinorcustomerid")){
								userInfo.setVelvinorCustomerId(info.getTextContent());
							}
							if(nName_info.equalsIgnoreCase("ctsstudentid")){
								userInfo.setCTSStudentId(info.getTextContent());
							}
							if(nName_info.equalsIgnoreCase("username")){
								userInfo.setUserName(info.getTextContent());
							}
							if(nName_info.equalsIgnoreCase("classdisplayname")){
								userInfo.setClassDisplayName(info.getTextContent());
							}
							if(nName_info.equalsIgnoreCase("schoolname")){
								userInfo.setSchoolName(info.getTextContent());
							}
							if(nName_info.equalsIgnoreCase("mobilenumber")){
								userInfo.setMobileNo(info.getTextContent());
							}
							if(nName_info.equalsIgnoreCase("emailaddress")){
								userInfo.setEmailAddress(info.getTextContent());
							}
							if(nName_info.equalsIgnoreCase("EnrollmentNo")){
								userInfo.setEnrollmentNo(info.getTextContent());
							}
							if(nName_info.equalsIgnoreCase("stream")){
								userInfo.setStream(info.getTextContent());
							}
							
							Log.i("student info License parser: ", nName_info);							
						}
					}
					if(nName.equalsIgnoreCase("products")){
						NodeList nskus = nt.getChildNodes();
						for(int ctr_sku=0; ctr_sku < nskus.getLength(); ctr_sku++){
							Node nsku = nskus.item(ctr_sku);
							String nName_sku = nsku.getNodeName().toLowerCase();
							if(nName_sku.equalsIgnoreCase("product")){
								NodeList nlproducts = nsku.getChildNodes();
								String appname = "";
								Date appexpiry = new Date(100,1,1);
								for(int ctr_p = 0; ctr_p < nlproducts.getLength(); ctr_p ++){
									Node np = nlproducts.item(ctr_p);
									String nName_p = np.getNodeName().toLowerCase();
									if(nName_p.equalsIgnoreCase("name")){
										appname = np.getTextContent();
									}
									if(nName_p.equalsIgnoreCase("SystemExpiryDate")){
										String dtValue = np.getTextContent();
										SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										appexpiry = df.parse(dtValue);		
										appexpiry.setHours(23);
										appexpiry.setMinutes(59);
									}
								}
								li.addValidApp(appname,appexpiry);
							}
						}						
					}
				}
							
				// Only school name and user name are passed on to ActivationInfo; every other
				// field gathered from Info stays in userInfo.
				UserInfo _usrInfo = new UserInfo();
				_usrInfo.setSchoolName(userInfo.getSchoolName());
				_usrInfo.setUserName(userInfo.getUserName());
				// Splits the joined codes into 8-character groups, each decoded by
				// parseActivationCode as four hex bytes.
				String []activationCodes = splitByNumber(li.getActivationCodes(), 8);
				// The class ID, section and role read from cs override any ClassID, ClassSection
				// or userType taken from the Info tags above.
				ActivationInfo cs = parseActivationCode(_usrInfo, activationCodes);	
				int classID = cs.ClassID;
				li.setClassID(String.valueOf(classID));
				userInfo.setClassId(String.valueOf(classID));
				userInfo.setClassSection(String.valueOf(cs.SectionCode));
				String userType="";
				// Role codes map R1 to STU, TT to TE, TP to TP, and D0 or D1 to EDU. Comparison
				// ignores case, and any other role leaves userType as an empty string.
				if(cs.UserRole.equalsIgnoreCase("R1"))
					userType = "STU";
				else if(cs.UserRole.equalsIgnoreCase("TT"))
					userType = "TE";
				else if(cs.UserRole.equalsIgnoreCase("TP"))
					userType = "TP";
				else if(cs.UserRole.equalsIgnoreCase("D0") || cs.UserRole.equalsIgnoreCase("D1"))
					userType = "EDU";
				userInfo.setUserType(userType);
				// IDs 1 to 12 become "Class n", 13 becomes LKG and 14 becomes KG. Every other
				// value, including 0 or a negative number, falls through to Nursery.
				userInfo.setClassDisplayName(classID == 1? "Class 1" :
						classID == 2 ? "Class 2" : 
						classID == 3? "Class 3" : 
						classID == 4? "Class 4" : 
						classID == 5 ? "Class 5" : 
						classID == 4? "Class 4" : 
						classID == 5? "Class 5" : 
						classID == 6? "Class 6" : 
						classID == 7? "Class 7" :
						classID == 8 ? "Class 8" : 
						classID == 9? "Class 9" : 
						classID == 10? "Class 10" :
						classID == 11? "Class 11" :
						classID == 12? "Class 12" :
						classID == 13? "LKG" :
						classID == 14? "KG" : "Nursery");
				// Unlike parseLicnseKey, this does not publish the result to
				// VelvinorKeyGenerator.License.
				li.setUserInfo(userInfo);
				return li;
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				failedText = e.getMessage();
			} catch (SAXException e) {
				e.printStackTrace();
				failedText = e.getMessage();
			} catch (IOException e) {
				e.printStackTrace();	
				failedText = e.getMessage();
			} catch (ParseException e) {
				e.printStackTrace();
				failedText = e.getMessage();
			}
		}else{
			failedText = "unable to parse QR Code.";
		}
		// Same fallback shape as parseLicnseKey. The message for an empty device key refers to the
		// QR code rather than the key.
		LicenseInfo l = new LicenseInfo();
		l.setMessage(failedText);
		Date d = new Date(100,1,1);
		l.setSkuCode("none");
		l.ExpiryDate = d;
		return l;
	}
	
	/**
	 * Turns hex groups into bytes, decrypts them with the device key and hands them to a new
	 * ActivationInfo. If decryption throws, the exception is only printed and data keeps the
	 * undecrypted bytes.
	 */
	private ActivationInfo parseActivationCode(UserInfo usrInfo, String []activationCodes){
			// Each group yields four bytes, so two groups such as "0A1B2C3D" and "4E5F6071" fill
			// eight bytes: 0x0A, 0x1B, 0x2C, 0x3D, 0x4E, 0x5F, 0x60, 0x71.
			byte []data = new byte[activationCodes.length * 4];
			byte ctr1 = 0;
			// each 8-character code holds four hex-encoded bytes
			for(String s: activationCodes)
			{
				// Integer.parseInt with radix 16 accepts upper- or lower-case hex; values above
				// 0x7F wrap to negative bytes through the cast.
				data[ctr1++] = (byte)Integer.parseInt( s.substring(0,2), 16);
				data[ctr1++] = (byte)Integer.parseInt( s.substring(2,4), 16);
				data[ctr1++] = (byte)Integer.parseInt( s.substring(4,6), 16);
				data[ctr1++] = (byte)Integer.parseInt( s.substring(6,8), 16);
			}
		
			ChiperModeDES des = new ChiperModeDES();
			try {
				data = des.decryptData(data, VelvinorKeyGenerator.getDeviceKey());
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (InvalidKeySpecException e) {
				e.printStackTrace();
			} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			}
			ActivationInfo cs = new ActivationInfo(usrInfo);
			// The only call to decodeActivationCodes sits inside this log statement, so the
			// statement must stay even if logging is removed; the caller reads cs's fields right
			// after.
			Log.d("TAG", cs.decodeActivationCodes(data).toString());
			return cs;
	}
	
	
	/**
	 * Returns null for a null string or a non-positive size; otherwise every chunk is size
	 * characters long except possibly the last.
	 */
	private String[] splitByNumber(String s, int size) {
	    if (s == null || size <= 0)
	        return null;
	    // Chunk count is the length divided by size, rounded up. A 20-character string with size 8
	    // gives 2 + 1 = 3 chunks of 8, 8 and 4 characters; an empty string gives an empty array.
	    int chunks = s.length() / size + ((s.length() % size > 0) ? 1 : 0);
	    String[] arr = new String[chunks];
	    for(int i = 0, j = 0, l = s.length(); i < l; i += size, j++)
	        arr[j] = s.substring(i, Math.min(l, i + size));
	    return arr;
	}
	
	/**
	 * Converts a day offset into a midnight date. The Calendar starts from the current moment, but
	 * only its day, month and year are used afterwards.
	 */
	private Date getDateFromInt(int p) throws ParseException{		
		Calendar cal = Calendar.getInstance();
		// Calendar months count from 0, so MONTH 1 means February and the base is 1 February 2010.
		// p days are then added, with month and year rolling over as needed.
		cal.set(cal.DATE, 1);
		cal.set(cal.MONTH, 1);
		cal.set(cal.YEAR, 2010);
		cal.add(cal.DATE, p);
		
		int  d = cal.get(cal.DATE);
		int  m = cal.get(cal.MONTH);
		int  y = cal.get(cal.YEAR);
		
		// m is Calendar's zero-based month, and the deprecated constructor is given m-1. For p = 0
		// that is year 110, month 0, day 1, which is 1 January 2010 at 00:00:00.
		Date dd = new Date(y - 1900, m-1, d, 0, 0, 0);
		final String OLD_FORMAT = "EEE MMM d HH:mm:ss z yyyy";
		SimpleDateFormat readFormat = new SimpleDateFormat(OLD_FORMAT);
		// dd's Date.toString text is parsed back with the pattern that mirrors it. The caller then
		// converts the result to a string again and parses it once more.
		return readFormat.parse(dd.toString());
	}
}
