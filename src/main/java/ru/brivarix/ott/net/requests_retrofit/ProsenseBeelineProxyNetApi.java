/*
 * Declares a Retrofit 2 interface with two GET calls that return RxJava Observables. One is a
 * paged listing under all, taking client, device, type, from and cnt strings. The other fetches
 * one video's details, taking client and device.
 */
package ru.brivarix.ott.net.requests_retrofit;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

import ru.brivarix.ott.net.responses.ProsenseVideoInfoResponse;
import ru.brivarix.ott.net.responses.ProsenseVideoListResponse;

import rx.Observable;

public interface ProsenseBeelineProxyNetApi {
    @GET("all")
    @Headers("Content-type: application/json")
    public Observable<ProsenseVideoListResponse> videoList(@Query("client") String client, @Query("device") String device,
                                                    @Query("type") String type, @Query("from") String from,
                                                    @Query("cnt") String cnt);

    /**
     * The id argument replaces {id} in the relative path, URL-encoded by Retrofit.
     */
    @GET("video/{id}")
    @Headers("Content-type: application/json")
    public Observable<ProsenseVideoInfoResponse> videoInfo(@Path("id") String id, @Query("client") String client,
                                                    @Query("device") String device);
}
