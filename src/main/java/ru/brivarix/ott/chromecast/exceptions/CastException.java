/*
 * Declares a checked exception type with no extra members.
 */
package ru.brivarix.ott.chromecast.exceptions;

public class CastException extends Exception 
{
	private static final long serialVersionUID = 1L;
}
