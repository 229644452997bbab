/*
 * Static helpers that parse reply text into a DOM Document and read element text by tag name.
 * Lookups take the first match in document order and fall back to an empty string, so callers
 * never get null from them.
 */
package talneTia.android.network;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/** Reads the server's XML replies. */
public class XmlUtil {

	/** The parsed document, or null when the text is not XML. */
	public static Document XMLfromString(String xml) {
		if (xml == null)
			return null;
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			// Malformed text, like any parser setup failure, yields null instead of an exception.
			return null;
		}
	}

	/** The text of the first element named tag in the document, "" when there is none. */
	public static String getValue(Document doc, String tag) {
		return getFirst(doc.getElementsByTagName(tag));
	}

	/** The text of the first element named tag below the element, "" when there is none. */
	public static String getValue(Element element, String tag) {
		return getFirst(element.getElementsByTagName(tag));
	}

	/** The node's text, "" for null. */
	public static String getElementValue(Node node) {
		return node == null ? "" : node.getTextContent();
	}

	/**
	 * item(0) is null for an empty list, and getElementValue turns that into an empty string.
	 */
	private static String getFirst(NodeList nodes) {
		return getElementValue(nodes.item(0));
	}
}
