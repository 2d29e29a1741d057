/*
 * Handles series recording. The static buildSeriesXml builds the Series XML element from a
 * programme record and a channel number. The request itself only sets its type and returns a new
 * DataSeries as the parser.
 */
package ru.brivarix.ott.net.request;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import ru.brivarix.ott.net.data.DataSeries;
import ru.brivarix.ott.net.data.DataShedule;
import ru.brivarix.ott.net.data.ResponseParser;

/**
 * Запрос на запись серии программ
 */
public final class SeriesRecordRequest extends BaseRequest {

    private static final DateTimeFormatter isoFormatter =
            DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZoneUTC();

    public static String buildSeriesXml(final DataShedule programRecord, final int channelNumber) {
        // The paddings and KeepUntil are fixed in the literal. The %s conversions print each value
        // through its string form, so station 5, program 77 and channel 12 give
        // OriginalStationId="5" OriginalProgramId="77" OriginalChannelNumber="12".
        return String.format("<Series OriginalStartUtc=\"%s\" OriginalStationId=\"%s\" OriginalProgramId=\"%s\" OriginalChannelNumber=\"%s\" HardEndPadding=\"0\" HardStartPadding=\"0\" KeepUntil=\"SpaceIsNeeded\"/>",
                isoFormatter.print(programRecord.startUtc),
                programRecord.stationId,
                programRecord.programId,
                channelNumber);
    }

    public SeriesRecordRequest() {
        super(null, RequestType.RDVR_SHEDULE_SERIES_RECORD);
    }

    @Override
    public final ResponseParser createResponseParser() {
        return new DataSeries();
    }
}
