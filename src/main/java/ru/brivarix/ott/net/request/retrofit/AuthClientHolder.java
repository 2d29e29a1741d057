package ru.brivarix.ott.net.request.retrofit;

import retrofit.RestAdapter;

public final class AuthClientHolder {
	/**
	 * Built once when the class loads, and every caller shares this one instance. It logs nothing,
	 * as its requests carry tokens in query strings.
	 */
	private static AuthClient authClient = new RestAdapter.Builder()
	.setLogLevel(RestAdapter.LogLevel.NONE)
	.setEndpoint(ru.brivarix.ott.net.ServiceConfig.authHost)
	.build()
	.create(AuthClient.class);
	public static AuthClient getAuthClient()
	{
		return authClient;
	}
}
