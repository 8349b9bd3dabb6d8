/*
 * Makes HTTP calls to an account web service with Apache HttpClient. postData sends a fixed
 * two-field form; get runs the logout GET on a new thread and prints the body;
 * get_account_logoutOLD does the same GET on the caller's thread and then prints every XML event
 * in the reply; get_account_logout passes the request to a shared sender. Dev and Prod hold the
 * same endpoint paths for two hosts, and the methods here read only Dev's logout address. In
 * postData, get and get_account_logoutOLD, network and protocol exceptions are caught and dropped,
 * so a failed request shows up only as an empty or partial body.
 */
package com.veldaria.android.speedbrain.http;

import fr.seldavia.android.net.ResponseListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HTTPClient {

	public HTTPClient() {

	}

	/**
	 * Blocks the calling thread until the server replies; the response is not read.
	 */
	public void postData() {
		// Create a new HttpClient and Post Header
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost("http://www.yoursite.com/script.php");

		try {
			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("id", "12345"));
			nameValuePairs.add(new BasicNameValuePair("stringdata",
					"AndDev is Cool!"));
			// The pairs become a url-encoded form body; an encoding failure here is an IOException
			// subclass and lands in the catch below.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// Execute HTTP Post Request
			httpclient.execute(httppost);

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} finally {
			// Runs even when execute throws, so the client's connections are released each time.
			httpclient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Returns at once; the fetched body stays on the thread object and is only printed.
	 */
	public void get() {
		HTTP_Request http_request = new HTTP_Request();
		http_request.start();
	}

	class HTTP_Request extends Thread {
		/**
		 * Null until run finishes; run has a local of the same name, hence this.result there.
		 */
		String result = null;

		public void run() {
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(Dev.PROFILE_LOGOUT_URL);
			// Both headers name XML; the GET itself has no body.
			httpget.addHeader("Accept", "application/xml");
			httpget.addHeader("Content-type", "application/xml");

			final ByteArrayOutputStream result = new ByteArrayOutputStream();
			InputStream instream = null;
			try {
				HttpResponse response = httpclient.execute(httpget);
				HttpEntity entity = response.getEntity();
				instream = entity.getContent();
				// Reads in 256-byte chunks into the in-memory buffer.
				byte[] buffer = new byte[256];
				int len = 0;
				// read returns -1 at end of stream, which ends the loop. The bytes are decoded
				// as UTF-8 once all are read.
				while (0 < (len = instream.read(buffer))) {
					result.write(buffer, 0, len);
				}

			} catch (ClientProtocolException e) {

			} catch (IllegalStateException e) {

			} catch (IOException e) {

			} finally {
				// Closing in finally frees the stream even when reading fails; a close error is
				// only printed.
				if (instream != null) {
					try {
						instream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// If the request failed before any bytes arrived, this decodes an empty buffer.
			this.result = new String(result.toByteArray(), Charset.forName("UTF-8"));
			System.out.println(this.result);
		}

	}

	/**
	 * Same fetch as HTTP_Request.run but on the caller's thread, followed by a dump of the reply's
	 * XML events; returns the raw text whatever the parse outcome.
	 */
	public static String get_account_logoutOLD() {
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(Dev.PROFILE_LOGOUT_URL);
		httpget.addHeader("Accept", "application/xml");
		httpget.addHeader("Content-type", "application/xml");

		String result = null;

		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		InputStream instream = null;
		try {
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			instream = entity.getContent();
			byte[] buff = new byte[256];
			int len = 0;
			while (0 < (len = instream.read(buff))) {
				buffer.write(buff, 0, len);
			}
		} catch (ClientProtocolException e) {

		} catch (IllegalStateException e) {

		} catch (IOException e) {

		} finally {
			if (instream != null) {
				try {
					instream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		result = new String(buffer.toByteArray(), Charset.forName("UTF-8"));

		XmlPullParserFactory factory;
		try {
			factory = XmlPullParserFactory.newInstance();
			// With namespaces on, getName gives local names without prefixes.
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(new StringReader(result));
			int eventType = xpp.getEventType();
			// Pulls one event at a time; each start tag also prints its attributes by index.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_DOCUMENT) {
					System.out.println("Start document");
				} else if (eventType == XmlPullParser.END_DOCUMENT) {
					System.out.println("End document");
				} else if (eventType == XmlPullParser.START_TAG) {
					System.out.println("Start tag " + xpp.getName());
					int tagAtt = xpp.getAttributeCount();
					for (int i = 0; i < tagAtt; i++) {
						System.out.println("Attribute name/value: "
								+ xpp.getAttributeName(i) + "/"
								+ xpp.getAttributeValue(i));
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					System.out.println("End tag " + xpp.getName());
				} else if (eventType == XmlPullParser.TEXT) {
					System.out.println("Text " + xpp.getText());
				}
				// next throws XmlPullParserException on malformed XML, which ends the dump with
				// earlier events already printed.
				eventType = xpp.next();
			}

		} catch (XmlPullParserException e) {

			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Hands the logout request to the shared sender with a listener that ignores the response,
	 * and returns null.
	 */
	public static String get_account_logout() {
		HttpGet httpget = new HttpGet(Dev.PROFILE_LOGOUT_URL);
		httpget.addHeader("Accept", "application/xml");
		httpget.addHeader("Content-type", "application/xml");

		// The listener drops whatever response arrives.
		fr.seldavia.android.net.HttpClient.sendRequest(httpget, new ResponseListener() {

			@Override
			public void onResponseReceived(HttpResponse response) {
			}
		});
		// Callers cannot tell success from failure from this return value.
		return null;
	}

	/**
	 * Staging endpoints; the %@ tokens mark path segments that must be substituted before a
	 * request.
	 */
	class Dev {

		public static final String PROFILE_SIGNUP_URL = "https://staging.brainapp.example/account/sign_up_free";
		public static final String PROFILE_UPDATE_URL = "https://staging.brainapp.example/account/update";
		public static final String PROFILE_GET_URL = "https://staging.brainapp.example/account/login";
		public static final String PROFILE_LOGOUT_URL = "https://staging.brainapp.example/account/logout";
		public static final String PROFILE_USER_PROFILE_URL = "https://staging.brainapp.example/users/%@/profile";
		public static final String PROFILE_USER_OVERALL_HISTORY_URL = "https://staging.brainapp.example/users/%@/overall_history";
		public static final String PROFILE_USER_BPI_URL = "https://staging.brainapp.example/users/%@/brain_profile";
		public static final String PROFILE_USER_CATEGORY_HISTORY_URL = "https://staging.brainapp.example/users/%@/brain_attribute_category_histories/%@";
		public static final String PROFILE_NEW_SCORE_URL = "https://staging.brainapp.example/games/speed-brain-iphone/game_results";
		public static final String PROFILE_RESET_PASSWORD_URL = "https://staging.brainapp.example/password_reset_requests/create";
		/**
		 * Unlike the other entries, this one uses plain http and the main host.
		 */
		public static final String PROFILE_UPGRADE_URL = "http://www.brainapp.example/purchase";
	}

	/**
	 * Same paths as Dev on the production host; no method here reads it.
	 */
	class Prod {
		public static final String PROFILE_SIGNUP_URL = "https://www.brainapp.example/account/sign_up_free";
		public static final String PROFILE_UPDATE_URL = "https://www.brainapp.example/account/update";
		public static final String PROFILE_GET_URL = "https://www.brainapp.example/account/login";
		public static final String PROFILE_LOGOUT_URL = "https://www.brainapp.example/account/logout";
		public static final String PROFILE_USER_PROFILE_URL = "https://www.brainapp.example/users/%@/profile";
		public static final String PROFILE_USER_OVERALL_HISTORY_URL = "https://www.brainapp.example/users/%@/overall_history";
		public static final String PROFILE_USER_BPI_URL = "https://www.brainapp.example/users/%@/brain_profile";
		public static final String PROFILE_USER_CATEGORY_HISTORY_URL = "https://www.brainapp.example/users/%@/brain_attribute_category_histories/%@";
		public static final String PROFILE_NEW_SCORE_URL = "https://www.brainapp.example/games/speed-brain-iphone/game_results";
		public static final String PROFILE_RESET_PASSWORD_URL = "https://www.brainapp.example/password_reset_requests/create";
		public static final String PROFILE_UPGRADE_URL = "http://www.brainapp.example/purchase";
	}
}
