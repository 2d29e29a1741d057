/*
 * Declares a checked exception type with no extra fields.
 */
package ru.brivarix.ott.chromecast.exceptions;

@SuppressWarnings("serial")
public class NoConnectionException extends Exception
{
}
