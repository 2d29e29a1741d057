/*
 * Entry point that CompanionService calls with a reply's decoded text.
 */
package ru.brivarix.ott.core.response;

public interface ResponseParser {

	void parse(String response);
}
