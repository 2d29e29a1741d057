package ru.brivarix.ott.net.request.retrofit;

import retrofit.RestAdapter;

public final class AuthClientHolder {
	/**
	 * Built once when the class loads, and every caller shares this one instance. FULL logging
	 * writes request and response details, including tokens in query strings, to the log.
	 */
	private static AuthClient authClient = new RestAdapter.Builder()
	.setLogLevel(RestAdapter.LogLevel.FULL)
	.setEndpoint(ru.brivarix.ott.net.ServiceConfig.authHost)
	.build()
	.create(AuthClient.class);
	public static AuthClient getAuthClient()
	{
		return authClient;
	}
}
