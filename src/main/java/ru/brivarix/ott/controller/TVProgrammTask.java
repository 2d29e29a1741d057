/*
 * Runs the listing and DVR network calls on the background loader: each public fetch, start or
 * remove method pairs a CommandTask with its argument in a HttpLoader.RequestSource and queues it
 * with executeAsync, with or without the progress view. On the background side every command first
 * calls prepareMdsToken, which pings the manifest, refreshes it when isManifestValid says so, gets
 * a guest MDS token and loads the channel map while it is empty. The command then builds its
 * request against a DVR, listing or dashboard endpoint with that token in a header. Listings are
 * fetched in groups of 38 stations and merged into scheduleData. setResourceManager must be called
 * before any command runs, and cancel raises a generation counter so that older requests lose
 * their handler.
 */
package ru.brivarix.ott.controller;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.MutableDateTime;

import ru.brivarix.ott.SimpleResourceManager;
import ru.brivarix.ott.net.HttpLoader;
import ru.brivarix.ott.net.NetResponse;
import ru.brivarix.ott.net.data.DataChannelMap;
import ru.brivarix.ott.net.data.DataExtSchedule;
import ru.brivarix.ott.net.data.DataMDSToken;
import ru.brivarix.ott.net.data.DataManifest2;
import ru.brivarix.ott.net.data.DataShedule;
import ru.brivarix.ott.net.data.ListingsHandler;
import ru.brivarix.ott.net.data.OffsetResponse;
import ru.brivarix.ott.net.request.BannersRequest;
import ru.brivarix.ott.net.request.ChannelMapRequest;
import ru.brivarix.ott.net.request.DeleteRecordRequest;
import ru.brivarix.ott.net.request.EventsRequest;
import ru.brivarix.ott.net.request.GuestTokenRequest;
import ru.brivarix.ott.net.request.ManifestRequest;
import ru.brivarix.ott.net.request.PingManifestRequest;
import ru.brivarix.ott.net.request.ProgramDescriptionRequest;
import ru.brivarix.ott.net.request.RecordListRequest;
import ru.brivarix.ott.net.request.ScheduleItemRequest;
import ru.brivarix.ott.net.request.ScheduleListRequest;
import ru.brivarix.ott.net.request.ScheduleRecordRequest;
import ru.brivarix.ott.net.request.SeriesRecordRequest;
import ru.brivarix.ott.net.request.TvProgramRequest;
import ru.brivarix.ott.ui.ProgressView;

public final class TVProgrammTask {

    /**
     * Commands executed by the background request source.
     */
    static enum CommandTask {
        /**
         * startData is a MutableDateTime for GET_TV, a Pair of time and station id for
         * GET_TV_BY_STATION_ID, a DataShedule for the record and description commands, a
         * DataExtSchedule for the three remove commands, and null for the rest.
         */
        GET_TV,
        START_RECORD,
        START_SERIES_RECORD,
        GET_SHEDULE,
        GET_RECORD,
        REMOVE_SHEDULE,
        REMOVE_SHEDULE_SERIES,
        REMOVE_RECORD,
        GET_PROGRAM_DESCRIPTION,
        GET_BANNERS,
        GET_TV_BY_STATION_ID,
        /**
         * Only refreshes the token and channel data, and answers with an empty response.
         */
        GET_MDS,
    }

    /**
     * Null until setResourceManager runs; while it is null, prepareMdsToken returns null and every
     * command ends in the error response.
     */
    private SimpleResourceManager resourceManager;
    private ProgressView progressView;
    /**
     * Written from the background thread by GET_TV and GET_TV_BY_STATION_ID, each replacing the
     * last listing, and reset by clear.
     */
    public ListingsHandler scheduleData;
    /**
     * Holds the most recently constructed object, which getInstance hands out.
     */
    private static TVProgrammTask instance;
    /**
     * Given to the loader through getHandler only while the request's generation still matches.
     */
    private Handler handler;

    /**
     * Needed by GET_BANNERS and by DataMDSToken.fromResponse, so setActivity should run before
     * those calls.
     */
    private Activity activity;

    /**
     * Raised by cancel; a request sent under an older value delivers no result.
     */
    private int generation;

    /**
     * Wraps one command and its argument in a RequestSource whose loadResponse runs on the
     * loader's background thread and whose getHandler decides whether the result is still
     * delivered.
     */
    private HttpLoader.RequestSource createCallback(final Object startData, final CommandTask command) {
        return new HttpLoader.RequestSource() {

            // Captured when the source is created, that is when execute queues the command, so a
            // later cancel makes the two values differ.
            private final int requestGeneration = generation;

            @Override
            public Handler getHandler() {
                // Compared on each call, so a cancel made after queuing but before delivery still
                // takes effect.
                return requestGeneration == generation ? handler : null;
            }

            @Override
            public NetResponse loadResponse() {
                // The switch has a case for each of the twelve commands and each case returns, so
                // the error response at the end is reached only through an exception. That
                // includes the IOException raised when prepareMdsToken gives null and a
                // ClassCastException from startData of the wrong type.
                try {
                    NetResponse result = null;
                    switch (command) {
                        case GET_TV: {
                            MutableDateTime time = (MutableDateTime) startData;
                            // Every command follows this order: a null token result means no
                            // resource manager, and a redirected one is handed back as is before
                            // any request that would need the token is built.
                            result = prepareMdsToken();
                            if (result == null) {
                                throw new IOException();
                            }
                            if (result.redirected)
                                return result;
                            // Sends the listing request in groups of stations and merges them; a
                            // redirect in any group stops the rest.
                            result = fetchSchedules(resourceManager, time);
                            if (result.redirected)
                                return result;
                            // A status of 500 repeats the whole grouped fetch once, and the second
                            // result is kept whatever its status.
                            if (result.statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                                result = fetchSchedules(resourceManager, time);
                            }
                            // Stores result.data even when the request failed, so scheduleData may
                            // become null here.
                            scheduleData = (ListingsHandler) result.data;
                            return result;
                        }
                        case GET_TV_BY_STATION_ID: {
                            Pair<MutableDateTime, Integer> args = (Pair<MutableDateTime, Integer>) startData;
                            MutableDateTime time = args.first;
                            Integer stationId = args.second;
                            result = prepareMdsToken();
                            if (result == null) {
                                throw new IOException();
                            }
                            if (result.redirected)
                                return result;
                            // Uses the same URL, headers and time range as the grouped fetch, but
                            // for one station.
                            TvProgramRequest request = buildScheduleRequest(resourceManager, time);
                            List<Integer> channelPart = new ArrayList<>();
                            List<Integer> idsToCheck = resourceManager.getChannelIds();
                            // The scan stops at the first match; when stationId is not among the
                            // known channel ids, channelPart stays empty and the request is sent
                            // with no stations.
                            for (Integer channelid : idsToCheck)
                                if (channelid.equals(stationId)) {
                                    channelPart.add(channelid);
                                    break;
                                }
                            request.setStationIds(channelPart);
                            result = HttpLoader.getInstance().execute(request);
                            if (result.redirected)
                                return result;
                            // A status of 500 sends the one-station request once more.
                            if (result.statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                                result = HttpLoader.getInstance().execute(request);
                            }
                            scheduleData = (ListingsHandler) result.data;
                            return result;
                        }
                        case START_RECORD: {
                            DataShedule schedule = (DataShedule) startData;
                            result = prepareMdsToken();
                            if (result == null) {
                                throw new IOException();
                            }
                            if (result.redirected)
                                return result;
                            ScheduleRecordRequest request = new ScheduleRecordRequest();
                            // The body gets the DVR base URI, the current token, the schedule and
                            // the channel number found by the schedule's stationId; when that
                            // lookup gives null, the NullPointerException is caught below and the
                            // caller receives the error response.
                            request.fillRecordBody(
                                            DataManifest2.getInstance().getServiceEndpoints().mDSDVRServiceBaseUri,
                                            resourceManager.getMdsToken().getToken(DataManifest2.getInstance().settings.useSecureMDSToken),
                                                                   schedule,
                                            resourceManager.channels.get(schedule.stationId).channelNumber
                            );
                            result = HttpLoader.getInstance().execute(request);
                            if (result.redirected)
                                return result;
                            return result;
                        }
                        case START_SERIES_RECORD: {
                            DataShedule schedule = (DataShedule) startData;
                            result = prepareMdsToken();
                            if (result == null) {
                                throw new IOException();
                            }
                            if (result.redirected)
                                return result;
                            {
                                SeriesRecordRequest request = new SeriesRecordRequest();
                                final String baseUri = DataManifest2.getInstance().getServiceEndpoints().mDSDVRServiceBaseUri;
                                final String token = resourceManager.getMdsToken().getToken(DataManifest2.getInstance().settings.useSecureMDSToken);
                                int channelNumber = resourceManager.channels.get(schedule.stationId).channelNumber;
                                // The base URI gains a slash only when it lacks one, so a base
                                // ending in dvr becomes dvr/Series.xml and one ending in dvr/
                                // gives the same URL.
                                request.setUrl(String.format("%sSeries.xml", baseUri.endsWith("/") ? baseUri : baseUri + "/"));
                                request.addHeader("Accept", "*/*");
                                // The MDS token travels in this header on every DVR and listing
                                // request in this class.
                                request.addHeader("x-mstv-mds-token", token);
                                // The XML body is built from the schedule and the channel number
                                // looked up by its stationId.
                                request.setBody(SeriesRecordRequest.buildSeriesXml(schedule, channelNumber));
                                result = HttpLoader.getInstance().execute(request);
                                if (result.redirected)
                                    return result;
                            }
                            return result;
                        }
                        case GET_SHEDULE: {
                            {
                                // This command takes no argument, so startData is not read.
                                result = prepareMdsToken();
                                if (result == null) {
                                    throw new IOException();
                                }
                                if (result.redirected)
                                    return result;
                                ScheduleListRequest request = new ScheduleListRequest();
                                final String baseUri = DataManifest2.getInstance().getServiceEndpoints().mDSDVRServiceBaseUri;
                                final String token = resourceManager.getMdsToken().getToken(DataManifest2.getInstance().settings.useSecureMDSToken);
                                // Lists scheduled items with their channel expanded, from the DVR
                                // endpoint.
                                request.setUrl(String.format("%sScheduled.xml?$expand=Channel", baseUri.endsWith("/") ? baseUri : baseUri + "/"));
                                request.addHeader("Accept", "*/*");
                                request.addHeader("x-mstv-mds-token", token);
                                result = HttpLoader.getInstance().execute(request);
                                if (result.redirected)
                                    return result;
                                return result;
                            }
                        }
                        case GET_PROGRAM_DESCRIPTION: {
                            DataShedule schedule = (DataShedule) startData;
                            result = prepareMdsToken();
                            if (result == null) {
                                throw new IOException();
                            }
                            if (result.redirected)
                                return result;
                            {
                                ProgramDescriptionRequest request = new ProgramDescriptionRequest();
                                // Unlike the DVR commands, this one uses the listing endpoint.
                                final String baseUri = DataManifest2.getInstance().getServiceEndpoints().mDSListingServiceBaseUri;
                                final String token = resourceManager.getMdsToken().getToken(DataManifest2.getInstance().settings.useSecureMDSToken);
                                final String programId = String.valueOf(schedule.programId);
                                // The programId is turned into text with String.valueOf and put
                                // into the query unchanged.
                                request.setUrl((baseUri.endsWith("/") ? baseUri : baseUri + "/") + String.format("Listings/Program.xml?programId=%s", programId));
                                request.addHeader("Accept", "*/*");
                                request.addHeader("x-mstv-mds-token", token);
                                result = HttpLoader.getInstance().execute(request);
                                if (result.redirected)
                                    return result;
                            }
                            return result;
                        }
                        case GET_RECORD: {
                            result = prepareMdsToken();
                            if (result == null) {
                                throw new IOException();
                            }
                            if (result.redirected)
                                return result;
                            {
                                RecordListRequest request = new RecordListRequest();
                                final String baseUri = DataManifest2.getInstance().getServiceEndpoints().mDSDVRServiceBaseUri;
                                final String token = resourceManager.getMdsToken().getToken(DataManifest2.getInstance().settings.useSecureMDSToken);
                                // Same as the scheduled list but from Recorded.xml, again with the
                                // channel expanded.
                                request.setUrl(String.format("%sRecorded.xml?$expand=Channel", baseUri.endsWith("/") ? baseUri : baseUri + "/"));
                                request.addHeader("Accept", "*/*");
                                request.addHeader("x-mstv-mds-token", token);
                                result = HttpLoader.getInstance().execute(request);
                                if (result.redirected)
                                    return result;
                                return result;
                            }
                        }
                        case REMOVE_SHEDULE: {
                            DataExtSchedule schedule = (DataExtSchedule) startData;
                            result = prepareMdsToken();
                            if (result == null) {
                                throw new IOException();
                            }
                            if (result.redirected)
                                return result;

                            // The request is filled by fetchScheduleItem from the DVR base URI,
                            // the token and the item's id.
                            ScheduleItemRequest request = new ScheduleItemRequest();

                            request.fetchScheduleItem(
                                    DataManifest2.getInstance().getServiceEndpoints().mDSDVRServiceBaseUri,
                                    resourceManager.getMdsToken().getToken(DataManifest2.getInstance().settings.useSecureMDSToken),
                                    schedule.id
                            );

                            result = HttpLoader.getInstance().execute(request);

                            if (result.redirected)
                                return result;

                            return result;
                        }
                        case REMOVE_SHEDULE_SERIES: {
                            DataExtSchedule schedule = (DataExtSchedule) startData;
                            result = prepareMdsToken();
                            if (result == null) {
                                throw new IOException();
                            }
                            if (result.redirected)
                                return result;
                            {
                                EventsRequest request = new EventsRequest();
                                final String baseUri = DataManifest2.getInstance().getServiceEndpoints().mDSDVRServiceBaseUri;
                                final String token = resourceManager.getMdsToken().getToken(DataManifest2.getInstance().settings.useSecureMDSToken);
                                // The series path uses seriesDefinitionId, whereas REMOVE_RECORD
                                // uses the item's own id.
                                final String id = schedule.seriesDefinitionId;
                                request.setUrl(String.format("%sSeries/Item/%s.xml", baseUri.endsWith("/") ? baseUri : baseUri + "/", id));
                                request.addHeader("Accept", "*/*");
                                request.addHeader("x-mstv-mds-token", token);
                                result = HttpLoader.getInstance().execute(request);
                                if (result.redirected)
                                    return result;
                            }
                            return result;
                        }
                        case REMOVE_RECORD: {
                            DataExtSchedule schedule = (DataExtSchedule) startData;
                            result = prepareMdsToken();
                            if (result == null) {
                                throw new IOException();
                            }
                            if (result.redirected)
                                return result;
                            {
                                DeleteRecordRequest request = new DeleteRecordRequest();
                                final String baseUri = DataManifest2.getInstance().getServiceEndpoints().mDSDVRServiceBaseUri;
                                final String token = resourceManager.getMdsToken().getToken(DataManifest2.getInstance().settings.useSecureMDSToken);
                                final String id = schedule.id;
                                // Targets Recorded/Item/{id}.xml under the DVR base URI.
                                request.setUrl(String.format("%sRecorded/Item/%s.xml", baseUri.endsWith("/") ? baseUri : baseUri + "/", id));
                                request.addHeader("Accept", "*/*");
                                request.addHeader("x-mstv-mds-token", token);
                                result = HttpLoader.getInstance().execute(request);
                                if (result.redirected)
                                    return result;
                            }
                            return result;
                        }
                        case GET_BANNERS: {
                            {
                                result = prepareMdsToken();
                                if (result == null) {
                                    throw new IOException();
                                }
                                if (result.redirected)
                                    return result;
                                BannersRequest request = new BannersRequest();
                                // Banners come from the dashboard data URI rather than the DVR or
                                // listing endpoints, and the request also gets the current
                                // activity.
                                request.fetchBanners(
                                        activity,
                                        DataManifest2.getInstance().getServiceEndpoints().dashboardDataUri,
                                        resourceManager.getMdsToken().getToken(DataManifest2.getInstance().settings.useSecureMDSToken));
                                result = HttpLoader.getInstance().execute(request);
                                if (result.redirected)
                                    return result;
                                return result;
                            }
                        }
                        case GET_MDS: {
                            // The token result is not checked here, so a null or redirected
                            // outcome still yields the empty response; only an exception from the
                            // call leads to the error response.
                            prepareMdsToken();
                            result = HttpLoader.createResponse(null, 0);
                            return result;
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                return HttpLoader.createErrorResponse();
            }
        };
    }

    public TVProgrammTask(ProgressView progressView, Handler handler) {
        this.progressView = progressView;
        this.handler = handler;
        TVProgrammTask.instance = this;
    }

    public static TVProgrammTask getInstance() {
        return TVProgrammTask.instance;
    }

    /**
     * Gets the service ready for a command: checks the manifest, refreshes it and the geo grants
     * when needed, fetches a guest token, and loads the live channel map once. Returns null
     * without a resource manager, any redirected response unchanged, or a new NetResponse once the
     * token has been stored.
     */
    public final NetResponse prepareMdsToken() throws IOException {
        NetResponse result = null;
        Log.println(Log.ASSERT, "TVProgrammTask", "prepareMDSToken ");
        if (resourceManager == null) {
            Log.println(Log.ASSERT, "TVProgrammTask", "prepareMDSToken authData == null");
            return result;
        }

        PingManifestRequest pingManifestRequest = new PingManifestRequest();
        NetResponse response = HttpLoader.getInstance().execute(pingManifestRequest);
        // Stays at Long.MAX_VALUE when the ping gave no response or no data, and that value is
        // what goes to isManifestValid and setTimeStampManifest.
        long lastUpdate = Long.MAX_VALUE;
        if (response != null) {
            if (response.redirected) {
                return response;
            }
            if (response.data != null)
                lastUpdate = ((OffsetResponse) response.data).offset;
        }
        if (!resourceManager.isManifestValid(lastUpdate)) {
            // The timestamp is recorded before the refresh, so a failed refresh still leaves it
            // updated.
            resourceManager.setTimeStampManifest(lastUpdate);
            try {
                HttpLoader.getInstance().execute(new ManifestRequest());
            }
            catch (Exception e) {
                // a failed manifest refresh is ignored
            }
            // Geo grants are copied from whatever settings DataManifest2 holds after the refresh
            // attempt, which is the old settings if the refresh failed.
            com.arellomobile.mvp.AccountHelper.setGeoGrants(DataManifest2.getInstance().settings.geoIPGrants);
        }

        final String baseUri = DataManifest2.getInstance().getServiceEndpoints().mDSAuthServiceBaseUri;

        GuestTokenRequest tokenRequest = new GuestTokenRequest();
        // The guest token is requested from the auth endpoint with the user's ssoIdentity.
        tokenRequest.fetchGuestToken(baseUri, resourceManager.getAuthData().ssoIdentity);

        response = HttpLoader.getInstance().execute(tokenRequest);
        if (!response.redirected) {
            // The token is read from the response headers, not the body.
            resourceManager.setMdsToken(DataMDSToken.fromResponse(
                    response.getHeaders(),
                    activity
            ));
            // The channel map is loaded only while channels is empty, so later commands reuse the
            // stored map.
            if (resourceManager.channels.isEmpty()) {
                // Lot availability is cleared before the new map is loaded and filtered.
                DataManifest2.getInstance().clearLotAvailability();
                ChannelMapRequest request = new ChannelMapRequest();
                String listingBaseUri = DataManifest2.getInstance().getServiceEndpoints().mDSListingServiceBaseUri;
                String token = resourceManager.getMdsToken().getToken(DataManifest2.getInstance().settings.useSecureMDSToken);
                // The query asks for live, playable stations ordered by channel number, starting
                // at the first and at most 500 of them.
                request.setUrl((listingBaseUri.endsWith("/") ? listingBaseUri : listingBaseUri + "/")
                        + "Listings/ChannelMap.xml?$orderby=ChannelNumber&$skip=0&$top=500&$filter=(StationType%20eq%20'Live'%20and%20IsPlayable%20eq%20'true')");
                request.addHeader("Accept", "*/*");
                request.addHeader("x-mstv-mds-token", token);
                response = HttpLoader.getInstance().execute(request);
                if (response.redirected) {
                    return response;
                }
                DataChannelMap dataChannelMap = (DataChannelMap) response.data;
                // The map returned by the server replaces resourceManager.channels, which
                // hasStation, getChannel and the record commands look up by station id.
                resourceManager.channels = dataChannelMap.channels;
                Log.println(Log.ASSERT,
                            "prepareMDSToken",
                            "Got " + resourceManager.channels.size()
                                   + " channels");
                // The manifest's channels are then filtered against the new map.
                DataManifest2.getInstance().filterChannelsByMap(resourceManager.channels, true);
            }
            // Callers get a new NetResponse in place of the token response, so its headers and
            // data do not reach them.
            response = new NetResponse();
        }
        return response;
    }

    /**
     * Only builds the source and hands it to the loader; the command itself runs later, on the
     * loader's side.
     */
    private void execute(CommandTask command, final Object startData, boolean showProgress) {
        final HttpLoader.RequestSource source = createCallback(startData, command);
        // A false showProgress passes null, so no progress view is shown for that command.
        HttpLoader.getInstance().executeAsync((showProgress ? progressView : null), source);
    }

    public void setActivity(Activity currentActivity) {
        this.activity = currentActivity;
    }

    /**
     * Shows progress and fills scheduleData with all known stations for the given time.
     */
    public void fetchTv(MutableDateTime time) {
        execute(CommandTask.GET_TV, time, true);
    }

    public void fetchTvByStationId(MutableDateTime time, int stationId) {
        // stationId is boxed into the Pair and unpacked again in the background case.
        Pair<MutableDateTime, Integer> arguments = new Pair<>(time, stationId);
        execute(CommandTask.GET_TV_BY_STATION_ID, arguments, false);
    }


    /**
     * Number of station ids sent in one listing request.
     */
    static private final int CHANNEL_PART = 38;

    /**
     * Splits the channel ids into groups of CHANNEL_PART, sends one listing request per group and
     * appends the stations of later groups to the first group's ListingsHandler.
     */
    private NetResponse fetchSchedules(SimpleResourceManager resourceManager, MutableDateTime time) throws IOException {
        final List<Integer> channels = resourceManager.getChannelIds();
        // Integer division plus one for any remainder: 100 stations give 100 / 38 = 2, leaving 24,
        // so 3 parts; 76 stations leave nothing and give 2 parts.
        int parts = channels.size() / CHANNEL_PART;
        parts += (channels.size() - parts * CHANNEL_PART > 0 ? 1 : 0);
        List<NetResponse> resultParts = new ArrayList<>();
        for (int next = 0; next < parts; next++) {
            List<Integer> channelPart = new ArrayList<>();
            // first is the index of the first station in this part, so part 2 starts at 76. The inner
            // bound also stops at the list size, which keeps the last part shorter than
            // CHANNEL_PART when the stations do not divide evenly.
            int first = next * CHANNEL_PART;
            for (int x = first; x < first + CHANNEL_PART && x < channels.size(); x++) {
                channelPart.add(channels.get(x));
            }
            // Each part gets a freshly built request with the same time range, so only the station
            // list differs between parts.
            TvProgramRequest request = buildScheduleRequest(resourceManager, time);
            request.setStationIds(channelPart);
            try {
                NetResponse response = HttpLoader.getInstance().execute(request);
                // A redirect ends the whole fetch at once, and earlier parts are dropped.
                if (response.redirected) {
                    return response;
                }
                resultParts.add(response);
            }
            catch (Exception e) {
                // a failed part is skipped
            }
        }
        // The first part that did not throw holds the merged result, since parts that threw were
        // never added.
        NetResponse result = resultParts.get(0);
        // When that first part has no data, the other parts are not merged and the result is
        // returned as it is.
        if (result.data != null) {
            for (int i = 1; i < resultParts.size(); i++) {
                ListingsHandler schedule = (ListingsHandler) resultParts.get(i).data;
                if (schedule != null) {
                    ((ListingsHandler) result.data).stations.addAll(schedule.stations);
                }
            }
        }
        return result;
    }

    /**
     * Builds a listing request with the current token and the given time range; the URL ends in a
     * question mark, and setTimeRange receives the time.
     */
    private static TvProgramRequest buildScheduleRequest(SimpleResourceManager resourceManager, MutableDateTime time) {
        TvProgramRequest result = new TvProgramRequest();
        final String baseUri = DataManifest2.getInstance().getServiceEndpoints().mDSListingServiceBaseUri;
        final String token = resourceManager.getMdsToken().getToken(DataManifest2.getInstance().settings.useSecureMDSToken);
        result.setUrl((baseUri.endsWith("/") ? baseUri : baseUri + "/") + "Listings/Schedules.xml?");
        result.addHeader("Accept", "*/*");
        result.addHeader("x-mstv-mds-token", token);
        result.setTimeRange(time);
        return result;
    }

    /**
     * Must be called before any command, since prepareMdsToken and every request builder read it.
     */
    public void setResourceManager(SimpleResourceManager simpleResourceManager) {
        resourceManager = simpleResourceManager;
    }

    /**
     * Shows progress while the request built by fetchScheduleItem for this item's id is sent.
     */
    public void removeSchedule(DataExtSchedule schedule) {
        execute(CommandTask.REMOVE_SHEDULE, schedule, true);
    }

    /**
     * Shows progress; the schedule's station must be in the channel map for the body to be built.
     */
    public void startRecord(DataShedule schedule) {
        execute(CommandTask.START_RECORD, schedule, true);
    }

    public void fetchBanners() {
        execute(CommandTask.GET_BANNERS, null, true);
    }

    /**
     * Shows progress and sends a request for the schedule's seriesDefinitionId.
     */
    public void removeSeriesSchedule(DataExtSchedule schedule) {
        execute(CommandTask.REMOVE_SHEDULE_SERIES, schedule, true);
    }

    public void startSeriesRecord(DataShedule schedule) {
        execute(CommandTask.START_SERIES_RECORD, schedule, true);
    }

    /**
     * Runs without a progress view.
     */
    public void fetchSchedule() {
        execute(CommandTask.GET_SHEDULE, null, false);
    }

    public void removeRecord(DataExtSchedule record) {
        execute(CommandTask.REMOVE_RECORD, record, true);
    }

    /**
     * Shows progress while the listing endpoint is asked for the program's details.
     */
    public void fetchProgramDescription(DataShedule schedule) {
        execute(CommandTask.GET_PROGRAM_DESCRIPTION, schedule, true);
    }

    /**
     * Runs silently, only to refresh the token and channel data.
     */
    public void fetchMds() {
        execute(CommandTask.GET_MDS, null, false);
    }

    /**
     * True only when the channel map holds an entry for the schedule's stationId; resourceManager
     * must already be set.
     */
    public boolean hasStation(DataShedule localSchedule) {
        if (resourceManager.channels.get(localSchedule.stationId) != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when the station is not in the channel map.
     */
    public DataChannelMap.ChannelMap getChannel(DataShedule schedule) {
        return resourceManager.channels.get(schedule.stationId);
    }

    /**
     * Runs without a progress view and lists recorded items.
     */
    public void fetchRecord() {
        execute(CommandTask.GET_RECORD, null, false);
    }

    /**
     * The requests already sent still run, but their results are no longer delivered.
     */
    public void cancel() {
        // Not synchronized; the background side reads it through getHandler.
        generation++;
    }

    /**
     * Forgets the loaded listing.
     */
    public void clear() {
        // A GET_TV or GET_TV_BY_STATION_ID still running can fill the listing again after this
        // call.
        scheduleData = null;
    }
}
