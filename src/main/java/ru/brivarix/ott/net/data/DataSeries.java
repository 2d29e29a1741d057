/*
 * Turns a Series XML element into a schedule entry marked as a series; a non-empty
 * ConflictDataToken attribute marks it as conflicted.
 */
package ru.brivarix.ott.net.data;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DataSeries extends DataExtSchedule {
	private static final long serialVersionUID = 4889518194546405337L;

	@Override
	protected final void parseAttributes(Attributes attributes) {
		super.parseAttributes(attributes);

		String conflictDataToken = attributes.getValue("ConflictDataToken");

		if (conflictDataToken != null && !conflictDataToken.isEmpty()) {
			isConflicted = true;
		}

		// Copies id as it stands after the superclass parsing, so the super call must run first.
		seriesDefinitionId = id;

		isSeries = true;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		// All other elements are ignored, so only Series attributes are read.
		if ("Series".equals(qName)) {
			parseAttributes(attributes);
		}

	}

}
