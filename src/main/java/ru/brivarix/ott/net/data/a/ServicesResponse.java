package ru.brivarix.ott.net.data.a;

import org.json.JSONObject;

/**
 * Reply of info/serviceList: {"meta":{"code":..},"serviceName":"..","rcRate":"..",
 * "rcRatePeriod":".."}; serviceName is absent (null) when no service is connected.
 */
public class ServicesResponse extends UsssResponse {

    public String serviceName;
    public String rcRate;
    public String rcRatePeriod;

    /**
     * Declared final, so DtmServiceResponse reads exactly these three fields and cannot change how
     * they are parsed.
     */
    @Override
    final void parseFields(JSONObject root) {
        serviceName = root.optString("serviceName", null);
        rcRate = root.optString("rcRate", null);
        rcRatePeriod = root.optString("rcRatePeriod", null);
    }
}
