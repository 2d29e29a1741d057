/*
 * Adds an id, show type, conflict flag and series link to a schedule entry. These are read from
 * SAX attributes either in the constructor or when a Scheduled element is met during parsing.
 * Equality and hashing use only the id.
 */
package ru.brivarix.ott.net.data;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DataExtSchedule extends DataShedule {

    private static final long serialVersionUID = -6911596570753989428L;

    public String id;

    public boolean isConflicted;

    public boolean isSeries;

    public String seriesDefinitionId;

    public String type;

    public DataExtSchedule() {
        super();
    }

    public DataExtSchedule(Attributes attrs) {
        super(attrs);

        parseAttributes(attrs);
    }

    @Override
    protected void parseAttributes(Attributes attrs) {
        super.parseAttributes(attrs);

        id = attrs.getValue("Id");
        type = attrs.getValue("ShowType");
        isConflicted = Boolean.parseBoolean(attrs.getValue("IsConflicted"));

        seriesDefinitionId = attrs.getValue("SeriesDefinitionId");
        if (seriesDefinitionId != null) {
            isSeries = true;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DataExtSchedule c = (DataExtSchedule) o;

        // Two entries with null ids are equal; otherwise the ids must match exactly.
        if (id != null) {
            if (!id.equals(c.id)) return false;
        } else {
            if (c.id != null) return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Stays consistent with equals: equal ids give equal hashes, and a null id hashes to 1.
        return (id != null ? id.hashCode() : 0) + 1;
    }

//--------------------------------------------------------------------------------------------------------------------

    @Override
    public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException
    {
        // Each Scheduled element overwrites the fields, so the last one parsed wins.
        if ("Scheduled".equals(qName)) {
            parseAttributes(attributes);
        }
    }

    @Override
    public String toString() {
        return title;
    }
}
