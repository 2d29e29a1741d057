/*
 * Holds one program airing parsed from SAX attributes. Numeric attributes go through
 * parseIntOrZero and dates through parseDateTime, while string attributes stay null when absent.
 */
package ru.brivarix.ott.net.data;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.xml.sax.Attributes;

public class DataShedule extends XmlResponseHandler implements Serializable{
	private static final long serialVersionUID = 8382497298762760986L;

	public String programDataUri;
	public int stationId;
	public String stationExtId;
	public DateTime startUtc;
	public DateTime endUtc;
	public int duration;
	public boolean isHD;
	public int programId;
	public String programExtId;
	public int seriesId;
	public String seriesExtId;
	public String title;
	public String episodeTitle;
	public boolean isAdultLocked;
	public boolean isRatingsLocked;

	/**
	 * Not set by parseAttributes; it stays null unless another caller assigns it.
	 */
	public DataChannel channel;

	public DataShedule() {

	}

	/**
	 * Fills every field at construction by calling parseAttributes, which subclasses may override.
	 */
	public DataShedule(Attributes attributes) {

		parseAttributes(attributes);

	}

	protected void parseAttributes(Attributes attributes) {
		programDataUri = attributes.getValue("ProgramDataUri");
		stationId = parseIntOrZero(attributes.getValue("StationId"));
		stationExtId = attributes.getValue("StationExtId");
		startUtc = parseDateTime(attributes.getValue("StartUtc"));
		endUtc = parseDateTime(attributes.getValue("EndUtc"));
		duration = parseIntOrZero(attributes.getValue("Duration"));
		// Boolean.parseBoolean gives true only for "true" in any case; a missing attribute or any
		// other text gives false.
		isHD = Boolean.parseBoolean(attributes.getValue("IsHD"));
		programId = parseIntOrZero(attributes.getValue("ProgramId"));
		programExtId = attributes.getValue("ProgramExtId");
		seriesId = parseIntOrZero(attributes.getValue("SeriesId"));
		seriesExtId = attributes.getValue("SeriesExtId");
		title = attributes.getValue("Title");
		episodeTitle = attributes.getValue("EpisodeTitle");

		isAdultLocked = Boolean.parseBoolean(attributes
				.getValue("IsAdultLocked"));
		isRatingsLocked = Boolean.parseBoolean(attributes
				.getValue("IsRatingsLocked"));
	}

}
