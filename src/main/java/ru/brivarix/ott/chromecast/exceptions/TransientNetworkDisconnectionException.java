/*
 * Declares a checked exception type with no extra members.
 */
package ru.brivarix.ott.chromecast.exceptions;

@SuppressWarnings("serial")
public class TransientNetworkDisconnectionException extends Exception {

}
