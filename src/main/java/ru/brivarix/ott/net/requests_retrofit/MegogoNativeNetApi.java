/*
 * Declares a Retrofit 2 interface for the same catalogue calls as the proxy interface, but with no
 * token header. Instead, each method takes a sign query parameter, declared last so Retrofit
 * appends it after the other query values. Results arrive as RxJava Observables, and the relative
 * paths resolve against the configured base URL.
 */
package ru.brivarix.ott.net.requests_retrofit;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

import ru.brivarix.ott.net.responses.MegogoConfigResponse;
import ru.brivarix.ott.net.responses.MegogoStreamResponse;
import ru.brivarix.ott.net.responses.MegogoVideoEpisodesResponse;
import ru.brivarix.ott.net.responses.MegogoVideoInfoResponse;
import ru.brivarix.ott.net.responses.MegogoVideoListResponse;

import rx.Observable;

public interface MegogoNativeNetApi {
    @GET("configuration")
    @Headers("Content-type: application/json")
    public Observable<MegogoConfigResponse> configuration(@Query("sign") String sign);

    /**
     * This overload adds genre, and Retrofit builds the query from the arguments in order. For
     * example, videoList("5", "0", "20", "3", "popular", s) requests
     * video?category_id=5&offset=0&limit=20&genre=3&sort=popular&sign=s.
     */
    @GET("video")
    @Headers("Content-type: application/json")
    public Observable<MegogoVideoListResponse> videoList(@Query("category_id") String categoryId,
                                                  @Query("offset") String offset, @Query("limit") String limit,
                                                  @Query("genre") String genre, @Query("sort") String sort,
                                                  @Query("sign") String sign);

    /**
     * Java tells the two videoList overloads apart only by argument count: six strings with genre
     * and five without.
     */
    @GET("video")
    @Headers("Content-type: application/json")
    public Observable<MegogoVideoListResponse> videoList(@Query("category_id") String categoryId,
                                                  @Query("offset") String offset, @Query("limit") String limit,
                                                  @Query("sort") String sort, @Query("sign") String sign);

    @GET("video/info")
    @Headers("Content-type: application/json")
    public Observable<MegogoVideoInfoResponse> videoInfo(@Query("id") String id, @Query("sign") String sign);

    @GET("video/episodes")
    @Headers("Content-type: application/json")
    public Observable<MegogoVideoEpisodesResponse> videoEpisodes(@Query("id") String id, @Query("sign") String sign);

    @GET("search")
    @Headers("Content-type: application/json")
    public Observable<MegogoVideoListResponse> search(@Query("text") String query, @Query("category_id") String categoryId,
                                              @Query("offset") String offset, @Query("limit") String limit,
                                              @Query("sign") String sign);

    @GET("stream")
    @Headers("Content-type: application/json")
    public Observable<MegogoStreamResponse> stream(@Query("video_id") String id, @Query("sign") String sign);
    
}
