package trc.common.utility;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Lookups on a parsed response, by element name anywhere in the document.
 */
public class DOMHelper
{
	/**
	 * The text of the first element with this name, trimmed; null when there is none.
	 */
	public static String valueForChildElement(String tag, Document doc)
	{
		// getElementsByTagName searches the whole document, so a nested element with this name
		// counts too, in document order.
		NodeList nodes = doc.getElementsByTagName(tag);
		if(nodes.getLength() == 0)
			return null;
		return nodes.item(0).getTextContent().trim();
	}

	/**
	 * True when an element with this name appears anywhere in the document, at any depth.
	 */
	public static boolean docHasChild(String tag, Document doc)
	{
		return doc.getElementsByTagName(tag).getLength() > 0;
	}
}
