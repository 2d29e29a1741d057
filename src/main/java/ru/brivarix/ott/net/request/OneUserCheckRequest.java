package ru.brivarix.ott.net.request;

import ru.brivarix.ott.net.data.AllowanceResponse;
import ru.brivarix.ott.net.data.ResponseParser;

public final class OneUserCheckRequest extends BaseRequest {

    public OneUserCheckRequest(String userName, String phone) {
        super(1, RequestType.ONE_USER_CHECK, ru.brivarix.ott.net.ServiceConfig.authHost + "/api/device/check?token=" + userName + "&device-id=" + phone);
    }

    @Override
    public final int getResultType() {
        return 1;
    }

    @Override
    public final ResponseParser createResponseParser() {
        // Sleeps 5 seconds on the calling thread before returning the parser. An interrupt ends the
        // wait early and stays set on the thread.
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        return new AllowanceResponse();
    }

}
