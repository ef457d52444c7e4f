/*
 * Parses a fixed authentication response with the JDK DOM parser and checks how DOMHelper reads
 * element text by tag name: set values, an empty element, nested elements, and elements the
 * response lacks.
 */
package trc.common.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

@RunWith(RobolectricTestRunner.class)
public class DOMHelperTest {

	@Test
	public void readsAnAuthenticationResponse() throws Exception {
		String response = "<?xml version=\"1.0\" encoding=\"utf-8\"?><OfflineAppAuthResponse>"
				+ "<Status>1</Status><MemberUniqueID>1001</MemberUniqueID><MemberExpiration>12/31/2030</MemberExpiration>"
				+ "<DataVersionOnServer>01/02/2024 03:04:05</DataVersionOnServer><DataBundleSize>2048</DataBundleSize>"
				+ "<MemberNMBEREnabled>1</MemberNMBEREnabled><DOB></DOB>"
				+ "<Subscriptions><Subscription><Range Start=\"01/01/2024\">12/31/2030</Range></Subscription></Subscriptions>"
				+ "</OfflineAppAuthResponse>";
		// The text is turned into UTF-8 bytes, which matches the encoding that its XML declaration
		// names.
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(response.getBytes(StandardCharsets.UTF_8)));

		assertEquals("1", DOMHelper.valueForChildElement("Status", document));
		assertEquals("1001", DOMHelper.valueForChildElement("MemberUniqueID", document));
		assertEquals("01/02/2024 03:04:05", DOMHelper.valueForChildElement("DataVersionOnServer", document));
		// DOMHelper returns the text as a string, so the count is parsed here: "2048" becomes the
		// integer 2048.
		assertEquals(2048, Integer.parseInt(DOMHelper.valueForChildElement("DataBundleSize", document)));
		assertTrue(DOMHelper.docHasChild("MemberNMBEREnabled", document));
		// Subscription sits inside Subscriptions, so docHasChild finds elements at any depth and
		// not only the root's own children.
		assertTrue(DOMHelper.docHasChild("Subscription", document));
		assertTrue(DOMHelper.docHasChild("DOB", document));
		// An element that is present but empty reads as an empty string, while one the response
		// lacks reads as null.
		assertEquals("", DOMHelper.valueForChildElement("DOB", document));
		assertFalse(DOMHelper.docHasChild("NABP", document));
		assertNull(DOMHelper.valueForChildElement("ErrorMessage", document));
	}
}
