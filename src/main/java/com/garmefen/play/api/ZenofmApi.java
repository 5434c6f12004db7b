/*
 * Retrofit interface for podcasts. It fetches a station's podcasts, one podcast by key or pretty
 * URL, and a podcast's episodes, and it clears the episodes cache for a podcast.
 */
package com.garmefen.play.api;

import com.garmefen.play.model.ZenoFMPodcast;
import com.garmefen.play.model.ZenoFMPodcastEpisode;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ZenofmApi {

    @GET("zenofm/stations/{stationKey}/podcasts")
    Observable<List<ZenoFMPodcast>> getStationPodcasts(@Path("stationKey") String stationKey);

    /**
     * A single path segment accepts either a key or a pretty URL.
     */
    @GET("zenofm/podcasts/{podcastKeyOrPrettyUrl}")
    Observable<ZenoFMPodcast> getPodcast(@Path("podcastKeyOrPrettyUrl") String podcastKeyOrPrettyUrl);

    /**
     * A null limit leaves the parameter out of the request.
     */
    @GET("zenofm/podcasts/{podcastKey}/episodes")
    Observable<List<ZenoFMPodcastEpisode>> getPodcastEpisodes(@Path("podcastKey") String podcastKey, @Query("limit") Integer limit);

    /**
     * The response body is ignored. A null podcastKey omits the parameter from the URL.
     */
    @GET("zenofm/clearEpisodesCache")
    Completable clearPodcastsEpisodesCache(@Query("podcastKey") String podcastKey);

}
