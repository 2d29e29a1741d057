/*
 * Uploads closed, not yet uploaded traffic sessions as one JSON payload on a background thread.
 * writeEvents reads the qualifying rows and merges neighbouring rows of the same type into traffic
 * events. run wraps those events with the token and sends them, and on success it marks every row
 * up to the last id read as uploaded. A static flag makes start a no-op while an upload is already
 * running.
 */
package ru.brivarix.ott.statistics;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.util.JsonWriter;

import java.io.IOException;
import java.io.StringWriter;

import ru.brivarix.ott.BeelineApplication;
import ru.brivarix.ott.net.HttpLoader;
import ru.brivarix.ott.net.request.EventsRequest;
import ru.brivarix.ott.statistics.model.TrafficRecord;

final class StatisticsUploader extends Thread {

    /**
     * This flag is shared by all instances, so a second uploader created during a run does not
     * start. It is cleared at the end of run, even after an exception.
     */
    private static boolean running = false;

    private String token;
    /**
     * Holds the _id of the last row that writeEvents read, and it later bounds the rows that are
     * marked as uploaded.
     */
    private long lastEventId = 0;

    public StatisticsUploader(String token) {
        this.token = token;
    }

    private static void writeTrafficEvent(JsonWriter jsonWriter, TrafficRecord record)
            throws IOException {
        // Events with a volume of 0 or less are dropped from the payload, but their rows are still
        // covered by the uploaded marking.
        if (record.volume > 0) {
            //@formatter:off
            jsonWriter.beginObject()
                .name("type").value("traffic")
                .name("timestamp").value(record.endTime)
                .name("traffic-type").value(record.networkType)
                .name("volume").value(record.volume)
                .name("start").value(record.startTime)
                .name("end").value(record.endTime)
            .endObject();
            //@formatter:on
        }
    }

    private boolean writeEvents(JsonWriter jsonWriter) throws IOException {
        ContentResolver resolver = BeelineApplication.getInstance().getContentResolver();

        //@formatter:off
        final String selection = "IsSessionClosed=1 and IsUploaded=0";
        // Only these columns are read, and TrafficRecord is built from the current cursor row.
        final String[] projection = new String[] {"_id", "StartTime", "EndTime", "NetworkType", "StartBytes", "EndBytes"};
        //@formatter:on

        Cursor cursor = resolver.query(StatisticsContentProvider.contentUri, projection, selection, null, null);

        // An empty or null result returns false, so run sends nothing.
        if (cursor != null && cursor.moveToFirst()) {
            lastEventId = cursor.getLong(cursor.getColumnIndex("_id"));

            TrafficRecord group = new TrafficRecord(cursor);

            if (cursor.moveToNext()) {
                do {
                    lastEventId = cursor.getLong(cursor.getColumnIndex("_id"));
                    TrafficRecord next = new TrafficRecord(cursor);

                    // Merge consecutive records of the same network type less than an hour apart
                    if (group.endTime + DateUtils.HOUR_IN_MILLIS > next.startTime
                            && group.networkType.equals(next.networkType)) {
                        // A group ending at 10:00 merges a record of the same type that starts at
                        // 10:30, taking its volume and its end time. A record starting at 11:05
                        // instead flushes the group and starts a new one.
                        group.volume += next.volume;
                        group.endTime = next.endTime;
                    } else {
                        writeTrafficEvent(jsonWriter, group);
                        group = next;
                    }
                } while (cursor.moveToNext());
            }

            // The last open group has not been written inside the loop, so it is flushed here.
            writeTrafficEvent(jsonWriter, group);

            cursor.close();

            return true;
        }

        if (cursor != null) {
            cursor.close();
        }

        return false;
    }

    @Override
    public final void run() {
        // Thread.run with no Runnable does nothing, so all of the work is done below.
        super.run();

        StringWriter jsonText = new StringWriter();
        JsonWriter jsonWriter = new JsonWriter(jsonText);

        try {
            //@formatter:off
        jsonWriter.beginObject()
            .name("token").value(token)
            .name("events").beginArray();
            //@formatter:on

            boolean hasEvents = writeEvents(jsonWriter);

            //@formatter:off
        jsonWriter.endArray()
            .endObject();
            //@formatter:on

            String payload = jsonText.toString();
            // The payload is taken before closing, and the text is complete once the outer object
            // has been ended.
            jsonWriter.close();

            if (hasEvents) {
                EventsRequest request = new EventsRequest(payload);

                // A result code of 0 is treated as success. On any other code the rows keep
                // IsUploaded=0 and are sent again on the next run.
                if (HttpLoader.getInstance().execute(request).resultCode == 0) {
                    ContentValues cv = new ContentValues();
                    // Marking every row with _id<=lastEventId relies on _id order, and it covers
                    // every row read, including ones whose events were skipped for zero volume.
                    cv.put("IsUploaded", 1);
                    BeelineApplication.getInstance().getContentResolver()
                            .update(StatisticsContentProvider.contentUri, cv, "_id<=" + lastEventId, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reset outside the try block, so an exception does not leave later uploads blocked.
        running = false;
    }

    @Override
    public final synchronized void start() {
        // Checking and setting the flag under the lock stops two concurrent start calls from both
        // launching the thread.
        if (!running) {
            running = true;
            super.start();
        }
    }

}
