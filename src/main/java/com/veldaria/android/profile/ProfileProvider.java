/*
 * Links the player's profile with a web service for sign-up, log-in, log-out, profile, brain and
 * history fetches, score posts, profile updates and password resets. Each public request method
 * checks the profile state and that pendingRequest is None, records its kind in pendingRequest,
 * builds an XML body and passes it to buildConnectionWithURL_HTTPMethod_data. That method sends
 * the request synchronously and hands any body to connectionDidFinishLoading, which reads the
 * status, applies the payload to the profile by request kind, posts a notification and clears
 * pendingRequest. The session cookie taken from responses is kept on the shared instance and sent
 * with later requests. Education levels are loaded once from an XML resource into two parallel
 * lists.
 */
package com.veldaria.android.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;

import com.veldaria.android.common.game.CommonGameEngine;
import com.veldaria.android.speedbrain.CommonTracker;
import com.veldaria.android.speedbrain.R;

import fr.seldavia.android.io.IOUtil;
import fr.seldavia.android.notification.NotificationCenter;
import fr.seldavia.android.res.Resources;
import fr.seldavia.android.text.DateUtil;
import fr.seldavia.android.text.StringUtil;
import fr.seldavia.android.xml.XMLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.impl.cookie.CookieSpecBase;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProfileProvider{
	/**
	 * Kind of the request now in flight; None means the provider is idle and may accept a new
	 * request.
	 */
	public enum ProfilePendingRequest{
		kProfilePendingRequestNone,
		kProfilePendingRequestLogIn,
		kProfilePendingRequestLogOut,
		kProfilePendingRequestSignUp,
		kProfilePendingRequestProfileData,
		kProfilePendingRequestBrainData,
		kProfilePendingRequestHistoryData,
		kProfilePendingRequestScoreUpdate,
		kProfilePendingRequestPasswordReset,
		kProfilePendingRequestUpdate
	} 
	
	/**
	 * Names posted through NotificationCenter with a null object; listeners learn the outcome only
	 * from which name arrives.
	 */
	public static final String PROFILE_UPDATED_NOTIFICATION = "PROFILE_UPDATED_NOTIFICATION";
	public static final String PROFILE_LOGGED_IN_NOTIFICATION = "PROFILE_LOGGED_IN_NOTIFICATION";
	public static final String PROFILE_LOGGED_OUT_NOTIFICATION = "PROFILE_LOGGED_OUT_NOTIFICATION";
	public static final String PROFILE_REQUEST_FAILED_NOTIFICATION = "PROFILE_REQUEST_FAILED_NOTIFICATION";
	public static final String PROFILE_HISTORY_UPDATED_NOTIFICATION = "PROFILE_HISTORY_UPDATED_NOTIFICATION";
	public static final String PROFILE_PASWORD_RESET_NOTIFICATION = "PROFILE_PASWORD_RESET_NOTIFICATION";
	
	/**
	 * Milliseconds, used for both the connect timeout and the socket read timeout, so each limit
	 * is 20 seconds.
	 */
	public static final int HTTP_TIMEOUT = 20000;
	private Context _context = null;
	
	/**
	 * Set to true by the constructor and whenever a response body arrives, and set to false when a
	 * request ends with no body.
	 */
	boolean internetConnectionAvailable = false;
	private static ProfileProvider _sharedInstance = null;
	
	/**
	 * Session cookie from the latest response that carried a non-empty _session_id;
	 * connectionDidFinishLoading clears it on log-out.
	 */
	private Cookie _sessionCookie = null;
		
	/**
	 * Parallel lists: the label at index i belongs to the id at index i, so both must always be
	 * filled together.
	 */
	ArrayList<String> possibleEducationLevels;
	ArrayList<String> possibleEducationLevelIds;
	/**
	 * Gate for getProfileBrainData; log-in, sign-up, score posts and profile updates set it, and a
	 * successful brain fetch clears it.
	 */
	public boolean shouldReloadProfileBPI;
	
	/**
	 * Single-flight guard and dispatch key: connectionDidFinishLoading and getRequestStatusFromXML
	 * both read it to decide how to treat the reply.
	 */
	ProfilePendingRequest pendingRequest = ProfilePendingRequest.kProfilePendingRequestNone;
	LumosProfile profile;
	/**
	 * Body stream of the last response; null after a request means it failed.
	 */
	InputStream receivedData;
	
	
	private ProfileProvider(Context context){
		internetConnectionAvailable = true;
		_context = context;
		// Runs once per process, because the constructor is reached only through
		// defaultProfileProvider.
		loadEducationLevels();
	}
	
	/**
	 * Fills the two parallel lists from res/xml/education_levels, one level element each.
	 */
	private void loadEducationLevels(){
		possibleEducationLevels = new ArrayList<String>();
		possibleEducationLevelIds = new ArrayList<String>();
		// A level element missing an attribute adds null at that index.
		XmlResourceParser xpp = _context.getResources().getXml(R.xml.education_levels);
		try {
			// On a parse or read error the loop stops silently and keeps the entries read so far.
			int eventType = xpp.next();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG && "level".equals(xpp.getName())) {
					possibleEducationLevelIds.add(xpp.getAttributeValue(null, "id"));
					possibleEducationLevels.add(xpp.getAttributeValue(null, "label"));
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		}
		xpp.close();
	}
	
	/**
	 * The first caller's Context is kept for the life of the instance; later Context arguments are
	 * ignored.
	 */
	public static ProfileProvider defaultProfileProvider(Context context){
		if (_sharedInstance == null){
			_sharedInstance = new ProfileProvider(context);
		}
		
		return _sharedInstance;
	}
	
	/**
	 * Gives the service address the scheme and host of the brainservice.url setting, when it is
	 * set; the path stays.
	 */
	static String serviceUrl(String in_url){
		String lc_base = System.getProperty("brainservice.url");
		// For example, with the setting set to a local test base, a secure address ending in
		// /account/login keeps /account/login and takes the new scheme and host.
		return (lc_base == null) ? in_url : in_url.replaceFirst("^https?://[^/]+", lc_base);
	}
	
	/**
	 * Reports only whether a session cookie has been captured; the address argument plays no part.
	 */
	private boolean checkSessionCookieInURL(String in_url){
		return (_sessionCookie != null);
	}
	
	/**
	 * Any HTTP reply, including an error status, counts as reachable; only a thrown exception
	 * gives false. Only a 5-second read timeout is set, with no connect timeout.
	 */
	public static boolean checkInternetConnection()	{
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setSoTimeout(httpParameters, 5000);
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		boolean lc_retval = true;
		    try {
		    	HttpGet getRequest = new HttpGet(serviceUrl("http://www.brainservice.example"));
		    	httpclient.execute(getRequest);
	    	} catch (ClientProtocolException e) {
	    		lc_retval = false;
	    	} catch (IOException e) {
	    		lc_retval = false;
	    	} finally{
        		httpclient.getConnectionManager().shutdown();
        	}
		    
		return lc_retval;
	}
	
	public ProfilePendingRequest getPendingRequest(){
		return pendingRequest;
	}
	
	/**
	 * Loads the stored profile lazily on first use; later calls return the same object until
	 * newProfileWithLogin_password_email replaces it.
	 */
	public LumosProfile getActiveProfile(){
		if(profile == null)
			profile = LumosProfile.profileWithStoredData();
		
		return profile;
	}
	
	/**
	 * Replaces the active profile outright; the old object is no longer held here.
	 */
	public LumosProfile newProfileWithLogin_password_email(String in_login,
														String in_password,
														String in_email){
		profile = new LumosProfile(in_login, in_password, in_email);
		
		return profile;
	}
	
	private void saveProfile(){
		if(profile.isProfileConnected())
			profile.save();
	}
	
	/**
	 * Needs a valid, unconnected profile and an idle provider; otherwise the call does nothing and
	 * posts no notification.
	 */
	public void signUpNewUser(){
		if(profile.isProfileValid() && 
		   !profile.isProfileConnected() && 
		   pendingRequest == ProfilePendingRequest.kProfilePendingRequestNone){
			
			// A trial expiry already set on the profile is kept; only a missing one is filled in.
			if(profile.trialExpirationDate == null)
				profile.trialExpirationDate = DateUtil.dateWithTimeIntervalSinceNow(10080);
			pendingRequest = ProfilePendingRequest.kProfilePendingRequestSignUp;
			// A null body means the profile could not be serialized, so failure is posted at once
			// and the guard reset.
			String lc_body = profile.getRequestBodyForSignUp(_context);
			
			if(lc_body != null){
					try {
						URL url = new URL(serviceUrl("https://www.brainservice.example/account/sign_up_free"));
						buildConnectionWithURL_HTTPMethod_data(url, "POST", lc_body);
					} catch (MalformedURLException e) {
					}

					CommonTracker.log("Sign Up Request");
			}
			else{
				NotificationCenter.defaultCenter().postNotificationName_object(PROFILE_REQUEST_FAILED_NOTIFICATION, null);
				pendingRequest = ProfilePendingRequest.kProfilePendingRequestNone;
			}
		}
	}
	
	/**
	 * Unlike signUpNewUser, a null profile is checked first, so this can be called before any
	 * profile exists.
	 */
	public void connectUser(){
		if((profile != null) && 
		   profile.isProfileValid() && 
		   !profile.isProfileConnected() && 
		   pendingRequest == ProfilePendingRequest.kProfilePendingRequestNone){
			pendingRequest = ProfilePendingRequest.kProfilePendingRequestLogIn;
			
			String lc_body = profile.getRequestBodyForLogIn(_context);
			if(lc_body != null){
					try {
						URL url = new URL(serviceUrl("https://www.brainservice.example/account/login"));
						buildConnectionWithURL_HTTPMethod_data(url, "POST", lc_body);
					} catch (MalformedURLException e) {
					}
			}else{
				NotificationCenter.defaultCenter().postNotificationName_object(PROFILE_REQUEST_FAILED_NOTIFICATION, null);
				pendingRequest = ProfilePendingRequest.kProfilePendingRequestNone;
			}
		}
	}
	
	/**
	 * Sends no body; the server drops the session identified by the cookie that
	 * buildConnectionWithURL_HTTPMethod_data attaches.
	 */
	public void disconnectUser(){
		if(profile.isProfileConnected() && 
		   pendingRequest == ProfilePendingRequest.kProfilePendingRequestNone){
			pendingRequest = ProfilePendingRequest.kProfilePendingRequestLogOut;
				try {
					URL url = new URL(serviceUrl("https://www.brainservice.example/account/logout"));
					buildConnectionWithURL_HTTPMethod_data(url, "GET", null);
				} catch (MalformedURLException e) {
					pendingRequest = ProfilePendingRequest.kProfilePendingRequestNone;
				}
		}
	}
	
	public void getProfileData(){
		if(profile.isProfileConnected() && 
		   pendingRequest == ProfilePendingRequest.kProfilePendingRequestNone){
			// Fetches personal data only when birthday, education level and gender are all unset,
			// with -1 meaning no gender.
			if(profile.birthday == null && 
			   profile.educationLevel == null && 
			   profile.gender == -1){
				pendingRequest = ProfilePendingRequest.kProfilePendingRequestProfileData;
					try {
						// The %@ placeholder is replaced by profile.userToParam, which the log-in
						// or sign-up reply filled in.
						URL url = new URL(serviceUrl(StringUtil.stringWithFormat("https://www.brainservice.example/users/%@/profile", new String[] {profile.userToParam})));
						buildConnectionWithURL_HTTPMethod_data(url, "GET", null);
					} catch (MalformedURLException e) {
						pendingRequest = ProfilePendingRequest.kProfilePendingRequestNone;
					}
			}
		}		
	}
	
	/**
	 * Skipped unless shouldReloadProfileBPI is set, so repeated calls after a successful fetch
	 * send nothing.
	 */
	public void getProfileBrainData(){
		if(profile.isProfileConnected() && 
		   pendingRequest == ProfilePendingRequest.kProfilePendingRequestNone && 
		   shouldReloadProfileBPI){
			pendingRequest = ProfilePendingRequest.kProfilePendingRequestBrainData;
				try {
					URL url = new URL(serviceUrl(StringUtil.stringWithFormat("https://www.brainservice.example/users/%@/brain_profile", new String[] {profile.userToParam})));
					buildConnectionWithURL_HTTPMethod_data(url, "GET", null);
				} catch (MalformedURLException e) {
					pendingRequest = ProfilePendingRequest.kProfilePendingRequestNone;
				}
		}		
	}
	
	/**
	 * Runs on the calling thread and returns only after the reply has been handled or the request
	 * has failed. in_httpMethod must be GET or POST, compared case-insensitively; in_data is used
	 * only for POST.
	 */
	private void buildConnectionWithURL_HTTPMethod_data(URL in_url, String in_httpMethod, String in_data)
	{
		HttpParams httpParameters = new BasicHttpParams();
		/* Set the timeout in milliseconds until a connection is established.
		   The default value is zero, that means the timeout is not used. */
		HttpConnectionParams.setConnectionTimeout(httpParameters, HTTP_TIMEOUT);
		/* Set the default socket timeout (SO_TIMEOUT)
		   in milliseconds which is the timeout for waiting for data. */
		HttpConnectionParams.setSoTimeout(httpParameters, HTTP_TIMEOUT);			
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);            
        HttpResponse response = null;
        HttpEntity entity = null;
        // data left over from an earlier request must not hide a failure of this one
        receivedData = null;
        
        // The stored cookie is turned into a Cookie header with browser-compatible rules; only the
        // first formatted header is sent.
        List<Header> lc_cookies = null;
        if(_sessionCookie != null){
        	CookieSpecBase cookieSpecBase = new BrowserCompatSpec();
        	List<Cookie> cookies  = new ArrayList<Cookie>();
        	cookies.add(_sessionCookie);       	
        	lc_cookies = cookieSpecBase.formatCookies(cookies);
        }
        
        try {
			if(in_httpMethod.compareToIgnoreCase("GET") == 0)
			{                    
				HttpGet getRequest = new HttpGet(in_url.toURI());
			    getRequest.setHeader("Accept", "application/xml");
			    getRequest.setHeader("Content-Type", "application/xml");	
			    if(lc_cookies != null && lc_cookies.size() > 0)
			    	getRequest.setHeader(lc_cookies.get(0));
			    response = httpclient.execute(getRequest);
			}
			else if(in_httpMethod.compareToIgnoreCase("POST") == 0){ 
				HttpPost postRequest = new HttpPost(in_url.toURI());
			    postRequest.setHeader("Accept", "application/xml");
			    postRequest.setHeader("Content-Type", "application/xml");
			    if(lc_cookies != null && lc_cookies.size() > 0)
			    	postRequest.setHeader(lc_cookies.get(0));
			    StringEntity sEntity = new StringEntity(in_data, "UTF-8");
			    postRequest.setEntity(sEntity);			    
			    response = httpclient.execute(postRequest);
			}
			
			// Response headers are parsed against one fixed origin whatever address was requested,
			// and the last non-empty _session_id cookie wins.
			CookieSpecBase cookieSpecBase = new BrowserCompatSpec();		
			String host = "http://www.brainservice.example/account/logout";
         	Header[] allHeaders = response.getAllHeaders();
			Cookie responseCookie = null;
					
			Cookie sessionCookie = null;
			CookieOrigin lastCookieOrigin = new CookieOrigin(host, 80 , "", false);
					
			for (Header header : allHeaders) {
				try {
					List<Cookie> cookies = cookieSpecBase.parse(header, lastCookieOrigin);
					Iterator<Cookie> cookieIterator = cookies.iterator();
					while (cookieIterator.hasNext()) {
						responseCookie = cookieIterator.next();
						if (responseCookie.getName().equals("_session_id") && responseCookie.getValue() != null && !responseCookie.getValue().equals("")) {
							sessionCookie = responseCookie;
						}
					}
				} catch (MalformedCookieException e) {}
			}
			
			// A reply without a session cookie leaves the stored one in place, so the session
			// carries over between requests.
			if (sessionCookie != null) {
				_sessionCookie = sessionCookie;
			}
			entity = response.getEntity();

	    	 if (entity != null) {
	    			receivedData = entity.getContent();
	    			
					// Handled inline before the finally block runs; because receivedData is then
					// non-null, a failure reported by the handler is not posted a second time
					// below.
					this.connectionDidFinishLoading();
	    	 }                 
             
        // failures are reported below, as no data was received
        } catch (URISyntaxException e)	{
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} finally{
    		httpclient.getConnectionManager().shutdown();
    		
    		// Reached on any exception or a reply with no entity: one failure is posted and the
    		// guard is reset so the next request can start.
    		if(receivedData == null){
    			NotificationCenter.defaultCenter().postNotificationName_object(PROFILE_REQUEST_FAILED_NOTIFICATION, null);
    			
    			if(internetConnectionAvailable)	{
    				internetConnectionAvailable = false;
    			}
    			pendingRequest = ProfilePendingRequest.kProfilePendingRequestNone;
    		}
    	}     
	}
	
	/**
	 * Fetches history only for a category with no scores yet, so a loaded category is not
	 * requested again.
	 */
	public void getProfileHistoryForCategory(BrainProfileItem in_category){
		URL url = null;
		
		if(profile.isProfileConnected() 
				&& pendingRequest == ProfilePendingRequest.kProfilePendingRequestNone 
				&& in_category != null 
				&& (in_category.scores == null || in_category.scores.size() == 0))
		{
			pendingRequest = ProfilePendingRequest.kProfilePendingRequestHistoryData;
			try {
				// The category named overall uses its own endpoint; any other uses the category
				// endpoint keyed by bpiCategory.
				if(in_category.name.equals("overall"))
				{
					url = new URL(serviceUrl(StringUtil.stringWithFormat("https://www.brainservice.example/users/%@/overall_history", new String[] {profile.userToParam})));
				}
				else
				{
					url = new URL(serviceUrl(StringUtil.stringWithFormat("https://www.brainservice.example/users/%@/brain_attribute_category_histories/%@", new String[] {profile.userToParam, in_category.bpiCategory})));
				}					
				buildConnectionWithURL_HTTPMethod_data(url, "GET", null);
			} catch (MalformedURLException e) {
				pendingRequest = ProfilePendingRequest.kProfilePendingRequestNone;
			}				
		}		
	}

	/**
	 * The score goes into the body built by the profile; success marks the brain data for
	 * reloading.
	 */
	public void postNewScore(int in_score){
		if(profile.isProfileConnected() && 
		   pendingRequest == ProfilePendingRequest.kProfilePendingRequestNone){
			pendingRequest = ProfilePendingRequest.kProfilePendingRequestScoreUpdate;
			String lc_body = profile.getRequestBodyForScoreUpdate(in_score);
			if(lc_body != null){
					try {
						URL url = new URL(serviceUrl("https://www.brainservice.example/games/speed-brain-android/game_results"));
						buildConnectionWithURL_HTTPMethod_data(url, "POST", lc_body);
					} catch (MalformedURLException e) {
					}
			}else{
				NotificationCenter.defaultCenter().postNotificationName_object(PROFILE_REQUEST_FAILED_NOTIFICATION, null);
				pendingRequest = ProfilePendingRequest.kProfilePendingRequestNone;
			}
		}		
	}
	
	public void updateUserProfile(){
		if(profile.isProfileConnected() && 
			pendingRequest == ProfilePendingRequest.kProfilePendingRequestNone){
			pendingRequest = ProfilePendingRequest.kProfilePendingRequestUpdate;
			String lc_body = profile.getRequestBodyForUpdate();
			// With no captured session cookie the update is not sent and is reported as failed
			// straight away.
			if(lc_body != null && checkSessionCookieInURL("https://www.brainservice.example/account/update")){
					try {
						URL url = new URL(serviceUrl("https://www.brainservice.example/account/update"));
						buildConnectionWithURL_HTTPMethod_data(url, "POST", lc_body);
					} catch (MalformedURLException e) {
					}
			}else{
				NotificationCenter.defaultCenter().postNotificationName_object(PROFILE_REQUEST_FAILED_NOTIFICATION, null);
				pendingRequest = ProfilePendingRequest.kProfilePendingRequestNone;
			}
		}		
	}
	
	/**
	 * Needs no connected profile, only an idle provider and a non-null address.
	 */
	public void passwordResetRequest(String mail){
		if(pendingRequest == ProfilePendingRequest.kProfilePendingRequestNone && mail != null){
			pendingRequest = ProfilePendingRequest.kProfilePendingRequestPasswordReset;
			// escape the address so it cannot alter the XML body
			String lc_mail = mail.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			String lc_body =  StringUtil.stringWithFormat(XML_USER_EMAIL_ADDRESS, new String[]{lc_mail});
			if(lc_body != null){
				try {
					URL url = new URL(serviceUrl("https://www.brainservice.example/password_reset_requests/create"));
					buildConnectionWithURL_HTTPMethod_data(url, "POST", lc_body);
				} catch (MalformedURLException e) {
				}
			}
			else{
				NotificationCenter.defaultCenter().postNotificationName_object(PROFILE_REQUEST_FAILED_NOTIFICATION, null);
				pendingRequest = ProfilePendingRequest.kProfilePendingRequestNone;
			}
		}		
	}
	
	/**
	 * Template for the password-reset body; StringUtil.stringWithFormat puts the escaped address
	 * in place of %@.
	 */
	public static final String XML_USER_EMAIL_ADDRESS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><user><email_address>%@</email_address></user>";   

	/**
	 * Errors stay silent while the game engine reports itself started, so play is not interrupted
	 * by a dialog.
	 */
	private void showRequestErrorWithTitle_message(String in_title, String in_message){
		if(!CommonGameEngine.sharedInstance(_context).isStarted()){
			displayDialog(in_title, in_message);
		}
	}
	
	private void displayDialog(final String in_title, final String in_message) {
		// A dialog is built on the main thread; a request sent from another thread hands it there.
		if(Looper.myLooper() != Looper.getMainLooper()){
			// Re-enters this method on the main looper, so the builder below always runs on the
			// main thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {public void run() { displayDialog(in_title, in_message); }});
			return;
		}
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(_context);
		// The dialog cannot be dismissed by back or outside touch; only the Continue button closes
		// it.
		alt_bld.setMessage(in_message).setCancelable(false).setNegativeButton("Continue",  new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) { dialog.cancel(); }});
		AlertDialog alert = alt_bld.create();
		// Title for AlertDialog
		alert.setTitle(in_title);
		alert.show();	
	}

	/**
	 * Returns the integer in the "success" attribute of the first "response" element, where 1
	 * means success. Returns 0 for null or empty input or when no such element exists. A body that
	 * cannot be read this way is reported as an invalid response.
	 */
	private int getRequestStatusFromXML(String in_xml)
	{
		int lc_result = 0;

		if(in_xml != null && in_xml.length() > 0)
		{			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// keep the parser from fetching external entities
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {}
			
			Document dom;
			Element doc;
			
			try {
				DocumentBuilder builder = factory.newDocumentBuilder();					
				InputSource lc_src = new InputSource(new StringReader(in_xml));					
				
				dom = builder.parse(lc_src);
				doc = dom.getDocumentElement();
				
				NodeList responseNodeList = doc.getElementsByTagName("response");
				
				if((responseNodeList != null) && (responseNodeList.getLength() > 0)){
					Node lc_node = responseNodeList.item(0);
					// A response element without a success attribute throws here, which ends in
					// the invalid-response dialog below.
					String lc_success = lc_node.getAttributes().getNamedItem("success").getNodeValue();
					
					if(lc_success != null){
						// For example, success="1" returns 1 with no dialog; success="yes" throws
						// NumberFormatException, shows the invalid-response dialog and returns 0.
						lc_result = Integer.parseInt(lc_success);
						Node lc_code;
						if(lc_result != 1){
							// Log-in replies put their errors under login, every other kind under
							// user.
							if(pendingRequest == ProfilePendingRequest.kProfilePendingRequestLogIn)
								lc_code = XMLUtil.getNodeWithXPath(lc_node,"/response/login/errors");
							else
								lc_code = XMLUtil.getNodeWithXPath(lc_node,"/response/user/errors");
						
							StringBuffer lc_message = new StringBuffer();
							if(lc_code != null){
								for(int i = 0; i < lc_code.getChildNodes().getLength(); i++){
									lc_node = lc_code.getChildNodes().item(i);
									if((lc_node != null) && (lc_node.getNodeType() == Node.ELEMENT_NODE) && (lc_node.getNodeName().equals("error"))){
										// An unsupported-API error adds the update advice and
										// stops reading further errors, keeping any messages added
										// before it.
										if(StringUtil.hasPrefix(XMLUtil.valueFromElement(lc_node), "Version") && StringUtil.hasSuffix(XMLUtil.valueFromElement(lc_node), "of the API is no longer supported.")){
											lc_message.append("Please check for updates in the Android Market");
											break;
										}else if((XMLUtil.valueFromElement(lc_node)).equals("Inactive account")){
											// An inactive account flags the profile for upgrade
											// and adds no text, so the dialog may show an empty
											// message.
											profile.shouldUpgrade = true;
										}else{
											// Each other error text is looked up as a string
											// resource name, and the results are joined with
											// newlines.
											lc_message.append(Resources.getStringResourceByName(_context, XMLUtil.valueFromElement(lc_node)));
											lc_message.append("\n");
										}
									}
								}
							}
							
							showRequestErrorWithTitle_message("Request failure! Error",lc_message.toString());
						}
					}
				}
			} catch (Exception e) {
				showRequestErrorWithTitle_message("Invalid response from server! Error","Response from server is not valid");
			}	
		}
		else
			showRequestErrorWithTitle_message("Invalid response from server! Error","Response from server is null");
		return lc_result;

	}

	/**
	 * Index must lie in 0 to getEducationLevelsCount() minus one, else get throws
	 * IndexOutOfBoundsException.
	 */
	public String getEducationLevelAtIndex(int index){
		return possibleEducationLevels.get(index);
	}

	public String getEducationLevelIdAtIndex(int index)	{
		return possibleEducationLevelIds.get(index);
	}
	
	/**
	 * Returns -1 when no level has this id.
	 */
	public Integer getIndexOfEducationLevelWithId(String identifier)
	{
		return possibleEducationLevelIds.indexOf(identifier);
	}
	
	public String getEducationLevelWithId(String identifier)
	{
		// An unknown id gives index -1, so get throws IndexOutOfBoundsException.
		return possibleEducationLevels.get(possibleEducationLevelIds.indexOf(identifier));
	}
	
	public Integer getEducationLevelsCount(){
		return possibleEducationLevels.size();
	}
	
	/**
	 * Called only from buildConnectionWithURL_HTTPMethod_data once a body has arrived, while
	 * pendingRequest still names the request being answered.
	 */
	private void connectionDidFinishLoading()
	{
		String lc_xml = IOUtil.parseISToString(receivedData);   
		
		// A body arrived, so the connection is counted as working even if the status reports
		// failure.
		internetConnectionAvailable = true;
		
		if(this.getRequestStatusFromXML(lc_xml) != 1){
			NotificationCenter.defaultCenter().postNotificationName_object(PROFILE_REQUEST_FAILED_NOTIFICATION, null);
		}
		else{
			switch(pendingRequest){
				case kProfilePendingRequestLogIn:
					profile.setUserToParamWithXML(lc_xml);
					// Log-in relies on a session cookie having been captured from this or an
					// earlier reply; the trial expiry and notification follow only if the profile
					// connects.
					if(profile.connectProfileWithSessionId_saveProfile(_sessionCookie.getValue(), true)){
						profile.setTrialExpiryDateWithXML(lc_xml);
						NotificationCenter.defaultCenter().postNotificationName_object(PROFILE_LOGGED_IN_NOTIFICATION, null);
						shouldReloadProfileBPI = true;
					}
					break;
				case kProfilePendingRequestLogOut:
					// Log-out also forgets the stored cookie, so later requests go without a
					// session header.
					profile.disconnectProfile();					
					_sessionCookie = null;
					profile.setUserToParamWithXML(lc_xml);
					NotificationCenter.defaultCenter().postNotificationName_object(PROFILE_LOGGED_OUT_NOTIFICATION, null);
					break;
				case kProfilePendingRequestSignUp:
					profile.setUserToParamWithXML(lc_xml);
					if(profile.connectProfileWithSessionId_saveProfile(_sessionCookie.getValue(), true)){
						NotificationCenter.defaultCenter().postNotificationName_object(PROFILE_LOGGED_IN_NOTIFICATION, null);
						shouldReloadProfileBPI = true;
					}
					break;
				case kProfilePendingRequestProfileData:
					profile.setPersonalDataWithXML(lc_xml);
					NotificationCenter.defaultCenter().postNotificationName_object(PROFILE_UPDATED_NOTIFICATION, null);
					break;
				case kProfilePendingRequestBrainData:
					profile.setBrainProfileWithXML(lc_xml);
					shouldReloadProfileBPI = false;
					NotificationCenter.defaultCenter().postNotificationName_object(PROFILE_UPDATED_NOTIFICATION, null);
					break;
				case kProfilePendingRequestHistoryData:
					profile.setScoreHistoryWithXML(lc_xml);
					NotificationCenter.defaultCenter().postNotificationName_object(PROFILE_HISTORY_UPDATED_NOTIFICATION, null);
					break;
				case kProfilePendingRequestScoreUpdate:
				// A score post and a profile update share this branch: both notify and mark brain
				// data for reloading.
				case kProfilePendingRequestUpdate:
					NotificationCenter.defaultCenter().postNotificationName_object(PROFILE_UPDATED_NOTIFICATION, null);
					shouldReloadProfileBPI = true;
					break;
				case kProfilePendingRequestPasswordReset:
					NotificationCenter.defaultCenter().postNotificationName_object(PROFILE_PASWORD_RESET_NOTIFICATION, null);
					break;
				default:
					break;
			}
		}
		// Reset on every path, success or failure, so the next request can start.
		pendingRequest = ProfilePendingRequest.kProfilePendingRequestNone;
	}
	
}
