package ru.brivarix.ott.net.data;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX response parser: subclasses override startElement, endElement and characters. The parser
 * is namespace-aware, so localName carries the name without its prefix. Malformed XML is logged
 * and leaves whatever was collected before the error.
 */
public class XmlResponseHandler extends DefaultHandler implements ResponseParser {

    /**
     * ISO-8601; a time without an offset is read as UTC.
     */
    private static final DateTimeFormatter ISO_PARSER = ISODateTimeFormat.dateTimeParser().withZoneUTC();

    @Override
    public void parseString(String content) {
        try {
            // parseString declares no exception, so an IOException is only logged. Fields keep
            // what was parsed before it.
            parse(new InputSource(new StringReader(content)));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void parseStream(InputStream is) throws IOException {
        // I/O errors of the stream reach the caller, while malformed XML is still only logged.
        parse(new InputSource(is));
    }

    private void parse(InputSource source) throws IOException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // This must be set before newSAXParser. Without namespace awareness, localName can be
            // empty and the subclasses' element checks would never match.
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(source, this);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }

    /**
     * 0 for null or non-numeric text.
     */
    public static int parseIntOrZero(String value) {
        if (value == null) {
            return 0;
        }
        try {
            // Trimmed, so " 42 " gives 42, while "4.5" or "" give 0.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Reads an ISO-8601 date-time such as "2024-05-01T18:30:00Z" and returns it in the device's
     * time zone; null for null or unreadable text.
     */
    public static DateTime parseDateTime(String value) {
        if (value == null) {
            return null;
        }
        try {
            // For example, "2024-05-01T18:30:00" has no offset, so it is read as 18:30 UTC and
            // returned as 21:30 on a device in UTC+3.
            return ISO_PARSER.parseDateTime(value.trim()).withZone(DateTimeZone.getDefault());
        } catch (IllegalArgumentException e) {
            // Text that is not ISO-8601 throws IllegalArgumentException, which becomes null.
            return null;
        }
    }
}
