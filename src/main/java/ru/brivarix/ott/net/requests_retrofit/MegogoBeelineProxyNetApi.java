/*
 * Declares a Retrofit 2 interface for a video catalogue reached through a proxy, covering
 * configuration, paged video lists, video details, episodes, search and stream lookup. Every call
 * passes the SSO token in the X-SSO-Token header and returns an RxJava Observable, which with
 * Retrofit's usual adapter sends the request only when subscribed. The paths have no leading
 * slash, so they resolve relative to the base URL the Retrofit instance is built with.
 */
package ru.brivarix.ott.net.requests_retrofit;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;

import ru.brivarix.ott.net.responses.MegogoConfigResponse;
import ru.brivarix.ott.net.responses.MegogoStreamResponse;
import ru.brivarix.ott.net.responses.MegogoVideoEpisodesResponse;
import ru.brivarix.ott.net.responses.MegogoVideoInfoResponse;
import ru.brivarix.ott.net.responses.MegogoVideoListResponse;

import rx.Observable;

public interface MegogoBeelineProxyNetApi {  @GET("configuration")
    @Headers("Content-type: application/json")
    public Observable<MegogoConfigResponse> configuration(@Header("X-SSO-Token") String token);
    @GET("video")
    @Headers("Content-type: application/json")
    public Observable<MegogoVideoListResponse> videoList(@Header("X-SSO-Token") String token, @Query("category_id") String categoryId,
                                                  @Query("offset") String offset, @Query("limit") String limit,
                                                  @Query("genre") String genre, @Query("sort") String sort);
    @GET("video/info")
    @Headers("Content-type: application/json")
    public Observable<MegogoVideoInfoResponse> videoInfo(@Header("X-SSO-Token") String token, @Query("id") String id);
    @GET("video/episodes")
    @Headers("Content-type: application/json")
    public Observable<MegogoVideoEpisodesResponse> videoEpisodes(@Header("X-SSO-Token") String token, @Query("id") String id);
    @GET("search")
    @Headers("Content-type: application/json")
    public Observable<MegogoVideoListResponse> search(@Header("X-SSO-Token") String token, @Query("text") String query,
                                              @Query("category_id") String categoryId, @Query("offset") String offset,
                                              @Query("limit") String limit);
    @GET("stream")
    @Headers("Content-type: application/json")
    public Observable<MegogoStreamResponse> stream(@Header("X-SSO-Token") String token, @Query("video_id") String id);
    
}
