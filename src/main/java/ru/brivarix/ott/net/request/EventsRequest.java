/*
 * Serves two kinds of request. The no-argument constructor makes a URL-less DELETE of type
 * RDVR_CANCEL_SERIES_SHEDULE. The other constructor POSTs the caller's body to the events load
 * endpoint under authHost.
 */
package ru.brivarix.ott.net.request;

public class EventsRequest extends BaseRequest {

    public EventsRequest() {
        super(Method.DELETE, RequestType.RDVR_CANCEL_SERIES_SHEDULE, null);
    }

    public EventsRequest(String requestBody) {
        super(Method.POST, RequestType.SEND_STATISTICS, ru.brivarix.ott.net.ServiceConfig.authHost + "/api/events/load");
        setBody(requestBody);
    }

}
