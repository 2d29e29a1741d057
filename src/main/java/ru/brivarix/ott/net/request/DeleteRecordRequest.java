package ru.brivarix.ott.net.request;

public final class DeleteRecordRequest extends BaseRequest {

    public DeleteRecordRequest() {
        // No URL is set here, so one must be given through setUrl before sending.
        super(3, RequestType.RDVR_DELETE_RECORD, null);

    }
}
