/*
 * Lists the app's error kinds, each with a fixed integer code returned by getCode.
 */
package ru.brivarix.ott.utils;

public enum ErrorType {
	
	NONE							(0),
	AUTH_INVALID_LOGIN              (1),
	AUTH_ACCOUNT_BLOCKED            (2),
	AUTH_ACCOUNT_LIMIT              (3),
	AUTH_INTERNAL_ERROR             (4),
	LOCATION_DENIED					(5),
	MOBILE_NETWORK_WARNING          (6),
	IDENTITY_INTERNAL_ERROR         (7),
	CONNECTION_INTERNAL_ERROR       (8),
	MEDIA_ROOM_INTERNAL_ERROR       (9),
	UNKNOWN_SERVER_NAME				(10),
	SERVER_INACCESSIBLE				(11),
	PULT_CONNECTION_ERROR			(12),
	
	HTTP_BAD_REQUEST				(13),
	HTTP_AUTH_ERROR					(14),
	HTTP_CONETNT_ACCESS_DENIED		(15),
	HTTP_ACCESS_DENIED				(16),
	HTTP_UNSAFE_CHANNEL				(17),
	HTTP_NOT_FOUND					(18),
	HTTP_ALREADY_PLANNED			(19),
	HTTP_CANNOT_RECORD				(20),
	HTTP_CANNOT_RECORD_SERIES		(21),
	HTTP_INTERNAL_ERROR				(22),
	HTTP_HDD_INFO_ERROR				(23),
	
	/**
	 * The codes jump from 23 to 26; no constant uses 24 or 25.
	 */
	CHANNEL_NOT_AVAILABLE			(26),
	NOT_ALL_REMINDERS_UPDATED		(27),
	ONE_USER_ONE_DEVICE				(28),
	;
	
	private int errorCode;
	
	/**
	 * Codes differ from ordinals from here on: CHANNEL_NOT_AVAILABLE has ordinal 24 but code 26.
	 */
	private ErrorType(int errorCode){
		this.errorCode = errorCode;
	}
	public final int getCode(){
		return errorCode;
	}

}
