/*
 * Creates a request of type RDVR_GET_RECORD_LIST with a null path. Its response is parsed by a new
 * ScheduleHandler, the same parser class used by ScheduleListRequest.
 */
package ru.brivarix.ott.net.request;

import ru.brivarix.ott.net.data.ResponseParser;
import ru.brivarix.ott.net.data.ScheduleHandler;

/**
 * Запрос на получение списка записей.
 */
public final class RecordListRequest extends BaseRequest {

    public RecordListRequest() {
        super(null, RequestType.RDVR_GET_RECORD_LIST);
    }

    @Override
    public final ResponseParser createResponseParser() {
        return new ScheduleHandler();
    }
}
