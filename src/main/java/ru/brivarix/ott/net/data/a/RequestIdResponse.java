package ru.brivarix.ott.net.data.a;

/**
 * Reply of serviceActivate / serviceDeactivate: only meta.code is read.
 */
public final class RequestIdResponse extends UsssResponse {
}
