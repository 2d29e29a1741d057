/*
 * Reads the paired device's cid, key, name and seq from an XML reply. Only the first device
 * element inside the first devices element is used, so devices holds at most one entry per parse.
 */
package ru.brivarix.ott.core.response;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class DeviceListResponse extends XmlResponse {

	public final class Device {

		public String cid;
		public String key;
		public String name;
		/**
		 * Stays 0 when the seq attribute is absent.
		 */
		public int seq = 0;
	}

	public List<Device> devices = new ArrayList<Device>(1);

	@Override
	public final void parseDocument(Document doc) {
		final NodeList ln = doc.getElementsByTagName("response");
		// Without a response element nothing is added.
		if (ln.getLength() > 0) {
			final NamedNodeMap attrs = ln.item(0).getAttributes();
			nodeValue(attrs.getNamedItem("usn"));
			nodeValue(attrs.getNamedItem("name"));
			// значения не замечены

			final NodeList dn = doc.getElementsByTagName("devices");
			if (dn.getLength() > 0) {
				final NodeList dns = ((Element) dn.item(0)).getElementsByTagName("device");
				if (dns.getLength() > 0) {
					final Device dv = new Device();

					try {
						final Node n = dns.item(0);
						final NamedNodeMap da = n.getAttributes();
						String val = nodeValue(da.getNamedItem("cid"));
						dv.cid = val;
						val = nodeValue(da.getNamedItem("key"));
						dv.key = val;
						val = nodeValue(da.getNamedItem("name"));
						dv.name = val;
						// значение не используется
						nodeValue(da.getNamedItem("tags"));
						val = nodeValue(da.getNamedItem("seq"));
						if (val != null) {
							// A non-numeric seq throws NumberFormatException, which is not caught
							// here. It leaves parseDocument before the device is added, and
							// XmlResponse.parse logs it.
							dv.seq = Integer.parseInt(val);
						}
					} catch (NullPointerException e) {
					}

					this.devices.add(dv);
				}
			}
		}
	}
}
