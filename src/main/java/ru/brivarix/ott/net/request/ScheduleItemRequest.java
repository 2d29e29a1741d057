/*
 * Each constructor makes a different kind of request: a URL-less DELETE of type
 * RDVR_CANCEL_SHEDULE, a CHECK_REDIRECT request to the given URL, or a ONE_USER_UPDATE call to the
 * device update endpoint under authHost. fetchScheduleItem sets the item URL and headers.
 */
package ru.brivarix.ott.net.request;

public class ScheduleItemRequest extends BaseRequest {

    public ScheduleItemRequest() {
        super(Method.DELETE, RequestType.RDVR_CANCEL_SHEDULE, null);
    }

    public ScheduleItemRequest(String checkUrl) {
        super(checkUrl, RequestType.CHECK_REDIRECT);
    }

    public ScheduleItemRequest(String userName, String phone) {
        super(1, RequestType.ONE_USER_UPDATE, ru.brivarix.ott.net.ServiceConfig.authHost + "/api/device/update?token=" + userName + "&device-id=" + phone);
    }

    public void fetchScheduleItem(String mdsHost, String mdsToken, String scheduleId) {
        String url = mdsHost;
        if (!url.endsWith("/")) {
            url += "/";
        }
        // For example, host "h" with schedule id "42" gives "h/Scheduled/Item/42.xml".
        url = String.format("%sScheduled/Item/%s.xml", url, scheduleId);
        setUrl(url);
        addHeader("Accept", "*/*");
        addHeader("x-mstv-mds-token", mdsToken);
    }

}
