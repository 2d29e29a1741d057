/*
 * Builds the Retrofit client for the video APIs: JSON passes through the given Gson, RxJava calls
 * use the io scheduler, and an OkHttp client logs each exchange at BASIC level, meaning request
 * lines and response codes without headers or bodies.
 */
package ru.brivarix.ott.di;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RetrofitModule {
  private String baseUrl = ru.brivarix.ott.net.ServiceConfig.megogoUrl; // is important to be ending with a slash "/"

  final Retrofit createRetrofit(Gson gson) {
        Retrofit.Builder builder = new Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(rx.schedulers.Schedulers.io()))
            .baseUrl(baseUrl);
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(logging)
            .build();
        builder.client(client);
        return builder.build();
    }
}
