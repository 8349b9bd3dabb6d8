/*
 * Holds one user's account state and converts it to and from the XML exchanged with a remote
 * service. Request bodies for login, sign-up, profile update and score upload are built from the
 * public fields, with user-supplied text escaped before it goes into the templates. Server replies
 * are parsed by the set...WithXML methods, each of which changes fields only when the first
 * response element carries a success attribute equal to 1. Credentials persist through the default
 * keychain wrapper: save writes them, profileWithStoredData reads them back and disconnectProfile
 * clears them. setScoreHistoryWithXML needs brainProfile to have been filled earlier by
 * setBrainProfileWithXML.
 */
package com.veldaria.android.profile;

import android.content.Context;
import android.content.res.Resources;

import fr.seldavia.android.iphone.KeychainWrapper;
import fr.seldavia.android.iphone.UIDevice;
import fr.seldavia.android.text.DateUtil;
import fr.seldavia.android.text.StringUtil;
import fr.seldavia.android.xml.XMLUtil;

import java.io.StringReader;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class LumosProfile {
	/**
	 * Four %@ placeholders, filled in order with login, password, device id and application id;
	 * persistent_login is always sent as 1.
	 */
	public static final String REQUEST_BODY_FOR_LOGIN = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><user><login>%@</login><password>%@</password><persistent_login>1</persistent_login><device_id>%@</device_id><application_id>%@</application_id></user>";
	public static final String VELDARIA_APPLICATION_ID = "AND_SBR_EN";
	public static final String GAME_REFER = "568";
	/**
	 * Eight %@ placeholders; the email and password each fill two slots because the confirmation
	 * fields repeat them.
	 */
	public static final String REQUEST_BODY_FOR_SIGNUP = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><user><unique_name>%@</unique_name><device>android</device><device_id>%@</device_id><application_id>%@</application_id><email_address>%@</email_address><email_address_confirmation>%@</email_address_confirmation><password>%@</password><password_confirmation>%@</password_confirmation><refer>%@</refer></user>";
	
	public static final String REQUEST_BODY_FOR_SCORE_UPDATE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><game_result><score>%@</score></game_result>";	
	
	public String userLogin = null;
	public String userToParam = null;
	public String password = null;
	public String email = null;
	public Date birthday = null;
	public String educationLevel = null;
	/**
	 * Encodes gender as -1 for unset, 0 for "m" and 1 for "f"; getRequestBodyForUpdate omits the
	 * gender element while it is -1.
	 */
	public Integer gender = -1;
	public Date lastWebsiteLogin = null;
	public BrainProfile brainProfile = null;
	public boolean shouldUpgrade = false;
	public Date trialExpirationDate = null;
	
	/**
	 * A non-empty value means the profile counts as connected.
	 */
	public String session_id = null;
	
	public LumosProfile(String pUsername, String pPassword, String pEmail) {
		userLogin = pUsername;
		password = pPassword;
		email = pEmail;
	}
	
	/**
	 * Returns null when there is no keychain wrapper or no stored login; the email is not stored,
	 * so it is left null.
	 */
	public static LumosProfile profileWithStoredData() {
		KeychainWrapper keyChainWrapper = KeychainWrapper.defaultKeychainWrapper();		
		return ( keyChainWrapper != null && keyChainWrapper.login() != null) ? new LumosProfile(keyChainWrapper.login(), keyChainWrapper.password(), null) : null;	
	}
	
	/**
	 * Valid with either a non-empty session id alone or both a non-empty login and password, so a
	 * disconnected profile that still holds credentials in memory remains valid.
	 */
	public boolean isProfileValid() {
		return (session_id != null && session_id.length() > 0)
				|| ( userLogin != null && userLogin.length() > 0 && password != null && password.length() > 0 );
	}
	
	public boolean isProfileConnected() {
		return (session_id != null && session_id.length() > 0);
	}
	
	/**
	 * A known trial date takes precedence; shouldUpgrade is consulted only when no trial date has
	 * been parsed.
	 */
	public boolean isExpired() {
		return (trialExpirationDate != null) ? (trialExpirationDate.getTime() - System.currentTimeMillis() < 0) : shouldUpgrade;
	}
	
	public Integer nbDaysBeforeExpiration() {
		// Integer division truncates toward zero, so an expiry 36 hours ahead gives 129600000 ms,
		// then 129600 s, 2160 min, 36 h and finally 1 day.
		return (trialExpirationDate != null) ? Math.round((trialExpirationDate.getTime() - System.currentTimeMillis())/1000/60/60/24) : -1;
	}
	
	/**
	 * Clears the session and the stored credentials, but userLogin and password stay set on this
	 * object.
	 */
	public void disconnectProfile() {
		session_id = null;
		KeychainWrapper.defaultKeychainWrapper().reset( KeychainWrapper.USER_LOGIN );
		KeychainWrapper.defaultKeychainWrapper().reset( KeychainWrapper.USER_PASSWORD );
	}
	
	/**
	 * Returns false and keeps the existing session when one is already set; otherwise stores the
	 * new id, optionally persists the credentials and returns true.
	 */
	public boolean connectProfileWithSessionId_saveProfile(String pSessionId, boolean pShouldSaveProfile) {
		boolean lc_connected = true;
		if (session_id != null && session_id.length() > 0) {
			lc_connected = false;
		}
		else {
			session_id = pSessionId;
			if (pShouldSaveProfile) {
				this.save();
			}
		}
		return lc_connected;
	}
	
	/**
	 * Persists only when the login is non-empty; the password is written as it is, even if null.
	 */
	public boolean save() {
		boolean lc_success = false;
		if (userLogin != null && userLogin.length() > 0) {
			lc_success = true;
			KeychainWrapper.defaultKeychainWrapper().setLogin(userLogin);
			KeychainWrapper.defaultKeychainWrapper().setPassword(password);
		}
		return lc_success;
	}
	
	// Escapes XML special characters so user values cannot alter the request document
	private static String escapeXml(String pValue) {
		if (pValue == null) {
			return null;
		}
		// The ampersand is replaced first so the ampersands of the entities added afterwards are
		// not escaped again; for example "a<b&c" becomes "a&lt;b&amp;c".
		return pValue.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	public String getRequestBodyForLogIn(Context pContext) {
		String lc_requestBody = null;
		String lc_uniqueIdentifier = UIDevice.currentDevice().uniqueIdentifier();

		try {
			// Login and password are escaped before insertion; the device id and application id
			// are inserted as they are.
			String[] lc_params = { escapeXml(this.userLogin), escapeXml(this.password), lc_uniqueIdentifier, VELDARIA_APPLICATION_ID };
			lc_requestBody = StringUtil.stringWithFormat(REQUEST_BODY_FOR_LOGIN, lc_params);
		} catch (Resources.NotFoundException e) {
			//nothing to do just return null;
		}
		return lc_requestBody;
	}
	
	public String getRequestBodyForSignUp(Context pContext) {
		String lc_uniqueIdentifier = UIDevice.currentDevice().uniqueIdentifier();
		// The order of values must match the placeholder order in the sign-up template: name,
		// device id, application id, email twice, password twice, refer code.
		String[] lc_params = { escapeXml(userLogin), lc_uniqueIdentifier, VELDARIA_APPLICATION_ID, escapeXml(email), escapeXml(email), escapeXml(password), escapeXml(password), GAME_REFER };		
		return StringUtil.stringWithFormat( REQUEST_BODY_FOR_SIGNUP, lc_params );
	}
	
	public String getRequestBodyForUpdate() {
		// Only fields that have been set produce elements, so with nothing set the body is an
		// empty profile element.
		StringBuffer lc_request = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?><user><profile>");
		if (this.birthday != null) {			
			// The patterns give zero-padded parts, so 5 March 1990 is sent as 1990, 03 and 05.
			lc_request.append("<date_of_birth_year>" + android.text.format.DateFormat.format("yyyy", this.birthday) + "</date_of_birth_year>");
			lc_request.append("<date_of_birth_month>" + android.text.format.DateFormat.format("MM", this.birthday) + "</date_of_birth_month>");
			lc_request.append("<date_of_birth_day>" + android.text.format.DateFormat.format("dd", this.birthday) + "</date_of_birth_day>");			
		}
		if (this.educationLevel != null) {			
			lc_request.append("<education_level>");
			lc_request.append(escapeXml(this.educationLevel));
			lc_request.append("</education_level>");			
		}
		if (this.gender != -1) {			
			lc_request.append("<gender>");
			// Any value other than 1 and -1 is sent as "m".
			lc_request.append( (this.gender == 1) ? "f": "m");
			lc_request.append("</gender>");
		}
		lc_request.append("</profile></user>");
		return lc_request.toString();
	}
	
	public String getRequestBodyForScoreUpdate(int pScore) {
		String[] lc_params = {String.valueOf(pScore)};		
		return StringUtil.stringWithFormat(REQUEST_BODY_FOR_SCORE_UPDATE, lc_params);
	}
	
	public void setTrialExpiryDateWithXML(String in_xml) {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = null;
        try {
            dBuilder = dbf.newDocumentBuilder();
            InputSource is = new InputSource(new StringReader(in_xml));
            Document lc_document = dBuilder.parse(is);            
            Element lc_element = lc_document.getDocumentElement();
            // getElementsByTagName searches the descendants of the root element, and only the
            // first match is used.
            NodeList lc_listResponse = lc_element.getElementsByTagName("response");
            if (lc_listResponse != null && lc_listResponse.getLength() > 0) {
                    Node lc_node = lc_listResponse.item(0);
                    Node lc_attr = lc_node.getAttributes().getNamedItem("success");
                    String lc_code = lc_attr.getNodeValue();
                    // A success value that is not a number throws NumberFormatException, which the
                    // outer catch rethrows wrapped in a RuntimeException.
                    if (lc_code != null && Integer.parseInt(lc_code) == 1) {
                            Node lc_login = XMLUtil.childNamed(lc_node, "login");
                            Node lc_activeUntil = XMLUtil.childNamed(lc_login, "active_until");
                            String lc_dateString = XMLUtil.valueFromElement(lc_activeUntil);
                            if (lc_dateString != null && lc_dateString.length() > 0) {
                                    // The trial date is only replaced when active_until has text;
                                    // otherwise the previous value stays.
                                    this.trialExpirationDate = DateUtil.dateStrToDate("yyyy-MM-dd", lc_dateString);
                            }
                    }
            }
		} catch (Exception e) {
			// Parser and parsing errors, and any failure inside the block, reach the caller as
			// unchecked exceptions.
			throw new RuntimeException(e);
		}		
	}
	
	public void setPersonalDataWithXML(String in_xml) {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = null;
        try {
            dBuilder = dbf.newDocumentBuilder();
            InputSource is = new InputSource(new StringReader(in_xml));
            Document lc_document = dBuilder.parse(is);
            Element lc_element = lc_document.getDocumentElement();
            NodeList lc_listResponse = lc_element.getElementsByTagName("response");
            if (lc_listResponse != null && lc_listResponse.getLength() > 0) {
                    Node lc_node = lc_listResponse.item(0);
                    Node lc_attr = lc_node.getAttributes().getNamedItem("success");
                    String lc_code = lc_attr.getNodeValue();
                    if (lc_code != null && Integer.parseInt(lc_code) == 1) {
                            // From here lc_node refers to the profile element, and the later
                            // lookups are relative to it.
                            lc_node = XMLUtil.childNamed(lc_node, "profile");
                            Node lc_profileItem = XMLUtil.childNamed(lc_node, "gender");
                            if (XMLUtil.valueFromElement(lc_profileItem) != null) {
                                    // Only "f" and "m" change gender; any other text leaves the
                                    // previous value.
                                    if (XMLUtil.valueFromElement(lc_profileItem).equals("f")) {
                                            this.gender = 1;
                                    }
                                    if (XMLUtil.valueFromElement(lc_profileItem).equals("m")) {
                                            this.gender = 0;
                                    }
                            }
                            lc_profileItem = XMLUtil.childNamed(lc_node, "education_level");
                            if (XMLUtil.valueFromElement(lc_profileItem) != null) {
                                    this.educationLevel = XMLUtil.valueFromElement(lc_profileItem);
                            }
                            lc_profileItem = XMLUtil.childNamed(lc_node, "date_of_birth_year");
                            // The birthday is only attempted when a year element exists; month and
                            // day are then looked up as its siblings.
                            if (lc_profileItem != null) {
                                    try {
	                                    int lc_year = Integer.parseInt(XMLUtil.valueFromElement(lc_profileItem));
	                                    int lc_month = Integer.parseInt(XMLUtil.valueFromElement(XMLUtil.childNamed(lc_node, "date_of_birth_month")));
	                                    int lc_day = Integer.parseInt(XMLUtil.valueFromElement(XMLUtil.childNamed(lc_node, "date_of_birth_day")));
	                                    // The parsed integers are turned back into text, so
	                                    // leading zeros are dropped; "03" becomes "3" before the
	                                    // date string is built.
	                                    String[] lc_params_child = { String.valueOf(lc_year), String.valueOf(lc_month), String.valueOf(lc_day) };
	                                    String lc_birthday = StringUtil.stringWithFormat("%@-%@-%@",lc_params_child);
	                                    this.birthday = DateUtil.dateStrToDate("yyyy-MM-dd", lc_birthday);
                                    }
                                    catch (NumberFormatException e) {
                                    	//Do nothing because birthday doesn't need to be set
                                    }
                            }
                    }
            }
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	public void setBrainProfileWithXML(String in_xml) {	
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = null;
        try {
                dBuilder = dbf.newDocumentBuilder();
                InputSource is = new InputSource(new StringReader(in_xml));
                Document lc_document = dBuilder.parse(is);
                Element lc_element = lc_document.getDocumentElement();
                NodeList lc_listResponse = lc_element.getElementsByTagName("response");
                if (lc_listResponse != null && lc_listResponse.getLength() > 0) {
                        Node lc_node = lc_listResponse.item(0);
                        Node lc_attr = lc_node.getAttributes().getNamedItem("success");
                        String lc_code = lc_attr.getNodeValue();
                        if (lc_code != null && Integer.parseInt(lc_code) == 1) {
                                // Searches for brain_profile anywhere under the root element, not
                                // only inside the response element, and replaces any earlier
                                // brainProfile.
                                NodeList lc_nodeList = lc_element.getElementsByTagName("brain_profile");
                                if (lc_nodeList != null && lc_nodeList.getLength() > 0) {
                                	Node node = lc_nodeList.item(0);
                                    this.brainProfile = new BrainProfile(node);
                                }
                        }
                }
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void setScoreHistoryWithXML(String in_xml) {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = null;
        try {
            dBuilder = dbf.newDocumentBuilder();
            InputSource is = new InputSource(new StringReader(in_xml));
            Document lc_document = dBuilder.parse(is);
            Element lc_element = lc_document.getDocumentElement();
            NodeList lc_listResponse = lc_element.getElementsByTagName("response");
            if (lc_listResponse != null && lc_listResponse.getLength() > 0) {
                    Node lc_node = lc_listResponse.item(0);
                    Node lc_attr = lc_node.getAttributes().getNamedItem("success");
                    String lc_code = lc_attr.getNodeValue();
                    if (lc_code != null && Integer.parseInt(lc_code) == 1) {
                            // Nothing is updated unless a brain profile with at least one item has
                            // already been loaded.
                            if ((this.brainProfile != null) && (this.brainProfile.count() > 0)) {
                                    if (XMLUtil.childNamed(lc_node, "overall_history") != null) {
                                            // An overall history always goes to item 0; otherwise
                                            // the history is matched to an item by its category
                                            // name.
                                            BrainProfileItem lc_overall = this.brainProfile.itemAtIndex(0);
                                            // The XPath is absolute, so it is evaluated from the
                                            // document root rather than from lc_node.
                                            Node lc_xpath = XMLUtil.getNodeWithXPath(lc_node, "/response/overall_history/bpi_history/all_games");
                                            if (lc_xpath != null) {				
                                                    lc_overall.updateScoresHistoryWithXMLNodes(lc_xpath.getChildNodes());
                                            }
                                    }
                                    else {
                                            Node lc_childNode = XMLUtil.childNamed(lc_node, "brain_attribute_category_history");
                                            if (lc_childNode != null) {	
                                                    lc_childNode = XMLUtil.childNamed(lc_childNode, "brain_attribute_category");
                                                    // When no item carries the category name, the
                                                    // history is ignored.
                                                    BrainProfileItem lc_category = this.brainProfile.profileItemWithCategoryNamed(XMLUtil.valueFromElement(lc_childNode));
                                                    if (lc_category != null) {
                                                            Node lc_xpath = XMLUtil.getNodeWithXPath(lc_node, "/response/brain_attribute_category_history/bpi_history/all_games");
                                                            if (lc_xpath != null) {
                                                                    lc_category.updateScoresHistoryWithXMLNodes(lc_xpath.getChildNodes());
                                                            }
                                                    }
                                            }
                                    }
                            }
                    }
            }
        } catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public void setUserToParamWithXML(String in_xml) {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = null;
        try {
            dBuilder = dbf.newDocumentBuilder();
            InputSource is = new InputSource( new StringReader(in_xml) );
            Document lc_document = dBuilder.parse(is);
            Element lc_element = lc_document.getDocumentElement();
            NodeList lc_listResponse = lc_element.getElementsByTagName("response");
            if (lc_listResponse != null && lc_listResponse.getLength() > 0) {
                    Node lc_node = lc_listResponse.item(0);
                    Node lc_attr = lc_node.getAttributes().getNamedItem("success");
                    String lc_code = lc_attr.getNodeValue();
                    if (lc_code != null && Integer.parseInt(lc_code) == 1) {
                    	// Update User to param
                        Node lc_node_user = XMLUtil.childNamed(lc_node, "user");            	
                    	Node lc_node_user_toParam = XMLUtil.childNamed(lc_node_user, "to_param");
                    	String toParamString = XMLUtil.valueFromElement(lc_node_user_toParam);
                    	if (toParamString != null && toParamString.length() > 0) {
                    		// An empty or missing to_param keeps the earlier value of userToParam.
                    		this.userToParam = toParamString;
                    	}
                    	// Update User last connexion date
                        Node lc_node_user_login = XMLUtil.childNamed(lc_node, "user_login");
                    	Node lc_node_user_login_last_website_login = XMLUtil.childNamed(lc_node_user_login, "last_website_login");
                    	String lastWebsiteLoginString =  XMLUtil.valueFromElement(lc_node_user_login_last_website_login);
                    	if (lastWebsiteLoginString != null && lastWebsiteLoginString.length() > 0) {
                    		// The last website login is only replaced when the reply contains a
                    		// non-empty date string.
                    		this.lastWebsiteLogin = DateUtil.dateStrToDate("yyyy-MM-dd", lastWebsiteLoginString);
                    	}
                    }
            }
	} catch (Exception e) {
		throw new RuntimeException(e);
	}
	// Runs whenever parsing ends without an exception, even for unsuccessful replies; a login of
	// "a.b.c" gives "a-b-c".
	if (this.userToParam == null) {
                this.userToParam = this.userLogin.replace('.', '-');
       }
	}
}
