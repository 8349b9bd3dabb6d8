/*
 * Unit tests for the small helpers: StringUtil formatting and prefix and suffix checks, IOUtil
 * stream reading, XMLUtil node lookups, and NotificationCenter's dispatch by method name. They run
 * on the plain JVM without the app harness. The test instance itself serves as the observer:
 * notifications call its public heard method by name, and calls records how many times that
 * happened.
 */
package fr.seldavia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.seldavia.android.io.IOUtil;
import fr.seldavia.android.notification.NotificationCenter;
import fr.seldavia.android.text.StringUtil;
import fr.seldavia.android.xml.XMLUtil;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class UtilTest {

	/**
	 * JUnit creates one instance per test method, so this count starts at 0 in each test.
	 */
	public int calls;

	public void heard() {
		calls++;
	}

	@Test
	public void stringWithFormatFillsEachPlaceholderInOrder() {
		// Each %@ placeholder is filled left to right. With too few arguments, as in "a %@" with
		// none, or with an empty format, the result is null rather than a partial string.
		assertEquals("a x b y", StringUtil.stringWithFormat("a %@ b %@", new String[] { "x", "y" }));
		assertEquals("1990-3-14", StringUtil.stringWithFormat("%@-%@-%@", new String[] { "1990", "3", "14" }));
		assertNull(StringUtil.stringWithFormat("a %@", new String[0]));
		assertNull(StringUtil.stringWithFormat("", new String[] { "x" }));
	}

	@Test
	public void streamsAreReadAsUtf8Lines() throws Exception {
		// The stream is decoded as UTF-8 line by line, and each line ends in IOUtil.NL, including
		// the last line, which had no newline in the input.
		assertEquals("Zoé" + IOUtil.NL + "ça" + IOUtil.NL, IOUtil.parseISToString(new ByteArrayInputStream("Zoé\nça".getBytes("UTF-8"))));
	}

	@Test
	public void prefixAndSuffixChecks() {
		String message = "Version 2 of the API is no longer supported.";
		assertTrue(StringUtil.hasPrefix(message, "Version"));
		assertTrue(StringUtil.hasSuffix(message, "of the API is no longer supported."));
		// A prefix longer than the string gives false rather than an error, null on either side
		// gives false, and "abab" counts as ending with "ab".
		assertFalse(StringUtil.hasPrefix("Ver", "Version"));
		assertFalse(StringUtil.hasSuffix("supported. Version", "supported."));
		assertTrue(StringUtil.hasSuffix("abab", "ab"));
		assertFalse(StringUtil.hasPrefix(null, "x"));
		assertFalse(StringUtil.hasSuffix("x", null));
	}

	@Test
	public void xmlLookups() throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(
				"<hash><response success=\"0\"><user><to_param>ada</to_param></user><login><errors><error>Bad</error></errors></login></response></hash>"
						.getBytes("UTF-8"))).getDocumentElement();
		// The XML has no whitespace between tags, so the first child is the response element.
		Node response = root.getFirstChild();
		// Paths begin at the node passed in, which must match the first step. From response the
		// path reaches errors, from the root it finds nothing, and a wrong branch gives null.
		assertEquals("errors", XMLUtil.getNodeWithXPath(response, "/response/login/errors").getNodeName());
		assertNull(XMLUtil.getNodeWithXPath(root, "/response/login/errors"));
		assertNull(XMLUtil.getNodeWithXPath(response, "/response/user/errors"));
		// childNamed looks below the start node at any depth, as with to_param three levels down,
		// and matches the start node itself when the name agrees.
		assertEquals("ada", XMLUtil.valueFromElement(XMLUtil.childNamed(root, "to_param")));
		assertEquals("Bad", XMLUtil.valueFromElement(XMLUtil.childNamed(root, "error")));
		assertTrue(XMLUtil.childNamed(response, "response") == response);
		assertNull(XMLUtil.childNamed(root, "missing"));
		// An element that holds only child elements, such as user, has no value, and neither does
		// null.
		assertNull(XMLUtil.valueFromElement(XMLUtil.childNamed(root, "user")));
		assertNull(XMLUtil.valueFromElement(null));
	}

	@Test
	public void notificationsCallObserversByMethodName() {
		NotificationCenter center = NotificationCenter.defaultCenter();
		// Registering the same observer and method twice makes both registrations fire, which
		// gives 2. A method name that does not exist is passed over without failing, and a post
		// under another name calls nothing.
		center.addObserver_selector_name_object(this, "heard", "UTIL_TEST", null);
		center.addObserver_selector_name_object(this, "heard", "UTIL_TEST", null);
		center.addObserver_selector_name_object(this, "noSuchMethod", "UTIL_TEST", null);
		center.postNotificationName_object("UTIL_TEST", null);
		center.postNotificationName_object("OTHER", null);
		assertEquals(2, calls);
	}
}
