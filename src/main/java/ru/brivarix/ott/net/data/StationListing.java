package ru.brivarix.ott.net.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The programmes of one station, in the order the listing gives them.
 */
public final class StationListing {

    /**
     * 0 when the listing's StationId was missing or not a number.
     */
    public int stationId;

    public List<DataShedule> schedules = new ArrayList<DataShedule>();

    public StationListing(int stationId) {
        this.stationId = stationId;
    }
}
