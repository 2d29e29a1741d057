/*
 * Creates a request of type RDVR_GET_SHEDULE_LIST with a null path. A new ScheduleHandler, the
 * same parser class RecordListRequest uses, parses the response.
 */
package ru.brivarix.ott.net.request;

import ru.brivarix.ott.net.data.ResponseParser;
import ru.brivarix.ott.net.data.ScheduleHandler;

/**
 * Запрос на получение списка заданий на запись
 */
@SuppressWarnings("unused")
public final class ScheduleListRequest extends BaseRequest {

    public ScheduleListRequest() {
        super(null, RequestType.RDVR_GET_SHEDULE_LIST);
    }

    @Override
    public final ResponseParser createResponseParser() {
        return new ScheduleHandler();
    }
}
