/*
 * Creates a DELETE request of type RDVR_DELETE_RECORD with a null URL.
 */
package ru.brivarix.ott.net.request;

public final class DeleteRecordRequest extends BaseRequest {

    public DeleteRecordRequest() {
        super(Method.DELETE, RequestType.RDVR_DELETE_RECORD, null);

    }
}
