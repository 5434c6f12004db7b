/*
 * Retrofit interface for station data. It lists stations by tag, lists free stations, fetches a
 * single station with its social links, schedule, channels and news, and creates a user-submitted
 * station. Station ids go into the path. Optional filters such as carrier and quality are query
 * parameters, omitted when null.
 */
package com.garmefen.play.api;

import com.garmefen.play.model.Channel;
import com.garmefen.play.model.Schedule;
import com.garmefen.play.model.SocialGroup;
import com.garmefen.play.model.SocialNews;
import com.garmefen.play.model.Station;
import com.garmefen.play.model.UserStation;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface StationsApi {

    /**
     * A null tagUID drops the filter from the URL.
     */
    @GET("stations/list")
    Observable<List<Station>> list(@Query("tagUID") String tagUID);

    @GET("stations/free")
    Observable<List<Station>> getFreeStations();

    @GET("stations/{id}")
    Observable<Station> getStation(@Path("id") String stationId, @Query("carrier") String carrier);

    @GET("stations/{id}/social")
    Observable<List<SocialGroup>> getSocialItems(@Path("id") String stationId);

    @GET("stations/{id}/schedule")
    Observable<Schedule> getSchedule(@Path("id") String stationId);

    /**
     * The UserStation is sent as the body. The Completable reports only success or failure of the
     * creation.
     */
    @POST("stations/create")
    Completable addNewStation(@Body UserStation userStation);

    @GET("stations/{id}/channels")
    Observable<List<Channel>> getChannels(@Path("id") String stationId,
                                          @Query("quality") String quality,
                                          @Query("carrier") String carrier);

    /**
     * Retrofit repeats the networks parameter once per list element, for example
     * networks=a&networks=b for two entries.
     */
    @GET("stations/{id}/news")
    Observable<List<SocialNews>> getStationNews(@Path("id") String stationId,
                                                @Query("networks") List<String> networks);

}
