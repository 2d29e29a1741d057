package ru.brivarix.ott.net.data;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * DVR lists: Scheduled.xml gives Scheduled elements (DataExtSchedule), Recorded.xml gives
 * Recorded elements (DataExtRecords, which also carry ScheduledStartUtc and ScheduledEndUtc).
 */
public final class ScheduleHandler extends XmlResponseHandler {

    /**
     * Both kinds go into one list in document order. DataExtRecords entries are also
     * DataExtSchedule, so callers tell them apart by type.
     */
    public List<DataExtSchedule> entries = new ArrayList<DataExtSchedule>();

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if ("Scheduled".equals(localName)) {
            entries.add(new DataExtSchedule(attributes));
        } else if ("Recorded".equals(localName)) {
            entries.add(new DataExtRecords(attributes));
        }
    }
}
