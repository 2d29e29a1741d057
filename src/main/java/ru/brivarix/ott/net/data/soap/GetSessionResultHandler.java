/*
 * Collects the text content of the get_sessionResult element during SAX parsing of a SOAP
 * response, while keeping the fault handling of SoapFaultHandler. Each callback first calls the
 * superclass, so fault elements are still handled. startElement resets sessionResult to an empty
 * string and raises a flag, characters appends text while the flag is set, and endElement lowers
 * it.
 */
package ru.brivarix.ott.net.data.soap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public final class GetSessionResultHandler extends SoapFaultHandler {

    public String sessionResult;

    private boolean inSessionResult;

    @Override
    public final void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        if (inSessionResult) {
            // Text inside one element can arrive across several characters calls, so each chunk is
            // appended rather than assigned.
            sessionResult += String.copyValueOf(ch, start, length);
        }
    }

    @Override
    public final void endElement(String uri, String localName, String name) throws SAXException {
        super.endElement(uri, localName, name);
        if ("get_sessionResult".equalsIgnoreCase(localName)) {
            inSessionResult = false;
        }
    }

    @Override
    public final void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        if ("get_sessionResult".equalsIgnoreCase(localName)) {
            inSessionResult = true;
            sessionResult = "";
        }
    }
}
