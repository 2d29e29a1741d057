/*
 * A SAX handler that fills a map from station id to channel number, name, availability flag and
 * tune URL, one entry for each Channel element met during parsing. All other elements are ignored.
 */
package ru.brivarix.ott.net.data;

import java.io.Serializable;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public final class DataChannelMap extends XmlResponseHandler
{
    /**
     * A later Channel with the same StationId replaces the earlier entry.
     */
    public HashMap<Integer, ChannelMap> channels = new HashMap<>();

//--------------------------------------------------------------------------------------------------------------------

    public static class ChannelMap implements Serializable
    {
        private static final long serialVersionUID = 3813661094869223089L;

        public int     channelNumber;
        public boolean isLottAvailable;
        public String  name;
        public String  stream;

//--------------------------------------------------------------------------------------------------------------------

        public ChannelMap(final int channelNumber, final String name, final boolean isLottAvailable, final String stream)
        {
            this.channelNumber = channelNumber;
            this.name = name;
            this.isLottAvailable = isLottAvailable;
            this.stream = stream;
        }
    }

//--------------------------------------------------------------------------------------------------------------------

    @Override
    public final void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException
    {
        // Matching uses qName only, so a prefixed element name does not match.
        if ("Channel".equals(qName)) {
            // Missing Name or LottTuneUrl attributes come through as null; the flag is true only
            // for "true" in any letter case and false when the attribute is absent.
            channels.put(parseIntOrZero(attributes.getValue("StationId")),
                         new ChannelMap(parseIntOrZero(attributes.getValue("ChannelNumber")),
                                        attributes.getValue("Name"),
                                        Boolean.parseBoolean(attributes.getValue("IsLottAvailable")),
                                        attributes.getValue("LottTuneUrl")));
        }
    }
}
