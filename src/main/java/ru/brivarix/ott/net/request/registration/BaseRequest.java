package ru.brivarix.ott.net.request.registration;

import android.os.Handler;

import ru.brivarix.ott.net.ServiceConfig;
import ru.brivarix.ott.net.data.ResponseParser;
import ru.brivarix.ott.net.data.soap.SoapFaultHandler;
import ru.brivarix.ott.net.request.RequestType;

/**
 * A SOAP 1.1 call to the registration service at ServiceConfig.wsdlUrl. The subclass gives the
 * Body content in buildXml() and calls prepareRequest() once its fields are set.
 */
public abstract class BaseRequest extends ru.brivarix.ott.net.request.BaseRequest {

    public BaseRequest(RequestType requestType, Handler handler) {
        // Every registration call is a POST to the same wsdlUrl; only the Body content differs.
        super(Method.POST, requestType, ServiceConfig.wsdlUrl);
        setHandler(handler);
    }

    protected abstract String buildXml();

    /**
     * buildXml() is read only here, so fields set after this call never reach the body.
     */
    protected final void prepareRequest() {
        // buildXml() output is inserted as is, so it must already be well-formed XML that fits
        // inside soap:Body.
        setBody("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + buildXml()
                + "</soap:Body></soap:Envelope>");
    }

    /**
     * The reply parser; by default it only picks up a SOAP fault.
     */
    public ResponseParser parseResponse() {
        return new SoapFaultHandler();
    }

    /**
     * Final: subclasses change the parser through parseResponse().
     */
    @Override
    public final ResponseParser createResponseParser() {
        return parseResponse();
    }
}
