package ru.brivarix.ott.net.data.a;

/**
 * Reply of info/serviceAvailableList, in the same shape as ServicesResponse: the service that can
 * be connected, or no serviceName when there is none.
 */
public final class DtmServiceResponse extends ServicesResponse {
}
