/*
 * Requests the channel map, filtered to live, playable stations and ordered by channel number. The
 * query takes the first 500 entries with skip 0. The spaces in the filter are already
 * percent-encoded in the path. A new DataChannelMap parses each response.
 */
package ru.brivarix.ott.net.request;

import ru.brivarix.ott.net.data.DataChannelMap;
import ru.brivarix.ott.net.data.ResponseParser;

public final class ChannelMapRequest extends BaseRequest {

    public ChannelMapRequest() {
        super("Listings/ChannelMap.xml?$orderby=ChannelNumber&$skip=0&$top=500&$filter=(StationType%20eq%20'Live'%20and%20IsPlayable%20eq%20'true')", RequestType.GET_CHANNEL_MAP);
    }

    @Override
    public final ResponseParser createResponseParser() {
        return new DataChannelMap();
    }

}
