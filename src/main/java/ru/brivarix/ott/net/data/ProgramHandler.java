package ru.brivarix.ott.net.data;

/**
 * Parser for Listings/Program.xml. Nothing reads the programme details, so the body is only
 * checked to be XML.
 */
public final class ProgramHandler extends XmlResponseHandler {
}
