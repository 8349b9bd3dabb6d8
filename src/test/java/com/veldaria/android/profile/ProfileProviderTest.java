/*
 * These tests check ProfileProvider against the service that AppHarness starts. listen registers
 * this object with NotificationCenter before each test, so the request-failed and profile-updated
 * notifications are counted in failures and updates. Each provider test then drives requests and
 * checks those counts, the pending request slot and the profile data. The later tests feed the
 * profile and BrainProfile classes hand-written XML and check which values they take and which
 * they reject.
 */
package com.veldaria.android.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.veldaria.android.profile.ProfileProvider.ProfilePendingRequest;
import com.veldaria.android.speedbrain.AppHarness;

import fr.seldavia.android.notification.NotificationCenter;

import java.io.ByteArrayInputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.w3c.dom.Node;

public class ProfileProviderTest extends AppHarness {

	/**
	 * OK and END wrap a successful service answer, and tests put the elements under test between
	 * them.
	 */
	private static final String OK = "<hash><response success=\"1\">";
	private static final String END = "</response></hash>";

	/**
	 * The strings passed in listen name the methods failed and updated, so renaming either method
	 * means changing those strings too.
	 */
	public int failures, updates;

	public void failed() {
		failures++;
	}

	public void updated() {
		updates++;
	}

	@Before
	public void listen() {
		NotificationCenter.defaultCenter().addObserver_selector_name_object(this, "failed", ProfileProvider.PROFILE_REQUEST_FAILED_NOTIFICATION, null);
		NotificationCenter.defaultCenter().addObserver_selector_name_object(this, "updated", ProfileProvider.PROFILE_UPDATED_NOTIFICATION, null);
	}

	/**
	 * Raises shouldReloadProfileBPI, asks for the brain data, and reads the bpi of the Speed
	 * category from the active profile. The tests use that bpi as the score the service holds.
	 */
	private static int speedOnTheService(ProfileProvider provider) {
		provider.shouldReloadProfileBPI = true;
		provider.getProfileBrainData();
		return provider.getActiveProfile().brainProfile.profileItemWithCategoryNamed("Speed").bpi;
	}

	@Test
	public void oneRequestAtATime() {
		ProfileProvider provider = signUp("ada", "secret");
		// While the slot holds a logout, postNewScore is expected to send nothing and leave the
		// slot unchanged, so Speed stays 0. Once the slot is None again, the same score is
		// expected to arrive as 500.
		provider.pendingRequest = ProfilePendingRequest.kProfilePendingRequestLogOut;
		provider.postNewScore(500);
		assertEquals(ProfilePendingRequest.kProfilePendingRequestLogOut, provider.getPendingRequest());
		provider.pendingRequest = ProfilePendingRequest.kProfilePendingRequestNone;
		assertEquals(0, speedOnTheService(provider));
		provider.postNewScore(500);
		assertEquals(500, speedOnTheService(provider));
	}

	@Test
	public void nothingIsSentWhileNotConnected() {
		ProfileProvider provider = ProfileProvider.defaultProfileProvider(context);
		// The profile is made but never signed up, so none of these calls is expected to send a
		// request, post a notification or take the slot.
		provider.newProfileWithLogin_password_email("ada", "secret", null);
		provider.postNewScore(500);
		provider.getProfileData();
		provider.getProfileBrainData();
		provider.updateUserProfile();
		provider.disconnectUser();
		assertEquals(0, failures + updates);
		assertEquals(ProfilePendingRequest.kProfilePendingRequestNone, provider.getPendingRequest());
	}

	@Test
	public void theUpdateIsRefusedWithoutASessionCookie() {
		ProfileProvider provider = ProfileProvider.defaultProfileProvider(context);
		// A session_id set by hand, with no session cookie behind it, is expected to make
		// updateUserProfile fail once and free the slot.
		provider.newProfileWithLogin_password_email("ada", "secret", null).session_id = "forged";
		provider.updateUserProfile();
		assertEquals(1, failures);
		assertEquals(ProfilePendingRequest.kProfilePendingRequestNone, provider.getPendingRequest());
	}

	@Test
	public void aFailedRequestReleasesTheSlotAndPostsTheFailure() {
		ProfileProvider provider = signUp("ada", "secret");
		// With the service stopped, the connection fails. The test expects one failure
		// notification, no update, a freed slot and internetConnectionAvailable set to false.
		service.stop(0);
		provider.postNewScore(500);
		assertEquals(1, failures);
		assertEquals(0, updates);
		assertEquals(ProfilePendingRequest.kProfilePendingRequestNone, provider.getPendingRequest());
		assertFalse(provider.internetConnectionAvailable);
	}

	@Test
	public void anAnswerThatIsNotXmlIsShownAsAFailureAndFreesTheSlot() throws Exception {
		ProfileProvider provider = signUp("ada", "secret");
		// The server now answers 200 with the 11-byte text "Bad gateway", so the reply is not XML.
		// The provider is expected to post a failure, free the slot and show the alert message
		// checked below.
		serve(exchange -> {
			exchange.sendResponseHeaders(200, 11);
			exchange.getResponseBody().write("Bad gateway".getBytes("UTF-8"));
			exchange.close();
		});
		provider.postNewScore(500);
		assertEquals(1, failures);
		assertEquals(ProfilePendingRequest.kProfilePendingRequestNone, provider.getPendingRequest());
		assertEquals("Response from server is not valid", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aNameWithAccentsSignsUp() {
		// A login with a non-ASCII letter is expected to sign up and connect.
		assertTrue(signUp("Zoé", "secret").getActiveProfile().isProfileConnected());
	}

	@Test
	public void requestBodiesEscapeUserText() throws Exception {
		// The sign-up body must parse as XML. The characters <, &, ", ' and > in the login,
		// password and e-mail are expected as entities in the sign-up and log-in bodies.
		LumosProfile profile = new LumosProfile("a<b&c", "p\"w'd", "e>mail");
		String signUp = profile.getRequestBodyForSignUp(context);
		DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(signUp.getBytes("UTF-8")));
		assertTrue(signUp.contains("<unique_name>a&lt;b&amp;c</unique_name>"));
		assertTrue(signUp.contains("<password>p&quot;w&apos;d</password>"));
		assertTrue(profile.getRequestBodyForLogIn(context).contains("<login>a&lt;b&amp;c</login>"));
		// With no personal data set, the update body ends in an empty profile element. With data
		// set, the month and day come out as two digits, education_level is escaped, and gender 0
		// is written as m.
		assertTrue(profile.getRequestBodyForUpdate().endsWith("<user><profile></profile></user>"));
		profile.birthday = new GregorianCalendar(1990, Calendar.MARCH, 4).getTime();
		profile.educationLevel = "<4>";
		profile.gender = 0;
		assertTrue(profile.getRequestBodyForUpdate().endsWith("<profile><date_of_birth_year>1990</date_of_birth_year><date_of_birth_month>03</date_of_birth_month>"
				+ "<date_of_birth_day>04</date_of_birth_day><education_level>&lt;4&gt;</education_level><gender>m</gender></profile></user>"));
	}

	@Test
	public void profileReadersTakeOnlySuccessfulAnswers() {
		LumosProfile profile = new LumosProfile("ada.l", "secret", null);
		// An answer with success="0" is expected to be ignored, which leaves trialExpirationDate
		// null.
		profile.setTrialExpiryDateWithXML("<hash><response success=\"0\"><login><active_until>2030-01-02</active_until></login>" + END);
		assertNull(profile.trialExpirationDate);
		profile.setTrialExpiryDateWithXML(OK + "<login><active_until>2030-01-02</active_until></login>" + END);
		Calendar until = Calendar.getInstance();
		until.setTime(profile.trialExpirationDate);
		assertEquals(2030, until.get(Calendar.YEAR));
		assertEquals(2, until.get(Calendar.DAY_OF_MONTH));

		// The gender f is read as 1, and education_level is kept as the text 6. A birth year that
		// is not a number is expected to leave birthday null.
		profile.setPersonalDataWithXML(OK + "<profile><gender>f</gender><education_level>6</education_level><date_of_birth_year>x</date_of_birth_year></profile>" + END);
		assertEquals(Integer.valueOf(1), profile.gender);
		assertEquals("6", profile.educationLevel);
		assertNull(profile.birthday);

		// An answer without to_param is expected to give userToParam as the login with its dot
		// turned into a hyphen. A to_param in the answer is used as given, and last_website_login
		// sets lastWebsiteLogin.
		profile.setUserToParamWithXML(OK + END);
		assertEquals("ada-l", profile.userToParam);
		profile.setUserToParamWithXML(OK + "<user><to_param>ada7</to_param></user><user_login><last_website_login>2020-05-06</last_website_login></user_login>" + END);
		assertEquals("ada7", profile.userToParam);
		assertTrue(profile.lastWebsiteLogin != null);
	}

	@Test
	public void brainProfileKeepsTheListedCategoriesWithOverallFirst() throws Exception {
		// The XML lists Memory and Luck under brain_attribute_categories, plus an overall element.
		// Only Memory is expected to be kept, with its category lower-cased, and overall is
		// expected at index 0, so the count is 2. Luck and any index past the end give null, and a
		// node that is not brain_profile gives an empty profile.
		Node node = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream((
				"<brain_profile><brain_attribute_categories><brain_attribute_category name=\"Memory\"><bpi>7</bpi></brain_attribute_category>"
				+ "<brain_attribute_category name=\"Luck\"><bpi>9</bpi></brain_attribute_category></brain_attribute_categories>"
				+ "<overall><bpi>3</bpi><percentile>40</percentile></overall></brain_profile>").getBytes("UTF-8"))).getDocumentElement();
		BrainProfile brain = new BrainProfile(node);
		assertEquals(2, brain.count());
		assertEquals("overall", brain.itemAtIndex(0).name);
		assertEquals(7, brain.profileItemWithCategoryNamed("Memory").bpi);
		assertEquals("memory", brain.itemAtIndex(1).bpiCategory);
		assertNull(brain.profileItemWithCategoryNamed("Luck"));
		assertNull(brain.itemAtIndex(2));
		assertEquals(0, new BrainProfile(node.getFirstChild()).count());
	}
}
