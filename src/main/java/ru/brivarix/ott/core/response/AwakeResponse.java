/*
 * Reads the awake flag from an XML reply. The first item named awake sets it to true only when its
 * value is exactly 1, and later awake items are ignored. With no such item the flag stays false.
 */
package ru.brivarix.ott.core.response;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class AwakeResponse extends XmlResponse {

	public boolean awake = false;

	@Override
	public final void parseDocument(Document doc) {
		// <item> имеет атрибуты "value" и "name"
		final NodeList items = doc.getElementsByTagName("item");

		for (int i = 0; i < items.getLength(); ++i) {
			final Node n = items.item(i);
			final NamedNodeMap attrs = n.getAttributes();
			final String name = attrs.getNamedItem("name").getNodeValue();
			final String value = attrs.getNamedItem("value").getNodeValue();

			if (name.equals("awake")) {
				this.awake = value.equals("1");
				break;
			}
		}
	}
}
