package ru.brivarix.ott.net.data;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * EPG listing (Listings/Schedules.xml): one Station element per station, holding its Schedule
 * elements, each with the DataShedule attributes.
 */
public final class ListingsHandler extends XmlResponseHandler {

    public List<StationListing> stations = new ArrayList<StationListing>();

    private StationListing current;

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if ("Station".equals(localName)) {
            current = new StationListing(parseIntOrZero(attributes.getValue("StationId")));
            stations.add(current);
        } else if ("Schedule".equals(localName) && current != null) {
            current.schedules.add(new DataShedule(attributes));
        }
    }

    @Override
    public final void endElement(String uri, String localName, String qName) throws SAXException {
        if ("Station".equals(localName)) {
            current = null;
        }
    }
}
