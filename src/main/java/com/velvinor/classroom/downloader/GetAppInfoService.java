/*
 * Calls the GetAppInfo SOAP operation off the main thread, sending a device key, the user role and
 * the package name. It stores the returned details as the only entry of
 * DownloadNotification.appList. doInBackground builds the request and parses the reply.
 * onPostExecute then runs on the UI thread and, only if no exception occurred, sets isDownloaded
 * and hands over to DownloadRequestManager.checkUpdates. The isError field carries the outcome
 * between the two.
 */
package com.velvinor.classroom.downloader;

import android.app.Activity;
import android.os.AsyncTask;

import com.velvinor.classroom.Util.VelvinorTrustManager;
import com.velvinor.classroom.Util.WebUrls;
import com.velvinor.classroom.model.AppInfo;
import com.velvinor.classroom.model.DownloadNotification;
import com.velvinor.security.VelvinorKeyGenerator;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.HttpsTransportSE;

public class GetAppInfoService extends AsyncTask<Object, Object, Object> {
	private String role;
	private String packageName;
	private Activity mainActivity;
	private String namespace = "http://vendor.example/licensingapps";
	private String SOAP_ACTION = namespace + "/GetAppInfo";
	private String methodName = "GetAppInfo";
	private boolean isError = false;

	public GetAppInfoService(Activity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	protected Object doInBackground(Object... params) {

		SoapObject request = new SoapObject(namespace, methodName);
		// Role and package name are stored before addParameters runs, because it reads these
		// fields.
		role = params[0].toString();
		packageName = params[1].toString();
		addParameters(request);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Added for byte data type.
		MarshalBase64 marshall = new MarshalBase64();
		// Registering MarshalBase64 lets the byte[] device key be serialized as base64.
		marshall.register(envelope);

		// dotNet mode makes ksoap2 shape the envelope for a .NET ASMX endpoint.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// The port defaults to 443 when WebUrls.Port is empty. Otherwise Port is parsed, and that
		// parse sits outside the try block below.
		int port = 443;

		// The plain HTTP transport uses the base URL plus the service path, and it is used only
		// when IsSSL is false.
		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				WebUrls.APP_BASE_URL + WebUrls.APP_SERVICE_URL);
		androidHttpTransport.debug = true;

		if (!"".equals(WebUrls.Port)) {
			port = Integer.parseInt(WebUrls.Port);
		}
		
		try {
		    // Resolves the host name to a numeric address and writes it back to the shared
		    // WebUrls.IpAddress; if resolution fails, the old value is kept.
		    InetAddress address = InetAddress.getByName(WebUrls.IpAddress);
		    WebUrls.IpAddress = address.getHostAddress();
		} catch (UnknownHostException e) {
		    e.printStackTrace();
		}

		// Targets host, port and path with a 1000 ms timeout.
		HttpsTransportSE anHttpsTransportSE = new HttpsTransportSE(
				WebUrls.IpAddress,port, "/" + WebUrls.APP_SERVICE_URL,
				1000);

		anHttpsTransportSE.debug = true;

		try {

			if (WebUrls.IsSSL) {
				VelvinorTrustManager.allowAllSSL("");
				anHttpsTransportSE.call(SOAP_ACTION, envelope);
			} else {
				androidHttpTransport.call(SOAP_ACTION, envelope);
			}

			// The reply must contain an "AL" object whose named properties fill AppInfo. A missing
			// property or a failed cast lands in the catch and sets isError.
			SoapObject result = (SoapObject) envelope.getResponse();

			SoapObject appdetails = (SoapObject) result.getProperty("AL");
			

			AppInfo appInfo = new AppInfo();
			appInfo.setAppName(appdetails.getProperty("AppName").toString());
			appInfo.setPackageName(appdetails.getProperty("PackageName")
					.toString());
			appInfo.setAppId(appdetails.getProperty("AppId").toString());
			appInfo.setVersion(appdetails.getProperty("Version").toString());
			appInfo.setVersionLabel(appdetails.getProperty("VersionLabel")
					.toString());
			// Server-relative values become absolute links; for example, Url "x.apk" becomes
			// APP_DOWNLOAD_URL + "x.apk".
			appInfo.setDownloadUrl(WebUrls.APP_DOWNLOAD_URL
					+ appdetails.getProperty("Url").toString());
			appInfo.setIconUrl(WebUrls.APP_BASE_URL
					+ appdetails.getProperty("IconUrl").toString());

			// A fresh list replaces any earlier one, so appList holds exactly this entry, which
			// checkUpdates reads as index 0.
			DownloadNotification.appList = new ArrayList<AppInfo>();
			DownloadNotification.appList.add(appInfo);

		} catch (Exception e) {
			e.printStackTrace();
			isError = true;
		}

		// Nothing is returned; the result travels through DownloadNotification and isError.
		return null;

	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (!isError) {
			DownloadNotification.isDownloaded = true;
			DownloadRequestManager.checkUpdates();
		}

	}

	private void addParameters(SoapObject request) {
		// The key generator needs the application context set before getDeviceKey is called.
		VelvinorKeyGenerator.AppContext = mainActivity.getApplicationContext();
		byte[] key_data = VelvinorKeyGenerator.getDeviceKey();
		// Parameters for service

		PropertyInfo userinfo = new PropertyInfo();
		// The property names "data", "Role" and "PackageName", and their order, must match the
		// parameters the service expects.
		userinfo.setName("data");
		userinfo.setNamespace(namespace);
		userinfo.setValue(key_data);
		request.addProperty(userinfo);

		PropertyInfo userrole = new PropertyInfo();
		userrole.setName("Role");
		userrole.setNamespace(namespace);
		userrole.setValue(role);
		request.addProperty(userrole);

		PropertyInfo userpackage = new PropertyInfo();
		userpackage.setName("PackageName");
		userpackage.setNamespace(namespace);
		userpackage.setValue(packageName);
		request.addProperty(userpackage);
	}
}
