/*
 * Builds the listings request. The URL starts as "Listings/Schedules.xml?", setStationIds appends
 * station ids, and setTimeRange adds the UTC window parameters and keeps the window.
 * createResponseParser passes that window to ListingsHandler. startTime and endTime stay null
 * until setTimeRange runs.
 */
package ru.brivarix.ott.net.request;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.MutableDateTime;

import ru.brivarix.ott.net.data.ListingsHandler;
import ru.brivarix.ott.net.data.ResponseParser;

public final class TvProgramRequest extends BaseRequest {

    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);

    private DateTime startTime;
    private DateTime endTime;

    public TvProgramRequest() {
        super("Listings/Schedules.xml?", RequestType.GET_TV_PROGRAMM);
    }

    public final void setStationIds(List<Integer> stationIds) {
        StringBuilder sb = new StringBuilder(getUrl());
        // For example, [3, 7] appends "sid=3&sid=7&", leaving a trailing "&". An empty list leaves
        // the URL unchanged.
        for (int stationId : stationIds) {
            sb.append("sid=").append(stationId).append("&");
        }
        setUrl(sb.toString());
    }

    // от часа до now и до суток после
    public final void setTimeRange(MutableDateTime now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now.getMillis());
        // The zone is set on the shared static formatters on every call, so the parameters are
        // printed in UTC whatever the device zone.
        dateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        long ts = calendar.getTimeInMillis();
        // The window runs from one hour before now to 24 hours after. For example, now at 12:00
        // UTC gives startUtc at 11:00 and endUtc at 12:00 on the following day, with English month
        // names.
        calendar.setTimeInMillis(ts - 3600000L);
        startTime = new DateTime(calendar.getTimeInMillis());
        addParam("startUtc", dateTimeFormat.format(calendar.getTime()));
        calendar.setTimeInMillis(86400000L + ts);
        endTime = new DateTime(calendar.getTimeInMillis());
        addParam("endUtc", dateTimeFormat.format(calendar.getTime()));
    }

    @Override
    public final ResponseParser createResponseParser() {
        return new ListingsHandler(startTime, endTime);
    }
}
