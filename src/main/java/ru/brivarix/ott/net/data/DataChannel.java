/*
 * Holds one TV channel entry: fromJson builds it, and readPackets then adds packet ids from the
 * same or another object. Equality and hashing rest on stationId alone, and stationId also names
 * the logo file.
 */
package ru.brivarix.ott.net.data;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataChannel implements Serializable
{
    private static final long   serialVersionUID = 4L;

    public String               description;

    /**
     * The LinkedHashSet drops repeated packet ids and keeps first-seen order.
     */
    public LinkedHashSet<Integer>
                                packets = new LinkedHashSet<>();

    public boolean              isLotAvailable;

    public String               name;

    public int                  order;

    public int                  stationId;

    public String               stream;

//--------------------------------------------------------------------------------------------------------------------

    public DataChannel()
    {
    }

//--------------------------------------------------------------------------------------------------------------------

    public static DataChannel fromJson(final JSONObject jsonObject) throws JSONException
    {
        final DataChannel item = new DataChannel();
        // optInt and optString give 0 and "" for missing keys, and Packets are not read here.
        item.order = jsonObject.optInt("order");
        item.name = jsonObject.optString("name");
        item.stream = jsonObject.optString("stream");
        item.stationId = jsonObject.optInt("StationId");
        item.description = jsonObject.optString("Channel_description", "");
        return item;
    }

    public final String getLogoFileName()
    {
        // Passing the id as a string stops MessageFormat from grouping digits, so 1234 gives
        // "1234.png", not "1,234.png".
        return MessageFormat.format("{0}.png", String.valueOf(stationId));
    }

    /**
     * Adds to any ids already present; a non-integer entry throws partway through and leaves the
     * earlier ids in the set.
     */
    public final void readPackets(final JSONObject jsonObject) throws JSONException
    {
        if (jsonObject.has("Packets")) {
            final JSONArray jsonArray = jsonObject.getJSONArray("Packets");
            for (int i = 0; i < jsonArray.length(); i++) {
                packets.add(jsonArray.getInt(i));
            }
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DataChannel c = (DataChannel) o;
        // Only stationId counts, as in hashCode, so channels with the same id collapse into one in
        // sets and maps whatever their names.
        return (stationId == c.stationId);
    }

    @Override
    public int hashCode()
    {
        return stationId;
    }
}
