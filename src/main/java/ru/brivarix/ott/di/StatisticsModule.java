package ru.brivarix.ott.di;

import com.google.gson.Gson;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.brivarix.ott.net.ServiceConfig;
import ru.brivarix.ott.net.requests_retrofit.ProsenseBeelineProxyNetApi;

/**
 * Provides the Prosense proxy API. It has its own Retrofit, on ServiceConfig.prosenseUrl as it
 * is when the API is first provided, with the shared Gson.
 */
public final class StatisticsModule {

  /**
   * Retrofit's baseUrl throws if prosenseUrl is null, malformed or has a path not ending in "/",
   * so the URL must be valid before the first call.
   */
  final ProsenseBeelineProxyNetApi createProsenseApi(Gson gson) {
        return new Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .baseUrl(ServiceConfig.prosenseUrl)
            .build()
            .create(ProsenseBeelineProxyNetApi.class);
    }
}
