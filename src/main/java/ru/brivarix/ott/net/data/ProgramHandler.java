package ru.brivarix.ott.net.data;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parser for Listings/Program.xml: the programme's description (attribute Description of the
 * Program element), shown on the programme details screen.
 */
public final class ProgramHandler extends XmlResponseHandler {

    public String description;

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if ("Program".equals(localName)) {
            // A missing attribute gives null. If several Program elements appear, the last one
            // wins.
            description = attributes.getValue("Description");
        }
    }
}
