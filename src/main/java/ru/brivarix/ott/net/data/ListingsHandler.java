package ru.brivarix.ott.net.data;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * EPG listing (Listings/Schedules.xml): one Station element per station, holding its Schedule
 * elements, each with the DataShedule attributes. startTime and endTime are the time window the
 * request asked for.
 */
public final class ListingsHandler extends XmlResponseHandler {

    public List<StationListing> stations = new ArrayList<StationListing>();

    public final DateTime startTime;

    public final DateTime endTime;

    /**
     * The Station whose Schedule elements are being read; null outside a Station.
     */
    private StationListing current;

    public ListingsHandler(DateTime startTime, DateTime endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if ("Station".equals(localName)) {
            // A missing or non-numeric StationId gives station 0.
            current = new StationListing(parseIntOrZero(attributes.getValue("StationId")));
            stations.add(current);
        } else if ("Schedule".equals(localName) && current != null) {
            current.schedules.add(new DataShedule(attributes));
        }
    }

    @Override
    public final void endElement(String uri, String localName, String qName) throws SAXException {
        if ("Station".equals(localName)) {
            // Cleared so that Schedule elements after this Station are not attached to it.
            current = null;
        }
    }
}
