/*
 * A recording entry whose start and end come from the scheduled attributes; these assignments run
 * after the parent constructors and replace their values.
 */
package ru.brivarix.ott.net.data;

import org.xml.sax.Attributes;

public class DataExtRecords extends DataExtSchedule {

    private static final long serialVersionUID = -2237615841719975625L;

    public DataExtRecords(Attributes attrs) {
        super(attrs);
        startUtc = XmlResponseHandler.parseDateTime(attrs.getValue("ScheduledStartUtc"));
        endUtc = XmlResponseHandler.parseDateTime(attrs.getValue("ScheduledEndUtc"));
    }
}
