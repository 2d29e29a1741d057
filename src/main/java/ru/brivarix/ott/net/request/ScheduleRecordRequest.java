/*
 * Schedules the recording of a single programme. fillRecordBody points the request at
 * Scheduled.xml under the given host, adds the accept and token headers, and sets an XML body
 * built from the programme record and channel number. A new DataExtSchedule parses the response.
 */
package ru.brivarix.ott.net.request;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import ru.brivarix.ott.net.data.DataExtSchedule;
import ru.brivarix.ott.net.data.DataShedule;
import ru.brivarix.ott.net.data.ResponseParser;

/**
 * Запрос на запись программы
 */
@SuppressWarnings("unused")
public final class ScheduleRecordRequest extends BaseRequest {

    /**
     * Prints instants in UTC with a literal Z. For example, 10:00 at +03:00 is printed with the
     * time 07:00:00Z.
     */
    private static final DateTimeFormatter isoFormatter =
            DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZoneUTC();

    public ScheduleRecordRequest() {
        super(null, RequestType.RDVR_SHEDULE_RECORD);
    }

    public final void fillRecordBody(String mdsHost, String mdsToken, DataShedule programRecord, int channelNumber) {
        String url = mdsHost;
        if (!url.endsWith("/")) {
            url += "/";
        }
        url = String.format("%sScheduled.xml", url);
        setUrl(url);
        addHeader("Accept", "*/*");
        addHeader("x-mstv-mds-token", mdsToken);
        // Both paddings are always 0 and KeepUntil is always "SpaceIsNeeded". The %d conversions
        // need integral stationId and programId values; otherwise String.format throws
        // IllegalFormatConversionException. For example, station 5, program 77 and channel 12 give
        // StationId="5" ProgramId="77" ChannelNumber="12".
        String body = String.format("<Scheduled StartUtc=\"%s\" StationId=\"%d\" ProgramId=\"%d\" ChannelNumber=\"%d\" HardEndPadding=\"%d\" HardStartPadding=\"%d\" KeepUntil=\"%s\" />",
                isoFormatter.print(programRecord.startUtc), programRecord.stationId, programRecord.programId, channelNumber, 0, 0, "SpaceIsNeeded");
        setBody(body);
    }

    @Override
    public final ResponseParser createResponseParser() {
        return new DataExtSchedule();
    }
}
