/*
 * Parses reply text as UTF-8 XML into a DOM Document and hands it to the subclass's parseDocument.
 * Null text does nothing. Any parse or subclass exception is printed and swallowed, which leaves
 * fields as far as parsing got.
 */
package ru.brivarix.ott.core.response;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract class XmlResponse implements ResponseParser {

	/**
	 * Gives null for a missing node instead of throwing, so absent attributes read as null.
	 */
	public static String nodeValue(Node n) {
		return n != null ? n.getNodeValue() : null;
	}

	public abstract void parseDocument(Document doc);

	@Override
	public final void parse(String data) {
		if (data != null) {
			try {
				final DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				try {
					// Stops the parser from resolving external entities named in the reply, where
					// the platform supports this.
					dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (ParserConfigurationException e) {
					// the platform parser does not support these features
				}
				final DocumentBuilder db = dbf.newDocumentBuilder();
				final Document doc = db.parse(new ByteArrayInputStream(data
						.getBytes("utf-8")));

				this.parseDocument(doc);
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		}
	}
}
